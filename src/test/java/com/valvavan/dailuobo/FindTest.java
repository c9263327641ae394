/*
 * Tests the Find screen's health articles against the test backend. The screen loads a city's
 * articles, keeps every one of them in the local database through SqlHander, and opens a chosen
 * one in a WebView. The second test posts to getHealthInfo.cgi directly through HttpHelper with
 * the app's CommonParam fields. It checks that only articles newer than a given id and time come
 * back, and that an unknown city is refused.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.fragment.FindFragment;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.HttpHelper;

public class FindTest extends AppTest {
	private static String title(ListView list, int position) {
		// Items must be HealthInfoEntity for this cast to hold.
		return ((HealthInfoEntity) list.getAdapter().getItem(position)).getInfoTitle();
	}

	@Test
	public void findShowsTheCitysNewArticlesAndOpensOne() throws Exception {
		// An emptied database makes the stored count below come only from this load.
		freshDatabase();
		MainActivity main = HomeTest.startWithShop();
		tap(main.findViewById(R.id.rl_me_find));
		FindActivity find = MessageTest.next(main, FindActivity.class);
		final ListView list = (ListView) find.findViewById(R.id.find_list);
		waitFor(() -> list.getAdapter().getCount() == 12); // a page of 10 of the city's 11, header and footer
		assertEquals("番茄炒蛋的营养", title(list, 10)); // newest at the bottom
		// All 11 articles are stored, though the screen shows a page of 10.
		assertEquals(11, SqlHander.getInstance(find).getHealthList("101").size());

		// The row at position 10 is the newest article, h12, so the web screen loads its page
		// under the backend's base address.
		list.performItemClick(null, 10, 0);
		WebActivity web = MessageTest.next(find, WebActivity.class);
		assertEquals("发现", ((TextView) web.findViewById(R.id.top_title)).getText().toString());
		assertEquals(backend.base + "page/health12", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());

		// City 102 is set before the fragment is built, so the fragment loads that city's one
		// article: header, article and footer make 3.
		ToolSharePerference.putStringData(find, C.fileconfig, C.CityID, "102");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get(); // FindFragment has no host in the app
		// commitNow attaches the fragment at once, so find_list exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FindFragment()).commitNow();
		final ListView list2 = (ListView) host.findViewById(R.id.find_list);
		waitFor(() -> list2.getAdapter().getCount() == 3);
		assertEquals("苏州人的一碗头汤面", title(list2, 1));
	}

	@Test
	public void onlyArticlesNewerThanTheNewestKeptAreSentAndAnUnknownCityIsRefused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ToolSharePerference.putStringData(app, C.fileconfig, C.CityID, "101");
		Map<String, String> map = new HashMap<String, String>();
		// An empty id and time ask for every article of the city, 11 of them.
		map.put("infoId", "");
		map.put("infoTime", "");
		CommonParam param = new CommonParam(app);
		JSONArray all = new JSONObject(HttpHelper.sendRequestPost(C.Url + "getHealthInfo.cgi", param.getMapByEntity(param, map)))
				.getJSONArray("data");
		assertEquals(11, all.length());
		// The id h11 and the epoch milliseconds of item 9's creation time, parsed as China-locale
		// local time, describe the newest article held; only h12 is newer.
		map.put("infoId", "h11");
		map.put("infoTime", "" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
				.parse(all.getJSONObject(9).getString("createTime")).getTime());
		JSONArray newer = new JSONObject(HttpHelper.sendRequestPost(C.Url + "getHealthInfo.cgi", param.getMapByEntity(param, map)))
				.getJSONArray("data");
		assertEquals(1, newer.length());
		assertEquals("h12", newer.getJSONObject(0).getString("infoId"));

		// City 999 gets code 1002 and a message naming the city.
		param.setCityId("999");
		JSONObject refused = new JSONObject(HttpHelper.sendRequestPost(C.Url + "getHealthInfo.cgi", param.getMapByEntity(param, map)));
		assertEquals("1002", refused.getString("code"));
		assertTrue(refused.getString("msg").contains("城市"));
	}
}
