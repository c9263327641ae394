/*
 * Write-only holder of one result string, stored as given and readable only through reflection.
 */
package com.valvavan.dailuobo.entity;

/**
 * 支付宝支付结果的校验请求
 */
public class ZResultParam {

	private String result;

	public void setResult(String result) {
		this.result = result;
	}
}
