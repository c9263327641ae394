/*
 * Read-only user profile: status and level, two phone fields, nickname, photo, gender, birthday,
 * address, linked social and push names, current city and store, then balance, coupon, score and
 * order counters. Everything is a string, so counts such as payCnt must be parsed before any
 * arithmetic. A missing value reads back as null, not 0. There are no setters, so the object can
 * only be filled by reflection.
 */
package com.valvavan.dailuobo.entity;

/**
 * 用户信息
 */
public class PersonInfoEntity {

	private String status;
	private String userLevel;
	private String phone;
	private String mobile;
	private String nickName;
	private String photo;
	/**
	 * The name gander is kept as is and gives the getter its name, getGander.
	 */
	private String gander;
	private String birthday;
	private String address;
	private String tel;
	private String openId;
	private String wxNickname;
	private String jpushName;
	private String cityId;
	private String cityName;
	private String storeId;
	private String storeName;
	/**
	 * From here on the values are amounts and counters, still held as strings.
	 */
	private String balance;
	private String couponCount;
	private String score;
	private String payCnt;
	private String pickupCnt;
	private String waitReceiveCnt;
	private String myCommentCount;
	private String customerServiceCnt;
	private String showImage;

	public String getStatus() {
		return status;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public String getGander() {
		return gander;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getOpenId() {
		return openId;
	}

	public String getWxNickname() {
		return wxNickname;
	}

	public String getJpushName() {
		return jpushName;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getBalance() {
		return balance;
	}

	public String getCouponCount() {
		return couponCount;
	}

	public String getScore() {
		return score;
	}

	public String getPayCnt() {
		return payCnt;
	}

	public String getPickupCnt() {
		return pickupCnt;
	}

	public String getWaitReceiveCnt() {
		return waitReceiveCnt;
	}

	public String getMyCommentCount() {
		return myCommentCount;
	}

	public String getCustomerServiceCnt() {
		return customerServiceCnt;
	}

	public String getShowImage() {
		return showImage;
	}
}
