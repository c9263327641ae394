/*
 * Robolectric tests of the address screens, driven through their views. Each test signs in its own
 * user, so stored addresses start empty. Every activity is built from the intent the previous
 * screen started, and results are handed back explicitly with receiveResult. The shared helpers
 * fill, saved and atShop carry this. The tests cover adding, setting the default, editing and
 * deleting from the profile entry, the form's field checks, a server-side phone rejection, and
 * SelectAddressActivity handing an address back.
 */
package com.valvavan.dailuobo;

import static com.valvavan.dailuobo.CouponTest.row;
import static com.valvavan.dailuobo.CouponTest.rows;
import static com.valvavan.dailuobo.CouponTest.signIn;
import static com.valvavan.dailuobo.CouponTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.AddressEntity;

public class AddressTest extends AppTest {

	/** Opens the form that the screen started, fills it (area: row of the shop's areas) and saves it. */
	static AddAddressActivity fill(Activity from, String name, String phone, int area, String address, boolean isDefault) throws Exception {
		// The form is built from the last intent the given screen started, so the caller must tap
		// the add or edit control just before calling this.
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.addaddress_name)).setText(name);
		((EditText) add.findViewById(R.id.addaddress_tel)).setText(phone);
		((EditText) add.findViewById(R.id.addaddress_address)).setText(address);
		((ToggleButton) add.findViewById(R.id.addaddress_togbtn)).setChecked(isDefault);
		// Passing -1 leaves the area untouched: on an edit it keeps the stored area, and on a new
		// form it leaves the area unchosen.
		if (area >= 0) {
			tap(add.findViewById(R.id.addaddress_selectshop_layout));
			Intent asked = shadowOf(add).getNextStartedActivity();
			SelectShopActivity areas = Robolectric.buildActivity(SelectShopActivity.class, asked).setup().get();
			final ListView list = (ListView) areas.findViewById(R.id.selectshop_list);
			// The areas load asynchronously; three rows is what the test data is expected to give.
			waitFor(() -> rows(list) == 3);
			// The clicked position is area + 1, because the list's first position is not an area
			// row.
			list.performItemClick(null, area + 1, area + 1);
			// The chosen area is given to the form as the result of the area screen.
			shadowOf(add).receiveResult(asked, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		}
		// On invalid input the form stays open and shows a toast, which the validation test reads.
		tap(add.findViewById(R.id.addaddress_btn));
		return add;
	}

	/** The user's pickup shop, as a returning user has it. */
	static void atShop() {
		// Writes the shop id and name into the preferences the app reads, so the screens see a
		// chosen shop without going through the home page.
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopID, "1001");
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopName, "鼓楼店");
	}

	/** Saves the form and hands its result back to the screen that opened it. */
	static void saved(AddAddressActivity add, Activity from) throws Exception {
		// Saving is asynchronous; the form finishes only after it is accepted, and its result is
		// then handed to the opening screen as a real return would be.
		waitFor(() -> add.isFinishing());
		shadowOf(from).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	@Test
	public void addressesFromMeAreAddedInAnAreaOfTheShopMadeDefaultAndDeleted() throws Exception {
		// The backend's record for this user; its addresses array is read directly to check what
		// was stored.
		JsonObject user = signIn("13900000141");
		MainActivity main = HomeTest.startWithShop();
		CommentTest.meEntry(main, R.id.me_address_layout);
		AddressActivity a = Robolectric.buildActivity(AddressActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.address_list);
		// A new user has no addresses, so the empty-state layout shows first.
		waitFor(() -> a.findViewById(R.id.address_nodata_layout).getVisibility() == View.VISIBLE);

		tap(a.findViewById(R.id.address_btn));
		saved(fill(a, "张三", "13900000141", 1, "3栋201", true), a);
		waitFor(() -> rows(list) == 1);
		// Expected row text: the shop name, the name with the phone, the area followed by the
		// typed address, and the default label.
		assertEquals("鼓楼店", text(row(list, 0), R.id.list_item_title));
		assertEquals("张三  13900000141", text(row(list, 0), R.id.list_item_shop));
		assertEquals("南京鼓楼花园(小区)3栋201", text(row(list, 0), R.id.list_item_address));
		assertEquals("当前默认", text(row(list, 0), R.id.list_item_default));

		tap(a.findViewById(R.id.address_btn));
		saved(fill(a, "李四", "13800000000", 0, "5号", false), a);
		waitFor(() -> rows(list) == 2);
		assertEquals("设置为默认", text(row(list, 1), R.id.list_item_default));
		// Tapping the second row's select control should make it the default and take the label
		// off the first row.
		tap(onScreen(list, 1).findViewById(R.id.list_item_select_layout));
		waitFor(() -> "当前默认".equals(text(row(list, 1), R.id.list_item_default)));
		assertEquals("设置为默认", text(row(list, 0), R.id.list_item_default));
		// Held as a live reference to the stored array, so the later size check sees the delete.
		JsonArray kept = user.getAsJsonArray("addresses");
		assertEquals("0", kept.get(0).getAsJsonObject().get("isDefault").getAsString());
		assertEquals("1", kept.get(1).getAsJsonObject().get("isDefault").getAsString());

		tap(onScreen(list, 1).findViewById(R.id.list_item_edit_layout));
		// Edit with area -1: the stored area stays, the address changes and the row stays default.
		saved(fill(a, "李四", "13800000000", -1, "6号", true), a);
		waitFor(() -> "南京金陵小区(小区)6号".equals(text(row(list, 1), R.id.list_item_address)));
		assertEquals("当前默认", text(row(list, 1), R.id.list_item_default));

		tap(onScreen(list, 0).findViewById(R.id.list_item_delete_layout));
		// Confirms the delete through the dialog's button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_photo).performClick();
		waitFor(() -> rows(list) == 1 && kept.size() == 1);
		assertEquals("李四  13800000000", text(row(list, 0), R.id.list_item_shop));
	}

	@Test
	public void theFormChecksItsFieldsAndTheServerRefusesAPhoneOfOtherThanDigits() throws Exception {
		JsonObject user = signIn("13900000142");
		atShop();
		AddressActivity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// Each case gives a name, a phone and the toast expected: empty name, a name over ten
		// characters, empty phone, and a phone that is too short.
		String[][] cases = { { "", "13900000142", "请输入收件人名称" }, { "一二三四五六七八九十一", "13900000142", "请输入少于10个字的收件人名称" },
				{ "王五", "", "请输入联系人手机号码" }, { "王五", "1390000", "请输入正确的手机号码" } };
		for (String[] c : cases) {
			tap(a.findViewById(R.id.address_btn));
			// A failed save leaves the form open; the next tap on address_btn starts a new form.
			fill(a, c[0], c[1], 0, "1号", true);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		tap(a.findViewById(R.id.address_btn));
		// Valid fields but no area chosen.
		fill(a, "王五", "13900000142", -1, "1号", true);
		assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());

		tap(a.findViewById(R.id.address_btn));
		// Passes the form's own checks, but the reply is expected to refuse it; the form stays
		// open and nothing is stored.
		AddAddressActivity add = fill(a, "王五", "1390000014x", 0, "1号", true);
		waitFor(() -> "手机号码须为11位数字".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertFalse(user.has("addresses") && user.getAsJsonArray("addresses").size() > 0);
	}

	@Test
	public void selectAddressHandsBackANewAddressOrTheOneTapped() throws Exception {
		signIn("13900000143");
		atShop();
		// An empty doorId means no address is marked as the order's current one.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class).putExtra("doorId", "");
		SelectAddressActivity pick = Robolectric.buildActivity(SelectAddressActivity.class, in).setup().get();
		waitFor(() -> pick.findViewById(R.id.address_nodata_layout).getVisibility() == View.VISIBLE);
		tap(pick.findViewById(R.id.selectaddress_btn));
		AddAddressActivity add = fill(pick, "赵六", "13900000143", 2, "8栋", true);
		// Opened from the select screen, the save button reads "save and use".
		assertEquals("保存并使用", text(add.getWindow().getDecorView(), R.id.addaddress_btn));
		saved(add, pick);
		Intent chosen = shadowOf(pick).getResultIntent();
		assertEquals(1, shadowOf(pick).getResultCode());
		assertEquals("山西路公寓", chosen.getStringExtra("area"));
		String doorId = chosen.getStringExtra("doorId");

		// offered again next time, ticked as the order's address; tapping it hands it back
		in.putExtra("doorId", doorId);
		SelectAddressActivity again = Robolectric.buildActivity(SelectAddressActivity.class, in).setup().get();
		final ListView list = (ListView) again.findViewById(R.id.selectaddress_list);
		waitFor(() -> rows(list) == 1);
		assertEquals(true, ((AddressEntity) list.getAdapter().getItem(0)).isSelect());
		list.performItemClick(null, 0, 0);
		// Idles the main looper for 200 ms, so work posted by the click runs before the result is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(1, shadowOf(again).getResultCode());
		assertEquals(doorId, shadowOf(again).getResultIntent().getStringExtra("doorId"));
		assertEquals("赵六", shadowOf(again).getResultIntent().getStringExtra("name"));
		assertEquals("鼓楼店", shadowOf(again).getResultIntent().getStringExtra("shop"));
	}
}
