/*
 * Shows short, centred toasts through one Toast that is kept and reused across all calls. A call
 * is dropped when the context is null or when clickUtil.canClick() returns false; clickUtil is
 * built with 2000.
 */
package com.valvavan.dailuobo.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    private static Toast mToast = null;
    private static ClickUtil clickUtil = new ClickUtil(2000);

    /**
     * 吐司
     */
    public static void showToast(Context context, int resourceId) {
        if (context != null) {
            String toast = context.getString(resourceId);
            showToast(context, toast);
        }
    }

    public static void showToast(Context context, String toast) {
        if (context != null && clickUtil.canClick()) {
            // The Toast is created only once, with the context of that first call; later calls
            // only replace its text and show it again.
            if (mToast == null)
                mToast = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setText(toast);
            mToast.show();
        }
    }
}
