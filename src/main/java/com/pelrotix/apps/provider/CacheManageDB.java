/*
 * Caches app data in a local SQLite database, mostly JSON strings and contact and group rows, each
 * row stamped with the owning user's id. Most group and contact methods read that id from
 * Global.userInfo instead of taking it as a parameter. Every write, plus getContactUser, runs
 * inside a block synchronized on one static lock. Each public method opens the database through
 * the SQLiteOpenHelper getters and closes it before returning. Photo and cache writes use a
 * select, then delete or update, then insert pattern, so each key normally holds a single row.
 */
package com.pelrotix.apps.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.GroupVo;
import com.pelrotix.apps.bean.UserGroupVo;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Schema version 7 is built directly by onCreate; older installs reach the same tables through the
 * cumulative steps in onUpgrade.
 */
public class CacheManageDB extends SQLiteOpenHelper {

	/**
	 * Tag passed to LogUtil for the messages printed by this helper.
	 */
	private final String TAG = "lvDB";
	private String DYNAMICTAB = "cacheTabs";
	private String CONTACTTAB = "contactCaches";
	private String RECTTAB = "rec_contactCaches";
	private String PHOTOINFOTAB = "photoinfoTabs";
	private String PHOTOINFOFORITEMTAB = "photoinfoforitemTabs";
	private String USER_GROUP = "usergroup";
	private String PHOTOMSG = "photo_msg";
	/**
	 * Built in the constructor because it concatenates the instance field USER_GROUP; onCreate and
	 * the version 6 upgrade step both execute it, so both paths create the same group table.
	 */
	String sql_create_group;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
	 * next open.
	 */
	private static final int VERSION = 7;
	private static final String DB_NAME = "caches.db";

	public CacheManageDB(Context context) {
		// Null cursor factory means SQLite's default cursors are used.
		super(context, DB_NAME, null, VERSION);
		sql_create_group = "CREATE TABLE " + USER_GROUP
				+ "(_id  INTEGER PRIMARY KEY, create_date INTEGER, groupname VARCHAR, groupid INTEGER, groupusers VARCHAR, userid INTEGER)";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when caches.db does not exist yet, and creates every table in its version 7
		// layout, including uuid and sound columns. The read methods below use positional cursor
		// indexes that follow the column order declared here.
		db.execSQL("CREATE TABLE " + DYNAMICTAB
				+ " (_id  INTEGER PRIMARY KEY, cacheType INTEGER,userid VARCHAR, jsonString VARCHAR)");
		db.execSQL("CREATE TABLE " + CONTACTTAB
				+ " (_id  INTEGER PRIMARY KEY, nickname VARCHAR, icon VARCHAR, iconDelete INTEGER, groupid INTEGER, friLetter VARCHAR, status INTEGER, updateTime INTEGER, indexNum INTEGER,id INTEGER, userid INTEGER, isRec VARCHAR, remarkName VARCHAR, exStatus INTEGER, commenFriendsNum INTEGER)");
		db.execSQL("CREATE TABLE " + RECTTAB
				+ " (_id  INTEGER PRIMARY KEY, nickname VARCHAR, icon VARCHAR, iconDelete INTEGER, groupid INTEGER, friLetter VARCHAR, status INTEGER, updateTime INTEGER, indexNum INTEGER,id INTEGER, userid INTEGER, remarkName VARCHAR)");
		db.execSQL("CREATE TABLE " + PHOTOINFOTAB
				+ " (_id  INTEGER PRIMARY KEY, photoid VARCHAR,userid VARCHAR,likeState INTEGER,likeNum VARCHAR,jsonString VARCHAR,uuid VARCHAR(200),sound_url VARCHAR(500),sound_time INTEGER)");
		db.execSQL("CREATE TABLE " + PHOTOINFOFORITEMTAB
				+ " (_id  INTEGER PRIMARY KEY, albumid VARCHAR,userid VARCHAR,likeState INTEGER,likeNum VARCHAR,jsonString VARCHAR,uuid VARCHAR(200),sound_url VARCHAR(500),sound_time INTEGER)");

		db.execSQL("CREATE TABLE " + PHOTOMSG
				+ " (_id INTEGER PRIMARY KEY, photoid VARCHAR,userid VARCHAR,jsonString VARCHAR)");

		db.execSQL(sql_create_group);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion is the version stored in the file and newVersion is VERSION. None of the
		// blocks below has an upper bound, so each step runs for every older version. Example:
		// oldVersion 4 runs the <5, <6 and <7 blocks in that order.
		LogUtil.print(TAG, "oldVersion:" + oldVersion);
		LogUtil.print(TAG, "newVersion:" + newVersion);

		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE " + CONTACTTAB + " ADD isRec" + " VARCHAR"
					+ " null");
			db.execSQL("ALTER TABLE " + CONTACTTAB + " ADD remarkName"
					+ " VARCHAR" + " null");
			db.execSQL("ALTER TABLE " + RECTTAB + " ADD remarkName"
					+ " VARCHAR" + " null");
		}

		if (oldVersion < 3) {
			// The version 3 form of this table has no uuid or sound columns; the <5 and <7 steps
			// add them, so the steps must run in this order.
			db.execSQL("CREATE TABLE "
					+ PHOTOINFOFORITEMTAB
					+ "(_id  INTEGER PRIMARY KEY, albumid VARCHAR,userid VARCHAR,likeState INTEGER,likeNum VARCHAR,jsonString VARCHAR)");
		}

		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE " + CONTACTTAB + " ADD exStatus"
					+ " INTEGER");
			db.execSQL("ALTER TABLE " + CONTACTTAB + " ADD commenFriendsNum"
					+ " INTEGER");
		}

		/**
		 * 数据库升级
		 */
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE " + CONTACTTAB + " ADD uuid"
					+ " VARCHAR(200)");
			db.execSQL("ALTER TABLE " + PHOTOINFOTAB + " ADD uuid"
					+ " VARCHAR(200)");
			db.execSQL("ALTER TABLE " + PHOTOINFOFORITEMTAB + " ADD uuid"
					+ " VARCHAR(200)");
		}

		/**
		 * 数据库升级
		 */
		if (oldVersion < 6) {
			// Version 6 adds the user group table and the photo message table from scratch.
			db.execSQL(sql_create_group);
			db.execSQL("CREATE TABLE "
					+ PHOTOMSG
					+ " (_id INTEGER PRIMARY KEY, photoid VARCHAR,userid VARCHAR,jsonString VARCHAR)");
		}

		/**
		 * 数据库升级
		 */
		if (oldVersion < 7) {
			// ALTER TABLE ADD appends these columns to the end of each table.
			db.execSQL("ALTER TABLE " + PHOTOINFOTAB + " ADD sound_url"
					+ " VARCHAR(500)");// sound
			db.execSQL("ALTER TABLE " + PHOTOINFOTAB + " ADD sound_time"
					+ " INTEGER");
			db.execSQL("ALTER TABLE " + PHOTOINFOFORITEMTAB + " ADD sound_url"
					+ " VARCHAR(500)");// sound
			db.execSQL("ALTER TABLE " + PHOTOINFOFORITEMTAB + " ADD sound_time"
					+ " INTEGER");
		}
	}

	public static final int TYPE_RECLIST = 6;
	public static final int TYPE_DYNAMIC = 1;
	public static final int TYPE_MESSAGE = 2;
	public static final int TYPE_HOME_HEAD = 3;
	public static final int TYPE_PHOTOINFOIMAGE = 4;
	public static final int TYPE_MEMBER = 5;
	public static final int TYPE_P_CHAT = 6;
	public static final int TYPE_RECFRIEND = 7;
	public static final int TYPE_OFENCONTACT = 8;
	public static final int TYPE_ALLCONTACT = 9;

	/**
	 * Static, so all instances share it and their writes run one at a time. Read methods other
	 * than getContactUser do not take it.
	 */
	private static Object object = new Object();

	/**
	 * Replaces the cached group list of the current user with the given groups, storing each
	 * group's members as a JSON list of id and sort index pairs.
	 */
	public void saveUserGroupToCache(List<UserGroupVo> userGroup) {
		// A null or empty list writes nothing, so the old groups of the user stay in the table.
		if (userGroup != null && userGroup.size() > 0) {
			synchronized (object) {
				SQLiteDatabase db = this.getWritableDatabase();
				Gson gson = new Gson();
				LogUtil.print(TAG, "清空旧的组:");
				// Every group row of this user is removed first. The existence check in the loop
				// can therefore only find a row inserted earlier in the same call, which happens
				// when the list repeats a group id. In that case the later entry updates the
				// earlier one.
				db.execSQL("delete from " + USER_GROUP
						+ " where userid = ?",
						new Object[] { Global.userInfo.userid });
				LogUtil.print(TAG, "开始缓存[" + userGroup.size() + "]个组");
				for (int i = 0; i < userGroup.size(); i++) {
					UserGroupVo item = userGroup.get(i);
					// Looks up the current group id for this user to choose between update and
					// insert.
					Cursor cur = db.rawQuery(
							"select * from " + USER_GROUP
									+ " where groupid = ? and userid = ?",
							new String[] { String.valueOf(item.id),
									String.valueOf(Global.userInfo.userid) });
					List<GroupVo> group = new ArrayList<GroupVo>();
					// Only member ids and sort values are kept. Long.parseLong throws
					// NumberFormatException for a non-numeric id, which ends the call with the
					// lock released and the database left open.
					for (int j = 0; j < item.users.size(); j++) {
						userVO itemUser = item.users.get(j);
						GroupVo user = new GroupVo();
						user.id = Long.parseLong(itemUser.id);
						user.index = itemUser.sort;
						group.add(user);
					}
					String groupusers = gson.toJson(group);

					// The update path keeps the stored create_date. Only the member JSON and the
					// group name change.
					if (cur.getCount() > 0) {
						db.execSQL(
								"update "
										+ USER_GROUP
										+ " set groupusers = ?, groupname = ?  where groupid = ? and userid = ?",
								new Object[] { groupusers, item.groupname,
										item.id, Global.userInfo.userid });
						LogUtil.print(TAG, "刷新group id为：" + item.id + "的组信息（成员和组名）");
					} else {
						db.execSQL(
								"insert into "
										+ USER_GROUP
										+ " ( create_date , groupname , groupid , groupusers , userid ) values (?, ?, ?, ?, ?) ",
								new Object[] { item.create_date,
										item.groupname, item.id, groupusers,
										Global.userInfo.userid });
						LogUtil.print(TAG, "创建组 id为：" + item.id);
					}
					// Closed on every iteration, because a new cursor is opened for each group.
					cur.close();
				}
				// The database is closed while the lock is still held, so no other write can
				// reopen it halfway through.
				db.close();
			}

		} else {
			new Throwable("传入的usergroup有问题");
		}
	}

	/**
	 * 修改组名
	 * 
	 * @param groupid
	 * @param groupName
	 */
	public void updateGroupName(int groupid, String groupName) {
		// Renames the group with the given id for the current user. It matches no row, and changes
		// nothing, if that group is not cached.
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			LogUtil.print(TAG, "修改group id为：" + groupid + " 组的名字为: " + groupName);
			String sql = "update " + USER_GROUP + " set groupname = ?"
					+ " where  groupid= ? and userid = ?";
			Object[] param = new Object[] { groupName, groupid,
					Global.userInfo.userid };
			db.execSQL(sql, param);
			db.close();
		}
	}

	/**
	 * 更改组成员
	 */
	public void updateGruopUser(int groupid, List<userVO> users) {
		// Replaces the whole stored member list of one group with the given users.
		synchronized (object) {
			SQLiteDatabase db = getWritableDatabase();

			// The select only checks that the group row exists. Its groupusers value is not read,
			// because the new list is built entirely from the users argument.
			Cursor cursor = db.rawQuery(
					"select groupusers from " + USER_GROUP
							+ " where groupid = ? and userid = ?",
					new String[] { String.valueOf(groupid),
							String.valueOf(Global.userInfo.userid) });
			// No update happens when the group is not cached, so this method never creates a
			// group.
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				Gson gson = new Gson();
				List<GroupVo> group = new ArrayList<GroupVo>();
				for (int i = 0; i < users.size(); i++) {
					userVO itemUser = users.get(i);
					GroupVo user = new GroupVo();
					// Same conversion as saveUserGroupToCache: ids must parse as long.
					user.id = Long.parseLong(itemUser.id);
					user.index = itemUser.sort;
					group.add(user);
				}
				String realStr = gson.toJson(group);
				LogUtil.print("group", "刷新组成员");
				String sql = "update " + USER_GROUP
						+ " set groupusers = ?"
						+ " where groupid = ? and userid = ?";
				db.execSQL(sql, new Object[] { realStr, String.valueOf(groupid),
						String.valueOf(Global.userInfo.userid) });
			}
			cursor.close();
			db.close();
		}
	}

	/**
	 * Removes one member id from the stored JSON member list of a group. Here userid is the member
	 * id, while the owner comes from Global.userInfo.
	 */
	public void deleteUserFromGroup(int groupid, int userid) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(
					"select groupusers from " + USER_GROUP
							+ " where groupid = ? and userid = ?",
					new String[] { String.valueOf(groupid),
							String.valueOf(Global.userInfo.userid) });
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				String old = cursor.getString(0);
				Gson gson = new Gson();
				Type listType = new TypeToken<List<GroupVo>>() {
				}.getType();
				// Deserializes the stored JSON back into GroupVo entries, using a TypeToken so
				// Gson knows the element type.
				List<GroupVo> groups = gson.fromJson(old, listType);
				// Only the first entry with a matching id is removed, and then the loop stops.
				// When no entry matches, the same list is written back unchanged.
				for (int i = 0; i < groups.size(); i++) {
					if (groups.get(i).id == userid) {
						LogUtil.print(TAG, "从 " + groupid + " 中删除了：" + userid);
						groups.remove(i);
						break;
					}
				}
				String result = gson.toJson(groups);
				db.execSQL("update " + USER_GROUP
						+ " set groupusers = ? where groupid = ? and userid = ?",
						new Object[] { result, String.valueOf(groupid),
								String.valueOf(Global.userInfo.userid) });
			}

			cursor.close();
			db.close();
		}
	}

	/**
	 * Deletes a group row of the current user. Contact rows are not touched.
	 */
	public void deleteUserGroup(int groupId) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			LogUtil.print(TAG, "删除了组" + groupId);
			db.execSQL(
					"delete from " + USER_GROUP
							+ " where  groupid = ? and userid = ?",
					new Object[] { String.valueOf(groupId),
							String.valueOf(Global.userInfo.userid) });
			db.close();
		}
	}

	/**
	 * Builds UserGroupVo objects for the current user, with full userVO members looked up in the
	 * contact table. Returns an empty list when the user has no groups.
	 */
	public List<UserGroupVo> getUserGroup() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + USER_GROUP
				+ " where userid = ?",
				new String[] { String.valueOf(Global.userInfo.userid) });
		List<UserGroupVo> recList = new ArrayList<UserGroupVo>();
		if (cursor.getCount() > 0) {
			Gson gson = new Gson();
			while (cursor.moveToNext()) {
				UserGroupVo groupVo = new UserGroupVo();
				// Indexes follow the group table layout: 1 create_date, 2 groupname, 3 groupid, 4
				// groupusers.
				groupVo.create_date = cursor.getInt(1);
				groupVo.groupname = cursor.getString(2);
				groupVo.id = cursor.getInt(3);
				groupVo.users = new ArrayList<userVO>();
				String userJson = cursor.getString(4);
				Type listType = new TypeToken<List<GroupVo>>() {
				}.getType();
				LogUtil.print(TAG, "groupid = " + groupVo.id + " [userjson:]"
						+ userJson);
				// Each element carries only an id and a sort index. The rest of each member's data
				// comes from getContactUser.
				List<GroupVo> groups = gson.fromJson(userJson,
						listType);
				for (int i = 0; i < groups.size(); i++) {
					// Members whose id is not found in the contact cache are skipped, so a group
					// can come back with fewer users than stored. Example: stored ids 10 and 11,
					// with only 10 cached, give one user whose sort equals the stored index of 10.
					userVO itemUser = getContactUser((int) groups.get(i).id);
					if (itemUser != null) {
						itemUser.sort = (int) groups.get(i).index;
						groupVo.users.add(itemUser);
					}
				}
				recList.add(groupVo);
			}
		}
		cursor.close();
		db.close();

		return recList;
	}

	/**
	 * Stores the photo JSON for a photo id and user pair. Any existing rows for that pair are
	 * deleted first, so a read by photo id sees only the newest JSON.
	 */
	public void setPhotoInfoImage(String userid, String photoid, String json) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cur = db.rawQuery("select * from " + PHOTOINFOTAB
					+ " where photoid = ? and userid = ?",
					new String[] { String.valueOf(photoid),
							String.valueOf(userid) });

			// The empty branch means nothing needs deleting. Any other count removes the old rows
			// before the insert below.
			if (cur.getCount() == 0 || cur.getCount() == -1) {
			} else {
				// 删除旧的缓存
				db.execSQL("delete from " + PHOTOINFOTAB
						+ " where ( photoid = ?) and userid = ?",
						new Object[] { String.valueOf(photoid),
								String.valueOf(userid) });
			}
			// This overload leaves uuid, sound_url and sound_time null, so the row cannot be found
			// by getPhotoInfoImageByUUID.
			db.execSQL(
					"insert into "
							+ PHOTOINFOTAB
							+ " ( photoid , userid , jsonString )  values (?, ?, ?) ",
					new Object[] { photoid, userid, json });
			cur.close();
			db.close();
		}
	}

	/**
	 * Same replace pattern as the overload above, but keyed by uuid and user. It also stores
	 * sound_url and sound_time, which lands in the INTEGER column.
	 */
	public void setPhotoInfoImage(String userid, String photoid,
			String sound_url, long sound_time, String json, String uuid) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cur = db.rawQuery(
					"select * from " + PHOTOINFOTAB
							+ " where uuid = ? and userid = ?",
					new String[] { String.valueOf(uuid), String.valueOf(userid) });

			// Old rows are matched by uuid, not photo id. Two uuids for one photo id can therefore
			// leave two rows for that photo.
			if (cur.getCount() == 0 || cur.getCount() == -1) {
			} else {
				// 删除旧的缓存
				db.execSQL("delete from " + PHOTOINFOTAB
						+ " where ( uuid = ?) and userid = ?",
						new Object[] { String.valueOf(uuid),
								String.valueOf(userid) });
			}
			db.execSQL(
					"insert into "
							+ PHOTOINFOTAB
							+ " ( photoid , userid , jsonString , uuid , sound_url , sound_time) values (?, ?, ?, ?, ? ,? ) ",
					new Object[] { photoid, userid, json, uuid, sound_url,
							sound_time });
			cur.close();
			db.close();
		}
	}

	/**
	 * 按照片id读取图片信息缓存
	 * 
	 * @param userid
	 * @param photoid
	 */
	public String getPhotoInfoImage(String userid, String photoid) {
		// Returns the jsonString of the first matching row. It returns null when no row matches or
		// when any exception is thrown, so a null result cannot tell those two cases apart.
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery("select jsonString from " + PHOTOINFOTAB
					+ " where photoid = ? and userid = ?",
					new String[] { String.valueOf(photoid),
							String.valueOf(userid) });
			// Stays null for an empty cursor. A stored SQL NULL also yields null from getString.
			String result = null;
			if (cur.getCount() > 0) {
				cur.moveToNext();
				result = cur.getString(0);
			}
			cur.close();
			db.close();
			return result;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Looks up a row by uuid and user. Unlike getPhotoInfoImage, it prints the stack trace before
	 * returning null on failure.
	 */
	public String getPhotoInfoImageByUUID(String userid, String uuid) {

		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery("select jsonString from " + PHOTOINFOTAB
					+ " where uuid = ? and userid = ?",
					new String[] { String.valueOf(uuid), String.valueOf(userid) });
			String result = null;
			if (cur.getCount() > 0) {
				cur.moveToNext();
				result = cur.getString(0);
			}
			cur.close();
			db.close();
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores album item JSON keyed by album id and user, deleting older rows for that pair first.
	 * Rows written by the uuid overload for the same album are deleted as well.
	 */
	public void setPhotoInfoImageS(String albumid, String userid, String json) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cur = db.rawQuery("select * from " + PHOTOINFOFORITEMTAB
					+ " where albumid = ? and userid = ?",
					new String[] { String.valueOf(albumid),
							String.valueOf(userid) });

			if (cur.getCount() == 0 || cur.getCount() == -1) {
			} else {
				// 删除旧的缓存
				db.execSQL("delete from " + PHOTOINFOFORITEMTAB
						+ " where ( albumid = ?) and userid = ?",
						new Object[] { String.valueOf(albumid),
								String.valueOf(userid) });
			}
			db.execSQL(
					"insert into "
							+ PHOTOINFOFORITEMTAB
							+ " ( albumid , userid , jsonString ) values (?, ?, ?) ",
					new Object[] { albumid, userid, json });
			cur.close();
			db.close();
		}
	}

	/**
	 * Album item write keyed by album, user and uuid together. One album can therefore hold
	 * several rows, one per uuid.
	 */
	public void setPhotoInfoImageS(String albumid, String userid,
			String sound_url, long sound_time, String json, String uuid) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();

			// The String.valueOf calls turn a null uuid into the text "null", which is then
			// matched and stored as a literal string in the query and delete.
			Cursor cur = db.rawQuery(
					"select * from " + PHOTOINFOFORITEMTAB
							+ " where albumid = ? and userid = ? and uuid = ?",
					new String[] { String.valueOf(albumid),
							String.valueOf(userid), String.valueOf(uuid) });

			if (cur.getCount() == 0 || cur.getCount() == -1) {
			} else {
				// 删除旧的缓存
				db.execSQL("delete from " + PHOTOINFOFORITEMTAB
						+ " where ( albumid = ?) and userid = ? and uuid = ?",
						new Object[] { String.valueOf(albumid),
								String.valueOf(userid), String.valueOf(uuid) });
			}
			db.execSQL(
					"insert into "
							+ PHOTOINFOFORITEMTAB
							+ " ( albumid , userid, jsonString,uuid,sound_url , sound_time) values (?, ?, ?,?,?,?) ",
					new Object[] { albumid, userid, json, uuid, sound_url,
							sound_time });
			cur.close();
			db.close();
		}
	}

	/**
	 * Same replace pattern for photo message JSON. Any exception is caught and printed, and then
	 * no row is written.
	 */
	public void setPhotoInfoMsg(String userid, String photoid, String json) {
		synchronized (object) {
			// If an exception happens after the cursor opens, the close calls below are skipped.
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				Cursor cur = db.rawQuery("select * from " + PHOTOMSG
						+ " where photoid = ? and userid = ?",
						new String[] { String.valueOf(photoid),
								String.valueOf(userid) });
				if (cur.getCount() == 0 || cur.getCount() == -1) {
				} else {
					db.execSQL("delete from " + PHOTOMSG
							+ " where ( photoid = ?) and userid = ?",
							new Object[] { String.valueOf(photoid),
									String.valueOf(userid) });
				}
				db.execSQL(
						"insert into "
								+ PHOTOMSG
								+ " ( photoid , userid , jsonString ) values (?, ?, ?) ",
						new Object[] { photoid, userid, json });
				cur.close();
				db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the cached message JSON for a photo and user pair, or null when there is none or the
	 * read fails.
	 */
	public String getPhotoInfoMsg(String userid, String photoid) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery("select jsonString from " + PHOTOMSG
					+ " where photoid = ? and userid = ?",
					new String[] { String.valueOf(photoid),
							String.valueOf(userid) });
			String result = null;
			if (cur.getCount() > 0) {
				cur.moveToNext();
				result = cur.getString(0);
			}
			cur.close();
			db.close();
			return result;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Finds an album item row by uuid and user only. The albumid IS NOT NULL condition accepts any
	 * album, and with several matches the first row the cursor yields is returned.
	 */
	public String getPhotoInfoImageSByUUID(String userid, String uuid) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery("select jsonString from "
					+ PHOTOINFOFORITEMTAB
					+ " where albumid is not null and userid = ? and uuid = ?",
					new String[] { String.valueOf(userid), String.valueOf(uuid) });
			String result = null;
			if (cur.getCount() > 0) {
				cur.moveToNext();
				result = cur.getString(0);
			}
			cur.close();
			db.close();
			return result;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Keyed by album and user. When several uuid rows exist for the album, this returns whichever
	 * one the cursor yields first.
	 */
	public String getPhotoInfoImageS(String userid, String albumid) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery("select jsonString from "
					+ PHOTOINFOFORITEMTAB + " where albumid = ? and userid = ?",
					new String[] { String.valueOf(albumid),
							String.valueOf(userid) });
			String result = null;
			if (cur.getCount() > 0) {
				cur.moveToNext();
				result = cur.getString(0);
			}
			cur.close();
			db.close();
			return result;
		} catch (Exception ex) {
			return null;
		}
	}

	public void addRecContactItem(userVO user) {

	}

	/**
	 * Passes each element to the single-item overload in list order. A null or empty list does
	 * nothing.
	 */
	public void addRecContactItem(List<userVO> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				addRecContactItem(list.get(i));
			}
		}
	}

	/**
	 * Reads the recommended-contact table rows of the current user. Any exception, including a
	 * failed column read, makes it return null instead of a list.
	 */
	public List<userVO> getRecContactItem() {
		try {
			List<userVO> returnList = new ArrayList<userVO>();
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery(
					"select * from " + RECTTAB + " where userid = ?",
					new String[] { String.valueOf(Global.userInfo.userid) });
			// 返回用的实例
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					userVO info = new userVO();
					info.nickname = cur.getString(1);
					info.icon = cur.getString(2);
					info.iconDelete = cur.getInt(3);
					info.groupid = cur.getInt(4);
					// The stored letter is ignored and replaced with the fixed marker "-100" for
					// every returned item.
					info.friLetter = "-100";
					// friLetter 用-100占坑;
					info.status = cur.getInt(6);
					info.update_time = cur.getInt(7);
					info.indexNum = cur.getInt(8);
					info.id = cur.getString(9);
					info.remarkName = cur.getString(12);
					info.commenFriendsNum = cur.getInt(14);
					returnList.add(info);
				}
			}

			cur.close();
			db.close();
			return returnList;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Upserts each contact for the current user, matching existing rows on contact id and owner.
	 * Every row is written under the shared lock, and one database handle is used for the whole
	 * list.
	 */
	public void addContactList(List<userVO> userList) {
		// Cleared before the loop. Another thread can set it during the loop to stop after the row
		// in progress; rows already written stay.
		Global.ExcStopContactUpdate = false;
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			// A null userList throws here, after the flag has been cleared.
			for (int i = 0; i < userList.size(); i++) {
				Cursor cur = db.rawQuery("select * from " + CONTACTTAB
						+ " where id = ? and userid = ?",
						new String[] { String.valueOf(userList.get(i).id),
								String.valueOf(Global.userInfo.userid) });
				userVO user = userList.get(i);
				if (cur.getCount() > 0) {
					// update
					LogUtil.print(TAG, "正在更新:[id]" + user.id + "["
							+ user.nickname + "]的通讯录");
					// The update binds 13 values: the 11 SET values from getContactUpdateSql, then
					// id and owner for the WHERE. The order must match that SQL exactly.
					// iconDelete is not updated.
					db.execSQL(
							getContactUpdateSql()
									+ "where id = ? and userid = ?",
							new Object[] { user.nickname, user.icon,
									user.groupid, user.friLetter, user.status,
									user.update_time, user.indexNum, user.id,
									Global.userInfo.userid, user.remarkName,
									user.commenFriendsNum, user.id,
									Global.userInfo.userid });
				} else {
					LogUtil.print(TAG, "通讯录添加了联系人[id]" + user.id + "["
							+ user.nickname + "]的通讯录");
					// The insert stores the owner from Global.userInfo.id, while the existence
					// check above matches on Global.userInfo.userid. exStatus and commenFriendsNum
					// are left null.
					db.execSQL(
							"insert into "
									+ CONTACTTAB
									+ " (nickname, icon, iconDelete , groupid , friLetter , status , updateTime , indexNum ,id ,userid,remarkName) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)",
							new Object[] { user.nickname, user.icon,
									user.iconDelete, user.groupid,
									user.friLetter, user.status,
									user.update_time, user.indexNum, user.id,
									Global.userInfo.id, user.remarkName });
				}
				cur.close();
				// Checked after the cursor is closed, so breaking out leaks nothing and the
				// database is still closed below.
				if (Global.ExcStopContactUpdate) {
					LogUtil.print("中止通讯录的更新!");
					break;
				}
			}
			db.close();
		}
	}

	/**
	 * Upserts a single contact with the same SQL as addContactList. The existence check matches on
	 * contact id alone, across every owner.
	 */
	public void updateContactItem(userVO user, int status) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			// If any owner already has this contact id, the update path is taken even when the
			// current user has no such row, and then the update matches nothing.
			Cursor cur = db.rawQuery("select * from " + CONTACTTAB
					+ " where id = ?", new String[] { String.valueOf(user.id) });
			if (cur.getCount() > 0) {
				// update
				LogUtil.print(TAG, "正在更新:[id]" + user.id + "[" + user.nickname
						+ "]的通讯录");
				db.execSQL(
						getContactUpdateSql() + "where id = ? and userid = ?",
						new Object[] { user.nickname, user.icon, user.groupid,
								user.friLetter, user.status, user.update_time,
								user.indexNum, user.id, Global.userInfo.userid,
								user.remarkName, user.commenFriendsNum,
								user.id, Global.userInfo.userid });
			} else {
				LogUtil.print(TAG, "通讯录添加了联系人[id]" + user.id + "["
						+ user.nickname + "]的通讯录");
				db.execSQL(
						"insert into "
								+ CONTACTTAB
								+ " (nickname, icon, iconDelete , groupid , friLetter , status , updateTime , indexNum ,id ,userid,remarkName) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)",
						new Object[] { user.nickname, user.icon,
								user.iconDelete, user.groupid, user.friLetter,
								user.status, user.update_time, user.indexNum,
								user.id, Global.userInfo.id, user.remarkName });
			}
			cur.close();
			db.close();
		}
	}

	/**
	 * Returns only the SET part, with 11 placeholders. Callers append their own WHERE clause and
	 * two more arguments.
	 */
	private String getContactUpdateSql() {
		String sql = "update "
				+ CONTACTTAB
				+ " set nickname = ?, icon = ?, groupid = ?, friLetter = ?, status = ?, updateTime = ?, indexNum = ?, id = ?, userid = ?, remarkName = ? , commenFriendsNum = ?";
		return sql;
	}

	/**
	 * Deletes the current user's contacts with the given status. Status 4 is a combined value
	 * meaning status 1 or 3, the same convention used by getContactItem.
	 */
	public void deleteContactByType(int status) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = null;
			// Example: status 4 removes rows with status 1 and rows with status 3. Status 2
			// removes only rows with status 2.
			if (status == 4) {
				sql = "delete from " + CONTACTTAB
						+ " where (status = 1 or status = 3) and userid = ?";
			} else {
				sql = "delete from " + CONTACTTAB + " where status = " + status
						+ " and userid = ?";
			}
			db.execSQL(sql,
					new Object[] { String.valueOf(Global.userInfo.userid) });
			db.close();
		}
	}

	/**
	 * Deletes one contact id with one status for the current user. Both ints are concatenated into
	 * the SQL text, and only the owner is bound.
	 */
	public void deleteContactItem(int userid, int status) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			// A matching id with a different status is kept.
			String sql = "delete from " + CONTACTTAB + " where id = "
					+ userid + " and status = " + status + " and userid = ?";
			db.execSQL(sql,
					new Object[] { String.valueOf(Global.userInfo.userid) });
			db.close();
		}
	}

	/**
	 * Returns the cached contact with this id for the current user, or null when there is none.
	 * Unlike the other readers it holds the shared lock, so it waits for any write in progress.
	 */
	public userVO getContactUser(int userid) {
		synchronized (object) {
		// The owner comes from Global.userInfo.id here, the same field the contact inserts store.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"select * from " + CONTACTTAB + " where id = ? and userid = ?",
				new String[] { String.valueOf(userid),
						String.valueOf(Global.userInfo.id) });
		// 返回用的实例
		userVO info = null;
		if (cur.getCount() > 0) {
			cur.moveToNext();
			info = new userVO();
			info.nickname = cur.getString(1);
			info.icon = cur.getString(2);
			info.iconDelete = cur.getInt(3);
			info.groupid = cur.getInt(4);
			info.friLetter = cur.getString(5);
			info.status = cur.getInt(6);
			info.update_time = cur.getInt(7);
			info.indexNum = cur.getInt(8);
			info.id = cur.getString(9);
			// isRec is stored as text. A null or empty value maps to 0, and any other value must
			// parse as an int or Integer.parseInt throws.
			String isLinkMan = cur.getString(11);
			info.isLinkMan = TextUtils.isEmpty(isLinkMan) ? 0 : Integer
					.parseInt(isLinkMan);
			info.remarkName = cur.getString(12);
			info.commenFriendsNum = cur.getInt(14);
			// Column 13 (exStatus in the onCreate layout) is read as text into recomm.
			info.recomm = cur.getString(13);
		}
		cur.close();
		db.close();

		return info;
		}
	}

	/**
	 * 通讯录的当前状态
	 * 
	 * @param type
	 *            4 表示 status 为 1 或 3
	 */
	public List<userVO> getContactItem(int type) {
		// Returns the current user's contacts with status type, where 4 means status 1 or 3. It
		// returns an empty list when none match and null when any exception occurs.
		try {
			List<userVO> returnList = new ArrayList<userVO>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = null;
			// Unlike deleteContactByType, both branches bind the values as parameters instead of
			// concatenating them.
			if (type == 4) {
				cur = db.rawQuery("select * from " + CONTACTTAB
						+ " where (status = 1 or status = 3) and userid = ?",
						new String[] { String.valueOf(Global.userInfo.id) });
			} else {
				cur = db.rawQuery("select * from " + CONTACTTAB
						+ " where (status = ?) and userid = ?",
						new String[] { String.valueOf(type),
								String.valueOf(Global.userInfo.id) });
			}
			// 返回用的实例
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					userVO info = new userVO();
					info.nickname = cur.getString(1);
					info.icon = cur.getString(2);
					info.iconDelete = cur.getInt(3);
					info.groupid = cur.getInt(4);
					info.friLetter = cur.getString(5);
					info.status = cur.getInt(6);
					info.update_time = cur.getInt(7);
					info.indexNum = cur.getInt(8);
					info.id = cur.getString(9);
					String isLinkMan = cur.getString(11);
					info.isLinkMan = TextUtils.isEmpty(isLinkMan) ? 0
							: Integer.parseInt(isLinkMan);
					info.remarkName = cur.getString(12);
					info.commenFriendsNum = cur.getInt(14);
					info.recomm = cur.getString(13);
					returnList.add(info);
				}
			}
			cur.close();
			db.close();
			return returnList;
		} catch (Exception e) {
			// The exception message is logged, and the caller gets null instead of a partial list.
			LogUtil.print("!!!!!!!!!!!!!!!------>>>" + e.getMessage());
			return null;
		}
	}

	/**
	 * Keeps one JSON row per cacheType and user pair. It updates that row when it exists and
	 * inserts it otherwise.
	 */
	public void setCache(int type, String userid, String json) {
		synchronized (object) {
			SQLiteDatabase db = this.getWritableDatabase();
			// 查询数据库是否的相同内容的cacheid
			Cursor cur = db.rawQuery("select * from " + DYNAMICTAB
					+ " where cacheType = " + type + " and userid = ?",
					new String[] { String.valueOf(userid) });
			// The int type is inlined into the select text, while the update binds it as a
			// parameter.
			if (cur.getCount() > 0) {
				// update
				String sql = "update " + DYNAMICTAB
						+ " set jsonString = ? where cacheType = ? and userid = ?";
				// The parameter order follows the update's own placeholders, so it differs from
				// the insert order below.
				Object[] param = new Object[] { json, type, userid };
				db.execSQL(sql, param);
			} else {
				// insert
				String sql = "insert into " + DYNAMICTAB
						+ " (cacheType, userid, jsonString) values (?, ?, ?)";
				Object[] param = new Object[] { type, userid, json };
				db.execSQL(sql, param);
			}
			cur.close();
			db.close();
		}
	}

	/**
	 * Returns the JSON stored for this cacheType and user. It returns null when nothing is cached
	 * or the read fails.
	 */
	public String getCache(int type, String userid) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery("select jsonString from " + DYNAMICTAB
					+ " where cacheType = " + type + " and userid = ?",
					new String[] { String.valueOf(userid) });
			String result = null;
			if (cur.getCount() > 0) {
				cur.moveToNext();
				result = cur.getString(0);
			}
			cur.close();
			db.close();
			return result;
		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Returns the current user's contacts whose nickname contains filter anywhere. The match uses
	 * SQLite LIKE, which ignores case for ASCII letters. It returns an empty list when nothing
	 * matches.
	 */
	public List<userVO> getUserListByFilter(String filter) {
		List<userVO> reList = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + CONTACTTAB + " where nickname like "
				+ "? and userid = ?";
		// The %% on each side acts like a single % in LIKE. A null filter becomes the text "null",
		// and any % or _ inside filter still works as a wildcard.
		Cursor cur = db.rawQuery(sql, new String[] { "%%" + filter + "%%",
				String.valueOf(Global.userInfo.userid) });

		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				userVO info = new userVO();
				info.nickname = cur.getString(1);
				info.icon = cur.getString(2);
				info.iconDelete = cur.getInt(3);
				info.groupid = cur.getInt(4);
				// Same fixed "-100" placeholder as getRecContactItem; the stored friLetter is not
				// returned.
				info.friLetter = "-100";
				// friLetter 用-100占坑;
				info.status = cur.getInt(6);
				info.update_time = cur.getInt(7);
				info.indexNum = cur.getInt(8);
				info.id = cur.getString(9);
				info.remarkName = cur.getString(12);
				info.commenFriendsNum = cur.getInt(14);
				reList.add(info);
			}
		}

		cur.close();
		db.close();
		return reList;
	}
}
