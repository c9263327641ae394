/*
 * Read-only home tag holding id, name, icon, type, URL, image, product status and target product
 * id. All are unparsed strings that stay null when not supplied, and nothing checks that the link
 * and product fields agree.
 */
package com.valvavan.dailuobo.entity;

/**
 * 首页标签
 */
public class MenuEntity {

	private String id;
	private String name;
	private String iconUrl;
	private String tagType;
	private String tagUrl;
	private String tagImageUrl;
	private String productStatus;
	private String targetProductId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTagType() {
		return tagType;
	}

	public String getTagUrl() {
		return tagUrl;
	}

	public String getTagImageUrl() {
		return tagImageUrl;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public String getTargetProductId() {
		return targetProductId;
	}
}
