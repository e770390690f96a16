/*
 * Shows one user's photos taken at a single place, named by the place and placeId extras. The
 * activity sizes its header views, then gives the list view, an empty-result panel and the ids to
 * PhotoListByPlaceAdapter; the activity itself fetches nothing. The home and back buttons leave
 * the screen, and the Umeng agent is told each time the screen resumes or pauses.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.PhotoListByPlaceAdapter;
import com.pelrotix.apps.bean.PhotobyAllPageListVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class New_PhotoListbyPlaceActivity extends Activity {

	Gson gson;
	FrameLayout msg_null; // 没有摄影工作的提示信息div
	Button previousBtn;
	Button homeBtn;

	TextView nicknameTxt;
	ListView photoList;

	List<NameValuePair> params;
	String userid = null;
	String nickname = null;
	String otherid = null;
	PhotobyAllPageListVO vo = new PhotobyAllPageListVO();
	/**
	 * Starts empty here; the same list object is passed to the adapter.
	 */
	public List<photoListVO> allphoto = new ArrayList(); // 该用户下的作品列表
	private New_PhotoListbyPlaceActivity context = New_PhotoListbyPlaceActivity.this;
	PhotoListByPlaceAdapter adapter = null;
	String place="";
	String  placeId = "";

	int pxval;
	float dpval;
	static int ListItemTitleType = 0;
	static int ListItemphotoType = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.photolist_place_layout);
		// Each extra missing from a present bundle stays null, which the title shows as the text
		// "null".
		if (getIntent().getExtras() != null) {
			userid = getIntent().getExtras().getString("userid");
			nickname = getIntent().getExtras().getString("nickname");
			place = getIntent().getExtras().getString("place");
			placeId = getIntent().getExtras().getString("placeId");
			otherid = getIntent().getExtras().getString("otherid");
		}
		
		// A missing network only shows a toast; the screen still builds and the adapter is still
		// created.
		if (!NetworkUtil.isNetworkAvailable(this)) {// 检查网络连接
			GlobalUtil.shortToast(this, "网络错误，请检查网络!");
		}
		
		LayoutParamUtils.getBackBtnParmas(this);
		msg_null = (FrameLayout) this.findViewById(R.id.msg_null);
		// The empty-result panel is set to the sizes LayoutParamUtils gives for base values 420
		// high and 640 wide.
		msg_null.getLayoutParams().height = LayoutParamUtils
				.getViewHeight(420);
		msg_null.getLayoutParams().width = LayoutParamUtils.getViewWidth(640);
		msg_null.invalidate();
		
		homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		homeBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		homeBtn.invalidate();
		
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		previousBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		previousBtn.invalidate();

		
		LayoutParamUtils.getMiddleBtnParmas(this);  
		 nicknameTxt = (TextView) this.findViewById(R.id.nicknameTxt);
		 nicknameTxt.getLayoutParams().height =  LayoutParamUtils.getMiddleBtnHeight();
		 nicknameTxt.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		 nicknameTxt.invalidate();
		
		photoList = (ListView) this.findViewById(R.id.photoByAllList);
		nicknameTxt.setText(nickname+"  在"+place);
		// The adapter receives the list view and msg_null as well as the data, along with placeId
		// and otherid.
		adapter = new PhotoListByPlaceAdapter(userid,allphoto, New_PhotoListbyPlaceActivity.this, photoList, msg_null,placeId,otherid);
		photoList.setAdapter(adapter); // 设置列表视图


		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				New_PhotoListbyPlaceActivity.this.finish();
				Intent intent = new Intent(New_PhotoListbyPlaceActivity.this,
						MyPhotoHomeActivity.class);
				// CLEAR_TOP returns to an existing home screen in the stack, with the user id and
				// nickname resent as extras.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("userid", userid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);


			}

		});
		

		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				New_PhotoListbyPlaceActivity.this.finish();
			}
		});
	}

	/**
	 * Converts dp to pixels, adding 0.5 before truncating so the result rounds to nearest; at
	 * density 1.5, 10.4 dp gives 15.6 + 0.5 = 16.1, which becomes 16.
	 */
	public static int dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dpValue * scale + 0.5f);  
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// SHOW_DIALOG is 1, so showDialog(1) gives an indeterminate "加载中..." spinner; any other id
		// returns null.
		case SHOW_DIALOG:
			dialog = ProgressDialog.show(context, "", "加载中...", true);
			break;
		}
		return dialog;

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause called as a pair for each visible
		// period.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private static final int SHOW_DIALOG = 1;
	private static final int STOP_DIALOG = 1;

	
}
