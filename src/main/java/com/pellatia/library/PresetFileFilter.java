/*
 * Accepts file names that end with the equalizer screen's preset extension, which is read on each
 * call. The directory is ignored, and endsWith makes the match case-sensitive.
 */
package com.pellatia.library;

import java.io.File;
import java.io.FilenameFilter;

final class PresetFileFilter
    implements FilenameFilter
{

    PresetFileFilter (EffectGeqUI ui)
    {
        effectUi = ui;
    }

    @Override
    public final boolean accept(File dir, String name)
    {
        return name.endsWith(effectUi.presetExtension);
    }

    private EffectGeqUI effectUi;
}
