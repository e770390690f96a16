/*
 * Keeps a per-user list of local photo paths in an SQLite table: the add methods store each path
 * once per current user, and getPhotoList reads back every path stored for that user. The user
 * always comes from Global.userInfo.userid, so reads and writes only meet while that value is
 * unchanged. The single-item add runs its duplicate check and insert under a shared static lock.
 */
package com.pelrotix.apps.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.PicLocalVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作中用到的数据库管理
 * 
 */
public class LocalPhotoManageDB extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	private static final String DB_NAME = "localpic.db";
	private String LOCALPHOTOTAB = "localphototabs";
	
	/**
	 * Public static lock shared by every instance; addPhotoList holds it across its duplicate
	 * check and insert so two calls cannot both see zero rows and insert the same path twice.
	 */
	public static Object object = new Object();

	public LocalPhotoManageDB(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only path and userid are written by this class; state is left null on insert.
		String sql = "CREATE TABLE " + LOCALPHOTOTAB
				+ "(_id  INTEGER PRIMARY KEY, "
				+ "path VARCHAR, "
				+ "userid VARCHAR,"
				+ "state VARCHAR)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 查询未审图片
	 * @param context
	 * @return
	 */
	public List<PicLocalVO> getPhotoList(Context context) {
		List<PicLocalVO> resList = new ArrayList<PicLocalVO>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select path from " + LOCALPHOTOTAB + " where userid = ?";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(Global.userInfo.userid)});
		while(cur.moveToNext()){
			PicLocalVO localVO = new PicLocalVO();
			localVO.full_dir = cur.getString(0);
			resList.add(localVO);
		}
		cur.close();
		db.close();
		return resList;
	}

	/**
	 * 加入未审图片
	 * @param list
	 */
	public int addPhotoList(List<PicLocalVO> list) {
		int number = 0;
		// Counts only new rows: a path already stored for the user returns false and is skipped,
		// so adding [a, b, a] to an empty table returns 2.
		for(int i = 0; i < list.size(); i ++){
			boolean success = addPhotoList(list.get(i));
			if(success){
				number++;
			}
		}
		return number;
	}


	/**
	 * 加入未审图片
	 * @param picLocalVO
	 */
	public boolean addPhotoList(PicLocalVO picLocalVO) {


		synchronized (object) {
			SQLiteDatabase db = getWritableDatabase();
			String sql = "select * from " + LOCALPHOTOTAB + " where userid = ? and path = ?";
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(Global.userInfo.userid), String.valueOf(picLocalVO.full_dir)});
			int total = cur.getCount();
			cur.close();
			if(total <= 0){
				db.execSQL("insert into " + LOCALPHOTOTAB + " (path, userid) values (?, ?)",
						new String[]{picLocalVO.full_dir, Global.userInfo.userid});
				db.close();
				return true;
			}else{
				db.close();
				return false;
			}
		}

	}
}
