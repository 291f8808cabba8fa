package com.pellatia.library;

import android.os.Environment;

import com.pellatia.utils.CTrackInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Fills storagePaths with writable vold mount points from /proc/mounts. The primary directory is
 * added first. A path is kept only if it is also in fstabPaths, which holds the primary directory
 * and every vold.fstab mount point outside it.
 */
public final class StorageDiscovery {
	/**
	 * This list is static and only appended to. Scanning again without clearStoragePaths repeats
	 * entries.
	 */
	public static ArrayList		storagePaths	= new ArrayList();
	private static ArrayList	fstabPaths	= new ArrayList();
	private static String		externalRoot;

	public static void scanStorage() {
		try {

			externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			storagePaths.add(externalRoot);

			final File voldRead = new File("/proc/", "mounts");

			if (voldRead.exists()) {
				
				try (Scanner voldReader = new Scanner(new File("/proc/mounts"))) {
					
					while (voldReader.hasNext()) {
						final String line = voldReader.nextLine();

						// Only devices under /dev/block/vold/ count, and the second
						// space-separated field is taken as the mount point.
						if (line.startsWith("/dev/block/vold/")) {
							String[] lineelements = line.split(" ");
							String element = lineelements[1];

							// don't add the default vold path
							// it's already in the list.
							if (!element.equals(externalRoot)) {
								storagePaths.add(element);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			readVoldFstab();
			testWritablePaths();
			removeUnwritablePaths();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearStoragePaths() {
		storagePaths.clear();
	}

	private static void readVoldFstab() {

		// The primary directory is always kept
		fstabPaths.add(externalRoot);

		final File fstab = new File("/system/etc/", "vold.fstab");

		if (fstab.exists()) {
			try (Scanner fstabScanner = new Scanner(new File("/system/etc/vold.fstab"))) {
				while (fstabScanner.hasNext()) {
					final String line = fstabScanner.nextLine();

					if (line.startsWith("dev_mount")) {
						String fstabLineElements[] = line.split("\t");

						if (fstabLineElements.length == 1) {
							// no tabs found, try spaces
							fstabLineElements = line.split(" ");
						}
						if (fstabLineElements.length > 2) {
							String mountPoint = fstabLineElements[2];

							// A colon suffix is cut off, so "/mnt/a:x" becomes "/mnt/a".
							if (mountPoint.contains(":")) {
								mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
							}
							// don't add the default mount path
							// it's already in the list.
							if (!mountPoint.contains(externalRoot) && !mountPoint.equals(externalRoot)) {
								fstabPaths.add(mountPoint);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private static void testWritablePaths() {
		for (int i = 0; i < storagePaths.size(); i++) {
			String element = (String) storagePaths.get(i);
			try {
				// Writability is tested by writing and then deleting a probe file. An IOException
				// drops the path.
				final File testWritable = new File(element, "picussdcardstatus");
				FileWriter fw = new FileWriter(testWritable);
				fw.write("Test File");
				fw.flush();
				fw.close();

				testWritable.delete();
				CTrackInfo.trace();
			} catch (IOException ioe) {
				// not writable
				ioe.printStackTrace();
				storagePaths.remove(i);
				// Stepping i back after a removal keeps the next entry from being skipped. The
				// same applies below.
				i--;
				continue;

			}
			try {
				if (!fstabPaths.contains(element)) {

					storagePaths.remove(i);
					i--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Emptied so that the next scan starts from a fresh list.
		fstabPaths.clear();
	}

	private static void removeUnwritablePaths() {
		try {
			for (int i = 0; i < storagePaths.size(); i++) {
				String element = (String) storagePaths.get(i);

				File file = new File(element);
				// A second pass also drops paths that are missing or not directories.
				if (!file.exists() || !file.isDirectory() || !file.canWrite()) {
					storagePaths.remove(i);
					i--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
