package com.pellatia.library;

/**
 * A named preset with exactly nine band gains, one byte per band.
 */
final class EqPreset
{

    public EqPreset()
    {
        bands = new byte[9];
    }

    String name;
    byte bands[];
}
