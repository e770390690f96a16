/*
 * Shows a contact list in two modes, friends or requests, built from friend and
 * recommended-contact JSON read from raw resources, and offers a menu for registering, logging in
 * or signing in through Weibo. onCreate starts a thread that calls resetDate, which posts message
 * 1 to handlers. Handling that message builds a ListAdapter, binds it and starts an
 * UpdateFromSever task, whose result is copied into friendList before the adapter re-sorts and
 * re-indexes it. ListAdapter sorts friendList in place, puts a title row and a recommended-group
 * row on top, and fills alphaIndexer and sections so the side letter bar can jump to each letter's
 * rows. The Weibo path runs AuthDialogListener and then sinaLoginThread, which reports back to
 * handlers through messages 2, 3 and 83; each of those leads to another activity or a toast.
 */
package com.pelrotix.apps.ui.activity.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.bean.NewUserRegVO;
import com.pelrotix.apps.bean.RelationListVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.SimpUserListVO;
import com.pelrotix.apps.bean.SinaUserVO;
import com.pelrotix.apps.bean.UserGroupVo;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.LogoActivity;
import com.pelrotix.apps.ui.activity.NewUserRegActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.interfaces.OnCurrent;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomContactView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomListView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.MenuDialogView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.ListFormatUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.PreferenceUtil;
import com.pelrotix.apps.utils.httputils.RequstUtils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 联系人页面：列表项包含多种类型，有搜索的head，有单个的Item，还有群组(Grid)
 */
public class FriendListActivity extends Activity implements OnClickListener 
{
	/**
	 * Created in the instance initializer near the end of the class, so it exists before
	 * onCreate's loader thread posts to it. It handles load start (1), Weibo registration done
	 * (2), empty login reply (3) and Weibo login reply (83) on the main thread.
	 */
	private Handler handlers ;
	/**
	 * Parallel to the adapter's rows: sections[i] holds the index letter only at positions where a
	 * new letter starts, and stays null elsewhere.
	 */
	private String[] sections;//放置快速索引的分类列表
	/**
	 * Last friends list parsed by UpdateFromSever; onPostExecute copies it into friendList, so a
	 * load that yields nothing leaves the previous contents in use.
	 */
	private List<userVO> followList = new ArrayList<userVO>();
	private List<userVO> recList ; //量掌心密友
	/**
	 * Menu labels; their order must match the which cases in CreateCustomMenuDialog (0 register, 1
	 * login, 2 Weibo sign-in, 3 cancel).
	 */
	private String[] s ={"账号注册","登录","使用新浪微博登录","取消"};
	private SsoHandler mSsoHandler;

	/**
	 * token, expires_in and uid are filled by AuthDialogListener.onComplete and read later by
	 * sinaLoginThread when it builds its request parameters.
	 */
	private  String token;
	private  String expires_in;
	private  String uid = "0";
	private Weibo mWeibo;
	private Context mContext ;
	private MenuDialogView menuDialog;
	private Gson mGson = new Gson() ;
	/**
	 * For the friends page this is the very list the adapter holds; sortByList edits it in place,
	 * adding the title and recommended-group rows.
	 */
	private List<userVO> friendList;//list总合
	private List<userVO> requestList;
	private List<UserGroupVo> userGroup;//用户分组
	private DisplayMetrics dm =null;
	private TextView overlay;
	private CustomListView friendlistview;
	private CustomContactView rightLetter;
	private ListAdapter mAdapter;
	/**
	 * Maps an index letter to the row where a run of that letter begins; rebuilt together with
	 * sections whenever ListAdapter indexes.
	 */
	private HashMap<String,Integer> alphaIndexer;
	private Handler handler;
	/**
	 * A Runnable, not a thread: posted on handler to hide the overlay letter after a delay.
	 */
	private OverlayThread overlayThread;
	private WindowManager windowManager;
	private final int CODE_ADD_REC = 0;
	public final static int CODE_NEED_REF = 10; //页面刷新
	private final int CODE_ADD_GROUP_ITEM = CODE_ADD_REC+4;
	/**
	 * friLetter values that getAlpha turns into the recommended-group label instead of a letter.
	 */
	public final static String TAG_REC = "-100" ;
	public final static String TAG_GROUP = "-99" ;
	private String u_token=null ;
	private String sex;
	private String iconUrl;
	private String weiboname;
	private String intro;
	private LoginVO vo;
	private UsersAPI userapi;//用户信息
	private int deleNum = 0;
	/**
	 * Page on show; set by resetDate and read by the adapter, flushUI and the right-button popup
	 * to pick rows, layout and labels.
	 */
	private PAGE nowPage;
	/**
	 * Shown during the first load in onCreate and cancelled when handlers receives message 1.
	 */
	private ProgressDialog mProgress;
	private Button searchBtn;
	/**
	 * Progress for the Weibo login; cancelling it sets the login thread's cancelled flag, and
	 * messages 2, 3 and 83 dismiss it.
	 */
	private ProgressDialog mProgressDialog ;
	/**
	 * 联系人界面的分页
	 *
	 */
	enum PAGE{
		FRIENDS,
		REQUES
	}
	/**
	 * Layout and init() must run before resetDate, which looks up views and posts to handlers.
	 * resetDate itself runs on a new thread; the adapter work it triggers returns to the main
	 * thread through message 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendlistview_layout);
		init();

		// This Weibo instance is the one the SsoHandler in menu item 2 authorizes against.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html");

		dm = new DisplayMetrics();
		CreateCustomMenuDialog();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(true);
		mProgress.setMessage("加载中...");
		mProgress.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				resetDate(PAGE.FRIENDS);
				
			}
		}).start();
	}


	/**
	 * Binds the list, letter bar and buttons; the search button opens the registration/login menu.
	 * It also creates handler, alphaIndexer and the overlay that LetterListViewListener uses, so
	 * it must run before any letter is touched.
	 */
	private void init(){
		mContext = this ;
		friendlistview = (CustomListView)findViewById(R.id.listview);
		rightLetter = (CustomContactView) findViewById(R.id.MyLetterListView01);
		searchBtn = (Button)findViewById(R.id.search);
		searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuDialog.showMyDialog(); //控制菜单对话框的显示
			}
		});
		
		LayoutParamUtils.getMiddleBtnParmas(this);
		LayoutParamUtils.getBackBtnParmas(this);
		Button return_btn = (Button)findViewById(R.id.returnBtn);
		// The cache color hint matches the background so the list does not flash another color
		// while scrolling.
		friendlistview.setBackgroundColor(Color.parseColor("#0f0f0f"));
		friendlistview.setCacheColorHint(Color.parseColor("#0f0f0f"));

		friendlistview.setScrollingCacheEnabled(false);
		friendlistview.setDivider(getResources().getDrawable(R.drawable.line));

		rightLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());
		handler = new Handler();
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		initOverlay();

		findViewById(R.id.rightBtn).setOnClickListener(this);
		return_btn.setOnClickListener(this);
	}

	/**
	 * 重置分页数据 
	 * @param page 请求页面
	 * 
	 */
	private  void resetDate(PAGE page){


		// Sets nowPage, gives that page a fresh empty list and posts message 1 carrying the page,
		// so the adapter is built and the load started on the main thread. For FRIENDS it also
		// calls getRecList, whose result is not kept here; sortByList reads it again when the
		// adapter sorts. Called from the loader thread in onCreate and, on the main thread, from
		// the left button and the load dialog's cancel.
		View searchLayout = findViewById(R.id.searchLayout);
		nowPage = page;
		// 重置数据
		switch (nowPage) {

		case FRIENDS:
			//显示搜索
			searchLayout.setVisibility(View.VISIBLE);
			friendList = new ArrayList<userVO>();
			if(friendList ==null){
				friendList = new ArrayList<userVO>();
			}
			getRecList();
			break;
		case REQUES:
			searchLayout.setVisibility(View.GONE);
			requestList = new ArrayList<userVO>();
			if(requestList ==null){
				requestList = new ArrayList<userVO>();
			}
			break;
		default:
			break;
		}
		// case 1 chooses which list to wrap from obj, not from the field.
		Message msg = new Message();
		msg.obj = nowPage;
		msg.what = 1;
		handlers.sendMessage(msg);

	}
	/**
	 * 界面UI刷新
	 */		
	private void flushUI(){
		// Sets which header and footer views show for nowPage; runs after the adapter is bound
		// (message 1) and after each forced refresh. The letter bar starts hidden and is shown
		// again only on the friends page when friendList is non-empty.
		rightLetter.setVisibility(View.GONE);
		//搜索布局
		View topView = findViewById(R.id.searchLayout);
		//已申请标题布局
		View requestBottom = findViewById(R.id.requestBottom);
		View requestTitle = findViewById(R.id.requestTitle);
		TextView requestTitleText = (TextView)findViewById(R.id.title);

		// The left button goes back to the friends page by reloading it through resetDate.
		findViewById(R.id.leftBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetDate(PAGE.FRIENDS);
			}
		});
		findViewById(R.id.clearRequestBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		if(nowPage != null){
			switch (nowPage) {
			case FRIENDS:
				//好友数量
				String friendNum = getString(R.string.pix_friends_bottom1,Global.userInfo.friendsnum);
				//有项目才允许字母搜索
				rightLetter.setVisibility(friendList.size()!=0 ? View.VISIBLE : View.GONE);

				topView.setVisibility(View.VISIBLE);
				requestBottom.setVisibility(View.GONE);
				requestTitle.setVisibility(View.GONE);
				break;
			case REQUES:
				// The request title shows requestList's size, and the clear button is enabled only
				// when that size is above zero.
				String request = getString(R.string.pix_friends_bottom2,requestList.size());
				requestTitleText.setText(request);

				topView.setVisibility(View.GONE);
				requestBottom.setVisibility(View.VISIBLE);
				findViewById(R.id.clearRequestBtn).setEnabled(requestList.size() <=0 ? false : true);
				requestTitle.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 获取当前分页中的好友数（不含标题和分组项）
	 * @return 好友数
	 */
	private long getFriendCount(){
		// Counts user rows in the current page's list, skipping the title row and group rows; with
		// nowPage null the list stays empty and the count is 0. Example: title, recommended group
		// and 3 users give 3.
		long num = 0;
		List<userVO> nowList = new ArrayList<userVO>();
		if(nowPage == PAGE.FRIENDS){
			nowList = friendList;
		}else if(nowPage == PAGE.REQUES){
			nowList = requestList;
		}
		//计算不是title或者分组的总数
		for(int i = 0 ; i < nowList.size() ; i++){
			userVO item = nowList.get(i);
			//每个USerVO放置的实例对象：用户，分类，组
			if(!item.isTitle &&  item.groupUser==null){
				num++;
			}
		}

		return num;
	}
	/**
	 * 异步加载好友数据
	 */
	private void loadServerDate( final PAGE nowPage){
		// Hops to the main thread because an AsyncTask must be started there. An earlier task not
		// yet finished is cancelled first, and a cancelled task gets onCancelled instead of
		// onPostExecute, so only the newest load refills friendList.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(updateFromSever != null && updateFromSever.getStatus()!= AsyncTask.Status.FINISHED){
					updateFromSever.cancel(true);
				}

				updateFromSever = null ;
				updateFromSever = new UpdateFromSever();
				updateFromSever.execute(nowPage);
			}
		});

	}
	/**
	 * Returns the adapter built by message 1; null before that message.
	 */
	private ListAdapter getListViewAdapter(){

		return mAdapter;
	}

	/**
	 * 弹出软件盘
	 */
	public void showKeyBoard(){
		// Waits 500 ms on a Timer thread, then toggles the soft keyboard. A new Timer is made on
		// each call.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run(){
				InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				ims.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	/**
	 * 从raw资源中读取密友列表
	 */
	private List<userVO> getRecList(){
		// Parses the commoncontacts raw JSON into a UserListVo and returns its users; on empty
		// text it returns the empty list just stored in recList. recList is reset on each call but
		// not filled from the JSON.
		recList = new ArrayList<userVO>();

		String resultJson = getOfenFriendsFromRaw();
		List<userVO> users = recList;
		if(!TextUtils.isEmpty(resultJson)){
			UserListVo recVo = mGson.fromJson(resultJson, UserListVo.class);
			users = recVo.users;
		}
		return users;
	}
	
	/**
	 * Looks up a raw resource by name under Global.PKG; getIdentifier gives 0 when nothing
	 * matches, which is mapped to -1. Callers pass the result straight to setBackgroundResource.
	 */
	private int getIdFromName(String name){ 
		Resources resources = getResources();
		int indentify = resources.getIdentifier(Global.PKG + ":raw/" + name, null, null);
		if(indentify <= 0) indentify = -1;
		return indentify;
	}
	/**
	 * Reads the commoncontacts raw file as UTF-8 and joins its lines without separators; this
	 * keeps JSON intact, since its line breaks can only be whitespace between tokens. An
	 * IOException ends reading and returns what was read so far.
	 */
	private String getOfenFriendsFromRaw(){
		StringBuffer str = new StringBuffer();  
		InputStream myFile = getResources().openRawResource(R.raw.commoncontacts);
		BufferedReader br = null;  
		try {  
			br = new BufferedReader(new InputStreamReader(myFile,"utf-8"));  
		} catch (UnsupportedEncodingException e1) {  
		}  
		String tmp;  
		try {  
			while ((tmp = br.readLine()) != null) {  
				str.append(tmp);  
			}  
			br.close();  
			myFile.close(); 
		} catch (IOException e) { 
		} 
		return str.toString();
	}
	/**
	 * Same reading as getOfenFriendsFromRaw, for the viewfriendgroup file that UpdateFromSever
	 * parses as the friends list.
	 */
	private String getAllFriendsFromRaw(){
		StringBuffer str = new StringBuffer();  
		InputStream myFile = getResources().openRawResource(R.raw.viewfriendgroup);
		BufferedReader br = null;  
		try {  
			br = new BufferedReader(new InputStreamReader(myFile,"utf-8"));  
		} catch (UnsupportedEncodingException e1) {  
		}  
		String tmp;  
		try {  
			while ((tmp = br.readLine()) != null) {  
				str.append(tmp);  
			}  
			br.close();  
			myFile.close(); 
		} catch (IOException e) { 
		} 
		return str.toString();
		
	}
	/**
	 * 强制刷新ListView数据
	 */
	private void reFlushListView(){
		// Called from ListAdapter.reFlushView; notifies the adapter and reruns flushUI on the main
		// thread, and does nothing until an adapter is set on the list view.
		LogUtil.print("listview 被强制刷新");
		if(friendlistview!=null&&friendlistview.getAdapter()!=null){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					flushUI();
				}
			});
		}
	}
	/**
	 * The overlay was added straight to the WindowManager, so it has to be removed here or its
	 * window would outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.print("onDestroy", "demo 联系人页 销毁释放");
		forceCancel();
	}
	/**
	 * 强制销毁
	 */
	private void forceCancel(){

		// Removes the overlay window and clears the field; a pending OverlayThread then finds null
		// and does nothing.
		if(windowManager != null){
			windowManager.removeView(overlay);
		}
		overlay = null;
	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay()
	{
		// Adds a hidden letter TextView as its own application window that takes no focus and no
		// touches, so it floats over the list without blocking scrolling; forceCancel removes it.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.contact_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Jumps the list to the touched letter's start row and flashes that letter in the overlay for
	 * 1.5 s. A letter missing from alphaIndexer is ignored, except "@", which scrolls to the top.
	 */
	private class LetterListViewListener implements CustomContactView.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(final String s)
		{
			if(alphaIndexer.get(s)!=null){
				int position = alphaIndexer.get(s);

				// sections is sized to the row count when the index is built, so positions from
				// the same build pass this check.
				if(position < sections.length){
					friendlistview.setSelection(position);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					// Removing the pending hide first restarts the 1500 ms timer, so quick letter
					// changes keep the overlay up until 1.5 s after the last one.
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 1500);
				}
			}else if(s.equals("@")){
				if(friendlistview.getCount()>0){
					friendlistview.setSelection(0);
				}

				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);

			}

		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable
	{

		@Override
		public void run()
		{
			// The null check covers a run that fires after forceCancel cleared the overlay.
			if(overlay != null)
				overlay.setVisibility(View.GONE);
		}
	}
	/**
	 * 菜单对话框
	 */
	private void CreateCustomMenuDialog(){

		// Configures the MenuDialogView from the layout and sets its static screenH from the
		// screen height. Index 0 or 1 opens registration or login and finishes this activity, 2
		// starts Weibo SSO, 3 closes the menu.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		menuDialog = (MenuDialogView) findViewById(R.id.dialogs);
		MenuDialogView.screenH = dm.heightPixels;
		menuDialog.setMessage("注册即可拥有自己的相片日记", "#ffffff", 14);
		menuDialog.onItemClickListener(new MenuDialogView.BtnClickLinear() {

			@Override
			public void btnclicklistener(int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(FriendListActivity.this,NewUserRegActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					Intent intent2 = new Intent(FriendListActivity.this,LoginActivity.class);
					startActivity(intent2);
					finish();
					break;
				case 2:

					// WebView cookies are cleared first, so the authorization page does not pick
					// up cookies from an earlier sign-in.
					CookieSyncManager.createInstance(FriendListActivity.this);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();

					// 用于实现 SSO 授权
					mSsoHandler = new SsoHandler(FriendListActivity.this, mWeibo);
					// The SsoHandler is kept in a field because onActivityResult has to pass the
					// SSO activity's result back to it.
					mSsoHandler.authorize(new AuthDialogListener());

					break;
				case 3:
					menuDialog.disMissMyDialog();

					break;

				default:
					break;
				}

			}
		});
		menuDialog.setItem(s);

	}
	/**
	 * Forwards activity results to the SsoHandler; an SSO sign-in that returns through another
	 * activity reaches AuthDialogListener only through this call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * The right button builds a three-item popup whose second and third labels and icons depend on
	 * nowPage; each item only dismisses the popup. The return button closes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn:
			//当前所在联系人分页（添加和删除按钮需要变化）
			final QuickAction action = new QuickAction(v);
			action.setStyle(2);

			String[] title = {"新建组",nowPage==PAGE.FRIENDS ? "添加请求" : "我的好友",nowPage==PAGE.FRIENDS ? "删除好友" : "清空请求"};
			String[] ss = {"确定","确定","删除"};
			final int[] btnIcon = {R.drawable.ico_popmenu_folder_plus,nowPage==PAGE.FRIENDS ? R.drawable.ico_popmenu_friendmsg : R.drawable.ico_popmenu_friend,R.drawable.ico_popmenu_delfriend};
			for (int i = 0; i < title.length; i++) {
				final int positon = i; 
				final ActionItem actionItem = new ActionItem();
				actionItem.setTitle(title[i]);
				actionItem.setIcon(this.getResources().getDrawable(
						btnIcon[i]));
				actionItem.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						action.dismiss();
					}
				});
				action.addActionItem(actionItem);
			}


			action.show();
			break;
		case R.id.nearBtn:
			finish();
			break;
		case R.id.returnBtn:
			finish();
			break;
		default:
			break;
		}		
	}
	/**
	 * Handles the Weibo authorization result: on a valid session it fetches the user's profile,
	 * keeps gender, avatar URL, screen name and description in fields, then shows mProgressDialog
	 * and starts sinaLoginThread. Errors and cancel only show a toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			 token = values.getString("access_token");
			 expires_in = values.getString("expires_in");
			 // The uid from the bundle replaces the default "0"; Long.parseLong below throws if it
			 // is missing or not numeric.
			 uid = values.getString("uid");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				try {
					// Only checks that the SDK API class can be loaded and toasts if not; the flow
					// goes on either way.
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					Toast.makeText(FriendListActivity.this,
							"com.weibo.sdk.android.api.WeiboAPI not found",
							Toast.LENGTH_LONG).show();
				}
				
				Toast.makeText(FriendListActivity.this,
						"认证成功",
						Toast.LENGTH_SHORT).show();

				//sina登录
				userapi = new UsersAPI(accessToken);
				long uid = Long.parseLong(FriendListActivity.this.uid);
				userapi.show(uid, new RequestListener(){

					@Override
					public void onComplete(String arg0) {
						Gson gson = new Gson();

						SinaUserVO mSinaUserVO = gson.fromJson(arg0, SinaUserVO.class);
						if(mSinaUserVO!=null){
							sex = mSinaUserVO.getGender();
							iconUrl = mSinaUserVO.getProfile_image_url();
							weiboname = mSinaUserVO.getScreen_name();
							intro = mSinaUserVO.getDescription();
							// The thread is made before the dialog so the dialog's cancel listener
							// can set its cancelled flag.
							final sinaLoginThread loginThread = new sinaLoginThread();
							FriendListActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mProgressDialog = new ProgressDialog(FriendListActivity.this);
									mProgressDialog.setMessage("正在登录...");
									mProgressDialog.show();
									mProgressDialog.setOnCancelListener(new OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
											loginThread.cancelled = true;

										}
									});

								}
							});
							// runOnUiThread only queues the dialog when this callback runs off the
							// main thread, so the thread may start before the dialog appears.
							loginThread.start(); //启动线程登陆

						}


					}

					@Override
					public void onError(WeiboException arg0) {
					}

					@Override
					public void onIOException(java.io.IOException arg0) {
					}
				});
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
	/** 适配器 */
	class ListAdapter extends CustomListAdapter{
		/**
		 * For the friends page this is the same object as friendList, sorted in place; for other
		 * pages it is the list passed in.
		 */
		private List<userVO> list;
		private LayoutInflater inflater;
		/**
		 * Sorts the rows through init, then builds alphaIndexer and sections only for the friends
		 * page, the only page that shows letter headers.
		 */
		public ListAdapter(Context context,List<userVO> list)
		{
			inflater = LayoutInflater.from(context);
			init(list);
			BitmapFactory.decodeResource(FriendListActivity.this
					.getResources(), R.drawable.white1_background);
			if(nowPage == PAGE.FRIENDS){
				   alphaIndexer = new HashMap<String, Integer>();
				   sections  = new String[this.list.size()];
				setIndex();
			}
			LogUtil.print("list的size："+list.size());

		}

		/**
		 * The friends page goes through sortByList, which edits the list in place and returns it;
		 * other pages use the list as given.
		 */
		private void init(List<userVO> list){
			//------------好友页需排序并插入title
			if(nowPage == PAGE.FRIENDS){
				this.list = sortByList(list);
			}else{
				this.list = list;
			}
		}
		/**
		 * Reruns the refresh on the adapter's own rows.
		 */
		public void reFlushView(){
			reFlushView(list);
		}
		/**
		 * 刷新适配器View
		 */
		public void reFlushView(List<userVO> list){
			// Re-sorts the given list, rebuilds the index from scratch and refreshes the view; a
			// null list leaves everything as it was. Because sortByList first strips old title and
			// group rows, repeated calls do not stack them.
			if(list != null){
				init(list);
				alphaIndexer = new HashMap<String, Integer>();
				sections  = new String[this.list.size()];
				setIndex(list);
				reFlushListView();
			}
		}

		/**
		 * Hands friendList to CustomListAdapter as its base list and supplies no page-change
		 * listener.
		 */
		@Override
		protected Object initList() {
			return friendList;
		}
		@Override
		protected CustomListAdapter.PageChangeListener setPageChangeLisener() {
			return null;
		}
		
		/**
		 * Each row is one of three kinds: a title row, a group row holding a grid of members, or a
		 * user row. A recycled view may have shown another kind, so each branch sets the
		 * visibility of head_layout, recLayout and infolayout itself.
		 */
		@Override
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder ;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friendlist_item_small, null);
				holder.head_layout = convertView.findViewById(R.id.head_layout);
				holder.addFriend = convertView.findViewById(R.id.addFriend);
				holder.nearFriend = convertView.findViewById(R.id.nearFriend);

				holder.recLayout = convertView.findViewById(R.id.recLayout);
				holder.gridlabel = (TextView)convertView.findViewById(R.id.gridlabel);
				holder.gridView = (GridView)convertView.findViewById(R.id.grid);
				holder.editBtn = (Button)convertView.findViewById(R.id.editBtn);
				holder.selectAll = (Button)convertView.findViewById(R.id.selectAll);
				holder.infolayout = convertView.findViewById(R.id.infolayout);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (CustomTextView)convertView.findViewById(R.id.name);
				holder.name_center = (CustomTextView)convertView.findViewById(R.id.name_center);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.icon = (CustomImageView)convertView.findViewById(R.id.image_view);
				holder.photoAlert = (ImageView)convertView.findViewById(R.id.photoalert);
				holder.shield = (ImageView)convertView.findViewById(R.id.shield);
				holder.selector = (ImageView)convertView.findViewById(R.id.selector);
				holder.friend_state = (ImageView)convertView.findViewById(R.id.rankbyListItemStatus);
				holder.addBtn = (ImageView)convertView.findViewById(R.id.addBtn);

				// Request-page avatars get a 60 dp size; it is set only when the view is first
				// inflated.
				if(nowPage!=PAGE.FRIENDS){
					holder.icon.getLayoutParams().height = ImageUtil.dip2px(getApplicationContext(), 60);
					holder.icon.getLayoutParams().width =ImageUtil.dip2px(getApplicationContext(), 60);
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final userVO item = list.get(position);
			if(item.isTitle){
				holder.head_layout.setVisibility(View.VISIBLE);
				holder.infolayout.setVisibility(View.GONE);
				holder.alpha.setVisibility(View.GONE);
				holder.recLayout.setVisibility(View.GONE);

			}else if(item.groupUser != null){
				// A group without a label gets one, and it is written back into the item.
				if(TextUtils.isEmpty(item.groupLabel)){
					item.groupLabel = "未命名";
				}
				holder.head_layout.setVisibility(View.GONE);
				holder.recLayout.setVisibility(View.VISIBLE);

				holder.infolayout.setVisibility(View.GONE);
				holder.alpha.setVisibility(View.GONE);
				holder.gridlabel.setText(item.groupLabel);

				if(item.isRecGroup){
					holder.editBtn.setText("设置");
				}
				// The grid receives a copy of the member list, so grid changes do not touch
				// item.groupUser; the recommended group passes group id 0.
				final List<userVO> list = new ArrayList<userVO>();
				list.addAll(item.groupUser);
				holder.gridView.setAdapter(new FriendGridListAdapter(list,item.groupLabel,item.isRecGroup ? 0
						: item.groupid));

                // Select all is disabled for an empty group.
                holder.selectAll.setEnabled(item.groupUser.size() == 0 ? false : true);
				holder.editBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				holder.selectAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
			else{
				holder.head_layout.setVisibility(View.GONE);
				holder.infolayout.setVisibility(View.VISIBLE);
				holder.recLayout.setVisibility(View.GONE);
				holder.info.setVisibility(View.VISIBLE);
				
				//显示拼音索引字母
				if(nowPage == PAGE.FRIENDS){
				//当前的索引字母
				String currentStr = getAlpha(list.get(position).friLetter);
				// A letter header shows only where the row's letter differs from the previous
				// row's, the same rule setIndex uses, so headers line up with the letter bar
				// targets. Example: letters A, A, B show a header on the first A and on B; row 0
				// compares with " ", which getAlpha never returns.
				String previewStr = (position -1 )>=0 ?getAlpha(list.get(position-1).friLetter) : " ";
				if(!previewStr.equals(currentStr)){
					holder.alpha.setText(currentStr);
					holder.alpha.setVisibility(View.VISIBLE);
				}else{
					holder.alpha.setVisibility(View.GONE);
				}
				}else{
					holder.alpha.setVisibility(View.GONE);
				}
				
				//--------------------名字--好友状态--备注
				if(nowPage == PAGE.FRIENDS){
					// Friends show the centered name; requests show the left name plus the
					// shared-friend count.
					holder.name_center.setText(item.getNickname());
					holder.name_center.reSet();
					holder.name_center.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.INVISIBLE);
				}else{
					holder.name.setText(item.getNickname());
					holder.name.reSet();
					holder.name.setVisibility(View.VISIBLE);
					holder.name_center.setVisibility(View.GONE);
					holder.info.setText(item.commenFriendsNum > 0 ? item.commenFriendsNum+" 位共同好友" : "");
				}
				
				holder.addBtn.setVisibility(View.VISIBLE);
				holder.selector.setVisibility(View.GONE);
				holder.infolayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				holder.icon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				// The icon field names a raw resource; getIdFromName resolves it, giving -1 when
				// no resource matches.
				if(!TextUtils.isEmpty(item.icon)){
					holder.icon.getImageView().setBackgroundResource(getIdFromName(item.icon));
				}

				holder.addBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both callbacks store the returned relation in the row's status and
						// redraw, and setRelationView then shows the matching button.
						RequstUtils.updateRelation(mContext, list.get(position), list.get(position).status, new RequstUtils.RelationCallback() {
							
							@Override
							public void onPostRequst(int relation) {
								list.get(position).status = relation;
								notifyDataSetChanged();
							}
							
							@Override
							public void onComplate(boolean result, int relation) {
								list.get(position).status = relation;
								notifyDataSetChanged();
							}
						});
						
					}
				});
				
				holder.friend_state.setVisibility(View.GONE);
				BussinessUtil.setRelationView(item.status, holder.addBtn);
			  holder.status.setVisibility(View.GONE);
			  // Status 1 shows a waiting label and hides the add button; 2 shows the shared-friend
			  // count; 3 hides the status; other values keep the settings made above.
			  switch (item.status) {
			case 1:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("等待回复");
				holder.addBtn.setVisibility(View.GONE);
				break;
			case 2:
				holder.info.setText(item.commenFriendsNum > 0 ? item.commenFriendsNum+" 位共同好友" : "");
				break;
			case 3:
				holder.status.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			  
			  
			  // Photo and shield badges show only when their flag is "1"; a background alpha of 40
			  // out of 255 keeps them faint.
			  if(!TextUtils.isEmpty(item.photoAlert)&&"1".equals(item.photoAlert)){

					holder.photoAlert.setVisibility(View.VISIBLE);

					holder.photoAlert.getBackground().setAlpha(40);
				}else{
					holder.photoAlert.setVisibility(View.GONE);
				}
				//---------------显示头像屏蔽
				if(!TextUtils.isEmpty(item.shield)&&"1".equals(item.shield)){

					holder.shield.setVisibility(View.VISIBLE);
					holder.shield.getBackground().setAlpha(40);
				}else{
					holder.shield.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
		/**
		 * 好友排序，并插入密友组和title
		 */
		private List<userVO> sortByList(List<userVO> list,boolean witchRec){
			// Strips earlier title and group rows, sorts the users by userVO's own ordering, then
			// inserts the recommended group at 0 and the title above it, so rows read title,
			// group, users. The list passed in is changed and returned. Example: [B user, title, A
			// user] becomes [title, recommended group, A user, B user] when getRecList returns a
			// list.
			if(list != null){
				for(int i = 0 ; i< list.size();i++){
					userVO item =list.get(i);
					if(item.isTitle || item.groupUser != null){
						// i-- keeps the index on the element that shifts into the removed slot, so
						// adjacent marker rows are all removed.
						list.remove(i);
						i--;
					}
				}

				Collections.sort(list);
				//调入我的密友
				userVO recList = new userVO();
				// getRecList rereads the raw file on every sort; the group row is added only when
				// its users list is non-null.
				recList.groupUser = getRecList();
				recList.isRecGroup = true;
				recList.groupLabel = "我的密友";
				if(recList.groupUser != null){
					list.add(0,recList);
				}
				//插入title
				userVO titleObject = new userVO();
				titleObject.isTitle = true;
				list.add(0,titleObject);
			}
			return list;
		}
		private List<userVO> sortByList(List<userVO> list){
			return sortByList(list,true);
		}

		/**
		 * 字母索引的实现
		 */
		private void setIndex(List<userVO> list){
			// For each row whose letter differs from the row before, records letter to position in
			// alphaIndexer and the letter at sections[position]. Example: letters #, #, A, A, B
			// yield {#:0, A:2, B:4} and sections [#, null, A, null, B]. A letter that starts again
			// later overwrites its earlier position.
			for (int i = 0; i < list.size(); i++) {
				//当前的索引字母
				String currentStr = getAlpha(list.get(i).friLetter);
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).friLetter) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).friLetter);
					alphaIndexer.put(name, i);
					if(i < sections.length){
					sections[i] = name;
					}
				}
			}
		} 
		private void setIndex(){
				setIndex(list);
			
		}

		/**
		 * Maps a name letter to an index key: null or blank gives "#", either group tag gives the
		 * recommended-group label, a leading Latin letter gives that letter in upper case,
		 * anything else gives "#". Example: " kim" gives "K", "9lives" gives "#".
		 */
		private String getAlpha(String str)
		{
			if(str == null || str.trim().length() == 0){
				return "#";
			}else if(str.equals(TAG_REC) || str.equals(TAG_GROUP)){
				str= "我的密友";
			}else{
				char c = str.trim().substring(0, 1).charAt(0);
				// 正则表达式，判断首字母是否是英文字母
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if(pattern.matcher(c + "").matches()){
					str = (c + "").toUpperCase();

				}else{
					str = "#";
				}
			}
			return str;
		}


		/**
		 * Counts every row, title and group rows included.
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches one inflated row's child views so recycled rows skip findViewById; one holder
		 * serves all three row kinds.
		 */
		private class ViewHolder
		{
			private CustomImageView icon;
			private CustomTextView name,name_center;
			private TextView status;
			private TextView info;
			private TextView alpha;
			private ImageView addBtn,friend_state;
			private View infolayout;
			private View head_layout;
			private View recLayout;
			private View addFriend,nearFriend;
			private GridView gridView;
			private TextView gridlabel;
			private Button editBtn;
			private Button selectAll;
			private ImageView photoAlert;
			private ImageView selector;
			private ImageView shield;

		}
		/**
		 * A grid of a group's members plus one trailing add cell: getCount is members + 1, and the
		 * cell at index list.size() opens the registration/login menu. Example: 3 members give 4
		 * cells, cell 3 being the add button.
		 */
		private class FriendGridListAdapter extends BaseAdapter{
			private List<userVO> list;
			private LayoutInflater mInflater;
			private int mGroupId;
			private String mGroupLable;

			public FriendGridListAdapter(List<userVO> list,String groupLabel,int groupId){
				this.list = list;
				mInflater = LayoutInflater.from(mContext);
				mGroupId = groupId;

				mGroupLable = groupLabel;
			}

			@Override
			public int getCount() {
				return list.size()+1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				Holder holder;
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.small_head_layout_item, null);
					holder = new Holder();
					holder.icon = (CustomImageView) convertView.findViewById(R.id.iconImgView);
					holder.nickname = (CustomTextView) convertView.findViewById(R.id.nicknameView);

					holder.icon.getLayoutParams().height = ImageUtil.dip2px(FriendListActivity.this.mContext, 45);
					holder.icon.getLayoutParams().width = ImageUtil.dip2px(FriendListActivity.this.mContext, 45);
					holder.nickname.setGravity(Gravity.LEFT);
					holder.nickname.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}
				holder.icon.setFocusable(true);
				holder.nickname.setVisibility(View.GONE);
				if(position == list.size()){
					//最后一项为添加按钮
					holder.icon.setImageResource(R.drawable.btn_add_favorfriend_selector);
					holder.icon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							menuDialog.showMyDialog();
						}
					});
				}else{
					// Long press offers a delete item; returning false leaves the event
					// unconsumed, so the cell's click listener can still fire on release.
					holder.icon.setOnLongClickListener(new OnLongClickListener(){
						@Override
						public boolean onLongClick(View v)
						{
							QuickAction action = new QuickAction(v);
							ActionItem item = new ActionItem();
							item.setTitle(getString(R.string.global_delete));
							item.setLow(true);
							item.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v)
								{
								}
							});
							action.addActionItem(item);
							action.show();
							return false;
						} 
					});
					if(list.get(position) != null){
						if(!TextUtils.isEmpty(list.get(position).icon)){
							holder.icon.getImageView().setBackgroundResource(getIdFromName(list.get(position).icon));
						}
					}

					holder.icon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				}
				return convertView;
			}

			private class Holder{
				private CustomImageView icon;
				private CustomTextView nickname;
			}

		}
	}

	/**
	 * Single callback for the end of a load.
	 */
	private interface LoadListener{
		public void onLoadend();
	}
	/**
	 * Holds the running load so loadServerDate can cancel it before starting another.
	 */
	private UpdateFromSever updateFromSever;

	/**
	 * Loads the friends data off the main thread from the viewfriendgroup raw file, converts it
	 * with ListFormatUtils, and hands it to the adapter in onPostExecute.
	 */
	private class UpdateFromSever extends AsyncTask<PAGE, Void, List<userVO>>
	{
		private PAGE requestPage;
		private ProgressDialog dialog;
		private boolean isStop;

		/**
		 * Cancelling this dialog closes the activity on the friends page and goes back to friends
		 * on any other page; dismiisDialog closes it only if it is showing.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isStop = false;
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getString(R.string.global_top_loading));
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(nowPage == PAGE.FRIENDS){
						finish();
					}else{
						resetDate(PAGE.FRIENDS);
					}

				}
			});
		}
		/**
		 * Null parse results and a null friends list become empty objects so the conversion gets a
		 * list. A non-empty result is copied into followList for onPostExecute; an empty one
		 * returns null and leaves followList as it was.
		 */
		@Override
		protected List<userVO> doInBackground(PAGE... params)
		{
			requestPage = params[0]; 
			Gson gson = new Gson();
			//调入raw文件数据
			String resultJson = getAllFriendsFromRaw();
			SimpUserListVO backList = gson.fromJson(resultJson,SimpUserListVO.class);
			if(backList==null){
				backList = new SimpUserListVO();
			}
			if(backList.friends == null){
				backList.friends = new ArrayList<>();
			}
			if(userGroup == null){
				 userGroup = new ArrayList<UserGroupVo>();
			}
			//------形像转换
			RelationListVO userList = new RelationListVO();
			userList.friends = ListFormatUtils.simpUserFormat(backList, new OnCurrent() {
				
				// On the friends page, adds a clone of each converted user to every userGroup
				// entry whose id matches one of the user's groups, with sort taken from that
				// group's index. A user in two matching groups yields two clones.
				@SuppressWarnings("unchecked")
				@Override
				public Object current(Object obj) {
					//将用户加入所属的分组
					if(requestPage == PAGE.FRIENDS){
						userVO user =(userVO)  obj;
						if(user.group != null){
							for(int i = 0 ; i <user.group.size() ;i++){
								for(int j = 0 ;j < userGroup.size();j++){
									if(user.group.get(i).id==userGroup.get(j).id){
										// Cloning lets each group copy keep its own sort value
										// without changing the user in the main list.
										userVO itemUser = (userVO) user.clone() ;
										itemUser.sort  = (int) user.group.get(i).index;
										userGroup.get(j).users.add(itemUser);
									}
								}
							}
						}
					}
					return null;
				}
			});
			if(userList != null && userList.friends!= null && userList.friends.size() != 0)
			{
				followList.clear();
				followList.addAll(userList.friends);
				return userList.friends;
			}
			   return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		/**
		 * Runs only for tasks not cancelled. Replaces friendList's contents with followList, then
		 * reFlushView re-sorts and re-indexes it; message 0 matches no case in handlers.
		 */
		@Override
		protected void onPostExecute(List<userVO> result) {
			super.onPostExecute(result);
			dismiisDialog();

			friendList.clear();
			friendList.addAll(followList);
			//处理界面
			getListViewAdapter().reFlushView();
			handlers.sendEmptyMessage(0);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// isStop is set here and cleared in onPreExecute.
			isStop = true;
		}

		private void dismiisDialog(){
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
		}


	}
	{

		// An instance initializer runs when the activity object is constructed, before onCreate,
		// so handlers exists when the loader thread posts to it; activities are constructed on the
		// main thread, so its messages run there.
		handlers = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{

				case 1:
					if(mProgress!=null){
						mProgress.cancel();
					}
					// The list is chosen by the page in msg.obj, while loadServerDate gets the
					// field nowPage.
					PAGE msgPage = (PAGE) msg.obj;
						if(msgPage == PAGE.FRIENDS){
							mAdapter =new ListAdapter(mContext, friendList);
						}else if(msgPage == PAGE.REQUES){
							mAdapter =new ListAdapter(mContext, requestList); 
						}
						friendlistview.setAdapter(mAdapter);
						flushUI();
					loadServerDate(nowPage); //加载好友数据
					break;
				case 2:
                    // Arrives 1 s after a Weibo registration succeeded; Global.userInfo already
                    // holds the id and nickname that sinaLoginThread wrote.
                    mProgressDialog.dismiss();
                    //新浪微博注册成功，跳到相册页
                    Intent intent_ = new Intent(FriendListActivity.this,
                            com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
                    intent_.putExtra("userid",Global.userInfo.userid);
                    intent_.putExtra("nickname", Global.userInfo.nickname);
                    intent_.putExtra("isNewUserReg", true);
                    Global.isNewUser = true;
                    Global.isFromSinaWBReg = true;

                    FriendListActivity.this.finish();
                    // The photo home opens with CLEAR_TOP and NEW_TASK, and this activity is
                    // finished so back does not return here.
                    intent_.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Global.newUserHelpStep=2;//新用户帮助提示的步骤
                    startActivity(intent_);
                    FriendListActivity.this.finish();
					
					break;
				case 3://登录信息获取失败
                    if (null != mProgressDialog)
                    {
                        mProgressDialog.dismiss();
                    }
                    GlobalUtil.longToast(FriendListActivity.this, "登录信息有误 请重新登录!");
                    // Clears the stored user info before returning to the logo screen with
                    // isReturnLogo set.
                    BussinessUtil.offUserInfo();
					Intent intent1 = new Intent(FriendListActivity.this,LogoActivity.class);
					intent1.putExtra("isReturnLogo", true);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
					FriendListActivity.this.finish();
					break;
				case 83: //直接登录
					mProgressDialog.dismiss(); 
					// vo was stored by sinaLoginThread before it sent this message. Result "0"
					// means success: the token goes to u_token and Global.u_token, and the saved
					// account key is the email if present, else the phone number, else none.
					if ("0".equals(vo.result)) {
						u_token = vo.u_token;
						Global.u_token = vo.u_token;
						Intent intent = new Intent(FriendListActivity.this,
								com.pelrotix.apps.ui.activity.MyPhotoHomeActivity.class);
						intent.putExtra("userid",vo.user.id);
						intent.putExtra("nickname", vo.user.nickname);
						// 将用户的邮箱/手机号、昵称、密码存储到sp缓存中
						if (!TextUtils.isEmpty(vo.user.email)) {
							BussinessUtil.saveUserPwdToShared(vo.user.email,
									vo.user.nickname, vo.user.password,
									vo.user.id,u_token);
							BussinessUtil
									.saveUserHistoryAccountShared(vo.user.email);
						} else if (!TextUtils.isEmpty(vo.user.phone_num)) {
							BussinessUtil.saveUserPwdToShared(vo.user.phone_num,
									vo.user.nickname, vo.user.password,
									vo.user.id,u_token);
							BussinessUtil
									.saveUserHistoryAccountShared(vo.user.phone_num);
						} else {
							BussinessUtil.saveUserPwdToShared(null,
									vo.user.nickname, null, vo.user.id,u_token);
						}
						BussinessUtil.getUserConfigInfo(vo.user.id);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除栈中该activity之上的activity
						startActivity(intent);
						FriendListActivity.this.finish();
					} else {
						GlobalUtil.shortToast(FriendListActivity.this,
								"用户名或密码错误!");
					}
                    break;
				default:break;
				}
			}

		};
	}

	  //sina
    class sinaLoginThread extends Thread{
        /**
         * Set by the progress dialog's cancel listener on the main thread; volatile makes the
         * write visible here. The thread checks it after each network call and then stops without
         * reporting.
         */
        volatile boolean cancelled = false;

        /**
         * Asks weiboCheck whether the Weibo id is known, then acts on state: -1 shows a failure
         * toast; 0 logs in through checkLogin and posts 3 on an empty reply or 83 with the parsed
         * LoginVO; 1 registers through simplelogin with the saved profile fields and posts 2 after
         * 1 s on success. An unparseable first reply dismisses the dialog and toasts a failure.
         */
        public void run() {
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	Gson gson = new Gson();
        	params.add(new BasicNameValuePair("weibo_id", uid));
			String result = HttpFormUtil.postUrl("weiboCheck", params,
					"get");
			if(cancelled){
				return;
			}
			 ResultVO mResultVO = gson.fromJson(result, ResultVO.class);
			 if(mResultVO == null){
				 runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
					}
				 });
				 return;
			 }
			 switch (mResultVO.state) {
			 
			 	case -1:
                    runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
						}
                    });
			 		break;
			 	case 0://直接登录
			 		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		        	params1.add(new BasicNameValuePair("weibo_id", uid));
                    params1.add(new BasicNameValuePair("token_key", token));
                    params1.add(new BasicNameValuePair("expires_in", expires_in));
                    // Login sends the token together with the app version, device address and
                    // platform version.
                    params1.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(FriendListActivity.this).versionName));
                    params1.add(new BasicNameValuePair("mark", DeviceUtil.getLocalMacAddress(FriendListActivity.this)));
                    params1.add(new BasicNameValuePair("p_version", DeviceUtil.getSDKVserionName()));
                    params1.add(new BasicNameValuePair("p_state", getString(R.string.p_state)));
					String json = HttpFormUtil.postUrl("checkLogin", params1, "get");
					if(cancelled){
						return;
					}
					if(TextUtils.isEmpty(json)){
						handlers.sendEmptyMessage(3);
					}else{
						vo = new LoginVO();
						// vo is written before the message is sent, so case 83 reads this reply.
						vo = gson.fromJson(json, LoginVO.class);
						handlers.sendEmptyMessage(83);
					}
			 		break;
			 	case 1://注册
			 		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			 		params2.add(new BasicNameValuePair("weibo_id", uid));
                    params2.add(new BasicNameValuePair("token_key", token));
                    params2.add(new BasicNameValuePair("expires_in", expires_in));
                    params2.add(new BasicNameValuePair("sex", sex));
                    params2.add(new BasicNameValuePair("iconUrl", iconUrl));
                    params2.add(new BasicNameValuePair("intro", intro));
                    params2.add(new BasicNameValuePair("weiboname", weiboname));
                    String jsons = HttpFormUtil.postUrl("simplelogin", params2, "get");
                    if(cancelled){
                        return;
                    }
                    NewUserRegVO vo = gson.fromJson(jsons, NewUserRegVO.class);
                    // Registration counts as successful only with a positive id; the global user
                    // fields and stored preferences are set here, off the main thread, before
                    // message 2 moves on.
                    if(vo!=null && vo.getId()>0){
                        Global.u_token = vo.getU_token();                             //设置u_token值        
                        Global.userInfo.birthday="0";                                     //设置出生年月值
                        Global.userInfo.userid = vo.getId()+"";
                        Global.userInfo.id = vo.getId()+"";                                 //设置用户ID值
                        Global.userInfo.nickname = weiboname;                        //设置昵称值
                        // Integer.valueOf throws if sex is not numeric text.
                        Global.userInfo.sex = Integer.valueOf(sex);                                   //设置用户性别值
                        PreferenceUtil.saveUserPwdToShared(mContext,"", weiboname, "",vo.getId()+"",vo.getU_token());
                        handlers.sendEmptyMessageDelayed(2, 1000);
                    }else{
                        runOnUiThread(new Runnable() {
						
							@Override
							public void run() {
								Toast.makeText(FriendListActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							}
                        });
                    }
			 		break;
			 	default:
			 		break;
			 }
        }
    }
}
