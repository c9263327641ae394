/*
 * A Volley string request whose response body is XML: deliverResponse parses it and gives the
 * listener only the text of the first "string" element. The form parameters and their encoding
 * come from whichever constructor was used. Any parse failure delivers an empty string instead of
 * reaching the error listener.
 */
package com.valvavan.dailuobo.util;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NodeStringRequeset extends StringRequest{

	private final Response.Listener<String> mListener;
	private Map<String, String> parammaps;
	private String paramsEncoding;

	public NodeStringRequeset(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.mListener = listener;
	}

	public NodeStringRequeset(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener,Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.mListener = listener;
		this.parammaps = params;
	}
	
	public NodeStringRequeset(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener,Map<String, String> params,String encode) {
		super(method, url, listener, errorListener);
		this.mListener = listener;
		// Calling toString here means this constructor needs a non-null params map; the four- and
		// five-argument constructors store whatever they are given without touching it.
		Log.i("请求参数", params.toString());
		this.parammaps = params;
		this.paramsEncoding = encode;
	}
	
	protected void deliverResponse(String response) {
		String json = "";
		InputStream in_nocode;
		try {
			// getBytes uses the platform default charset, so the parser reads those bytes rather
			// than the original response encoding.
			in_nocode = new ByteArrayInputStream(response.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止 DOCTYPE，防止外部实体注入
			try {
				// If the parser does not support this feature, the catch turns off
				// entity-reference expansion instead.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in_nocode);
			// For example, a response of <string>{"a":1}</string> delivers {"a":1}; with no
			// "string" element, item(0) is null and the following line throws into the catch.
			Node n = doc.getElementsByTagName("string").item(0);
			json = (n.getTextContent());
		} catch (Exception e) {

		}
		// Runs on both success and failure, so the listener must treat an empty string as "no
		// usable content".
		mListener.onResponse(json);
	}
	
	@Override
	protected Map<String, String> getParams()
			throws AuthFailureError {
		// Returns the map passed to the constructor, or null when the four-argument constructor
		// was used.
		return parammaps;
	}

	@Override
	protected String getParamsEncoding() {
		// Falls back to Volley's default unless the six-argument constructor supplied an encoding.
		return paramsEncoding != null ? paramsEncoding : super.getParamsEncoding();
	}

}
