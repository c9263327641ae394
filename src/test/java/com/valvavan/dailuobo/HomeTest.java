/*
 * Covers app start and the home tab; startWithShop() is also how other test classes bring the app
 * up. splash() runs the splash screen and returns what it starts: the guide on first run, or the
 * main screen once the "nofirst" flag is set. startWithShop() counts "new_background" broadcasts
 * before and after building MainActivity. It waits for a new one, because the theme answer
 * switches back to the home tab and would undo earlier taps. The tests then drive lists, pagers
 * and touch events directly and poll with waitFor until the backend's answers appear.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

/** The start and the home page. */
public class HomeTest extends AppTest {

	/** Starts the splash screen (the app is MyBaseApplication, the screen its splash layout) and returns the screen it opens. */
	static Intent splash() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyBaseApplication);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A single child under content shows the splash layout was set.
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		// A second of main-looper time runs the splash's delayed start of the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(splash).getNextStartedActivity();
	}

	/** How often MainActivity has read an answer without a theme (3015): each time it sends "new_background" and shows the home tab. */
	private static long noThemeAnswers() {
		// The application shadow keeps every broadcast sent so far, so this count only grows;
		// callers compare it against an earlier reading.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "new_background".equals(i.getAction())).count();
	}

	/**
	 * The app as a returning user with a shop starts it: splash, then the main screen's home tab, once its start has
	 * settled (the theme's answer returns to the home tab, so a tab tapped before it would be left again).
	 */
	static MainActivity startWithShop() throws Exception {
		// The "nofirst" flag skips the guide, and the city and shop ids pick the backend's data
		// for the home tab.
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.nofirst, true);
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.CityID, "101");
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopID, "1001");
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopName, "鼓楼店");
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		long before = noThemeAnswers();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The count must exceed the reading taken before this MainActivity was built, so an answer
		// to an earlier instance cannot end the wait.
		waitFor(() -> noThemeAnswers() > before);
		return main;
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainScreenWithFiveTabs() throws Exception {
		Intent next = splash();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewpage);
		// Four guide pages; the last one holds the enter button.
		assertEquals(4, guide.getAdapter().getCount());
		guide.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		android.view.View enter = null;
		// The pager keeps neighbouring pages as children, so the visible button, found on the last
		// page, is the one tapped.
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
		// the banners, the tags and the sections' rows (the list also holds two headers and its footer)
		waitFor(() -> banners.getChildCount() == 3
				&& tags.getAdapter().getCount() == 5 && list.getAdapter().getCount() > 3);
		// The row count after the first load is kept to tell appended rows from a reload.
		final int rows = list.getAdapter().getCount();
		// each section's header shows once, over the row that opens it
		StringBuilder sections = new StringBuilder();
		for (int i = 0; i < rows; i++) {
			// A section's header layout is shown only above its first row, so each name is
			// collected once.
			android.view.View part = onScreen(list, i).findViewById(R.id.list_item_part_layout);
			if (part != null && part.isShown()) {
				sections.append(((TextView) part.findViewById(R.id.list_item_part_name)).getText()).append(' ');
			}
		}
		assertEquals("今日推荐 新鲜水果 ", sections.toString());
		// scrolled to its end, the footer offers more; tapping it appends the shop's other products, its one page
		final TextView footer = toEnd(list);
		assertEquals("加载更多", footer.getText().toString());
		// The tap goes to the footer's parent rather than its text.
		tap((android.view.View) footer.getParent());
		waitFor(() -> list.getAdapter().getCount() > rows && footer.getText().toString().equals("没有更多了"));
		// pulled down from its top, the list reloads its sections and offers those products again, from their first page
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A drag of 990 pixels from near the top in 20 steps of 50, lasting 1050 ms, then
		// released.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 1000; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, 100, 1000, 0));
		// After the reload the list is back to its first-load size and the footer offers more
		// again, which the following tap proves.
		waitFor(() -> list.getAdapter().getCount() == rows && footer.getText().toString().equals("加载更多"));
		tap((android.view.View) toEnd(list).getParent());
		waitFor(() -> list.getAdapter().getCount() > rows);
	}

	/** Scrolls the list to its end as a user would; returns its footer's words. */
	private static TextView toEnd(ListView list) {
		// At most 20 scrolls of 200 pixels, each followed by 50 ms of looper time so the list lays
		// out and can report its end; the loop stops once the last item shows.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// The footer's words are found through the list itself.
		return (TextView) list.findViewById(R.id.load_more);
	}

	@Test
	public void backTwiceLeavesAndTheAppStartsAgainInTheSameProcess() throws Exception {
		MainActivity main = startWithShop();
		// Two back presses in a row finish the main screen.
		for (int i = 0; i < 2; i++) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(main.isFinishing());
		// Starting again in the same process must load the banners anew.
		final RadioGroup banners = (RadioGroup) startWithShop().findViewById(R.id.main_buyfood_group);
		waitFor(() -> banners.getChildCount() == 3);
	}

	@Test
	public void withNoThemeTheTabsShowTheAppsOwnIconsAndWords() throws Exception {
		MainActivity main = startWithShop();
		// Without a theme, the tab's text label is shown and its icon comes from the app's own
		// drawable.
		assertTrue(main.findViewById(R.id.main_head_2_txt).isShown());
		assertEquals(R.drawable.main_maicai_selected_bg,
				shadowOf(((ImageView) main.findViewById(R.id.main_head_1_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aProductHeadlineOpensItsProductFromTheHomePageAndFromALink() throws Exception {
		MainActivity main = startWithShop();
		TextView first = (TextView) main.findViewById(R.id.marqueelayout_one_title);
		waitFor(() -> first.getText().toString().equals("上海青今日特价"));
		tap(main.findViewById(R.id.marqueelayout_layout));
		// The headline carries its product id 501 in the "foodID" extra.
		assertEquals("501", shadowOf(main).getNextStartedActivity().getStringExtra("foodID"));
		// a link "dlb://…?location=1" opens the first headline through MainActivity's own path
		MainActivity link = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("dlb://main?location=1"))).setup().get();
		waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
		Intent product = shadowOf(link).getNextStartedActivity();
		assertEquals(FoodDetialActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("501", product.getStringExtra("foodID"));
	}

	@Test
	public void aNewerVersionOnTheServerOpensTheUpdateDialog() throws Exception {
		// Any version above the app's own triggers the dialog; the finally block restores "1"
		// because the catalog is shared with the other tests.
		backend.store.catalog.getAsJsonObject("version").addProperty("versionCode", "99");
		try {
			startWithShop();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		} finally {
			backend.store.catalog.getAsJsonObject("version").addProperty("versionCode", "1");
		}
	}
}
