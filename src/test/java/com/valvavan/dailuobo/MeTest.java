/*
 * Covers the Me tab and the profile screens: what the tab shows for a signed-in user, the detour
 * to login when signed out, editing each profile field and the photo, and how an ended session is
 * handled. Tests seed the backend's user record, start the app with meTab, and follow screens
 * started for a result with opened and back, which hand each result to its starter. picture, crop
 * and turn act for the system: they write images where a camera or crop request asked, answer the
 * crop, and move birthday wheels with the change notice a finger would cause. Server-side effects
 * are awaited on the user JsonObject that signIn returns.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.MessageEntity;
import com.valvavan.dailuobo.fragment.MeFragment;
import com.valvavan.dailuobo.sql.SqlHander;

public class MeTest extends AppTest {

	/** Signs the phone's user in on the server and stores its token as LoginActivity does. */
	static JsonObject signIn(String phone) {
		// Goes straight to the backend and skips the login screen; later waits watch the returned
		// record for the app's updates.
		JsonObject u = backend.store.signIn(phone);
		pref(C.TOKEN, u.get("token").getAsString());
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.Logined, true);
		return u;
	}

	static void pref(String key, String value) {
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, key, value);
	}

	static String pref(String key) {
		return ToolSharePerference.getStringData(RuntimeEnvironment.getApplication(), C.fileconfig, key);
	}

	/** Starts the app and opens the me tab. */
	static MeFragment meTab() throws Exception {
		MainActivity main = HomeTest.startWithShop();
		main.findViewById(R.id.main_head_5_layout).performClick();
		// The tab's fragment is looked up among the manager's fragments; an AssertionError follows
		// if the click did not add it.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				return (MeFragment) f;
			}
		}
		throw new AssertionError("no me tab");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the screen that from started for a result. */
	static <T extends Activity> T opened(Activity from, Class<T> screen) {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		// Checks the started screen's class, then builds it with that same intent, which back
		// relies on.
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	/** Hands the finished screen's result back to the one that started it. */
	static void back(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		// from.getIntent() is the intent the screen was started with, so it names the request
		// being answered; code and data are what the screen set before finishing.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The system's part: writes a picture where a camera or crop screen was asked to put it. */
	static void picture(Intent request, int colour) throws Exception {
		// A 60 by 60 bitmap filled with one colour, so pictures from different steps differ; it is
		// saved as JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		// The request must carry EXTRA_OUTPUT as a file Uri; the picture is written to its path.
		try (FileOutputStream out = new FileOutputStream(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static final String CROP = "com.android.camera.action.CROP";

	/** The system's crop screen: puts its picture where asked and answers OK. */
	static void crop(Activity from, int colour) throws Exception {
		IntentForResult crop = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(CROP, crop.intent.getAction());
		picture(crop.intent, colour);
		// Answers OK with no data, so the picture at the requested output path is the only result.
		shadowOf(from).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}
	/** Turns a wheel of the birthday picker as a finger would. */
	static void turn(Dialog d, int id, int value) {
		NumberPicker p = (NumberPicker) d.findViewById(id);
		int old = p.getValue();
		// setValue on its own does not call the change listener, so the listener is called by hand
		// with the old and new value.
		p.setValue(value);
		shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
	}

	@Test
	public void meTabShowsProfileBadgesAndDotAndOpensItsEntries() throws Exception {
		JsonObject u = signIn("13900000001");
		// Five orders with these statuses; the two of status 12 give the 2 in the expected line.
		for (String status : new String[] { "1", "2", "4", "12", "12" }) {
			backend.store.orders(u).add(new JsonParser().parse("{'orderNo':'" + status + "','status':'" + status + "'}"));
		}
		// Two coupons, of which the tab counts one.
		u.add("coupons", new JsonParser().parse("[{'status':'1','expireDate':'2099-01-01'},{'status':'2','expireDate':'2099-01-01'}]"));
		MessageEntity m = new MessageEntity();
		m.setTitle("到货了");
		m.setCreateTime(System.currentTimeMillis());
		// The unread stored message is expected to show as the dot drawable on the top-right icon.
		SqlHander.getInstance(RuntimeEnvironment.getApplication()).insertMessage(m);
		MeFragment me = meTab();
		MainActivity main = (MainActivity) me.getActivity();
		final View v = me.getView();
		waitFor(() -> text(v, R.id.me_name).equals("139****0001"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.me_login_layout).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.me_unlogin_layout).getVisibility());
		assertEquals("普通会员 1张 0.00元 1 1 2 gone", text(v, R.id.me_level) + " " + text(v, R.id.me_coupon) + " "
				+ text(v, R.id.me_balance) + " " + text(v, R.id.me_paynum) + " " + text(v, R.id.me_getnum) + " "
				+ text(v, R.id.me_sendproductnum) + (v.findViewById(R.id.me_backnum).getVisibility() == View.GONE ? " gone" : ""));
		assertEquals(R.drawable.main_msg_point_click_style,
				shadowOf(((ImageView) v.findViewById(R.id.top_right_image)).getDrawable()).getCreatedFromResId());

		// Reset so the wait below sees only the share dialog this tap opens.
		ShadowAlertDialog.reset();
		tap(v.findViewById(R.id.me_share_layout));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertFalse(ShadowToast.showedToast("分享成功")); // nothing is shared unless a test sets the stand-in
		// The flag is static, and the finally clears it so a failed click cannot leave sharing
		// succeeding for later tests.
		ShareAction.testShareSucceeds = true;
		try {
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		} finally {
			ShareAction.testShareSucceeds = false;
		}
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The stored share text ends with the backend's share page.
		assertEquals("新鲜蔬菜，就近自提，" + backend.base + "page/share", pref(C.ShareText));

		// entries and screens are parallel: tapping entries[i] must start screens[i], so the two
		// arrays need the same length and order.
		int[] entries = { R.id.me_order_layout, R.id.me_order_pingjia_layout, R.id.me_order_shouhou_layout,
				R.id.me_coupon_layout, R.id.me_address_layout, R.id.me_kefu_layout, R.id.me_agreement_layout,
				R.id.me_setting_layout, R.id.rl_me_find, R.id.top_right_layout, R.id.me_login_layout };
		Class<?>[] screens = { OrderListActivity.class, MyEvaluateActivity.class, ServiceActivity.class,
				MyCouponActivity.class, AddressActivity.class, FeedBackActivity.class, AgreementActivity.class,
				SettingActivity.class, FindActivity.class, MessageActivity.class, PersonInfoActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tap(v.findViewById(entries[i]));
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void signedOutTheTabAsksForLoginThenGoesOn() throws Exception {
		MeFragment me = meTab();
		MainActivity main = (MainActivity) me.getActivity();
		View v = me.getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.me_unlogin_layout).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.me_login_layout).getVisibility());
		// Signed out, an order entry first starts the login screen for a result.
		tap(v.findViewById(R.id.me_order_quhuo_layout));
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		signIn("13900000003");
		// Result code 1 is the login screen's success answer; on it the tab goes on to the orders
		// list at index 2.
		shadowOf(main).receiveResult(login.intent, 1, null);
		Intent orders = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(2, orders.getIntExtra("index", -1));
		assertEquals(View.VISIBLE, v.findViewById(R.id.me_login_layout).getVisibility());
	}

	@Test
	public void profileChangesAreStoredAndShownAgain() throws Exception {
		final JsonObject u = signIn("13900000002");
		MeFragment me = meTab();
		MainActivity main = (MainActivity) me.getActivity();
		final View v = me.getView();
		waitFor(() -> text(v, R.id.me_name).equals("139****0002"));
		tap(v.findViewById(R.id.me_login_layout));
		final PersonInfoActivity info = opened(main, PersonInfoActivity.class);

		tap(info.findViewById(R.id.personinfo_name_layout));
		final EditPersonNameActivity edit = opened(info, EditPersonNameActivity.class);
		((EditText) edit.findViewById(R.id.editname_name)).setText("小 萝卜");
		// The name is typed with an inner space and comes back without it, as the last checks
		// show.
		tap(edit.findViewById(R.id.editname_btn));
		waitFor(edit::isFinishing);
		back(info, edit);

		tap(info.findViewById(R.id.personinfo_sex_layout));
		SelectSexActivity sex = opened(info, SelectSexActivity.class);
		ListView sexes = (ListView) sex.findViewById(R.id.selectsex_list);
		// Row 1 of the list, later shown as 女.
		sexes.performItemClick(null, 1, 1);
		back(info, sex);
		// Waits until the server record carries the gander field, meaning the update has landed.
		waitFor(() -> u.has("gander"));

		tap(info.findViewById(R.id.personinfo_birthday_layout));
		Dialog d = ShadowDialog.getLatestDialog();
		// Year, month and day wheels; month 5 is shown padded as 05.
		turn(d, R.id.timepicker_item_year, 1990);
		turn(d, R.id.timepicker_item_month, 5);
		turn(d, R.id.timepicker_item_day, 20);
		d.findViewById(R.id.dialog_item_sure).performClick();
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.personinfo_birth).equals("1990-05-20"));

		// SelectHomeActivity's list comes from getCityList (the city helper's call); its result is handed back here.
		tap(info.findViewById(R.id.personinfo_home_layout));
		IntentForResult home = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(SelectHomeActivity.class.getName(), home.intent.getComponent().getClassName());
		// Hands back what the city screen would: an address and a city id.
		shadowOf(info).receiveResult(home.intent, 1, new Intent().putExtra("address", "苏州").putExtra("id", "102"));
		waitFor(() -> u.has("address"));

		// Registers MediaScanner under the media authority before any photo is taken.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		tap(info.findViewById(R.id.personinfo_photo_layout));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_camera).performClick();
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		// The camera's part: a red picture at its output path and an OK answer, after which the
		// app asks for a crop.
		picture(camera.intent, Color.RED);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The blue crop is what gets uploaded; the wait is for a photo on the server record.
		crop(info, Color.BLUE);
		waitFor(() -> u.has("photo"));
		String first = u.get("photo").getAsString();

		// A green picture in the app's external files plays the gallery item picked below.
		File chosen = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "garden.jpg");
		picture(new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(chosen)), Color.GREEN);
		tap(info.findViewById(R.id.personinfo_photo_layout));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_photo).performClick();
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		// The crop request after a pick is started asynchronously, so the test waits for it before
		// answering.
		waitFor(() -> CROP.equals(shadowOf(info).peekNextStartedActivityForResult().intent.getAction()));
		crop(info, Color.YELLOW);
		// The second upload has to change the stored photo URL.
		waitFor(() -> !u.get("photo").getAsString().equals(first));

		tap(info.findViewById(R.id.btn_back_layout));
		back(main, info);
		// Back on the main screen, the photo preference catches up with the server's value.
		waitFor(() -> pref(C.Photo).equals(u.get("photo").getAsString()));
		tap(v.findViewById(R.id.me_login_layout));
		View again = opened(main, PersonInfoActivity.class).getWindow().getDecorView();
		assertEquals("小萝卜 女 1990-05-20 苏州", text(again, R.id.personinfo_name) + " " + text(again, R.id.personinfo_sex)
				+ " " + text(again, R.id.personinfo_birth) + " " + text(again, R.id.personinfo_home));
		// The tab shows the new name as well.
		assertEquals("小萝卜", text(v, R.id.me_name));
	}

	@Test
	public void anEmptyNameAndACancelledCameraSendNothingAndAnEndedSessionUndoesTheChange() throws Exception {
		JsonObject u = signIn("13900000004");
		// Seeds a previous sex on both server and device so the later undo can be seen.
		u.addProperty("gander", "男");
		pref(C.Gander, "男");
		EditPersonNameActivity edit = Robolectric.buildActivity(EditPersonNameActivity.class,
				new Intent().putExtra("name", "阿明")).setup().get();
		((EditText) edit.findViewById(R.id.editname_name)).setText(" ");
		// A name of spaces alone is refused with a toast and the screen stays open.
		tap(edit.findViewById(R.id.editname_btn));
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		final PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		tap(info.findViewById(R.id.personinfo_photo_layout));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_camera).performClick();
		// A cancelled camera answer starts no crop and uploads nothing.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(u.has("photo"));

		// The server does not know this token, so the sex update below fails.
		pref(C.TOKEN, "ended");
		tap(info.findViewById(R.id.personinfo_sex_layout));
		SelectSexActivity sex = opened(info, SelectSexActivity.class);
		((ListView) sex.findViewById(R.id.selectsex_list)).performItemClick(null, 1, 1);
		back(info, sex);
		// The failed change is undone on screen, the server value is unchanged, and an error
		// dialog shows the 1001 message.
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.personinfo_sex).equals("男"));
		assertEquals("男", u.get("gander").getAsString());
		assertEquals(info.getString(R.string.error_code_1001), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_item_msg));

		final Dialog stale = ShadowDialog.getLatestDialog(); // the profile screen's, still showing
		MeFragment me = meTab();
		// Opening the Me tab loads the profile with the ended token; the wait accepts only a new,
		// showing dialog with a dialog_item_btn, which tells it from the stale one.
		waitFor(() -> ShadowDialog.getLatestDialog() != stale
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_btn) != null && ShadowDialog.getLatestDialog().isShowing());
		// Confirming signs the user out and starts the login screen.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_btn));
		assertFalse(ToolSharePerference.getBooleanData(info, C.fileconfig, C.Logined));
		assertEquals(LoginActivity.class.getName(), shadowOf(me.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}
}
