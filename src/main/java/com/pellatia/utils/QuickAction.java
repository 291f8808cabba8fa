package com.pellatia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pellatia.ap.lite.R;

/**
 * One action of an ActionPopup (title, icon, click listener), and the screens' start-up helpers:
 * the rating prompt and the about dialog.
 */
public final class QuickAction
{
	private String title;
	private Drawable icon;
	private View.OnClickListener listener;

	public QuickAction()
	{
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setIcon(Drawable icon)
	{
		this.icon = icon;
	}

	public final Drawable getIcon()
	{
		return icon;
	}

	public final void setOnClickListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}

	public final View.OnClickListener getOnClickListener()
	{
		return listener;
	}

	/**
	 * Counts the calls in "prefRateCount". Every 50th call asks the user to rate the application,
	 * until the user rates it or declines, which sets "prefRateDone".
	 */
	public static void showHints(SharedPreferences prefs, Context context)
	{
		if (prefs.getBoolean("prefRateDone", false)) {
			return;
		}
		int count = prefs.getInt("prefRateCount", 0) + 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("prefRateCount", count);
		editor.commit();

		if (count % 50 == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.app_name));
			builder.setMessage("If you enjoy using this player, please take a moment to rate it.");
			builder.setIcon(R.drawable.icon);
			// Rate opens this application's market page; No thanks stops asking; Later asks again.
			builder.setPositiveButton("Rate", new ClearDataClickListener(context, prefs));
			builder.setNeutralButton("Later", new EmptyClickListener());
			builder.setNegativeButton("No thanks", new ResetPrefsClickListener(prefs));
			builder.create().show();
		}
	}

	/**
	 * Stops the rating prompt of showHints.
	 */
	static void resetPreferences(SharedPreferences prefs)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("prefRateDone", true);
		editor.commit();
	}

	/**
	 * About dialog for the given version string, shown from the preferences and once after an
	 * update.
	 */
	public static void showAboutDialog(Context context, String versionName)
	{
		Resources resources = context.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(resources.getString(R.string.menuAbout) + " " + resources.getString(R.string.app_name));
		builder.setIcon(R.drawable.omenu_about);
		builder.setMessage(String.format(resources.getString(R.string.strAboutVersion), versionName) + resources.getString(R.string.strAbout));
		builder.setPositiveButton(R.string.strBtnText_Ok, new IgnoreClickListener());
		builder.setOnCancelListener(new IgnoreCancelListener());
		builder.create().show();
	}
}
