/*
 * Shows the current user's blacklist and lets each entry be removed after confirmation. The list
 * setup hands a callback to the CustomListBaseActivity list machinery: onLoading fetches
 * blackUserList for Global.userInfo.userid, setList and the adapter's initList both return the
 * same mList, and isEmpty shows the error view. listAdapter binds rows through a view holder and
 * downloads icons; the remove button asks for confirmation and then runs UpdateFriendState, which
 * posts saveBlackUser with state 1 and, on result 0, drops the row from mList.
 */
package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends CustomListBaseActivity
{
	/**
	 * Backing list shared by the loading callback and listAdapter; UpdateFriendState removes from
	 * it directly, so the adapter and the shown rows follow the same object.
	 */
	private List<userVO> mList;

	@Override
	protected void initContentView()
	{
		setContentView(R.layout.listview_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getListView().setScrollingCacheEnabled(false);
		getListView().setDivider(getResources().getDrawable(R.drawable.line));
		getListView().setDividerHeight(0);
		initBottomView();
		initlist();
	}

	private void initBottomView()
	{
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("黑名单");

		Button return_btn = (Button) findViewById(R.id.previousBtn);
		return_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initlist()
	{
		mList = new ArrayList<userVO>();

		this.initList(this, new DashiListCallBack()
		{
			@Override
			public void setOnItemClickListener(ListView list)
			{

			}

			@SuppressWarnings("rawtypes")
			@Override
			public List<?> setList()
			{
				return mList;
			}

			@Override
			public CustomListViewBaseAdapter setAdaper()
			{
				return new listAdapter();
			}

			@Override
			public void onLoadingEnd()
			{

			}

			@Override
			public Object onLoading()
			{
				Gson gson = new Gson();
				List<userVO> list = null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				String json = HttpFormUtil.postUrl("blackUserList", params,
						"get");
				// A null or empty reply gives a null vo, so null is returned and no json code is
				// set; 200 is recorded only when a reply parses.
				UserListVo vo = gson.fromJson(json, UserListVo.class);
				if (vo != null)
				{
					list = vo.blackUsers;
					setJsonCode(200);
				}

				return list;
			}

			@Override
			public void isEmpty()
			{
				showErrorView(true);
			}

		});
	}

	private class listAdapter extends CustomListAdapter
	{

		/**
		 * 多线程加载图片类
		 */
		private ImageDownloader imageDownloader;

		public listAdapter()
		{
			// 加载默认图标
			Bitmap defaultIcon = BitmapFactory.decodeResource(
					BlackListActivity.this.getResources(),
					R.drawable.no_upload_head);
			// One downloader per adapter serves every row's icon.
			imageDownloader = new ImageDownloader(BlackListActivity.this,
					defaultIcon, Global.defaultImgDir);

		}

		@Override
		protected Object initList()
		{
			return mList;
		}

		@Override
		public PageChangeListener setPageChangeLisener()
		{
			return null;
		}

		@Override
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent)
		{
			Holder holder;
			// Rows are recycled: a view is inflated and its children cached in a Holder only when
			// convertView is null.
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(
						BlackListActivity.this.getApplicationContext())
						.inflate(R.layout.blacklist_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.nickname = (CustomTextView) convertView
						.findViewById(R.id.nickname);
				holder.btn = (Button) convertView.findViewById(R.id.remove);
				holder.topItem = convertView.findViewById(R.id.topItem);
				holder.bottomItem = convertView.findViewById(R.id.bottomItem);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			// Both edge views are hidden first because a recycled view may still show them from
			// its earlier position; then position 0 gets the top view and the last position the
			// bottom one. Example: with three entries row 0 shows the top and row 2 the bottom;
			// with one entry row 0 shows both.
			holder.topItem.setVisibility(View.GONE);
			holder.bottomItem.setVisibility(View.GONE);
			if (position == 0)
			{
				holder.topItem.setVisibility(View.VISIBLE);
			}
			// 最后一项显示底部视图
			if (mList.size() > 0
					&& position == (mList.size() - 1))
			{
				holder.bottomItem.setVisibility(View.VISIBLE);
			}

			holder.nickname.setText(mList.get(position).getNickname());
			holder.nickname.reSet();
			imageDownloader.download(
					mList.get(position).getIcon("ah"), holder.icon);

			// Listeners are created anew on every bind so they capture the current position, not
			// the one a recycled view was first built for.
			holder.icon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the blocked user's photo list by the entry's id.
					BussinessUtil.jump2OtherPhotoList(
							BlackListActivity.this, "0", mList.get(position).id);
				}
			});

			holder.btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(BlackListActivity.this);
					mBuilder.setMessage("是否把 " + mList.get(position).getNickname()
							+ " 移除黑名单？");
					mBuilder.setPositiveButton("确认",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The position captured at bind time goes to the task, which
									// reads that entry's id and removes that index on success.
									new UpdateFriendState().execute(position);
								}
							});
					mBuilder.setNegativeButton("取消", null);
					mBuilder.show();

				}
			});
			return convertView;
		}

		private class Holder
		{
			private ImageView icon;
			private CustomTextView nickname;
			private Button btn;
			private View topItem, bottomItem;
		}

		private class UpdateFriendState extends
				AsyncTask<Integer, Void, Integer>
		{
			// state=1移除
			private int mPositon;
			private ProgressDialog dialog;

			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				super.onPostExecute(result);
				if (dialog != null)
				{
					dialog.dismiss();
				}
				// Only result 0 removes the row; the default of 1, a failed parse or any other
				// code leaves the list unchanged, while the dialog is dismissed either way.
				if (result == 0)
				{
					mList.remove(mPositon);

					// Removing the last entry switches to the error view instead of refreshing the
					// adapter.
					if (mList.size() <= 0)
					{
						showErrorView(true);
					}
					else
					{
						notifyDataSetChanged();
					}

				}
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				dialog = new ProgressDialog(BlackListActivity.this);
				dialog.setMessage("请等待...");
				dialog.show();
			}

			@Override
			protected Integer doInBackground(Integer... params)
			{
				mPositon = params[0];
				// 1 stays the result when the reply is empty or is not JSON with an integer
				// "result".
				int result = 1;
				List<NameValuePair> sendParams = new ArrayList<NameValuePair>();
				sendParams.add(new BasicNameValuePair("userid",
						Global.userInfo.userid));
				// The entry's id becomes a string through concatenation with an empty string.
				sendParams.add(new BasicNameValuePair("otherid",
						mList.get(mPositon).id + ""));
				sendParams.add(new BasicNameValuePair("state", 1 + ""));

				String jsonStr = HttpFormUtil.postUrl("saveBlackUser",
						sendParams, "get");
				if (!TextUtils.isEmpty(jsonStr))
				{
					try
					{
						JSONObject obj = new JSONObject(jsonStr);
						result = obj.getInt("result");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				return result;
			}

		}

	}
}
