/*
 * Shows a complaints and suggestions screen with three entries: a service center page, a phone
 * line and an online chat. The phone number comes from the "tel" intent extra and is shown in a
 * text view. The phone and chat entries check a logged-in flag in shared preferences and open
 * LoginActivity for a result when it is false. For chat, getHXPerson posts to the server off the
 * main thread, stores the returned chat account and agent name in preferences, logs into the
 * EMClient chat SDK and opens KeFuChatActivity. A progress dialog covers this and is dismissed on
 * each exit path.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 投诉建议
 */
public class FeedBackActivity extends SuperActivity {
    //服务中心
    private LinearLayout serviceLayout;
    //电话客服
    private LinearLayout telLayout;
    //在线客服
    private LinearLayout kefuLayout;
    //联系电话
    private TextView telTV;
    /**
     * Stays empty when the intent has no extras, but becomes null when extras exist without a
     * "tel" key, because Bundle.getString returns null for a missing key.
     */
    private String tel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        // requestWindowFeature must run before setContentView, otherwise Android throws at
        // runtime, so these two calls cannot be swapped.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_feedback);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
        // initData has to run before initView, because initView copies tel into telTV once and
        // does not read it again.
        initData();
        initBar();//标题栏
        initView();
        setLinstener();
    }
    
    private void initData(){
    	if(getIntent().getExtras()!=null){
    		// A null here makes telTV show empty text, which the phone click handler then treats
    		// as "no number".
    		tel=getIntent().getExtras().getString("tel");
    	}
    }
    
    /**
     * 标题部分
     */
    private void initBar() {
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.topbar);
        ((TextView) bar.findViewById(R.id.top_title)).setText("投诉建议");
        LinearLayout back = (LinearLayout) bar.findViewById(R.id.btn_back_layout);
        back.setVisibility(View.VISIBLE);
        TextView backTV = (TextView) bar.findViewById(R.id.btn_back_txt);
        backTV.setText("返回");
        backTV.setText("");
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initView() {
        serviceLayout = (LinearLayout) findViewById(R.id.feedback_service_layout);
        telLayout = (LinearLayout) findViewById(R.id.feedback_tel_layout);
        kefuLayout = (LinearLayout) findViewById(R.id.feedback_kefu_layout);
        telTV = (TextView) findViewById(R.id.feedback_tel);
        // The phone handler reads the number back from this view, not from tel, so whatever is
        // shown here is what gets dialed.
        telTV.setText(tel);
    }

    private void setLinstener() {
        serviceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	UpLoadLogTools tools=new UpLoadLogTools(FeedBackActivity.this);
        		// Logs the tap through UpLoadLogTools before navigating; the literal codes are
        		// passed through as they stand.
        		tools.sendLogMsg("", "500503", "5005", "", "");
                Intent intent=new Intent();
                intent.setClass(FeedBackActivity.this, ServiceActivity.class);
                startActivity(intent);
            }
        });
        telLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Until the logged-in flag is true, a tap only opens the login screen with request
            	// code 0 and never dials.
            	if(!ToolSharePerference.getBooleanData(FeedBackActivity.this, C.fileconfig, C.Logined)){
    				Intent intent=new Intent();
    				intent.setClass(FeedBackActivity.this, LoginActivity.class);
    				startActivityForResult(intent, 0);
                }else{
                	// The number is dialed only when the shown text is neither empty nor the
                	// literal string "null"; in either of those cases the tap does nothing.
                	if(!telTV.getText().toString().equals("")&&!telTV.getText().toString().equals("null")){
                		UpLoadLogTools tools=new UpLoadLogTools(FeedBackActivity.this);
                		tools.sendLogMsg("", "500501", "5005", "", "");
                		Intent intent=new Intent();  
        				// ACTION_CALL places the call directly without the dialer confirming,
        				// which on Android needs the CALL_PHONE permission.
        				intent.setAction("android.intent.action.CALL");   
        				intent.setData(Uri.parse("tel:"+telTV.getText().toString())); 
        				startActivity(intent);  
                	}

                }
            }
        });
        kefuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!ToolSharePerference.getBooleanData(FeedBackActivity.this, C.fileconfig, C.Logined)){
    				Intent intent=new Intent();
    				intent.setClass(FeedBackActivity.this, LoginActivity.class);
    				startActivityForResult(intent, 0);
                }else{
            	// Goes to the server every time, even if an account is already stored; the
            	// stored-account path lives in contactKF.
            	getHXPerson();
                }
            }
        });

    }
    
    private void contactKF(){
    	// Three cases: if the SDK's current user already matches the stored account, chat opens at
    	// once; if the stored name or password is empty, the account is fetched again; otherwise a
    	// login with the stored pair is attempted.
    	if(EMClient.getInstance().getCurrentUser().equals(ToolSharePerference.getStringData(FeedBackActivity.this, C.fileconfig, C.HXName))){
    		UpLoadLogTools tools=new UpLoadLogTools(FeedBackActivity.this);
    		tools.sendLogMsg("", "500502", "5005", "", "");
        	EMClient.getInstance().chatManager().loadAllConversations();
        	Intent intent = new Intent(FeedBackActivity.this, KeFuChatActivity.class);
            startActivity(intent);
    	}else if(ToolSharePerference.getStringData(FeedBackActivity.this, C.fileconfig, C.HXName).equals("")||
    			ToolSharePerference.getStringData(FeedBackActivity.this, C.fileconfig, C.HXpwd).equals("")){
    	    getHXPerson();
    	}else{
    		EMClient.getInstance().login(ToolSharePerference.getStringData(FeedBackActivity.this, C.fileconfig, C.HXName), ToolSharePerference.getStringData(FeedBackActivity.this, C.fileconfig, C.HXpwd), new EMCallBack() {

    			@Override
    			
    			public void onSuccess() {
    				EMClient.getInstance().chatManager().loadAllConversations();
    				UpLoadLogTools tools=new UpLoadLogTools(FeedBackActivity.this);
    				tools.sendLogMsg("", "500502", "5005", "", "");
    				// The third argument true asks the SDK to create the conversation with the
    				// stored agent name if it does not exist yet.
    				EMClient.getInstance().chatManager().getConversation(ToolSharePerference.getStringData(FeedBackActivity.this, C.fileconfig, C.KFName), EMConversation.EMConversationType.Chat, true);
            		
    	        	Intent intent = new Intent(FeedBackActivity.this, KeFuChatActivity.class);
    	            startActivity(intent);
    			}

    			@Override
    			public void onProgress(int arg0, String arg1) {
    				Log.i("onProgress", arg1);
    				
    			}

    			@Override
    			public void onError(int arg0, String arg1) {
    				// A failed login here is only logged; the user gets no message and stays on
    				// this screen.
    				Log.i("onError", arg1);
    			}
    		});
    	}

    }
    
    /**
     * 获取环信服务员信息
     */
    private void getHXPerson(){
    	// Shown before the request starts; every branch below dismisses it, each inside a try
    	// block so that a failed dismiss cannot stop the rest of that branch.
    	final Dialog m_dlg_pro=ViewUtil.showSendMsg(FeedBackActivity.this, "正在连接客服中...");
    	Map<String,String> map = new HashMap<String,String>();
		// param turns the empty map into the POST body string passed as the second execute
		// argument.
		CommonParam param=new CommonParam(this);
		AsyncTask<String,Void,String> task=new AsyncTask<String,Void,String>(){
			@Override
			protected void onPostExecute(String result){
				if(result!=null){
					ViewUtil.showLog(result);
					try {
		    			JSONObject jsonObject=new JSONObject(result);
		    			if(jsonObject.getString("result").equals("success")){
		    				// The "data" field is itself a JSON string and is parsed again for
		    				// each of the four values; a missing key throws JSONException, which
		    				// the outer catch handles by dismissing the dialog and printing the
		    				// trace.
		    				String uname=new JSONObject(jsonObject.getString("data")).getString("username");
		    				String pwd=new JSONObject(jsonObject.getString("data")).getString("password");
		    				String cname=new JSONObject(jsonObject.getString("data")).getString("nickname");
		    				String kfname=new JSONObject(jsonObject.getString("data")).getString("servicename");
		    				ToolSharePerference.putStringData(FeedBackActivity.this, C.fileconfig, C.HXName, uname);
		    				ToolSharePerference.putStringData(FeedBackActivity.this, C.fileconfig, C.HXpwd, pwd);
		    				ToolSharePerference.putStringData(FeedBackActivity.this, C.fileconfig, C.KFName, kfname);
		    				// Avatar and nickname are written to a preferences file named after
		    				// the agent, the avatar as the drawable resource id turned into a
		    				// string.
		    				ToolSharePerference.putStringData(FeedBackActivity.this, kfname, C.AVATAR, R.drawable.img_kefu + "");
		    				ToolSharePerference.putStringData(FeedBackActivity.this, kfname, C.NICKNAME, "小萝卜");
		    				//在环信中登录
		    				EMClient.getInstance().login(uname, pwd, new EMCallBack() {

		    	    			@Override
		    	    			public void onSuccess() {
		    	    				// Conversations are loaded and the agent conversation is
		    	    				// created before KeFuChatActivity starts, and the dialog is
		    	    				// closed only after the chat screen is launched.
		    	    				EMClient.getInstance().chatManager().loadAllConversations();
		    	    				UpLoadLogTools tools=new UpLoadLogTools(FeedBackActivity.this);
		    	    				tools.sendLogMsg("", "500502", "5005", "", "");
		    	    				EMClient.getInstance().chatManager().getConversation(ToolSharePerference.getStringData(FeedBackActivity.this, C.fileconfig, C.KFName), EMConversation.EMConversationType.Chat, true);
		    	            		
		    	    	        	Intent intent = new Intent(FeedBackActivity.this, KeFuChatActivity.class);
		    	    	            startActivity(intent);
		    	    				try {
		    							if(m_dlg_pro!=null){
		    								m_dlg_pro.dismiss();
		    							}
		    	    				} catch (Exception e) {
		    							
		    						}
		    	    				
		    	    			}

		    	    			@Override
		    	    			public void onProgress(int arg0, String arg1) {
		    	    				// Any progress report closes the dialog, so it can disappear
		    	    				// before the login has finished.
		    	    				Log.i("onProgress", arg0+":"+arg1);
		    	    				try {
		    							if(m_dlg_pro!=null){
		    								m_dlg_pro.dismiss();
		    							}
		    	    				} catch (Exception e) {
		    							
		    						}
		    	    			}

		    	    			@Override
		    	    			public void onError(int arg0, String arg1) {
		    	    				try {
		    							if(m_dlg_pro!=null){
		    								m_dlg_pro.dismiss();
		    							}
		    	    				} catch (Exception e) {
		    							
		    						}
		    	    				Log.i("onError", arg0+":"+arg1);
		    	    				// The toast goes through runOnUiThread so it is shown on the
		    	    				// main thread, whatever thread delivers the SDK callback.
		    	    				runOnUiThread(new Runnable() {
		    	    					public void run() {
		    	    						Toast.makeText(getApplicationContext(), "抱歉，您已在其他设备上使用客服功能，暂不支持新设备的访问", Toast.LENGTH_SHORT).show();
		    	    					}
		    	    				});
		    	    			}
		    	    		});
		    			}else{
		    				try {
								if(m_dlg_pro!=null){
									m_dlg_pro.dismiss();
								}
		    				} catch (Exception e) {
								
							}
	    					// Codes "1001" and "1003" open the user status dialog; any other
	    					// failure shows the error_kefu string. The duration 0 equals
	    					// Toast.LENGTH_SHORT.
	    					if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
	    						ViewUtil.showUserStatusDialog(FeedBackActivity.this, jsonObject.getString("code"));
	    					}else{
	    						// getString("code") throws if the key is absent, which sends
	    						// control to the outer catch without any toast.
	    						Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getResources().getString(R.string.error_kefu), 0).show();
	    					}
		    			}
		    		} catch (Exception e) {
		    			try {
							if(m_dlg_pro!=null){
								m_dlg_pro.dismiss();
							}
	    				} catch (Exception ee) {
							
						}
		    			e.printStackTrace();
		    		}

				}else{
					try {
						if(m_dlg_pro!=null){
							m_dlg_pro.dismiss();
						}
    				} catch (Exception ee) {
						
					}
					// A null result covers both a failed request and an empty body, because
					// doInBackground maps an empty string to null.
					MyToast.showToastOffNet(FeedBackActivity.this, FeedBackActivity.this.getResources().getString(R.string.error_kefu), 0);
				}
				super.onPostExecute(result);
			}
			

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected String doInBackground(String... arg0) {
				// arg0[0] is the URL and arg0[1] the POST body, matching the two-element array
				// passed to execute.
				String result=HttpHelper.sendRequestPost(arg0[0],arg0[1]);
				// Folding "" into null leaves onPostExecute with a single failure check.
				if(result==null||result.equals("")){
					result=null;
				}
				return result;
			}
		};
		// The request URL is C.Url followed by "getUserEasemobInfo.cgi"; the task runs once per
		// chat tap.
		task.execute(new String[]{C.Url+"getUserEasemobInfo.cgi",param.getMapByEntity(param, map)});
		 
		
    }

}
