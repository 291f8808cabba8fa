/*
 * Callback interface that receives a CommandEvent through onResult.
 */
package com.pellatia.utils;

public interface ResultCallback
{
    public abstract void onResult(CommandEvent commandEvent);
}
