/*
 * Feeds the folder list in FolderViewUI, reading each row's data by position from that class's
 * static arrays. For each folder it asks the command framework for an album art path and a file
 * path. Each row shows the folder name with its track count and, below it, a shortened location.
 */
package com.pellatia.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class FolderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	public FolderAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public final int getCount() {
		// The row count must not exceed the length of folderNames, folderTrackCounts and
		// folderParents, which getView indexes by position.
		return FolderViewUI.folderCount;
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewgroup) {
		FolderViewHolder folderViewHolder;
		View folderView;
		// configure view holder
		if (null == view) {
			folderView = inflater.inflate(R.layout.library_main, null);
			folderViewHolder = new FolderViewHolder();
			folderViewHolder.text = (TextView) folderView
					.findViewById(R.id.LibText);
			folderViewHolder.image = (ImageView) folderView
					.findViewById(R.id.LibImage);
			folderView.setTag(folderViewHolder);
		} else {
			folderView = view;
			folderViewHolder = ((FolderViewHolder) view.getTag());
		}
		// fill data
		int trackCount = FolderViewUI.folderTrackCounts[position];
		String label;
		String imagePath;
		String displayPath=null;
		String title = (FolderViewUI.folderNames[position]);
		// The label is the name followed by the count in parentheses, for example "Rock(12)".
		if ((0 == trackCount) || (1 == trackCount))
			label = title + "("+ trackCount + ")"; 
		else
			label = title + "("+ trackCount + ")" ;

		imagePath = FolderViewUI.commandFramework.Pellatia_Command_GetTrackInfo(
				FolderViewUI.folderParents[position], 7, "");
		// A null or empty path, or a failed load, falls back to the shared default album art
		// bitmap.
		if (imagePath == null)
			folderViewHolder.image.setImageBitmap(FolderViewUI.albumArt);
		else if (imagePath.length() == 0)
			folderViewHolder.image.setImageBitmap(FolderViewUI.albumArt);
		else {
			if (!CTrackInfo.loadAlbumArt(this.context, imagePath,folderViewHolder.image))
				folderViewHolder.image.setImageBitmap(FolderViewUI.albumArt);
		}

		// The art path from the first query is passed to this second query, whose result gives the
		// row's location line.
		displayPath = FolderViewUI.commandFramework.Pellatia_Command_GetTrackInfo(FolderViewUI.folderParents[position],
						0, imagePath);
		if (null!= displayPath) {
			// Example with storage path "/sdcard": "/sdcard/Music/Rock/a.mp3" becomes
			// "/Music/Rock/a.mp3", and the two cuts below then give "/Music/Rock" and "/Music".
			if (displayPath.indexOf(FolderViewUI.storagePath) == 0)
				displayPath = displayPath.replace(FolderViewUI.storagePath,"");
			int startIndex = displayPath.lastIndexOf("/");
			if (startIndex != -1)
				displayPath = displayPath.substring(0, startIndex);

			startIndex = displayPath.lastIndexOf("/");
			if (startIndex != -1)
				displayPath = displayPath.substring(0, startIndex);

			// When the cuts use up the whole path, as with "/Rock/a.mp3", the row shows "/"
			// instead of an empty line.
			if(displayPath.length()==0)
				displayPath="/";
		}
		else
			displayPath="/";
		// show the folder name and path
		folderViewHolder.text.setText(label + "\n"+displayPath);
		return folderView;
	}
}
