/*
 * Tracks photos that have not been uploaded yet, one row per photo name and user, with an optional
 * group uuid and expected group size. insert replaces any earlier row for the same user and photo
 * name, and the delete methods remove rows by name, uuid, group or all at once. The query methods
 * answer whether a photo or its group still has pending rows, how many rows remain per group, and
 * build the list shown on the home page. Inserts and the home-page read share a static lock; the
 * other methods open and close their own handle without it.
 */
package com.pelrotix.apps.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 未上传照片表
 */
public class NoUploadPhotoDB extends SQLiteOpenHelper{

	private static final int DATABASE_VERSION =1;
	private static final String DATABASE_NAME = "upload_photoinfo_2_3.db";
	private static final String TABLE_NAME = "upload_photoinfo";
	/**
	 * Static lock shared by all instances, held by insert and queryAllForHome so a replace cannot
	 * interleave with another replace or with the home-page read.
	 */
	private static Object object=new Object();
	
	public NoUploadPhotoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String DATABASE_CREATE = "CREATE TABLE ["+TABLE_NAME+"] " +
						"([id] AUTOINC," +
						"[userid] VARCHAR(20)," +
						"[photoname] VARCHAR(20)," +
						"[sceneryId] int ," +
						"[description] VARCHAR(50) ," +
						"[elevation] VARCHAR(20) ," +
						"[filter] VARCHAR(20) ," +
						"[DC] VARCHAR(50) ," +
						"[address] VARCHAR(50) ," +
						"[lat] VARCHAR(20) ," +
						"[lng] VARCHAR(20) ," +
						"[uuid] VARCHAR(50) ," +
						"[soundFile] VARCHAR(200) ," +
						"[sound_time] int ," +
						"[alertFriends] VARCHAR(2000) ," +
						"[isForeign] int ," +
						"[countryname] VARCHAR(200) ," +
						"[proname] VARCHAR(200) ," +
						"[cityname] VARCHAR(200) ," +
						"[countyname] VARCHAR(200) ," +
						"[imei] VARCHAR(200) ," +
						"[length] VARCHAR(200) ," +
						"[filemd5] VARCHAR(200) ," +
						"[take_date] int ," +
						"[create_date] int ," +
						"[weibotype] VARCHAR(20) ," +
						"[switch_footmark] VARCHAR(20) ," +
						"[group_uuid] VARCHAR(50) ," +
						"[group_uuid_num] int ," +
						"[isCoverphoto] VARCHAR(20) ," +
						"CONSTRAINT [sqlite_autoindex_upload_photoinfo_1] PRIMARY KEY ([id]))";
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVersion) { }
	

	/**
	 * 按照指定条件去查询照片表
	 * @param photoname
	 * @return
	 */
	public Cursor query(String photoname) {
		// Returns at most one row by photo name for any user; the database stays open for the
		// returned cursor, which the caller must close.
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery("select * from "+TABLE_NAME +" where photoname=? limit 1", new String[]{String.valueOf(photoname)});
	}
	
	/**
	 * 按照指定条件去查询照片表------根据photoname去查未上传
	 * @param photoname
	 * @param group_uuid
	 * @param userid
	 * @return
	 */
	public int query(String photoname,String group_uuid,String userid) {
		SQLiteDatabase db = getReadableDatabase();
		int count=0;
		Cursor cursor=null;
		try {
			// limit 1 makes count either 0 or 1. The photo-name match is tried first; only when it
			// finds nothing is the group tried, and that second query has no userid condition, so
			// a pending row of any user in the group yields 1.
			cursor= db.rawQuery("select * from "+TABLE_NAME +" where photoname=? and userid=? limit 1", new String[]{String.valueOf(photoname), String.valueOf(userid)});
			if(cursor.getCount()>0){
				count=cursor.getCount();
			}else{
				//根据相册uuid去查询未上传数量
				cursor=db.rawQuery("select * from "+TABLE_NAME +" where group_uuid=? limit 1", new String[]{String.valueOf(group_uuid)});
				if(cursor.getCount()>0){
					count=cursor.getCount();
				}
			}
		} catch (Exception e) {
		}finally{
			// Any exception is swallowed and whatever count was set so far is returned; the handle
			// is closed either way.
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return count;
	
	}
	
	/**
	 * 根据msg 中图片信息去查询未上传未审
	 * @param list
	 */
	public void query(List<photoVO> list,String userid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor=null;
		try {
			for (int i = 0; i < list.size(); i++) {
				 // Each photo gets uploadCount 1 if its name is pending for this user or, failing
				 // that, if any pending row shares its album uuid; entries that match neither keep
				 // their current value.
				 cursor= db.rawQuery("select * from "+TABLE_NAME +" where photoname=? and userid=? limit 1", new String[]{String.valueOf(list.get(i).getName()), String.valueOf(userid)});
				 if(cursor.getCount()>0){
					 list.get(i).uploadCount=1;
					 cursor.close();
				 }else{
					 cursor.close();
					 cursor=db.rawQuery("select * from "+TABLE_NAME +" where group_uuid=? limit 1", new String[]{String.valueOf(list.get(i).getAlbumuuid())});
					 if(cursor.getCount()>0){
						 list.get(i).uploadCount=1;
					 }
					 cursor.close();
				 }
			}
		} catch (Exception e) {
		}finally{
			// If a query throws, the loop stops and later entries are left unchanged.
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
	}
	

	
	/**
	 * 根据group_uuid 检查此相册是否还有未上传图片
	 * @return isCount 为 true 时返回 group_uuid_num 减去记录数，否则返回记录数
	 */
	public int queryCountByGroupUuid(String userid,String group_uuid,boolean isCount){
		int count=0;
		SQLiteDatabase db = getReadableDatabase();
		// Every pending row of the group for this user is returned, but group_uuid_num is read
		// from the first row only. E.g. 3 rows with group_uuid_num 5 give 5 - 3 = 2 with isCount,
		// or 3 without; no rows gives 0 either way.
		Cursor cursor=db.rawQuery("select group_uuid_num from "+TABLE_NAME +" where group_uuid=? and userid=?", new String[]{String.valueOf(group_uuid), String.valueOf(userid)});
		if(cursor.getCount()>0){
			cursor.moveToNext();
			if(isCount){
				count=cursor.getInt(cursor.getColumnIndex("group_uuid_num"))-cursor.getCount();
			}else{
				count=cursor.getCount();
			}
		}
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * 查询全部数据 在头像获取时判断是否存在未上传照片，有的话不让点击
	 */
	public List<String> queryall(String userid){
		SQLiteDatabase db = getReadableDatabase();
		List<String> list=new ArrayList<String>();
		// Only photos with no group uuid are listed.
		Cursor cursor= db.rawQuery("select * from "+TABLE_NAME +" where userid=? and group_uuid is null", new String[]{String.valueOf(userid)});
		while (cursor.moveToNext()) {
			String photoname=cursor.getString(cursor.getColumnIndex("photoname"));
			list.add(photoname);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 首页展示用
	 * @param userid
	 * @return
	 */
	public List<photoVO> queryAllForHome(String userid) {
		synchronized (object) {
			SQLiteDatabase db = getReadableDatabase();
			List<photoVO> list=new ArrayList<photoVO>();
			// Keeps rows whose isCoverphoto is 'y' or null, so any other value is hidden, newest
			// take_date first.
			Cursor cursor= db.rawQuery("select * from "+TABLE_NAME +" where userid=? and (isCoverphoto='y' OR isCoverphoto is null) ORDER BY take_date DESC", new String[]{String.valueOf(userid)});
			LogUtil.print("queryAllForHome cursor size:"+cursor.getCount());
			while (cursor.moveToNext()) {
				photoVO vo=new photoVO();
				vo.setName(cursor.getString(cursor.getColumnIndex("photoname")));
				vo.setCreate_date(cursor.getInt(cursor.getColumnIndex("create_date")));
				vo.setTake_date(cursor.getInt(cursor.getColumnIndex("take_date")));
				vo.setArrNum(cursor.getInt(cursor.getColumnIndex("group_uuid_num")));
				vo.setAlbumuuid(cursor.getString(cursor.getColumnIndex("group_uuid")));
				// albumid is set to the fixed value 1 for every entry built here.
				vo.setAlbumid(1);
				vo.setIsCoverphoto(cursor.getString(cursor.getColumnIndex("isCoverphoto")));
				list.add(vo);
			}
			cursor.close();
			db.close();
			return list;
		}
	}
	
	/**
	 * 照片上传后删除照片
	 * @param photoname
	 */
	public void delete(String photoname) {
		// Removes rows with this photo name for every user, not just one.
		SQLiteDatabase db = getWritableDatabase();
		String delSQL = "delete from "+TABLE_NAME+" where photoname=?";
		db.execSQL(delSQL, new Object[]{String.valueOf(photoname)});
		db.close();
	}
	/**
	 * 照片上传后删除照片
	 */
	public void deleteByUUID(String uuid) {
		SQLiteDatabase db = getWritableDatabase();
		String delSQL = "delete from "+TABLE_NAME+" where uuid=?";
		db.execSQL(delSQL, new Object[]{String.valueOf(uuid)});
		db.close();
	}
	
	/**
	 * 根据group_uuid 删除
	 * @param group_uuid
	 */
	public void deleteByGroupUuid(String group_uuid){
		SQLiteDatabase db = getWritableDatabase();
		String delSQL = "delete from "+TABLE_NAME+" where group_uuid=?";
		db.execSQL(delSQL, new Object[]{String.valueOf(group_uuid)});
		db.close();
	}
	
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		String delSQL = "delete from "+TABLE_NAME;
		db.execSQL(delSQL);
		db.close();
	}

	/**
	 * 查询 群组相册 的未上传照片张数
	 * @return key group_uuid  value 未上传数量
	 */
	public Map<String,Integer> queryGroupAlbumForNum(){
		Map<String,Integer> map=new ConcurrentHashMap<String, Integer>();
		SQLiteDatabase db = getReadableDatabase();
		// Counts rows per group across all users; rows with a null group form their own group and
		// are dropped below.
		String sql="select group_uuid,count(*) as num from "+TABLE_NAME+" GROUP BY group_uuid";
		Cursor cursor=db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				// The emptiness check also keeps null keys out of the ConcurrentHashMap, which
				// rejects them.
				if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("group_uuid")))){
					map.put(cursor.getString(cursor.getColumnIndex("group_uuid")),cursor.getInt(cursor.getColumnIndex("num")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			cursor.close();
			db.close();
		}
		return map;
	}
	
	/**
	 * 插入一条未上传信息
	 */
	public void insert(NoUploadPhotoTableVO vo) {
		synchronized (object) {
			SQLiteDatabase db = getWritableDatabase();
			// Delete-then-insert under the lock keeps at most one row per userid and photoname, as
			// long as every write goes through this method.
			Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" where userid=? and photoname=?",new String[]{String.valueOf(vo.getUserid()), String.valueOf(vo.getPhotoname())});
			if(cursor.getCount()>0){
				db.execSQL("delete from "+TABLE_NAME+" where userid=? and photoname=?", new Object[]{String.valueOf(vo.getUserid()), String.valueOf(vo.getPhotoname())});
			}
			String insertSql="insert into "+TABLE_NAME+"" +
					"(photoname," +
					"sceneryId," +
					"description," +
					"elevation," +
					"filter," +
					"DC," +
					"address," +
					"lat," +
					"lng," +
					"uuid," +
					"userid," +
					"alertFriends," +
					"isForeign," +
					"countryname," +
					"proname," +
					"cityname," +
					"countyname," +
					"imei," +
					"length," +
					"filemd5," +
					"take_date," +
					"weibotype," +
					"switch_footmark," +
					"group_uuid," +
					"group_uuid_num," +
					"isCoverphoto," +
					"create_date," +
					"soundFile," +
					"sound_time" +
					")" +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Values are bound in the same order as the column list; create_date is the current
			// time in whole seconds, e.g. 5,500 ms becomes 5.
			Object[] obj={vo.getPhotoname(),
					vo.getSceneryId(),vo.getDescription(),vo.getElevation(),vo.getFilter(),
					vo.getDC(),vo.getAddress(),vo.getLat(),
					vo.getLng(),vo.getUUID(),vo.getUserid(),
					vo.getAlertFriends(),vo.getIsForeign(),vo.getCountryname(),vo.getProname(),
					vo.getCityname(),vo.getCountyname(),vo.getImei(),vo.getLength(),vo.getFilemd5(),
					vo.getTake_date(),
					vo.getWeibotype(),vo.getSwitch_footmark(),vo.getGroup_uuid(),vo.getGroup_uuid_num(),
					vo.getIsCoverphoto(),System.currentTimeMillis()/1000,vo.soundFile,vo.sound_time};
			db.execSQL(insertSql, obj);
			cursor.close();
			db.close();
		}
	}
}
