/*
 * Main activity that lists timed spawn points read from the bundled XML resource spawnlist. It
 * colors each row as active, pending or inactive for the current in-game time, and it shows
 * detail, about, splash and menu popups. On each onResume it registers a receiver for time
 * broadcasts, loads the filter settings from SharedPreferences, parses the XML into spawn_array
 * and builds a new LV_Adapter over that array. Each broadcast stores the hour, minute and second,
 * then calls notifyDataSetChanged so getView recomputes colors, progress bars and countdowns.
 * Filter clicks change the shared Boolean flags, save them, reparse and replace the adapter;
 * favorites are stored under "bool_fav_" plus the spawn ID.
 */
package com.norlaria.eorzeagatherer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class Main extends ActionBarActivity {
	/**
	 * Log tag used by every Log call in this class.
	 */
	public static final String TAG = Main.class.getSimpleName();

	/**
	 * Action in the IntentFilter that onResume registers; only broadcasts with this action and the
	 * default category reach br.
	 */
	public static String BROADCAST_ACTION = "com.unitedcoders.android.broadcasttest.SHOWTOAST";
	/**
	 * Preferences file named after the package. It holds the filter flags, the time format, the
	 * start count and the per-spawn favorite flags.
	 */
	SharedPreferences prefs;
	public static String PACKAGE_NAME;

	/**
	 * Filter flags loaded by getSettings and written back by Filter_update. They are boxed, so
	 * they stay null until getSettings runs, and unboxing them earlier throws
	 * NullPointerException.
	 */
	public static Boolean bol_Filter_mining;
	public static Boolean bol_Filter_botany;
	public static Boolean bol_Filter_fishing;
	public static Boolean bol_Filter_fav;

	/**
	 * Either "24" or "12", read from the "string_time_format" preference; any other value makes
	 * EZT_toString return "xx:xx".
	 */
	public static String str_Time_format;

	/**
	 * Spawn_ID of the spawn in the open detail popup; showDetails sets it and dv_toggle_fav reads
	 * it.
	 */
	private Integer int_DetailID;

	/**
	 * Filtered spawns sorted by start time that back the list. initXMLparser rebuilds it, and the
	 * row click handlers index it by list position.
	 */
	private Class_Spawn[] spawn_array;

	/**
	 * Divisor that getView applies to in-game seconds to get the real seconds in its countdowns;
	 * for example, 60 in-game minutes give 3600 / 20.571... = 175 seconds.
	 */
	private double 	Time_EZT_ratio = 20.571428571428573;
	/**
	 * Latest time from the broadcast. The values start at 0, so rows drawn before the first
	 * broadcast are judged as if the time were 0:00.
	 */
	private Integer	Time_EZT_second = 0;
	private Integer	Time_EZT_minute = 0;
	private Integer	Time_EZT_hour = 0;
	private String 	Time_EZT_minute_str;
	private SimpleDateFormat Time_SDF;
	/**
	 * Minutes before Time_start during which getView treats a spawn as pending.
	 */
	private Integer Time_Pending = 60;

	/**
	 * Flipped on every broadcast, so pending rows switch between the pending color and the
	 * inactive color on each tick.
	 */
	private Boolean bol_PendingSpawn_bg = false;

	/**
	 * Working list that initXMLparser fills before it sorts the entries and copies them into
	 * spawn_array.
	 */
	private List<Class_Spawn> spawn_list;

	/**
	 * Start count mirrored from the "int_app_starts" preference by addAppStart.
	 */
	private Integer APP_STARTS;

	/**
	 * Values from the XML info section that the about popup shows; each stays null until a parse
	 * has read it.
	 */
	private String DB_file_version;
	private String DB_game_version;
	private String DB_last_changed;

	// DetailView
	private ImageView dv_iv_slot1_icon;
	/**
	 * These slot fields point into the most recently inflated detail popup, because showDetails
	 * looks all of them up again every time it runs.
	 */
	private ImageView dv_iv_slot2_icon;
	private ImageView dv_iv_slot3_icon;
	private ImageView dv_iv_slot4_icon;
	private ImageView dv_iv_slot5_icon;
	private ImageView dv_iv_slot6_icon;
	private ImageView dv_iv_slot7_icon;
	private ImageView dv_iv_slot8_icon;

	private TextView dv_tv_slot1_itemname;
	private TextView dv_tv_slot2_itemname;
	private TextView dv_tv_slot3_itemname;
	private TextView dv_tv_slot4_itemname;
	private TextView dv_tv_slot5_itemname;
	private TextView dv_tv_slot6_itemname;
	private TextView dv_tv_slot7_itemname;
	private TextView dv_tv_slot8_itemname;

	private TextView dv_tv_slot1_itemlevel;
	private TextView dv_tv_slot2_itemlevel;
	private TextView dv_tv_slot3_itemlevel;
	private TextView dv_tv_slot4_itemlevel;
	private TextView dv_tv_slot5_itemlevel;
	private TextView dv_tv_slot6_itemlevel;
	private TextView dv_tv_slot7_itemlevel;
	private TextView dv_tv_slot8_itemlevel;

	private TextView dv_tv_slot1_itemcount;
	private TextView dv_tv_slot2_itemcount;
	private TextView dv_tv_slot3_itemcount;
	private TextView dv_tv_slot4_itemcount;
	private TextView dv_tv_slot5_itemcount;
	private TextView dv_tv_slot6_itemcount;
	private TextView dv_tv_slot7_itemcount;
	private TextView dv_tv_slot8_itemcount;

	private ImageView dv_iv_fav;
	private TextView dv_tv_top;


	// AboutView
	private TextView tv_about_msg;
	/**
	 * About popup text views, assigned again each time showAbout inflates its layout.
	 */
	private TextView tv_about_appversion;
	private TextView tv_about_dbversion;
	private TextView tv_about_dbdate;
	private TextView tv_about_gameversion;

	// Paypal
	private String str_pp_Account = "account@example.com";
	private String str_pp_Host = "https://www.paypal.com/cgi-bin/webscr";

	/**
	 * Each show method replaces its popup and view with new instances. The hide methods dismiss
	 * the latest instance and throw NullPointerException if that show method never ran.
	 */
	private PopupWindow 	menuWindow;
	private View 			menuView;
	private PopupWindow 	detailWindow;
	private View 			detailView;
	private PopupWindow 	splashWindow;
	private View 			splashView;
	private PopupWindow 	aboutWindow;
	private View 			aboutView;
	private PopupWindow 	donateWindow;
	private View 			donateView;

	private RelativeLayout 	rl_title;
	/**
	 * Layer that lv_open_details darkens behind the detail popup; the popup's dismiss listener
	 * makes it transparent again.
	 */
	private RelativeLayout 	rl_overlay;
	private ImageView 		iv_filter_mining;
	private ImageView 		iv_filter_mining_frame;
	private ImageView 		iv_filter_botany;
	private ImageView 		iv_filter_botany_frame;
	private ImageView 		iv_filter_fishing;
	private ImageView 		iv_filter_fav;
	private ImageView 		iv_filter_fav_frame;
	private TextView 		tv_title;
	private TextView 		tv_EZT;

	/**
	 * Text view that lbtest writes the tapped row's location into.
	 */
	private TextView tmp_txt;

	private Button btn_debug;
	/**
	 * Three ProgBar views that the sb_debug listener sets to the same progress value.
	 */
	private ProgBar vt_tmp;
	private ProgBar vt_tmp2;
	private ProgBar vt_tmp3;
	private SeekBar sb_debug;
	private ListView listview;
	/**
	 * Recreated whenever spawn_array is rebuilt; the receiver and the favorite handlers call
	 * notifyDataSetChanged on it.
	 */
	private LV_Adapter lv_adapter;

	/**
	 * One spawn built by initXMLparser from a spawn element. Time_start and Time_end are in-game
	 * minutes since midnight, since getView compares them with hour * 60 + minute.
	 */
	private class Class_Spawn {
		public Integer Spawn_ID;
		public String Spawn_Type;
		public String Spawn_Location;
		public String Spawn_Properties;
		public Integer Time_start;
		public Integer Time_end;
		public Class_ItemSlots Items = new Class_ItemSlots();

		@Override
		public String toString() {
		  return "test string";
		}
	}


	/**
	 * Eight fixed item slots. initXMLparser fills slot N from the elements inside a slotN element,
	 * and showDetails maps slot N to the Nth row of detail views.
	 */
	private class Class_ItemSlots {
		public Class_Items Slot1 = new Class_Items();
		public Class_Items Slot2 = new Class_Items();
		public Class_Items Slot3 = new Class_Items();
		public Class_Items Slot4 = new Class_Items();
		public Class_Items Slot5 = new Class_Items();
		public Class_Items Slot6 = new Class_Items();
		public Class_Items Slot7 = new Class_Items();
		public Class_Items Slot8 = new Class_Items();
	}

	/**
	 * Item fields kept as raw XML text. Item_Name is a string resource name and Item_Icon a
	 * drawable name; both are resolved by name when the detail popup opens.
	 */
	private class Class_Items {
		public String Item_ID;
		public String Item_Name;
		public String Item_Level;
		public String Item_Count;
		public String Item_Type;
		public String Item_Icon;
	}

	/**
	 * Sorts spawns by ascending Time_start; a null Time_start makes compareTo throw
	 * NullPointerException.
	 */
	public class CustomComparator implements Comparator<Class_Spawn> {
	    @Override
	    public int compare(Class_Spawn o1, Class_Spawn o2) {
	        return o1.Time_start.compareTo(o2.Time_start);
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must come before setContentView, or the platform throws
		// AndroidRuntimeException. The action bar is then hidden and the layout's own title view
		// is used instead.
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();

		// The package name doubles as the preferences file name, so every prefs access in this
		// class uses one file.
		PACKAGE_NAME = getApplicationContext().getPackageName();
		prefs = getSharedPreferences(PACKAGE_NAME,Context.MODE_PRIVATE);

		setContentView(R.layout.main);

		tv_title = (TextView) findViewById(R.id.txt_apptitle);
		// setFont loads the font from the assets folder again on each call.
		setFont(tv_title,"finalf.ttf");

		// Get layouts
		rl_title = (RelativeLayout) findViewById(R.id.lay_main);
		rl_overlay = (RelativeLayout) findViewById(R.id.lay_overlay);

		// Initialize ListView
		listview = (ListView)findViewById(R.id.listview);

		iv_filter_mining = (ImageView) findViewById(R.id.img_filter_mining);
		iv_filter_mining_frame = (ImageView) findViewById(R.id.img_filter_mining_frame);
		iv_filter_botany = (ImageView) findViewById(R.id.img_filter_botany);
		iv_filter_botany_frame = (ImageView) findViewById(R.id.img_filter_botany_frame);
		iv_filter_fishing = (ImageView) findViewById(R.id.img_filter_fishing);
		iv_filter_fav = (ImageView) findViewById(R.id.img_filter_fav);
		iv_filter_fav_frame = (ImageView) findViewById(R.id.img_filter_fav_frame);

		tv_EZT = (TextView) findViewById(R.id.txt_EZT);

		tmp_txt = (TextView) findViewById(R.id.txt_tmp);

		sb_debug = (SeekBar)findViewById(R.id.seek_debug);
		// The ProgBar views are looked up only further down, which works because this callback
		// runs later, on user input.
		sb_debug.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		        vt_tmp.setProgress(progress);
		        vt_tmp2.setProgress(progress);
		        vt_tmp3.setProgress(progress);
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) { }

		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) { }
		});


		btn_debug = (Button) findViewById(R.id.btn_debug);

		vt_tmp = (ProgBar) findViewById(R.id.vt_tmp);
		vt_tmp2 = (ProgBar) findViewById(R.id.vt_tmp2);
		vt_tmp3 = (ProgBar) findViewById(R.id.vt_tmp3);

		//onCreate END
	}

	@Override
	protected void onResume() {
		// The order below matters. getSettings must fill the Boolean filter fields before
		// Filter_update unboxes them. initXMLparser must build spawn_array before the adapter
		// wraps it.
		super.onResume();
		Log.d(TAG, "onResume()");

		// Register broadcast to get EZT time
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and unregistered in onPause, so the receiver only updates the list while
        // the activity is in the foreground. It runs on the main thread, so it cannot fire before
        // this method has assigned lv_adapter.
        registerReceiver(br, filter);

        // Start service to get EZT time
		Intent intent = new Intent(this, EZ_time_service.class);
        // Started on every resume; starting a service that is already running just delivers
        // another start command to it.
        startService(intent);

		// Add +1 to APP_STARTS on every start (first start shows the splash)
		addAppStart();

		// Get settings
		getSettings();

		// Update Filters
		Filter_update();

		// Check and load XML
		initXMLparser(bol_Filter_mining,bol_Filter_botany,bol_Filter_fav);

		// A new adapter on every resume, so the list shows the freshly parsed spawn_array.
		lv_adapter = new LV_Adapter(this, R.layout.listtest, spawn_array );
		listview.setAdapter(lv_adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(br);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
	}

	public void btn_debug(View view) {
		vt_tmp.setProgress(50);
	}


	private void getSettings() {
        // Set Filters
        bol_Filter_mining = prefs.getBoolean("bool_filter_mining", true);
		bol_Filter_botany = prefs.getBoolean("bool_filter_botany", true);
		bol_Filter_fishing = prefs.getBoolean("bool_filter_fishing", true);
		bol_Filter_fav = prefs.getBoolean("bool_filter_fav", false);

        str_Time_format = prefs.getString("string_time_format", "24");
	}

	private void addAppStart() {
		// The count persists across launches, so the splash appears only while the stored count is
		// 0, on the first resume after install or after the preferences are cleared. Every resume
		// adds one, not only the first resume of a launch.
		APP_STARTS = prefs.getInt("int_app_starts",0);
		if (APP_STARTS == 0) {
			showSplash();
		}
		APP_STARTS = APP_STARTS + 1;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("int_app_starts", APP_STARTS);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Turning mining on also turns favorites off, because while favorites are on initXMLparser
	 * ignores the type flags. Turning mining off leaves favorites as they are. The handler then
	 * saves the flags, reparses and sets a new adapter.
	 */
	public void img_filter_mining_frame_OnClick(View view) {
		// Toggle Mining filter on and reset Fav filter
		if (bol_Filter_mining ) {
			bol_Filter_mining = false;
		} else {
			bol_Filter_mining = true;
			bol_Filter_fav = false;
		}
		Filter_update();
		initXMLparser(bol_Filter_mining,bol_Filter_botany,bol_Filter_fav);
		lv_adapter = new LV_Adapter(this, R.layout.listtest, spawn_array );
		listview.setAdapter(lv_adapter);
	}
	/**
	 * Same rules as the mining handler, applied to the botany flag.
	 */
	public void img_filter_botany_frame_OnClick(View view) {
		// Toggle Botany filter on and reset Fav filter
		if (bol_Filter_botany ) {
			bol_Filter_botany = false;
		} else {
			bol_Filter_botany = true;
			bol_Filter_fav = false;
		}
		Filter_update();
		initXMLparser(bol_Filter_mining,bol_Filter_botany,bol_Filter_fav);
		lv_adapter = new LV_Adapter(this, R.layout.listtest, spawn_array );
		listview.setAdapter(lv_adapter);
	}
	/**
	 * Turning favorites on clears both type flags, so the filter bar shows a single active mode;
	 * the parser ignores those flags while favorites are on anyway.
	 */
	public void img_filter_fav_frame_OnClick(View view) {
		// Toggle Fav filter on and reset Mining and Botany filters
		if (bol_Filter_fav ) {
			bol_Filter_fav = false;
		} else {
			bol_Filter_fav = true;
			bol_Filter_mining = false;
			bol_Filter_botany = false;
		}
		Filter_update();
		initXMLparser(bol_Filter_mining,bol_Filter_botany,bol_Filter_fav);
		lv_adapter = new LV_Adapter(this, R.layout.listtest, spawn_array );
		listview.setAdapter(lv_adapter);
	}

	public void btn_splash_close(View view) {
		hideSplash();
	}

	public void btn_about_close(View view) {
		hideAbout();
	}
	/**
	 * The menu handlers dismiss the overflow popup first. menuWindow is only set by showMenu, so
	 * they expect the menu to be open.
	 */
	public void btn_menu_settings(View view) {
		menuWindow.dismiss();
		Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
	}
	/**
	 * Opens the Donate activity rather than the donate popup defined further down.
	 */
	public void btn_menu_donate(View view) {
		menuWindow.dismiss();

		Intent intent = new Intent(this, Donate.class);
		startActivity(intent);
	}
	public void btn_donate_close(View view) {
        hideDonate();
	}
	public void btn_menu_about(View view) {
		menuWindow.dismiss();
		showAbout(view);
	}

	public void lv_toggle_fav(View view) {
		// getPositionForView maps the tapped view's parent back to its row index. That index also
		// works for spawn_array, because the adapter wraps the same array.
		int position = listview.getPositionForView((View)view.getParent());
		Integer int_ID = spawn_array[position].Spawn_ID;
		Boolean bol_fav = prefs.getBoolean("bool_fav_" + int_ID, false);

		Log.w(TAG, "bool_fav_"+int_ID+" : "+bol_fav);

		// A key that was never written counts as not favorite, so the first tap stores true.
		if (bol_fav) {
			bol_fav = false;
		} else {
			bol_fav = true;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("bool_fav_"+int_ID, bol_fav);
		editor.commit();
		Log.w(TAG, "--> "+bol_fav);
		// This only redraws the rows. With the favorite filter on, a spawn that loses its star
		// stays listed until the next reparse.
		lv_adapter.notifyDataSetChanged();
	}

	/**
	 * Relies on int_DetailID from showDetails. It swaps the popup's star directly because the
	 * adapter does not redraw the popup, then refreshes the list stars.
	 */
	public void dv_toggle_fav(View view) {
		Boolean bol_fav = prefs.getBoolean("bool_fav_"+int_DetailID, false);
		Log.w(TAG, "bool_fav_"+int_DetailID+" : "+bol_fav);

		if (bol_fav) {
			bol_fav = false;
			dv_iv_fav.setImageResource(R.drawable.image_nofav_star);
		} else {
			bol_fav = true;
			dv_iv_fav.setImageResource(R.drawable.image_fav_star);
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("bool_fav_"+int_DetailID, bol_fav);
		editor.commit();
		lv_adapter.notifyDataSetChanged();
	}

	public void lv_open_details(View view) {
		// Darkens the overlay before the popup opens; the popup's dismiss listener in showDetails
		// clears it again.
		int position = listview.getPositionForView((View)view.getParent());
		rl_overlay.setBackgroundColor(getResources().getColor(R.color.bg_main_overlay));
		showDetails(view, spawn_array[position]);
	}

	public void lbtest(View view) {
		int position = listview.getPositionForView((View)view.getParent());
		tmp_txt.setText(getStringResourceByName(spawn_array[position].Spawn_Location));
	}



	/**
	 * Returns a uniform value in the inclusive range min..max. For min 1 and max 6, nextInt(6)
	 * gives 0..5, and adding 1 gives 1..6. max - min + 1 must be positive, otherwise nextInt
	 * throws IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min) + 1) + min;
	}

	public void setImageByName(ImageView imageview, String imagename){
		String packageName = getPackageName();
		// Builds a fully qualified "package:drawable/name" string, so getIdentifier needs no
		// separate type or package argument. A name that matches no drawable yields id 0.
		int id = getResources().getIdentifier(packageName + ":drawable/" + imagename, null, null);
		imageview.setImageResource(id);
	}

	public void setFont(TextView tv_view, String str_fontname){
		Typeface font = Typeface.createFromAsset(getAssets(),  str_fontname);
		tv_view.setTypeface( font);
	}

	/**
	 * Sets the on or off icon for each of the three flags, then saves the mining, botany and
	 * favorites flags, so the next getSettings reads the same state.
	 */
	public void Filter_update() {
		// Update icons based on bool_Filters
		if (bol_Filter_mining) {
			setImageByName(iv_filter_mining,"classbutton_mining_on_32");
		} else {
			setImageByName(iv_filter_mining,"classbutton_mining_off_32");
		}
		if (bol_Filter_botany) {
			setImageByName(iv_filter_botany,"classbutton_botany_on_32");
		} else {
			setImageByName(iv_filter_botany,"classbutton_botany_off_32");
		}
		if (bol_Filter_fav) {
			setImageByName(iv_filter_fav,"classbutton_fav_on_32");
		} else {
			setImageByName(iv_filter_fav,"classbutton_fav_off_32");
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("bool_filter_mining", bol_Filter_mining);
		editor.putBoolean("bool_filter_botany", bol_Filter_botany);
		editor.putBoolean("bool_filter_fav", bol_Filter_fav);
		editor.commit();

	}

	public String min_to_formatedTime(Integer int_minutes) {
		// Splits minutes since midnight into hour and minute; for 610, int_h is 10 and int_m is
		// 10, which gives "10:10" in 24-hour mode.
		Integer int_h = int_minutes / 60;
		Integer int_m = int_minutes - int_h * 60;
		return EZT_toString(str_Time_format, int_h, int_m);
	}

	public Boolean threadExist(String str_ThreadName) {
		// Checks the name of every live thread that getAllStackTraces reports and returns true at
		// the first exact match.
		Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
		for (Iterator<Thread> i = threadSet.iterator(); i.hasNext();) {
			Thread t = i.next();
			if (t.getName().equals(str_ThreadName)) {
				return true;
			}
		}
		return false;
	}

	BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0.
            Main.this.Time_EZT_minute = intent.getIntExtra("msg_EZT_minute", 0);
            Main.this.Time_EZT_hour = intent.getIntExtra("msg_EZT_hour", 0);
            Main.this.Time_EZT_second = intent.getIntExtra("msg_EZT_second", 0);

            // Update background color for "pending spawns"
        	if (bol_PendingSpawn_bg) {
        		bol_PendingSpawn_bg = false;
        	} else {
        		bol_PendingSpawn_bg = true;
        	}
			// Redraws every row, so colors, progress bars and countdowns follow the new time.
			lv_adapter.notifyDataSetChanged();

            // Update EZT time on screen
            tv_EZT.setText( EZT_toString(str_Time_format, Time_EZT_hour, Time_EZT_minute) );

        }
    };

	/**
	 * "24" gives "H:MM", so 5 and 3 give "5:03". "12" sorts minutes since midnight into ranges.
	 * 0..59 adds 12 to the hour (0:15 gives "12:15 am"), 60..719 keeps it (9:30 gives "9:30 am"),
	 * 720..779 keeps 12 ("12:30 pm") and 780..1439 subtracts 12 (13:05 gives "1:05 pm"). Any other
	 * format returns "xx:xx", and a 12-hour value outside 0..1439 is logged and returns an empty
	 * string.
	 */
	public String EZT_toString(String HourFormat, Integer int_h, Integer int_m) {
		String str_Time_formated = "";
		String str_Time_failed = "xx:xx";
		try {
			if (HourFormat.equals("24")) {
				str_Time_formated = String.format("%d:%02d", int_h, int_m);
				str_Time_failed = str_Time_formated;
			} else if (HourFormat.equals("12")) {
				// An hour of 24 is treated as 0, so 24:10 becomes "12:10 am".
				if (int_h == 24) {
					int_h = int_h - 24;
				}
				Integer int_Time_minutes = int_h*60 + int_m;
				if (int_Time_minutes <= 59) {
					Integer int_Time_tmpHour = int_h + 12;
					str_Time_formated = String.format("%d:%02d am", int_Time_tmpHour, int_m);
				} else if (int_Time_minutes >= 60 && int_Time_minutes <= 719) {
					str_Time_formated = String.format("%d:%02d am", int_h, int_m);
				} else if (int_Time_minutes >= 720 && int_Time_minutes <= 779) {
					str_Time_formated = String.format("%d:%02d pm", int_h, int_m);
				} else if (int_Time_minutes >= 780 && int_Time_minutes <= 1439) {
					Integer int_Time_tmpHour = int_h - 12;
					str_Time_formated = String.format("%d:%02d pm", int_Time_tmpHour, int_m);
				} else {
					Log.d(TAG,"Failed to convert to 12h..");
					Log.d(TAG,String.valueOf(int_h));
					Log.d(TAG,String.valueOf(int_m));
				}
				str_Time_failed = str_Time_formated;
			}
		} catch (Exception e) {
			Log.d(TAG,"Failed to convert time to string..");
		}
		return str_Time_failed;
	}

    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        // The name must match a string resource in this package. Otherwise getIdentifier returns 0
        // and getString(0) throws Resources.NotFoundException.
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

	/**
	 * Walks the XML pull events once and builds one Class_Spawn per spawn element. str_Section
	 * tells whether text belongs to a spawn or to the info header. str_TAG holds the last start
	 * tag, so each TEXT event goes to that field, and int_Slot sends item fields to slots 1..8.
	 * Each finished spawn is filtered at its end tag, and the kept spawns are then sorted by start
	 * time into spawn_array.
	 */
	private void initXMLparser(Boolean b_mining, Boolean b_botany, Boolean b_fav) {
		XmlResourceParser xrp = getResources().getXml(R.xml.spawnlist);
		spawn_list = new ArrayList<Class_Spawn>();
		String str_Section = "";
		String str_TAG = "";
		Integer int_Slot = 0;
		String str_Text = null;
		Class_Spawn class_tmp = new Class_Spawn();
		try {
			// Moves past the START_DOCUMENT event before the loop reads the current event type.
			xrp.next();
			int eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					// Nothing to do at document start
				}
				else if (eventType == XmlPullParser.START_TAG) {
					str_TAG = xrp.getName();
					if (str_TAG.equals("spawn")) {
						str_Section = "spawn";
						// A fresh object for each spawn element, so every entry in spawn_list is
						// distinct and no field from the previous spawn carries over.
						class_tmp = new Class_Spawn();
					} else if (str_TAG.equals("info")) {
						str_Section = "info";
					} else if (str_TAG.equals("slot1")) {
						// The slot number stays set until the matching slot end tag, so all item
						// tags inside that element go to the same slot.
						int_Slot = 1;
					} else if (str_TAG.equals("slot2")) {
						int_Slot = 2;
					} else if (str_TAG.equals("slot3")) {
						int_Slot = 3;
					} else if (str_TAG.equals("slot4")) {
						int_Slot = 4;
					} else if (str_TAG.equals("slot5")) {
						int_Slot = 5;
					} else if (str_TAG.equals("slot6")) {
						int_Slot = 6;
					} else if (str_TAG.equals("slot7")) {
						int_Slot = 7;
					} else if (str_TAG.equals("slot8")) {
						int_Slot = 8;
					}
				}
				else if (eventType == XmlPullParser.END_TAG) {
					if (xrp.getName().equals("spawn")) {
						str_Section = "";

						// Add array item to spawn_list if matches type
						if (b_fav) {
							Boolean bol_fav = prefs.getBoolean("bool_fav_"+class_tmp.Spawn_ID, false);
							if (bol_fav) {
								spawn_list.add(class_tmp);
								Log.d(TAG, "add: fav" );
							}
						} else if ( (class_tmp.Spawn_Type.equals("mining") && b_mining) || (class_tmp.Spawn_Type.equals("botany") && b_botany) ) {
							spawn_list.add(class_tmp);
							Log.d(TAG, "add: "+class_tmp.Spawn_Type);
						}
					}
					else if (xrp.getName().equals("info")) {
						str_Section = "";
					}
					else if (xrp.getName().equals("slot1")) {
						// Reset to 0, so item fields outside any slot element fall into case 0 and
						// are ignored.
						int_Slot = 0;
					} else if (xrp.getName().equals("slot2")) {
						int_Slot = 0;
					} else if (xrp.getName().equals("slot3")) {
						int_Slot = 0;
					} else if (xrp.getName().equals("slot4")) {
						int_Slot = 0;
					} else if (xrp.getName().equals("slot5")) {
						int_Slot = 0;
					} else if (xrp.getName().equals("slot6")) {
						int_Slot = 0;
					} else if (xrp.getName().equals("slot7")) {
						int_Slot = 0;
					} else if (xrp.getName().equals("slot8")) {
						int_Slot = 0;
					}
				}
				else if (eventType == XmlPullParser.TEXT) {
					// Text goes to the field named by str_TAG, the most recent start tag, and only
					// inside an info or spawn section.
					str_Text = xrp.getText();
					if (str_Section.equals("info")) {
						if (str_TAG.equals("file_version")) {
							DB_file_version = str_Text;
						} else if (str_TAG.equals("game_version")) {
							DB_game_version = str_Text;
						} else if (str_TAG.equals("last_changed")) {
							DB_last_changed = str_Text;
						}
					} else if (str_Section.equals("spawn")) {
						if (str_TAG.equals("spawn_id")) {
							// Integer.valueOf throws NumberFormatException on non-numeric text.
							// The catch blocks below only handle XmlPullParserException and
							// IOException, so that exception leaves this method.
							class_tmp.Spawn_ID = Integer.valueOf(str_Text);
						} else if (str_TAG.equals("spawn_type")) {
							class_tmp.Spawn_Type = str_Text;
						} else if (str_TAG.equals("spawn_location")) {
							class_tmp.Spawn_Location = str_Text;
						} else if (str_TAG.equals("spawn_properties")) {
							class_tmp.Spawn_Properties = str_Text;
						} else if (str_TAG.equals("time_start")) {
							class_tmp.Time_start = Integer.valueOf(str_Text);
						} else if (str_TAG.equals("time_end")) {
							class_tmp.Time_end = Integer.valueOf(str_Text);
						} else if (str_TAG.equals("itemid")) {
							switch (int_Slot) {
								case 0: break;
								case 1: class_tmp.Items.Slot1.Item_ID = str_Text; break;
								case 2: class_tmp.Items.Slot2.Item_ID = str_Text; break;
								case 3: class_tmp.Items.Slot3.Item_ID = str_Text; break;
								case 4: class_tmp.Items.Slot4.Item_ID = str_Text; break;
								case 5: class_tmp.Items.Slot5.Item_ID = str_Text; break;
								case 6: class_tmp.Items.Slot6.Item_ID = str_Text; break;
								case 7: class_tmp.Items.Slot7.Item_ID = str_Text; break;
								case 8: class_tmp.Items.Slot8.Item_ID = str_Text; break;
							}
						} else if (str_TAG.equals("itemicon")) {
							switch (int_Slot) {
								case 0: break;
								case 1: class_tmp.Items.Slot1.Item_Icon = str_Text; break;
								case 2: class_tmp.Items.Slot2.Item_Icon = str_Text; break;
								case 3: class_tmp.Items.Slot3.Item_Icon = str_Text; break;
								case 4: class_tmp.Items.Slot4.Item_Icon = str_Text; break;
								case 5: class_tmp.Items.Slot5.Item_Icon = str_Text; break;
								case 6: class_tmp.Items.Slot6.Item_Icon = str_Text; break;
								case 7: class_tmp.Items.Slot7.Item_Icon = str_Text; break;
								case 8: class_tmp.Items.Slot8.Item_Icon = str_Text; break;
							}
						} else if (str_TAG.equals("itemname")) {
							switch (int_Slot) {
								case 0: break;
								case 1: class_tmp.Items.Slot1.Item_Name = str_Text; break;
								case 2: class_tmp.Items.Slot2.Item_Name = str_Text; break;
								case 3: class_tmp.Items.Slot3.Item_Name = str_Text; break;
								case 4: class_tmp.Items.Slot4.Item_Name = str_Text; break;
								case 5: class_tmp.Items.Slot5.Item_Name = str_Text; break;
								case 6: class_tmp.Items.Slot6.Item_Name = str_Text; break;
								case 7: class_tmp.Items.Slot7.Item_Name = str_Text; break;
								case 8: class_tmp.Items.Slot8.Item_Name = str_Text; break;
							}
						} else if (str_TAG.equals("itemlevel")) {
							switch (int_Slot) {
								case 0: break;
								case 1: class_tmp.Items.Slot1.Item_Level = str_Text; break;
								case 2: class_tmp.Items.Slot2.Item_Level = str_Text; break;
								case 3: class_tmp.Items.Slot3.Item_Level = str_Text; break;
								case 4: class_tmp.Items.Slot4.Item_Level = str_Text; break;
								case 5: class_tmp.Items.Slot5.Item_Level = str_Text; break;
								case 6: class_tmp.Items.Slot6.Item_Level = str_Text; break;
								case 7: class_tmp.Items.Slot7.Item_Level = str_Text; break;
								case 8: class_tmp.Items.Slot8.Item_Level = str_Text; break;
							}
						} else if (str_TAG.equals("itemcount")) {
							switch (int_Slot) {
								case 0: break;
								case 1: class_tmp.Items.Slot1.Item_Count = str_Text; break;
								case 2: class_tmp.Items.Slot2.Item_Count = str_Text; break;
								case 3: class_tmp.Items.Slot3.Item_Count = str_Text; break;
								case 4: class_tmp.Items.Slot4.Item_Count = str_Text; break;
								case 5: class_tmp.Items.Slot5.Item_Count = str_Text; break;
								case 6: class_tmp.Items.Slot6.Item_Count = str_Text; break;
								case 7: class_tmp.Items.Slot7.Item_Count = str_Text; break;
								case 8: class_tmp.Items.Slot8.Item_Count = str_Text; break;
							}
						} else if (str_TAG.equals("itemtype")) {
							switch (int_Slot) {
								case 0: break;
								case 1: class_tmp.Items.Slot1.Item_Type = str_Text; break;
								case 2: class_tmp.Items.Slot2.Item_Type = str_Text; break;
								case 3: class_tmp.Items.Slot3.Item_Type = str_Text; break;
								case 4: class_tmp.Items.Slot4.Item_Type = str_Text; break;
								case 5: class_tmp.Items.Slot5.Item_Type = str_Text; break;
								case 6: class_tmp.Items.Slot6.Item_Type = str_Text; break;
								case 7: class_tmp.Items.Slot7.Item_Type = str_Text; break;
								case 8: class_tmp.Items.Slot8.Item_Type = str_Text; break;
							}
						}
					}
				}
				eventType = xrp.next();
			}
			// Collections.sort is stable, so spawns with equal Time_start keep their file order.
			Collections.sort(spawn_list, new CustomComparator());
			// Assigned only after a complete parse; if the parser throws, spawn_array keeps its
			// previous contents.
			spawn_array = spawn_list.toArray(new Class_Spawn[spawn_list.size()]);
			Log.d(TAG, DB_file_version);
			Log.d(TAG, DB_game_version);
			Log.d(TAG, DB_last_changed);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed on every exit path, including after an exception.
			xrp.close();
		}
	}

	/**
	 * Array adapter over the spawn_array passed in. Rows read the activity's time fields, prefs
	 * and Time_Pending directly, so notifyDataSetChanged is enough to refresh them.
	 */
	public class LV_Adapter extends ArrayAdapter<Class_Spawn>{

		Context context;
		Integer layoutResourceId;
		Class_Spawn data[] = null;

		public LV_Adapter(Context context, int layoutResourceId, Class_Spawn[] data){
			super(context, layoutResourceId, data);

			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		/**
		 * Current in-game minutes since midnight, recomputed for each row in getView.
		 */
		Integer Time_EZT_inMinutes;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the SpawnHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			View row = convertView;
			SpawnHolder holder = null;

	        if(row == null){
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);

                holder = new SpawnHolder();
	            holder.lay_SpawnStatus = (RelativeLayout)row.findViewById(R.id.list_lay_status);
	            holder.img_ClassIcon = (ImageView)row.findViewById(R.id.list_img_classicon);
	            holder.img_Fav = (ImageView)row.findViewById(R.id.list_img_fav);
                holder.txt_Location = (TextView)row.findViewById(R.id.list_txt_location);
                holder.txt_Time = (TextView)row.findViewById(R.id.list_txt_time);
                holder.pb_duration = (ProgBar)row.findViewById(R.id.list_pb);
                holder.txt_pb = (TextView)row.findViewById(R.id.list_txt_pb);
	            row.setTag(holder);
	        }
	        else {
	            holder = (SpawnHolder)row.getTag();
	        }

	        Class_Spawn tmp_spawn = data[position];

			// Set background color for inactive/pending/active spawns
	        Time_EZT_inMinutes = Time_EZT_hour * 60 + Time_EZT_minute;
			// The active test runs first, so at exactly Time_start a spawn counts as active, not
			// pending.
			if (Time_EZT_inMinutes >= tmp_spawn.Time_start && Time_EZT_inMinutes <= tmp_spawn.Time_end ) {
				// active spawns 
				holder.lay_SpawnStatus.setBackgroundColor(getResources().getColor(R.color.col_spawn_active));

			} else if (Time_EZT_inMinutes >= (tmp_spawn.Time_start-Time_Pending) && Time_EZT_inMinutes <= tmp_spawn.Time_start ) {
				// pending spawns
				if (bol_PendingSpawn_bg) {
					holder.lay_SpawnStatus.setBackgroundColor(getResources().getColor(R.color.col_spawn_pending1));
				} else {
					holder.lay_SpawnStatus.setBackgroundColor(getResources().getColor(R.color.col_spawn_inactive));
				}

			} else if ( (tmp_spawn.Time_start-Time_Pending) < 0 &&  Time_EZT_inMinutes >= (tmp_spawn.Time_start+1440-Time_Pending) ) {
				// pending spawns (for spawn's with start-pending < 0 (Startspawn:00:10) pending = 1:00 -> only works at night between 23:00-0:00)
				if (bol_PendingSpawn_bg) {
					holder.lay_SpawnStatus.setBackgroundColor(getResources().getColor(R.color.col_spawn_pending1));
				} else {
					holder.lay_SpawnStatus.setBackgroundColor(getResources().getColor(R.color.col_spawn_inactive));
				}

			} else {
				// inactive spawns
				holder.lay_SpawnStatus.setBackgroundColor(getResources().getColor(R.color.col_spawn_inactive));

			}

			Integer int_spawnremain = 0;
			Integer int_spawnduration = 0;
			Integer int_spawnprogress  = 0;
			Integer int_spawnremain_h = 0;
			Integer int_spawnremain_m = 0;
			Integer int_spawnremain_s = 0;
			// Same active test as for the color, repeated here for the progress bar and the
			// countdown.
			if (Time_EZT_inMinutes >= tmp_spawn.Time_start && Time_EZT_inMinutes <= tmp_spawn.Time_end ) {
				// active spawn
				// duration of spawn (in minutes)
				int_spawnduration = (tmp_spawn.Time_end - tmp_spawn.Time_start);

				// percentage
				int_spawnprogress = 100 - (( (Time_EZT_inMinutes - tmp_spawn.Time_start) * 100 ) / int_spawnduration);

				// remaining time (in real seconds)
				int_spawnremain = (int)(( (int_spawnduration - (Time_EZT_inMinutes - tmp_spawn.Time_start)) * 60)/Time_EZT_ratio);
				int_spawnremain_m = int_spawnremain / 60;
				int_spawnremain_s = int_spawnremain - int_spawnremain_m * 60;
				String str_spawnremain =  String.format("%d:%02d", int_spawnremain_m, int_spawnremain_s);
				holder.pb_duration.setProgress(int_spawnprogress);
				holder.txt_pb.setText(str_spawnremain);
			} else {
				// inactive spawn
				// remaining time (in minutes)
				int_spawnremain = tmp_spawn.Time_start - Time_EZT_inMinutes;
				if (int_spawnremain <= 0) {
					int_spawnremain = int_spawnremain + 1440;
				}
				// Converted to real seconds and split into hours, minutes and seconds. 100 minutes
				// give 6000 / 20.571... ≈ 291.7, so 291 seconds, shown as "-4:51". A start 1439
				// minutes away gives 4197 seconds, shown as "-1:09:57".
				int_spawnremain = (int)((int_spawnremain * 60)/Time_EZT_ratio);
				int_spawnremain_h = int_spawnremain / 3600;
				int_spawnremain = int_spawnremain - int_spawnremain_h * 3600;
                int_spawnremain_m = int_spawnremain / 60;
				int_spawnremain = int_spawnremain - int_spawnremain_m * 60;
				int_spawnremain_s = int_spawnremain;
				String str_spawnremain;

				if (int_spawnremain_h == 0) {
                    // Spawn is less than 1 hour away
                    str_spawnremain =  String.format("-%d:%02d", int_spawnremain_m, int_spawnremain_s);
				} else {
                    // Spawn is 1 hour or more away
                    str_spawnremain =  String.format("-%d:%02d:%02d", int_spawnremain_h, int_spawnremain_m, int_spawnremain_s);
				}
				// The progress bar stays empty while a spawn is not active.
				holder.pb_duration.setProgress(0);
				holder.txt_pb.setText(str_spawnremain);
			}

            // Spawn_Location is a string resource name, resolved for each row as it is drawn.
            holder.txt_Location.setText(getStringResourceByName(tmp_spawn.Spawn_Location));
            holder.txt_Time.setText(min_to_formatedTime(tmp_spawn.Time_start)+" - "+min_to_formatedTime(tmp_spawn.Time_end));
            if (tmp_spawn.Spawn_Type.equals("mining")) {
                holder.img_ClassIcon.setImageResource(R.drawable.classicon_mining_40);
            } else if (tmp_spawn.Spawn_Type.equals("botany")) {
                holder.img_ClassIcon.setImageResource(R.drawable.classicon_botany_40);
            }

			// The favorite state is read from prefs on every draw, so a toggle shows up after
			// notifyDataSetChanged.
			Boolean bol_fav = prefs.getBoolean("bool_fav_" + tmp_spawn.Spawn_ID, false);
			if (bol_fav) {
				holder.img_Fav.setImageResource(R.drawable.classicon_fav_40);
			} else {
				holder.img_Fav.setImageResource(R.drawable.classicon_nofav_40);
			}
	        return row;

	    }

	    /**
	     * Cached child views of one row, stored as the row's tag.
	     */
	    class SpawnHolder {
	        RelativeLayout lay_SpawnStatus;
	        ImageView img_ClassIcon;
	        ImageView img_Fav;
	        TextView txt_Location;
	        TextView txt_Time;
            ProgBar pb_duration;
            TextView txt_pb;
	    }
	}

	/**
	 * Inflates a new detail layout and popup on each call, looks up every slot view, fills them
	 * from tmp_spawn and shows the popup centered. Its dismiss listener clears the overlay that
	 * lv_open_details darkened.
	 */
	public void showDetails(View anchorView, Class_Spawn tmp_spawn) {
		Boolean bol_fav = false;
		detailView = getLayoutInflater().inflate(R.layout.item_details, null);
		detailWindow = new PopupWindow(detailView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Kept for dv_toggle_fav, which acts on this spawn while the popup is open.
		int_DetailID = tmp_spawn.Spawn_ID;

		dv_tv_top = (TextView)detailView.findViewById(R.id.txt_top);
		dv_iv_fav = (ImageView)detailView.findViewById(R.id.img_fav);

		dv_iv_slot1_icon = (ImageView)detailView.findViewById(R.id.img_slot1_icon);
		dv_iv_slot2_icon = (ImageView)detailView.findViewById(R.id.img_slot2_icon);
		dv_iv_slot3_icon = (ImageView)detailView.findViewById(R.id.img_slot3_icon);
		dv_iv_slot4_icon = (ImageView)detailView.findViewById(R.id.img_slot4_icon);
		dv_iv_slot5_icon = (ImageView)detailView.findViewById(R.id.img_slot5_icon);
		dv_iv_slot6_icon = (ImageView)detailView.findViewById(R.id.img_slot6_icon);
		dv_iv_slot7_icon = (ImageView)detailView.findViewById(R.id.img_slot7_icon);
		dv_iv_slot8_icon = (ImageView)detailView.findViewById(R.id.img_slot8_icon);

		dv_tv_slot1_itemname = (TextView)detailView.findViewById(R.id.txt_slot1_itemname);
		dv_tv_slot2_itemname = (TextView)detailView.findViewById(R.id.txt_slot2_itemname);
		dv_tv_slot3_itemname = (TextView)detailView.findViewById(R.id.txt_slot3_itemname);
		dv_tv_slot4_itemname = (TextView)detailView.findViewById(R.id.txt_slot4_itemname);
		dv_tv_slot5_itemname = (TextView)detailView.findViewById(R.id.txt_slot5_itemname);
		dv_tv_slot6_itemname = (TextView)detailView.findViewById(R.id.txt_slot6_itemname);
		dv_tv_slot7_itemname = (TextView)detailView.findViewById(R.id.txt_slot7_itemname);
		dv_tv_slot8_itemname = (TextView)detailView.findViewById(R.id.txt_slot8_itemname);

		dv_tv_slot1_itemlevel = (TextView)detailView.findViewById(R.id.txt_slot1_itemlevel);
		dv_tv_slot2_itemlevel = (TextView)detailView.findViewById(R.id.txt_slot2_itemlevel);
		dv_tv_slot3_itemlevel = (TextView)detailView.findViewById(R.id.txt_slot3_itemlevel);
		dv_tv_slot4_itemlevel = (TextView)detailView.findViewById(R.id.txt_slot4_itemlevel);
		dv_tv_slot5_itemlevel = (TextView)detailView.findViewById(R.id.txt_slot5_itemlevel);
		dv_tv_slot6_itemlevel = (TextView)detailView.findViewById(R.id.txt_slot6_itemlevel);
		dv_tv_slot7_itemlevel = (TextView)detailView.findViewById(R.id.txt_slot7_itemlevel);
		dv_tv_slot8_itemlevel = (TextView)detailView.findViewById(R.id.txt_slot8_itemlevel);

		dv_tv_slot1_itemcount = (TextView)detailView.findViewById(R.id.txt_slot1_itemcount);
		dv_tv_slot2_itemcount = (TextView)detailView.findViewById(R.id.txt_slot2_itemcount);
		dv_tv_slot3_itemcount = (TextView)detailView.findViewById(R.id.txt_slot3_itemcount);
		dv_tv_slot4_itemcount = (TextView)detailView.findViewById(R.id.txt_slot4_itemcount);
		dv_tv_slot5_itemcount = (TextView)detailView.findViewById(R.id.txt_slot5_itemcount);
		dv_tv_slot6_itemcount = (TextView)detailView.findViewById(R.id.txt_slot6_itemcount);
		dv_tv_slot7_itemcount = (TextView)detailView.findViewById(R.id.txt_slot7_itemcount);
		dv_tv_slot8_itemcount = (TextView)detailView.findViewById(R.id.txt_slot8_itemcount);

		setImageByName(dv_iv_slot1_icon,tmp_spawn.Items.Slot1.Item_Icon);
		setImageByName(dv_iv_slot2_icon,tmp_spawn.Items.Slot2.Item_Icon);
		setImageByName(dv_iv_slot3_icon,tmp_spawn.Items.Slot3.Item_Icon);
		setImageByName(dv_iv_slot4_icon,tmp_spawn.Items.Slot4.Item_Icon);
		setImageByName(dv_iv_slot5_icon,tmp_spawn.Items.Slot5.Item_Icon);
		setImageByName(dv_iv_slot6_icon,tmp_spawn.Items.Slot6.Item_Icon);
		setImageByName(dv_iv_slot7_icon,tmp_spawn.Items.Slot7.Item_Icon);
		setImageByName(dv_iv_slot8_icon,tmp_spawn.Items.Slot8.Item_Icon);

		// Set spawn properties
		if (tmp_spawn.Spawn_Properties != null) {
			dv_tv_top.setText(getStringResourceByName(tmp_spawn.Spawn_Properties));
		} else {
			dv_tv_top.setText("");
		}

		// Set favicon
		bol_fav = prefs.getBoolean("bool_fav_" + tmp_spawn.Spawn_ID, false);
        if (bol_fav) {
			dv_iv_fav.setImageResource(R.drawable.image_fav_star);
		} else {
			dv_iv_fav.setImageResource(R.drawable.image_nofav_star);
		}

		// Set itemname
		if (tmp_spawn.Items.Slot1.Item_Name != null) {
			dv_tv_slot1_itemname.setText(getStringResourceByName(tmp_spawn.Items.Slot1.Item_Name));
		} else {
			dv_tv_slot1_itemname.setText("");
		}
		if (tmp_spawn.Items.Slot2.Item_Name != null) {
			dv_tv_slot2_itemname.setText(getStringResourceByName(tmp_spawn.Items.Slot2.Item_Name));
		} else {
			dv_tv_slot2_itemname.setText("");
		}
		if (tmp_spawn.Items.Slot3.Item_Name != null) {
			dv_tv_slot3_itemname.setText(getStringResourceByName(tmp_spawn.Items.Slot3.Item_Name));
		} else {
			dv_tv_slot3_itemname.setText("");
		}
		if (tmp_spawn.Items.Slot4.Item_Name != null) {
			dv_tv_slot4_itemname.setText(getStringResourceByName(tmp_spawn.Items.Slot4.Item_Name));
		} else {
			dv_tv_slot4_itemname.setText("");
		}
		if (tmp_spawn.Items.Slot5.Item_Name != null) {
			dv_tv_slot5_itemname.setText(getStringResourceByName(tmp_spawn.Items.Slot5.Item_Name));
		} else {
			dv_tv_slot5_itemname.setText("");
		}
		if (tmp_spawn.Items.Slot6.Item_Name != null) {
			dv_tv_slot6_itemname.setText(getStringResourceByName(tmp_spawn.Items.Slot6.Item_Name));
		} else {
			dv_tv_slot6_itemname.setText("");
		}
		if (tmp_spawn.Items.Slot7.Item_Name != null) {
			dv_tv_slot7_itemname.setText(getStringResourceByName(tmp_spawn.Items.Slot7.Item_Name));
		} else {
			dv_tv_slot7_itemname.setText("");
		}
		if (tmp_spawn.Items.Slot8.Item_Name != null) {
			dv_tv_slot8_itemname.setText(getStringResourceByName(tmp_spawn.Items.Slot8.Item_Name));
		} else {
			dv_tv_slot8_itemname.setText("");
		}

		// Set itemlevel
		if (tmp_spawn.Items.Slot1.Item_Level != null) {
			// Levels get a "Lv." prefix, so a level of 50 shows as "Lv.50".
			dv_tv_slot1_itemlevel.setText("Lv."+tmp_spawn.Items.Slot1.Item_Level);
		} else {
			dv_tv_slot1_itemlevel.setText("");
		}
		if (tmp_spawn.Items.Slot2.Item_Level != null) {
			dv_tv_slot2_itemlevel.setText("Lv."+tmp_spawn.Items.Slot2.Item_Level);
		} else {
			dv_tv_slot2_itemlevel.setText("");
		}
		if (tmp_spawn.Items.Slot3.Item_Level != null) {
			dv_tv_slot3_itemlevel.setText("Lv."+tmp_spawn.Items.Slot3.Item_Level);
		} else {
			dv_tv_slot3_itemlevel.setText("");
		}
		if (tmp_spawn.Items.Slot4.Item_Level != null) {
			dv_tv_slot4_itemlevel.setText("Lv."+tmp_spawn.Items.Slot4.Item_Level);
		} else {
			dv_tv_slot4_itemlevel.setText("");
		}
		if (tmp_spawn.Items.Slot5.Item_Level != null) {
			dv_tv_slot5_itemlevel.setText("Lv."+tmp_spawn.Items.Slot5.Item_Level);
		} else {
			dv_tv_slot5_itemlevel.setText("");
		}
		if (tmp_spawn.Items.Slot6.Item_Level != null) {
			dv_tv_slot6_itemlevel.setText("Lv."+tmp_spawn.Items.Slot6.Item_Level);
		} else {
			dv_tv_slot6_itemlevel.setText("");
		}
		if (tmp_spawn.Items.Slot7.Item_Level != null) {
			dv_tv_slot7_itemlevel.setText("Lv."+tmp_spawn.Items.Slot7.Item_Level);
		} else {
			dv_tv_slot7_itemlevel.setText("");
		}
		if (tmp_spawn.Items.Slot8.Item_Level != null) {
			dv_tv_slot8_itemlevel.setText("Lv."+tmp_spawn.Items.Slot8.Item_Level);
		} else {
			dv_tv_slot8_itemlevel.setText("");
		}

		// Set itemcount
		if (tmp_spawn.Items.Slot1.Item_Count != null && !tmp_spawn.Items.Slot1.Item_Count.equals("1")) {
			dv_tv_slot1_itemcount.setText(tmp_spawn.Items.Slot1.Item_Count);
		} else {
			dv_tv_slot1_itemcount.setText("");
		}
		if (tmp_spawn.Items.Slot2.Item_Count != null && !tmp_spawn.Items.Slot2.Item_Count.equals("1")) {
			dv_tv_slot2_itemcount.setText(tmp_spawn.Items.Slot2.Item_Count);
		} else {
			dv_tv_slot2_itemcount.setText("");
		}
		if (tmp_spawn.Items.Slot3.Item_Count != null && !tmp_spawn.Items.Slot3.Item_Count.equals("1")) {
			dv_tv_slot3_itemcount.setText(tmp_spawn.Items.Slot3.Item_Count);
		} else {
			dv_tv_slot3_itemcount.setText("");
		}
		if (tmp_spawn.Items.Slot4.Item_Count != null && !tmp_spawn.Items.Slot4.Item_Count.equals("1")) {
			dv_tv_slot4_itemcount.setText(tmp_spawn.Items.Slot4.Item_Count);
		} else {
			dv_tv_slot4_itemcount.setText("");
		}
		if (tmp_spawn.Items.Slot5.Item_Count != null && !tmp_spawn.Items.Slot5.Item_Count.equals("1")) {
			dv_tv_slot5_itemcount.setText(tmp_spawn.Items.Slot5.Item_Count);
		} else {
			dv_tv_slot5_itemcount.setText("");
		}
		if (tmp_spawn.Items.Slot6.Item_Count != null && !tmp_spawn.Items.Slot6.Item_Count.equals("1")) {
			dv_tv_slot6_itemcount.setText(tmp_spawn.Items.Slot6.Item_Count);
		} else {
			dv_tv_slot6_itemcount.setText("");
		}
		if (tmp_spawn.Items.Slot7.Item_Count != null && !tmp_spawn.Items.Slot7.Item_Count.equals("1")) {
			dv_tv_slot7_itemcount.setText(tmp_spawn.Items.Slot7.Item_Count);
		} else {
			dv_tv_slot7_itemcount.setText("");
		}
		if (tmp_spawn.Items.Slot8.Item_Count != null && !tmp_spawn.Items.Slot8.Item_Count.equals("1")) {
			dv_tv_slot8_itemcount.setText(tmp_spawn.Items.Slot8.Item_Count);
		} else {
			dv_tv_slot8_itemcount.setText("");
		}

		// Being focusable with a non-null background lets the popup take key input and close on
		// the back key or a touch outside it.
		detailWindow.setFocusable(true);
		detailWindow.setBackgroundDrawable(new ColorDrawable());
		detailWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the darkening that lv_open_details applied to the overlay.
				rl_overlay.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
		});

		detailWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds a new menu popup on every call. It reads the window's visible display frame so the
	 * menu can sit below the system area at the top of the screen.
	 */
	public void showMenu(View anchorView) {
		menuView = getLayoutInflater().inflate(R.layout.overflow_menu, null);
		menuWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Rect rectf = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectf);

		Log.d(TAG, "left: "+String.valueOf(rectf.left));
		Log.d(TAG, "right: "+String.valueOf(rectf.right));
		Log.d(TAG, "top: "+String.valueOf(rectf.top));
		Log.d(TAG, "bottom: "+String.valueOf(rectf.bottom));

		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new ColorDrawable());
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {

		    }
		});
		// Anchored to the top-right corner, moved down by the frame's top value.
		menuWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, 0, rectf.top);
	}


	/**
	 * Fills the about popup with the package version name and the DB_ values from the last parse
	 * of the XML info section. Each null value is filled in as an empty string.
	 */
	public void showAbout(View anchorView) {
		Resources resources = getResources();
		String str_appversion = "";
		try {
			// NameNotFoundException is only logged, and str_appversion then stays empty.
			str_appversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		aboutView = getLayoutInflater().inflate(R.layout.layout_about, null);
		aboutWindow = new PopupWindow(aboutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		tv_about_msg = (TextView)aboutView.findViewById(R.id.txt_about_scroll);
		tv_about_appversion = (TextView)aboutView.findViewById(R.id.txt_about_appversion);
		tv_about_dbversion = (TextView)aboutView.findViewById(R.id.txt_about_dbversion);
		tv_about_dbdate = (TextView)aboutView.findViewById(R.id.txt_about_dbdate);
		tv_about_gameversion = (TextView)aboutView.findViewById(R.id.txt_about_gameversion);

		if (str_appversion == null) {
			tv_about_appversion.setText(String.format(resources.getString(R.string.String_AppVersion), ""));
		} else {
			tv_about_appversion.setText(String.format(resources.getString(R.string.String_AppVersion), str_appversion));
		}

		if (DB_file_version == null) {
			tv_about_dbversion.setText(String.format(resources.getString(R.string.String_DBVersion), ""));
		} else {
			tv_about_dbversion.setText(String.format(resources.getString(R.string.String_DBVersion), DB_file_version));
		}

		if (DB_last_changed == null) {
			tv_about_dbdate.setText(String.format(resources.getString(R.string.String_DBDate), ""));
		} else {
			tv_about_dbdate.setText(String.format(resources.getString(R.string.String_DBDate), DB_last_changed));
		}

		if (DB_game_version == null) {
			tv_about_gameversion.setText(String.format(resources.getString(R.string.String_GameVersion), ""));
		} else {
			tv_about_gameversion.setText(String.format(resources.getString(R.string.String_GameVersion), DB_game_version));
		}

		// The about text and the EULA string are joined with a newline into one scrolling text.
		tv_about_msg.setText(resources.getString(R.string.String_About_Text)+"\n"+resources.getString(R.string.String_EULA));

		aboutWindow.setFocusable(true);
		aboutWindow.setBackgroundDrawable(new ColorDrawable());
		aboutWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {

		    }
		});
		// Full-size popup centered on the main layout.
		aboutWindow.showAtLocation(rl_title, Gravity.CENTER, 0, 0);
	}

	public void hideAbout() {
		aboutWindow.dismiss();
	}

	/**
	 * Full-size popup anchored at the bottom of lay_main; btn_donate_close dismisses it through
	 * hideDonate.
	 */
	public void showDonate() {
		donateView = getLayoutInflater().inflate(R.layout.layout_donate, null);
		donateWindow = new PopupWindow(donateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		donateWindow.setFocusable(true);
		donateWindow.setBackgroundDrawable(new ColorDrawable());
		donateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {
		    }
		});
		donateWindow.showAtLocation(findViewById(R.id.lay_main), Gravity.BOTTOM, 0, 0);
	}
	public void hideDonate() {
		donateWindow.dismiss();
	}

	public void showSplash() {
		splashView = getLayoutInflater().inflate(R.layout.layout_splash, null);
		splashWindow = new PopupWindow(splashView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		splashWindow.setFocusable(true);
		splashWindow.setBackgroundDrawable(new ColorDrawable());
		splashWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {
		    }
		});
		// Posted, not shown directly, because a popup cannot be anchored before the activity
		// window is ready during onResume. rl_title runs it once the window is attached.
		rl_title.post(new Runnable() {
			public void run() {
				splashWindow.showAtLocation(rl_title, Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * Dismisses the splash that showSplash last created; btn_splash_close calls this.
	 */
	public void hideSplash() {
		splashWindow.dismiss();
	}
}
