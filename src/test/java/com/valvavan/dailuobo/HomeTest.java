package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

public class HomeTest extends AppTest {

	/** The app as a returning user with a shop starts it: splash, then the main screen's home tab. */
	static MainActivity startWithShop() throws Exception {
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.nofirst, true);
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.CityID, "101");
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopID, "1001");
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopName, "鼓楼店");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void homeTabShowsTheShopsBannersAndProducts() throws Exception {
		final MainActivity main = startWithShop();
		final ListView list = (ListView) main.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		System.out.println("rows " + list.getAdapter().getCount());
	}
}
