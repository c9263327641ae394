/*
 * Shows a one-to-one customer service chat by hosting an EaseChatFragment addressed to the stored
 * service account. While open it sets the global C.ISChat flag and registers a connection listener
 * with EMClient. The title-bar back, the back key and the dialog button each hide the keyboard,
 * clear the flag, log out of EMClient, remove the listener and finish. onDestroy clears the flag
 * and removes the listener again for any other exit. A disconnect for a removed account or a login
 * on another device shows a dialog whose button leaves the same way.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;

public class KeFuChatActivity extends EaseBaseActivity {

    private EMConnectionListener listener;
    /**
     * Static reference to the latest instance, set in onCreate. showErrorOrderDialog uses it as
     * the dialog context.
     */
    private static KeFuChatActivity activity;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ExitApp.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_kefuchat);
        StatusBarUtil.setStatusBarColors(KeFuChatActivity.this, getResources().getColor(R.color.test));

        initBar();
        activity=this;
        // Set while this screen is shown, and cleared on each exit path and in onDestroy.
        C.ISChat=true;

        EaseChatFragment chatFragment=new EaseChatFragment();

        Bundle args = new Bundle();
        // 单聊会话，对方为客服账号
        args.putInt("chatType", 1);
        // The chat peer is the service account name stored in preferences under C.KFName.
        args.putString("userId", ToolSharePerference.getStringData(this, C.fileconfig, C.KFName));
        args.putString("title", "在线客服");
        chatFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        // The listener is kept in a field so the same object can be removed later.
        listener=new MyEMConnectionListener();
        EMClient.getInstance().addConnectionListener(listener);
    }
    @Override
    protected void onDestroy() {
        C.ISChat=false;
        EMClient.getInstance().removeConnectionListener(listener);
        super.onDestroy();
    }
    /**
     * 标题栏
     */
    private void initBar() {
        RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
        TextView tv = (TextView) top.findViewById(R.id.top_title);
        tv.setText("在线客服");

        LinearLayout ll_back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
        ll_back.setVisibility(View.VISIBLE);
        TextView back = (TextView) top.findViewById(R.id.btn_back_txt);
        back.setText("我的");
        back.setText("");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                C.ISChat=false;
                EMClient.getInstance().logout(true);
                EMClient.getInstance().removeConnectionListener(listener);
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The keyboard is hidden using the focused view's window token. This step is skipped
            // when nothing has focus.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            C.ISChat=false;
            EMClient.getInstance().logout(true);
            EMClient.getInstance().removeConnectionListener(listener);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    //账号异常提示框
    private void showErrorOrderDialog(String msg, String txt) {
        final Dialog mDialog = new Dialog(activity, R.style.custom_dialog);
        View mDialogContentView = LayoutInflater.from(activity).inflate(
                R.layout.base_showmsg_dialog_item, null);
        TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
        TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);
        msgTV.setText(msg);
        btnTV.setText(txt);
        mDialog.setContentView(mDialogContentView);
        // Touching outside does not close the dialog, so its button, which also leaves the chat,
        // is the way out.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        btnTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                C.ISChat=false;
                EMClient.getInstance().logout(true);
                EMClient.getInstance().removeConnectionListener(listener);
                finish();
            }
        });
    }

    /**
     * 状态改变监听
     */
    private class MyEMConnectionListener implements EMConnectionListener{

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // The dialog and toast are UI work, so they are posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Only a removed account or a login elsewhere leads to the closing dialog. Any
                    // other error code shows a toast and keeps the screen open.
                    if(error == EMError.USER_REMOVED){
                        showErrorOrderDialog("抱歉，您的账号不存在", "我知道了");
                    }else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        showErrorOrderDialog("抱歉，您已在其他设备上使用\n客服功能", "我知道了");
                    }else{
                        Toast.makeText(getApplicationContext(), "抱歉，未知错误", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }
}
