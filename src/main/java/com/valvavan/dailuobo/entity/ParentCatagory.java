/*
 * Category with a read-only id and name plus a selected flag, false by default. Nothing here
 * limits selection to one entry.
 */
package com.valvavan.dailuobo.entity;

/**
 * 一级分类
 */
public class ParentCatagory {

	private String catagoryId;
	private String catagoryName;
	private boolean selected;

	public String getCatagoryId() {
		return catagoryId;
	}

	public String getCatagoryName() {
		return catagoryName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
