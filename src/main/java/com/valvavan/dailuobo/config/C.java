/*
 * Holds app-wide static settings: server base addresses, build switches, paging sizes, preference
 * file and key names, and mutable flags shared between screens. Url and LogUrl come from system
 * properties with a local default, and they are not final, so they can be reassigned at runtime.
 * The preference keys are used with fileconfig through ToolSharePerference, as CommonParam does
 * for token, city, shop and location.
 */
package com.valvavan.dailuobo.config;

/**
 * 全局配置：服务器地址、偏好设置的文件名与键名、常量和运行时标志
 */
public class C {

	/** 接口地址，以 "/" 结尾，调用处写 C.Url + "xxx.cgi" */
	public static String Url = System.getProperty("dailuobo.url", "http://127.0.0.1:8866/");
	/** 日志上传地址，同上 */
	public static String LogUrl = System.getProperty("dailuobo.logurl", "http://127.0.0.1:8866/");

	/**
	 * A compile-time constant, so code guarded by it can be left out of the build when it is
	 * false.
	 */
	public static final boolean isDebug = false;
	/** 响应体是否为 gzip 压缩 */
	public static final boolean isRespGZIP = false;

	/** 登录页的请求码 */
	public static final int ResultCode = 100;
	/** 商品列表每页条数 */
	public static final int PageSize = 10;
	/** 本地健康资讯每页条数 */
	public static final int Health_PageSize = 10;

	public static final String W_APPID = "YOUR_WX_APP_ID";

	// 运行时标志
	public static boolean HOME = false;
	/**
	 * These flags are non-final statics, so they last for the process and go back to these
	 * starting values when it restarts.
	 */
	public static boolean ISFIRST = false;
	public static boolean ISChat = false;
	public static int TYPE = -1;
	public static int EVALUATE_READED_STATU = 0;
	public static String WX_orderID = "";
	public static String WX_money = "";
	public static String WX_wxorderID = "";

	/** 偏好设置文件名 */
	public static final String fileconfig = "fileconfig";

	// 偏好设置的键
	public static final String Logined = "Logined";
	public static final String TOKEN = "TOKEN";
	public static final String IsNetOK = "IsNetOK";
	public static final String nofirst = "nofirst";
	public static final String HasLocation = "HasLocation";
	public static final String BINDING_PHONE = "BINDING_PHONE";
	/**
	 * CityID and CityName hold the chosen city; CommonParam reads CityID, ShopID, TOKEN, Latitude
	 * and Longitude for every request.
	 */
	public static final String CityID = "CityID";
	public static final String CityName = "CityName";
	public static final String ShopID = "ShopID";
	public static final String ShopName = "ShopName";
	public static final String Latitude = "Latitude";
	public static final String Longitude = "Longitude";
	public static final String LoginName = "LoginName";
	public static final String MOB_NUM = "MOB_NUM";
	public static final String Phone = "Phone";
	public static final String Photo = "Photo";
	public static final String Gander = "Gander";
	public static final String Birthday = "Birthday";
	public static final String Address = "Address";
	public static final String UserType = "UserType";
	public static final String AuthType = "AuthType";
	public static final String AppUrl = "AppUrl";
	public static final String AppVersion = "AppVersion";
	public static final String ShareText = "ShareText";
	public static final String Temp_Value = "Temp_Value";
	public static final String carNum = "carNum";
	public static final String carAutoNum = "carAutoNum";
	public static final String carDoorNum = "carDoorNum";
	public static final String foodNum = "foodNum";
	public static final String HXName = "HXName";
	public static final String HXpwd = "HXpwd";
	public static final String KFName = "KFName";
	public static final String AVATAR = "AVATAR";
	public static final String NICKNAME = "NICKNAME";
	public static final String wxLoginName = "wxLoginName";
	public static final String wxOpenId = "wxOpenId";
	public static final String wxSex = "wxSex";
	public static final String wxphoto = "wxphoto";
}
