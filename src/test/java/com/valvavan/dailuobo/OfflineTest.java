/*
 * Checks the home tab across network changes, and the three starts must run in this order. Offline
 * with an empty database, the tab hides its list and shows the no-network panel, whose retry
 * button toasts the failure. One online start then fills the tag grid. A later offline start has
 * to show that same count of tags, with no panel.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;

import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OfflineTest extends AppTest {

	/** How many tags the home tab shows in its grid (filled from getHomeBannerAndTags), 0 while its list is hidden. */
	private static int tags(MainActivity main) {
		return main.findViewById(R.id.list).getVisibility() != View.VISIBLE ? 0
				: ((GridView) main.findViewById(R.id.main_buyfood_grid)).getAdapter().getCount();
	}

	@Test
	public void offlineTheHomeTabShowsWhatWasCachedOnlineAndTheNoNetworkScreenBefore() throws Exception {
		freshDatabase();
		// Keeps the NetworkInfo that networkOff returns, so that networkOn can restore it later.
		NetworkInfo on = LogTest.networkOff();
		final MainActivity never = HomeTest.startWithShop();
		waitFor(() -> never.findViewById(R.id.list).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, never.findViewById(R.id.main_buyfood_wifi_layout).getVisibility());
		// its retry button, tapped while still offline, says so
		tap(never.findViewById(R.id.main_buyfood_wifi_btn));
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());

		LogTest.networkOn(on);
		final MainActivity online = HomeTest.startWithShop();
		waitFor(() -> tags(online) > 0);

		LogTest.networkOff();
		final MainActivity offline = HomeTest.startWithShop();
		// Compares against the count the online start reached, which the offline start can only
		// match from what was kept while online.
		waitFor(() -> tags(offline) == tags(online));
		assertEquals(View.GONE, offline.findViewById(R.id.main_buyfood_wifi_layout).getVisibility());
	}
}
