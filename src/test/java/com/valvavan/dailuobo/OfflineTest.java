package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;

import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class OfflineTest extends AppTest {

	@Test
	public void offlineTheHomeTabShowsWhatWasCachedOnlineAndTheNoNetworkScreenBefore() throws Exception {
		FindTest.freshDatabase();
		NetworkInfo on = LogTest.networkOff();
		final MainActivity never = HomeTest.startWithShop();
		final View noNetwork = never.findViewById(R.id.main_buyfood_wifi_layout);
		waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, never.findViewById(R.id.list).getVisibility());

		LogTest.networkOn(on);
		MainActivity online = HomeTest.startWithShop();
		final ListView fresh = (ListView) online.findViewById(R.id.list);
		waitFor(() -> fresh.getAdapter() != null && fresh.getAdapter().getCount() > 2);

		LogTest.networkOff();
		MainActivity offline = HomeTest.startWithShop();
		final ListView cached = (ListView) offline.findViewById(R.id.list);
		waitFor(() -> cached.getVisibility() == View.VISIBLE && cached.getAdapter().getCount() == fresh.getAdapter().getCount());
		assertEquals(View.GONE, offline.findViewById(R.id.main_buyfood_wifi_layout).getVisibility());
	}
}
