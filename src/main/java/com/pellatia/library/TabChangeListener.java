/*
 * Reapplies the tab theme to TabbedLibraryUI's tab host whenever the selected tab changes; the tab
 * id is ignored.
 */
package com.pellatia.library;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener
{
	private TabbedLibraryUI tabbedUi;
	
  	TabChangeListener(TabbedLibraryUI tabbedUi) 
  	{
		this.tabbedUi = tabbedUi;
	}
	
  	public final void onTabChanged(String tabId)
  	{
  	    TabHost host = tabbedUi.getTabHost();
  	    tabbedUi.applyTabTheme(host);
  	}
}
