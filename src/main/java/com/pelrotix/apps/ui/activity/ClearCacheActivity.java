/*
 * Shows the total size of the image cache directory and lets the user empty it after confirming in
 * a popup. A background task walks the directory and adds file sizes into a shared field. While it
 * counts, it posts what-1 messages so the label updates. Clearing runs on a plain thread and posts
 * what-0 to dismiss the progress dialog and reset the label to "0 K". The handler uses the looper
 * of the thread that creates the activity, so its label updates run on the UI thread.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ClearCacheActivity extends Activity {
	private Button previousBtn;
	private Button clearBtn;
	private TextView cacheSizeTxt;
	private ProgressDialog dialog;
	/**
	 * Running byte total, added to by getSize and never reset within the activity.
	 */
	private long size = 0;
	private final Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			// 0 means clearing finished; 1 means a new partial size is ready to show.
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				GlobalUtil.shortToast(ClearCacheActivity.this, "清除完成");
				cacheSizeTxt.setText("0 K");
				break;
			case 1:
				cacheSizeTxt.setText(FileUtil.FormetFileSize(size));
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_cache);
		initLayout();
		cacheSizeTxt = (TextView) findViewById(R.id.cacheSizeTxt);
		cacheSizeTxt.setText("0 K");
		new countTmpSize().execute();
	}
	
	// Accumulates the file sizes below directory into the size field
	public long getSize(final File directory) throws IOException {
		final File[] files = directory.listFiles();
		// A path that is not a readable directory adds nothing and returns the total so far.
		if (files == null) {
			return size;
		}
		for (final File f : files) {
			if (f.isDirectory()) {
				// The recursive call adds into the same field, so its return value is not needed.
				getSize(f);
			} else {
				final FileInputStream fis = new FileInputStream(f);
				// available() on a freshly opened stream is used as the file's length.
				size += fis.available();
				fis.close();
			}
			// Posted once per entry, so the label advances while the walk runs.
			handler.sendEmptyMessage(1);
		}
		return size;
	}
	
	public void initLayout(){
		previousBtn = (Button) findViewById(R.id.previousBtn);
		LayoutParamUtils.getMiddleBtnParmas(this);
		TextView textview = (TextView) findViewById(R.id.title);
		textview.setText("清除图片缓存");
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		clearBtn = (Button) findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final QuickAction quickAction = new QuickAction(v);
				quickAction.setAnimStyle(4);
				quickAction.setTitle("清除后,您浏览过的图片\n都需要重新下载,确认清空缓存吗?");
				
				String[] title = { "清空缓存", "取消" };
				for (int i = 0; i < 2; i++) {
					ActionItem actionItem = new ActionItem();
					actionItem.setTitle(title[i]);
					final int itemIndex = i;
					actionItem.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if (itemIndex == 0) {
								// The thread starts before the dialog exists. Its what-0 message
								// is handled on the UI thread only after this click handler
								// returns, and by then dialog is set.
								new clearThread().start();
								dialog = new ProgressDialog(ClearCacheActivity.this);
								dialog.setCancelable(true);
								dialog.setMessage("清除缓存中...");
								dialog.show();
							}
							quickAction.dismiss();
						}	
					});
					quickAction.addActionItem(actionItem);
				}
				quickAction.show();
			}	
		});
	}
	
	class clearThread extends Thread{
		@Override
		public void run(){
			BussinessUtil.clearCacheTmpFile();
			handler.sendEmptyMessage(0);
			super.run();
		}
	}
	
	private class countTmpSize extends AsyncTask<Void,Void,Void>{
		/**
		 * A separate dialog for counting, shadowing the activity's clearing dialog.
		 */
		private ProgressDialog dialog;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getSize(new File(Global.defaultImgDir));
			} catch (IOException e) {
				 e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				// Shows the final total; the catch keeps a dismiss failure from escaping.
				cacheSizeTxt.setText(FileUtil.FormetFileSize(size));
				dialog.dismiss();
			}catch(Exception e){e.printStackTrace();}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ClearCacheActivity.this);
			dialog.setMessage("统计中...");
			dialog.setCancelable(true);
			dialog.show();
			super.onPreExecute();
		}
	}
}
