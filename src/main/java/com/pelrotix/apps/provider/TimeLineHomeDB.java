/*
 * Caches home-page JSON per user and content type (the TYPE_ constants) in SQLite, keeping one row
 * per pair: insert replaces the earlier row and query returns the stored string or null when none
 * exists. Both methods hold the same static lock, so a read cannot land between the delete and the
 * insert.
 */
package com.pelrotix.apps.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TimeLineHomeDB extends SQLiteOpenHelper{

	/**
	 * Raising this above an installed database's version triggers onUpgrade, which clears cached
	 * TYPE_PHOTOLIST rows.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "timelinehome_1.db";
	private static final String TABLE_NAME = "home_page";
	private static Object object = new Object();
	public static final int TYPE_USERFINO=1;
	public static final int TYPE_FRIENDS=2;
	public static final int TYPE_PHOTOLIST=3;
	
	public TimeLineHomeDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String DATABASE_CREATE = "CREATE TABLE ["+TABLE_NAME+"] " +
				"([id] INTEGER PRIMARY KEY AUTOINCREMENT," +
						"[userid] VARCHAR ," +
						"[type] int ," +
						"[jsonStr] VARCHAR ," +
						"[create_date] VARCHAR" +
						")";
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//新增加后，如果老版本有TYPE_PHOTOLIST则删除
		if(newVersion>oldVersion){
			// Only the photo-list cache is dropped; the table and rows of other types are kept.
			db.execSQL("delete from "+TABLE_NAME+" where type = "+TYPE_PHOTOLIST);
		}
	}
	
	/**
	 * 插入首页缓存数据，同一用户同一类型只保留一条
	 * @param type
	 * @param userid
	 * @param jsonStr
	 */
	public void insert(int type,String userid,String jsonStr) {
		synchronized (object) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" where userid=? "+"and type="+type,new String[]{String.valueOf(userid)});
			if(cursor.getCount()>0){
				db.execSQL("delete from "+TABLE_NAME+" where userid=? "+"and type="+type, new Object[]{String.valueOf(userid)});
			}
			String insertSql="insert into "+TABLE_NAME+" (userid,type,jsonStr,create_date) values(?,?,?,?)";
			// create_date is stored in whole seconds; type is concatenated into the SQL as an int
			// while userid is bound as a parameter.
			Object[] args={userid,type,jsonStr,System.currentTimeMillis()/1000};
			db.execSQL(insertSql, args);
			cursor.close();
			db.close();
		}
	}
	
	/**
	 * 查询首页信息
	 * @param userid
	 * @return
	 */
	public String query(String userid,int type){
		synchronized (object) {
			SQLiteDatabase db = getReadableDatabase();
			String jsonStr=null;
			Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" where userid=? "+"and type="+type,new String[]{String.valueOf(userid)});
			if(cursor.getCount()>0){
				cursor.moveToNext();
				// If several rows exist, only the first is read.
				jsonStr=cursor.getString(cursor.getColumnIndex("jsonStr"));
			}
			cursor.close();
			db.close();
			return jsonStr;
		}
	}
}
