/*
 * On any broadcast, whatever its action, sets JPush debug mode from C.isDebug and then initialises
 * JPush with the application context, so the push service is set up again each time this receiver
 * fires.
 */
package com.valvavan.dailuobo.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valvavan.dailuobo.config.C;

public class SreenReceiver extends BroadcastReceiver {

    private static final String TAG = "DaiLuoBo";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "[MyReceiver] onReceive - SreenReceiver");
        if(C.isDebug) {
            JPushInterface.setDebugMode(true);
        }
        else{
            JPushInterface.setDebugMode(false);
        }
        JPushInterface.init(context.getApplicationContext());
    }
}
