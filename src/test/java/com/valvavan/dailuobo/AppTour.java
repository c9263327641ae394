/*
 * Walks the app's start-up flow under native graphics and writes a PNG of each screen it reaches.
 * The splash is set up and its looper clock moved on one second so that it starts the next
 * activity, which is then built from the intent it started; the guide pager is moved to its fourth
 * page, whose button leads to MainActivity. Each of the five tabs is then selected and captured.
 * shot draws the window's decor view into a bitmap of the same size.
 */
package com.valvavan.dailuobo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README): runs the app from SplashActivity against the replacement backend and saves a
 * screenshot of each screen it reaches in target/screens/. Not a test; run it with -Dtest=AppTour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour extends AppTest {

	@Test
	public void tour() throws Exception {
		// shot writes into this directory, and FileOutputStream fails if it is missing; mkdirs
		// does nothing when it already exists.
		new File("target/screens").mkdirs();
		// A latitude given on the command line is kept along with its longitude; only when the
		// latitude is absent are both set here.
		if (System.getProperty("dailuobo.location.lat") == null) {
			// the location stand-in reports a place in Suzhou, whose one shop the app then picks by itself
			System.setProperty("dailuobo.location.lat", "31.30");
			System.setProperty("dailuobo.location.lng", "120.60");
		}
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shot(splash, "1-splash");
		// Moving the looper clock one second lets the splash's delayed start run, so
		// getNextStartedActivity then has the guide's intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		shot(welcome, "2-guide");
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewpage);
		// Item 3 is the fourth page, since pager items count from 0.
		guide.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The button is looked up in the pager's last child view, and its click makes the welcome
		// screen start the next activity.
		guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.viewpage_item_btn).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager tabs = (ViewPager) main.findViewById(R.id.pager);
		String[] names = { "home", "menu", "cart", "pickup", "me" };
		for (int i = 0; i < names.length; i++) {
			tabs.setCurrentItem(i);
			// Real time lets the tab's background requests answer before the looper runs their
			// callbacks.
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's scroll to the tab
			// After 1-splash and 2-guide the tabs are saved as 3-home through 7-me.
			shot(main, (3 + i) + "-" + names[i]);
		}
	}

	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size; PNG ignores the quality of 100 since
		// it is lossless.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
