/*
 * Article record with a getter and a setter for every field, so it can be built field by field or
 * by reflection. All values, including the creation time and the city id, are plain strings with
 * no format checks.
 */
package com.valvavan.dailuobo.entity;

/**
 * 健康资讯（发现）
 */
public class HealthInfoEntity {

	private String infoId;
	private String infoTitle;
	private String infoContent;
	private String infoPhoto;
	private String infoUrl;
	/**
	 * A string, not a timestamp, so sorting by it only works if its text format sorts in time
	 * order.
	 */
	private String createTime;
	private String cityId;

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoContent() {
		return infoContent;
	}

	public void setInfoContent(String infoContent) {
		this.infoContent = infoContent;
	}

	public String getInfoPhoto() {
		return infoPhoto;
	}

	public void setInfoPhoto(String infoPhoto) {
		this.infoPhoto = infoPhoto;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
