/*
 * An Android activity for a nine-band graphic equalizer. onCreate builds the preset list from ten
 * built-in gain tables plus the ".peq" files in the app's private files directory. It then
 * restores the current gains and preset name from shared preferences, and setupViews sizes the
 * graph and band sliders to the screen. The gains live in bandGains and are shared by the graph,
 * the sliders, preset saving and persistState, which writes gains and name back to preferences.
 * Back or delete on an unsaved, non-flat preset opens a save dialog whose answer arrives in
 * onStatus, and keyDownDone makes that path finish the activity and stops onPause from reverting.
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.GraphView;
import com.pellatia.utils.ItemPickerDialog;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.StatusCallback;
import com.pellatia.utils.VerticalSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EffectGeqUI extends Activity implements StatusCallback {
	GraphView graphView;
	/**
	 * Read in onCreate and updated in onConfigurationChanged; setupViews compares it with
	 * landscape to pick the sizing branch.
	 */
	private int orientation = 0;
	/**
	 * Set when a back or delete key opens the save dialog and cleared in onResume; while true,
	 * onStatus finishes the activity after save or discard and onPause skips the revert.
	 */
	private boolean keyDownDone = false;
	private boolean saveStateDone = false;
	String presetName = "";
	/**
	 * Nine gains in bandLabels order, replaced in onCreate by the array from preferences; sliders
	 * map them to progress 0..12.
	 */
	byte[] bandGains = new byte[9];
	/**
	 * Second argument to graphView.onAudioData; setupViews sets it to 4 while the EQ is enabled
	 * and 0 otherwise.
	 */
	int activeBandGain;
	private String[] bandLabels = { "50", "100", "200", "400", "800", "1.6K",
			"3.2K", "6.4K", "12.8K" };
	Button presetButton;
	private ImageButton onOffButton;
	private Display display;
	/**
	 * Recomputed by setupViews before the setupBand calls. bandWidth is captured once from the
	 * first slider's layout width and is never reset.
	 */
	private int bandPadding, bandWidth, labelPadding, bandHeight;
	SharedPreferences prefs;
	/**
	 * Built-in presets come first in presetNames order, followed by stored ones. A preset's index
	 * here is also its menu item id.
	 */
	ArrayList presets = new ArrayList();
	String[] presetNames;
	/**
	 * Appended to a preset name to form its file name, and removed from file names to recover the
	 * name.
	 */
	String presetExtension = ".peq";
	CCommandFramework commandFramework;

	/**
	 * Lays out one band: left padding, frequency label, slider height and progress, and a value
	 * label placed below the slider. The tags cross-link the three views for the click and seek
	 * listeners.
	 */
	private void setupBand(int index, int id) {

		RelativeLayout band = (RelativeLayout) findViewById(id);
		band.setPadding(bandPadding, band.getPaddingTop(),
				band.getPaddingRight(), band.getPaddingBottom());
		TextView bandLabel = (TextView) band.findViewById(R.id.band_freq);
		bandLabel.setText(bandLabels[index]);
		bandLabel.setPadding(bandLabel.getPaddingLeft(),
				bandLabel.getPaddingTop(), bandLabel.getPaddingRight(),
				labelPadding);
		VerticalSeekBar seekBar = (VerticalSeekBar) band
				.findViewById(R.id.band00);
		seekBar.setId(10 + index);
		seekBar.setMax(12);
		// Gain -2 gives progress 4, and gain +6 gives the maximum of 12.
		seekBar.setProgress(bandGains[index] + 6);

		seekBar.setOnSeekBarChangeListener(new GeqSeekListener(this));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBar
				.getLayoutParams();
		// Only the first call ever captures the width, and setupViews uses it to spread the
		// remaining bands.
		if (bandWidth == 0)
			bandWidth = params.width;
		params.height = bandHeight;
		seekBar.setLayoutParams(params);
		TextView valueLabel = (TextView) band.findViewById(R.id.bands_value);
		// Progress 0..12 is shown as a gain of -6..+6
		valueLabel.setText(seekBar.getProgress() - 6 + "");
		RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams) valueLabel
				.getLayoutParams();

		valueParams.addRule(RelativeLayout.BELOW, 10 + index);
		valueLabel.setLayoutParams(valueParams);
		valueLabel.setPadding(valueLabel.getPaddingLeft(), labelPadding,
				valueLabel.getPaddingRight(), valueLabel.getPaddingBottom());
		// Tapping the value label decrements and tapping the frequency label increments; both
		// listeners find the slider through these tags.
		valueLabel.setTag(seekBar);
		valueLabel.setOnClickListener(new SeekBarDecrementListener());
		seekBar.setTag(valueLabel);
		bandLabel.setTag(seekBar);
		bandLabel.setOnClickListener(new SeekBarIncrementListener());

	}

	// Shows the load (90) or remove (91) preset menu
	static void showPresetMenu(EffectGeqUI ui, int menuId) {
		// The load menu offers every preset, built-in or stored, with its list index as the item
		// id.
		if (menuId == 90) {
			ItemPickerDialog menu = new ItemPickerDialog(ui, 90);
			Resources resources = ui.getResources();
			for (int i = 0; i < ui.presets.size(); i++) {
				menu.addItem(resources, ((EqPreset) ui.presets.get(i)).name, -1, i);
			}
			menu.setSelectionListener(new EffectGeqPresetSelect(ui));
			menu.createDialog(ui.getString(R.string.strLoadPreset),
					R.drawable.cmenu_presets).show();
		} else if (menuId == 91) {
			ItemPickerDialog menu = new ItemPickerDialog(ui, 91);
			Resources resources = ui.getResources();
			File fileDir = new File(ui.getFilesDir().getAbsolutePath());
			// Only stored preset files can be removed, so built-ins never appear; with no files a
			// toast is shown instead of a menu.
			if (fileDir.listFiles(new PresetFileFilter(ui)).length > 0) {
				File[] files = fileDir.listFiles(new PresetFileFilter(ui));
				for (File file : files) {
					String name = file.getName().replace(ui.presetExtension, "");
					// Find the preset list index of this stored preset
					int index = 0;
					while (true) {
						if (index >= ui.presets.size()) {
							index = -1;
							break;
						}
						if (name.compareToIgnoreCase(((EqPreset) ui.presets.get(index)).name) == 0) {
							break;
						}
						index++;
					}
					// Names are matched ignoring case. A file with no matching list entry gets -1
					// and is left out of the menu.
					if (index != -1) {
						menu.addItem(resources, name, -1, index);
					}
				}
				menu.setSelectionListener(new EffectGeqPresetDelete(ui));
				menu.createDialog(ui.getString(R.string.strRemovePreset),
						R.drawable.cmenu_presets).show();
			} else {
				Toast.makeText(ui, R.string.strNoPresetToRemoveMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	final void updateOnOffButton(boolean bEnabled) {
		if (bEnabled) {
			onOffButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.on_button));
		} else {
			onOffButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.off_button));
		}

	}
	/**
	 * Inflates the layout and rebuilds every view, listener and size. It runs from onCreate and on
	 * each configuration change, so it may run many times. Any exception is only logged, leaving
	 * the views partly set up.
	 */
	final void setupViews() {
		try {
			setContentView(R.layout.effect_geq_main);

			onOffButton = ((ImageButton) findViewById(R.id.egequi_tbOnOff));
			onOffButton.setOnClickListener(new GeqToggleListener(this));
			updateOnOffButton(EffectsPreferences.isEqEnabled(prefs));

			RelativeLayout graphLayout = (RelativeLayout) findViewById(R.id.egequi_graph);
			graphView = (GraphView) graphLayout.findViewById(R.id.graph_view);
			if (EffectsPreferences.isEqEnabled(prefs))
				activeBandGain = 4;
			else
				activeBandGain = 0;
			// The graph is drawn from the current gains before any band is set up.
			graphView.onAudioData(bandGains, activeBandGain);
			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			float density = outMetrics.density;
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			// Any orientation other than landscape takes the portrait sizing.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape orientation
				int inXDp = (200);
				float ratioY = (float) 0.4;
				int inXPixels = (int) (inXDp * density);
				int newLength = screenWidth - inXPixels;
				int heightValue = (int) (screenHeight * ratioY);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) graphView
						.getLayoutParams();
				params.width = newLength;
				params.height = heightValue;

				graphView.setLayoutParams(params);
				bandHeight = heightValue;
				labelPadding = 1;
			} else {
				// Portrait orientation
				float ratioY = (float) 0.5;
				// Example: a screen height of 800 gives (800-100)*0.5=350. That is above 150, so
				// the graph is 330 high with label padding 10, and the sliders are 350.
				int heightValue = (int) ((screenHeight - 100) * ratioY);
				int graphHeight;
				if (heightValue > 150) {
					graphHeight = heightValue - 20;
					labelPadding = 10;
				} else {
					graphHeight = heightValue;
					labelPadding = 1;
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) graphView.getLayoutParams();
				params.height = graphHeight;
				graphView.setLayoutParams(params);
				bandHeight = heightValue;

			}

			// Band 0 gets a fixed padding of 10 and supplies bandWidth, which sizes the gaps of
			// bands 1..8.
			bandPadding = 10;
			setupBand(0, R.id.egequi_band00);
			bandPadding = 1;
			// Example: screen width 480 and band width 40 give 360 < 460, so the padding is
			// (460-360)/10 = 10. If the bands don't fit, the padding stays 1.
			if (bandWidth * 9 < screenWidth - 20) {
				bandPadding = ((screenWidth - 20) - (bandWidth * 9)) / 10;
			}
			setupBand(1, R.id.egequi_band01);
			setupBand(2, R.id.egequi_band02);
			setupBand(3, R.id.egequi_band03);
			setupBand(4, R.id.egequi_band04);
			setupBand(5, R.id.egequi_band05);
			setupBand(6, R.id.egequi_band06);
			setupBand(7, R.id.egequi_band07);
			setupBand(8, R.id.egequi_band08);
			RelativeLayout presetButtons = (RelativeLayout) findViewById(R.id.egequi_presets);
			presetButton = (Button) presetButtons
					.findViewById(R.id.effect_ib_preset);
			presetButton.setOnClickListener(new GeqPreset90Listener(this));
			presetButton.setText(presetName);

			Button removeButton = (Button) presetButtons
					.findViewById(R.id.effect_ib_remove);
			removeButton.setOnClickListener(new GeqPreset91Listener(this));

			Button saveButton = (Button) presetButtons
					.findViewById(R.id.effect_ib_save);
			saveButton.setOnClickListener(new GeqCloseListener(this));
			CTrackInfo.trace();
		} catch (Exception e) {
			CTrackInfo.trace();
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the stored name, falling back to the first preset name, and copies the matching
	 * preset's bands into bandGains. If no preset matches, the current gains stay. It then
	 * redraws, shows a toast and persists.
	 */
	private void revertUnsavedPreset() {
		presetName = EffectsPreferences.getEqName(prefs);

		if (presetName.length() == 0)
			presetName = presetNames[0];
		for (int i = 0; i < this.presets.size(); i++)
			if (presetName
					.compareToIgnoreCase(((EqPreset) this.presets.get(i)).name) == 0) {
				// Set the
				// caption
				// from the
				// list but
				// load the
				// EQ values
				// of the
				// selected
				// list item
				// instead of
				// the ones
				// in the
				// preference
				// file.
				for (int j = 0; j < 9; j++)
					bandGains[j] = ((EqPreset) this.presets.get(i)).bands[j];

				break;
			}
		if (EffectsPreferences.isEqEnabled(prefs)) {
			graphView.onAudioData(bandGains, activeBandGain);
		} else {
			graphView.onAudioData(bandGains, 0);
		}
		Toast.makeText(this, R.string.strUnSavedPresetDiscarded,
				Toast.LENGTH_SHORT).show();
		// Stores the reloaded gains and name, so preferences no longer hold the unsaved values.
		persistState();
	}

	@Override
	public final void onStatus(String info, int status) {
		// Status 3 comes from the save dialog. A null info together with keyDownDone takes the
		// discard path, the same steps as revertUnsavedPreset followed by finishing. Any other
		// info is used as the preset name to save.
		switch (status) {
		case 3:
			// user action on save state dialog
			if (info == null && keyDownDone) {
				// Send the discard event
				this.presetName = EffectsPreferences.getEqName(prefs);

				if (this.presetName.length() == 0)
					this.presetName = this.presetNames[0];
				for (int i = 0; i < this.presets.size(); i++)
					if (this.presetName.compareToIgnoreCase(((EqPreset) this.presets
							.get(i)).name) == 0) {
						// Set the
						// caption
						// from the
						// list but
						// load the
						// EQ values
						// of the
						// selected
						// list item
						// instead of
						// the ones
						// in the
						// preference
						// file.
						for (int j = 0; j < 9; j++)
							this.bandGains[j] = ((EqPreset) this.presets.get(i)).bands[j];

						break;
					}
				if (EffectsPreferences.isEqEnabled(prefs)) {
					graphView.onAudioData(bandGains, activeBandGain);
				} else {
					graphView.onAudioData(bandGains, 0);
				}
				Toast.makeText(this, R.string.strUnSavedPresetDiscarded,
						Toast.LENGTH_SHORT).show();
				persistState();
				setResult(RESULT_OK);
				finish();
				return;
			} else {
				// Send the save event
				// Now persist the data in the preference file
				String presetFileName = info + presetExtension;
				FileOutputStream presetOutputStream = null;
				try {
					presetOutputStream = openFileOutput(presetFileName,
							MODE_PRIVATE);
					try {
						presetOutputStream.write(bandGains, 0, 9);
						presetOutputStream.close();
						this.presetName = info;
						this.presetButton.setText(this.presetName);

						// Comparison starts at index presetNames.length. A match there is replaced
						// in place, and the return skips the append below, so no duplicate is
						// added.
						for (int i = presetNames.length; i < this.presets.size(); i++) {
							if (this.presetName.compareToIgnoreCase(((EqPreset) this.presets
									.get(i)).name) == 0) {
								Toast.makeText(this,
										R.string.strPresetOverwritten,
										Toast.LENGTH_SHORT).show();
								EqPreset preset = new EqPreset();
								preset.name = info;
								for (int j = 0; j < 9; j++)
									preset.bands[j] = bandGains[j];
								this.presets.set(i, preset);
								persistState();
								// Finish here if save
								// and then
								// discard request
								// was issued by user
								// from preset
								// browse dialog
								if (keyDownDone) {
									setResult(RESULT_OK);
									finish();
								}
								return;
							}
						}
						EqPreset preset = new EqPreset();
						preset.name = info;
						for (int j = 0; j < 9; j++) {
							preset.bands[j] = bandGains[j];
						}
						// A new name is appended, so later load and remove menus list it.
						this.presets.add(preset);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Also runs when opening or writing the file failed, so preferences still receive
				// the gains and name.
				persistState();

				// Finish here if save and then
				// discard request was issued by user
				// from preset browse dialog
				if (keyDownDone) {
					setResult(RESULT_OK);
					finish();
				}
			}
			break;
		case 41:
			{
				// Clears the boolean stored under prefKeyTimer, then finishes with result code
				// 1006 and an empty intent.
				Intent data = new Intent();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(getString(R.string.prefKeyTimer), false);
				editor.commit();

				setResult(1006, data);
				finish();
			}
			break;
		}
	}

	/*
	 * Launch GEQ preset save dialog
	 */
	final void showSavePresetDialog(boolean bDiscardAllowed) {
		// Flat gains are never saved as a preset; bDiscardAllowed decides whether the dialog shows
		// a cancel option.
		if (isFlatGains()) {// If GEQ values are flat then do not save the
							// preset
			return;
		}
		// Create the save dialog
		BrowseState menu = new BrowseState(5, this);
		menu.setStatusCallback(this);
		menu.setShowCancel(bDiscardAllowed);

		String presetTitle;
		boolean bEntryFound = false;
		String presetPrefix = "GEQ_PRESET_";
		// Picks the smallest i whose "GEQ_PRESET_" + i is not yet a preset name, ignoring case.
		// Example: with GEQ_PRESET_0 and GEQ_PRESET_1 taken, it suggests GEQ_PRESET_2.
		for (int i = 0;; i++) {
			bEntryFound = false;
			presetTitle = presetPrefix + i;
			for (int j = 0; j < this.presets.size(); j++) {
				if (((EqPreset) this.presets.get(j)).name
						.compareToIgnoreCase(presetTitle) == 0) {
					bEntryFound = true;
					break;
				}
			}
			if (!bEntryFound) {
				menu.setLastUrl(presetTitle);
				menu.showUrlDialog(R.string.strSavePreset, R.string.strSave,
						this.getString(R.string.strPresetTitle),
						16);
				break;

			}
		}
	}

	/**
	 * True only when all nine gains are 0.
	 */
	final boolean isFlatGains() {
		for (int i = 0; i < 9; i++)
			if (bandGains[i] != 0)
				return false;
		return true;
	}

	final void persistState() {
		// Any text returned here is shown as a long toast before gains and name are stored.
		String messages = EffectsPreferences.describeDisabledEffects(this, 0,
				prefs, commandFramework);
		if (messages.length() != 0) {
			Toast.makeText(getApplicationContext(), messages,
					Toast.LENGTH_LONG).show();
		}

		EffectsPreferences.saveBandValues(prefs, bandGains);
		EffectsPreferences.saveEqName(prefs, presetName);

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Stored before setupViews because the layout sizing branches on it.
		this.orientation = newConfig.orientation;
		CTrackInfo.trace();
		setupViews();

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before setupViews, which runs at the end of onCreate.
		orientation = getResources().getConfiguration().orientation;

		BrowseState.applyOrientation(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		commandFramework = new CCommandFramework();
		this.presetNames = this.getResources().getStringArray(
				R.array.strarrEffects);
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Entries 0..9 take presetNames[0..9]. Entry 0 is flat, and each following table lists
		// nine gains in bandLabels order within -6..+6.
		EqPreset preset = new EqPreset();
		preset.name = presetNames[0];
		for (int i = 0; i < bandGains.length; i++)
			preset.bands[i] = 0;
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[1];
		preset.bands = new byte[] { 6, -6, -2, -4, -1, -4, 2, -6, 6 };
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[2];
		preset.bands = new byte[] { -3, 2, 4, 4, 4, 2, -1, -2, -2 };
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[3];
		preset.bands = new byte[] { 0, 0, 0, 0, 0, 0, -3, -4, -5 };
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[4];
		preset.bands = new byte[] { 5, 1, -3, -3, -2, 1, 3, 3, 5 };
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[5];
		preset.bands = new byte[] { 5, 4, 1, 0, 0, -4, -2, 0, 0 };
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[6];
		preset.bands = new byte[] { 4, 3, 0, 0, 0, 0, 0, 4, 2 };
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[7];
		preset.bands = new byte[] { -3, 0, 2, 3, 3, 2, 1, 1, 0 };
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[8];
		preset.bands = new byte[] { 0, 0, 0, -4, 0, 3, 0, 0, 0 };
		presets.add(preset);
		preset = new EqPreset();
		preset.name = presetNames[9];
		preset.bands = new byte[] { 4, 3, 0, -2, -3, 0, 3, 4, 1 };
		presets.add(preset);

		// Stored presets are appended after the built-ins. Each file supplies up to nine bytes,
		// and a file that fails to open or read is skipped.
		File fileDir = new File(getFilesDir().getAbsolutePath());
		if (fileDir.listFiles(new PresetFileFilter(this)).length > 0) {
			for (File file : fileDir.listFiles(new PresetFileFilter(this))) {
				preset = new EqPreset();
				preset.name = file.getName().replace(
						this.presetExtension, "");
				FileInputStream presetInputStream = null;
				try {
					presetInputStream = openFileInput(file.getName());
					presetInputStream.read(preset.bands, 0, 9);
					presetInputStream.close();
					presets.add(preset);
				} catch (FileNotFoundException e) {
					CTrackInfo.trace();
					e.printStackTrace();
				} catch (IOException e) {
					CTrackInfo.trace();
					e.printStackTrace();
				}
			}
		}

		CTrackInfo.trace();

		CTrackInfo.trace();
		presetName = EffectsPreferences.getEqName(prefs);
		// Retrieve the EQ name from preferences and
		// if the name is not found then set it as the first
		// item in the presets i.e the UNSAVED PRESET
		if (presetName.length() == 0) {
			presetName = presetNames[0];
			EffectsPreferences.saveEqName(prefs,presetName);
		}
		// Must come before setupViews, since the sliders and graph are drawn from bandGains.
		bandGains = EffectsPreferences.getBandValues(prefs);
		CTrackInfo.trace();
		setupViews();
		CTrackInfo.trace();
		setTitle(R.string.strGeQUiTitle);
		QuickAction.showHints(prefs, this);
		CTrackInfo.trace();
	}

	@Override
	protected void onDestroy() {
		CTrackInfo.trace();
		super.onDestroy();
	}

	// On back or delete, offers to save an unsaved non-flat preset
	// instead of closing.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CTrackInfo.trace();

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
			// A named preset or flat gains lets the key close the screen with RESULT_OK. Otherwise
			// the save dialog opens, and returning false without calling super keeps the activity
			// open until onStatus finishes it.
			boolean bIsFlatGains = isFlatGains();
			if (presetName.compareToIgnoreCase(getString(R.string.strUnSavedPreset)) != 0 || bIsFlatGains)
				setResult(RESULT_OK);
			else {
				showSavePresetDialog(true);
				keyDownDone = true;
				return false;
			}
			if (bIsFlatGains)
				presetName = this.presetNames[0];
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Discards an unsaved preset unless the save dialog was opened by a key
	 * press.
	 *
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		CTrackInfo.trace();
		CTrackInfo.trace();
		CTrackInfo.trace();
		// Both conditions must hold: no save dialog opened by a key press, and the name still
		// equal to the unsaved-preset string.
		if (!keyDownDone
				&& presetName.compareToIgnoreCase(getString(R.string.strUnSavedPreset)) == 0) {
			CTrackInfo.trace();
			revertUnsavedPreset();
		}
		CTrackInfo.trace();
		super.onPause();

	}

	protected void onRestart() {
		CTrackInfo.trace();

		super.onRestart();
	}

	protected void onResume() {
		// Registers this activity with AudioService and clears both flags, so each visit starts
		// without a pending key-driven save.
		AudioService.setPrimaryListener(this);
		CTrackInfo.trace();
		keyDownDone = false;
		saveStateDone = false;
		super.onResume();
	}

	protected void onSaveInstanceState(Bundle outState) {
		CTrackInfo.trace();
		// Only set here and cleared in onResume; nothing reads it.
		saveStateDone = true;
		super.onSaveInstanceState(outState);
	}

	protected void onStart() {
		CTrackInfo.trace();
		super.onStart();
	}

	protected void onStop() {
		CTrackInfo.trace();
		super.onStop();
	}

}
