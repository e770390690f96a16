/*
 * Keeps the local cached copies of the user's photos and albums in step with uploads and with
 * actions taken before an item has a server id. A new upload is first written to the home timeline
 * record (type 3 in TimeLineHomeDB) and to a detail record in CacheManageDB under an id made from
 * the current time in seconds. When the server later returns the real id, the update methods find
 * both records by UUID, patch them, copy the thumbnail and voice files to their server names and
 * send broadcasts. Likes, comments and deletes made in the meantime are queued in
 * NoReviewMessageDB and replayed on background threads by the post...FromCache methods. Every
 * method is static, most read the current user from Global.userInfo, and all share one Gson
 * instance.
 */
package com.pelrotix.apps.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.AlbumVO;
import com.pelrotix.apps.bean.NewPhotoInfoVO;
import com.pelrotix.apps.bean.NoReviewMessageTableVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.PhotoinfoForAlbumVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.PicLocalVO;
import com.pelrotix.apps.bean.UploadVoiceResultVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.provider.NoReviewMessageDB;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static helpers, so the class keeps no per-instance state; the cache databases are
 * opened anew inside each method.
 */
public class CacheUtil {
	/**
	 * A single Gson instance that every method uses both to parse the cached JSON records and to
	 * write them back.
	 */
	static Gson gson = new Gson();
	/**
	 * Builds a placeholder photo or album from a pending upload and puts it at the head of the
	 * home list, then writes a detail record. For a single photo it writes a NewPhotoInfoVO keyed
	 * by the timestamp id and UUID. For an album it writes a PhotoinfoForAlbumVO keyed by the
	 * group UUID.
	 */
	public static void pushUploadPhotoToCacheDB(NoUploadPhotoTableVO nouploadVO, List<PicLocalVO> picList, boolean isAlbum){
		//缓存图片ID采用当前的系统时间戳
		String photoid = System.currentTimeMillis()/1000+"";
		TimeLineHomeDB homedb = new TimeLineHomeDB(LvPhotoApplication.getAppContext());
		// Loads the JSON of the user's home list from the type 3 record; a missing or empty record
		// parses to null and is handled below.
		String photoListJson = homedb.query(Global.userInfo.userid, 3);
		PhotosVO photos = gson.fromJson(photoListJson, PhotosVO.class);
		
		//获取创建的图片实体
		photoVO photo = new photoVO();
		//获取创建用户实体
		userVO uservo = new userVO();
		uservo.setId(Global.userInfo.userid);
		uservo.setNickname(Global.userInfo.nickname);
		uservo.setIcon(Global.userInfo.icon);
		uservo.setPhotonum(Global.userInfo.photonum);
		// The album id and the item id are the same timestamp value, so the album record and the
		// home list entry can be matched by the same number.
		if(isAlbum){
			photo.setAlbumid(Integer.valueOf( photoid));
			photo.setArrNum(nouploadVO.group_uuid_num);
			photo.setAlbumuuid(nouploadVO.getGroup_uuid());
		}
		
		photo.setId(photoid);
		photo.setDC(nouploadVO.getDC());
		photo.setAddress(nouploadVO.getAddress());
		photo.setPlace(nouploadVO.getCityname());
		photo.setCreate_date(System.currentTimeMillis() / 1000 );
		photo.setDescription(nouploadVO.getDescription());
		photo.setElevation(nouploadVO.getElevation());
		photo.setUserId(Global.userInfo.userid);
		photo.setLikeNum("0");
		photo.setP_type(nouploadVO.p_type);
		photo.setUuid(nouploadVO.getUUID());
		photo.setHeight(nouploadVO.height);
		photo.setWidth(nouploadVO.width);
		photo.weatherCurCode = -1;
		// Every "s_" in the local photo name is removed before the fixed image URL prefix is
		// added. For example "s_abc.jpg" becomes the prefix plus "abc.jpg".
		photo.setName("http://img1.photohost.example/img/xxx/" + nouploadVO.getPhotoname().replaceAll("s_", ""));
		photo.setSound_url(nouploadVO.soundFile);
		photo.setSound_time(nouploadVO.sound_time);
		photo.setUser(uservo);
		// Inserting at index 0 puts the newest item first. If the list object exists but its
		// memoryphotos list is null, neither branch runs and the record is written back without
		// the new photo.
		if(photos != null && photos.memoryphotos != null ){	 		
	 		photos.memoryphotos.add(0, photo);
	 	}else if(photos == null){
	 		photos = new PhotosVO();
	 		photos.memoryphotos = new ArrayList<photoVO>();
	 		photos.memoryphotos.add(0, photo);
	 	}
	 	String toHomeJson = gson.toJson(photos);
	 	
		// Writes the whole list back as one JSON string under the same type 3 key it was read
		// from.
		homedb.insert(3, Global.userInfo.userid, toHomeJson);
		LogUtil.print(""+"/**创建 保存到主页缓存*/");
		
		CacheManageDB photodb = new CacheManageDB(LvPhotoApplication.getAppContext());
		
		if(!isAlbum){
			NewPhotoInfoVO newPhotoInfoVO = new NewPhotoInfoVO();
			newPhotoInfoVO.setUser(uservo);
			newPhotoInfoVO.setPhoto(photo);
			newPhotoInfoVO.setPhotoid(photoid);
			newPhotoInfoVO.setSound_time(nouploadVO.sound_time);
			newPhotoInfoVO.setSound_url(nouploadVO.soundFile);
			newPhotoInfoVO.setUserid(Global.userInfo.userid);
			String toPhotoJson = gson.toJson(newPhotoInfoVO);
			
			//将nouploadVO的语音链接和播放时长放入缓存
			photodb.setPhotoInfoImage(Global.userInfo.id, photoid, nouploadVO.soundFile, nouploadVO.sound_time, toPhotoJson,nouploadVO.getUUID());
		}else{
			// The group UUID comes from the first picture, so picList must hold at least one entry
			// when it is not null.
			if(picList!=null){
				PhotoinfoForAlbumVO vo = pushAlbumPhotoToCache(picList, photoid, uservo,nouploadVO.soundFile,nouploadVO.sound_time);	
				String toAlbumJson = gson.toJson(vo);
				photodb.setPhotoInfoImageS(photoid, Global.userInfo.userid,nouploadVO.soundFile,nouploadVO.sound_time, toAlbumJson,picList.get(0).groupUUID);
			}		
		}
	}
	
	/**
	 * 生成相册缓存记录(在缓存里面设置时间 只设置本地的照片时间)
	 * @param picList  相册缩略图和名字等的信息记录
	 * @param albumid  相册 ID
	 * @param uservo  用户实体
	 * @param sound_url  语音URL
	 * @param sound_time  语音时长
	 */
	public static PhotoinfoForAlbumVO pushAlbumPhotoToCache(List<PicLocalVO> picList,String albumid, userVO uservo, String sound_url, int sound_time){
		
		// Builds the album record and one photo entry per local picture. Every entry gets the same
		// album id, parsed from the timestamp string.
		PhotoinfoForAlbumVO vo = new PhotoinfoForAlbumVO();
		AlbumVO albumvo = new AlbumVO();
		List<photoVO> photos = new ArrayList<photoVO>();
		for(int i =0;i<picList.size(); i++){
			photoVO pvo =  new photoVO();
			pvo.DC = picList.get(i).DC; 
			pvo.elevation = picList.get(i).elevation;
			pvo.albumid = Integer.valueOf(albumid);
			// A take date is set only when the local date is non-empty and numeric; otherwise
			// take_date stays at its default.
			if(!TextUtils.isEmpty(picList.get(i).date) && StringUtil.checkIsNum(picList.get(i).date))
			{
				pvo.take_date = Long.valueOf(picList.get(i).date);
				LogUtil.print("本地照片拍照时间:"+pvo.take_date );
			}
			pvo.create_date = System.currentTimeMillis() / 1000;
			pvo.name = "http://img1.photohost.example/img/xxx/" + picList.get(i).fileName;
			pvo.width = picList.get(i).width;
			pvo.height = picList.get(i).height;
			pvo.userId = Global.userInfo.userid;
			// The id is the current seconds plus 100, so pictures handled in the same second share
			// one id. For example, at 1000 seconds every entry gets "1100".
			pvo.id = System.currentTimeMillis() / 1000+100+"";
			photos.add(pvo);
			// The cover sets the album's UUID and cover photo id. If several pictures are marked
			// as the cover, the last one wins; if none is marked, both stay unset.
			if(picList.get(i).isCover){
				albumvo.setUuid(picList.get(i).groupUUID );
				albumvo.setCoverphotoid(Integer.valueOf(pvo.id));
			}
		}
		
		albumvo.setUser(uservo);
		albumvo.setId(Integer.valueOf(albumid));//id值必须唯一
		albumvo.setLikenum(0);
		albumvo.setLikestate(0);
		// The photo count is the size of picList, including any picture that was skipped for its
		// take date.
		albumvo.setNums(picList.size());
		albumvo.setOncelike(0);
		albumvo.setP_type(0);
		albumvo.setCreate_date(System.currentTimeMillis() / 1000);
		albumvo.setSound_url(sound_url);
		albumvo.setSound_time(sound_time);
		vo.setAlbum(albumvo);
		
		vo.setPhotos(photos);
		
		return vo;
		
	}
	
	/**
	 * 上传成功后会返回图片的ID 根据图片的UUID 进行查询修改缓存中相应图片的ID数据 并进行重命名
	 * @param photoid  图片ID
	 * @param uuid  UUID
	 * @param photoname  正式 英文命名
	 * @param voiceResult  语音返回的 url 和时长
	 */
	public static void updateUploadPhotoToCacheDB(String photoid, String uuid, String photoname, String[] voiceResult){
		TimeLineHomeDB homedb = new TimeLineHomeDB(LvPhotoApplication.getAppContext());
		String photoListJson = homedb.query(Global.userInfo.userid, 3);
		PhotosVO photos = gson.fromJson(photoListJson, PhotosVO.class);
		String old_photoname = null;
		if(photos != null){
		
		 	// Stops at the first entry whose UUID matches. The list is written back even when
		 	// nothing matched.
		 	for(int i=0;photos.memoryphotos != null && i<photos.memoryphotos.size();i++){
		 		if(photos != null && photos.memoryphotos != null ){
		 			if(uuid.equals(photos.memoryphotos.get(i).getUuid())){
		 				photos.memoryphotos.get(i).setId(photoid);
		 				old_photoname = photos.memoryphotos.get(i).getName();
		 				photos.memoryphotos.get(i).setName(photoname);
		 				break;
		 			}
		 		}
		 	}
		 	photoListJson = gson.toJson(photos);
		 	homedb.insert(3, Global.userInfo.userid, photoListJson);
		 	
		 	// The old name is known only when a match was found; only then are the cached
		 	// thumbnails copied to the server name.
		 	if(!TextUtils.isEmpty(old_photoname)){
			 	copyNameToFile(old_photoname, photoname);
		 	}
		 	
		 	CacheManageDB photodb = new CacheManageDB(LvPhotoApplication.getAppContext());
		 	
			 //通过UUID 获取缓存里面的json
		 	String json = photodb.getPhotoInfoImageByUUID(Global.userInfo.userid, uuid);
		 	NewPhotoInfoVO newPhotoInfoVO = new NewPhotoInfoVO();
		 	// The fresh NewPhotoInfoVO is replaced by the parse result, which is null when no
		 	// detail record exists for this UUID.
		 	newPhotoInfoVO = gson.fromJson(json, NewPhotoInfoVO.class);
		 	
		 	if(newPhotoInfoVO != null && newPhotoInfoVO.photo != null) {
		 		newPhotoInfoVO.photoid = photoid;
		 		newPhotoInfoVO.photo.id = photoid;
		 		newPhotoInfoVO.photo.name = photoname;
		 		newPhotoInfoVO.photo.setSound_url(voiceResult[0]);//设置原有对象的语音URL
		 		if(!TextUtils.isEmpty(voiceResult[1])){
		 			// Integer.valueOf throws on a non-numeric length, so slot 1 must be digits or
		 			// empty.
		 			newPhotoInfoVO.photo.setSound_time(Integer.valueOf(voiceResult[1]));//设置原有对象的语音时长
		 		}
		 		
		 		String toPhotoJson = gson.toJson(newPhotoInfoVO);		 			 		
		 		// The patched record is saved under the new server id, and the broadcast is sent
		 		// only after that save.
		 		photodb.setPhotoInfoImage(Global.userInfo.id, photoid, toPhotoJson);
		 		sendUploadOnePhotoBroadcast(photoid,uuid,LvPhotoApplication.getAppContext());
		 	}
		 	
		 LogUtil.print(""+"上传成功 更新 缓存 图片ID 及 图片路径 并将生成的略缩图重命名");
		}else{
			LogUtil.print(""+"缓存数据列表为空 无法更新缓存");
		}
	}
	/**
	 * 上传成功 推送给前台更新
	 * @param photoid 图片ID
	 * @param uuid
	 * @param context
	 */
	private static void sendUploadOnePhotoBroadcast(String photoid,String uuid,Context context) {		
		
		Intent intentReceiver = new Intent(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
		// The UUID and id extras are added only when both are present; the broadcast itself goes
		// out either way.
		if(!TextUtils.isEmpty(photoid) && !TextUtils.isEmpty(uuid)){
			intentReceiver.putExtra("uuid", uuid);
			intentReceiver.putExtra("photoid", photoid);
		}
		
		intentReceiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentReceiver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.sendBroadcast(intentReceiver);
	}
	/**
	 * 上传语音成功后 更新缓存
	 * @param uuid
	 * @param voiceResult
	 * @param oldVoicePath
	 */
	public static void updateVoiceToCache(String uuid, String[] voiceResult, String oldVoicePath){
		if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(voiceResult[0])){
			File old_voice = new File(oldVoicePath);
			// The new local name is the part of the URL after its last '/'. For example
			// ".../v/abc.amr" becomes abc.amr inside the voice directory.
			File new_voice = new File(Global.defalutVoiceDir+File.separator+voiceResult[0].substring(voiceResult[0].lastIndexOf("/")+1,voiceResult[0].length()));
			try {
				FileUtil.copyFile(old_voice, new_voice);
				LogUtil.print(""+"语音文件 上传成功 复制副本");
			} catch (IOException e) {
				// A failed copy is only logged, so the cache update and the broadcast still go
				// ahead.
				LogUtil.print(""+"语音文件 复制失败");
			}
			
			
			CacheManageDB photodb = new CacheManageDB(LvPhotoApplication.getAppContext());
		 	
		 	String json = photodb.getPhotoInfoImageByUUID(Global.userInfo.userid, uuid);
		 	NewPhotoInfoVO newPhotoInfoVO = new NewPhotoInfoVO();
		 	newPhotoInfoVO = gson.fromJson(json, NewPhotoInfoVO.class);
		 	
		 	if(newPhotoInfoVO != null && newPhotoInfoVO.photo != null) {
		 		newPhotoInfoVO.photo.setSound_url(voiceResult[0]);//设置原有对象的语音URL
		 		if(!TextUtils.isEmpty(voiceResult[1])){
		 			newPhotoInfoVO.photo.setSound_time(Integer.valueOf(voiceResult[1]));//设置原有对象的语音时长
		 		}
		 		
		 		String toPhotoJson = gson.toJson(newPhotoInfoVO);		 			 		
		 		// The record is saved under the id already stored in the cached photo rather than
		 		// under a new one.
		 		photodb.setPhotoInfoImage(Global.userInfo.id, newPhotoInfoVO.photo.id, toPhotoJson);
		 		LogUtil.print(""+"语音文件 上传成功 更新最终页缓存数据");
		 	}
			
			LogUtil.print(""+"语音文件 上传成功 发送广播");
			sendUploadVoiceBroadcast(uuid,voiceResult, oldVoicePath);
		}
	}
	/**
	 * 上传语音成功 推送给前台更新(修改最终页语音data)
	 * @param uuid
	 * @param voiceResult 语音 上传结果 0：URL 1:时长
	 */
	private static void sendUploadVoiceBroadcast(String uuid, String[] voiceResult,String oldVoicePath) {		
		
		Intent intentReceiver = new Intent(Constants.RECEIVER_UPLOADVOICE_TO_PHOTOINFO_SUCCESS);
		// Sends nothing unless the UUID and URL are both present. The length is passed as the raw
		// string from slot 1.
		if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(voiceResult[0])){
			intentReceiver.putExtra("uuid", uuid);
			intentReceiver.putExtra("voiceUrl", voiceResult[0]);
			intentReceiver.putExtra("voiceTime", voiceResult[1]);
			
			intentReceiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentReceiver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LvPhotoApplication.getAppContext().sendBroadcast(intentReceiver);
		}
		
	}
	/**
	 * 上传相册成功 推送给前台更新
	 * @param albumid 相册ID
	 * @param uuid
	 * @param context
	 */
	private static void sendUploadAlbumPhotoBroadcast(int albumid,String uuid,Context context) {		
		
		Intent intentReceiver = new Intent(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
		// Uses the same action as the single-photo broadcast. The isAlbum extra, together with an
		// int albumid, lets receivers tell the two apart, and it is set only for a positive id
		// with a UUID.
		if(albumid>0 && !TextUtils.isEmpty(uuid)){
			intentReceiver.putExtra("uuid", uuid);
			intentReceiver.putExtra("albumid", albumid);
			intentReceiver.putExtra("isAlbum", true);
		}
		
		intentReceiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentReceiver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.sendBroadcast(intentReceiver);
	}
	

	/**
	 * Copies the two cached thumbnail variants ("hl" and "p") of a photo from its old file name to
	 * its new one inside the image directory. The old files are kept.
	 */
	public static void copyNameToFile(String o_photoname, String n_photoname){
		String IMAGE_TEMP_DIR = Global.defaultImgDir; 
		File tmp = new File(IMAGE_TEMP_DIR);
		// When the directory is missing it is created and nothing is copied, because there are no
		// cached files to rename yet.
		if(tmp.exists() && tmp.isDirectory()){
		LogUtil.print("o_photoname---"+o_photoname);
			// Only the part after the last '/' is used, so full URLs and bare names both work.
			String old_fileName = o_photoname.substring(o_photoname.lastIndexOf("/")+1,o_photoname.length());
			String new_fileName = n_photoname.substring(n_photoname.lastIndexOf("/")+1,n_photoname.length());
			if(old_fileName == null || old_fileName.length() <=0 || new_fileName == null ||new_fileName.length()<=0 )
				return;
			File home_oldFile = new File(IMAGE_TEMP_DIR + File.separator + StringUtil.insertTypeInToIconUrl(old_fileName, "hl"));
			File home_newFile = new File(IMAGE_TEMP_DIR + File.separator + StringUtil.insertTypeInToIconUrl(new_fileName, "hl"));
			
			File photoinfo_oldFile = new File(IMAGE_TEMP_DIR + File.separator + StringUtil.insertTypeInToIconUrl(old_fileName, "p"));
			File photoinfo_newFile = new File(IMAGE_TEMP_DIR + File.separator + StringUtil.insertTypeInToIconUrl(new_fileName, "p"));
			try {
				// The copies are made in order; if the first throws, the second is skipped and the
				// error is only printed.
				FileUtil.copyFile(home_oldFile, home_newFile);
				FileUtil.copyFile(photoinfo_oldFile, photoinfo_newFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			tmp.mkdirs();
		}
		
	}	
	/*
	 * 检测图片ID是否为缓存ID，如果是。。则肯定没上传成功。。相当于没有图片ID 不进行操作
	 */
	public static boolean checkPhotoIdIsCache(String photoid){
		// An empty id or one of ten or more characters counts as a local timestamp id. For
		// example, "1234567" returns false, while "1234567890" returns true.
		if(TextUtils.isEmpty(photoid) || photoid.length() >= 10)//缓存ID为时间戳 肯定大于等于10位长度
			return true;
		return false;
		
	}
	/**
	 * 缓存点赞 插入数据 同时进行本地缓存更新
	 * @param photouuid
	 * @param id
	 * @param isAlbum
	 */
	public static void pushLikePhotoToCache(String photouuid, String id, boolean isAlbum){
		NoReviewMessageDB db = new NoReviewMessageDB(LvPhotoApplication.getAppContext());
		NoReviewMessageTableVO vo = new NoReviewMessageTableVO();
		vo.photoUUID = photouuid;
		vo.type = 2;
		vo.userid = Global.userInfo.userid;
		if(isAlbum){
			// Integer.valueOf throws on a non-numeric id, in which case nothing is queued.
			vo.albumid = Integer.valueOf(id);
		}else{
			vo.photoid = Integer.valueOf(id);
		}
		db.insert(vo);
		
		CacheManageDB photodb = new CacheManageDB(LvPhotoApplication.getAppContext());
		
		if(isAlbum){
			String json = photodb.getPhotoInfoImageSByUUID(Global.userInfo.userid, photouuid);
			PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = new PhotoinfoForAlbumVO();
			mPhotoinfoForAlbumVO = gson.fromJson(json, PhotoinfoForAlbumVO.class);
			// Without a cached album record only the queued like above is kept.
			if(mPhotoinfoForAlbumVO != null && mPhotoinfoForAlbumVO.getAlbum() !=null){
				// Album like counts are ints, so they are raised by one directly; the like state
				// is then set to 1.
				mPhotoinfoForAlbumVO.getAlbum().setLikenum(mPhotoinfoForAlbumVO.getAlbum().getLikenum()+1);
				mPhotoinfoForAlbumVO.getAlbum().setLikestate(1);
				json = gson.toJson(mPhotoinfoForAlbumVO);
				photodb.setPhotoInfoImageS(mPhotoinfoForAlbumVO.getAlbum().getId()+"", Global.userInfo.userid, mPhotoinfoForAlbumVO.getAlbum().getSound_url(), mPhotoinfoForAlbumVO.getAlbum().getSound_time(), json,photouuid);
			}
		}else{
			String json = photodb.getPhotoInfoImageByUUID(Global.userInfo.userid, photouuid);	
			NewPhotoInfoVO newPhotoInfoVO = new NewPhotoInfoVO();
			newPhotoInfoVO = gson.fromJson(json, NewPhotoInfoVO.class);
			
			// Without a cached photo record only the queued like above is kept.
			if(newPhotoInfoVO != null && newPhotoInfoVO.photo != null){
				newPhotoInfoVO.likeState = 1;
				int i = 1;
				// The photo like count is stored as a string. An empty count becomes 1, and "4"
				// becomes "5".
				if(!TextUtils.isEmpty(newPhotoInfoVO.photo.likeNum)){
					i = Integer.valueOf(newPhotoInfoVO.photo.likeNum).intValue() + 1;
				} 
				 newPhotoInfoVO.photo.likeNum = i+"";
				json = gson.toJson(newPhotoInfoVO);
				photodb.setPhotoInfoImage(Global.userInfo.id, newPhotoInfoVO.photo.id, newPhotoInfoVO.photo.getSound_url(),newPhotoInfoVO.photo.getSound_time(), json,photouuid);
			}
		}
		
	}
	/**
	 * 缓存删除 操作 插入数据
	 * @param photouuid
	 */
	public static void pushDelPhotoToCache(String photouuid, String id, boolean isAlbum){
		NoReviewMessageDB db = new NoReviewMessageDB(LvPhotoApplication.getAppContext());
		NoReviewMessageTableVO vo = new NoReviewMessageTableVO();
		vo.photoUUID = photouuid;
		vo.type = 3;
		vo.userid = Global.userInfo.userid;
		if(isAlbum){
			vo.albumid = Integer.valueOf(id);
		}else{
			vo.photoid = Integer.valueOf(id);
		}
		db.insert(vo);
	}
	/**
	 * 存在缓存的点赞记录时 执行点赞
	 * @param photouuid
	 * @param id
	 * @param isAlbum
	 */
	public static void postLikePhotoFromCache(String photouuid, final String id, final boolean isAlbum){
		NoReviewMessageDB db = new NoReviewMessageDB(LvPhotoApplication.getAppContext());
		int result = db.queryLikeByPhotoUUID(photouuid,Global.userInfo.userid);
		if(result > 0){
			final NoReviewMessageDB mdb = db;
			new Thread(new Runnable(){
				
				public void run() {
									
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("likeuserid", Global.userInfo.userid));
					params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
					if(isAlbum){
						params.add(new BasicNameValuePair("albumid", id));
					}else{
						params.add(new BasicNameValuePair("photoid", id));
					}
					String json = HttpFormUtil.postUrl("insertLike", params, "get");
					
					// The queue entry is removed only when the server returned a non-empty body;
					// otherwise it stays and can be replayed later.
					if(!TextUtils.isEmpty(json)){
						LogUtil.print(""+"上传成功  执行缓存 赞");
						mdb.deleteByUUID(photouuid);
					}							
				}
			}).start();
		}
	}
	/**
	 * 存在缓存的删除记录时 执行删除
	 * @param photouuid
	 * @param id
	 * @param isAlbum
	 */
	public static void postDelPhotoFromCache(String photouuid, final String id, final boolean isAlbum){
		// Picks the server endpoint by item kind (deleteAlbum or deletephoto) and clears the queue
		// entry only after a non-empty response.
		NoReviewMessageDB db = new NoReviewMessageDB(LvPhotoApplication.getAppContext());
		int result = db.queryDelPhotoByPhotoUUID(photouuid,Global.userInfo.userid);
		if(result > 0){
			final NoReviewMessageDB mdb = db;
			new Thread(new Runnable(){
				
				public void run() {
									
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
					String json = "";
					if(isAlbum){
						params.add(new BasicNameValuePair("albumid",  id+""));
						json = HttpFormUtil.postUrl("deleteAlbum", params, "get");
					}else{
						params.add(new BasicNameValuePair("photoid",  id));
						json = HttpFormUtil.postUrl("deletephoto", params, "get");
					}
					
					
					if(!TextUtils.isEmpty(json)){
						LogUtil.print(""+"上传成功  执行缓存 删除");
						mdb.deleteByUUID(photouuid);
					}							
				}
			}).start();
		}
	}
	/**
	 * 存在缓存的评论记录时 执行评论
	 * @param photouuid
	 * @param photoid
	 * @param isAlbum
	 */
	public static void postCommontPhotoFromCache(String photouuid, final String photoid, final boolean isAlbum){
		NoReviewMessageDB db = new NoReviewMessageDB(LvPhotoApplication.getAppContext());
		// Only one queued comment is fetched. It is sent only when it has both its own UUID and
		// its text.
		NoReviewMessageTableVO vo = db.queryCommontByPhotoUUID(photouuid,Global.userInfo.userid);
		if(vo != null ){
			//执行发评操作
			
			final String reviewUUID = vo.UUID;
			final String content = vo.content;
			if(!TextUtils.isEmpty(reviewUUID) && !TextUtils.isEmpty(content)){
				final NoReviewMessageDB mdb = db;
				new Thread(new Runnable(){
					
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
						params.add(new BasicNameValuePair("reviewuserid", Global.userInfo.userid));
						params.add(new BasicNameValuePair("uuid", reviewUUID));
						
						if(isAlbum){
							params.add(new BasicNameValuePair("albumid", photoid+""));
						}else{
							params.add(new BasicNameValuePair("photoid", photoid));
						}
						
						params.add(new BasicNameValuePair("content", content));

						String result_Json = HttpFormUtil.postUrl("insertReview", params, "get");
						if(!TextUtils.isEmpty(result_Json)){
							LogUtil.print(""+"上传成功  执行缓存 评论");
							// Success removes queued records by the photo UUID, not by the
							// comment's own UUID.
							mdb.deleteByUUID(photouuid);
						}else{
							LogUtil.print(""+"执行缓存 评论 失败");
						}
										
					}
				}).start();
			}
		}
	}
	
	/**
	 * 推送描述到缓存 有id 就上传更新
	 * @param content
	 * @param soundPath
	 * @param id
	 * @param uuid
	 * @param isAlbum
	 * @param sound_time
	 */
	public static void postDescription(String content, String soundPath, String id, String uuid, boolean isAlbum, int sound_time){
		CacheManageDB photodb = new CacheManageDB(LvPhotoApplication.getAppContext());
		
		if(isAlbum){
			String json = photodb.getPhotoInfoImageSByUUID(Global.userInfo.userid, uuid);
			PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = new PhotoinfoForAlbumVO();
			mPhotoinfoForAlbumVO = gson.fromJson(json, PhotoinfoForAlbumVO.class);
			if(mPhotoinfoForAlbumVO != null && mPhotoinfoForAlbumVO.getAlbum()!=null){
				mPhotoinfoForAlbumVO.getAlbum().setSound_url(soundPath);
				mPhotoinfoForAlbumVO.getAlbum().setSound_time(sound_time);	
				// For an album the text goes into the title; for a single photo it goes into the
				// description.
				mPhotoinfoForAlbumVO.getAlbum().setTitle(content);
				
				json = gson.toJson(mPhotoinfoForAlbumVO);
				
				photodb.setPhotoInfoImageS(mPhotoinfoForAlbumVO.getAlbum().getId()+"", Global.userInfo.userid,soundPath, sound_time, json, uuid);
			}
			
		}else{
			String json = photodb.getPhotoInfoImageByUUID(Global.userInfo.userid, uuid);
			NewPhotoInfoVO newPhotoInfoVO = new NewPhotoInfoVO();
			newPhotoInfoVO = gson.fromJson(json, NewPhotoInfoVO.class);
			if(newPhotoInfoVO != null && newPhotoInfoVO.photo != null){
				newPhotoInfoVO.setUserid(Global.userInfo.userid);
				newPhotoInfoVO.photo.setSound_url(soundPath);
				newPhotoInfoVO.photo.setSound_time(sound_time);	
				newPhotoInfoVO.photo.setDescription(content);
				
				json = gson.toJson(newPhotoInfoVO);				
				photodb.setPhotoInfoImage(Global.userInfo.userid, newPhotoInfoVO.photo.id,soundPath, sound_time, json, uuid);
			}	
		}
		
		if(!CacheUtil.checkPhotoIdIsCache(id)){//图片已经 上传成功 拿到图片ID 更新语音 。。。。。
			Map<String, String> VoiceParams = new HashMap<String,String> ();
			VoiceParams.put("sound_time", sound_time+"");
			if(isAlbum){
				VoiceParams.put("albumid", id+"");
			}else{
				VoiceParams.put("photoid", id+"");
			}
												
			if(!TextUtils.isEmpty(soundPath)){
				// With a voice file, the file and its length are uploaded. A result whose state is
				// not 0 means success, and then the local file is copied and the cache updated
				// through updateVoiceToCache.
				String json = HttpFormUtil.uploadPhoto(new File(soundPath), VoiceParams, "photoaltersound", "soundFile", Global.userInfo.userid);
				UploadVoiceResultVO vo = new UploadVoiceResultVO();
				vo = gson.fromJson(json, UploadVoiceResultVO.class);
				if(vo != null && vo.state != 0){
					String[] voice = {vo.soundurl,sound_time+""};
					CacheUtil.updateVoiceToCache(uuid, voice,soundPath);
				}
			}else{
				
				// Without a voice file, the same endpoint is called with the text only and no
				// file; its result is not checked.
				VoiceParams.put("content", content);
				HttpFormUtil.uploadPhoto(null, VoiceParams, "photoaltersound", "soundFile", Global.userInfo.userid);
			}
		}
	}
	/**
	 * 重新命名针对相册中的每一张照片的索引图
	 * @param localPhotoName
	 * @param serverPhotoName
	 * @param uuid
	 */
	public static void AlbumForEveryPhotoUpdate(String localPhotoName, String serverPhotoName, String uuid){
		String path = Global.defaultImgDir;
		String sPhotoName = StringUtil.delAllUrlForGetName(serverPhotoName);
		try {
			FileUtil.copyFile(new File(path+"p"+localPhotoName), new File(path+"p"+sPhotoName));
			LogUtil.print(""+"复制文件 :"+path+"p"+localPhotoName+" 为:"+path+"p"+sPhotoName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs when an album has its server id. It fetches the album's photos, stores that JSON as the
	 * album detail record, sets the album id on the matching home list entry and broadcasts. It
	 * then replays any queued like, comment and delete.
	 */
	public static void AlbumForAllPhotoUpdate(int albumid, String groupuuid){
		List<NameValuePair> pms = new ArrayList<NameValuePair>();
		pms.add(new BasicNameValuePair("userid", Global.userInfo.userid));
		pms.add(new BasicNameValuePair("albumid", albumid+""));										
		String json = HttpFormUtil.postUrl("trendsPhotos", pms, "get");
		
		CacheManageDB db = new CacheManageDB(LvPhotoApplication.getAppContext());
		PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = new PhotoinfoForAlbumVO();
		mPhotoinfoForAlbumVO = gson.fromJson(json, PhotoinfoForAlbumVO.class);
		// The raw response is stored only when it parses into an object; the stored text is the
		// response itself, not a re-serialised copy.
		if(mPhotoinfoForAlbumVO != null){
			db.setPhotoInfoImageS(""+albumid, Global.userInfo.userid, json);
		}
		TimeLineHomeDB homedb = new TimeLineHomeDB(LvPhotoApplication.getAppContext());
		String photoListJson = homedb.query(Global.userInfo.userid, 3);
		PhotosVO photos = gson.fromJson(photoListJson, PhotosVO.class);
		
		 	for(int i=0;photos != null && photos.memoryphotos != null && i<photos.memoryphotos.size();i++){
		 		if(photos != null && photos.memoryphotos != null ){
		 			// Matching uses the group UUID kept on the album's home list entry, and only
		 			// the first match is updated.
		 			if(groupuuid.equals(photos.memoryphotos.get(i).albumuuid)){
		 				photos.memoryphotos.get(i).albumid = albumid;
		 				break;
		 			}
		 		}
		 	}
		 	photoListJson = gson.toJson(photos);
		 	homedb.insert(3, Global.userInfo.userid, photoListJson);
		 	
		//发送广播	 	
		 sendUploadAlbumPhotoBroadcast(albumid, groupuuid, LvPhotoApplication.getAppContext());
		 
		 //重新执行爱、评、删操作
		 postLikePhotoFromCache(groupuuid,albumid+"", true);
		 postCommontPhotoFromCache(groupuuid,albumid+"", true);
		 postDelPhotoFromCache(groupuuid,albumid+"", true);
	}
	/**
	 * The item is removed from the home list first, whatever its upload state. Then either a
	 * delete is queued for later (local timestamp id) or it is sent to the server at once.
	 */
	public static void DelPhoto(Context context, String uuid ,String id, boolean isAlbum){
		String photouuid = uuid ;
		String photoid = id;
		boolean mIsAlbum = isAlbum;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		DelPhotoForTimeLineCache(context,photouuid,mIsAlbum);
		
		if(CacheUtil.checkPhotoIdIsCache(id)){//图片未成功上传 不进行操作 加入缓存删除 数据
				
			CacheUtil.pushDelPhotoToCache(photouuid, photoid, mIsAlbum);
			
		}else{
			//执行删除操作
			params.add(new BasicNameValuePair("userid", Global.userInfo.userid));	
			if(mIsAlbum){
				params.add(new BasicNameValuePair("albumid", photoid+""));
				// The server response is not checked; the broadcast below is sent after the call
				// returns.
				HttpFormUtil.postUrl("deleteAlbum", params, "get");
			}else{
				params.add(new BasicNameValuePair("photoid", photoid));
				HttpFormUtil.postUrl("deletephoto", params, "get");
			}			
			Intent intentReceiver = new Intent(Constants.RECEIVER_DELPHOTO_TO_NEW_EVERYONEHOME_SUCCESS);
			
			intentReceiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentReceiver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.sendBroadcast(intentReceiver);
			
		}
	}
	/**
	 * 同步删除主页记录 清除缓存
	 * @param context
	 */
	public static void DelPhotoForTimeLineCache(Context context,String uuid, boolean isAlbum){
		TimeLineHomeDB db = new TimeLineHomeDB(context);
		String photoListJson = db.query(Global.userInfo.userid, 3);
		PhotosVO photos = gson.fromJson(photoListJson, PhotosVO.class);
		
		if(photos != null && photos.memoryphotos != null){
		 	for(int i=0;i<photos.memoryphotos.size();i++){
		 		if(isAlbum){
		 			if(uuid.equals(photos.memoryphotos.get(i).albumuuid)){
			 			// The loop breaks right after removing, so shifting indexes cannot skip an
			 			// entry.
			 			photos.memoryphotos.remove(i);
			 			break;
			 		}
		 		}else{
		 			if(uuid.equals(photos.memoryphotos.get(i).uuid)){
			 			photos.memoryphotos.remove(i);
			 			break;
			 		}
		 		}
		 		
		 	}
		 	String json = gson.toJson(photos);
		 	db.insert(3, Global.userInfo.userid, json);
		 	
		 	Intent intentReceiver = new Intent(Constants.RECEIVER_DELPHOTO_TO_HOME_SUCCESS);
			
			intentReceiver.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentReceiver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.sendBroadcast(intentReceiver);
		}
	}
	/**
	 * Queues a record of the given type (0 a comment, 1 a reply). Numeric fields are set only
	 * when their strings are non-empty.
	 */
	public static void pushReviewNoReviewDB(String userid, String commentUserid, String reviewUserid, String contentForMsg,String photoid,
				int albumid,int type, String uuid, String photouuid,String soundPath,int soundTime, Context context) {		
			
			try {
				NoReviewMessageDB reviewdb = new NoReviewMessageDB(context);
				NoReviewMessageTableVO tvo = new NoReviewMessageTableVO();
				
				// userid fills both the reviewing user id and the plain userid field.
				if (!TextUtils.isEmpty(userid))
					tvo.setReviewuserid(Integer.valueOf(userid));					
				if (!TextUtils.isEmpty(commentUserid))
					tvo.setReceiveuserid(Integer.valueOf(commentUserid));
				if (!TextUtils.isEmpty(photoid))
					tvo.setPhotoid(Integer.valueOf(photoid));
				
				tvo.setUserid(userid);					
				tvo.setContent(contentForMsg);
				tvo.setType(type);
				tvo.albumid = albumid;		
				tvo.setUUID(uuid);
				tvo.photoUUID = photouuid;
				reviewdb.insert(tvo);		
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
	//评论失败移除缓存数据(评论失败 或者已经成功评论)
	
	public static void removeReviewFromNoReviewDB(String uuid, Context context) {
		try 
		{
			NoReviewMessageDB reviewdb = new NoReviewMessageDB(context);
			
			reviewdb.deleteByUUID(uuid);					
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	

}
