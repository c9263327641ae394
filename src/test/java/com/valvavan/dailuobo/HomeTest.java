package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

/** Jobs 1 and 3: the start and the home page. */
public class HomeTest extends AppTest {

	/** Starts the splash screen (the app is MyBaseApplication, the screen its splash layout) and returns the screen it opens. */
	static Intent splash() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyBaseApplication);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The app as a returning user with a shop starts it: splash, then the main screen's home tab. */
	static MainActivity startWithShop() throws Exception {
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.nofirst, true);
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.CityID, "101");
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopID, "1001");
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopName, "鼓楼店");
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainScreenWithFiveTabs() throws Exception {
		Intent next = splash();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewpage);
		assertEquals(4, guide.getAdapter().getCount());
		guide.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		android.view.View enter = null;
		for (int i = 0; i < guide.getChildCount(); i++) {
			android.view.View b = guide.getChildAt(i).findViewById(R.id.viewpage_item_btn);
			if (b.getVisibility() == android.view.View.VISIBLE) {
				enter = b;
			}
		}
		tap(enter);
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void homeTabShowsBannersTagsSectionsAndMoreProducts() throws Exception {
		final MainActivity main = startWithShop();
		final ListView list = (ListView) main.findViewById(R.id.list);
		final RadioGroup banners = (RadioGroup) main.findViewById(R.id.main_buyfood_group);
		final GridView tags = (GridView) main.findViewById(R.id.main_buyfood_grid);
		waitFor(() -> banners.getChildCount() == 3
				&& tags.getAdapter().getCount() == 5 && list.getAdapter().getCount() > 2);
		final int rows = list.getAdapter().getCount();
		// scrolled to its end, tapping "load more" appends the shop's other products
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		tap((android.view.View) list.findViewById(R.id.load_more).getParent());
		waitFor(() -> list.getAdapter().getCount() > rows);
	}

	@Test
	public void aNewerVersionOnTheServerOpensTheUpdateDialog() throws Exception {
		backend.store.catalog.getAsJsonObject("version").addProperty("versionCode", "99");
		try {
			startWithShop();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		} finally {
			backend.store.catalog.getAsJsonObject("version").addProperty("versionCode", "1");
		}
	}
}
