/*
 * Stateless helpers apart from the shared last-click time. The search history is kept in
 * preferences as one newline-joined string: saveOrder reads it through stringToList, moves or
 * appends the keyword to the end, and writes it back.
 */
package com.valvavan.dailuobo.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 常用工具：版本、网络、手机号、已装应用、dp 换算、防连点、金额运算、搜索历史
 */
public class ToolUtil {
	/** 两次点击间隔小于此值（毫秒）算连点 */
	private static final long CLICK_INTERVAL = 800;
	/** 搜索历史各条之间的分隔符 */
	private static final String HISTORY_SEPARATOR = "\n";
	/**
	 * Shared by every caller in the process, so a tap on one button can make a tap on a different
	 * button count as a double click.
	 */
	private static long lastClickTime;

	/**
	 * 本应用的版本名（versionName）
	 */
	public static String getApkVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 本应用自己的包总是存在
			throw new RuntimeException(e);
		}
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean judgeNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否为 11 位大陆手机号
	 */
	public static boolean isMobileNO(String mobile) {
		// matches tests the whole string, so "13812345678" passes while "12812345678" and a
		// 12-digit string fail; mobile must not be null.
		return mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 是否装了微信
	 */
	public static boolean isWeixinAvilible(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	/**
	 * 是否装了 QQ
	 */
	public static boolean isQQClientAvailable(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 3dp at density
		// 1.5 is 4.5 + 0.5, which gives 5px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 距上次调用不足 CLICK_INTERVAL 时为 true（此次不算新的点击）
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// A rejected click does not move lastClickTime, so calls at 0, 500 and 900 ms return
		// false, true and false, since 900 is measured from 0.
		if (now - lastClickTime < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * 精确加法（金额用，避免 double 误差）
	 */
	public static double add(double v1, double v2) {
		// Going through Double.toString uses the shortest decimal form, so 0.1 + 0.2 gives 0.3
		// rather than 0.30000000000000004.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 精确乘法
	 */
	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 把搜索关键字记到搜索历史（C.Temp_Value）末尾，已有的同名旧记录去掉
	 */
	public static void saveOrder(Context context, String keyword) {
		ArrayList<String> list = stringToList(ToolSharePerference.getStringData(context, C.fileconfig, C.Temp_Value));
		// Removes only the first equal entry and then appends, so re-searching an existing keyword
		// moves it to the newest end; for example, "a\nb" plus "a" becomes "b\na".
		list.remove(keyword);
		list.add(keyword);
		ToolSharePerference.putStringData(context, C.fileconfig, C.Temp_Value, TextUtils.join(HISTORY_SEPARATOR, list));
	}

	/**
	 * 把保存的搜索历史拆成列表，从旧到新；"" 为空列表
	 */
	public static ArrayList<String> stringToList(String str) {
		ArrayList<String> list = new ArrayList<String>();
		// The stored string must not be null. A keyword containing a newline comes back as several
		// entries, and split drops trailing empty pieces.
		if (!str.equals("")) {
			list.addAll(Arrays.asList(str.split(HISTORY_SEPARATOR)));
		}
		return list;
	}
}
