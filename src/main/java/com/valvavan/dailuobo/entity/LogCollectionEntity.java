/*
 * Log record built in one step. The constructor copies the given strings, reads the token, city id
 * and shop id from shared preferences, and stamps the current time. Gson then turns the whole
 * object into JSON text.
 */
package com.valvavan.dailuobo.entity;

import android.content.Context;

import com.google.gson.Gson;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

/**
 * 一条操作/错误日志：模块 ID、上级模块 ID、商品 ID、类型和附加信息，
 * 加上当前用户、城市、门店和记录时间
 */
public class LogCollectionEntity {

	private String error;
	private String mID;
	private String pmID;
	private String gID;
	private String type;
	private String exp;
	private String token;
	private String cityId;
	private String shopId;
	private long time;

	public LogCollectionEntity(Context context, String error, String mID, String pmID, String gID, String type) {
		// Shorter form that passes an empty exp, so this path never leaves exp null.
		this(context, error, mID, pmID, gID, type, "");
	}

	public LogCollectionEntity(Context context, String error, String mID, String pmID, String gID, String type,
			String exp) {
		this.error = error;
		this.mID = mID;
		this.pmID = pmID;
		this.gID = gID;
		this.type = type;
		this.exp = exp;
		token = ToolSharePerference.getStringData(context, C.fileconfig, C.TOKEN);
		cityId = ToolSharePerference.getStringData(context, C.fileconfig, C.CityID);
		shopId = ToolSharePerference.getStringData(context, C.fileconfig, C.ShopID);
		time = System.currentTimeMillis();
	}

	/** 日志的 JSON 文本 */
	public String getStringByEntity(LogCollectionEntity entity) {
		// Serializes the argument, not this object. Gson uses the field names as JSON keys, so
		// renaming a field changes the log format.
		return new Gson().toJson(entity);
	}
}
