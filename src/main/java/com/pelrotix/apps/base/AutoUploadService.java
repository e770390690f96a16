/*
 * Runs a background loop that, every 90 seconds, sends locally queued review and reply messages to
 * the server and then uploads queued photos from the compressed-photo folder. onCreate hands
 * start() to a single-thread executor. start() records the photo folder and arms a Timer, and
 * every tick then runs autoUploudPhoto() on the timer thread. A pass that finds work cancels the
 * current Timer and arms a fresh one when it finishes, so passes do not overlap while slow uploads
 * run. A photo is sent only when its database row passes a signature check and the file's size and
 * MD5 still match. Broadcasts tell the rest of the app when a pass ends.
 */
package com.pelrotix.apps.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;

import com.google.gson.Gson;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.UploadPhotoVO;
import com.pelrotix.apps.provider.NoReviewMessageDB;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MD5;
import com.pelrotix.apps.utils.MakeFileHash;
import com.pelrotix.apps.utils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AutoUploadService extends Service {
	public static final String SERVICE_NAME = "autoPhotoService";

	/**
	 * Set by start() before the timer is armed; autoUploudPhoto() lists this folder on every pass.
	 */
	private String filesUrl = null;
	/**
	 * Replaced by every autoUploadPhotoTimer call, so the cancel() calls in autoUploudPhoto act on
	 * whichever Timer is current at that moment.
	 */
	private Timer timer;
	private UploadServiceManager manager;
	/**
	 * 3 * 30 * 1000 = 90000 ms. It is the repeat interval, and it is also the start delay whenever
	 * a pass rearms the timer.
	 */
	private int period = 3 * 30 * 1000; // 90秒检测一次
	/**
	 * Created during field initialisation but reads executorService only inside submit, which
	 * first runs from onCreate, after construction has set that field.
	 */
	private TaskSubmitter taskSubmitter = new TaskSubmitter(this);
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	/**
	 * Returning null means clients cannot bind; the service does its work only while started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.print("onBind()...");
		return null;
	}

	@Override
	public void onCreate() {

		manager = new UploadServiceManager(this);
		// start() runs on the executor thread, so onCreate returns before the timer is armed; if
		// the executor were already shut down, submit would return null and no timer would ever
		// start.
		taskSubmitter.submit(new Runnable() {
			public void run() {
				start();
			}
		});

		super.onCreate();
	}

	/**
	 * Convenience method used to obtain this service Intent.
	 */
	public static Intent getIntent() {
		// Builds an implicit Intent whose action is SERVICE_NAME.
		return new Intent(SERVICE_NAME);
	}

	private void start() {
		LogUtil.print("start()...autoupload");
		LvPhotoApplication app = (LvPhotoApplication) this.getApplication();
		filesUrl = app.getCamera_photo_compress_path();
		// The first pass runs 500 ms after start(); later ticks follow every period.
		autoUploadPhotoTimer(500);
	}

	public void autoUploadPhotoTimer(int startTime) {
		// Each call starts a new Timer thread; autoUploudPhoto only rearms after it has cancelled
		// the current Timer.
		timer = new Timer();
		timer.schedule(new TimerTask() { // 计划器
			@Override
			public void run() {
				autoUploudPhoto();
			}

		}, startTime, period); // 延迟startTime毫秒，之后每period毫秒检测一次
	}

	public void autoUploudPhoto() {

		Date date = new Date();
		// Date.getHours/getMinutes use local time, so temp cleanup runs from 12:00:00 to 12:02:59.
		// With 90-second ticks at 11:59:30, 12:01:00, 12:02:30 and 12:04:00, it runs at 12:01:00
		// and 12:02:30.
		if (date.getHours() == 12
				&& (date.getMinutes() >= 0 && date.getMinutes() <= 2)) {
			checkTmpFiles();
		}
		NoReviewMessageDB reviewdb = new NoReviewMessageDB(this);
		Cursor cur_review = null;
		boolean reviewTimerCancelled = false;
		try {
			cur_review = reviewdb.queryall();
			if (cur_review != null && cur_review.getCount() > 0) {
				// With no network, queued messages stay for a later pass; only when the network is
				// up is the timer cancelled and the queue drained.
				if (!NetworkUtil
						.isNetworkAvailable(this.getApplicationContext())) {
				} else {
					timer.cancel();
					// Records the cancellation so the finally block rearms the timer only when it
					// was stopped here.
					reviewTimerCancelled = true;
					while (cur_review.moveToNext()) {
						List<NameValuePair> listparams = new ArrayList<NameValuePair>();

						// Rows are handled in cursor order, and each waits one second before its
						// request, so a queue of 10 rows keeps this pass busy for at least 10
						// seconds.
						int type = cur_review.getInt(cur_review
								.getColumnIndex("type"));
						String UUID = cur_review.getString(cur_review
								.getColumnIndex("UUID"));
						String result_Json = null;
					
						/** 评论消息 **/
						Thread.sleep(1000);
						if (type == 0 && (UUID != null || !"".equals(UUID))) {
							listparams
									.add(new BasicNameValuePair("reviewuserid",
											cur_review.getInt(cur_review
													.getColumnIndex("reviewuserid"))
													+ ""));
							listparams.add(new BasicNameValuePair("userid",
									cur_review.getInt(cur_review
											.getColumnIndex("userid")) + ""));
							listparams.add(new BasicNameValuePair("photoid",
									cur_review.getInt(cur_review
											.getColumnIndex("photoid")) + ""));
							listparams.add(new BasicNameValuePair("content",
									cur_review.getString(cur_review
											.getColumnIndex("content"))
											+ ""));
							// A request is made only when reviewuserid is positive; otherwise
							// result_Json stays null and the row stays queued for the next pass.
							if (cur_review.getInt(cur_review
									.getColumnIndex("reviewuserid")) > 0) {
								result_Json = HttpFormUtil.postUrl(
										"insertReview", listparams, "get");
							}
							// The row is deleted whenever the post returns any non-null text; the
							// response body itself is not examined.
							if (result_Json != null) {
								reviewdb.deleteByUUID(UUID);
							}
						} else if (type == 1
								&& (UUID != null || !"".equals(UUID))) {
							/** 回复消息 **/
							listparams
									.add(new BasicNameValuePair("reviewuserid",
											cur_review.getInt(cur_review
													.getColumnIndex("reviewuserid"))
													+ ""));
							listparams.add(new BasicNameValuePair("userid",
									cur_review.getInt(cur_review
											.getColumnIndex("userid")) + ""));
							listparams.add(new BasicNameValuePair("photoid",
									cur_review.getInt(cur_review
											.getColumnIndex("photoid")) + ""));
							listparams.add(new BasicNameValuePair("content",
									cur_review.getString(cur_review
											.getColumnIndex("content"))
											+ ""));
							// Replies (type 1) carry the same fields as reviews plus receiveuserid
							// and go to revert; rows of any other type are skipped and never
							// deleted.
							listparams
									.add(new BasicNameValuePair("receiveuserid",
											cur_review.getInt(cur_review
													.getColumnIndex("receiveuserid"))
													+ ""));
							if (cur_review.getInt(cur_review
									.getColumnIndex("reviewuserid")) > 0) {
								result_Json = HttpFormUtil.postUrl("revert",
										listparams, "get");
							}
							if (result_Json != null) {
								reviewdb.deleteByUUID(UUID);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Runs whether the loop finished or threw. It clears the flag, rearms the timer with a
			// full 90-second delay if it was cancelled above, and closes the database and cursor.
			Global.isUploadMessageInBackGround = false;
			if (reviewTimerCancelled)
				autoUploadPhotoTimer(period);
			if (reviewdb != null)
				reviewdb.close();
			if (cur_review != null)
				try {
					cur_review.close();
				} catch (Exception e2) {

				}
		}

		// A missing or unlistable folder leaves files null, which skips the whole photo pass,
		// including its broadcasts.
		File[] files = null;
		try {
			File fs = new File(filesUrl);
			if (fs != null) {
				files = fs.listFiles();
			}

		} catch (Exception e) {

		}

		NoUploadPhotoDB db = new NoUploadPhotoDB(this);
		Cursor cur = null;
		Gson gson = new Gson();
		// The photo pass needs both a listing and a network. With an empty folder nothing is
		// cancelled, and the current timer keeps ticking.
		if (files != null && NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
			try {
				if (files.length > 0) {
					// The timer stays stopped while uploads run; the normal end of the loop and
					// the catch block each arm a new one.
					timer.cancel();
					Global.isUploadPhotoInBackGround = true;
					// Files are walked from the last array entry to the first, and each database
					// row is looked up by the bare file name.
					for (int i = files.length - 1; i >= 0; i--) {
						HashMap<String, String> map = new HashMap<String, String>();

						cur = db.query(files[i].getName());
						// Only the first matching row is read.
						if (cur != null && cur.getCount() > 0) {
							cur.moveToNext();

							String DC = cur.getString(cur.getColumnIndex("DC"));
							String lat = cur.getString(cur.getColumnIndex("lat"));
							String lng = cur.getString(cur.getColumnIndex("lng"));
							String uuid = cur.getString(cur
									.getColumnIndex("uuid"));
							String userid = cur.getString(cur
									.getColumnIndex("userid"));
							String imei = cur.getString(cur
									.getColumnIndex("imei"));
							String elevation = cur.getString(cur
									.getColumnIndex("elevation"));
							String address = cur.getString(cur
									.getColumnIndex("address"));
							String alertFriends = cur.getString(cur
									.getColumnIndex("alertFriends"));
							String isForeign = cur.getInt(cur
									.getColumnIndex("isForeign"))
									+ "";
							String countryname = cur.getString(cur
									.getColumnIndex("countryname"));
							String proname = cur.getString(cur
									.getColumnIndex("proname"));
							String cityname = cur.getString(cur
									.getColumnIndex("cityname"));
							String countyname = cur.getString(cur
									.getColumnIndex("countyname"));
							String take_date = cur.getString(cur
									.getColumnIndex("take_date"));
							String length = cur.getString(cur
									.getColumnIndex("length"));
							String filemd5 = cur.getString(cur
									.getColumnIndex("filemd5"));

							map.put("scenery", cur.getString(cur
									.getColumnIndex("sceneryId")));
							map.put("description", cur.getString(cur
									.getColumnIndex("description")));
							map.put("elevation", elevation);
							map.put("filter", cur.getString(cur
									.getColumnIndex("filter")));
							map.put("DC", DC);
							map.put("address", address);
							map.put("lat", lat);
							map.put("lng", lng);
							map.put("uuid", uuid);
							map.put("take_date", take_date);
							map.put("userid", userid);
							map.put("alertFriends", alertFriends);
							map.put("isForeign", isForeign);
							map.put("countryname", countryname);
							map.put("proname", proname);
							map.put("cityname", cityname);
							map.put("countyname", countyname);

							// The signature string is the row's fields joined with "&" in this
							// fixed order, followed by Global.app_key and a fixed suffix. Its MD5
							// hex must equal the value stored in the imei column, so changing a
							// field or the order here makes every queued photo fail the check.
							StringBuffer md5Buffer = new StringBuffer();
							md5Buffer.append(lat);
							md5Buffer.append("&");
							md5Buffer.append(lng);
							md5Buffer.append("&");
							md5Buffer.append(userid);
							md5Buffer.append("&");
							md5Buffer.append(DC);
							md5Buffer.append("&");
							md5Buffer.append(uuid);
							md5Buffer.append("&");
							md5Buffer.append(address);
							md5Buffer.append("&");
							md5Buffer.append(proname);
							md5Buffer.append("&");
							md5Buffer.append(cityname);
							md5Buffer.append("&");
							md5Buffer.append(countyname);
							md5Buffer.append("&");
							md5Buffer.append(alertFriends);
							md5Buffer.append("&");
							md5Buffer.append(countryname);
							md5Buffer.append("&");
							md5Buffer.append(isForeign);
							md5Buffer.append("&");
							md5Buffer.append(elevation);
							md5Buffer.append("&");
							md5Buffer.append(length);
							md5Buffer.append("&");
							md5Buffer.append(filemd5);
							md5Buffer.append("&");
							md5Buffer.append(take_date);
							md5Buffer.append("&");
							md5Buffer.append(Global.app_key + "158");
			
							boolean ic = false;
							ic = MD5.md5Hex(md5Buffer.toString()).equals(imei);

							// On an emulator nothing is uploaded or deleted, so queued photos and
							// their rows stay in place.
							if (!DeviceUtil.isEmulator(this)) // 非模拟器
							{
								// All three checks must hold: the signature, the on-disk size
								// against the stored length, and the file MD5 against filemd5.
								// Long.valueOf throws on a null or non-numeric length, which ends
								// the whole pass through the catch block.
								if (ic
										&& files[i].length() == Long
												.valueOf(length)
										&& MakeFileHash.getFileMD5(
												files[i].getPath()).equals(
												filemd5)) {
									Thread.sleep(1000);
									String resultJson = HttpFormUtil
											.uploadPhoto(
													files[i],
													map,
													"uploadphoto_n",
													"photoFile",
													cur.getString(cur
															.getColumnIndex("userid")));
									UploadPhotoVO uploadvo = gson.fromJson(
											resultJson, UploadPhotoVO.class);
									// Success means a photoid that parses to a positive int; only
									// then are the file and its row removed, otherwise both stay
									// for the next pass. A non-numeric photoid throws and ends the
									// pass.
									if (uploadvo != null
											&& uploadvo.photoid != null
											&& Integer.valueOf(uploadvo.photoid) > 0) {
										FileUtil.deleteFile(files[i]); // 删除文件
										db.delete(files[i].getName()); // 删除数据库相关位置

									}
								} else {
									// A file that fails any check is deleted together with its
									// row, so it is never retried.
									FileUtil.deleteFile(files[i]); // 删除文件
									db.delete(files[i].getName());// 删除数据库相关位置
								}
							}
						} else {
							// A file with no matching row is deleted unless Global.isTakePhoto is
							// set at that moment.
							try {
								if (!Global.isTakePhoto)
									FileUtil.deleteFile(files[i]); // 删除文件
							} catch (Exception e2) {
							}
						}

					}
					// Sent after every pass that found at least one file, even if no upload
					// succeeded.
					Intent intentReceiver = new Intent(
							Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
					intentReceiver
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentReceiver
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.sendBroadcast(intentReceiver);
					autoUploadPhotoTimer(period); // 上传完之后，重新启动，定时上传
				}
			} catch (Exception e) {
				e.printStackTrace();
				// After any failure the timer is rearmed with a 90-second delay. One bad file ends
				// the rest of this pass, and since it is not deleted, the next pass meets it
				// again.
				autoUploadPhotoTimer(period);
			} finally {
				Global.isUploadPhotoInBackGround = false;
				if (db != null) {
					db.close();
				}
				if (cur != null) {
					try {
						cur.close();
					} catch (Exception e) {
					}
				}
			}
			// Broadcast after every pass that had both a listing and a network, including passes
			// over an empty folder and passes that failed.
			Intent intent = new Intent(Constants.RECEIVER_AUTO_UPLOADPHOTO_THREAD);
			this.sendBroadcast(intent);
		}
	}

	/**
	 * Trims the temp image folder only when it holds more than TEMP_FILE_NUM files, and looks at
	 * the first length - TEMP_FILE_NUM + 1 entries of the listing. For example, 305 files with a
	 * limit of 300 gives j = 0..5, six candidates.
	 */
	public void checkTmpFiles() {
		LvPhotoApplication app = (LvPhotoApplication) this.getApplication();
		String IMAGE_TEMP_DIR = app.getImage_temp_dir();
		HomePageVO photoCacheVO = new HomePageVO();
		this.getSharedPreferences(Constants.PREFERENCE_LOGININFO,
				Context.MODE_PRIVATE).getString("userid", "0");
		File homepicfiles = new File(IMAGE_TEMP_DIR);
		File homepicfiletmp[] = homepicfiles.listFiles();
		if (homepicfiletmp != null && homepicfiletmp.length > 0
				&& homepicfiletmp.length > Constants.TEMP_FILE_NUM) {
			for (int j = 0; j <= homepicfiletmp.length - Constants.TEMP_FILE_NUM; j++) {
				// Without cached photo data, each candidate is deleted at once. Otherwise a
				// candidate is deleted when, for some cached photo, its name differs from both
				// that photo's name and the user icon and it is at least 48 hours (172800 s) old.
				if (photoCacheVO == null || photoCacheVO.photos == null) {
					FileUtil.deleteFile(homepicfiletmp[j]);
				} else {
					for (int i = 0; i < photoCacheVO.photos.size(); i++) {
						if (!(homepicfiletmp[j].getName()).equals(photoCacheVO.photos
								.get(i).getName())
								&& !(homepicfiletmp[j].getName()).equals(photoCacheVO
										.getUser().getIcon())) {
							// 系统当前的时间戳 - 文件最后一次编辑时间的时间戳，超过48小时则删除
							if ((System.currentTimeMillis() - homepicfiletmp[j]
									.lastModified()) / 1000 >= 48 * 60 * 60) {
								FileUtil.deleteFile(homepicfiletmp[j]);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * After shutdown, TaskSubmitter.submit queues nothing more and returns null; the Timer is left
	 * running.
	 */
	private void stop() {
		LogUtil.print("stop()...autoupload");
		executorService.shutdown();

	}

	/**
	 * Queues a task only when it is non-null and the executor is neither shut down nor terminated.
	 * Otherwise submit returns null instead of letting the executor reject the task.
	 */
	public class TaskSubmitter {
		final AutoUploadService autoUploadService;

		public TaskSubmitter(AutoUploadService autoUploadService) {
			this.autoUploadService = autoUploadService;
		}

		public Future submit(Runnable task) {
			Future result = null;
			if (!autoUploadService.getExecutorService().isTerminated()
					&& !autoUploadService.getExecutorService().isShutdown()
					&& task != null) {
				result = autoUploadService.getExecutorService().submit(task);
			}
			return result;
		}
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}


	public UploadServiceManager getManager() {
		return manager;
	}

	public void setManager(UploadServiceManager manager) {
		this.manager = manager;
	}

	
}
