/*
 * Queues outgoing messages (comments, likes, photo deletions and others tagged by the TYPE_
 * constants) in a local SQLite table until they are sent. insert adds a row stamped with the
 * current time in seconds, queryall hands a cursor over pending rows to the caller, and
 * deleteByUUID removes a single message by its UUID. The per-photo lookups answer whether a given
 * user still has a queued comment, like or deletion for a photo UUID. Each method except queryall
 * opens and closes its own database handle.
 */
package com.pelrotix.apps.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrotix.apps.bean.NoReviewMessageTableVO;

/**
 * 未审消息表
 */
public class NoReviewMessageDB extends SQLiteOpenHelper{

	private static final int DATABASE_VERSION =1;
	private static final String DATABASE_NAME = "upload_review_1_3.db";
	private static final String TABLE_NAME = "upload_review";
	/**
	 * Values stored in the type column; the lookups below filter on TYPE_COMMENT, TYPE_LIKE and
	 * TYPE_DELPHOTO.
	 */
	public static final int TYPE_COMMENT=0;
	public static final int TYPE_REVIEW=1;
	public static final int TYPE_LIKE=2;
	public static final int TYPE_DELPHOTO=3;
	
	public NoReviewMessageDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String DATABASE_CREATE = "CREATE TABLE ["+TABLE_NAME+"] " +
						"([id] AUTOINC,[reviewuserid] int," +
						"[content] VARCHAR(2000)," +
						"[photoid] int ," +
						"[albumid] int ," +
						"[receiveuserid] int," +
						"[create_date] int," +
						"[UUID] VARCHAR(200)," +
						"[photoUUID] VARCHAR(200)," +
						"[userid] int," +
						"[type] int," +
						"CONSTRAINT [sqlite_autoindex_upload_review_1] PRIMARY KEY ([id]))";
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVersion) { }

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		String delSQL = "delete from "+TABLE_NAME;
		db.execSQL(delSQL);
		db.close();
	}
	
	/**
	 * 查询待发送评论
	 * @return
	 */
	public Cursor queryall(){
		// length() works on the text form of the id, so photoid 123456789 (9 characters) passes
		// while 1234567890 does not; a null photoid or albumid gives a null length and the row is
		// left out.
		String sqlString="select * from "+TABLE_NAME +" where length(photoid)<10 and length(albumid)<10";
		SQLiteDatabase db = getReadableDatabase();
		// The database is not closed here because the returned cursor still reads from it; the
		// caller must close the cursor.
		return db.rawQuery(sqlString, null);
	}
	
	/**
	 * 有uuid 删除 待发送消息
	 * @param UUID
	 */
	public void deleteByUUID(String UUID){
		SQLiteDatabase db = getWritableDatabase();
		String delSQL = "delete from "+TABLE_NAME+" where UUID=?";
		db.execSQL(delSQL, new Object[]{String.valueOf(UUID)});
		db.close();
	}


	/**
	 * 插入一条待发送消息
	 * @param NoReviewMessageTableVO
	 */
	public void insert(NoReviewMessageTableVO NoReviewMessageTableVO) {
		SQLiteDatabase db = getWritableDatabase();
		String insertSql="insert into "+TABLE_NAME+"(userid,reviewuserid,content,photoid,receiveuserid,create_date,UUID,photoUUID,type,albumid)" +
				" values(?,?,?,?,?,?,?,?,?,?)";
		// Values are bound in the same order as the column list above; create_date is the insert
		// time in whole seconds, e.g. 5,500 ms becomes 5.
		Object[] obj={NoReviewMessageTableVO.getUserid(),
				NoReviewMessageTableVO.getReviewuserid(),NoReviewMessageTableVO.getContent(),NoReviewMessageTableVO.getPhotoid(),
				NoReviewMessageTableVO.getReceiveuserid(),
				System.currentTimeMillis()/1000,NoReviewMessageTableVO.getUUID(),
				NoReviewMessageTableVO.photoUUID,
				NoReviewMessageTableVO.getType(),
				NoReviewMessageTableVO.albumid};
		db.execSQL(insertSql, obj);
		db.close();
	}
	
	/**
	 * 根据photoUUID  去取未发送的评论
	 * @param photouuid
	 * @return
	 */
	public NoReviewMessageTableVO queryCommontByPhotoUUID(String photouuid,String userid){
		NoReviewMessageTableVO vo=new NoReviewMessageTableVO();
		SQLiteDatabase db = getReadableDatabase();
		String sqlString="select * from "+TABLE_NAME +" where userid=? and photoUUID=? and type="+TYPE_COMMENT;
		Cursor cursor=db.rawQuery(sqlString, new String[]{String.valueOf(userid), String.valueOf(photouuid)});
		// Only the first matching row is read; with no match the object is returned as freshly
		// constructed rather than null.
		if(cursor.getCount()>0){
			cursor.moveToNext();
			vo.content=cursor.getString(cursor.getColumnIndex("content"));
			vo.UUID=cursor.getString(cursor.getColumnIndex("UUID"));
		}
		cursor.close();
		db.close();
		return vo;
	}
	
	/**
	 * 根据photoUUID  去取未发送的点赞
	 * @param photouuid
	 * @return
	 */
	public int  queryLikeByPhotoUUID(String photouuid,String userid){
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sqlString="select * from "+TABLE_NAME +" where userid=? and photoUUID=? and type="+TYPE_LIKE;
		Cursor cursor=db.rawQuery(sqlString, new String[]{String.valueOf(userid), String.valueOf(photouuid)});
		// Returns 1 when at least one matching like is queued and 0 otherwise, not the number of
		// rows.
		if(cursor.getCount()>0){
			count=count+1;
		}
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * 根据photoUUID  去取未发送的删除照片
	 * @param photouuid
	 * @return
	 */
	public int queryDelPhotoByPhotoUUID(String photouuid,String userid){
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sqlString="select * from "+TABLE_NAME +" where userid=? and photoUUID=? and type="+TYPE_DELPHOTO;
		Cursor cursor=db.rawQuery(sqlString, new String[]{String.valueOf(userid), String.valueOf(photouuid)});
		// Same 0-or-1 result as the like lookup, here for queued photo deletions.
		if(cursor.getCount()>0){
			count=count+1;
		}
		cursor.close();
		db.close();
		return count;
	}	
}
