/*
 * Item-click listener whose onItemClick does nothing, so any click it receives is ignored.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

final class NoOpItemClickListener implements AdapterView.OnItemClickListener
{
	public final void onItemClick(AdapterView<?> p, View v, int pos, long id)
	{
	}
}
