/*
 * Sends a string body by HTTP POST and returns the response body as a string. There are variants
 * for a plain exchange, a gzip-compressed response, and gzip on both request and response.
 * sendRequestPost picks between the plain and gzip-response variants using the C.isRespGZIP flag.
 * Each variant writes and closes the request body before reading the response. On an I/O failure
 * each prints the stack trace and returns what it has, possibly an empty string. unCompress
 * separately inflates gzip data carried in a string whose chars stand for single bytes.
 */
package com.valvavan.dailuobo.util;

import com.valvavan.dailuobo.config.C;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpHelper {
	public static String sendRequestPost(String neturl, String reqXml) {
		if (C.isRespGZIP) {
			return sendRequestPostByGzip(neturl, reqXml);
		} else {
			return sendRequestPostByHttp(neturl, reqXml);
		}
	}

	/**
	 * The response is read line by line and joined without separators, so line breaks are dropped:
	 * a body "a\nb" comes back as "ab".
	 */
	public static String sendRequestPostByHttp(String neturl, String reqXml) {
		StringBuffer bufferRes = new StringBuffer();
		// URl请求与服务器相关的信息类
		URL url = null;
		// 发送 和接收http请求
		HttpURLConnection conn = null;
		try {
			// 初始化URl
			url = new URL(neturl);
			// 根据url打开连接
			conn = (HttpURLConnection) url.openConnection();
			// setDoOutput(true) must be set before getOutputStream can send the request body.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);

			// Only connecting is bounded, at 10000 ms (10 seconds).
			conn.setConnectTimeout(10000);

			// 打开输出流
			OutputStream outStream = conn.getOutputStream();
			// 发送字节流
			outStream.write(reqXml.getBytes("utf-8"));
			// 强制flush 将缓存的字符输出去
			outStream.flush();
			// 关闭当前的输出流
			outStream.close();
			// 返回的数据为字节流数据
			InputStream in = conn.getInputStream();
			// 字节流，当做字符流处理
			InputStreamReader streamReader = new InputStreamReader(in, "utf-8");
			// 包装成字符缓冲流
			BufferedReader reader = new BufferedReader(streamReader);
			// 读取该行的信息
			String str;
			// str为空说明没东西了
			while ((str = reader.readLine()) != null) {
				bufferRes.append(str);
			}
			// 关闭流
			reader.close();
			streamReader.close();
			in.close();
			// 关闭连接
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException this holds whatever lines were read before the failure, possibly
		// none.
		return bufferRes.toString();
	}

	/**
	 * Sends the body as plain UTF-8 and expects a gzip-compressed response, which it inflates in
	 * 256-byte chunks until read returns -1.
	 */
	public static String sendRequestPostByGzip(String neturl, String reqXml) {
		String res = "";
		// URl请求与服务器相关的信息类
		URL url = null;
		// 发送 和接收http请求
		HttpURLConnection conn = null;
		StringBuffer bufferRes = new StringBuffer();
		InputStream in = null;
		try {
			// 初始化URl
			url = new URL(neturl);
			// 根据url打开连接
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);

			conn.setConnectTimeout(10000);

			// 打开输出流
			OutputStream outStream = conn.getOutputStream();
			// 发送字节流
			outStream.write(reqXml.getBytes("UTF-8"));
			// 强制flush 将缓存的字符输出去
			outStream.flush();
			// 关闭当前的输出流
			outStream.close();
			// 返回的数据为字节流数据
			in = conn.getInputStream();
			// 解压
			GZIPInputStream gzin = new GZIPInputStream(in);
			// byte缓冲流
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[256];
			// 循环写入，读不出来时返回-1
			while (true) {
				int len = gzin.read(b);
				if (len == -1) {
					break;
				}
				out.write(b, 0, len);
			}
			// ByteArrayOutputStream.toString() decodes with the platform default charset, not the
			// UTF-8 used for the request.
			res = out.toString();
			in.close();
			// 关闭连接
			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Still empty if any exception occurs before the whole response has been read.
		return res;
	}

	/**
	 * 请求体也用gzip压缩后发送
	 */
	public static String sendRequestPostUseGzip(String neturl, String reqXml) {
		// Unlike sendRequestPostByGzip, the request body is gzip-compressed before sending; the
		// response is inflated the same way.
		String res = "";
		// URl请求与服务器相关的信息类
		URL url = null;
		// 发送 和接收http请求
		HttpURLConnection conn = null;
		StringBuffer bufferRes = new StringBuffer();
		InputStream in = null;
		try {
			// 初始化URl
			url = new URL(neturl);
			// 根据url打开连接
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);

			conn.setConnectTimeout(10000);
			ByteArrayOutputStream sendout = new ByteArrayOutputStream();
			GZIPOutputStream gout = new GZIPOutputStream(sendout);
			gout.write(reqXml.getBytes("UTF-8"));
			gout.flush();
			// finish writes the gzip trailer into sendout, so toByteArray after it holds a
			// complete gzip stream.
			gout.finish();
			gout.close();
			byte[] outArr = sendout.toByteArray();
			ViewUtil.showLog("outArr:" + sendout.toByteArray());
			sendout.close();
			// 打开输出流
			OutputStream outStream = conn.getOutputStream();
			// 发送字节流
			outStream.write(outArr);
			// 强制flush 将缓存的字符输出去
			outStream.flush();
			// 关闭当前的输出流
			outStream.close();
			// 返回的数据为字节流数据
			in = conn.getInputStream();
			// 解压
			GZIPInputStream gzin = new GZIPInputStream(in);
			// byte缓冲流
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[256];
			// 循环写入，读不出来时返回-1
			while (true) {
				int len = gzin.read(b);
				if (len == -1) {
					break;
				}
				out.write(b, 0, len);
			}
			res = out.toString();
			in.close();
			// 关闭连接
			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Turns a string whose chars each carry one byte back into bytes via ISO-8859-1, which maps
	 * chars 0–255 to the same byte values, then inflates them. Null or empty input is returned
	 * unchanged.
	 */
	public static String unCompress(String compressedStr) throws IOException {
		if (compressedStr == null || compressedStr.length() == 0) {
			return compressedStr;
		}

		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
		GZIPInputStream gunzip = null;
		BufferedReader bfr = null;
		String decompressed = "";
		try {
			in = new ByteArrayInputStream(
					compressedStr.getBytes("ISO-8859-1"));
			gunzip = new GZIPInputStream(in);
			bfr = new BufferedReader(new InputStreamReader(gunzip, "ISO-8859-1"));
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int offset;
			while ((offset = gunzip.read(buffer)) != -1) {
				out.write(buffer, 0, offset);
			}

			decompressed = out.toString();
			out.close();
			bfr.close();
			gunzip.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (bfr != null) {
                bfr.close();
            }
            if (gunzip != null) {
                gunzip.close();
            }
            if (in != null) {
                in.close();
            }
		}
		// Empty string if decompression failed, because exceptions are printed rather than
		// rethrown.
		return decompressed;
	}
}
