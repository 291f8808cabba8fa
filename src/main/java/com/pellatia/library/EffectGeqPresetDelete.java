/*
 * Deletes the chosen equalizer preset file and drops it from the preset list. If the deleted
 * preset was the active one, the equalizer is reset to the first preset.
 */
package com.pellatia.library;

import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.SelectionListener;

final class EffectGeqPresetDelete
    implements SelectionListener
{
    EffectGeqPresetDelete (EffectGeqUI ui)
    {
        effectUi = ui;
    }

    @Override
    public final void onSelected(int position)
    {
        // A position equal to the preset count is past the last preset and does nothing.
        if (position != effectUi.presets.size())
        {
            // The toast appears only when deleteFile reports that the file was removed, but the
            // list entry is removed either way.
            if (effectUi.deleteFile(((EqPreset)effectUi.presets.get(position)).name + effectUi.presetExtension))
            {
                Toast toast = Toast.makeText(effectUi, String.format(effectUi.getString(R.string.strPresetRemoveMsg), new Object[] {((EqPreset)effectUi.presets.get(position)).name }), Toast.LENGTH_SHORT);
                toast.show();
            }
            // The name match ignores case. The fallback copies preset 0's nine bands and saves
            // them with its name, and sends them to the engine only if the equalizer is enabled.
            if (effectUi.presetName.compareToIgnoreCase(((EqPreset)effectUi.presets.get(position)).name) == 0)
            {
                effectUi.presetName = ((EqPreset)effectUi.presets.get(0)).name;
                for (int j = 0; j < 9; j++)
                    effectUi.bandGains[j] = ((EqPreset)effectUi.presets.get(0)).bands[j];
                EffectsPreferences.saveBandValues(effectUi.prefs, effectUi.bandGains);
                EffectsPreferences.saveEqName(effectUi.prefs, effectUi.presetName);
                if (EffectsPreferences.isEqEnabled(effectUi.prefs))
                    EffectsPreferences.applyEqFlag(effectUi.prefs, effectUi.commandFramework, true, true);
                effectUi.setupViews();
            }
            // Removal comes last because the steps above still read the preset at position.
            effectUi.presets.remove(position);
        }
    }

    private EffectGeqUI effectUi;
}
