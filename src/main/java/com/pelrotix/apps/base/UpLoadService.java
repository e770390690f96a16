/*
 * Started service that uploads pending photos on one background thread. onStartCommand resolves
 * the directory and user id, falling back to the application's compress path and the signed-in
 * user, and starts the thread unless one is still running; the thread stops the service when it is
 * done. uploadAll walks the directory, looks each file name up in NoUploadPhotoDB and sends the
 * file alone or as a group member, depending on the record's group_uuid. Both paths share
 * baseParams and uploadVoice. onDestroy sets stopped, so the loop ends after the file in progress.
 */
package com.pelrotix.apps.base;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrotix.apps.bean.UploadPhotoVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 未上传照片的上传服务:登录或启动时由LoginActivity/LogoActivity启动（extras:filesUrl压缩照片目录,
 * userid）.在后台线程里取目录中每个在NoUploadPhotoDB里有记录的照片,按记录上传:单张照片用
 * uploadphoto_n,组图（有group_uuid）的照片用uploadLocalPhoto.成功后删除文件和记录、更新缓存,
 * 并发出上传成功的广播;全部处理完后服务自行停止.
 */
public class UpLoadService extends Service {
	private static final String TAG = "UpLoadService";

	/**
	 * Held so that a start request during an upload does not begin a second pass over the same
	 * files.
	 */
	private Thread uploadThread;
	/**
	 * Written on the main thread in onDestroy and read by the upload thread between files, hence
	 * volatile.
	 */
	private volatile boolean stopped = false;
	private Gson gson = new Gson();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request that arrives while a pass is running is ignored, along with its extras.
		if (uploadThread == null || !uploadThread.isAlive()) {
			String filesUrl = intent == null ? null : intent.getStringExtra("filesUrl");
			if (TextUtils.isEmpty(filesUrl)) {
				filesUrl = ((LvPhotoApplication) getApplication()).getCamera_photo_compress_path();
			}
			String userid = intent == null ? null : intent.getStringExtra("userid");
			if (TextUtils.isEmpty(userid) && Global.userInfo != null) {
				userid = Global.userInfo.userid;
			}
			final String dir = filesUrl;
			final String uid = userid;
			uploadThread = new Thread(new Runnable() {
				public void run() {
					uploadAll(dir, uid);
					// Ends the service after every pass, whether or not anything was uploaded.
					stopSelf();
				}
			});
			uploadThread.start();
		}
		// Not sticky: if the process is killed mid-pass, the service is not recreated, and the
		// remaining files wait for the next explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}

	private void uploadAll(String filesUrl, String userid) {
		// listFiles gives null for a missing path or a non-directory, which is handled like an
		// empty folder.
		File[] files = TextUtils.isEmpty(filesUrl) ? null : new File(filesUrl).listFiles();
		if (files == null || files.length == 0 || TextUtils.isEmpty(userid)
				|| !NetworkUtil.isNetworkAvailable(this)) {
			return;
		}
		// The flag is raised only once there is work and a network, and the finally below clears
		// it, so it is never left set after the pass.
		Global.isUploadPhotoInBackGround = true;
		NoUploadPhotoDB db = new NoUploadPhotoDB(this);
		try {
			// stopped is checked only between files; a file already being sent finishes first.
			for (int i = 0; i < files.length && !stopped; i++) {
				Cursor cur = db.query(files[i].getName());
				try {
					// Files with no record, or whose record belongs to another user, are skipped
					// and left on disk.
					if (cur != null && cur.moveToFirst() && userid.equals(str(cur, "userid"))) {
						if (TextUtils.isEmpty(str(cur, "group_uuid"))) {
							uploadSingle(db, cur, files[i], userid);
						} else {
							uploadAlbumPhoto(db, cur, files[i], userid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
		} finally {
			Global.isUploadPhotoInBackGround = false;
			db.close();
		}
	}

	/** 单张照片:photoid>0为成功 */
	private void uploadSingle(NoUploadPhotoDB db, Cursor cur, File file, String userid) {
		String uuid = str(cur, "uuid");
		// The voice is sent before the photo, and its result goes to the cache only if the photo
		// succeeds; with no sound file it is a two-element array of nulls.
		String[] voiceResult = uploadVoice(cur, uuid, false);
		Map<String, String> params = baseParams(cur);
		String resultJson = HttpFormUtil.uploadPhoto(file, params, "uploadphoto_n", "photoFile", userid);
		UploadPhotoVO uploadvo = gson.fromJson(resultJson, UploadPhotoVO.class);
		LogUtil.print(TAG, "后台上传 " + file.getName() + " :" + resultJson);
		// A null response or a non-positive id leaves the file and record for a later pass; a
		// non-numeric photoid makes Integer.valueOf throw, which uploadAll catches for this file.
		if (uploadvo != null && uploadvo.photoid != null && Integer.valueOf(uploadvo.photoid) > 0) {
			// The file is deleted before its record. The cached likes, comments and deletes made
			// against the local uuid are then posted under the new photoid.
			FileUtil.deleteFile(file);
			db.delete(file.getName());
			CacheUtil.updateUploadPhotoToCacheDB(uploadvo.photoid, uuid, uploadvo.name, voiceResult);
			CacheUtil.postLikePhotoFromCache(uuid, uploadvo.photoid, false);
			CacheUtil.postCommontPhotoFromCache(uuid, uploadvo.photoid, false);
			CacheUtil.postDelPhotoFromCache(uuid, uploadvo.photoid, false);

			Intent intent = new Intent(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
			intent.putExtra("uuid", uuid);
			intent.putExtra("photoid", uploadvo.photoid);
			intent.putExtra("isAlbum", false);
			sendBroadcast(intent);
		}
	}

	/** 组图中的一张:state为"0"为成功,组内最后一张成功后整组完成 */
	private void uploadAlbumPhoto(NoUploadPhotoDB db, Cursor cur, File file, String userid) {
		String uuid = str(cur, "uuid");
		String groupUuid = str(cur, "group_uuid");
		String isCoverphoto = str(cur, "isCoverphoto");
		// Only the cover row sends the voice, under the group uuid with isAlbum true; its result
		// is not used here.
		if ("y".equals(isCoverphoto)) {
			uploadVoice(cur, groupUuid, true);
		}
		Map<String, String> params = baseParams(cur);
		params.put("title", str(cur, "description"));
		params.put("albumuuid", groupUuid);
		params.put("isCoverphoto", isCoverphoto);
		// arrNum is the record's group size, sent as a decimal string.
		params.put("arrNum", cur.getInt(cur.getColumnIndex("group_uuid_num")) + "");
		String resultJson = HttpFormUtil.uploadPhoto(file, params, "uploadLocalPhoto", "photoFile", userid);
		UploadPhotoVO uploadvo = gson.fromJson(resultJson, UploadPhotoVO.class);
		LogUtil.print(TAG, "后台上传组图 " + file.getName() + " :" + resultJson);
		// Success here means state "0", unlike the single path, which needs a positive photoid.
		if (uploadvo == null || !"0".equals(uploadvo.state)) {
			return;
		}
		FileUtil.deleteFile(file);
		// The record is removed by uuid, whereas the single path deletes by file name.
		db.deleteByUUID(uuid);
		CacheUtil.AlbumForEveryPhotoUpdate(file.getName(), uploadvo.name, uuid);

		// Counted after this record is deleted, so 0 means this was the last member; e.g. a group
		// of 3 gives counts 2, 1, then 0, which sends two one-success broadcasts and then the
		// album-complete broadcast.
		if (db.queryCountByGroupUuid(userid, groupUuid, false) > 0) {
			// The counter map may be null or may lack this group; the count is lowered only when
			// an entry exists.
			Integer num = Global.multiUploadGroupNumMap == null ? null : Global.multiUploadGroupNumMap.get(groupUuid);
			if (num != null) {
				Global.multiUploadGroupNumMap.put(groupUuid, num - 1);
			}
			sendBroadcast(new Intent(Constants.RECEIVER_MULTITUPLOADPHOTO_TO_HOME_ONE_SUCCESS));
		} else {
			if (Global.multiUploadGroupNumMap != null) {
				Global.multiUploadGroupNumMap.remove(groupUuid);
			}
			CacheUtil.AlbumForAllPhotoUpdate(uploadvo.albumid, groupUuid);
			Intent intent = new Intent(Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
			intent.putExtra("uuid", groupUuid);
			intent.putExtra("albumid", uploadvo.albumid);
			intent.putExtra("isAlbum", true);
			sendBroadcast(intent);
		}
	}

	/** 两种上传共有的参数,取自未上传记录 */
	private Map<String, String> baseParams(Cursor cur) {
		// description and weibotext both take the record's description, and paraList carries the
		// record's alertFriends value.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", str(cur, "userid"));
		params.put("uuid", str(cur, "uuid"));
		params.put("scenery", str(cur, "sceneryId"));
		params.put("description", str(cur, "description"));
		params.put("weibotext", str(cur, "description"));
		params.put("elevation", str(cur, "elevation"));
		params.put("filter", str(cur, "filter"));
		params.put("DC", str(cur, "DC"));
		params.put("address", str(cur, "address"));
		params.put("lat", str(cur, "lat"));
		params.put("lng", str(cur, "lng"));
		params.put("weibotype", str(cur, "weibotype"));
		params.put("paraList", str(cur, "alertFriends"));
		// isForeign is stored as an int and sent as its decimal string, e.g. 1 becomes "1".
		params.put("isForeign", cur.getInt(cur.getColumnIndex("isForeign")) + "");
		params.put("countryname", str(cur, "countryname"));
		params.put("proname", str(cur, "proname"));
		params.put("cityname", str(cur, "cityname"));
		params.put("countyname", str(cur, "countyname"));
		params.put("take_date", str(cur, "take_date"));
		return params;
	}

	/** 记录里有录音时先上传录音,返回{语音地址,时长} */
	private String[] uploadVoice(Cursor cur, String uuid, boolean isAlbum) {
		String soundFile = str(cur, "soundFile");
		int soundTime = cur.getInt(cur.getColumnIndex("sound_time"));
		if (TextUtils.isEmpty(soundFile)) {
			return new String[2];
		}
		// The stored soundFile is a name relative to Global.defalutVoiceDir.
		return BussinessUtil.uploadVoiceFile(Global.defalutVoiceDir + "/" + soundFile, soundTime, uuid, isAlbum);
	}

	private static String str(Cursor cur, String column) {
		// getColumnIndex gives -1 for a column the cursor lacks, and getString rejects -1, so
		// every column named in this class must be in the query's result.
		return cur.getString(cur.getColumnIndex(column));
	}
}
