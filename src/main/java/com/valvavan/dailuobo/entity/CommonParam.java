/*
 * Builds the JSON request body shared by server calls. The constructor loads token, city, shop and
 * location from preferences, and setCityId and setShopId can override the city and shop.
 * getMapByEntity stores the caller's payload in data and serializes the whole object with Gson.
 */
package com.valvavan.dailuobo.entity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.GsonBuilder;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

/**
 * 每个请求都带的公共参数（登录令牌、城市、门店、位置）。
 * 请求体是 JSON 文本：公共参数加上 data（调用处传入的 Map、实体或列表）。
 */
public class CommonParam {

	private String token;
	private String cityId;
	private String shopId;
	private String latitude;
	private String longitude;
	private Object data;

	/** 公共参数取自偏好设置中保存的值 */
	public CommonParam(Context context) {
		// Unsaved keys come back as empty strings rather than null.
		token = ToolSharePerference.getStringData(context, C.fileconfig, C.TOKEN);
		cityId = ToolSharePerference.getStringData(context, C.fileconfig, C.CityID);
		shopId = ToolSharePerference.getStringData(context, C.fileconfig, C.ShopID);
		latitude = ToolSharePerference.getStringData(context, C.fileconfig, C.Latitude);
		longitude = ToolSharePerference.getStringData(context, C.fileconfig, C.Longitude);
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	/**
	 * 生成请求体，例如 {"token":"..","cityId":"..","shopId":"..","latitude":"..","longitude":"..","data":{"orderNo":".."}}
	 */
	public String getMapByEntity(CommonParam param, Object data) {
		return getMapByEntity(param, data, false);
	}

	/**
	 * @param raw 为 true 时不转义 = & < > ' 等字符，文本原样发送（如支付宝返回的结果串）
	 */
	public String getMapByEntity(CommonParam param, Object data, boolean raw) {
		// Writes the payload onto the param argument, which need not be this object, and
		// overwrites any earlier data, so reusing one CommonParam for another call replaces the
		// previous payload.
		param.data = data;
		GsonBuilder builder = new GsonBuilder();
		if (raw) {
			builder.disableHtmlEscaping();
		}
		return builder.create().toJson(param);
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Returns false when there is no active network; otherwise it reports isAvailable rather
		// than isConnected.
		return info != null && info.isAvailable();
	}
}
