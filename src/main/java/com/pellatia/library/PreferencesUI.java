/*
 * Shows the player's settings screen from R.xml.preferences. It wires listeners onto the lock
 * screen, what's new, sleep timer, gapless and crossfade entries, and adds a generated sub-screen
 * of tab checkboxes at order 0 in the general category. As an AudioService status callback,
 * onStatus stores or clears the sleep timer value it is given, checks the timer box and sends the
 * timer command. The codec option read in onCreate is compared again on back or delete to warn of
 * a decoding mode change. applyTheme is a static helper that picks a theme from the stored theme
 * name.
 */
package com.pellatia.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.StatusCallback;

public class  PreferencesUI
	extends 
		PreferenceActivity 
	implements 
		StatusCallback
{
	/**
	 * Codec option value captured in onCreate; onKeyDown compares the current value against it to
	 * detect a change since then.
	 */
	private boolean codecOption;
	
	SharedPreferences prefs;
	CCommandFramework commandFramework;
	
	/**
	 * Any theme name other than "Deep Blue", compared ignoring case, gives Theme_Black, and that
	 * includes an unset name. setTheme affects only views inflated afterwards, so callers need it
	 * before the activity's content is set.
	 */
	public static void applyTheme(Context c)
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String strTheme = prefs.getString("prefKeyTheme", "");
        if(strTheme.equalsIgnoreCase("Deep Blue"))
        {
        	c.setTheme(R.style.Theme_White);
        }//if
        else
        {
        	c.setTheme(R.style.Theme_Black);
		}//else		
	}
	
	/**
	 * Status callback. Key 41 clears the sleep timer preference and closes the screen;
	 * key 3 carries a new sleep timer value.
	 */
	@Override
	public final void onStatus(String strMsg, int nKey)
	{
		if(nKey == 41)
		{
			//clear timer preference
			SharedPreferences.Editor editor = prefs.edit();
			// Only the timer checkbox preference is reset; prefKeySleepTimer keeps its value. The
			// caller then gets result 1006 with the original intent before the screen closes.
			editor.putBoolean(this.getString(R.string.prefKeyTimer), false);
			editor.commit();				
			//inform the caller to exit.
			setResult(1006, getIntent());
			finish();
        }//if		
		else if(nKey == 3)
		{
			if(strMsg != null)
			{
				try
				{
					// parseInt throws on non-numeric text such as "abc". The catch below turns
					// that into clearing both timer preferences and showing the error.
					int nTimer = Integer.parseInt(strMsg);
					// Accepts 1 through 99: "30" is stored and applied, while "0" or "100" only
					// shows the error and stores nothing.
					if(nTimer > 0 && nTimer <= 99)
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("prefKeySleepTimer", strMsg);
						editor.commit();

						PreferenceScreen root = (PreferenceScreen) getPreferenceManager().findPreference("prefMain");
						CheckBoxPreference ckPref = 
							(CheckBoxPreference) root.findPreference(getString(R.string.prefKeyTimer));
						ckPref.setChecked(true);
						Toast.makeText(this, String.format(getString(R.string.strTimerTurnOnMsg), strMsg),
												Toast.LENGTH_SHORT).show();
						// Registers this screen with AudioService as primary listener before
						// sending the timer command. The broadcast carries no extras; the value
						// was committed to prefKeySleepTimer above.
						AudioService.setPrimaryListener(this);
						//issue sleep timer command to set the sleep timer.
						Intent timerIntent = new Intent(AudioService.actionTimerCommand);
						timerIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						sendBroadcast(timerIntent);
						finish();
					}//if
					else
					{
						//raise an error telling sleep timer is wrong
						Toast.makeText(this, R.string.sptSleepTimerError, Toast.LENGTH_SHORT).show();
					}//else
				}//try
				catch(Exception ex)
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("prefKeySleepTimer", "");
					editor.putBoolean(this.getString(R.string.prefKeyTimer), false);
					editor.commit();
					//wrong value
					Toast.makeText(this, R.string.sptSleepTimerError, Toast.LENGTH_SHORT).show();
				}//catch
			}//if
			else
			{
				// A null message silently clears the stored value and sets the timer checkbox
				// preference to false.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("prefKeySleepTimer", "");
				editor.putBoolean(this.getString(R.string.prefKeyTimer), false);
				editor.commit();
			}//else
		}//else
	}//onStatus()
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);  
		
    	commandFramework = new CCommandFramework();
        commandFramework = AudioService.initFramework(this);
        
        BrowseState.applyOrientation(this);
        
        prefs       = PreferenceManager.getDefaultSharedPreferences(this);
        QuickAction.showHints(prefs, this);
        // Defaults to true when unset; kept for the comparison in onKeyDown.
        codecOption = prefs.getBoolean("prefKeyCodecOption", true);
        
		addPreferencesFromResource(R.xml.preferences);
		
		PreferenceScreen root = (PreferenceScreen) getPreferenceManager().findPreference("prefMain");
		
		// EnableCodecFlag defaults to 5 when absent; only the value 1 enables the background
		// preference below.
		int nCodecFlag = 0;
		Intent intent = getIntent();
		//retrieve codec flag state
		nCodecFlag = intent.getIntExtra("EnableCodecFlag", 5);
		
		//handle lockscreen preference
		CheckBoxPreference lockscreen = 
				(CheckBoxPreference) root.findPreference(this.getString(R.string.prefKeyLockScreen));
		lockscreen.setOnPreferenceClickListener(new LockScreenPrefClickListener(this));
		
		//Handle what's new preference
		Preference aboutPref	= root.findPreference(this.getString(R.string.prefKeywhatsNew));
		aboutPref.setOnPreferenceClickListener(new AboutPrefClickListener(this));
		
		CheckBoxPreference sleeptimer = 
					(CheckBoxPreference) root.findPreference(this.getString(R.string.prefKeyTimer));
		// When the timer is already checked, this screen registers itself with AudioService as
		// primary listener.
		if(sleeptimer.isChecked())
			AudioService.setPrimaryListener(this);
		sleeptimer.setOnPreferenceClickListener(new SleepTimerPrefClickListener(this));
		
		CheckBoxPreference background_pref = (CheckBoxPreference)root.findPreference("prefKeyBackground");
		if(nCodecFlag == 1)
		{
			background_pref.setEnabled(true);
		}//if
		else
		{
			background_pref.setEnabled(false);
		}//else
		
		//Get Gapless preference
		CheckBoxPreference gapless = (CheckBoxPreference)root.findPreference("prefKeyGaplessPlayback");
		//Get the crossfading time list
		ListPreference crossfade = (ListPreference)root.findPreference("prefKeyCrossfadingDuration");
		gapless.setOnPreferenceClickListener(new GaplessPreferenceClickListener(this));
		
		crossfade.setOnPreferenceChangeListener(new CrossfadeChangeListener(this));
		
		PreferenceCategory generalCategory =
				(PreferenceCategory) root.findPreference("prefKeyCatGen");
        String strarrSubList[] = getResources().getStringArray(R.array.strarrSubList);
        PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(this);
        ps.setKey("prefKeySelTabs");
        ps.setTitle(R.string.sptSelPL);
        ps.setSummary(R.string.spdSelPL);
        // Order 0 places the generated sub-screen first within the general category.
        ps.setOrder(0);
        
        CheckBoxPreference tab = null;

        // Entry 0 of strarrSubList gets no checkbox. For a 4-entry array the loop builds
        // prefKeyTab2 to prefKeyTab4, titled with entries 1 to 3, each defaulting to checked.
        for (int nTab = 1; nTab < strarrSubList.length; nTab++) 
        {
        	tab = new CheckBoxPreference(this);
        	tab.setKey("prefKeyTab" + (nTab + 1));
        	tab.setTitle(strarrSubList[nTab]);
        	tab.setSummary("");
        	tab.setDefaultValue(true);
        	ps.addItemFromInflater(tab);
        }//for
        
        //add item anywhere in the list and then use order to arrange
        generalCategory.addItemFromInflater(ps);
        generalCategory.setOrder(0);
        
		setPreferenceScreen(root);
	}//onCreate()

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and delete only add a toast when the codec option differs from its onCreate value;
		// the key still goes to super, so back still leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL)
		{
			boolean currentCodecOption = prefs.getBoolean("prefKeyCodecOption", true);
			if (currentCodecOption != codecOption) // if the value of codec option has changed
			{
				Toast.makeText(this, R.string.strDecodingModeChangeMsg, Toast.LENGTH_SHORT).show();
			}
		}
		return super.onKeyDown(keyCode, event);
	}//onKeyDown()

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Runs after every list click: a checked gapless preference disables the crossfade duration
		// list.
		PreferenceScreen root = (PreferenceScreen) getPreferenceManager().findPreference("prefMain");
		CheckBoxPreference gapless = (CheckBoxPreference)root.findPreference("prefKeyGaplessPlayback");
		ListPreference crossfade = (ListPreference)root.findPreference("prefKeyCrossfadingDuration");
		if(gapless.isChecked() == true)
		{
			//disabling those prefernces whose values are no more needed.
			crossfade.setEnabled(false);
		}//if
		else
		{
			//enabling those prefernces whose values are needed.
			crossfade.setEnabled(true);
		}//else
	}//onListItemClick()	
}//class PreferencesUI extends PreferenceActivity
