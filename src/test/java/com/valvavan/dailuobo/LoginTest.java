/*
 * Tests sign-in by phone and SMS code, sign-in through WeChat with phone binding, and the settings
 * screen (version, cache, about, logout, WeChat bind and unbind). Tests share state through the
 * app's preference file, read and written by pref, and through the test server's users map, which
 * the assertions check. SMS codes are not seen on the device: sendCode asks for one and then finds
 * it in the server's log file. WeChat is simulated by weChat, which installs a package for it and
 * sets the user data UMShareAPI returns; noWeChat clears that after each test so later tests see
 * no WeChat user.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.UMShareAPI;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

public class LoginTest extends AppTest {

	@Before
	public void cityChosen() {
		// A city is chosen before each test; sign-in sends it on, and the first test checks the
		// server user's cityId is "101".
		pref(C.CityID, "101");
	}

	@After
	public void noWeChat() {
		// Clears the simulated WeChat user so it does not carry over to a later test.
		UMShareAPI.testUserData = null;
	}

	@Test
	public void signInWithPhoneAndSmsCodeFromTheMeTab() throws Exception {
		MainActivity main = HomeTest.startWithShop();
		main.findViewById(R.id.main_head_5_layout).performClick();
		tap(main.findViewById(R.id.me_unlogin_layout));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		signIn(login, "13800000001");
		// Login ends with result code 1 and leaves the logged-in flag, token, phone and a chat
		// name of "dlb" plus the phone in preferences.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(ToolSharePerference.getBooleanData(login, C.fileconfig, C.Logined));
		assertEquals(backend.store.users.get("13800000001").get("token").getAsString(), pref(C.TOKEN));
		assertEquals("13800000001", pref(C.Phone));
		assertEquals("101", backend.store.users.get("13800000001").get("cityId").getAsString());
		assertEquals("dlb13800000001", pref(C.HXName));
	}

	@Test
	public void emptyOrShortPhonesWrongOrDeadCodesAndQuickResendsAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView error = (TextView) login.findViewById(R.id.login_error);
		// The phone is checked on the device before a code is sent: empty first, then a number too
		// short.
		tap(login.findViewById(R.id.login_code_txt));
		assertEquals("请输入手机号", error.getText().toString());
		type(login, R.id.login_user, "1380000");
		tap(login.findViewById(R.id.login_code_txt));
		assertEquals("请输入正确手机号", error.getText().toString());

		String phone = "13800000002";
		type(login, R.id.login_user, phone);
		type(login, R.id.login_code, "1234");
		// No code has been sent for this phone yet, so the server answers with the expired-code
		// message.
		tap(login.findViewById(R.id.login_btn));
		waitForToast("您输入的验证码可能已过期,请重新获取验证码");
		String code = sendCode(login, phone);
		// Types a 4-digit code that is sure to differ from the one sent: "4321" if the sent code
		// is "1234", else "1234".
		type(login, R.id.login_code, code.equals("1234") ? "4321" : "1234");
		tap(login.findViewById(R.id.login_btn));
		waitForToast("验证码错误");

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.login_user, phone);
		// A second screen asking again for the same phone soon after is told a code was already
		// sent.
		tap(again.findViewById(R.id.login_code_txt));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送，请"));
		assertFalse(ToolSharePerference.getBooleanData(login, C.fileconfig, C.Logined));
	}

	@Test
	public void weChatSignInBindsAPhoneFirstThenSignsInAtOnce() throws Exception {
		weChat("wx-openid-1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The img_weibo button starts the WeChat sign-in; an account with no phone bound yet leads
		// to the binding screen.
		tap(login.findViewById(R.id.img_weibo));
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(BindingWeiChatActivity.class.getName(), next.getComponent().getClassName());
		BindingWeiChatActivity bind = Robolectric.buildActivity(BindingWeiChatActivity.class, next).setup().get();
		signIn(bind, "13800000003");
		// Binding closes the login screen too and stores the WeChat openId and nickname on the
		// phone's server user.
		assertTrue(login.isFinishing());
		assertTrue(ToolSharePerference.getBooleanData(login, C.fileconfig, C.BINDING_PHONE));
		assertEquals(backend.store.users.get("13800000003").get("token").getAsString(), pref(C.TOKEN));
		assertEquals("wx-openid-1", backend.store.users.get("13800000003").get("openId").getAsString());
		assertEquals("小明", backend.store.users.get("13800000003").get("nickName").getAsString());

		// the same WeChat account cannot be bound to a second phone
		pref(C.TOKEN, "");
		BindingWeiChatActivity other = Robolectric.buildActivity(BindingWeiChatActivity.class).setup().get();
		signIn(other, "13800000006");
		assertTrue(ShadowToast.showedToast("该微信已绑定过手机号"));
		assertEquals("", pref(C.TOKEN));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(again.findViewById(R.id.img_weibo));
		// The bound WeChat account now signs in at once: the login screen closes with that user's
		// token and no binding screen.
		waitFor(again::isFinishing);
		assertEquals(backend.store.users.get("13800000003").get("token").getAsString(), pref(C.TOKEN));
	}

	@Test
	public void settingsShowVersionAndCacheOpenAboutAndLogOut() throws Exception {
		MainActivity main = HomeTest.startWithShop();
		signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000004");
		// A 2 << 20 = 2,097,152-byte file in the cache directory, which settings must show as
		// "2.00M".
		Files.write(Paths.get(main.getCacheDir().getPath(), "pictures"), new byte[2 << 20]);
		SettingActivity setting = openSettings(main);
		assertEquals("V1.0", text(setting, R.id.tv_version));
		assertEquals("13800000004", text(setting, R.id.tv_phone));
		assertEquals("2.00M", text(setting, R.id.tv_clear_cache));
		tap(setting.findViewById(R.id.ll_clear_cache));
		// Confirms clearing in the dialog; the size then reads "0K" and the cache directory is
		// left empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cacel).performClick();
		assertEquals("0K", text(setting, R.id.tv_clear_cache));
		assertEquals(0, main.getCacheDir().list().length);

		tap(setting.findViewById(R.id.ll_about_us));
		Intent about = shadowOf(setting).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		Robolectric.buildActivity(AboutActivity.class, about).setup();

		// Logging out clears the flag and token and sends an "exit" broadcast.
		tap(setting.findViewById(R.id.btn_exit));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cacel).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(ToolSharePerference.getBooleanData(setting, C.fileconfig, C.Logined));
		assertEquals("", pref(C.TOKEN));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "exit".equals(i.getAction())));
		// the me tab reloads the profile with no token: the guest's answer (no phone) leaves it signed out, no dialog
		waitFor(() -> pref(C.MOB_NUM).isEmpty());
		assertTrue(main.findViewById(R.id.me_unlogin_layout).isShown());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsBindAndUnbindWeChat() throws Exception {
		MainActivity main = HomeTest.startWithShop();
		signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000005");
		// The Me tab asks for the profile (no WeChat yet) as it opens: an answer landing after the bind would blank the nickname.
		main.findViewById(R.id.main_head_5_layout).performClick();
		// Waits for the profile with no WeChat, showing the phone with its middle digits hidden,
		// so that late answer cannot land after the bind.
		waitFor(() -> text(main, R.id.me_name).equals("138****0005"));
		weChat("wx-openid-2");
		SettingActivity setting = openSettings(main);
		assertEquals("未绑定", text(setting, R.id.tv_banding));
		tap(setting.findViewById(R.id.ll_binding_wx));
		// With nothing bound, the entry confirms in a dialog and binds at once; the settings
		// screen then closes and the server user holds the openId.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cacel).performClick();
		waitFor(setting::isFinishing);
		assertEquals("绑定", text(setting, R.id.tv_banding));
		assertEquals("wx-openid-2", backend.store.users.get("13800000005").get("openId").getAsString());

		setting = openSettings(main);
		// With an account bound, the same entry opens the unbind screen showing the WeChat
		// nickname.
		tap(setting.findViewById(R.id.ll_binding_wx));
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(SettingBindingWxChatActivity.class.getName(), next.getComponent().getClassName());
		SettingBindingWxChatActivity wx = Robolectric.buildActivity(SettingBindingWxChatActivity.class, next).setup().get();
		assertEquals("小明", text(wx, R.id.tv_wx_nickname));
		tap(wx.findViewById(R.id.top_right_txt));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cacel).performClick();
		waitFor(wx::isFinishing);
		assertTrue(ShadowToast.showedToast("解除绑定成功"));
		assertFalse(ToolSharePerference.getBooleanData(wx, C.fileconfig, C.BINDING_PHONE));
		// Unbinding clears the binding flag and leaves an empty openId on the server user.
		assertEquals("", backend.store.users.get("13800000005").get("openId").getAsString());

		// a lost sign-in (unknown token) cannot bind
		pref(C.TOKEN, "unknown");
		setting = openSettings(main);
		tap(setting.findViewById(R.id.ll_binding_wx));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cacel).performClick();
		waitForToast("绑定失败");
		assertFalse(ToolSharePerference.getBooleanData(setting, C.fileconfig, C.BINDING_PHONE));
	}

	@Test
	public void settingsStopListeningOnceClosed() throws Exception {
		// Opening and destroying the screen must leave the count of registered receivers of its
		// type unchanged.
		long before = receivers(SettingActivity.MyReceiver.class);
		Robolectric.buildActivity(SettingActivity.class).setup().destroy();
		assertEquals(before, receivers(SettingActivity.MyReceiver.class));
	}

	/** Types the phone, asks for a code, types the one the server logged and submits; waits for the screen to close. */
	static void signIn(Activity screen, String phone) throws Exception {
		// The code is typed into the same screen where the phone was entered; this works for the
		// login and binding screens alike.
		type(screen, R.id.login_code, sendCode(screen, phone));
		tap(screen.findViewById(R.id.login_btn));
		waitFor(screen::isFinishing);
	}

	static String sendCode(Activity screen, String phone) throws Exception {
		type(screen, R.id.login_user, phone);
		// Old toasts are cleared so the wait below can only match the toast for this request.
		ShadowToast.reset();
		tap(screen.findViewById(R.id.login_code_txt));
		waitForToast("发送成功！请注意查收短信");
		String code = null;
		// Reads the server's log file; the last matching line wins, so a resend gives the newest
		// code, and the result is null if no line matches.
		for (String line : Files.readAllLines(Paths.get("target/server.log"), StandardCharsets.UTF_8)) {
			if (line.startsWith("SMS " + phone + " code ")) {
				// The code is the line's last four characters.
				code = line.substring(line.length() - 4);
			}
		}
		return code;
	}

	static SettingActivity openSettings(MainActivity main) {
		// The settings entry is on the me tab, so the tab is opened first.
		main.findViewById(R.id.main_head_5_layout).performClick();
		tap(main.findViewById(R.id.me_setting_layout));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
	}

	/** WeChat is installed and signs in as the account openId (nickname 小明). */
	static void weChat(String openId) {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Installing a package under WeChat's package name makes the app find WeChat on the
		// device.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		Map<String, String> user = new HashMap<String, String>();
		user.put("openid", openId);
		user.put("nickname", "小明");
		user.put("headimgurl", backend.base + "img/xiaoming.png");
		user.put("sex", "1");
		// UMShareAPI returns this map as the WeChat user's data, with its openid, nickname, avatar
		// URL and sex.
		UMShareAPI.testUserData = user;
	}

	static void waitForToast(String text) throws Exception {
		// Passes once any toast shown since the last reset had this text.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String pref(String key) {
		// Reads and writes the same preference file the app uses, so tests can set up or check any
		// stored value.
		return ToolSharePerference.getStringData(RuntimeEnvironment.getApplication(), C.fileconfig, key);
	}

	static void pref(String key, String value) {
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, key, value);
	}
}
