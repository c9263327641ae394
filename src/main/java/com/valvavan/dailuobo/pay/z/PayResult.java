/*
 * Parses the raw Alipay result string into its status and result values by splitting on semicolons
 * and reading each known key's braces. A key that is absent leaves its field null.
 */
package com.valvavan.dailuobo.pay.z;

/**
 * 支付宝支付结果，原始串形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={")) {
				resultStatus = valueOf(part);
			} else if (part.startsWith("result={")) {
				result = valueOf(part);
			}
		}
	}

	/** 取 key={value} 中花括号里的值 */
	private static String valueOf(String part) {
		// Takes the text between the first "={" and the last "}", so braces inside the value
		// survive; for example "result={a{b}}" gives "a{b}".
		return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
