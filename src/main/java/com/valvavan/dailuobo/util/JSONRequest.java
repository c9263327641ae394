/*
 * Volley string request whose body is decoded with the charset from the Content-Type header,
 * falling back to UTF-8, and whose cache entry comes from the response headers.
 */
package com.valvavan.dailuobo.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * 返回 JSON 文本的 request：响应头没写字符集时按 UTF-8 解码（StringRequest 默认 ISO-8859-1）
 */
public class JSONRequest extends StringRequest {

	public JSONRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// parseCharset returns the header's charset parameter when present and "utf-8"
			// otherwise, so a server sending "charset=GBK" is still decoded as GBK.
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// If the named charset is not supported, decoding is left to StringRequest's own
			// handling instead of failing the request.
			return super.parseNetworkResponse(response);
		}
	}
}
