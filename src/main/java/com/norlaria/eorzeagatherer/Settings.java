/*
 * Settings screen that lets the user pick a 12- or 24-hour time format and collapse or expand that
 * section. onCreate inflates the layout, sets a custom asset font on the title and checks the
 * radio button matching Main.str_Time_format. A radio click writes the choice under
 * "string_time_format" to the package-named preferences. The header toggle swaps the section
 * between shown and hidden and switches its arrow between plus and minus.
 */
package com.norlaria.eorzeagatherer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Settings extends ActionBarActivity {

	public static final String TAG = Settings.class.getSimpleName();
	public static String PACKAGE_NAME;

	/**
	 * Boxed copies of the View visibility constants; the comparisons below unbox them against
	 * getVisibility().
	 */
	public static Integer VISIBLE = View.VISIBLE;
	public static Integer INVISIBLE = View.INVISIBLE;
	public static Integer GONE = View.GONE;
	
	private TextView tv_settings_title;
	private RelativeLayout rl_settings_timeformat_body;
	private ImageView iv_settings_timeformat;
	
	private RadioGroup rg_settings_timeformat;
	private RadioButton rb_settings_timeformat_12;
	private RadioButton rb_settings_timeformat_24;
	
	
	SharedPreferences prefs;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		// Requested before setContentView, as Android requires for window features.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();

		PACKAGE_NAME = getApplicationContext().getPackageName();
		prefs = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		
		setContentView(R.layout.layout_settings);

		tv_settings_title=(TextView)findViewById(R.id.txt_settings_apptitle);
		rl_settings_timeformat_body=(RelativeLayout)findViewById(R.id.lay_settings_timeformat_body);
		iv_settings_timeformat=(ImageView)findViewById(R.id.img_settings_timeformat);
		rg_settings_timeformat=(RadioGroup)findViewById(R.id.rad_settings_timeformat);
		rb_settings_timeformat_12=(RadioButton)findViewById(R.id.rad_settings_timeformat_12);
		rb_settings_timeformat_24=(RadioButton)findViewById(R.id.rad_settings_timeformat_24);
		
		setFont(tv_settings_title, "finalf.ttf");
		
		setViewsToValues();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
	}
	
	public void btn_test(View view) {
		Log.d(TAG, Main.str_Time_format);
	}
	
	public void btn_toggle_timeformat(View view) {
		toggleVisibility(rl_settings_timeformat_body,iv_settings_timeformat);		
	}
	
	public void btn_timeformat_radio(View view){
		// Reads the group's checked id rather than the clicked view, so it works whichever button
		// fired. If neither id matches, nothing is put, but commit still runs.
		int selectedId = rg_settings_timeformat.getCheckedRadioButtonId();
		SharedPreferences.Editor editor = prefs.edit();
		
		if (selectedId == R.id.rad_settings_timeformat_12){
			Log.d(TAG, "selected: 12");
			editor.putString("string_time_format", "12");				
		}else if (selectedId == R.id.rad_settings_timeformat_24){
			Log.d(TAG, "selected: 24");
			editor.putString("string_time_format", "24");	
		}
		// commit writes synchronously. Main.str_Time_format is not changed here, so the value that
		// setViewsToValues reads stays as it was until something else updates it.
		editor.commit();
	}
	
	/**
	 * Handles only VISIBLE and GONE, and leaves a body set to INVISIBLE unchanged. The arrow shows
	 * plus when the section is collapsed and minus when it is expanded.
	 */
	public void toggleVisibility(View view_body, ImageView view_arrow){	
		if (view_body.getVisibility()==Settings.VISIBLE){
			view_body.setVisibility(Settings.GONE);
			setImageByName(view_arrow, "image_treeview_plus"); 
		}else if(view_body.getVisibility()==Settings.GONE){
			view_body.setVisibility(Settings.VISIBLE); 
			setImageByName(view_arrow, "image_treeview_minus"); 
		}
	}
	
	/**
	 * Sets the same state pairs as toggleVisibility: true expands the section with a minus arrow,
	 * and false collapses it with a plus arrow.
	 */
	public void setVisibility(View view_body, ImageView view_arrow, Boolean bol_visibility){
		if (bol_visibility==true){
			view_body.setVisibility(Settings.VISIBLE);
			setImageByName(view_arrow, "image_treeview_minus"); 
		}else{
			view_body.setVisibility(Settings.GONE);
			setImageByName(view_arrow, "image_treeview_plus"); 
		}
	}
	
	public void setViewsToValues(){	
		// If the stored string is neither "12" nor "24", no button is checked.
		if (Main.str_Time_format.equals("12")){
			rb_settings_timeformat_12.setChecked(true);
		}else if (Main.str_Time_format.equals("24")){
			rb_settings_timeformat_24.setChecked(true);
		}				
	}

	
	public void setImageByName(ImageView imageview, String imagename) {
		String packageName = getPackageName();
		int id = getResources().getIdentifier(packageName + ":drawable/" + imagename, null, null);
		imageview.setImageResource(id);
	}
	public void setFont(TextView tv_view, String str_fontname){
		Typeface font = Typeface.createFromAsset(getAssets(), str_fontname); 
		tv_view.setTypeface(font);
	}
	
	public void closeSettings(View view){
		finish();		
	}
}
