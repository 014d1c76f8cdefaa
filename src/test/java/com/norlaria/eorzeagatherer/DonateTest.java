/*
 * Checks the donation screen as Main opens it. The intent Main starts from its menu is captured
 * once. For each of the four amount buttons, a fresh Donate screen built from it must reveal its
 * hidden web block with the spinner and the payment address, hide the spinner once its web client
 * reports the page finished, and finish when closed.
 */
package com.norlaria.eorzeagatherer;

import static com.norlaria.eorzeagatherer.MainTest.click;
import static com.norlaria.eorzeagatherer.MainTest.launch;
import static com.norlaria.eorzeagatherer.MainTest.popup;
import static com.norlaria.eorzeagatherer.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {

	@Test
	public void eachAmountOpensTheWebBlockOnThePaymentHostAndAFinishedPageHidesTheSpinner() {
		Main main = launch().get();
		click(main, R.id.btn_menu);
		click(popup().getContentView(), R.id.btn_menu_donate);
		// Captured once and reused, so every pass starts Donate with the same intent Main sends.
		Intent intent = shadowOf(main).getNextStartedActivity();

		for (int button : new int[] {R.id.btn_donate_1EUR, R.id.btn_donate_2EUR, R.id.btn_donate_3EUR, R.id.btn_donate_5EUR}) {
			// A new activity per amount, so each button starts from the hidden web block.
			Donate donate = Robolectric.buildActivity(Donate.class, intent).setup().get();
			View screen = donate.getWindow().getDecorView();
			View spinner = donate.findViewById(R.id.progBar_donate);
			assertEquals(View.GONE, donate.findViewById(R.id.lay_donate_webview).getVisibility());
			click(screen, button);
			assertEquals(View.VISIBLE, donate.findViewById(R.id.lay_donate_webview).getVisibility());
			assertEquals(View.VISIBLE, spinner.getVisibility());
			assertEquals("https://www.paypal.com/cgi-bin/webscr", text(screen, R.id.edittext_donate_url));

			WebView web = (WebView) donate.findViewById(R.id.web_donate);
			// No page loads under Robolectric, so the finish callback is called by hand on the
			// client the screen installed.
			shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.paypal.com/cgi-bin/webscr");
			assertEquals(View.GONE, spinner.getVisibility());
			click(screen, R.id.btn_close_donate);
			assertTrue(donate.isFinishing());
		}
	}
}
