/*
 * Drives the app's log path end to end: a tap on the feedback screen starts UpLoadLogService,
 * runUploads plays the system's part and runs each started service in turn, and the asserts read
 * the logs the backend stored. networkOff and networkOn bracket an offline stretch in which taps
 * are queued instead of sent, and a crash fed to the installed handler joins the same queue. Once
 * online, each upload carries the oldest queued entry ahead of its own, which is why two taps
 * after the outage store four logs.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.error.CrashHandler;
import com.valvavan.dailuobo.service.UpLoadLogService;
import com.valvavan.dailuobo.util.HttpHelper;

public class LogTest extends AppTest {

	/** Runs the log uploads the app has started, as the system runs an IntentService; returns how many. */
	static int runUploads() {
		Application app = RuntimeEnvironment.getApplication();
		int n = 0;
		// The loop takes started services until none remain, so it also consumes intents left by
		// earlier steps; n counts only the services actually run.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; n++) {
			assertEquals(UpLoadLogService.class.getName(), i.getComponent().getClassName());
			// handleIntent does the service's work on this thread, so the upload has reached the
			// backend before the next intent is taken.
			Robolectric.buildIntentService(UpLoadLogService.class, i).create().handleIntent();
		}
		return n;
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Marks the network off; returns the network that was on, for networkOn. */
	static NetworkInfo networkOff() {
		NetworkInfo on = connectivity().getActiveNetworkInfo();
		// A null active network is what the app sees as offline.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		return on;
	}

	static void networkOn(NetworkInfo on) {
		shadowOf(connectivity()).setActiveNetworkInfo(on);
	}

	private static JsonObject lastLog() {
		// Assumes at least one stored log; an empty list fails here on index -1.
		return backend.store.logs.get(backend.store.logs.size() - 1).getAsJsonObject();
	}

	@Test
	public void aTapIsLoggedAndUploadedGzipWithTheUsersToken() throws Exception {
		freshDatabase();
		MessageTest.signIn("13800000021");
		FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		int before = backend.store.logs.size();
		tap(feedBack.findViewById(R.id.feedback_service_layout));
		assertEquals(1, runUploads());
		assertEquals(before + 1, backend.store.logs.size());
		assertEquals("500503", lastLog().get("mID").getAsString());
		assertEquals(backend.store.users.get("13800000021").get("token").getAsString(), lastLog().get("token").getAsString());

		// A gzip post of an empty object, sent without the app, is answered with code 1002.
		JSONObject empty = new JSONObject(HttpHelper.sendRequestPostUseGzip(C.LogUrl + "uploadLogMsg.cgi", "{}"));
		assertEquals("1002", empty.getString("code"));
	}

	@Test
	public void offlineLogsAndCrashesAreQueuedAndSentWithTheNextLogsOnline() throws Exception {
		freshDatabase();
		FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		NetworkInfo on = networkOff();
		tap(feedBack.findViewById(R.id.feedback_service_layout));
		// Offline, the tap is queued and no upload service is started.
		assertEquals(0, runUploads());
		networkOn(on);

		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler(); // by MyBaseApplication
		assertTrue(installed instanceof CrashHandler);
		installed.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		int before = backend.store.logs.size();
		tap(feedBack.findViewById(R.id.feedback_service_layout)); // the oldest queued log, then this one
		tap(feedBack.findViewById(R.id.feedback_service_layout)); // the crash, then this one
		assertEquals(4, runUploads());
		assertEquals(before + 4, backend.store.logs.size());
		// The entry at before is the log queued while offline, and before + 2 is the crash,
		// matching the order the two taps send them in.
		assertEquals("500503", backend.store.logs.get(before).getAsJsonObject().get("mID").getAsString());
		assertTrue(backend.store.logs.get(before + 2).getAsJsonObject().get("error").getAsString().contains("boom"));
		tap(feedBack.findViewById(R.id.feedback_service_layout));
		assertEquals(1, runUploads()); // the queue is empty
	}
}
