/*
 * Shows a donation screen whose fixed-amount buttons post a prefilled PayPal payment form into an
 * embedded WebView. Each amount button calls showPPdonate, which reveals the WebView panel and
 * spinner, formats the account and amount into the POST body and loads the payment host. The
 * WebViewClient set in onCreate hides the spinner and copies the loaded address into the text
 * field when a page finishes.
 */
package com.norlaria.eorzeagatherer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.apache.http.util.EncodingUtils;

public class Donate extends ActionBarActivity {

	public static final String TAG = Donate.class.getSimpleName();
	public static String PACKAGE_NAME;

	private ProgressBar pb_donate_loading;
	private RelativeLayout rl_donate_webview;
	private WebView wv_donate;
	private String str_pp_Account = "donations@sample-shop.example";
	private String str_pp_Host="https://www.paypal.com/cgi-bin/webscr";
	/**
	 * Body of the POST request: %1$s takes the account and %2$s the amount, so the amount "5.00"
	 * yields "...&amount=5.00&currency_code=EUR...".
	 */
	private String str_pp_PostData="cmd=_xclick&business=%1$s&lc=DE&item_name=Spende&amount=%2$s&currency_code=EUR&button_subtype=services&no_note=0&shipping=0.00&bn=PP-BuyNowBF:btn_buynowCC_LG.gif:NonHostedGuest";
	

	private EditText et_donate_url;
	SharedPreferences prefs;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		// Window features must be requested before setContentView, so this call has to come before
		// the layout is inflated below.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();

		PACKAGE_NAME = getApplicationContext().getPackageName();
		prefs = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		
		setContentView(R.layout.layout_donate);

		rl_donate_webview = (RelativeLayout) findViewById(R.id.lay_donate_webview);
		pb_donate_loading = (ProgressBar) findViewById(R.id.progBar_donate);
		et_donate_url = (EditText) findViewById(R.id.edittext_donate_url);
		wv_donate = (WebView)findViewById(R.id.web_donate);

		wv_donate.getSettings().setJavaScriptEnabled(true);
	
		// Setting a client keeps navigation inside this WebView. On each finished page the spinner
		// shown by showPPdonate is hidden and the field shows the current URL, which can differ
		// from the posted host after redirects.
		wv_donate.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				pb_donate_loading.setVisibility(View.GONE);
				et_donate_url.setText(wv_donate.getUrl());
			}
		});
		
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
	

	public void btn_stop(View view) {

	}

	public void setImageByName(ImageView imageview, String imagename) {
		String packageName = getPackageName();
		// Resolves the drawable by name at run time, in the "package:drawable/name" form; an
		// unknown name yields id 0.
		int id = getResources().getIdentifier(packageName + ":drawable/" + imagename, null, null);
		imageview.setImageResource(id);
	}
	public void btn_donate_1EUR(View view) {	
		showPPdonate(str_pp_Host, str_pp_Account, "1.00");	
	}
	public void btn_donate_2EUR(View view) {	
		showPPdonate(str_pp_Host, str_pp_Account, "2.00");	
	}
	public void btn_donate_3EUR(View view) {	
		showPPdonate(str_pp_Host, str_pp_Account, "3.00");	
	}
	
	public void btn_donate_5EUR(View view) {	
		showPPdonate(str_pp_Host, str_pp_Account, "5.00");	
	}
	
	
	/**
	 * The spinner and the URL field are set before the page loads; the field shows the host until
	 * onPageFinished overwrites it with the loaded address.
	 */
	public void showPPdonate(String PP_HOST, String PP_ACCOUNT, String PP_AMOUNT){
		rl_donate_webview.setVisibility(View.VISIBLE);
		pb_donate_loading.setVisibility(View.VISIBLE);					
		byte[] post = EncodingUtils.getBytes(String.format(str_pp_PostData, PP_ACCOUNT, PP_AMOUNT),  "BASE64");
		wv_donate.postUrl(PP_HOST, post);		
		et_donate_url.setText(PP_HOST);		
	}

	public void closeDonate(View view){
		finish();		
	}
}
