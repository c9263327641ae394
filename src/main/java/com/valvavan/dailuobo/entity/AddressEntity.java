/*
 * Holds one address record whose address fields can only be read through getters. isDefault and
 * select are the only values with setters, so they are the only ones callers change after the
 * object is filled.
 */
package com.valvavan.dailuobo.entity;

/**
 * 收货地址（门店自提点/送货上门地址）
 */
public class AddressEntity {

	private String doorId;
	private String doorName;
	private String doorPhone;
	private String doorAddress;
	private String doorAreaId;
	private String doorArea;
	private String areaId;
	private String areaName;
	private String cityName;
	private String storeName;
	/**
	 * isDefault is a string, not a boolean, so callers compare its text.
	 */
	private String isDefault;
	/**
	 * A plain boolean that starts as false and changes only through setSelect, separate from the
	 * string fields.
	 */
	private boolean select;

	public String getDoorId() {
		return doorId;
	}

	public String getDoorName() {
		return doorName;
	}

	public String getDoorPhone() {
		return doorPhone;
	}

	public String getDoorAddress() {
		return doorAddress;
	}

	public String getDoorAreaId() {
		return doorAreaId;
	}

	public String getDoorArea() {
		return doorArea;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
