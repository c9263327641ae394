package com.valvavan.dailuobo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import backend.Backend;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.sql.SqlHander;

/** Base of the tests that run the app against the replacement backend, started once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.start();
	}

	/** Runs the main looper, letting background requests finish, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		assertTrue("timed out", condition.call());
	}

	/** Taps a control as a user would: it must show, at a size a finger can hit (16 px at least). */
	protected static void tap(View v) {
		assertTrue(v + " does not show", v.isShown());
		assertTrue(v + " is " + v.getWidth() + "x" + v.getHeight() + " px", v.getWidth() >= 16 && v.getHeight() >= 16);
		v.performClick();
	}

	/** The row at list position i (headers counted) as the list shows it, scrolled into sight as a user would. */
	protected static View onScreen(final ListView list, final int i) throws Exception {
		list.setSelection(i);
		waitFor(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= i
				&& i - list.getFirstVisiblePosition() < list.getChildCount());
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/**
	 * Opens the screen, lets the user do what before does, and leaves it while its first request waits on a server of
	 * this machine that takes it and does not answer; then its requests fail as on a lost connection. Fails if the
	 * app crashes on the way, on the main thread or on a background one.
	 */
	protected static <T extends Activity> void leaveBeforeAnswer(Class<T> screen, Intent in, Consumer<T> before) throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		String url = C.Url;
		try {
			try (ServerSocket server = new ServerSocket(0)) {
				server.setSoTimeout(10000);
				C.Url = "http://127.0.0.1:" + server.getLocalPort() + "/";
				ActivityController<T> opened = Robolectric.buildActivity(screen, in).setup();
				try (Socket first = server.accept()) {
					before.accept(opened.get());
					opened.pause().stop().destroy();
				}
			} finally {
				C.Url = url;
			}
			// requests run one after another: this one comes after their replies are handed to the main thread
			AtomicBoolean handled = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> new Handler(Looper.getMainLooper()).post(() -> handled.set(true)));
			waitFor(handled::get);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(app);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	/** Points the app at a port of this machine that nothing listens on; returns the server's address, to put back. */
	protected static String noServer() throws Exception {
		String url = C.Url;
		try (ServerSocket closed = new ServerSocket(0)) {
			C.Url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		return url;
	}

	/** How many receivers of this kind are registered with the system. */
	protected static long receivers(Class<?> kind) {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> kind.isInstance(w.broadcastReceiver)).count();
	}

	/**
	 * A new install's database: the app's SqlHander is a singleton that would outlive the test. The new one replaces
	 * the old in one step: a request an earlier test left running could otherwise open its own (on its own, old
	 * database) while the singleton is empty, in place of this test's; it keeps using the old one, left open.
	 */
	static void freshDatabase() throws Exception {
		Field f = SqlHander.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		Constructor<SqlHander> open = SqlHander.class.getDeclaredConstructor(Context.class);
		open.setAccessible(true);
		f.set(null, open.newInstance(RuntimeEnvironment.getApplication()));
	}

	/** The system's media store as far as the camera intent asks it: a scanned file keeps its file URI. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
