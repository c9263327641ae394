/*
 * Volley request that hands the response to a String listener after re-reading it line by line,
 * and supplies optional form parameters and a parameter encoding. The three constructors differ
 * only in whether the parameter map and encoding are set. Any that are not set stay null and are
 * returned as null by getParams and getParamsEncoding.
 */
package com.valvavan.dailuobo.util;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 返回String的request
 */
public class JSONStringRequeset extends JSONRequest {
    private final Response.Listener<String> mListener;
    private Map<String, String> parammaps;
    private String paramsEncoding;

    public JSONStringRequeset(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mListener = listener;
    }

    public JSONStringRequeset(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, Map<String, String> parammap) {
        super(method, url, listener, errorListener);
        this.mListener = listener;
        this.parammaps = parammap;

    }

    /**
     * parammap must not be null here, because it is logged through toString before being stored.
     */
    public JSONStringRequeset(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, Map<String, String> parammap, String parammEncode) {
        super(method, url, listener, errorListener);
        this.mListener = listener;
        Log.i("请求参数", parammap.toString());
        this.parammaps = parammap;
        this.paramsEncoding = parammEncode;
    }

    /**
     * Every line, the last included, gets "\r\n" appended, so "a\nb" is delivered as "a\r\nb\r\n".
     * If reading fails, the listener is still called, with an empty string.
     */
    @Override
    protected void deliverResponse(String response) {
        String rsp = "";
        try {
            InputStream is_nocode = new ByteArrayInputStream(response.getBytes());
            StringBuffer xmlBuffer = new StringBuffer();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is_nocode, "utf-8"));
            String readInputString;
            while ((readInputString = bufferedReader.readLine()) != null) {
                xmlBuffer.append(readInputString + "\r\n");
            }
            bufferedReader.close();
            rsp = xmlBuffer.toString();
        } catch (Exception e) {
        }
        mListener.onResponse(rsp);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null when the first constructor was used.
        return parammaps;
    }

    @Override
    protected String getParamsEncoding() {
        return paramsEncoding;
    }
}
