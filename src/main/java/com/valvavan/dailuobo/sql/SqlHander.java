/*
 * Keeps one open SQLite handle and reads and writes four tables whose names come from
 * SqliteHelper: a JSON cache keyed by a url string and stamped with a time, a log table with an
 * upload flag, health items grouped by city, and messages grouped by type with a read flag.
 * Callers get the handle through getInstance, and closeDB closes it so that the next getInstance
 * builds a new one. Logs move through saveLogRecords (flag 0), then checkLogRecords (which sets
 * flag 1), then deleteLoadRecords. Health and message inserts first trim the group so that it
 * stays at about 20 rows.
 */
package com.valvavan.dailuobo.sql;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.entity.LogTableEntity;
import com.valvavan.dailuobo.entity.MessageEntity;
import com.valvavan.dailuobo.util.ViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 数据库操作方法
 * 
 * @ClassName: SqlHander
 */
public class SqlHander {
	/**
	 * Supplies every table and column name used below, such as helper.cach or helper.mread, as
	 * well as the database handle.
	 */
	private final SqliteHelper helper;
	/**
	 * Every method below uses this single handle without synchronization of its own.
	 */
	private SQLiteDatabase sqlite;
	/**
	 * Shared instance; getInstance replaces it once its handle has been closed.
	 */
	private static SqlHander INSTANCE;

	// 构造函数
	private SqlHander(Context context) {
		helper = new SqliteHelper(context, 2);
		// The database is opened writable once, here, and every method reuses this handle.
		this.sqlite = helper.getWritableDatabase();
	}

	// 初始化的时候获取SQLHandler
	public static void initSQLHandler(Context context) {
		// Only forces creation of the instance; the return value is discarded.
		getInstance(context);
	}

	// 获取单例对象
	public static SqlHander getInstance(Context context) {
		// The instance is created on the first call and again after closeDB. Other calls ignore
		// their context and return the same instance.
		if (INSTANCE == null || !INSTANCE.sqlite.isOpen()) {
			INSTANCE = new SqlHander(context);
		}
		return INSTANCE;
	}

	public void close() {
	}

	public void closeDB() {
		// After this, the methods of this instance run against a closed database, and the next
		// getInstance call sees the closed handle and builds a new instance.
		sqlite.close();
	}

	/**
	 * 
	 * insertCach(存放网络请求缓存信息)
	 * 
	 * @param Tmd5url
	 *            保存的url
	 * @param json
	 *            要保存的json
	 */
	public void insertCach(String Tmd5url, String json) {
		ViewUtil.showLog("数据库操作-存放缓存信息");
		// A null or empty json returns early, so any entry already stored under the key is kept
		// unchanged.
		if (json == null || json.equals("")) {
			ViewUtil.showLog("数据库操作-json数据为空 不保存");
			return;
		} else {
			// Chooses between insert and update by whether a non-empty json is already stored for
			// this key.
			String oldjsont = selectJSONString(Tmd5url);
			if (oldjsont == null || oldjsont.equals("")) {
				ViewUtil.showLog("数据库操作-插入新数据");

				ContentValues cv = new ContentValues();
				cv.put(helper.tmd5url, Tmd5url);
				// Milliseconds since the epoch; selectJSONString sorts on this value and limitSQL
				// compares against it.
				cv.put(helper.tdate, new Date().getTime());
				cv.put(helper.tjson, json);
				sqlite.insert(helper.cach, null, cv);
			} else {
				boolean flag = updateJSONString(Tmd5url, json);
				if (flag) {
					ViewUtil.showLog("数据库操作-更新新数据成功!");
				} else {
					ViewUtil.showLog("数据库操作-更新新数据失败！");
				}
			}
		}
	}

	/**
	 * 
	 * selectJSONString(获取缓存)
	 * 
	 * @param Tmd5url
	 *            保存的url
	 * @return 最新的缓存json, 没有时为空字符串
	 */
	@SuppressLint("NewApi")
	public String selectJSONString(String Tmd5url) {
		String json = "";
		// Sorts newest first by tdate, so if several rows share the key, the most recently written
		// one wins; with no match, "" is returned.
		Cursor cursor = sqlite.query(helper.cach, new String[] { helper.id,
				helper.tmd5url, helper.tdate, helper.tjson }, helper.tmd5url
				+ "=?", new String[] { Tmd5url }, null, null, helper.tdate
				+ " DESC");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			json = cursor.getString(cursor.getColumnIndex(helper.tjson));
		}
		cursor.close();
		return json;
	}

	/**
	 * 
	 * updateJSONString(更新网络请求缓存信息)
	 * 
	 * @param Tmd5url
	 *            更新的url
	 * @param json
	 *            新的json
	 * @return 是否有记录被更新
	 */
	public boolean updateJSONString(String Tmd5url, String json) {
		boolean flag = true;
		ContentValues cv = new ContentValues();
		cv.put(helper.tmd5url, Tmd5url);
		cv.put(helper.tdate, new Date().getTime());
		cv.put(helper.tjson, json);
		// Rewrites every row that has this key and refreshes its tdate; the method returns false
		// only when no row matched.
		int num = sqlite.update(helper.cach, cv, helper.tmd5url + "=?",
				new String[] { Tmd5url });
		if (num <= 0) {
			return false;
		}
		return flag;
	}

	/**
	 * 
	 * limitSQL(清理过期的缓存)
	 * 
	 * @param limitTime
	 *            过期判断的基准时间，与 tdate 一样是毫秒
	 */
	public void limitSQL(long limitTime) {
		ViewUtil.showLog("数据库操作-清除缓存");
		// The cutoff is limitTime minus 1,000,000 ms (1000 s); for example, limitTime 5,000,000
		// selects rows whose tdate is below 4,000,000.
		Cursor cursor = sqlite.query(helper.cach, new String[] {
				helper.tmd5url, helper.tjson, helper.tdate }, helper.tdate
				+ "<?", new String[] { "" + (limitTime - 1000000) }, null,
				null, null);
		ViewUtil.showLog("数据库操作--清除缓存-缓存过期条数:" + cursor.getCount());
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		} else {
			cursor.moveToFirst();
			do {
				ViewUtil.showLog("数据库操作--清除缓存-过期记录:"
						+ cursor.getString(cursor
								.getColumnIndex(helper.tmd5url)));
				// Deletes by key, not by row, so every row sharing an expired row's key goes at
				// once; if the same key shows up again later in the cursor, that second delete
				// removes nothing.
				sqlite.delete(helper.cach, helper.tmd5url + "=?",
						new String[] { cursor.getString(cursor
								.getColumnIndex(helper.tmd5url)) });
			} while (cursor.moveToNext());
			cursor.close();
		}
	}

	/**
	 * 
	 * checkLogRecords
	 * <p>
	 * (返回后台没有上传过的一条记录)
	 * <p>
	 * @return 未上传的日志列表
	 */
	public ArrayList<LogTableEntity> checkLogRecords() {
//		false没有上传成功
		ArrayList<LogTableEntity> mlist = new ArrayList<LogTableEntity>();
		// Only rows with flag 0, in ascending create time, so the first row is the oldest one not
		// yet uploaded.
		Cursor cursor = sqlite.query(helper.log, new String[] { helper.id,
				helper.logTable_content, helper.logTable_createtime,
				helper.logTable_isUpload }, helper.logTable_isUpload + "=?",
				new String[] { String.valueOf(0) }, null, null,
				helper.logTable_createtime);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// Only the first row is read, so the list holds either zero or one entry.
			LogTableEntity info = new LogTableEntity();
			info.setId(cursor.getInt(cursor.getColumnIndex(helper.id)));
			info.setContent(cursor.getString(cursor
					.getColumnIndex(helper.logTable_content)));
			info.setCreateTime(cursor.getLong(cursor
					.getColumnIndex(helper.logTable_createtime)));
			info.setIsUpload(cursor.getInt(cursor
					.getColumnIndex(helper.logTable_isUpload)));
			// The row is set to flag 1 as soon as it is read, so the next call returns the
			// next-oldest row and deleteLoadRecords will remove this one.
			updateRecordsByID(info);
			mlist.add(info);
		}
		cursor.close();
		return mlist;
	}

	/**
	 * 
	 * saveLogRecords
	 * <p>
	 * (日志本机保存7天)
	 * <p>
	 * @param content 日志内容
	 */
	public void saveLogRecords(String content) {
		// Old rows are pruned before the insert, so the new row is never a candidate for this
		// prune.
		limitLogSQL();
		ContentValues cv = new ContentValues();
		cv.put(helper.logTable_content, content);
		cv.put(helper.logTable_createtime, new Date().getTime());
		cv.put(helper.logTable_isUpload, 0);
		sqlite.insert(helper.log, null, cv);
	}

	/**
	 * 
	 * limitLogSQL
	 * <p>
	 * (7天前的日志清楚掉)
	 * <p>
	 */
	public void limitLogSQL() {
		// 60*60*24*7*1000 = 604,800,000 ms, which is seven days and fits in an int.
		int dayTime = 60 * 60 * 24 * 7 * 1000;
		long limitTime = new Date().getTime() - dayTime;
		Cursor cursor = sqlite.query(helper.log, new String[] {
				helper.logTable_content, helper.logTable_createtime,
				helper.logTable_isUpload }, helper.logTable_createtime + "<?",
				new String[] { String.valueOf(limitTime) }, null, null, null);
		// Uses the same log text as the cache prune in limitSQL.
		ViewUtil.showLog("数据库操作--清除缓存-缓存过期条数:" + cursor.getCount());
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				ViewUtil.showLog("数据库操作--清除缓存-过期记录:"
						+ cursor.getString(cursor
								.getColumnIndex(helper.logTable_createtime)));
				// Deletes by exact create time, so every row with that timestamp goes; all of them
				// fall below the cutoff, because they share a time that is already below it.
				sqlite.delete(
						helper.log,
						helper.logTable_createtime + "=?",
						new String[] { String.valueOf(cursor.getLong(cursor
								.getColumnIndex(helper.logTable_createtime))) });
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * 
	 * deleteRecordsByID
	 * <p>
	 * (按id删除本地日志)
	 * <p>
	 * @param id 日志id
	 */
	public void deleteRecordsByID(int id) {
		// Removes one log row by its row id, whatever its upload flag.
		sqlite.delete(helper.log, helper.id + "=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 
	 * updateRecordsByID
	 * <p>
	 * (将日志标记为已上传)
	 * <p>
	 * @param info 日志记录
	 */
	public void updateRecordsByID(LogTableEntity info) {
		ContentValues cv = new ContentValues();
		// Also writes back the entity's content and create time, so those columns take whatever
		// the entity holds at this point.
		cv.put(helper.logTable_content, info.getContent());
		cv.put(helper.logTable_createtime, info.getCreateTime());
		cv.put(helper.logTable_isUpload, 1);
		sqlite.update(helper.log, cv, helper.id + "=?",
				new String[] { String.valueOf(info.getId()) });
	}

	/**
	 * 
	 * deleteLoadRecords
	 * <p>
	 * (标记为已上传的日志都删除掉)
	 * <p>
	 */
	public void deleteLoadRecords() {
		// Removes every log row that checkLogRecords has flagged as uploaded.
		sqlite.delete(helper.log, helper.logTable_isUpload + "=?",
				new String[] { String.valueOf(1) });
	}

	/**
	 * 
	 * getLastTime(获取列表中最新一条数据的时间)
	 * 
	 * @param cityId 城市id
	 */
	public String getLastTime(String cityId) {
		String time = "";
		// Takes the newest row for the city and returns its create time as a decimal millisecond
		// string, or "" when the city has no rows.
		Cursor cursor = sqlite.query(helper.health, new String[] { helper.id,
				helper.healthInfoId, helper.healthInfoTitle,
				helper.healthInfoContent, helper.healthInfoPhoto,
				helper.healthInfoUrl, helper.healthInfoCreateTime,
				helper.healthCityCode }, helper.healthCityCode + "=?",
				new String[] { cityId }, null, null, helper.healthInfoCreateTime
						+ " DESC");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			time = ""
					+ cursor.getLong(cursor
							.getColumnIndex(helper.healthInfoCreateTime));
		}
		cursor.close();
		return time;
	}

	/**
	 * 
	 * getLastID(获取列表中最新一条数据的id)
	 * 
	 * @param cityId 城市id
	 */
	public String getLastID(String cityId) {
		String ID = "";
		Cursor cursor = sqlite.query(helper.health, new String[] { helper.id,
				helper.healthInfoId, helper.healthInfoTitle,
				helper.healthInfoContent, helper.healthInfoPhoto,
				helper.healthInfoUrl, helper.healthInfoCreateTime,
				helper.healthCityCode }, helper.healthCityCode + "=?",
				new String[] { cityId }, null, null, helper.healthInfoCreateTime
						+ " DESC");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// Same newest-row query as getLastTime, but returns the info id.
			ID = cursor.getString(cursor.getColumnIndex(helper.healthInfoId));
		}
		cursor.close();
		return ID;
	}

	/**
	 * 
	 * getLastInfo(获取列表中最新一条数据的info)
	 * 
	 * @param cityId 城市id
	 */
	public HealthInfoEntity getLastInfo(String cityId) {
		// Only createTime and infoId get set; both are "" when the city has no rows, and the other
		// fields keep the entity's defaults.
		HealthInfoEntity info = new HealthInfoEntity();
		Cursor cursor = sqlite.query(helper.health, new String[] { helper.id,
				helper.healthInfoId, helper.healthInfoTitle,
				helper.healthInfoContent, helper.healthInfoPhoto,
				helper.healthInfoUrl, helper.healthInfoCreateTime,
				helper.healthCityCode }, helper.healthCityCode + "=?",
				new String[] { cityId }, null, null, helper.healthInfoCreateTime
						+ " DESC");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			info.setCreateTime(""
					+ cursor.getLong(cursor
							.getColumnIndex(helper.healthInfoCreateTime)));
			info.setInfoId(cursor.getString(cursor
					.getColumnIndex(helper.healthInfoId)));
		} else {
			info.setCreateTime("");
			info.setInfoId("");
		}
		cursor.close();
		return info;
	}

	/**
	 * Each item goes through three steps in order: drop rows with the same title, trim its city if
	 * it holds 20 or more rows, then insert. For example, a city with 20 rows and a new title
	 * drops to 19 and then goes back to 20.
	 */
	public void insertHealth(ArrayList<HealthInfoEntity> array) {
		int num = array.size();
		for (int i = 0; i < num; i++) {
			deleteHealthSame(array.get(i));
			deleteHealth(array.get(i).getCityId());
			insertHealthByHealth(array.get(i));
		}
	}

	private void insertHealthByHealth(HealthInfoEntity healthInfo) {
		ContentValues cv = new ContentValues();
		cv.put(helper.healthInfoId, healthInfo.getInfoId());
		cv.put(helper.healthInfoContent, healthInfo.getInfoContent());
		cv.put(helper.healthInfoPhoto, healthInfo.getInfoPhoto());
		cv.put(helper.healthInfoTitle, healthInfo.getInfoTitle());
		cv.put(helper.healthInfoUrl, healthInfo.getInfoUrl());
		// Converts "yyyy-MM-dd HH:mm:ss" text to milliseconds; on a ParseException the column is
		// left out and the row is still inserted without a create time.
		try {
			cv.put(helper.healthInfoCreateTime,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
							.parse(healthInfo.getCreateTime()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cv.put(helper.healthCityCode, healthInfo.getCityId());
		sqlite.insert(helper.health, null, cv);
	}

	private void deleteHealthSame(HealthInfoEntity healthInfo) {
		// Matches on title alone, so a row with the same title is removed from every city.
		sqlite.delete(helper.health, helper.healthInfoTitle + "=?",
				new String[] { healthInfo.getInfoTitle() });
	}

	// 同一城市超过20条时删除最旧的一条
	private void deleteHealth(String cityId) {
		Cursor cursor = sqlite.query(helper.health, new String[] { helper.id,
				helper.healthInfoId, helper.healthInfoTitle,
				helper.healthInfoContent, helper.healthInfoPhoto,
				helper.healthInfoUrl, helper.healthInfoCreateTime,
				helper.healthCityCode }, helper.healthCityCode + "=?",
				new String[] { cityId }, null, null, helper.healthInfoCreateTime
						+ " DESC");
		// With rows sorted newest first, the last row is the oldest; in SQLite, rows with a NULL
		// create time sort last under DESC and so are removed first.
		if (cursor.getCount() >= 20) {
			String infoId = "";
			cursor.moveToLast();
			infoId = cursor
					.getString(cursor.getColumnIndex(helper.healthInfoId));
			// Deletes by info id, so every row with that id is removed, in any city.
			deleteHealthById(infoId);
		}
		cursor.close();
	}

	private void deleteHealthById(String id) {
		sqlite.delete(helper.health, helper.healthInfoId + "=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 
	 * getHealthList(获取所有健康资讯列表)
	 * 
	 * @param cityId 城市id
	 */
	@SuppressLint("SimpleDateFormat")
	public ArrayList<HealthInfoEntity> getHealthList(String cityId) {
		Cursor cursor = sqlite.query(helper.health, new String[] { helper.id,
				helper.healthInfoId, helper.healthInfoTitle,
				helper.healthInfoContent, helper.healthInfoPhoto,
				helper.healthInfoUrl, helper.healthInfoCreateTime,
				helper.healthCityCode }, helper.healthCityCode + "=?",
				new String[] { cityId }, null, null, helper.healthInfoCreateTime
						+ " DESC");
		ArrayList<HealthInfoEntity> mlist = new ArrayList<HealthInfoEntity>();
		HealthInfoEntity info;
		int num = cursor.getCount();
		if (num > 0) {
			cursor.moveToFirst();
			do {
				info = new HealthInfoEntity();
				info.setInfoId(cursor.getString(cursor
						.getColumnIndex(helper.healthInfoId)));
				info.setInfoTitle(cursor.getString(cursor
						.getColumnIndex(helper.healthInfoTitle)));
				info.setInfoContent(cursor.getString(cursor
						.getColumnIndex(helper.healthInfoContent)));
				info.setInfoPhoto(cursor.getString(cursor
						.getColumnIndex(helper.healthInfoPhoto)));
				info.setInfoUrl(cursor.getString(cursor
						.getColumnIndex(helper.healthInfoUrl)));
				// Turns stored milliseconds back into text without seconds, which is a different
				// pattern from the one insertHealthByHealth parses, and uses the default locale.
				info.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(cursor.getLong(cursor
								.getColumnIndex(helper.healthInfoCreateTime))));
				mlist.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mlist;
	}

	/**
	 * Counts rows of the given type whose read flag is 0; a cursor count is never negative, so the
	 * branch returns either 0 or that count.
	 */
	public int getUnReadNum(int type) {
		int num = 0;
		Cursor cursor = sqlite
				.query(helper.message, new String[] { helper.mtitle,
						helper.mcontent, helper.mcreatetime, helper.mtype,
						helper.mmtype, helper.mread, helper.mscheme },
						helper.mtype + "=? and " + helper.mread + "=?",
						new String[] { String.valueOf(type), "0" }, null, null,
						null);
		num = cursor.getCount();
		cursor.close();
		if (num == 0 || num < 0) {
			return 0;
		} else {
			return num;
		}
	}

	/**
	 * Same as the typed count, but across every message type.
	 */
	public int getUnReadNum() {
		int num = 0;
		Cursor cursor = sqlite
				.query(helper.message, new String[] { helper.mtitle,
						helper.mcontent, helper.mcreatetime, helper.mtype,
						helper.mmtype, helper.mread, helper.mscheme },
						helper.mread + "=? ", new String[] { "0" }, null, null,
						null);
		num = cursor.getCount();
		cursor.close();
		if (num == 0 || num < 0) {
			return 0;
		} else {
			return num;
		}
	}

	public void insertMessage(MessageEntity info) {
		// Trims the type first so the new message is not counted toward the limit; a type with 20
		// rows drops to 19 and then goes back to 20.
		deleteMessage(info.getType());
		insertNewMessage(info);
	}

	// 同一类型超过20条时删除最旧的一条
	private void deleteMessage(int type) {
		Cursor cursor = sqlite.query(helper.message, new String[] { helper.id,
				helper.mtitle, helper.mcontent, helper.mcreatetime,
				helper.mtype, helper.mmtype, helper.mread, helper.mscheme },
				helper.mtype + "=?", new String[] { String.valueOf(type) },
				null, null, helper.mcreatetime + " DESC");
		// Newest first by mcreatetime, so moveToLast reaches the oldest message of the type, which
		// is then deleted by row id.
		if (cursor.getCount() >= 20) {
			String infoId = "";
			cursor.moveToLast();
			infoId = cursor.getString(cursor.getColumnIndex(helper.id));
			deleteMessageById(infoId);
		}
		cursor.close();
	}

	private void deleteMessageById(String id) {
		sqlite.delete(helper.message, helper.id + "=?",
				new String[] { String.valueOf(id) });
	}

	private void insertNewMessage(MessageEntity info) {
		ContentValues cv = new ContentValues();
		cv.put(helper.msgid, info.getMsgId());
		cv.put(helper.mtitle, info.getTitle());
		cv.put(helper.mcontent, info.getContent());
		cv.put(helper.mcreatetime, info.getCreateTime());
		cv.put(helper.mread, info.getRead());
		cv.put(helper.mscheme, info.getScheme());
		cv.put(helper.mtype, info.getType());
		cv.put(helper.mmtype, info.getMsgType());
		sqlite.insert(helper.message, null, cv);
	}

	public ArrayList<MessageEntity> getMessageList(int type) {
		ArrayList<MessageEntity> list = new ArrayList<MessageEntity>();
		// Newest first by create time; each row becomes one MessageEntity that carries its row id,
		// which setMessageRead can match on.
		Cursor cursor = sqlite.query(helper.message, new String[] { helper.id,
				helper.msgid, helper.id, helper.mtitle, helper.mcontent,
				helper.mcreatetime, helper.mtype, helper.mmtype, helper.mread,
				helper.mscheme }, helper.mtype + "=?",
				new String[] { String.valueOf(type) }, null, null,
				helper.mcreatetime + " DESC");
		int num = cursor.getCount();
		if (num > 0) {
			cursor.moveToFirst();
			do {
				MessageEntity info = new MessageEntity();
				info.setId(cursor.getInt(cursor.getColumnIndex(helper.id)));
				info.setMsgId(cursor.getString(cursor
						.getColumnIndex(helper.msgid)));
				info.setTitle(cursor.getString(cursor
						.getColumnIndex(helper.mtitle)));
				info.setContent(cursor.getString(cursor
						.getColumnIndex(helper.mcontent)));
				info.setRead(cursor.getInt(cursor.getColumnIndex(helper.mread)));
				info.setCreateTime(cursor.getLong(cursor
						.getColumnIndex(helper.mcreatetime)));
				info.setScheme(cursor.getString(cursor
						.getColumnIndex(helper.mscheme)));
				info.setType(cursor.getInt(cursor.getColumnIndex(helper.mtype)));
				info.setMsgType(cursor.getInt(cursor
						.getColumnIndex(helper.mmtype)));
				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public void setMessageRead(MessageEntity info) {
		ContentValues cv = new ContentValues();
		// Only the read flag changes; every other column keeps its value.
		cv.put(helper.mread, 1);
		// Matched by row id (a row of getMessageList) or by msgId (a tapped push, which has no row id).
		sqlite.update(helper.message, cv, helper.id + "=? or " + helper.msgid + "=?",
				new String[] { String.valueOf(info.getId()), String.valueOf(info.getMsgId()) });
	}

	public void dropMessage() {
		// Empties the message table and leaves the table itself in place.
		sqlite.execSQL("delete from " + helper.message);
	}
}
