/*
 * Shows the bass and treble tone controls: two knob panels with their values, an on/off button for
 * the tone effect and a graph of the stored band levels, all read from EffectsPreferences.
 * initViews inflates the layout and binds all of these. It runs again on each configuration
 * change, so the views are rebuilt for the new layout. Status code 41 closes the screen with
 * result 1006.
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.GraphView;
import com.pellatia.utils.KnobView;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.StatusCallback;

public class EffectBnTUI extends Activity implements StatusCallback {
	SharedPreferences prefs;
	CCommandFramework commandFramework;

	/**
	 * refreshLevels replaces this with the array from EffectsPreferences.getBandValues, so the
	 * initial 9-byte array lasts only until the first refresh.
	 */
	private byte levels[] = new byte[9];
	private GraphView graphView;
	private ImageButton onOffButton;

	/**
	 * Created as field initializers with the activity, before onCreate sets prefs or views. They
	 * are kept in fields so initViews attaches the same listeners after each re-inflation.
	 */
	private View.OnClickListener bassClickListener = new BassKnobListener(this);
	private View.OnClickListener trebleClickListener = new TrebleKnobListener(this);

	/**
	 * graphView must already be set by initViews before this runs.
	 */
	final void refreshLevels() {
		levels = EffectsPreferences.getBandValues(prefs);

		graphView.onAudioData(levels, 0);
	}

	/**
	 * Skips silently when the panel isn't in the current layout, so a layout without that panel
	 * still binds.
	 */
	final void bindKnob(int id, String name, int value) {
		LinearLayout layout = (LinearLayout) findViewById(id);
		if (layout != null) {
			TextView nameText = (TextView) layout.findViewById(R.id.eui_tvName);
			nameText.setText(name + "  ");

			TextView valueText = (TextView) layout.findViewById(R.id.eui_tvValue);
			valueText.setText(value + "");

			KnobView knob = (KnobView) layout.findViewById(R.id.eui_tvKnob);

			knob.setKnobValue(value);
		}
	}

	final void updateOnOffButton(boolean isOn) {
		if (isOn)
			onOffButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.on_button));
		else
			onOffButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.off_button));
	}

	/**
	 * prefs must be set before this runs, because the button state, knob values and graph all read
	 * it.
	 */
	private void initViews() {
		setContentView(R.layout.effect_bnt_main);

		onOffButton = (ImageButton) findViewById(R.id.ebntui_tbOnOff);
		onOffButton.setOnClickListener(new BassToggleListener(this));
		updateOnOffButton(EffectsPreferences.isToneEnabled(prefs));

		LinearLayout layout = (LinearLayout) findViewById(R.id.ebntui_bass);
		if (layout != null) {
			KnobView knob = (KnobView) layout.findViewById(R.id.eui_tvKnob);
			knob.setOnClickListener(bassClickListener);
			int bassValue = (int) EffectsPreferences.getBassValue(prefs);
			bindKnob(R.id.ebntui_bass, "Bass", bassValue);
		}

		layout = (LinearLayout) findViewById(R.id.ebntui_treble);
		if (layout != null) {
			KnobView knob = (KnobView) layout.findViewById(R.id.eui_tvKnob);
			knob.setOnClickListener(trebleClickListener);
			int trebValue = (int) EffectsPreferences.getTrebleValue(prefs);
			bindKnob(R.id.ebntui_treble, "Treble", trebValue);
		}

		RelativeLayout graphLayout = (RelativeLayout) findViewById(R.id.ebntui_graph);
		graphView = (GraphView) graphLayout.findViewById(R.id.graph_view);
		refreshLevels();
	}

	@Override
	public final void onStatus(String message, int code) {
		// Clears the timer preference, returns 1006 with an empty intent and closes. Every other
		// code is ignored.
		if (code == 41) {
			Intent returnIntent = new Intent();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.prefKeyTimer), false);
			editor.commit();
			setResult(1006, returnIntent);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		CTrackInfo.trace();

		// Re-inflates and rebinds the layout, since the activity is kept through this change
		// instead of being recreated.
		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CTrackInfo.trace();
		super.onCreate(savedInstanceState);

		BrowseState.applyOrientation(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		commandFramework = AudioService.initFramework(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();

		setTitle(R.string.strBnTUiTitle);

		initViews();
		QuickAction.showHints(prefs, this);
		CTrackInfo.trace();
	}

	@Override
	protected void onDestroy() {
		CTrackInfo.trace();
		super.onDestroy();
		CTrackInfo.trace();
	}

	@Override
	public void onPause() {
		CTrackInfo.trace();
		super.onPause();

		CTrackInfo.trace();
	}

	@Override
	protected void onResume() {
		CTrackInfo.trace();
		PreferencesUI.applyTheme(this);

		BrowseState.applyOrientation(this);

		// Registered on every resume rather than once in onCreate.
		AudioService.setPrimaryListener(this);

		CTrackInfo.trace();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		CTrackInfo.trace();
		super.onSaveInstanceState(outState);
		CTrackInfo.trace();
	}

	@Override
	public void onStop() {
		CTrackInfo.trace();
		super.onStop();
		CTrackInfo.trace();
	}

}
