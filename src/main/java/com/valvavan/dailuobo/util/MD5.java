/*
 * Produces the lowercase hex MD5 of a string's UTF-8 bytes.
 */
package com.valvavan.dailuobo.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// The signum 1 keeps the number non-negative, and %032x restores leading zeros, so a
			// digest starting with byte 0x0f still yields 32 characters beginning "0f".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// MD5 与 UTF-8 在所有平台上都有
			throw new RuntimeException(e);
		}
	}
}
