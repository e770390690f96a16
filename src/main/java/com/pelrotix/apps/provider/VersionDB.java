/*
 * Stores app version records (code, name, size, download url, release notes, date) and reads back
 * the one with the latest create_date. insert appends rows without removing older ones, so
 * deleteAll is what clears the table.
 */
package com.pelrotix.apps.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrotix.apps.bean.AppVersionVO;

public class VersionDB extends SQLiteOpenHelper{

	private static final int DATABASE_VERSION =1;
	private static final String DATABASE_NAME = "version_1_3.db";
	private static final String TABLE_NAME = "version";
	
	public VersionDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String DATABASE_CREATE = "CREATE TABLE ["+TABLE_NAME+"] " +
						"([id] AUTOINC," +
						"[length] VARCHAR(20), " +
						"[versionCode] VARCHAR(20)," +
						"[size] VARCHAR(20) ," +
						"[versionName] VARCHAR(20)," +
						"[url] VARCHAR(20)," +
						"[content] VARCHAR(2000)," +
						"[create_date] int," +
						"CONSTRAINT [sqlite_autoindex_version_1] PRIMARY KEY ([id]))";
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVersion) { }
	

	public Cursor query(String userid) {
		SQLiteDatabase db = getReadableDatabase();
		// Only the newest row by create_date is returned; the database is left open for the
		// cursor, which the caller must close.
		return db.rawQuery("select * from "+TABLE_NAME +" "+ " order by create_date DESC LIMIT 1", null);
	}
	

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		   String delSQL = "delete from "+TABLE_NAME;
		   db.execSQL(delSQL);
	}

	
	public void insert(AppVersionVO vo) {
		SQLiteDatabase db = getWritableDatabase();
		String insertSql="insert into "+TABLE_NAME+"(" +
				"length," +
				"versionCode," +
				"size," +
				"versionName," +
				"url," +
				"content," +
				"create_date)" +
				" values" +
				"(?,?,?,?,?,?,?)";
		
		// create_date takes the value object's own date rather than the current time; values are
		// bound in column-list order.
		Object[] obj={vo.getLength(),vo.getVersionCode(),vo.getSize(),vo.getVersionName(),vo.getUrl(),
				vo.getContent(),vo.getDate()};
		db.execSQL(insertSql, obj);
	}
}
