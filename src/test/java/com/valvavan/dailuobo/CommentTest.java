/*
 * Drives the rating and after-sales screens through Robolectric the way a user would, then checks
 * what each step leaves in the test server's JSON records. The helpers build the user's input:
 * writePhoto puts a small JPEG on disk, pickPhoto feeds such a file to a photo grid through the
 * gallery flow, tapStar sends a touch at a chosen star, and meEntry opens an entry of the me tab.
 * Users and orders come from OrderTest's signIn and order. The tests then edit those records
 * directly to play the shop's part, such as adding a reply or marking a request handled.
 * Robolectric only records started activities, so a result from one screen is handed back to its
 * caller with receiveResult.
 */
package com.valvavan.dailuobo;

import static com.valvavan.dailuobo.OrderTest.next;
import static com.valvavan.dailuobo.OrderTest.order;
import static com.valvavan.dailuobo.OrderTest.rows;
import static com.valvavan.dailuobo.OrderTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class CommentTest extends AppTest {

	/** A photo file as the camera or the gallery leaves it. */
	static void writePhoto(File f) throws Exception {
		// FileOutputStream cannot create missing directories, so the parent (for example DCIM
		// under external storage) is made first.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 64x48 bitmap saved as JPEG gives a real image file, so code that decodes or
			// uploads the photo gets valid data. A JPEG file starts with the byte 0xFF, which the
			// rating test later reads back from the uploaded copy.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Taps the add tile of a photo grid and picks one photo from the gallery. */
	static void pickPhoto(Activity a, GridView grid) throws Exception {
		// The add tile is the grid's last item, so its position is the adapter count minus one;
		// with no photos yet that is position 0.
		shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_photo).performClick();
		// The gallery request is taken from the activity's started-for-result queue; its intent is
		// needed again to deliver the result to the same request.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
		writePhoto(f);
		// The picked photo comes back as the result's data Uri, pointing at the file just written.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** Opens an entry of the me tab as a user does: the tab in the bottom bar, then the entry. */
	static void meEntry(MainActivity main, int entry) throws Exception {
		tap(main.findViewById(R.id.main_head_5_layout));
		// Runs the main thread's pending work so the switch to the me tab is done before its entry
		// is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		tap(main.findViewById(entry));
	}

	/** Taps the given star (1-5) of a rating bar where a finger would. */
	static void tapStar(RatingBar bar, int star) {
		// A bar that is hidden or not laid out would swallow the touch, so the test fails here
		// with a clear message rather than later on a wrong rating.
		assertTrue(bar + " does not show", bar.isShown());
		int w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		// Each star needs at least 16 px, so a bar measured at zero size is caught before its
		// coordinates are computed.
		assertTrue("stars of " + w + "x" + bar.getHeight() + " px", w >= 16 * bar.getNumStars() && bar.getHeight() >= 16);
		// Aims three quarters into the chosen star's slot. Example: 160 px inside the padding, 5
		// stars, star 3 gives 160 * 2.75 / 5 = 88, inside the third slot (64 to 96 px).
		float x = bar.getPaddingLeft() + w * (star - 0.25f) / bar.getNumStars();
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		// The finger is lifted 50 ms after it goes down, at the same point, so the bar reads one
		// tap rather than a drag.
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		bar.dispatchTouchEvent(down);
		bar.dispatchTouchEvent(up);
		// Obtained events come from a shared pool and are returned to it once dispatched.
		down.recycle();
		up.recycle();
	}

	/**
	 * Returns the list of the i-th fragment the screen's fragment manager holds; the tests use
	 * index 0 for orders still to rate and index 1 for rated ones.
	 */
	static ListView tab(MyEvaluateActivity a, int i) {
		Fragment f = a.getSupportFragmentManager().getFragments().get(i);
		return (ListView) f.getView().findViewById(R.id.ls_evaluate);
	}

	/** "我的" → 评价: rate an order with stars, text and a photo; it moves to the rated tab and shows its rating. */
	@Test
	public void rateAnOrderThenSeeTheRating() throws Exception {
		JsonObject user = signIn("13900000201");
		JsonObject o = order(user, "201612150041", "1", "4", 120);
		MainActivity main = HomeTest.startWithShop();
		meEntry(main, R.id.me_order_pingjia_layout);
		final MyEvaluateActivity mine = next(main, MyEvaluateActivity.class);
		final ListView toRate = tab(mine, 0);
		// The to-rate list must show the one order, and its tab header must count 1, before the
		// row is tapped.
		waitFor(() -> rows(toRate) == 1 && "1".equals(((TextView) mine.findViewById(R.id.tv_head_1_num)).getText().toString()));
		tap(onScreen(toRate, 1).findViewById(R.id.list_item_operation));
		// Peeked, not taken, so next can still open the rating screen from it, and the same intent
		// later carries the screen's result back to the list.
		Intent rating = shadowOf(mine).peekNextStartedActivity();
		final EvaluateActivity rate = next(mine, EvaluateActivity.class);
		final ListView goods = (ListView) rate.findViewById(R.id.evaluate_list);
		waitFor(() -> rows(goods) == 2);
		// Row 1 is a goods row with its rating bar; row 2 is the form with text, photos and the
		// submit button.
		tapStar((RatingBar) onScreen(goods, 1).findViewById(R.id.list_item_ratingbar), 3);
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the bar again after the main thread is idle, so the 3 must have come from the
		// touch handling rather than being set directly.
		assertEquals(3, ((RatingBar) onScreen(goods, 1).findViewById(R.id.list_item_ratingbar)).getProgress());
		View form = onScreen(goods, 2);
		((EditText) form.findViewById(R.id.evaluate_edit)).setText("新鲜，分量足");
		pickPhoto(rate, (GridView) form.findViewById(R.id.evaluate_grid));
		tap(onScreen(goods, 2).findViewById(R.id.evaluate_btn));
		// The server's order status changes once the rating is stored, and the rating screen
		// closes itself after a successful submit.
		waitFor(() -> "6".equals(o.get("status").getAsString()) && rate.isFinishing());
		// The rating screen's result code and intent are delivered to the list for the request
		// that opened it, as the system would on return.
		shadowOf(mine).receiveResult(rating, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
		waitFor(() -> rows(tab(mine, 0)) == 0 && rows(tab(mine, 1)) == 1
				&& "1".equals(((TextView) mine.findViewById(R.id.tv_head_2_num)).getText().toString()));
		JsonObject c = o.getAsJsonObject("comment");
		// The stored stars hold the 3 given by the tap alongside a 5 that the test never set.
		assertEquals("[5,3]", c.get("stars").toString());
		try (InputStream in = new URL(c.get("imgs").getAsString()).openStream()) {
			// Fetching the stored image URL must give the uploaded JPEG, whose first byte is 0xFF.
			assertEquals(0xff, in.read());
		}

		// the shop answers; the rated tab marks it until the rating is seen
		c.addProperty("reply", "感谢惠顾");
		// With alreadySee at "1" the rated row shows its marker dot until the rating's detail is
		// opened.
		o.addProperty("alreadySee", "1");
		// A fresh screen loads the lists again, so they show the reply and flag just written to
		// the record.
		final MyEvaluateActivity again = Robolectric.buildActivity(MyEvaluateActivity.class).setup().get();
		final ListView rated = tab(again, 1);
		waitFor(() -> rows(rated) == 1 && rows(tab(again, 0)) == 0);
		// Switches to the rated tab so its rows are the ones on screen.
		tap(again.findViewById(R.id.main_head_2_layout));
		View row = onScreen(rated, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_point).getVisibility());
		// its 完成 stamp shows the completed picture
		assertEquals(R.drawable.orderdetial_ok_bg, shadowOf(row.findViewById(R.id.list_item_ok).getBackground()).getCreatedFromResId());
		tap(row.findViewById(R.id.list_item_operation));
		final EvaluateDetailActivity seen = next(again, EvaluateDetailActivity.class);
		waitFor(() -> "新鲜，分量足".equals(((TextView) seen.findViewById(R.id.evaluatedetail_content)).getText().toString()));
		assertEquals("感谢惠顾", ((TextView) seen.findViewById(R.id.tv_service_comment)).getText().toString());
		// Opening the detail sets the server's flag back to "0", so the marker would no longer
		// show.
		assertEquals("0", o.get("alreadySee").getAsString());
		GridView photos = (GridView) seen.findViewById(R.id.evaluatedetail_grid);
		shadowOf(photos).performItemClick(0);
		// Tapping the first photo opens the full-size viewer with the image URL passed in its
		// "image" extra.
		assertEquals(c.get("imgs").getAsString(), next(seen, ShowBigImageActivity.class).getIntent().getStringExtra("image"));
		tap(seen.findViewById(R.id.btn_back_layout));
		assertTrue(seen.isFinishing());
	}

	/**
	 * Opens the rating screen and leaves it before its lists get their answers; the count of
	 * registered receivers of both kinds must be back where it started, so neither the screen nor
	 * its rated list stays registered.
	 */
	@Test
	public void ratingsLeftBeforeTheirListsAnswerStopListening() throws Exception {
		signIn("13900000204");
		long screen = receivers(MyEvaluateActivity.MyReceiver.class);
		long rated = receivers(com.valvavan.dailuobo.fragment.EvaluatedFragment.MyReceiver.class);
		leaveBeforeAnswer(MyEvaluateActivity.class, null, mine -> { });
		assertEquals(screen, receivers(MyEvaluateActivity.MyReceiver.class));
		assertEquals(rated, receivers(com.valvavan.dailuobo.fragment.EvaluatedFragment.MyReceiver.class));
	}

	/** Rating needs text; an order already rated is refused. */
	@Test
	public void ratingNeedsTextAndIsRefusedTwice() throws Exception {
		JsonObject user = signIn("13900000202");
		JsonObject o = order(user, "201612150051", "1", "6", 120);
		// Starts the rating screen directly with the order id and type it expects, skipping the
		// list.
		Intent i = new Intent().putExtra("orderID", "201612150051").putExtra("type", "1");
		final EvaluateActivity rate = Robolectric.buildActivity(EvaluateActivity.class, i).setup().get();
		final ListView goods = (ListView) rate.findViewById(R.id.evaluate_list);
		waitFor(() -> rows(goods) == 2);
		View form = onScreen(goods, 2);
		// Submitting with empty text is stopped on the device with a length hint, and nothing is
		// sent.
		tap(form.findViewById(R.id.evaluate_btn));
		assertEquals("请输入1~100个字", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.evaluate_edit)).setText("再评一次");
		tap(form.findViewById(R.id.evaluate_btn));
		// The order's status is already "6", so with valid text the server refuses it and the
		// screen shows the generic submit error.
		waitFor(() -> rate.getString(R.string.error_submit).equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open and no comment has been added to the order.
		assertTrue(!rate.isFinishing() && !o.has("comment"));
	}

	/** "我的" → 售后: a request on a picked-up order with a camera photo; deleted once the shop has handled it. */
	@Test
	public void afterSalesRequestThenDeleteWhenHandled() throws Exception {
		JsonObject user = signIn("13900000203");
		order(user, "201612150061", "1", "4", 120);
		MainActivity main = HomeTest.startWithShop();
		meEntry(main, R.id.me_order_shouhou_layout);
		ServiceActivity services = next(main, ServiceActivity.class);
		// The top-right button of the after-sales list opens the order list from which a request
		// is started.
		tap(services.findViewById(R.id.top_right_layout));
		final OrderListActivity orders = next(services, OrderListActivity.class);
		final ListView list = (ListView) orders.findViewById(R.id.orderlist_list);
		waitFor(() -> rows(list) == 1);
		tap(onScreen(list, 1).findViewById(R.id.list_item_service));
		final AddServiceActivity add = next(orders, AddServiceActivity.class);

		// Submitting checks the description before the photos, so the two toasts appear in this
		// order.
		tap(add.findViewById(R.id.top_right_layout));
		assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addservice_content)).setText("苹果有一个坏了");
		tap(add.findViewById(R.id.top_right_layout));
		assertEquals("请选择至少一张图片", ShadowToast.getTextOfLatestToast());
		// Registers the test's MediaScanner as the MediaStore provider before the camera is used,
		// so the app's media-store calls for the new photo go to it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		GridView grid = (GridView) add.findViewById(R.id.addservice_grid);
		// The grid is empty apart from its add tile, so position 0 is the add tile.
		shadowOf(grid).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_camera).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes nothing itself here: the test writes the photo to the output Uri that
		// the capture intent carries in its clip data.
		writePhoto(new File(camera.getClipData().getItemAt(0).getUri().getPath()));
		// A camera returns no data when it was given an output file, so the result intent is null.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		tap(add.findViewById(R.id.top_right_layout));
		waitFor(() -> add.isFinishing());
		JsonObject t = user.getAsJsonArray("services").get(0).getAsJsonObject();
		// A new request is stored with status "1" and exactly one picture in its comma-separated
		// pics.
		assertEquals("1", t.get("status").getAsString());
		assertEquals(1, t.get("pics").getAsString().split(",").length);

		// A fresh list screen so the new request is loaded from the server.
		final ServiceActivity list2 = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		final ListView tickets = (ListView) list2.findViewById(R.id.service_list);
		waitFor(() -> rows(tickets) == 1);
		shadowOf(tickets).performItemClick(1);
		final ServiceDetailActivity detail = next(list2, ServiceDetailActivity.class);
		waitFor(() -> "处理中".equals(((TextView) detail.findViewById(R.id.servicedetail_status)).getText().toString()));
		// While the request has status "1" the detail shows it in progress and hides the delete
		// button.
		assertEquals(View.GONE, detail.findViewById(R.id.top_right_layout).getVisibility());

		// Marking the request handled on the server and reopening its detail makes the delete
		// button available.
		t.addProperty("status", "2");
		t.addProperty("reply", "已为您退款");
		shadowOf(tickets).performItemClick(1);
		final ServiceDetailActivity handled = next(list2, ServiceDetailActivity.class);
		waitFor(() -> "已处理".equals(((TextView) handled.findViewById(R.id.servicedetail_status)).getText().toString()));
		tap(handled.findViewById(R.id.top_right_layout));
		// Confirms the delete in the dialog; the request must then be gone from the user's record.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_cancel).performClick();
		waitFor(() -> handled.isFinishing());
		assertEquals(0, user.getAsJsonArray("services").size());
	}
}
