/*
 * Read-only headline item holding id, name, type, product status, product id and target URL as
 * strings. None is parsed here, and any field not supplied reads back as null.
 */
package com.valvavan.dailuobo.entity;

/**
 * 首页头条
 */
public class MarqueeBean {

	private String headlineId;
	private String headlineName;
	private String headlineType;
	private String productStatus;
	private String cityProductId;
	private String targetUrl;

	public String getHeadlineId() {
		return headlineId;
	}

	public String getHeadlineName() {
		return headlineName;
	}

	public String getHeadlineType() {
		return headlineType;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public String getCityProductId() {
		return cityProductId;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
