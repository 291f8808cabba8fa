/*
 * Builds the option menus of a list or player screen, shows them as a grid popup at the bottom of
 * the screen, and turns each chosen command id into a dialog, a toast or a call into the playback
 * framework. The build methods append command entries (caption, icon, command id) to menuItems,
 * and showMenu hands that same list to the popup, so toggleMenu can then show or hide it.
 * setInflater and both column counts must be set before the first toggleMenu. handleAction and
 * onItemSelected route command ids to the sort, preferences, rescan, URL, about, favorites, rename
 * and track-detail paths. Those paths share lastUrl as dialog prefill, favNames as the current
 * favorite names, and ids as the tracks to add.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.playerui.PlayerUI;

import java.util.ArrayList;
import java.util.Arrays;

public final class BrowseState
{
	/**
	 * Used for resources, preferences and dialogs, and cast to Activity by the dialog builders and
	 * orientation code, so it must be an Activity for those calls.
	 */
	Context context;
	/**
	 * Entries are only appended by the build methods; buildPlayerMenu is the only method that
	 * clears the list first.
	 */
	private ArrayList menuItems = new ArrayList();
	private LayoutInflater inflater = null;
	/**
	 * Slot 0 holds the new-list caption and later slots hold stored favorite names; filled by
	 * loadFavoriteNames or showAddToFavDialog and searched by addToFavorites.
	 */
	ArrayList favNames;
	long elapsedMillis = 0;
	/**
	 * Non-null only between showPopupMenu creating it and hideMenu dismissing it.
	 */
	private PopupWindow popup = null;
	/**
	 * After showMenu this refers to the same list object as menuItems, not a copy, so entries
	 * appended later also show the next time the popup is built.
	 */
	private ArrayList popupItems;
	/**
	 * Items per popup row. Both counts must be at least 1 before the popup is shown, because
	 * showPopupMenu divides the item count by the chosen one.
	 */
	private int columnsPortrait;
	private int columnsLandscape;
	ResultCallback resultCallback = null;
	private boolean showCancel = false;
	private UrlEntryListener urlListener;
	/**
	 * Text prefilled into the name and URL dialogs. The URL action clears it and the
	 * add-to-favorites action sets it to a suggested unique name.
	 */
	private String lastUrl = "";
	/**
	 * Track queried by showTrackDetails; set through setTrackId.
	 */
	private int trackId;

	/**
	 * Holds the number of table rows in the popup, each holding up to one row's worth of items.
	 */
	private int pageCount;
	/**
	 * Set by showPopupMenu and cleared by hideMenu; while true, setPopupItems refuses to replace
	 * the list.
	 */
	private boolean menuShown;

	/**
	 * Private copy made by setIds; only the first idCount entries are used when a playlist is
	 * created.
	 */
	private int[] ids;
	private int idCount = 0;

	/**
	 * Only consulted in mode 2, where it decides whether a rescan request is refused.
	 */
	private boolean scanning;

	int selectedIndex;
	int mediaCount;
	int scanState;

	int deletedCount;
	int addedCount;

	/**
	 * Names offered in the delete-from-favorites dialog; must be set through setItems before
	 * action 6 runs.
	 */
	CharSequence[] items;
	/**
	 * Per-item check state for that dialog, recreated all false each time the dialog opens.
	 */
	boolean[] checked;
	/**
	 * Cached preference value; sortList treats 0 as ascending and 1 as descending.
	 */
	int sortOrder;
	StatusCallback statusCallback;

	Handler handler = new RescanResultHandler(this);

	private boolean scanRunning;
	boolean hideOnClick;
	/**
	 * -1 after the no-argument constructor. Mode 2 makes the rescan check use the scanning flag
	 * and makes preferences always send codec flag 0.
	 */
	private int mode;

	public BrowseState()
	{
		// context stays null here, and no method in this class assigns it afterwards.
		favNames = new ArrayList();
		mode = -1;	// Uninitialized
	}

	public BrowseState(int mode, Context cntx)
	{
		favNames = new ArrayList();
		this.mode = mode;
		context = cntx;
		// Needs context, so it has to follow the assignment above.
		sortOrder = loadSortOrder();
		statusCallback = null;
	}

	private static String truncateLabel(String label, String suffix)
	{
		// Only the suffix is shortened: more than 17 characters keeps the first 17 plus "...". A
		// 20-character title becomes 17 characters plus the dots, while a 17-character one passes
		// through unchanged.
		String result;
		if (suffix.length() > 17 ) {
			result = label + suffix.substring(0,17) + "...";
		} else {
			result = label + suffix;
		}
		return result;
	}

	// First name of the form baseName + index that is not yet in namesArray
	static String uniqueName(String baseName, String[] namesArray, int count)
	{
		boolean found;
		int index = 0;
		String resultName = baseName+index;

		// Tries baseName0, baseName1, and so on, comparing each against the first count names
		// without regard to case. With names {"Favorite_List_0", "favorite_list_1"} and count 2
		// the result is "Favorite_List_2". With count 0 the array is never read and baseName0 is
		// returned at once.
		do {
			int i = 0;
			found = false;
			while (i < count) {
				if (namesArray[i].compareToIgnoreCase(resultName) == 0) {
					found = true;
					break;
				}
				++i;
			}
			if (!found) {
				break;
			}
			++index;
			resultName = baseName + index;
		} while (true);

		return resultName;
	}

	// Set window orientation to preferred orientation
	public static void applyOrientation(Context cntx)
	{
		String sOrient;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
		Resources resources = cntx.getResources();
		String[] items = resources.getStringArray(R.array.sapOrientation);
		// The stored value is compared against the string array: entry 2 selects portrait, entry 1
		// landscape, and anything else, including the default entry 0, leaves the orientation
		// unspecified. The array must have at least three entries and cntx must be an Activity.
		sOrient = prefs.getString("prefKeyOrientation", items[0]);
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		if (sOrient.equalsIgnoreCase(items[2])) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			((Activity) cntx).setRequestedOrientation(orientation);
			CTrackInfo.trace();
		} else if (sOrient.equalsIgnoreCase(items[1])) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			((Activity) cntx).setRequestedOrientation(orientation);
			CTrackInfo.trace();
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			((Activity) cntx).setRequestedOrientation(orientation);
			CTrackInfo.trace();
		}
		CTrackInfo.trace();
	}

	// Open market to display application details
	public static void openMarket(Context cntx, String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme is tried first. If no activity handles it, the same intent is retried
		// with the web details URL. That retry sits outside the try, so its failure reaches the
		// caller.
		intent.setData(Uri.parse("" + "market://details?id=" + packageName ) );
		try {
			cntx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("" + "https://market.android.com/details?id=" + packageName ) );
			cntx.startActivity(intent);
		}
	}

	private synchronized void setPopupItems(ArrayList items) throws Exception
	{
		// Synchronized on this instance together with showPopupMenu and hideMenu. The reference is
		// stored as given, not copied.
		if (menuShown) {
			throw new Exception("Menu list may not be modified while menu is displayed.");
		}
		popupItems = items;
	}

	private synchronized void showPopupMenu(View anchor)
	{
		// Set before any check, so the flag becomes true even when the list is empty or a popup
		// already exists and nothing new is displayed. popupItems must already be assigned through
		// showMenu, and inflater through setInflater.
		menuShown = true;
		int itemCount = popupItems.size();
		if (itemCount > 0 && popup == null) {
			final int itemsPerRow;
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// A square display counts as portrait.
			boolean bLandscape = display.getWidth() > display.getHeight();
			View content = inflater.inflate(R.layout.custom_menu, null);
			popup = new PopupWindow(content, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popup.setAnimationStyle(android.R.style.Animation_Dialog);
			// The popup spans the full display width and is anchored to the bottom edge of the
			// anchor's window.
			popup.setWidth(display.getWidth());
			popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

			// Rows are the item count divided by items per row, rounded up. For example, 7 items
			// at 3 per row gives 7 / 3 = 2 plus one for the remainder, so 3 rows. 2 items at 3 per
			// row gives a single row.
			itemsPerRow = bLandscape ? columnsLandscape : columnsPortrait;
			if (itemCount < itemsPerRow) {
				pageCount = 1;
			} else {
				pageCount = itemCount / itemsPerRow;
				if (itemCount % itemsPerRow != 0) {
					pageCount++;
				}
			}
			TableLayout table = (TableLayout) content.findViewById( R.id.custom_menu_table );
			table.removeAllViews();
			for (int row = 0; row < pageCount; row++) {
				TableRow tableRow = new TableRow(context);
				tableRow.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
				for (int col = 0; col < itemsPerRow; col++) {
					// Items fill rows left to right in list order; the last row stops early once
					// the index passes the item count.
					int index = row * itemsPerRow + col;
					if (index >= itemCount) {
						break;
					}
					CommandEvent item = (CommandEvent) popupItems.get( row * itemsPerRow + col );
					View vItem = inflater.inflate(R.layout.custom_menu_item, null);
					TextView text = (TextView)vItem.findViewById(R.id.custom_menu_item_caption);
					// Each caption is capped to an equal share of the display width; for example,
					// a 480-pixel display with 4 items per row caps each caption at 120 pixels.
					text.setMaxWidth(display.getWidth() / itemsPerRow);
					text.setText(item.getCaption());
					((ImageView)vItem.findViewById(R.id.custom_menu_item_icon)).setImageResource(item.getIconId());
					vItem.setOnClickListener(new ItemClickListener2(this,item));
					tableRow.addView(vItem);
				}
				table.addView(tableRow);
			}
		}
	}

	private int createPlaylist(String listName)
	{
		// Called by addToFavorites when the name matches an existing favorite, with the current
		// ids and a final argument of 1. The framework result is remapped: negative becomes -1, 0
		// becomes 2, and positive becomes 3. These are the codes showAddFavResult turns into
		// messages.
		int rc;
		CCommandFramework commandFramework = AudioService.initFramework(context);
		rc = commandFramework.Pellatia_Command_CreateCustomPlayList(13, listName, ids, idCount, 1);
		if (rc < 0) {
			rc = -1;
		} else if (rc == 0) {
			rc = 2;	// already exists
		} else {
			rc = 3;	// added to existing list
		}

		return rc;
	}

	private String loadFavoriteNames( String defaultName )
	{
		CCommandFramework commandFramework = AudioService.initFramework(context);
		int[] count = new int[1];
		// count[0] is filled by the framework call and gives how many of the returned names are
		// valid.
		String[] names = commandFramework.Pellatia_Command_GetFavoriteCount(13, count, null);

		favNames.clear();
		// Entry 0 is the new-list choice, as in showAddToFavDialog, so the stored names start at 1.
		favNames.add(context.getString(R.string.strNewFavList));
		for (int i = 0; i < count[0]; i++) {
			favNames.add(names[i]);
		}

		// Suggests a name not yet used. If "Favorite_List_0" is stored, "Favorite_List_1" is
		// returned and later used as the dialog prefill.
		return BrowseState.uniqueName(defaultName, names, count[0]);
	}

	private void addPreferencesItem()
	{
		CommandEvent item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuPref));
		item.setIconId(R.drawable.omenu_pref);
		// Command id 1 is the preferences case in handleAction; buildSortMenu, buildFavoritesMenu,
		// buildPlayerMenu, buildListEditMenu and both default-menu methods append this entry.
		item.setCommandId(1);

		menuItems.add(item);
	}

	private void showMenu()
	{
		// Does not display anything; it only hands menuItems to the popup, which appears on the
		// next toggleMenu. The synchronized setter checks menuShown again and, if it refuses, its
		// message is shown in an alert.
		if (!menuShown) {
			try {
				setPopupItems(menuItems);
			} catch (Exception e) {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(context);
				builder.setTitle("Egads!");
				builder.setMessage(e.getMessage());
				builder.show();
			}
		}
	}

	public final int loadSortOrder()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Also refreshes the cached field; 0 is used when nothing is stored.
		sortOrder = prefs.getInt("prefKeySortOrder", 0);
		return sortOrder;
	}

	//To Show/Hide prompt message for enhance Media Player
	public final int showEmpPrompt(Context context , SharedPreferences prefs)
	{
		// The return value is always 0.
		final int status = 0;
		boolean empFlag = false;
		if (PlayerUI.licenseState != 4)
		{
			if (prefs != null) {
				// The counter is kept as a float preference. The prompt shows when the stored
				// count is a multiple of 10, so on the first call (count 0), then after ten more,
				// and so on.
				float countEMP = prefs.getFloat("displayEMPCount",0);
				// Show the prompt on every tenth call
				if (countEMP%10 == 0) {
					empFlag = true;
				}

				if (empFlag) {
					AlertDialog.Builder promptEMP = new AlertDialog.Builder(context);
					promptEMP.setTitle("Euphony Music Player");
					promptEMP.setMessage(Html.fromHtml("<b>Introducing Advance Music Player...</b><br><br>Key Features:<br>- Car mode and DRC,<br>- Skins, themes and additional languages,<br>- Additional file formats,<br>- Lyrics support,<br>- Search Music,<br>- Folder exclusion,<br>- Fluid UI."));
					promptEMP.setPositiveButton("Try Now", new OpenPaidAppListener(context));
					// Dismiss listener for EMP prompt
					promptEMP.setNegativeButton("Later", new BackKeyDismissListener(context));
					promptEMP.setOnCancelListener(new BackKeyCancelListener(context));
					promptEMP.setIcon(R.drawable.omenu_tryemp_large);
					promptEMP.create().show();
				}

				// The counter is incremented and committed on every call that reaches here,
				// whether or not the prompt was shown. Calls are counted only while licenseState
				// is not 4 and prefs is non-null.
				SharedPreferences.Editor editor = prefs.edit();
				countEMP++;
				editor.putFloat("displayEMPCount",countEMP);
				editor.commit();
			}
		}

		return status;
	}

	public final Dialog buildSubListDialog(SelectionListener listener)
	{
		// Each entry pairs a caption and icon with the id reported to the listener. Now playing is
		// 12, folder view 15 and title 0. Artist 1, album 2 and genre 3 appear only when their tab
		// preferences, true by default, are set. Favorites is 13. The dialog is returned unshown.
		ItemPickerDialog dlg = new ItemPickerDialog((Activity) context, 9);

		Resources res = context.getResources();
		String[] items;
		boolean bAlbumEnabled, bArtistEnabled, bGenreEnabled;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		bAlbumEnabled  = prefs.getBoolean("prefKeyTab3", true);
		bArtistEnabled = prefs.getBoolean("prefKeyTab2", true);
		bGenreEnabled  = prefs.getBoolean("prefKeyTab4", true);

		String description;

		// Sub menu for now playing
		description = res.getString(R.string.strNowPlaying);
		dlg.addItem(res, description, R.drawable.now_playing, 12);

		// Sub menu for folder view
		description = res.getString(R.string.strFolderView);
		dlg.addItem(res, description, R.drawable.folder_view, 15);

		items = res.getStringArray(R.array.strarrSubList);

		dlg.addItem(res, items[0], R.drawable.title, 0);
		if (bArtistEnabled) {
			dlg.addItem(res, items[1], R.drawable.artist, 1);
		}

		if (bAlbumEnabled) {
			dlg.addItem(res, items[2], R.drawable.album, 2);
		}

		if (bGenreEnabled) {
			dlg.addItem(res, items[3], R.drawable.genre, 3);
		}

		items = res.getStringArray(R.array.strarrMainList);
		dlg.addItem(res, items[2], R.drawable.favorites, 13);
		dlg.setSelectionListener(listener);
		return dlg.createDialog(res.getString(R.string.strPrefPlaylist), R.drawable.dlg_title_playlist);
	}

	public final void handleAction(int actionId)
	{
		// Ids set by the build methods but not listed here (11, 15, 16, 17, 18, 19 and 20) reach
		// the default branch and do nothing in this method.
		switch( actionId )
		{
			case 0:	// Sort
				int sOrder;

				// The stored order is preselected in the single-choice list.
				sOrder = loadSortOrder();
				ArrayAdapter<CharSequence> modes = ArrayAdapter.createFromResource(
					context, R.array.menuSortOptions, android.R.layout.select_dialog_singlechoice );
				urlListener = new UrlEntryListener(this,null,statusCallback,0 );
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.menuSort);
				builder.setSingleChoiceItems( modes, sOrder, new SortOrderListener(this) );
				builder.create().show();
				break;

			case 1:	// Preferences
				Intent prefIntent = new Intent();
				prefIntent.setClassName(context.getString(R.string.strPackageName), "com.pellatia.library.PreferencesUI");
				
				SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
				
				// Codec flag 0 is sent when playback is on or the instance is in mode 2, and 1
				// otherwise; the result comes back to the activity under request code 9994.
				boolean playbackOn = AudioService.isPlaybackOn(prefs) || (mode==2);
				
				if(playbackOn) {
					prefIntent.putExtra("EnableCodecFlag", 0);
				}
				else {
					prefIntent.putExtra("EnableCodecFlag", 1);
				}

				((Activity)context).startActivityForResult( prefIntent, 9994 );
				break;

			case 2:	// Rescan
				SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(context);
				
				// Mode 2 relies on the flag given to setScanning; other modes ask AudioService
				// through the stored preferences.
				if(mode==2) {
					scanRunning = scanning;
				}
				else {
					scanRunning = AudioService.isPlaybackOn(preferences);
				}

				if(scanRunning) {
					Toast.makeText(context,context.getString(R.string.strRescanError), Toast.LENGTH_SHORT).show();
				}
				else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(context,context.getString(R.string.strSdcardError), Toast.LENGTH_SHORT).show();
				}
				else {

					ArrayAdapter<CharSequence> rescanModes = ArrayAdapter.createFromResource(
						context, R.array.strarrRescanOptions, android.R.layout.select_dialog_singlechoice );

					AlertDialog.Builder rAlertBuilder = new AlertDialog.Builder(context);
					rAlertBuilder.setTitle(R.string.strRescanOption);
					// The first rescan option is preselected.
					rAlertBuilder.setSingleChoiceItems(rescanModes, 0, new RescanChoiceListener(this));
					rAlertBuilder.create().show();
				}
				break;

			case 3:	// Open URL
				// lastUrl may still hold a name suggested by another dialog; no URL is kept.
				lastUrl = "";
				showUrlDialog(R.string.menuOpenUrl,R.string.menuOpenUrl,"URL:",0);
				break;

			case 4:	// About
				// Stays empty if the package lookup fails, so the about text is still shown with a
				// blank version.
				String vName = "";
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = null;
				try {
					pi = pm.getPackageInfo( context.getPackageName(), 0 );
					vName = pi.versionName;
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				}
				AlertDialog.Builder aboutAlertBuilder = new AlertDialog.Builder(context);
				Resources resources = context.getResources();
				aboutAlertBuilder.setTitle(resources.getString(R.string.menuAbout) + " " + resources.getString(R.string.app_name));
				aboutAlertBuilder.setIcon(R.drawable.omenu_about);
				aboutAlertBuilder.setMessage(String.format(context.getResources().getString(R.string.strAboutVersion), vName)+resources.getString(R.string.strAbout));
				aboutAlertBuilder.create().show();
				break;

			case 5:	// Add to favorites
				// Refreshes favNames, so addToFavorites can later match the typed name, and
				// prefills the name field with a unique suggestion.
				lastUrl = loadFavoriteNames("Favorite_List_");
				showNameDialog(5,R.string.menuAddToFav,R.string.menuAddToFav);
				break;

			case 6:	// Delete from favorites
				// items must have been set through setItems; checked is sized to match so each
				// name starts unchecked.
				checked = new boolean[items.length];
				{
					AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(context);
					deleteAlertBuilder.setTitle( R.string.menuDelFmFav );
					deleteAlertBuilder.setMultiChoiceItems(items, checked, new MultiChoiceLogger());
					deleteAlertBuilder.setPositiveButton(R.string.menuDelFmFav, new MultiChoiceConfirmListener(this));
					deleteAlertBuilder.create().show();
					// This break ends case 6. The braces only scope deleteAlertBuilder.
					break;
				}

			case 12:	// Edit list name
				showNameDialog(12,R.string.menuEditListName,R.string.menuEditListName);
				break;

			case 13:	// Track details
				showTrackDetails();
				break;

			default:
				break;
		}
	}

	final void showNameDialog(int actionId, int dlgTitleId, int btnTextId)
	{

		// Reuses the URL entry layout with its label replaced. Names are limited to 60 characters
		// and prefilled from lastUrl with the whole text selected on focus. actionId is passed to
		// the listener, so one layout serves both add-to-favorites (5) and rename (12).
		View view = LayoutInflater.from(context).inflate(R.layout.open_url, null);
		//Add listener for fav list name dialog
		TextView txtView = (TextView)view.findViewById(R.id.txtURL);
		txtView.setText(R.string.strFavListName);

		EditText editText = (EditText)view.findViewById(R.id.edt_url);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter( 60 ) } );
		editText.setText(lastUrl);
		editText.setSelectAllOnFocus(true);
		urlListener = new UrlEntryListener(this,view, statusCallback, actionId );
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(dlgTitleId);
		builder.setView(view);
		builder.setPositiveButton(btnTextId, urlListener);
		builder.create().show();
	}
	
	public final void showUrlDialog( int titleId, int btnTextId, String descr , int maxFileNameLength )
	{
		
		// A maxFileNameLength of 0 means no length filter, and an empty lastUrl leaves the field
		// blank. The listener is created with action 3, and when showCancel is set the same
		// listener also receives the cancel button.
		View view = LayoutInflater.from(context).inflate(R.layout.open_url, null);
		TextView textView = (TextView)view.findViewById(R.id.txtURL);
		if ( textView != null ) {
			textView.setText(descr);
		}
		if ( maxFileNameLength != 0 ) {
			EditText editText = (EditText)view.findViewById(R.id.edt_url);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter( maxFileNameLength ) } );
		}
		if ( lastUrl.length() != 0 ) {
			EditText editText = (EditText)view.findViewById(R.id.edt_url);
			editText.setText(lastUrl);
			editText.setSelectAllOnFocus(true);
		}
		UrlEntryListener listener = new UrlEntryListener(this,view, statusCallback, 3 );
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle( titleId );
		builder.setView( view );
		builder.setPositiveButton( btnTextId, listener );
		if ( showCancel ) {
			builder.setNegativeButton( context.getString( R.string.strBtnText_Cancel ), listener );
		}
		builder.create().show();
	}


	public final void sortList( int size, ArrayList sortList )
	{
		// size should equal sortList.size(), since the list is copied into an array of exactly
		// that length before sorting.
		String[] list = new String[ size ];
		sortList.toArray( list );
		Arrays.sort( list );

		int sorting = loadSortOrder();
		int sizem1;
		// Strings sort by natural order, which is case-sensitive, so ["b", "A", "c"] becomes A, b,
		// c for order 0 and c, b, A for order 1. Any other stored order leaves the list as it was.
		if ( sorting == 0 ) {	// ascending
			sortList.clear();
			sizem1 = size;
			for( int i = 0; i < sizem1; i++ ) {
				sortList.add( list[i] );
			}
		} else if ( sorting == 1 ) {	// descending
			sizem1 = size - 1;
			sortList.clear();
			for( int i = sizem1; i >= 0; i-- ) {
				sortList.add( list[i] );
			}
		}
	}

	public final void setInflater(LayoutInflater inflater)
	{
		this.inflater = inflater;
	}

	public final void toggleMenu(View anchor)
	{
		// Showing uses whatever popupItems last received from showMenu.
		if (isMenuShown()) {
			hideMenu();
		} else {
			showPopupMenu( anchor );
		}
	}

	public final void setStatusCallback(StatusCallback callback)
	{
		statusCallback = callback;
	}

	public final void setResultCallback(ResultCallback callback)
	{
		resultCallback = callback;
	}

	public final void setLastUrl( String url )
	{
		lastUrl = url;
	}

	// Show status message for New Favorite lists added with add favorites menu item.
	public final void showAddFavResult(String listName, int rc)
	{
		// Codes -1, 2 and 3 come from createPlaylist and codes -1 and 4 from addToFavorites; 0 and
		// 1 are not produced in this class. Any other code shows nothing.
		Toast toast;

		switch(rc) {
			case 0:
				toast = Toast.makeText(context, String.format(context.getString(R.string.strAddFavResultSingleNew),listName ), Toast.LENGTH_SHORT);
				toast.show();
				break;
			case -1:
				toast = Toast.makeText(context, String.format(context.getString(R.string.strAddFavResultFailed),listName), Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 1:
				toast = Toast.makeText(context, String.format(context.getString(R.string.strAddFavResultSingleExisting),listName), Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 2:
				toast = Toast.makeText(context, String.format(context.getString(R.string.strAddFavResultAlreadyExists),listName), Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 3:
				toast = Toast.makeText(context, String.format(context.getString(R.string.strAddFavResultMulipleExisting),listName), Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 4:
				toast = Toast.makeText(context, String.format(context.getString(R.string.strAddFavResultMulipleNew),listName), Toast.LENGTH_SHORT);
				toast.show();
				break;
			default:
				break;
		}
	}

	// Set rescanning in progress
	public final void setScanning(boolean value)
	{
		scanning = value;
	}

	// Set current list of IDs
	public final void setIds( int[] list, int count )
	{
		// Copies the first count entries, so list must hold at least that many and later changes
		// to it do not affect the stored ids.
		ids = new int[ count ];
		idCount = count;
		for( int i = 0; i < count; i++ ) {
			ids[i] = list[i];
		}
	}

	public final void setItems( String[] list )
	{
		items = list;
	}

	public final boolean onItemSelected(MenuItem item)
	{
		// The menu item id is used directly as the action id, and the event is always reported as
		// handled.
		handleAction( item.getItemId() );
		return true;
	}

	public final int addToFavorites(String listName)
	{
		int rc;
		CCommandFramework commandFramework = AudioService.initFramework(context);
		// Index 0 is skipped. It holds the new-list caption, not a stored list name. Names match
		// without regard to case.
		for (int index = 1; index < favNames.size(); index++) {
			if ( ( (String) favNames.get(index) ).equalsIgnoreCase( listName ) ) {
				return createPlaylist( listName ); // add to the existing list
			}
		}
		// A fresh copy of the ids is passed with a final argument of 0. A negative framework
		// result becomes -1 and anything else becomes 4, for showAddFavResult.
		int count = idCount;
		int[] list = new int[count];
		for (int index = 0; index < idCount; ++index) {
			list[index] = ids[index];
		}
		rc = commandFramework.Pellatia_Command_CreateCustomPlayList(13, listName, list, count, 0);
		if ( rc < 0 ) {
			rc = -1;
		} else {
			rc = 4; // success, new playlist added
		}

		return rc;
	}

	public final void addAboutItem()
	{
		CommandEvent item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuAbout));
		item.setIconId(R.drawable.omenu_about);
		// Command id 4 is the about case in handleAction.
		item.setCommandId(4);

		menuItems.add(item);
	}

	public final void setTrackId(int trackId)
	{
		this.trackId = trackId;
	}

	public final void buildReverbDialog(SelectionListener listener)
	{
		// One entry per reverb environment string, with no icon (-1) and the entry's position as
		// its id; the dialog is shown at once.
		ItemPickerDialog reverbDlg = new ItemPickerDialog((Activity) context, 9);

		Resources res = context.getResources();
		String[] items = res.getStringArray(R.array.strarrReverbEnvironments);
		for (int i = 0; i < items.length; i++) {
			reverbDlg.addItem(res, items[i], -1, i);
		}
		reverbDlg.setSelectionListener(listener);
		reverbDlg.createDialog(context.getString(R.string.strReverbTitle), R.drawable.dlg_title_reverb).show();
	}

	public final void setShowCancel(boolean show)
	{
		showCancel = show;
	}

	public final void buildSortMenu()
	{
		// Appends sort (0), rescan (2), open URL (3), preferences (1) and about (4) without
		// clearing earlier entries.
		CommandEvent item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuSort));
		item.setIconId(R.drawable.omenu_sort);
		item.setCommandId(0);

		menuItems.add(item);

		// The list screens that take this menu also handle the rescan (2) and URL (3) results.
		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuRescan));
		item.setIconId(R.drawable.omenu_rescan);
		item.setCommandId(2);
		menuItems.add(item);

		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuOpenUrl));
		item.setIconId(R.drawable.now_playing_qm);
		item.setCommandId(3);
		menuItems.add(item);

		addPreferencesItem();
		addAboutItem();
		showMenu();
	}

	public final void setColumnsPortrait( int columns )
	{
		columnsPortrait = columns;
	}

	public final void resetDefaultMenu() {
		// Appends preferences and about without clearing, exactly as reloadDefaultMenu does.
		addPreferencesItem();
		addAboutItem();
		showMenu();
	}

	public final void setColumnsLandscape( int columns )
	{
		columnsLandscape = columns;
	}

	public final void reloadDefaultMenu()
	{
		// Appends preferences and about without clearing, exactly as resetDefaultMenu does.
		addPreferencesItem();
		addAboutItem();
		showMenu();
	}

	public final void buildFavoritesMenu()
	{
		CommandEvent item;

		// Appends add (5), delete (6) and import (16) favorites entries plus preferences and
		// about; handleAction has no case for 16.
		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuAddToFav));
		item.setIconId(R.drawable.omenu_addfav);
		item.setCommandId(5);

		menuItems.add(item);

		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuDelFmFav));
		item.setIconId(R.drawable.omenu_deletefav);
		item.setCommandId(6);

		menuItems.add(item);

		// Import Favorites
		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuImportFav));
		item.setIconId(R.drawable.omenu_importfav);
		item.setCommandId(16);
		menuItems.add(item);

		addPreferencesItem();
		addAboutItem();
		showMenu();
	}

	public final void buildPlayerMenu()
	{
		// To Display Buy Audio EMP in The Main Menu
		if (menuItems != null) {
			// Clearing first means repeated calls rebuild the player menu instead of growing it.
			menuItems.clear();
		}

		CommandEvent item;
		// Both branches use command id 15; only the caption and icon depend on whether
		// licenseState is 4.
		if (PlayerUI.licenseState != 4) {
			item = new CommandEvent();
			item.setCaption(context.getString(R.string.menuBuyPro));
			item.setIconId(R.drawable.omenu_buypro);
			item.setCommandId(15);

			menuItems.add(item);
		}
		else {
			item = new CommandEvent();
			item.setCaption(context.getString(R.string.strTryEMP));
			item.setIconId(R.drawable.omenu_tryemp);
			item.setCommandId(15);

			menuItems.add(item);
		}

		// 'Rescan' menuRescan item added.
		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuRescan));
		item.setIconId(R.drawable.omenu_rescan);
		item.setCommandId(2);

		menuItems.add(item);

		// Add Bookmark
		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuAddBM));
		item.setIconId(R.drawable.omenu_addfav);
		item.setCommandId(17);
		menuItems.add(item);



		// View Bookmark
		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuViewBM));
		item.setIconId(R.drawable.omenu_renamefav);
		item.setCommandId(18);
		menuItems.add(item);

		// Delete Bookmark
		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuDelBM));
		item.setIconId(R.drawable.omenu_deletefav);
		item.setCommandId(19);
		menuItems.add(item);

		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuTrackDetails));
		item.setIconId(R.drawable.omenu_trackinfo);
		item.setCommandId(13);

		menuItems.add(item);

		addPreferencesItem();
		addAboutItem();
		showMenu();
	}

	public final void buildListViewMenu()
	{
		// List and grid entries share command id 20, and neither adds preferences or about.
		CommandEvent item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuViewList));
		item.setIconId(R.drawable.list_view);
		item.setCommandId(20);

		menuItems.add(item);
		showMenu();
	}

	public final void buildGridViewMenu()
	{
		CommandEvent item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuViewGrid));
		item.setIconId(R.drawable.grid_view);
		item.setCommandId(20);

		menuItems.add(item);
		showMenu();
	}

	public final void buildListEditMenu()
	{
		// Appends modify list (11) and rename list (12), which reaches showNameDialog through
		// handleAction, plus preferences and about.
		CommandEvent item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuModifyList));
		item.setIconId(R.drawable.omenu_modifyfav);
		item.setCommandId(11);

		menuItems.add(item);

		item = new CommandEvent();
		item.setCaption(context.getString(R.string.menuEditListName));
		item.setIconId(R.drawable.omenu_renamefav);
		item.setCommandId(12);

		menuItems.add(item);
		addPreferencesItem();
		addAboutItem();
		showMenu();
	}

	public final void showTrackDetails()
	{
		ArrayList detailList;
		int[] range = new int[1];

		CCommandFramework commandFramework = AudioService.initFramework(context);
		detailList = new ArrayList();
		CTrackInfo trackInfo = new CTrackInfo();
		Resources res = context.getResources();

		// Valid track?
		trackInfo.reset();
		trackInfo.m_iTrackId = trackId;
		// A nonzero result from the track query ends with a warning toast and no dialog.
		if ( commandFramework.Pellatia_Command_GetTrackInfo( trackId, trackInfo ) != 0 ) {
			Toast.makeText(context, context.getString(R.string.strWarningNoTracksInfo), Toast.LENGTH_SHORT).show();
		} else {
			// Text fields appear only when non-empty and are shortened by truncateLabel.
			if (trackInfo.m_sTitle.length() != 0) {
				detailList.add(truncateLabel(context.getString(R.string.strTI_Title), trackInfo.m_sTitle));
			}
			if (trackInfo.m_sArtist.length() != 0) {
				detailList.add(truncateLabel(context.getString(R.string.strTI_Artist), trackInfo.m_sArtist));
			}
			if (trackInfo.m_sAlbum.length() != 0) {
				detailList.add(truncateLabel(context.getString(R.string.strTI_Album), trackInfo.m_sAlbum));
			}
			if (trackInfo.m_sGenre.length() != 0) {
				detailList.add(truncateLabel(context.getString(R.string.strTI_Genre), trackInfo.m_sGenre));
			}

			String tempString;
			int value;
			// 19: codec, 14: sample rate, 15: channels, 16: bitrate
			tempString = commandFramework.Pellatia_Command_GetTrackInfo( trackId, 19, "");
			if (tempString.length() != 0) {
				detailList.add(truncateLabel(context.getString(R.string.strTI_Codec), tempString));
			}
			// Numeric fields come back through range[0]; a value of 0 means the line is left out.
			commandFramework.Pellatia_Command_GetTrackInfo( trackId, 14, range);
			if (range[0] != 0) {
				detailList.add(String.format(context.getString(R.string.strTI_SampleRate), "" + range[0]));
			}
			commandFramework.Pellatia_Command_GetTrackInfo( trackId, 15, range);
			if (range[0] != 0) {
				detailList.add(truncateLabel(context.getString(R.string.strTI_Channels), "" + range[0]));
			}
			commandFramework.Pellatia_Command_GetTrackInfo( trackId, 16, range);
			// Bits per second become whole kilobits, so 128000 shows as 128, and anything under
			// 1000 is left out.
			value = range[0] / 1000;
			if (value != 0) {
				detailList.add(String.format(context.getString(R.string.strTI_Bitrate, "" + value)));
			}

			// Each detail line gets its index as id, and no selection listener is attached, so the
			// list is display only.
			ItemPickerDialog dlg = new ItemPickerDialog((Activity) context, 9);
			for (int i = 0; i < detailList.size(); i++) {
				dlg.addItem(res, (CharSequence) detailList.get(i), -1, i);
			}

			dlg.setSelectionListener(null);
			dlg.createDialog(res.getString(R.string.menuTrackDetails), R.drawable.dlg_title_info).show();
		}
	}

	public final void setHideOnClick()
	{
		hideOnClick = true;
	}

	public final boolean isMenuShown()
	{
		return menuShown;
	}

	public final synchronized void hideMenu()
	{
		// Clears the flag first. When no popup exists, the flag is the only change.
		menuShown = false;
		if ( popup != null ) {
			popup.dismiss();
			popup = null;
		}
	}

	public final void showAddToFavDialog()
	{
		CCommandFramework commandFramework = AudioService.initFramework(context);
		//- Now add saved lists to the Menu - First need to get current saved lists
		ItemPickerDialog dlg = new ItemPickerDialog((Activity) context, 9);
		Resources res = context.getResources();
		int[] size = new int[1];
		// size[0] gives how many returned names are valid.
		String[] list = commandFramework.Pellatia_Command_GetFavoriteCount( 13, size, null );
		favNames.clear();
		// As in loadFavoriteNames, slot 0 is the new-list caption, so entry id 0 means a new list
		// and id i names list[i - 1].
		favNames.add(context.getString(R.string.strNewFavList));
		for( int i = 0; i < size[0]; i++ ) {
			favNames.add( list[i] );
		}

		for( int i = 0; i < favNames.size(); i++ ) {
			dlg.addItem(res, (CharSequence)favNames.get(i), -1, i);
		}
		dlg.setSelectionListener(new PlaylistChoiceListener(this, list, size));

		dlg.createDialog( context.getString(R.string.strQAAddToFav), R.drawable.dlg_title_add_fav ).show();

	}

}
