/*
 * Multi-choice dialog listener that only calls CTrackInfo.trace on each toggle, without recording
 * which item or state changed.
 */
package com.pellatia.utils;

import android.content.DialogInterface;

final class MultiChoiceLogger implements DialogInterface.OnMultiChoiceClickListener 
{
	MultiChoiceLogger() 
	{
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton, boolean isChecked) 
	{
        CTrackInfo.trace();
	}
}
