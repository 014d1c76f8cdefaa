/*
 * Holds the shared helpers the other screen tests import, and tests Main under Robolectric. Each
 * helper that acts on the UI ends by draining the main looper, so posted work and delivered
 * broadcasts have taken effect before the next assertion. The tests read the spawn list through
 * its adapter or its drawn rows, and drive the clock with faked service broadcasts. They check
 * saved preferences in the same file Main uses, so a second launch inside one test sees what the
 * first one saved.
 */
package com.norlaria.eorzeagatherer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// The package-named file in mode 0, which the tests show Main reads and writes, so a test
		// can seed settings before launch or check what was saved.
		return app().getSharedPreferences(app().getPackageName(), 0);
	}

	static void idle() {
		// Runs what is queued on the main looper now; without it, posted work and broadcasts would
		// not yet show when the next assertion runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts Main as the launcher does, with the intent the package manager gives for the app. */
	static ActivityController<Main> launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Fails early if the manifest's launcher entry is not Main.
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume and makes the window visible, as a real launch
		// would.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
		idle();
		return controller;
	}

	/** Sends Main the clock broadcast that EZ_time_service sends, at the given time. */
	static void tick(int hour, int minute) {
		app().sendBroadcast(new Intent(EZ_time_service.BROADCAST_ACTION).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("msg_EZT_hour", hour).putExtra("msg_EZT_minute", minute).putExtra("msg_EZT_second", 0));
		idle();
	}

	static void click(View root, int id) {
		// performClick runs the listener at once; the idle lets anything it posted finish too.
		root.findViewById(id).performClick();
		idle();
	}

	static void click(Main main, int id) {
		// Searches the whole activity window; popups are separate windows, so callers pass their
		// content view to the other overload.
		click(main.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int drawable(View root, int id) {
		ImageView image = (ImageView) root.findViewById(id);
		// 0 stands for no image, so a test can assert that a slot is blank; otherwise it is the
		// resource id the drawable was created from.
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	static PopupWindow popup() {
		// The most recent popup the app recorded, so read it right after the action that opens
		// one; a dismissed popup is still returned until a newer one replaces it.
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** A row on screen, as the list last drew it. */
	static View row(Main main, int position) {
		// getChildAt counts drawn rows from the first visible one, so this matches the adapter
		// position only while the list sits at its top.
		return ((ListView) main.findViewById(R.id.listview)).getChildAt(position);
	}

	static int background(View view) {
		// Throws ClassCastException when the background is not a plain colour drawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	static void assertLocations(Main main, String... locations) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		String[] shown = new String[adapter.getCount()];
		for (int i = 0; i < shown.length; i++) {
			// A fresh view per position, with nothing recycled, reads the adapter's data in order
			// whether or not the row is on screen; called with no locations, the assertion demands
			// an empty list.
			shown[i] = text(adapter.getView(i, null, list), R.id.list_txt_location);
		}
		assertArrayEquals(locations, shown);
	}

	@Test
	public void startListsTheSpawnsByStartAndShowsTheSplashOnce() {
		Main main = launch().get();
		TextView title = (TextView) main.findViewById(R.id.txt_apptitle);
		assertEquals("finalf.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		assertEquals(R.drawable.classbutton_mining_on_32, drawable(main.findViewById(R.id.lay_main), R.id.img_filter_mining));
		assertLocations(main, "Ashen Ridge", "Sunreed Marsh", "Mossglade", "Cinder Flats");
		// The default 24-hour format shows the first row's window with unpadded hours.
		assertEquals("0:30 - 2:30", text(row(main, 0), R.id.list_txt_time));

		PopupWindow splash = popup();
		assertTrue(splash.isShowing());
		click(splash.getContentView(), R.id.btn_splash_close);
		assertFalse(splash.isShowing());

		// A second launch in the same test shares the first one's saved state; popup() still
		// returns the dismissed splash unless a new popup was made, so the check passes only if
		// none is showing.
		launch();
		assertFalse(popup().isShowing());
	}

	@Test
	public void clockServiceBroadcastsTheScaledTimeAndMainShowsIt() throws Exception {
		Main main = launch().get();
		// Main asks for the service, but Robolectric does not run it, so the test builds it from
		// that intent.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(EZ_time_service.class.getName(), started.getComponent().getClassName());
		TextView clock = (TextView) main.findViewById(R.id.txt_EZT);
		long before = System.currentTimeMillis();
		ServiceController<EZ_time_service> service = Robolectric.buildService(EZ_time_service.class, started).create();
		try {
			// Polls every 20 ms, at most 250 times (about 5 s), until a broadcast has set the
			// clock text.
			for (int i = 0; i < 250 && clock.getText().length() == 0; i++) {
				Thread.sleep(20);
				idle();
			}
		} finally {
			// Destroyed even if polling fails, so the service does not outlive the test.
			service.destroy();
		}
		long after = System.currentTimeMillis();
		// Drains broadcasts sent between the last poll and the destroy, so the clock shows the
		// last one recorded.
		idle();
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		int hour = last.getIntExtra("msg_EZT_hour", -1);
		int minute = last.getIntExtra("msg_EZT_minute", -1);
		int second = last.getIntExtra("msg_EZT_second", -1);
		// Minutes are padded to two digits and hours are not, as in 1:05.
		assertEquals(String.format("%d:%02d", hour, minute), clock.getText().toString());

		// The scaled clock, worked out beside the service: real ms times 3600 / 175, seconds of the day.
		long from = scaledSecondOfDay(before), span = (scaledSecondOfDay(after) - from + 86400) % 86400;
		long got = hour * 3600 + minute * 60 + second;
		// Both sides are offset from the start of the window modulo a day, so a window that
		// crosses midnight still works: with from 86390 and span 20, a time of 5 gives (5 - 86390
		// + 86400) % 86400 = 15, which is inside.
		assertTrue(got + " not in " + from + "+" + span, (got - from + 86400) % 86400 <= span);
	}

	static long scaledSecondOfDay(long realMillis) {
		// Real ms times 3600/175 gives scaled ms; dividing by 1000 and taking the remainder of a
		// day gives the scaled second of the day. For example, 175000 real ms become 3600000
		// scaled ms, one scaled hour.
		return (long) (realMillis * (3600.0 / 175)) / 1000 % 86400;
	}

	@Test
	public void rowsShowStateAndCountdownAtTheClockTime() {
		Main main = launch().get();
		int active = main.getResources().getColor(R.color.col_spawn_active);
		int pending = main.getResources().getColor(R.color.col_spawn_pending1);
		int inactive = main.getResources().getColor(R.color.col_spawn_inactive);

		tick(1, 30); // Ashen Ridge, 0:30 to 2:30, is half gone: 60 EZ minutes are 175 real seconds
		assertEquals("1:30", text(main.findViewById(R.id.lay_main), R.id.txt_EZT));
		assertEquals(active, background(row(main, 0)));
		// Half of the 120-minute window has passed, so the bar reads 50.
		assertEquals(50f, ((ProgBar) row(main, 0).findViewById(R.id.list_pb)).viewProgress, 0);
		// The countdown is in real time, as m:ss until the window ends.
		assertEquals("2:55", text(row(main, 0), R.id.list_txt_pb));

		tick(2, 40); // Ashen Ridge is past: it comes again tomorrow, over an hour away; Sunreed Marsh at 4:00
		assertEquals(inactive, background(row(main, 0)));
		// Till 0:30 tomorrow is 1310 EZ minutes, and 1310 × 175 / 60 = 3820.8 real seconds, shown
		// with hours as -1:03:40; the minus marks time until the start.
		assertEquals("-1:03:40", text(row(main, 0), R.id.list_txt_pb));
		assertEquals(0f, ((ProgBar) row(main, 0).findViewById(R.id.list_pb)).viewProgress, 0);
		assertEquals(inactive, background(row(main, 1)));
		// 80 EZ minutes to 4:00 are 233.3 real seconds, shown as -3:53.
		assertEquals("-3:53", text(row(main, 1), R.id.list_txt_pb));

		tick(7, 30); // Mossglade at 8:00 is pending and blinks: the third tick shows pending1, the fourth not
		assertEquals(pending, background(row(main, 2)));
		tick(7, 31);
		assertEquals(inactive, background(row(main, 2)));

		tick(23, 45); // Ashen Ridge at 0:30 is pending across midnight
		assertEquals(pending, background(row(main, 0)));
		// 45 EZ minutes to 0:30 are 131.25 real seconds, so -2:11.
		assertEquals("-2:11", text(row(main, 0), R.id.list_txt_pb));
	}

	@Test
	public void timeFormatsIn24And12HoursAndFailsForAnUnknownFormat() {
		Main main = launch().get();
		assertEquals("7:05", main.EZT_toString("24", 7, 5));
		// In 12-hour form, hour 0 reads as 12 am, 12 as 12 pm and 13 as 1 pm.
		assertEquals("12:30 am", main.EZT_toString("12", 0, 30));
		assertEquals("11:05 am", main.EZT_toString("12", 11, 5));
		assertEquals("12:10 pm", main.EZT_toString("12", 12, 10));
		assertEquals("1:45 pm", main.EZT_toString("12", 13, 45));
		// Any other format returns the xx:xx placeholder instead of throwing.
		assertEquals("xx:xx", main.EZT_toString("xx", 13, 45));
	}

	@Test
	public void filterFramesToggleTheClassesAndFavouritesAndAreSaved() {
		Main main = launch().get();
		click(main, R.id.img_filter_mining_frame);
		// Mining off drops Ashen Ridge and Cinder Flats, leaving the botany spawns.
		assertLocations(main, "Sunreed Marsh", "Mossglade");
		// The default of true means this passes only if false was written.
		assertFalse(prefs().getBoolean("bool_filter_mining", true));

		// A new launch must restore both the icon and the list from the saved flag.
		main = launch().get();
		View bar = main.findViewById(R.id.lay_main);
		assertEquals(R.drawable.classbutton_mining_off_32, drawable(bar, R.id.img_filter_mining));
		assertLocations(main, "Sunreed Marsh", "Mossglade");

		click(main, R.id.img_filter_fav_frame); // favourites on, both classes off; there are none yet
		assertLocations(main);
		assertEquals(R.drawable.classbutton_fav_on_32, drawable(bar, R.id.img_filter_fav));
		assertEquals(R.drawable.classbutton_botany_off_32, drawable(bar, R.id.img_filter_botany));

		click(main, R.id.img_filter_botany_frame); // a class on clears favourites
		assertLocations(main, "Sunreed Marsh", "Mossglade");
		assertEquals(R.drawable.classbutton_fav_off_32, drawable(bar, R.id.img_filter_fav));
		assertEquals(R.drawable.classbutton_botany_on_32, drawable(bar, R.id.img_filter_botany));
	}

	@Test
	public void savedFavouriteFilterTakesPrecedenceOverTheClasses() {
		prefs().edit().putBoolean("bool_filter_fav", true).putBoolean("bool_fav_2", true).commit();
		// Seeded before launch: the saved favourite filter wins over the class filters, which are
		// still on. bool_fav_2 turns out to be Mossglade, the third row, so the keys are not list
		// positions.
		assertLocations(launch().get(), "Mossglade");
	}

	@Test
	public void starsToggleFavouritesAndTheFavouriteFilterKeepsOnlyThem() {
		Main main = launch().get();
		click(row(main, 0), R.id.list_img_fav);
		click(row(main, 1), R.id.list_img_fav);
		// The steps below show that Ashen Ridge is saved as bool_fav_3 and Sunreed Marsh as
		// bool_fav_4.
		assertTrue(prefs().getBoolean("bool_fav_3", false));
		assertEquals(R.drawable.classicon_fav_40, drawable(row(main, 0), R.id.list_img_fav));
		assertEquals(R.drawable.classicon_nofav_40, drawable(row(main, 2), R.id.list_img_fav));

		// Tapping the time text opens that row's details popup.
		click(row(main, 1), R.id.list_txt_time);
		View details = popup().getContentView();
		assertEquals(R.drawable.image_fav_star, drawable(details, R.id.img_fav));
		// The popup's star writes the same key as the row's star.
		click(details, R.id.img_fav);
		assertEquals(R.drawable.image_nofav_star, drawable(details, R.id.img_fav));
		assertFalse(prefs().getBoolean("bool_fav_4", true));
		// Dismissed so the next click goes to Main's window.
		popup().dismiss();

		click(main, R.id.img_filter_fav_frame);
		assertLocations(main, "Ashen Ridge");
	}

	@Test
	public void rowOpensItsDetailsOverADimmedScreenWithBlankEmptySlots() {
		Main main = launch().get();
		View overlay = main.findViewById(R.id.lay_overlay);
		click(row(main, 0), R.id.list_txt_time);
		PopupWindow details = popup();
		assertTrue(details.isShowing());
		// While the details show, Main's overlay takes the dimming colour.
		assertEquals(main.getResources().getColor(R.color.bg_main_overlay), background(overlay));

		View view = details.getContentView();
		assertEquals("Unspoiled node", text(view, R.id.txt_top));
		assertEquals(R.drawable.icon_emberstone, drawable(view, R.id.img_slot1_icon));
		// Slot 1 has no count, so the joined texts end in a space.
		assertEquals("Emberstone Lv.50 ", text(view, R.id.txt_slot1_itemname) + " "
				+ text(view, R.id.txt_slot1_itemlevel) + " " + text(view, R.id.txt_slot1_itemcount));
		assertEquals("Glowquartz Lv.48 3", text(view, R.id.txt_slot2_itemname) + " "
				+ text(view, R.id.txt_slot2_itemlevel) + " " + text(view, R.id.txt_slot2_itemcount));
		// An empty slot leaves all three texts blank and its icon without a drawable.
		assertEquals("  ", text(view, R.id.txt_slot4_itemname) + " "
				+ text(view, R.id.txt_slot4_itemlevel) + " " + text(view, R.id.txt_slot4_itemcount));
		assertEquals(0, drawable(view, R.id.img_slot4_icon));

		details.dismiss();
		// Dismissal clears the overlay back to colour 0.
		assertEquals(0, background(overlay));
	}

	@Test
	public void menuOpensSettingsAndDonate() {
		Main main = launch().get();
		int[] buttons = {R.id.btn_menu_settings, R.id.btn_menu_donate};
		Class<?>[] screens = {Settings.class, Donate.class};
		for (int i = 0; i < buttons.length; i++) {
			// Choosing an item closes the menu, so it is opened again for each button.
			click(main, R.id.btn_menu);
			PopupWindow menu = popup();
			click(menu.getContentView(), buttons[i]);
			assertFalse(menu.isShowing());
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsTheVersionsAndCloses() {
		Main main = launch().get();
		click(main, R.id.btn_menu);
		click(popup().getContentView(), R.id.btn_menu_about);
		PopupWindow about = popup();
		View view = about.getContentView();
		assertTrue(about.isShowing());
		assertEquals("App version: 1.0", text(view, R.id.txt_about_appversion));
		assertEquals("Data version: 1.0", text(view, R.id.txt_about_dbversion));
		assertEquals("Data date: 2026-08-01", text(view, R.id.txt_about_dbdate));
		assertEquals("Game version: 2.3", text(view, R.id.txt_about_gameversion));
		// The scroll text is the about text and the licence text joined by a newline.
		assertEquals(main.getString(R.string.String_About_Text) + "\n" + main.getString(R.string.String_EULA),
				text(view, R.id.txt_about_scroll));
		click(view, R.id.btn_about_close);
		assertFalse(about.isShowing());
	}

	@Test
	public void debugControlsSetTheBarsAndShowTheLocation() {
		Main main = launch().get();
		int[] bars = {R.id.vt_tmp, R.id.vt_tmp2, R.id.vt_tmp3};
		((SeekBar) main.findViewById(R.id.seek_debug)).setProgress(30);
		for (int id : bars) {
			assertEquals(30f, ((ProgBar) main.findViewById(id)).viewProgress, 0);
		}
		click(main, R.id.btn_debug);
		// The debug button puts the first bar at 50; only that one is checked.
		assertEquals(50f, ((ProgBar) main.findViewById(R.id.vt_tmp)).viewProgress, 0);

		click(row(main, 2), R.id.list_txt_location);
		// Tapping a row's location writes its name into the debug text.
		assertEquals("Mossglade", text(main.findViewById(R.id.lay_main), R.id.txt_tmp));
	}

	@Test
	public void progBarGrowsFromItsSideOrCentreAndClampsAbove100() {
		Main main = launch().get();
		int[] bars = {R.id.vt_tmp, R.id.vt_tmp2, R.id.vt_tmp3}; // directions 0, 1 and 2 in main.xml
		// At 25 on a 200-pixel width, each bar spans 50 pixels: from the left, from the right, or
		// centred.
		int[][] edges = {{0, 50}, {150, 200}, {76, 126}};
		for (int i = 0; i < bars.length; i++) {
			ProgBar bar = (ProgBar) main.findViewById(bars[i]);
			// Edges are read only after a layout and draw pass.
			bar.setProgress(25);
			draw(bar);
			assertArrayEquals(edges[i], new int[] {bar.barLeft, bar.barRight});
			bar.setProgress(150);
			draw(bar);
			assertEquals(100f, bar.viewProgress, 0);
			// Any value over 100 is clamped, and a full bar spans the whole width whatever its
			// direction.
			assertArrayEquals(new int[] {0, 200}, new int[] {bar.barLeft, bar.barRight});
		}
	}

	static void draw(ProgBar bar) {
		// Laid out 200 by 10 and drawn into a matching bitmap, so the expected edges are pixels of
		// a 200-wide bar.
		bar.layout(0, 0, 200, 10);
		bar.draw(new Canvas(Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888)));
	}
}
