/*
 * Groups the shop list of one area under its name and an isUsed string. All three fields have
 * getters and setters, and table stays null until it is set.
 */
package com.valvavan.dailuobo.entity;

import java.util.ArrayList;

/**
 * 片区及其门店列表
 */
public class CityShopListEntity {

	private String areaName;
	private String isUsed;
	private ArrayList<ShopListEntity> table;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}

	public ArrayList<ShopListEntity> getTable() {
		return table;
	}

	public void setTable(ArrayList<ShopListEntity> table) {
		this.table = table;
	}
}
