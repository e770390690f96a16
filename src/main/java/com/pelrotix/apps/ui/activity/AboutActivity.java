/*
 * Shows the installed and latest app versions, and downloads and installs a newer build. On
 * create, the main handler gets message 100, which opens a waiting dialog and starts
 * requestThread. That thread fetches the version record as JSON, copies it into serverAppInfoVo,
 * stores it in VersionDB and posts 98 to fill the text views, or 0 to report a network error. The
 * update button compares local and server version codes as integers. When the server code is
 * higher, it downloads the APK on a worker thread that reports through handlerpro with codes 0 to
 * 3 and ends by starting the system installer.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.AppVersionVO;
import com.pelrotix.apps.bean.VersionPageVO;
import com.pelrotix.apps.provider.VersionDB;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.UmengChannelUtil;
import com.pelrotix.apps.utils.XmlParseUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AboutActivity extends Activity {
	LinearLayout about_bg;
	ImageView logo_img;
	
	static int UPDATE_PROGRESS = 1;

	static String RECEIVER_INTENT_FILTER_UPDATE_THREAD = "1";

	/**
	 * Content length of the APK being downloaded; down_file writes it on the download thread and
	 * handlerpro reads it as the progress bar maximum.
	 */
	int fileSize; // 总大小

	/**
	 * Bytes written so far; down_file resets it to 0 before each download and handlerpro reads it
	 * for every progress update.
	 */
	int downLoadFileSize; // 下载完成大小

	Handler mProgressHandler;

	String versionXMLPath, apkDownloadBasePath;

	Button bottom_text;

	Intent serviceIntent;

	Button previousBtn, updateBtn;

	TextView cur_version, new_version, content_txt, update_date;

	XmlParseUtil xmlutil;

	String localVersionCode = null;

	String localVersionName = null;

	String serVersionCode = null;

	String serVersionName = null;

	/**
	 * requestThread fills this field by field, and the main handler reads it only after message
	 * 98, which is sent once the copy has finished.
	 */
	AppVersionVO serverAppInfoVo = new AppVersionVO();

	AppVersionVO localAppInfoVo = new AppVersionVO();

	VersionPageVO versionpagevo = new VersionPageVO();

	private ProgressDialog dialog;

	String apkurl = null;

	String apkpath = null;

	String userid = null;

	String nickname = null;

	/** 更新进度条 */
	private ProgressDialog mProgressDialog;

	int mProgress = 0;

	int MAX_PROGRESS = 200;

	/**
	 * Runs on the main thread: 100 starts the version request, 98 shows its result and 0 reports a
	 * failure. Both 98 and 0 dismiss the dialog that onCreateDialog(100) stored in the dialog
	 * field, so 100 must come first.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				showDialog(100);
				requestThread thread = new requestThread();
				thread.start();
				break;
			case 98:
				dialog.dismiss();
				// Each "-" in the server content becomes a line break, so "Fix crash-New filter"
				// shows as two lines, each ending in a newline.
				String[] contents = serverAppInfoVo.content.split("-");
				StringBuffer update_message = new StringBuffer("");
				for (int i = 0; i < contents.length; i++) {
					update_message.append(contents[i] + "\n");
				}
				cur_version.setText("当前版本:"+localVersionName);
				new_version.setText("最新版本:" + serverAppInfoVo.getVersionName());
				content_txt.setText(update_message);
				update_date.setText(serverAppInfoVo.getUpdate_date());
				// The button is shown only when the server code is strictly greater, for example
				// local "12" and server "13"; equal or older codes hide it. If either code is
				// still null, the visibility is left as it is.
				if (localVersionCode != null && serVersionCode != null) {
					if (Integer.valueOf(localVersionCode).intValue() >= Integer
							.valueOf(serVersionCode).intValue()) {
						updateBtn.setVisibility(View.GONE);
					} else {
						updateBtn.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 0:
				dialog.dismiss();
				GlobalUtil.shortToast(AboutActivity.this, R.string.network_error);
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because a window feature cannot be requested once
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);

		versionXMLPath = ((LvPhotoApplication) getApplication())
				.getVersion_xml_path();

		apkDownloadBasePath = ((LvPhotoApplication) getApplication())
				.getApk_download_base_path();
		xmlutil = new XmlParseUtil(this);
		// 当前版本
		getLocalAppInfo();

		if (getIntent().getExtras() != null) {
			userid = getIntent().getExtras().getString("userid");
			nickname = getIntent().getExtras().getString("nickname");
		}

		// The message is handled only after onCreate returns, so initLayout below has already
		// bound the text views and buttons that case 98 writes to.
		handler.sendEmptyMessage(100);
		initLayout();
	}

	public void initLayout() {
		LayoutParamUtils.getBackBtnParmas(AboutActivity.this);
		about_bg = (LinearLayout) findViewById(R.id.about_bg);
		about_bg.getLayoutParams().height = LayoutParamUtils.getViewHeight(224);
		about_bg.getLayoutParams().width = LayoutParamUtils.getViewWidth(600);
		about_bg.invalidate();

		logo_img = (ImageView) findViewById(R.id.logo_img);

		logo_img.getLayoutParams().height = LayoutParamUtils.getViewHeight(120);
		logo_img.getLayoutParams().width = LayoutParamUtils.getViewWidth(260);
		logo_img.invalidate();
		previousBtn = (Button) findViewById(R.id.previousBtn);

		((TextView) findViewById(R.id.title)).setText("关于");

		updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.getLayoutParams().height = LayoutParamUtils.getViewHeight(82);
		updateBtn.getLayoutParams().width = LayoutParamUtils.getViewWidth(520);
		updateBtn.invalidate();

		content_txt = (TextView) findViewById(R.id.content_txt);
		update_date = (TextView) findViewById(R.id.update_date);
		cur_version = (TextView) findViewById(R.id.cur_version);
		new_version = (TextView) findViewById(R.id.new_version);
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});

		updateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Repeats the comparison from message 98, so a tap before the version request
				// finishes (serVersionCode still null) does nothing.
				if (localVersionCode != null && serVersionCode != null) {
					if (Integer.valueOf(localVersionCode).intValue() >= Integer
							.valueOf(serVersionCode).intValue()) {
						GlobalUtil.shortToast(
								AboutActivity.this, "已是最新版本!");
					} else {
						// The download runs off the main thread; progress and the result go back
						// through sendMsg and handlerpro.
						new Thread() {
							public void run() {
								String downloadurl = "";
								try {
									// 按渠道号生成下载地址
									UmengChannelUtil umengutil = new UmengChannelUtil();
									// apkpath is a field because setupVersion later reads it to
									// hand the same file to the installer.
									apkpath = apkDownloadBasePath + "/"
											+ "mylv.apk";
									apkurl = serverAppInfoVo.getUrl();
									downloadurl = umengutil
											.getUmengChannelDownloadUrl(apkurl,
													getApplicationContext());
									down_file(downloadurl, apkpath);
								} catch (IOException e) {
									// Any IOException, including the unknown-size case thrown in
									// down_file, ends in code 3, which closes any progress dialog
									// and shows a network error toast.
									sendMsg(3);
								}
							}
						}.start();
					}
				}
			}
		});

	}

	public void getLocalAppInfo() {
		// Replaces the empty VO created at field initialisation. If the returned code is null,
		// every later version comparison is skipped.
		localAppInfoVo = DeviceUtil.getLocalVersion(AboutActivity.this);
		localVersionCode = localAppInfoVo.getVersionCode();
		localVersionName = localAppInfoVo.getVersionName();
	}

	class requestThread extends Thread {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			long s_time = System.currentTimeMillis();
			String rs = HttpFormUtil.postUrl("version", params, "get");
			// A null or empty reply goes straight to message 0 without touching serverAppInfoVo.
			if (rs != null && !"".equals(rs)) {
				Gson gson = new Gson();
				try {
					versionpagevo = gson.fromJson(rs, VersionPageVO.class);
					long e_time = System.currentTimeMillis();
					System.out.println("version.xml-time-------------"
							+ String.valueOf(e_time - s_time));

					// Stamps the record with the current time in whole seconds as a string, for
					// example 1234567 ms becomes "1234".
					serverAppInfoVo.setDate(System.currentTimeMillis() / 1000
							+ "");
					serverAppInfoVo.setContent(versionpagevo.getVersion()
							.getContent());
					serverAppInfoVo.setDescription(versionpagevo.getVersion()
							.getDescription());
					serverAppInfoVo.setLength(versionpagevo.getVersion()
							.getLength());
					serverAppInfoVo
							.setSize(versionpagevo.getVersion().getSize());
					serverAppInfoVo
							.setUrl(versionpagevo.getVersion().getUrl());
					serverAppInfoVo.setVersionCode(versionpagevo.getVersion()
							.getVersionCode());
					serverAppInfoVo.setVersionName(versionpagevo.getVersion()
							.getVersionName());
					serverAppInfoVo.setUpdate_date(versionpagevo.getVersion()
							.getUpdate_date());

				} catch (Exception e) {
					// Any exception while parsing or copying, including a missing version object,
					// sends 0 and returns before the database and the server version fields are
					// touched.
					handler.sendEmptyMessage(0);
					return;
				}
				VersionDB db = new VersionDB(AboutActivity.this);
				try {
					db.insert(serverAppInfoVo);

				} catch (Exception e) {
					// A failed insert still reports 0, but the thread then goes on to set the
					// server version fields and send 98 below.
					handler.sendEmptyMessage(0);
				} finally {
					if (db != null) {
						db.close();
					}
				}
				// These are set before message 98 is posted, so the main handler sees them when it
				// compares versions.
				serVersionCode = serverAppInfoVo.getVersionCode();
				serVersionName = serverAppInfoVo.getVersionName();
				handler.sendEmptyMessage(98);
			} else {
				handler.sendEmptyMessage(0);
			}

			super.run();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case 100:
			// The dialog is shown here and kept in the dialog field so that the main handler can
			// dismiss it; the method itself returns null.
			dialog = new ProgressDialog(this);
			dialog.setMessage("请求服务器中...");
			dialog.setCancelable(true);
			dialog.show();
			break;

		}
		return null;

	}

	/**
	 * 安装程序
	 */
	private void setupVersion() {
		// Opens the file at apkpath with the APK MIME type so the system package installer handles
		// it; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkpath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		// Registered in onStart and unregistered in onStop, so broadcasts arrive only while the
		// screen is visible. The two calls must stay paired, or unregisterReceiver throws.
		registerReceiver(updateReceiver, new IntentFilter(
				RECEIVER_INTENT_FILTER_UPDATE_THREAD));
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(updateReceiver);
		super.onStop();
	}

	public BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			// Broadcast extras are forwarded only when mProgressHandler exists; otherwise the
			// broadcast is dropped.
			if (mProgressHandler == null) {
				return;
			}
			Message msg = mProgressHandler.obtainMessage();
			msg.setData(data);
			msg.what = UPDATE_PROGRESS;
			mProgressHandler.sendMessage(msg);
		}

	};

	/** 设置key事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key. Only the first press finishes the screen, and repeats from a
		// held key are ignored; returning false leaves every key to default handling.
		if (keyCode == 4) {
			if (event.getRepeatCount() == 0) {
				this.finish();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void down_file(String url, String path) throws IOException {

		// 链接网络
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		// The timeout is in milliseconds, so 600000 allows ten minutes to connect.
		conn.setConnectTimeout(600000);
		conn.connect();
		InputStream is = conn.getInputStream();

		// 链接网络完成
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小

		// A missing or zero Content-Length gives -1 or 0 here, and the download is refused because
		// the progress bar needs a maximum.
		if (this.fileSize <= 0)
			throw new IOException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path);
		// 把数据存入路径+文件名
		byte buf[] = new byte[1024];
		// Code 0 creates the progress dialog with fileSize as its maximum. It is sent before the
		// loop so that code 1 has a dialog to update.
		downLoadFileSize = 0;
		// 发送消息
		sendMsg(0);

		do {
			// Each pass reads at most 1024 bytes and posts code 1, so a 3000-byte file posts at
			// least three updates.
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			// 更新进度条
			sendMsg(1);
		} while (true);

		// Code 2 closes the dialog and starts the installer on apkpath.
		sendMsg(2);
		try {
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}

	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handlerpro.sendMessage(msg);
	}

	/**
	 * Created during construction on the main thread, so messages sent from the download thread
	 * are handled there and may touch dialogs.
	 */
	private Handler handlerpro = new Handler() {

		public void handleMessage(Message msg) {

			// 当线程不被终断
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {

				case 0:
					mProgressDialog = new ProgressDialog(AboutActivity.this);

					mProgressDialog.setMessage("正在更新,请稍等...");

					mProgressDialog.setCancelable(false);
					mProgressDialog.setTitle("拍秀提醒你");

					mProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setMax(fileSize);

					mProgressDialog.show();

					mProgressDialog.setProgress(downLoadFileSize);
					break;
				case 1:
					mProgressDialog.setProgress(downLoadFileSize);
					break;
				case 2:
					mProgressDialog.dismiss();
					setupVersion();
					break;
				case 3:
					// A failure can come before code 0 has created the dialog, hence the null
					// check.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					GlobalUtil.shortToast(AboutActivity.this, R.string.network_error);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
}
