/*
 * Coupon record with read access to every field. Only status, expiry date and the show flag can be
 * written. Every value except show stays the raw string it was given, with no parsing or checks
 * here.
 */
package com.valvavan.dailuobo.entity;

/**
 * 优惠券
 */
public class CouponEntity {

	private String couponId;
	private String couponValue;
	private String couponDesc;
	private String couponDate;
	private String couponStatus;
	private String expireDate;
	/**
	 * A plain boolean the caller toggles; it starts false.
	 */
	private boolean show;

	public String getCouponId() {
		return couponId;
	}

	public String getCouponValue() {
		return couponValue;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public String getCouponDate() {
		return couponDate;
	}

	public String getCouponStatus() {
		return couponStatus;
	}

	public void setCouponStatus(String couponStatus) {
		this.couponStatus = couponStatus;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
