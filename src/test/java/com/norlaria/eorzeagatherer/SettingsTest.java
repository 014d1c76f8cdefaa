/*
 * Tests the settings screen reached through Main's menu, using a helper that opens it as Main does
 * and pauses Main behind it. Choosing 12 hours saves string_time_format, and Main, once resumed,
 * shows its rows and clock in 12-hour form. A saved value that is neither 12 nor 24 leaves both
 * radio buttons unchecked, and a header button folds the format body.
 */
package com.norlaria.eorzeagatherer;

import static com.norlaria.eorzeagatherer.MainTest.click;
import static com.norlaria.eorzeagatherer.MainTest.drawable;
import static com.norlaria.eorzeagatherer.MainTest.launch;
import static com.norlaria.eorzeagatherer.MainTest.popup;
import static com.norlaria.eorzeagatherer.MainTest.prefs;
import static com.norlaria.eorzeagatherer.MainTest.row;
import static com.norlaria.eorzeagatherer.MainTest.text;
import static com.norlaria.eorzeagatherer.MainTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens Settings from Main's menu; Main is paused behind it. */
	static Settings openSettings(ActivityController<Main> main) {
		click(main.get(), R.id.btn_menu);
		click(popup().getContentView(), R.id.btn_menu_settings);
		// Paused as Android would when Settings covers it, so the later resume runs Main's resume
		// path and picks up the new format.
		main.pause();
		// Built from the intent Main actually started.
		return Robolectric.buildActivity(Settings.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	static boolean checked(Settings settings, int id) {
		return ((RadioButton) settings.findViewById(id)).isChecked();
	}

	@Test
	public void radioChoiceIsSavedAndMainShowsItsTimesIn12Hours() {
		ActivityController<Main> main = launch();
		Settings settings = openSettings(main);
		TextView title = (TextView) settings.findViewById(R.id.txt_settings_apptitle);
		assertEquals("finalf.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		assertTrue(checked(settings, R.id.rad_settings_timeformat_24));
		View screen = settings.getWindow().getDecorView();
		// The test button logs the current format under the tag Settings; with nothing saved it is
		// 24.
		click(screen, R.id.btn_test);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Settings");
		assertEquals("24", logs.get(logs.size() - 1).msg);

		click(screen, R.id.rad_settings_timeformat_12);
		// A null default means this passes only if the choice was stored.
		assertEquals("12", prefs().getString("string_time_format", null));
		click(screen, R.id.btn_close_settings);
		assertTrue(settings.isFinishing());

		// Resuming and idling lets Main redraw its rows with the saved format, so Ashen Ridge's
		// 0:30 to 2:30 now reads in am and pm.
		main.resume();
		MainTest.idle();
		assertEquals("12:30 am - 2:30 am", text(row(main.get(), 0), R.id.list_txt_time));
		tick(13, 5);
		assertEquals("1:05 pm", text(main.get().findViewById(R.id.lay_main), R.id.txt_EZT));
	}

	@Test
	public void headerFoldsTheBodyAndAnUnknownFormatChecksNoButton() {
		// Seeded before Settings opens, so it reads an unknown format.
		prefs().edit().putString("string_time_format", "xx").commit();
		Settings settings = openSettings(launch());
		assertFalse(checked(settings, R.id.rad_settings_timeformat_12));
		assertFalse(checked(settings, R.id.rad_settings_timeformat_24));

		View screen = settings.getWindow().getDecorView();
		View body = settings.findViewById(R.id.lay_settings_timeformat_body);
		// The body starts shown; the first click hides it and shows the plus icon, and the second
		// brings both back.
		click(screen, R.id.btn_toggle_timeformat);
		assertEquals(View.GONE, body.getVisibility());
		assertEquals(R.drawable.image_treeview_plus, drawable(screen, R.id.img_settings_timeformat));
		click(screen, R.id.btn_toggle_timeformat);
		assertEquals(View.VISIBLE, body.getVisibility());
		assertEquals(R.drawable.image_treeview_minus, drawable(screen, R.id.img_settings_timeformat));
	}
}
