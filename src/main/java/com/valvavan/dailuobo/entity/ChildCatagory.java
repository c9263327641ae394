/*
 * Holds one second-level category's id, name and image string, readable only through getters.
 */
package com.valvavan.dailuobo.entity;

/**
 * 二级分类
 */
public class ChildCatagory {

	private String catagoryId;
	private String catagoryName;
	private String catagoryImg;

	public String getCatagoryId() {
		return catagoryId;
	}

	public String getCatagoryName() {
		return catagoryName;
	}

	public String getCatagoryImg() {
		return catagoryImg;
	}
}
