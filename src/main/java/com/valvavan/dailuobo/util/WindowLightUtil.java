/*
 * Controls screen brightness in two ways: the current window's brightness through its layout
 * params, and the system brightness mode through Settings.System. It also reads the system
 * brightness level. Writing Settings.System needs the write-settings permission.
 */
package com.valvavan.dailuobo.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class WindowLightUtil {

	/**
	 * HandMode 0 and AtuoMode 1 are the manual and automatic values of screen_brightness_mode.
	 */
	public static int HandMode = 0;
	public static int AtuoMode = 1;

	public static void setWindowLightUp(Activity activity, float degree) {
		Window localWindow = activity.getWindow();
		// Switches the system to manual mode (0) before applying the window brightness.
		Settings.System.putInt(activity.getContentResolver(),
				"screen_brightness_mode", 0);
		WindowManager.LayoutParams localLayoutParams = localWindow
				.getAttributes();
		// The window uses a 0-to-1 scale here; a negative value leaves the user's preferred
		// brightness in effect.
		localLayoutParams.screenBrightness = degree;
		localWindow.setAttributes(localLayoutParams);
	}

	public static void setWindowLightMode(Activity activity, int mode) {
		Settings.System.putInt(activity.getContentResolver(),
				"screen_brightness_mode", mode);
	}

	public static float getDefaultDegree(Activity activity) {
		// 获取屏幕当前的亮度
		int defaultBrightness = 0;
		try {
			defaultBrightness = Settings.System.getInt(
					activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Returns the raw system level on its 0–255 scale, not the 0–1 scale that setWindowLightUp
		// takes, or 0 when the setting is missing.
		return defaultBrightness;
	}
}
