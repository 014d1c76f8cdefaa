package com.norlaria.eorzeagatherer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Starts Main as the launcher does, with the intent the package manager gives for the app. */
	static ActivityController<Main> launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static TextView rowText(Main main, int position, int id) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void startListsTheSpawnsByStartAndShowsTheSplashOnce() {
		Main main = launch().get();
		assertEquals("Eorzea Gatherer", ((TextView) main.findViewById(R.id.txt_apptitle)).getText());
		ListView list = (ListView) main.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());
		String[] locations = {"Ashen Ridge", "Sunreed Marsh", "Mossglade", "Cinder Flats"};
		for (int i = 0; i < locations.length; i++) {
			assertEquals(locations[i], rowText(main, i, R.id.list_txt_location).getText().toString());
		}
		assertEquals("0:30 - 2:30", rowText(main, 0, R.id.list_txt_time).getText().toString());

		PopupWindow splash = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(splash);
		assertTrue(splash.isShowing());
		splash.getContentView().findViewById(R.id.btn_splash_close).performClick();
		assertFalse(splash.isShowing());

		launch();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
