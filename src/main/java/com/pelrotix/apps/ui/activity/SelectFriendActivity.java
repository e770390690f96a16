/*
 * Shows a contact-selection screen whose title, starting list and mode come from the launching
 * intent. init reads the extras before drawLayout uses them. The contact flag decides whether the
 * header shows a title text or a pair of check boxes. The two check boxes switch between a friend
 * tab and a contact tab through onTypeChanged.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.utils.LogUtil;

import java.util.List;

public class SelectFriendActivity extends Activity implements View.OnClickListener{
	private ListView personListView;
	private ListView contactListView;
	private boolean hasContact;
	private List<userVO> selectList;// 外部传

	private String TAG = getClass().getSimpleName();
	private String titleStr;
	/**
	 * Records the tab last chosen through the check boxes; it stays null until one is pressed.
	 */
	private PageTag nowTypeTag;
	private Context mContext;

	private enum PageTag{
		FRIENDLIST,CONTACTLIST;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selfcontact_layout);
		mContext = this;
		LogUtil.print(TAG, "好友数：" + Global.userInfo.friendsnum);

		initBaseLayout();
		init();
		drawLayout();
	}

	private void drawLayout(){
		TextView titleTips = (TextView) findViewById(R.id.titleTips);
		View titleCheck = findViewById(R.id.titleCheck);
		titleTips.setText(titleStr);
		// Only one of the two header views is shown: the title text without the contact mode, or
		// the check boxes with it.
		titleTips.setVisibility(hasContact ? View.GONE : View.VISIBLE);
		titleCheck.setVisibility(!hasContact ? View.GONE : View.VISIBLE);
		
	}

	private void initBaseLayout(){
		CheckBox leftC = (CheckBox) findViewById(R.id.checkLeft);
		CheckBox rightC = (CheckBox) findViewById(R.id.checkRight);
		findViewById(R.id.bottomView).setVisibility(View.GONE);
		findViewById(R.id.titleLine).setVisibility(View.GONE);
		findViewById(R.id.loginBtn).setVisibility(View.GONE);
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

		leftC.setOnClickListener(this);
		rightC.setOnClickListener(this);
	}

	private void init(){
		FriendsUsersVO vo = (FriendsUsersVO) getIntent().getSerializableExtra("list");
		// A missing, null or empty user list leaves selectList null rather than an empty list.
		if(vo != null && vo.users != null && vo.users.size() > 0){
			selectList = vo.users;
		}
		String title = getIntent().getStringExtra("title");
		// A missing or empty "title" extra falls back to 选择联系人.
		if(TextUtils.isEmpty(title)){
			title = "选择联系人";
		}
		titleStr = title;

		hasContact = getIntent().getBooleanExtra("contact", false);
		
	}

	private void forceCancel(){
	}

	/**
	 * Keeps the two check boxes mutually exclusive. The list views are switched only when both
	 * exist; otherwise only the check states and nowTypeTag change.
	 */
	private void onTypeChanged(PageTag witch){
		CheckBox leftC = (CheckBox) findViewById(R.id.checkLeft);
		CheckBox rightC = (CheckBox) findViewById(R.id.checkRight);
		nowTypeTag = witch;
		switch (witch) {
		case FRIENDLIST:
			leftC.setChecked(true);
			rightC.setChecked(false);
			if(personListView != null && contactListView != null){
				personListView.setVisibility(View.VISIBLE);
				contactListView.setVisibility(View.GONE);
			}
			break;
		case CONTACTLIST:
			leftC.setChecked(false);
			rightC.setChecked(true);
			if(personListView != null && contactListView != null){
				personListView.setVisibility(View.GONE);
				contactListView.setVisibility(View.VISIBLE);
				contactListView.getCount();
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		forceCancel();
	};

	@Override
	public void onClick(View v) {
		// checkLeft picks the friend tab and checkRight the contact tab; other views are ignored.
		switch (v.getId()) {
		case R.id.checkLeft:
			onTypeChanged(PageTag.FRIENDLIST);
			break;
		case R.id.checkRight:
			onTypeChanged(PageTag.CONTACTLIST);
			break;
		default:
			break;
		}
	}
	
}
