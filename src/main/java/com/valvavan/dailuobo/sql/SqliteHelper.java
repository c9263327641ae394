/*
 * Defines the SQLite database "ccdata" and its four tables: a URL-keyed cache, a log queue with an
 * upload flag, health articles and push messages. Table and column names are public instance
 * fields, and a second set of alias fields holds the same strings. onCreate builds all four tables
 * on first open. onUpgrade adds the message table when a database created at version 1 is opened
 * with a higher version.
 */
package com.valvavan.dailuobo.sql;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.umeng.socialize.utils.Log;

public class SqliteHelper extends SQLiteOpenHelper{

	/**
	 * The default constructors open at this version, so onUpgrade can only be reached through the
	 * constructor that takes an explicit version.
	 */
	private static final int DATABASE_VERSION  = 1;
	public static final String DATABASE_NAME   = "ccdata";

	public final String ID = "_id";

	public final String  TABLE_NAME_CACH    = "cach";
	public final String  t_Md5url           = "tmd5url";
	public final String  t_Date             = "tdate";
	public final String  t_json             = "tjson";

	public final String TABLE_NAME_LOG      = "log";
	/**
	 * Column names such as "content" and "creattime" repeat across tables, which SQLite allows
	 * because names need only be unique within one table.
	 */
	public final String t_Content			= "content";
	public final String t_Creattime			= "creattime";
	public final String t_IsUpload          = "isupload";

	public final String TABLE_NAME_MESSAGE = "message";
	public final String t_mID = "msgid";
	public final String t_mTitle = "title";
	public final String t_mContent = "content";
	public final String t_mTime = "creattime";
	public final String t_mScheme = "scheme";
	public final String t_mRead = "read";
	public final String t_mMsgType = "mtype";
	public final String t_mType = "type";

	public final String TABLE_NAME_HEALTH = "health";
	public final String t_InfoId = "infoId";
	public final String t_InfoTitle = "infoTitle";
	public final String t_InfoContent = "infoContent";
	public final String t_InfoPhoto = "infoPhoto";
	public final String t_InfoUrl = "infoUrl";
	public final String t_CityId = "cityId ";

	// SqlHander 使用的名称，指向上面同一套表和列
	public final String id = ID, cach = TABLE_NAME_CACH, tmd5url = t_Md5url, tdate = t_Date, tjson = t_json;
	public final String log = TABLE_NAME_LOG, logTable_content = t_Content, logTable_createtime = t_Creattime, logTable_isUpload = t_IsUpload;
	/**
	 * healthInfoCreateTime maps to t_Creattime, the same "creattime" name the log table uses,
	 * matching how onCreate builds the health table.
	 */
	public final String health = TABLE_NAME_HEALTH, healthInfoId = t_InfoId, healthInfoTitle = t_InfoTitle, healthInfoContent = t_InfoContent,
			healthInfoPhoto = t_InfoPhoto, healthInfoUrl = t_InfoUrl, healthInfoCreateTime = t_Creattime, healthCityCode = t_CityId;
	public final String message = TABLE_NAME_MESSAGE, msgid = t_mID, mtitle = t_mTitle, mcontent = t_mContent, mcreatetime = t_mTime,
			mscheme = t_mScheme, mread = t_mRead, mtype = t_mType, mmtype = t_mMsgType;

	public SqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opening with a version above the one stored in the file makes SQLiteOpenHelper call
	 * onUpgrade; for example, version 2 on a version-1 database runs the case 1 branch.
	 */
	public SqliteHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	public SqliteHelper(Context context, DatabaseErrorHandler errorHandler) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every _id is an autoincrement integer primary key; dates, times and flags are stored as
		// integers and payloads as TEXT.
		String sqlCach = "create table " + TABLE_NAME_CACH + " ("
				+ ID + " integer primary key autoincrement,"
				+ t_Md5url + " TEXT ,"
				+ t_Date + " integer, "
				+ t_json + " TEXT );";

		String sqlLog = "create table " + TABLE_NAME_LOG + " ("
				+ ID + " integer primary key autoincrement,"
				+ t_Content + " TEXT ,"
				+ t_Creattime + " integer, "
				+ t_IsUpload + " integer );";

		String sqlHealthService = "create table " + TABLE_NAME_HEALTH + " ("
				+ ID + " integer primary key autoincrement,"
				+ t_InfoId + " TEXT ,"
				+ t_InfoTitle + " TEXT, "
				+ t_InfoContent + " TEXT, "
				+ t_InfoPhoto + " TEXT, "
				+ t_InfoUrl + " TEXT, "
				+ t_Creattime + " integer, "
				+ t_CityId + " TEXT );";

		String sqlMessage = "create table " + TABLE_NAME_MESSAGE + " ("
				+ ID + " integer primary key autoincrement,"
				+ t_mTitle + " TEXT ,"
				+ t_mID + " TEXT ,"
				+ t_mContent + " TEXT, "
				+ t_mTime + " integer, "
				+ t_mScheme + " TEXT, "
				+ t_mType + " integer, "
				+ t_mMsgType+ " integer, "
				+ t_mRead+ " integer );";

		// SQLiteOpenHelper runs onCreate inside a transaction, so if one of these statements
		// fails, none of the four tables is kept.
		db.execSQL(sqlCach);
		db.execSQL(sqlLog);
		db.execSQL(sqlHealthService);
		db.execSQL(sqlMessage);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of 1 adds anything; an upgrade from any other version changes
		// nothing.
		switch (oldVersion)
		{
			case 1:
				Log.d("创建新表：message");
				// "if not exists" leaves an existing message table untouched, because a version-1
				// database built by onCreate already has one.
				String sqlMessage = "create table if not exists " + TABLE_NAME_MESSAGE + " ("
						+ ID + " integer primary key autoincrement,"
						+ t_mTitle + " TEXT ,"
						+ t_mContent + " TEXT, "
						+ t_mTime + " integer, "
						+ t_mID + " TEXT ," + t_mScheme + " TEXT, "
						+ t_mType + " integer, "
						+ t_mMsgType+ " integer, "
						+ t_mRead+ " integer );";
				db.execSQL(sqlMessage);
				break;
			default:
				break;
		}
	}
}
