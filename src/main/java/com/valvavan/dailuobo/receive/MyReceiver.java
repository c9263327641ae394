/*
 * Receives JPush broadcasts and dispatches on the intent action. Registration, rich-push and
 * connection events are only logged. Notification arrivals are parsed from their JSON extra into a
 * MessageEntity and saved through SqlHander. Notification taps mark that message read and send the
 * user either to SplashActivity or straight to the message's scheme URI. The login flag that
 * ToolSharePerference keeps under C.fileconfig/C.Logined decides whether type 1 and 2 messages are
 * stored and which route a tap takes.
 */
package com.valvavan.dailuobo.receive;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valvavan.dailuobo.SplashActivity;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.MessageEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch except connection change reads its values from this extras bundle, and
        // printBundle walks all of its keys for the debug log.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.i(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // An empty extra string means the push carried no MessageEntity payload, so nothing is
            // stored.
            if (!extra.equals("")) {
                Type listType = new TypeToken<MessageEntity>() {
                }.getType();
                Gson gson = new Gson();
                Log.i(TAG, "[MyReceiver] 保存消息到数据库: " + extra);
                MessageEntity msg = gson.fromJson(extra, listType);
                // Types 1 and 2 start unread (0) and every other type is saved as already read
                // (1); for example, a type 3 message gets read = 1.
                if(msg.getType() == 1|| msg.getType() == 2){
                    msg.setRead(0);
                }
                else{
                    msg.setRead(1);
                }
                // The stored content is the notification's alert text, replacing whatever the JSON
                // carried.
                msg.setContent(bundle.getString(JPushInterface.EXTRA_ALERT));
                // Types 1 and 2 are stored only while the login flag is true: a type 2 message
                // that arrives while logged out is dropped, while a type 3 message is stored
                // either way.
                if(msg.getType() == 1|| msg.getType() == 2){
                    boolean isLogin = ToolSharePerference.getBooleanData(context,  C.fileconfig, C.Logined);
                    if(isLogin) {
                        SqlHander.getInstance(context).insertMessage(msg);
                    }
                }
                else{
                    SqlHander.getInstance(context).insertMessage(msg);
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i(TAG, "[MyReceiver] 用户点击打开了通知");
            // A tap while logged out always opens SplashActivity with notice=false and an empty
            // scheme, without touching the database.
            boolean isLogin = ToolSharePerference.getBooleanData(context, C.fileconfig, C.Logined);
            if(!isLogin){
                Intent webintent = new Intent(context, SplashActivity.class);
                webintent.putExtra("notice", false);
                Bundle bundle1 = new Bundle();
                String scheme = "";
                bundle1.putString("scheme",scheme);
                webintent.putExtras(bundle1);
                // NEW_TASK is required because a receiver context has no activity task to start
                // into, and CLEAR_TOP closes any activities stacked above an existing
                // SplashActivity in that task.
                webintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(webintent);
            }
            else {
                String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
                String scheme = "";
                // These defaults apply when the extra is empty: type 0 and an empty scheme, which
                // send the tap down the non-type-3 path below.
                int type = 0;
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                if (!extra.equals("")) {
                    Type listType = new TypeToken<MessageEntity>() {
                    }.getType();
                    Gson gson = new Gson();
                    MessageEntity message = gson.fromJson(extra, listType);
                    scheme = message.getScheme();
                    type = message.getType();
                    // SqlHander marks the stored copy of this message as read, so tapping clears
                    // its unread state.
                    SqlHander.getInstance(context).setMessageRead(message);
                }
                // Type 3 goes to SplashActivity with notice=true, carrying the alert text as
                // "content" and the JSON's scheme; every other type, including the default 0, is
                // routed by the foreground check.
                if (type == 3) {
                    Intent webintent = new Intent(context, SplashActivity.class);
                    webintent.putExtra("notice", true);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("content", msg);
                    bundle1.putString("scheme", scheme);
                    webintent.putExtras(bundle1);
                    webintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(webintent);
                } else {
                    // When the app's own process is in the foreground, the scheme is opened
                    // directly with ACTION_VIEW; otherwise SplashActivity receives the scheme with
                    // notice=false.
                    if (isRunningForeground(context)) {
                        // If no activity handles the URI (for example, the empty default scheme),
                        // startActivity throws, and the catch only prints the trace, so the tap
                        // opens nothing.
                        try {
                            Uri uri = Uri.parse(scheme);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent webintent = new Intent(context, SplashActivity.class);
                        webintent.putExtra("notice", false);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("scheme", scheme);
                        webintent.putExtras(bundle1);
                        webintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(webintent);
                    }
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // The notification ID and connection-change values are read with their typed getters
        // because they are not strings; every other key is read with getString.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }

    /**
     * Decides which tap route non-type-3 messages take while logged in.
     */
    private boolean isRunningForeground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only processes visible to the caller are listed, and a null list is treated as not in
        // the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            String currentPackageName = info.processName;
            // Both conditions must hold: IMPORTANCE_FOREGROUND and a process name equal to the
            // app's package literal. A background process, or another app in the foreground, gives
            // false.
            if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !TextUtils.isEmpty(currentPackageName) && currentPackageName.equals("com.valvavan.dailuobo")) {
                return true;
            }
        }
        return false;
    }
}
