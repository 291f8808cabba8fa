/*
 * Applies the reverb chosen in the dialog opened by the effects menu. The index and its name from
 * the reverb array are stored through EffectsPreferences. A toast then reports off for index 0, or
 * the stored name for any other index, and the reverb icon is refreshed.
 */
package com.pellatia.playerui;

import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.EffectsPreferences;
import com.pellatia.utils.SelectionListener;

final class ReverbSelectionListener implements SelectionListener {
	private EffectsMenuClickListener parent;

	ReverbSelectionListener(EffectsMenuClickListener parent) {
		this.parent = parent;
	};
	
	@Override
	public final void onSelected(int item) {
		// item indexes this array directly, so it must lie within its range or the lookup throws.
		String names[] = parent.ui.getApplicationContext().getResources().getStringArray(R.array.strarrReverbEnvironments);
		EffectsPreferences.setReverbEnvironment(parent.ui.prefs, parent.ui.commandFramework, item, names[item]);
		String reverbName = EffectsPreferences.getReverbEnvironmentName(parent.ui.prefs);
		if (item == 0) {
			Toast.makeText(parent.ui.getApplicationContext(), parent.ui.getString(R.string.strReverbOffMsg), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(parent.ui.getApplicationContext(), parent.ui.getString(R.string.strReverbSetMsg) + " " + reverbName, Toast.LENGTH_SHORT).show();
		}
		PlayerUI.updateReverbIcon(parent.ui, reverbName);
	}
}
