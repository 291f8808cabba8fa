/*
 * Makes the chosen preset current by copying its name and nine band gains into the equalizer
 * screen. It then saves the state, turns the equalizer on in the engine and refreshes the views.
 */
package com.pellatia.library;

import com.pellatia.utils.SelectionListener;

final class EffectGeqPresetSelect implements SelectionListener
{
    EffectGeqPresetSelect (EffectGeqUI ui)
    {
        effectUi = ui;
    }

    @Override
    public final void onSelected(int position)
    {
        // A position equal to the preset count is ignored.
        if (position != effectUi.presets.size())
        {
            effectUi.presetName = ((EqPreset)effectUi.presets.get(position)).name;
            for (int i = 0; i < 9; i++)
                effectUi.bandGains[i] = ((EqPreset)effectUi.presets.get(position)).bands[i];
            effectUi.persistState();
            EffectsPreferences.applyEqFlag(effectUi.prefs, effectUi.commandFramework, true, true);
            effectUi.setupViews();
        }
    }

    private EffectGeqUI effectUi;
}
