/*
 * Sets up the app process at startup. onCreate publishes the application context, loads the saved
 * screen size and unread notification count into Global, registers the crash handler, builds and
 * creates the storage directory tree, loads per-group upload counts, then initializes emoji and
 * friend lists. Directory paths live in instance fields set by initBaseDir and exposed through
 * getters, and three of them are copied into Global. initLoaclList scans the device image store on
 * a worker thread, fills PhotoGalleryActivity.photoList, sorts it and splits it into date-labelled
 * rows of at most lineCount photos in PhotoGalleryActivity.mList.
 */
package com.pelrotix.apps.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.frontia.FrontiaApplication;
import com.pelrotix.apps.bean.PhotoGroupVO;
import com.pelrotix.apps.bean.PicLocalVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.ui.activity.PhotoGalleryActivity;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.EmojiUtils;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class LvPhotoApplication extends FrontiaApplication{
	/**
	 * Set first thing in onCreate; getAppContext returns null before that.
	 */
	private static Context context;
	public static EmojiUtils emojiUtils;
	
	//好友、粉丝、关注列表
	public static List<userVO> friendList;
	public static List<userVO> fansList;
	public static List<userVO> followList;
	
	/**
	 * Each path below is assigned by initBaseDir and is null until it runs.
	 */
	private String apk_download_base_path;
	private String rom_download_base_path;
	private String apk_downloading_base_path;
	private String sms_backup_base_path;
	private String contacts_backup_base_path;
	private String bookmarks_backup_base_path;
	private String calllog_backup_base_path;
	private String crash_log_base_path;
	/**
	 * Created as an empty file in the base directory so Android's media scanner skips the app's
	 * folder.
	 */
	private String nomedia_file_name = ".nomedia";
	/**
	 * Reset to false at startup and changed only through setNeed2Exit; this class only stores it.
	 */
	private boolean need2Exit;
	private String os_photo_path;
		
	private String sdcard_base_path;
	private String profile_image;
	private String image_temp_dir; 
	public String voice_path;
	public int ScreenSize;//屏幕大小

	/**
	 * Static so code without a Context can reach the application context, but valid only after
	 * onCreate has run.
	 */
	public static Context getAppContext() {
		return LvPhotoApplication.context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Assigned before the package-name read and the helper calls so that getAppContext is
			// already set while they run.
			context = getApplicationContext();
			this.need2Exit = false;
			Global.app_key = "YOUR_BAIDU_API_KEY";
			Global.PKG = context.getPackageName();
			BussinessUtil.initGlobalUserInfo(); //初始化全局的用户信息
			// Screen size is stored as strings; the default "0" keeps Global at zero when nothing
			// was saved, while a stored non-numeric value throws and, like any exception in this
			// block, skips the remaining assignments here without stopping startup.
			SharedPreferences sp =getSharedPreferences("historyaccount",
					Context.MODE_PRIVATE);
			Global.screen_height= Integer.valueOf(sp.getString("screen_height", "0"));
			Global.screen_width= Integer.valueOf(sp.getString("screen_width", "0"));
			// Empty map for now; initAlbumGroupNum replaces it a few steps later, and Global then
			// holds whatever map queryGroupAlbumForNum returns.
			Global.multiUploadGroupNumMap=new ConcurrentHashMap<String, Integer>();
			Global.message_num=BussinessUtil.getNoReadNotifier();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 崩溃日志记录服务注册
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		initBaseDir();
		initAlbumGroupNum();
		// Must follow initBaseDir, which sets the temp, base and voice paths; run earlier, these
		// would read null and produce strings like "null/".
		Global.defaultImgDir=getImage_temp_dir()+"/";
		Global.defaultLogDir=sdcard_base_path+File.separator+"log";
		Global.defalutVoiceDir=getVoice_path()+"/";
		// 表情工具
		emojiUtils = new EmojiUtils(getApplicationContext());
	    // 好友、粉丝、关注列表
		GlobalUtil.initGlobalList(getApplicationContext());
	}
	
	/**
	 * Loads the per-group photo counts from the unuploaded-photo database into Global and logs the
	 * result.
	 */
	private void initAlbumGroupNum() {
		NoUploadPhotoDB dbHelper=new NoUploadPhotoDB(getApplicationContext());
		Global.multiUploadGroupNumMap=dbHelper.queryGroupAlbumForNum();
		LogUtil.print("multiUploadGroupNumMap---"+Global.multiUploadGroupNumMap);
		
	}

	/**
	 * Maps a contact sort key to its section letter: "bob" gives 'b', which matches the letter
	 * pattern and returns "B"; "3x" returns "#", as do null and blank keys; the key "-100" returns
	 * a fixed section label instead of a letter.
	 */
	private String getAlpha(String sortKey) {
		String str ="#";
		if (sortKey == null || sortKey.trim().length() == 0) {
			return str;
		}
		if (sortKey.equals("-100")) {
			return "常联系人";
		} else {
			 char header = sortKey.trim().substring(0, 1).charAt(0);
			 Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			 if (pattern.matcher(header + "").matches()) {
				 header = Character.toUpperCase(header);
				 return header + "";
			 } else {
				 return str;// 其他字符归入＃组
			 }
		 }
	}
	
	/**
	 * 线程启动预先加载手机端相册
	 */
	private void initLoaclList() {
		// Runs on a worker thread because the media query, file checks and EXIF reads touch
		// storage; while PhotoGalleryActivity.localPhotoReloading is set, sorting and grouping are
		// skipped, leaving photoList unsorted and mList unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.print("预加载图片");
				initPhotoList();
				if(!PhotoGalleryActivity.localPhotoReloading){
					sortByList();
					formatOfList();
				}
			}
		}).start();
		
	}

	/**
	 * ContentProvider 
	 * 获取图片
	 */
	private void initPhotoList() {
		// Replaces the shared list with a new one, so a reader still holding the old reference
		// keeps the old contents.
		PhotoGalleryActivity.photoList = new ArrayList<PicLocalVO>();
		PhotoGalleryActivity.photoList.clear();
		Uri mContacts = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
		ContentResolver cr = getContentResolver();
		
		// Asks only for rows whose size column is not empty, ordered by modification time
		// ascending; sortByList decides the final order.
		Cursor cursor = cr.query(
				mContacts,
				new String[] { MediaStore.Images.Media._ID, 
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		                MediaStore.Images.Media.DATA,
		                MediaStore.Images.Media.DISPLAY_NAME,  
		                MediaStore.Images.Media.MIME_TYPE,  
		                MediaStore.Images.Media.DATE_MODIFIED,
		                MediaStore.Images.ImageColumns.DATE_TAKEN,
		                MediaStore.Images.ImageColumns.LATITUDE,
		                MediaStore.Images.ImageColumns.LONGITUDE}, 
		                "_size!=''",
		                null, 
		                MediaStore.Images.Media.DATE_MODIFIED);
	
		// A null cursor leaves photoList empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PicLocalVO bean = new PicLocalVO();
				//相片 Id
				String photoId = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				//相册名字
				String album_display_name = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                //图片名称 
				String fileName = cursor.getString(cursor
		                .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				//图片全路径   
				String full_dir = cursor.getString(cursor
		                .getColumnIndex(MediaStore.Images.Media.DATA)); 
				//图片修改时间
				String modified_str = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				//图片创建时间
				String date_taken=cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
				//某些图片创建时间可能没有 就用file.lastModified代替
                //经纬度
				double latitude=cursor.getDouble(cursor
		                .getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
				double  longitude=cursor.getDouble(cursor
		                .getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
			
				bean.photoId = Long.parseLong(photoId);
				bean.display_dir = album_display_name;
				bean.fileName = fileName;
				bean.full_dir = full_dir;
				File file = new File(bean.full_dir);
				// File.length() is 0 for missing or empty files, so store entries whose file is
				// gone or empty are dropped.
				if (file.length() > 0) {
					if(!TextUtils.isEmpty(modified_str)){
						bean.modified=Long.parseLong(modified_str);
					}
				
					// createDate prefers the file's last-modified time, falls back to the store's
					// modified value, and ends at 0.
					long create_modified=file.lastModified();
					if(create_modified!=0){
						bean.createDate=create_modified;
					}else{
						if(!TextUtils.isEmpty(modified_str)){
							bean.createDate=Long.parseLong(modified_str);
						}else{
							bean.createDate=0;
						}
					}
					// Parsing each part drops leading zeros, so a formatted "YYYY-03-05" gives
					// month 3, day 5 and date "YYYY.3.5"; a createDate of 0 gives year 1970, month
					// 1, day 1.
					String[] array=convert2String(bean.createDate).split("-");
					bean.year=Long.parseLong(array[0]);
					bean.month=Long.parseLong(array[1]);
					bean.day =Long.parseLong(array[2]);
					bean.date=bean.year+"."+bean.month+"."+bean.day;
					bean.latitude=latitude;
					bean.longitude=longitude;
					// The orientation tag is read as a number; a file that cannot be opened only
					// logs the IOException and leaves oriention unset.
					try {
                       ExifInterface intface=new ExifInterface(bean.full_dir);
                       String oriention=intface.getAttribute(ExifInterface.TAG_ORIENTATION);
                       bean.oriention=Integer.valueOf(oriention);
					} catch (IOException e) {
						e.printStackTrace();
					}
					PhotoGalleryActivity.photoList.add(bean);
				}
			}
			cursor.close();
		}
	
	}
	
	/**
	 * Splits the sorted photoList into display rows in mList: a new row starts when a photo's date
	 * differs from the previous one or the current row already holds lineCount photos. Only rows
	 * that begin a new date get a date label and a new dateId, so with lineCount 4 and six photos
	 * from one day the rows hold 4 and 2, the second unlabelled, and all six share groupId 1.
	 */
	private void formatOfList() {
		PhotoGalleryActivity.mList=new ArrayList<PhotoGroupVO>();
		int length = PhotoGalleryActivity.photoList.size();
		int surplus = 0;
		int dateId=0;
		PhotoGroupVO group=null;
		boolean newArray=false;
		if(length>1){
			
			for(int i=0;i<length;i++){
				// Label built from the parsed month, day and year with fixed separators, so month
				// 3, day 5 gives "3月5日,YYYY".
				String date=PhotoGalleryActivity.photoList.get(i).month+"月"+PhotoGalleryActivity.photoList.get(i).day+"日"+","+PhotoGalleryActivity.photoList.get(i).year;
			   if(i==0){
				  group=new PhotoGroupVO();
				  group.date=date;
			      group.list=new ArrayList<PicLocalVO>();
			      dateId++;
			   }
			   if(i>1){
				   surplus=(group.list).size();
				   newArray=PhotoGalleryActivity.photoList.get(i).date.equals(PhotoGalleryActivity.photoList.get(i-1).date)?false:true;
				   if(newArray || surplus >= PhotoGalleryActivity.lineCount){
			          PhotoGalleryActivity.mList.add(group);
			       	  group=new PhotoGroupVO();
				   
			       	  // 同一天的续行不再显示日期
			       	  if(surplus < PhotoGalleryActivity.lineCount || newArray){
			       		  group.date=date;
			       		  dateId++;
			       	  }
			       	  group.list=new ArrayList<PicLocalVO>();
				   }
			   }
			   PhotoGalleryActivity.photoList.get(i).groupId= dateId;
			   // Cached bitmaps are cleared as each photo is grouped, so rows start without
			   // decoded images.
			   PhotoGalleryActivity.photoList.get(i).setBitmap(null);
			   group.list.add(PhotoGalleryActivity.photoList.get(i));
			   // The last row is never closed inside the loop, so it is added after the final
			   // photo.
			   if(i==length-1){
				  PhotoGalleryActivity.mList.add(group); 
			   } 
			}
		}
	}
	
	/** 
	 * 照片列表排序 
	 */  
	private void sortByList(){  
	     // Uses PicLocalVO's natural ordering; formatOfList compares each photo only with the
	     // previous one, so photos of one date form a single group only when the sort places them
	     // next to each other.
	     Collections.sort(PhotoGalleryActivity.photoList);  
	}
	
	/**
	 * Returns "1970-1-1" for zero or negative times without formatting; positive times are read as
	 * milliseconds and formatted in the device's default time zone.
	 */
	private	String convert2String(long time){
		String defaultDate="1970-1-1";
		if(time>0){
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(time); 
			defaultDate = sf.format(date);
		}
		return  defaultDate;
	}
	/**
	 * Puts the base folder on external storage when DeviceUtil reports a value other than -1,
	 * otherwise under the app's internal files directory, then derives the other app paths from
	 * it.
	 */
	private void initBaseDir(){
		long availableSDCardSpace =  DeviceUtil.getSdCardHaveSize();  
		if (availableSDCardSpace != -1) { // SD-card available  
			sdcard_base_path = Environment.getExternalStorageDirectory() + File.separator + "LvApps";
		} else {    // Use the primary storage instead  
			if(DeviceUtil.getSdCardHaveSize() != -1){
				sdcard_base_path = getFilesDir().getPath() + File.separator + "LvApps";
			}
			else{
				sdcard_base_path = getFilesDir().getPath() + File.separator + "LvApps";
			}
		}  
		os_photo_path="/mnt/sdcard/DCIM/Camera/";
		profile_image = sdcard_base_path + File.separator + "profile" ;
		image_temp_dir = sdcard_base_path + File.separator + "temp" ;
		apk_download_base_path = sdcard_base_path + File.separator + "MyLvApk" ;
		rom_download_base_path = sdcard_base_path + File.separator + "MyRom";
		apk_downloading_base_path = sdcard_base_path + File.separator +"MyLvApk_Temp";
		camera_photo_path= sdcard_base_path + File.separator +"camera";
		camera_photo_compress_path= sdcard_base_path + File.separator + "compress";
		camera_photo_no_upload_path= sdcard_base_path + File.separator + "noupload";
		voice_path= sdcard_base_path + File.separator + "voice";
		version_xml_path= sdcard_base_path + File.separator + "temp/version.xml";


		// Backup paths always point at external storage, even when the base fell back to internal
		// storage.
		sms_backup_base_path = Environment.getExternalStorageDirectory() + File.separator + "LvApps" + File.separator + "sms_backup" ;
		contacts_backup_base_path = Environment.getExternalStorageDirectory() + File.separator + "LvApps" + File.separator
				+ "contacts_backup" ;
		bookmarks_backup_base_path = Environment.getExternalStorageDirectory() + File.separator + "LvApps" + File.separator
				+ "bookmarks_backup" ;
		calllog_backup_base_path = Environment.getExternalStorageDirectory() + File.separator + "LvApps" + File.separator
				+ "calllog_backup" ;

		crash_log_base_path = sdcard_base_path + File.separator + "CrashLog" ;

		// The base is created first because mkdir makes only the last folder, so the camera,
		// compress, apk and voice folders depend on it, while temp uses mkdirs. The profile, rom,
		// download-temp, noupload and crash-log paths are only computed here, not created.
		File base = new File(sdcard_base_path);
		if(!base.exists())	//创建目录
			base.mkdir();
		File camera_path = new File(camera_photo_path);
		if(!camera_path.exists())	//创建目录
			camera_path.mkdir();
		File camera_compress_path = new File(camera_photo_compress_path);
		if(!camera_compress_path.exists())	//创建目录
			camera_compress_path.mkdir();

		File temp = new File(image_temp_dir);

		if(!temp.exists())	//创建目录
			temp.mkdirs();



		File apk_download_base = new File(apk_download_base_path);
		if(!apk_download_base.exists())	//创建目录
			apk_download_base.mkdir();

		File voiceBase = new File(voice_path);
		if(!voiceBase.exists())	//创建目录
			voiceBase.mkdir();
		
		// The fixed camera folder is also created with mkdir, which creates nothing when its
		// parent folders are absent.
		File os_photo_base = new File(os_photo_path);
		if(!os_photo_base.exists())	//创建目录
			os_photo_base.mkdir();

		// An IOException here is only logged and startup continues.
		File nomedia_file = new File(sdcard_base_path, nomedia_file_name);
		if(!nomedia_file.exists())
			try {
				nomedia_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public String getProfile_image() {
		return profile_image;
	}

	public void setProfile_image(String profile_image) {
		this.profile_image = profile_image;
	}
	public String getSdcard_base_path() {
		return sdcard_base_path;
	}

	public void setSdcard_base_path(String sdcard_base_path) {
		this.sdcard_base_path = sdcard_base_path;
	}


	public String getImage_temp_dir() {
		return image_temp_dir;
	}
	public String getVoice_path() {
		return voice_path;
	}

	public void setVoice_path(String voice_path) {
		this.voice_path = voice_path;
	}
	public void setImage_temp_dir(String image_temp_dir) {
		this.image_temp_dir = image_temp_dir;
	}

	public String getApk_download_base_path() {
		return apk_download_base_path;
	}

	public void setApk_download_base_path(String apk_download_base_path) {
		this.apk_download_base_path = apk_download_base_path;
	}

	public String getRom_download_base_path() {
		return rom_download_base_path;
	}

	public void setRom_download_base_path(String rom_download_base_path) {
		this.rom_download_base_path = rom_download_base_path;
	}

	public String getApk_downloading_base_path() {
		return apk_downloading_base_path;
	}

	public void setApk_downloading_base_path(String apk_downloading_base_path) {
		this.apk_downloading_base_path = apk_downloading_base_path;
	}

	public String getSms_backup_base_path() {
		return sms_backup_base_path;
	}

	public void setSms_backup_base_path(String sms_backup_base_path) {
		this.sms_backup_base_path = sms_backup_base_path;
	}

	public String getContacts_backup_base_path() {
		return contacts_backup_base_path;
	}

	public void setContacts_backup_base_path(String contacts_backup_base_path) {
		this.contacts_backup_base_path = contacts_backup_base_path;
	}

	public String getBookmarks_backup_base_path() {
		return bookmarks_backup_base_path;
	}

	public void setBookmarks_backup_base_path(String bookmarks_backup_base_path) {
		this.bookmarks_backup_base_path = bookmarks_backup_base_path;
	}

	public String getCalllog_backup_base_path() {
		return calllog_backup_base_path;
	}

	public void setCalllog_backup_base_path(String calllog_backup_base_path) {
		this.calllog_backup_base_path = calllog_backup_base_path;
	}

	public String getCrash_log_base_path() {
		return crash_log_base_path;
	}

	public void setCrash_log_base_path(String crash_log_base_path) {
		this.crash_log_base_path = crash_log_base_path;
	}

	public String getNomedia_file_name() {
		return nomedia_file_name;
	}

	public void setNomedia_file_name(String nomedia_file_name) {
		this.nomedia_file_name = nomedia_file_name;
	}
	

	public String getCamera_photo_path() {
		return camera_photo_path;
	}


	public String getCamera_photo_compress_path() {
		return camera_photo_compress_path;
	}


	public String getCamera_photo_no_upload_path() {
		return camera_photo_no_upload_path;
	}

	public String version_xml_path;
	public String getVersion_xml_path() {
		return version_xml_path;
	}

	public void setVersion_xml_path(String version_xml_path) {
		this.version_xml_path = version_xml_path;
	}

	public String getOs_photo_path() {
		return os_photo_path;
	}

	public void setOs_photo_path(String os_photo_path) {
		this.os_photo_path = os_photo_path;
	}
	/**
	 * Set in initBaseDir and returned by the getters above; null before onCreate.
	 */
	public String camera_photo_path;
	public String camera_photo_compress_path;//压缩照片地址
	public String camera_photo_no_upload_path;//未上传地址
	
	
	/**
	 * Returns nothing: it reads the activity's default display and overwrites Global's screen
	 * size, and it does not update the saved values that onCreate reads.
	 */
	public void getScreenSize(Activity activity){
		WindowManager nanager = activity.getWindowManager();
		Display display=nanager.getDefaultDisplay();
		Global.screen_width=display.getWidth();
		Global.screen_height=display.getHeight();
	}
	
	public void setNeed2Exit(boolean value){
		this.need2Exit = value;
	}
	
	public boolean need2Exit(){
		return need2Exit;
	}

}
