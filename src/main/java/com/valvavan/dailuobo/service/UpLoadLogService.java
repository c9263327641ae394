/*
 * Uploads diagnostic logs to the server at C.LogUrl. onHandleIntent runs on the IntentService
 * worker thread and reads the extras. Type 0 posts the "logmsg" text through HttpHelper's gzip
 * POST to uploadLogMsg.cgi. Type 1 reads the file named by "logfile", Base64-encodes it and posts
 * it to uploadLogFile.cgi from an AsyncTask. An ID of -2 on a file upload makes the app exit once
 * that request completes.
 */
package com.valvavan.dailuobo.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Base64;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public class UpLoadLogService extends IntentService {

    public UpLoadLogService() {
        super("UpLoadLogService");
    }

    public UpLoadLogService(String name) {
        super("UpLoadLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent.getExtras() != null) {
            //发送日志，0、直接传递日志； 1、有日志文件上传日志文件
            if (intent.getExtras().getInt("type") == 0) {
                upLoadLog(intent.getExtras().getInt("ID"), intent.getExtras().getString("logmsg"));
            } else if (intent.getExtras().getInt("type") == 1) {
                String filepath = intent.getExtras().getString("logfile");
                File file = new File(filepath);
                upLoadLog(intent.getExtras().getInt("ID"), file);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void upLoadLog(final int id, File file) {
        // A missing file sends no request and, for ID -2, never reaches the exit.
        if (file.exists()) {
            String filedatas = "";
            try {
                FileInputStream inputStream = new FileInputStream(file);
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                byte[] buff = new byte[100];
                int rc = 0;
                // Copies in 100-byte chunks until read returns 0 or -1; for example, a 250-byte
                // file is copied as 100, 100 and 50 bytes.
                while ((rc = inputStream.read(buff, 0, 100)) > 0) {
                    swapStream.write(buff, 0, rc);
                }
                // Flag 0 is Base64.DEFAULT, which also breaks long output into lines.
                filedatas = Base64.encodeToString(swapStream.toByteArray(), 0);
                inputStream.close();
                swapStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    String result = HttpHelper.sendRequestPost(params[0], params[1]);
                    // A blank reply is folded into null, so onPostExecute skips parsing for both a
                    // missing and a blank reply.
                    if (result == null || result.equals("")) {
                        result = null;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String response) {

                    if (response != null) {
                        ViewUtil.showLog(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            object.getString("result").equals("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs on the main thread after the request whatever its outcome, so ID -2
                    // exits even when the upload did not succeed.
                    if(id==-2){
                        ExitApp.getInstance().exit();//退出应用

                    }
                    super.onPostExecute(response);
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    super.onProgressUpdate(values);
                }

            }.execute(C.LogUrl + "uploadLogFile.cgi", filedatas);
        }
    }

    /**
     * Called from onHandleIntent, which is already off the main thread, so no AsyncTask is used
     * here.
     */
    private void upLoadLog(final int id, String sendMsg) {
        HttpHelper.sendRequestPostUseGzip(C.LogUrl + "uploadLogMsg.cgi", sendMsg);
    }
}
