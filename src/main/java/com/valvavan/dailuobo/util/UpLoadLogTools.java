/*
 * Turns error details into a LogCollectionEntity string and asks UpLoadLogService to upload it by
 * starting the service with a bundle. When the device is offline, the string is saved through
 * SqlHander instead. The next send made while online first forwards every saved record with its
 * database id, and then the new message with ID -1. Bundles use "type" 0 with "logmsg" for
 * messages and "type" 1 with "logfile" for file paths.
 */
package com.valvavan.dailuobo.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.valvavan.dailuobo.entity.LogCollectionEntity;
import com.valvavan.dailuobo.entity.LogTableEntity;
import com.valvavan.dailuobo.service.UpLoadLogService;
import com.valvavan.dailuobo.sql.SqlHander;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UpLoadLogTools {

	private Context mContext;
	/**
	 * Produces year-to-second digits with no separators for log file names.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	public UpLoadLogTools(Context context){
		this.mContext = context;
	}
		
	public void sendLogMsg(String error,String mID,String pmID,String gID,String type){
		LogCollectionEntity loge = new LogCollectionEntity(mContext,error,mID,pmID,gID,type);
		
		// An ID of -1 marks a fresh message, as opposed to saved records, which are sent with
		// their own database id.
		judgeEnvironmentAndSend(-1,loge.getStringByEntity(loge));
	}
	
	public void sendLogMsg(String error,String mID,String pmID,String gID,String type,String exp){
		LogCollectionEntity loge = new LogCollectionEntity(mContext,error,mID,pmID,gID,type,exp);
		
		judgeEnvironmentAndSend(-1,loge.getStringByEntity(loge));
	}
	
	/**
	 * 判断环境
	 * @param id
	 * @param jsonmsg
	 */
	private void judgeEnvironmentAndSend(int id,String jsonmsg){
		// With no network the message is saved; a later send made online resends it.
		if(isNetworkConnected(mContext)){
			// Each saved record is started as its own service intent before the new message, so
			// older logs are handed over first.
			ArrayList<LogTableEntity> logs = SqlHander.getInstance(mContext).checkLogRecords();
			int size = logs.size();
			if(size > 0){
				for(int i = 0;i<size;i++){
					sendLogMsg(logs.get(i).getId(),logs.get(i).getContent());
				}
			}
			// The SqlHander instance is closed after every read or write here and in saveErrorLog.
			SqlHander.getInstance(mContext).close();
			sendLogMsg(id,jsonmsg);
		}else{
			// Offline, the message is only stored and nothing is sent now; it waits for a later
			// online call.
			saveErrorLog(jsonmsg);
		}
	}
	
	/**
	 * 保存失败日志到数据库
	 * @param msg
	 */
	public void saveErrorLog(String msg){
		SqlHander.getInstance(mContext).saveLogRecords(msg);
		SqlHander.getInstance(mContext).close();
	}
	/**
	 * 发送消息到服务
	 * @param jsonmsg
	 */
	private void sendLogMsg(int id,String jsonmsg){
		// Null or empty messages are skipped, so no intent is started for them.
		if(jsonmsg!= null && !jsonmsg.equals("")){
			Intent intent = new Intent(mContext,UpLoadLogService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putInt("ID", id);
			bundle.putString("logmsg", jsonmsg);
			intent.putExtras(bundle);
			mContext.startService(intent);
		}
	}
	/**
	 * 发送文件到服务
	 * @param filepath
	 */
	private void sendLogFile(String filepath){
		if(filepath!= null && !filepath.equals("")){
			Intent intent = new Intent(mContext,UpLoadLogService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("ID", -1);
			bundle.putString("logfile", filepath);
			intent.putExtras(bundle);
			mContext.startService(intent);
		}
	}
	
	/**
	 * 判断网络连接
	 * @param context
	 * @return
	 */
	private boolean isNetworkConnected(Context context) {  
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            // A null context or no active network counts as offline; otherwise the active
	            // network's isAvailable result decides.
	            return mNetworkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}  
	
	private String writeToFile(ArrayList<LogTableEntity> logs){
		StringBuffer sb = new StringBuffer();
		
		int size = logs.size();
		for(int i=0;i<size;i++){
			// Each record's content goes on its own line of the file.
			sb.append(logs.get(i).getContent() + "\n");
		}
		
        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            String time = formatter.format(new Date());
            // Yields names such as log-<14 digits>-<epoch millis>.txt.
            fileName = "log-" + time + "-" + timestamp + ".txt";
            // When external storage is not mounted, nothing is written but the name is still
            // returned; null comes back only when an exception is caught.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = "/sdcard/crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e("UpLoadLogTools", "an error occured while writing file...", e);
        }
        return null;
    }
}
