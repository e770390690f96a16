/*
 * Shows the message list in a plain activity with pull-to-refresh, first from the cached JSON and
 * then from the server. onCreate sizes the header, shows the msgload view and fills the list from
 * cache. It then starts requestMessage, which posts userid and involved to "messagenew" and swaps
 * in a non-empty reply on the UI thread. The weakly held handler hides msgload on what 0 and shows
 * it on what 1. onDestroy nulls adapter and listview, and the late callbacks check for this before
 * touching them.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.message_base_backup_adapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MessageListVO;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.view.CustomeBasePullListView;
import com.pelrotix.apps.utils.AdaptiveUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageListActivity_base_backup extends Activity {
	private CustomeBasePullListView listview;
	private List<MessageVO> mList;
	private message_base_backup_adapter adapter;
	private PopupWindow pop;
	private Button msg_btn;
	Gson gson = new Gson();
	/**
	 * The handler is created with the activity, so messages sent from initlist during onCreate
	 * already have a target.
	 */
	hand handle = new hand(MessageListActivity_base_backup.this);
	private int involved = 2;
	LinearLayout msgload = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_base_layout);
		AdaptiveUtil.getAdaptiveUtil(this);
		// drawLayout must run before initlist because it assigns listview, which initlist attaches
		// the adapter to.
		drawLayout();
		initlist(true);
	}

	private void initlist(final boolean showView) {
		mList = new ArrayList<MessageVO>();
		adapter = new message_base_backup_adapter(MessageListActivity_base_backup.this, mList);
		CacheManageDB db = new CacheManageDB(MessageListActivity_base_backup.this);
		String cacheJson = db.getCache(2, Global.userInfo.userid);
		MessageListVO mMessageVO = gson.fromJson(cacheJson, MessageListVO.class);
		// The adapter is attached even with no cached JSON, and msgload stays visible until the
		// server's list arrives.
		listview.setAdapter(adapter);
		// A cached non-empty list hides msgload through what 0. A cached object with a null or
		// empty list sends what 1, and no cache sends nothing, so msgload stays as drawLayout left
		// it.
		if (mMessageVO != null) {
			if (mMessageVO.messagelist != null && mMessageVO.messagelist.size() > 0) {
				mList.addAll(mMessageVO.messagelist);
				handle.sendEmptyMessage(0);
			} else {
				handle.sendEmptyMessage(1);
			}
		}
		// The server request runs on every list setup, whatever the cache held.
		new requestMessage().execute();
	}


	@Override
	protected void onDestroy() {
		// The null checks on adapter and listview in the posted runnables depend on these fields
		// being cleared here.
		gson = null;
		if (adapter != null) {
			adapter.onDestory();
			adapter = null;
		}
		listview = null;
		super.onDestroy();
	}

	private void drawLayout() {
		listview = (CustomeBasePullListView) findViewById(R.id.listview);
		listview.onRefreshComplete();
		listview.setRefreshable(true);
		listview.setonRefreshListener(new CustomeBasePullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refreshing does not fetch anything. It blocks further pulls, then after 2000 ms
				// ends the refresh animation and allows pulling again, unless the activity was
				// destroyed in the meantime.
				listview.setRefreshable(false);
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listview == null) {
							return;
						}
						listview.onRefreshComplete();
						listview.setRefreshable(true);
					}
				}, 2000);
			}
		});
		final Button home_btn = (Button) findViewById(R.id.homeBtn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
		home_btn.invalidate();
		home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		final Button dynamic_btn = (Button) findViewById(R.id.dynamicBtn);
		dynamic_btn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		dynamic_btn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		dynamic_btn.invalidate();
		msgload = (LinearLayout) findViewById(R.id.msgload);
		// msgload starts visible and is hidden only by a what 0 message.
		msgload.setVisibility(View.VISIBLE);

		msg_btn = (Button) findViewById(R.id.messageBtn);
		msg_btn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		msg_btn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		msg_btn.invalidate();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses and drops the popup when leaving the screen.
		if (pop != null) {
			pop.dismiss();
			pop = null;
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * Holds the activity through a WeakReference, so queued or delayed messages do not keep a
	 * finished activity alive.
	 */
	static class hand extends Handler {

		WeakReference<MessageListActivity_base_backup> mActivity;

		hand(final MessageListActivity_base_backup activity) {
			mActivity = new WeakReference<MessageListActivity_base_backup>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final MessageListActivity_base_backup theActivity = mActivity.get();
			switch (msg.what) {
				case 0:
					theActivity.msgload.setVisibility(View.GONE);
					break;

				case 1:
					theActivity.msgload.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	class requestMessage extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(final Void... params) {
			final List<NameValuePair> pa = new ArrayList<NameValuePair>();
			pa.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			// involved is sent as its decimal text, "2" for the field's starting value.
			pa.add(new BasicNameValuePair("involved", new StringBuilder(String.valueOf(involved)).toString()));
			try {
				final String resultJson = HttpFormUtil.postUrl("messagenew", pa, "get");
				final MessageListVO mMessageVO = gson.fromJson(resultJson, MessageListVO.class);
				if (mMessageVO != null) {
					if (mMessageVO.messagelist != null && mMessageVO.messagelist.size() > 0) {
						// The list is replaced only when the server returns a non-empty list, on
						// the UI thread. An empty reply or a failed request keeps the current
						// entries, and exceptions are swallowed.
						runOnUiThread(new Runnable() {
							public void run() {
								if (adapter == null) {
									return;
								}
								mList.clear();
								mList.addAll(mMessageVO.messagelist);
								adapter.notifyDataSetChanged();
								handle.sendEmptyMessage(0);
							}
						});
					}
				}
			} catch (final Exception e) {
			}
			// The result is not used and the task has no onPostExecute, so all UI updates go
			// through runOnUiThread above.
			return null;
		}
	}
}
