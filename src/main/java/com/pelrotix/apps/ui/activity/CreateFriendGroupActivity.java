/*
 * Screen for creating a friend group: the user taps a preset label or types a name, and the right
 * button sends that name with the friend list passed in through the intent to the server. init
 * wires the views, initDate reads the list, and createGroup runs the request on a worker thread.
 * When the server answers with result 0, the new group is written to the local group cache and the
 * activity closes with result code 10. The progress dialog is dismissed on the UI thread once the
 * response has been handled.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelrotix.apps.adapter.GroupLabelAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.LvResultVo;
import com.pelrotix.apps.bean.UserGroupVo;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ListFormatUtils;
import com.pelrotix.apps.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateFriendGroupActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Preset group names from the string array resource, shown in the grid through
	 * GroupLabelAdapter.
	 */
	private String[] label;
	private Context mContext;
	/**
	 * Stays null when the intent carries no "list" extra, and is passed as is to createGroup.
	 */
	private List<userVO> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createfriendgroup_layout);
		mContext = this;
		init();
		initDate();
		showKeyBoard();
	}

	// 弹出软键盘
	public void showKeyBoard(){
		// The toggle runs 500 ms later on the Timer's own thread, after onCreate has returned and
		// the layout is set.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager	imm = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
				// This toggles rather than shows, so the result depends on whether the keyboard is
				// already visible.
				imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * 处理上个界面传过来的数据
	 */
	private void initDate() {
		// Both checks are needed: without the extra, the cast and the users field are skipped.
		if(getIntent()!=null&&getIntent().getSerializableExtra("list")!=null){
			FriendsUsersVO info=(FriendsUsersVO) getIntent().getSerializableExtra("list");
			userList=info.users;
			LogUtil.print("传入的list size 为："+userList.size());
			for (int i = 0; i < userList.size(); i++) {
				LogUtil.print("group", "nickname:"+userList.get(i).getNickname());
				LogUtil.print("group", "sort1:"+userList.get(i).sort);
			}
		}

	}

	/**
	 * 初始化资源
	 */
	private void init() {
		label = this.getResources().getStringArray(
				R.array.array_friend_group_lable);
		Button leftBtn = (Button) findViewById(R.id.leftBtn);
		Button rightBtn = (Button) findViewById(R.id.rightBtn);
		final EditText groupEdit = (EditText) findViewById(R.id.groupName);
		GridView labelView = (GridView) findViewById(R.id.grid_lable);
		final GroupLabelAdapter lableAdapter = new GroupLabelAdapter(mContext,
				label);
		labelView.setAdapter(lableAdapter);
		labelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a label replaces whatever was typed with that label's text.
				groupEdit.setText(lableAdapter.getItem(position).toString());
			}
		});

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			EditText groupEdit = (EditText) findViewById(R.id.groupName);
			String groupName = groupEdit.getText().toString();
			// An empty name falls back to the default "未命名" instead of being rejected.
			if (TextUtils.isEmpty(groupName)) {
				groupName = "未命名";
			}
			createGroup(groupName, userList);
			break;
		default:
			break;
		}
	}

	/**
	 * 创建新的分组并保存到服务器,添加成功后保存到本地分组缓存
	 */
	private void createGroup(final String groupName, final List<userVO> list) {
		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage(getString(R.string.global_loading));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> parmas = new ArrayList<NameValuePair>();
				parmas.add(new BasicNameValuePair("userid",
						Global.userInfo.userid));
				parmas.add(new BasicNameValuePair("groupname", groupName));
				// The friends are sent as one JSON string under the key j_friids, built by
				// ListFormatUtils.
				parmas.add(new BasicNameValuePair("j_friids",
						ListFormatUtils.formatJsonFromUserVo("j_friids", list)));
				// This is a blocking network call, which is why it runs off the UI thread.
				String json = HttpFormUtil.postUrl("savefriendgroupname",
						parmas, "get");
				Gson gson = new Gson();
				LvResultVo vo = null;
				// A malformed reply is treated like a failure: vo stays null and nothing is
				// cached.
				try {
					vo = gson.fromJson(json, LvResultVo.class);
				} catch (JsonParseException e) {
					vo = null;
				}
				if (vo != null && vo.result == 0) {
					CacheManageDB cacheManageDB = new CacheManageDB(mContext);
					List<UserGroupVo> userGroup = new ArrayList<UserGroupVo>();
					UserGroupVo groupVo = new UserGroupVo();
					groupVo.id = vo.groupid;
					groupVo.groupname=groupName;
					// Milliseconds are turned into seconds, so 123456789 ms becomes 123456.
					groupVo.create_date = System.currentTimeMillis() / 1000;
					groupVo.users = new ArrayList<userVO>();
					// Only each friend's id and sort are copied into the cached group.
					for (int i = 0; i < list.size(); i++) {
						userVO userVO = new userVO();
						userVO.id = list.get(i).id;
						userVO.sort = list.get(i).sort;
						groupVo.users.add(userVO);
					}
					userGroup.add(groupVo);
					cacheManageDB.saveUserGroupToCache(userGroup);
					// Called from the worker thread, so the activity finishes before the dialog is
					// dismissed.
					onFinish();
				} 
				// The dialog belongs to the UI thread, so it is dismissed there, on success or
				// failure.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

			}
		}).start();
	}

	protected void onFinish() {
		// Result code 10 tells the calling screen that a group was created.
		setResult(10);
		finish();
	}
}
