/*
 * Read-only group that pairs one expiry-date string with its coupons; both stay null unless filled
 * by reflection.
 */
package com.valvavan.dailuobo.entity;

import java.util.ArrayList;

/**
 * 按到期日期分组的优惠券
 */
public class CouponListEntity {

	private String expireDate;
	private ArrayList<CouponEntity> couponList;

	public String getExpireDate() {
		return expireDate;
	}

	public ArrayList<CouponEntity> getCouponList() {
		return couponList;
	}
}
