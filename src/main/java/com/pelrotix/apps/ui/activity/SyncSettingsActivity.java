/*
 * Shows the bind state of four social accounts and lets the user bind or unbind each one; the
 * handler's arg1 codes are 1 for renren, 2 for sina, 3 for tencent and 4 for qzone. Tapping a
 * row's label either opens WeiboUtils authorization and, on a token, posts a bind, or asks for
 * confirmation and posts a clear with an empty TokenVO. Each post runs on a
 * POST_WEIBO_STATE_INTERFACE thread whose callback sends a Message to handle, with what 0 for
 * success or 1 for failure and arg1 for the account code. On success the handler repaints the row
 * from the Global.switchvo token key and saves the row's state field to Global.switchvo, user
 * preferences and the switch flag. On failure it flips that field back, so every caller must set
 * the field before starting the thread.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.utils.AdaptiveUtil;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;

public class SyncSettingsActivity extends Activity{
	
	private String userid;
	private TextView sina_txt;
	private TextView tencent_txt;
	private TextView qzone_txt;
	private TextView renren_txt;
	private ImageView sina_img;
	private ImageView tencent_img;
	private ImageView qzone_img;
	private ImageView renren_img;
	private TextView bangdin_txt1;
	private TextView bangdin_txt2;
	private TextView bangdin_txt3;
	private TextView bangdin_txt4;
	private ProgressDialog mPrgoress;
	
	/**
	 * Per-account switch values, 1 on and 0 off, copied from Global.switchvo in onCreate and
	 * changed before each post; the handler saves them on success and flips them back on failure.
	 */
	private int xinlang_state;
	private int tengxun_state;
	private int qqkongjian_state;
	private int renrenwang_state;
	/**
	 * Created with no Looper argument while the activity is built, so it is tied to the main
	 * thread; handleMessage can therefore touch views even though the messages come from worker
	 * threads.
	 */
	Handler handle = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://执行成功
				switch (msg.arg1) {
				case 1://人人
					// The row's look follows whether Global.switchvo holds a non-empty token key,
					// not the state field, so after a bind or clear the row shows whatever token
					// key Global.switchvo holds when this message arrives.
					if(Global.switchvo.renren_token_key != null && !"".equals(Global.switchvo.renren_token_key)){
			        	renren_img.setBackgroundResource(R.drawable.ico_set_sns_renren_open);
			        	renren_txt.setTextColor(Color.parseColor("#FFFFFF"));
			        	bangdin_txt4.setTextColor(Color.parseColor("#FFFFFF"));
			        	bangdin_txt4.setText("取消绑定");
			        }else{//未绑定人人
			        	renren_img.setBackgroundResource(R.drawable.ico_set_sns_renren_close);
			        	renren_txt.setTextColor(Color.parseColor("#808080"));
			        	bangdin_txt4.setTextColor(Color.parseColor("#808080"));
			        	bangdin_txt4.setText("绑定帐号");
			        }
					
					// renrenwang_state was set to 1 by the bind callback or 0 by the unbind dialog
					// before the request started; here it is written to three stores, the last
					// under the key "renren_switch".
					if(renrenwang_state == 1){
						Global.switchvo.weibo_renrenSwitch = 1;
						BussinessUtil.setUserSharePreferences("weibo_renrenSwitch", 1);
						BussinessUtil.setSwitchFlag("renren_switch", 1);	
					}else{
						Global.switchvo.weibo_renrenSwitch = 0;
						BussinessUtil.setUserSharePreferences("weibo_renrenSwitch", 0);
						BussinessUtil.setSwitchFlag("renren_switch", 0);
					
					}
					break;
				case 2://新浪
					if(Global.switchvo.sina_token_key != null && !"".equals(Global.switchvo.sina_token_key)){
			        	sina_img.setBackgroundResource(R.drawable.ico_set_sns_sina_open);
			        	sina_txt.setTextColor(Color.parseColor("#FFFFFF"));
			        	bangdin_txt1.setTextColor(Color.parseColor("#FFFFFF"));
			        	bangdin_txt1.setText("取消绑定");
			        	// The builder is one field reused across successes; each pass sets the
			        	// title, message and both buttons again, replacing the earlier ones.
			        	if (builder == null) {
							builder = new AlertDialog.Builder(SyncSettingsActivity.this);
						}
						// 设置对话框
						builder.setTitle("关注拍秀？");
						builder.setMessage("关注拍秀，方便第一时间得到线下活动等信息！");
						builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								//请求关注拍秀接口
								new SinaAttention().start();
								dialog.cancel();
								return;
							}
						});
						builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
								return;
							}
						});
						AlertDialog alert = builder.create(); // 建立对话框
						// The bind answer may come after the user has left the screen.
						if (!isFinishing()) {
							alert.show();
						}
			        	
			        }else{//未绑定新浪
			        	sina_img.setBackgroundResource(R.drawable.ico_set_sns_sina_close);
			        	sina_txt.setTextColor(Color.parseColor("#808080"));
			        	bangdin_txt1.setTextColor(Color.parseColor("#808080"));
			        	bangdin_txt1.setText("绑定帐号");
			        }
					
					// Same persistence as the renren case, under "weibo_sinalSwitch" in both
					// preference stores.
					if(xinlang_state == 1){
						Global.switchvo.weibo_sinalSwitch = 1;
						BussinessUtil.setUserSharePreferences("weibo_sinalSwitch", 1);
						BussinessUtil.setSwitchFlag("weibo_sinalSwitch", 1);
					}else{
						Global.switchvo.weibo_sinalSwitch = 0;
						BussinessUtil.setUserSharePreferences("weibo_sinalSwitch", 0);
						BussinessUtil.setSwitchFlag("weibo_sinalSwitch", 0);
					}
					break;
				case 3://腾讯
					if(Global.switchvo.tencent_token_key != null && !"".equals(Global.switchvo.tencent_token_key)){
			        	tencent_img.setBackgroundResource(R.drawable.ico_set_sns_tqq_open);
			        	tencent_txt.setTextColor(Color.parseColor("#FFFFFF"));
			        	bangdin_txt2.setTextColor(Color.parseColor("#FFFFFF"));
			        	bangdin_txt2.setText("取消绑定");
			        }else{//未绑定腾讯
			        	tencent_img.setBackgroundResource(R.drawable.ico_set_sns_tqq_close);
			        	tencent_txt.setTextColor(Color.parseColor("#808080"));
			        	bangdin_txt2.setTextColor(Color.parseColor("#808080"));
			        	bangdin_txt2.setText("绑定帐号");
			        }
					
					if(tengxun_state == 1){
						Global.switchvo.weibo_tencentSwitch = 1;
						BussinessUtil.setUserSharePreferences("weibo_tencentSwitch", 1);
						BussinessUtil.setSwitchFlag("weibo_tencentSwitch", 1);
					}else{
						Global.switchvo.weibo_tencentSwitch = 0;
						BussinessUtil.setUserSharePreferences("weibo_tencentSwitch", 0);
						BussinessUtil.setSwitchFlag("weibo_tencentSwitch", 0);
					}
					break;
				case 4://qq空间
					if(Global.switchvo.qzone_token_key != null && !"".equals(Global.switchvo.qzone_token_key)){
			        	qzone_img.setBackgroundResource(R.drawable.ico_set_sns_qzone_open);
			        	qzone_txt.setTextColor(Color.parseColor("#FFFFFF"));
			        	bangdin_txt3.setTextColor(Color.parseColor("#FFFFFF"));
			        	bangdin_txt3.setText("取消绑定");
			        }else{//未绑定QQ空间
			        	qzone_img.setBackgroundResource(R.drawable.ico_set_sns_qzone_close);
			        	qzone_txt.setTextColor(Color.parseColor("#808080"));
			        	bangdin_txt3.setTextColor(Color.parseColor("#808080"));
			        	bangdin_txt3.setText("绑定帐号");
			        }
					
					if(qqkongjian_state == 1){
						Global.switchvo.qzone_switch = 1;
						BussinessUtil.setUserSharePreferences("qzone_switch", 1);
						BussinessUtil.setSwitchFlag("qzone_switch", 1);			
					}else{
						Global.switchvo.qzone_switch = 0;
						BussinessUtil.setUserSharePreferences("qzone_switch", 0);
						BussinessUtil.setSwitchFlag("qzone_switch", 0);
					}
					break;
				default:
					break;
				}
				// The progress dialog is shown by the bind callback or the unbind confirmation
				// before the thread starts, and is closed here for any arg1, including unknown
				// codes.
				mPrgoress.cancel();
				GlobalUtil.shortToast(SyncSettingsActivity.this,"请求成功!");
				break;
			// Undoes the optimistic change made before posting: a failed sina bind set
			// xinlang_state to 1 and this turns it back to 0; rows and stored switches stay as
			// they were.
			case 1://执行失败，恢复原状态
				switch (msg.arg1) {
				case 1:
					if(renrenwang_state == 1){
						renrenwang_state = 0;
					}else{
						renrenwang_state = 1;
					}
					break;
				case 2:
					if(xinlang_state == 1){
						xinlang_state = 0;
					}else{
						xinlang_state = 1;
					}
					break;
				case 3:
					if(tengxun_state == 1){
						tengxun_state = 0;
					}else{
						tengxun_state = 1;
					}
					break;
				case 4:
					if(qqkongjian_state == 1){
						qqkongjian_state = 0;
					}else{
						qqkongjian_state = 1;
					}
					break;
				default:
					break;
				}
				mPrgoress.cancel();
				GlobalUtil.shortToast(SyncSettingsActivity.this,"请求失败!");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Lazily created on the first successful sina bind, then kept for later ones.
	 */
	private AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_settingslayout);
		AdaptiveUtil.getAdaptiveUtil (this);
		// userid stays null when the intent carries no extras.
		if (this.getIntent().getExtras() != null) {
			this.userid = this.getIntent().getExtras().getString("userid");
		}
		// State fields are copied before init runs, because init reads them and clears those whose
		// account has no token key.
		xinlang_state = Global.switchvo.weibo_sinalSwitch;
		tengxun_state = Global.switchvo.weibo_tencentSwitch;
		qqkongjian_state = Global.switchvo.qzone_switch;
		renrenwang_state = Global.switchvo.weibo_renrenSwitch;
		init();
	}
	
	/**
	 * 初始化
	 */
	public void init() {
		// 表头初始化
		TextView txt = (TextView) this.findViewById(R.id.title);
		txt.setText("社区配置");
		Button pre = (Button) this.findViewById(R.id.previousBtn);
		// 网络请求对话框
		mPrgoress = new ProgressDialog(this);
		// Cancelable, so the user can close the spinner before the handler's cancel call arrives.
		mPrgoress.setCancelable(true);
		mPrgoress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//针对新浪，腾讯，QZONE的过期检查
		BussinessUtil.checkQZONEWeiBoOverTime(SyncSettingsActivity.this);
		bangdin_txt1 = (TextView) this.findViewById(R.id.bangding_state1);
		bangdin_txt2 = (TextView) this.findViewById(R.id.bangding_state2);
		bangdin_txt3 = (TextView) this.findViewById(R.id.bangding_state3);
		bangdin_txt4 = (TextView) this.findViewById(R.id.bangding_state4);
		
		
		sina_txt = (TextView)this.findViewById(R.id.sina_name);
		tencent_txt = (TextView)this.findViewById(R.id.tencent_name);
		qzone_txt = (TextView)this.findViewById(R.id.qzone_name);
		renren_txt = (TextView)this.findViewById(R.id.renren_name);
		
		sina_img = (ImageView)this.findViewById(R.id.sina_img);
		// Each of the four icons gets the same width and height from AdaptiveUtil, then is
		// invalidated to redraw at that size.
		sina_img.getLayoutParams().width = AdaptiveUtil.SyncSettingsActivityClass.getIconWidth(this);
		sina_img.getLayoutParams().height = AdaptiveUtil.SyncSettingsActivityClass.getIconHeight(this);
		sina_img.invalidate();
		tencent_img = (ImageView)this.findViewById(R.id.tencent_img);
		tencent_img.getLayoutParams().width = AdaptiveUtil.SyncSettingsActivityClass.getIconWidth(this);
		tencent_img.getLayoutParams().height = AdaptiveUtil.SyncSettingsActivityClass.getIconHeight(this);
		tencent_img.invalidate();
		qzone_img = (ImageView)this.findViewById(R.id.qzone_img);
		qzone_img.getLayoutParams().width = AdaptiveUtil.SyncSettingsActivityClass.getIconWidth(this);
		qzone_img.getLayoutParams().height = AdaptiveUtil.SyncSettingsActivityClass.getIconHeight(this);
		qzone_img.invalidate();
		renren_img = (ImageView)this.findViewById(R.id.renren_img);
		renren_img.getLayoutParams().width = AdaptiveUtil.SyncSettingsActivityClass.getIconWidth(this);
		renren_img.getLayoutParams().height = AdaptiveUtil.SyncSettingsActivityClass.getIconHeight(this);
		renren_img.invalidate();
		
		// Initial paint: a non-empty token key means bound, with white text and an unbind label;
		// otherwise the row is grey with a bind label.
		if(Global.switchvo.sina_token_key != null && !"".equals(Global.switchvo.sina_token_key)){
        	sina_img.setBackgroundResource(R.drawable.ico_set_sns_sina_open);
        	sina_txt.setTextColor(Color.parseColor("#FFFFFF"));
        	bangdin_txt1.setTextColor(Color.parseColor("#FFFFFF"));
        	bangdin_txt1.setText("取消绑定");
        }else{//未绑定新浪
        	sina_img.setBackgroundResource(R.drawable.ico_set_sns_sina_close);
        	sina_txt.setTextColor(Color.parseColor("#808080"));
        	bangdin_txt1.setTextColor(Color.parseColor("#808080"));
        	bangdin_txt1.setText("绑定帐号");
        	// An unbound account cannot keep its switch on, so a value of 1 is reset to 0 in both
        	// Global.switchvo and the field; unlike the handler, this does not write preferences
        	// or the switch flag.
        	if(xinlang_state == 1){
        		Global.switchvo.weibo_sinalSwitch = 0;
        		xinlang_state = 0;
        	}
        }
        //腾讯微博
        if(Global.switchvo.tencent_token_key != null && !"".equals(Global.switchvo.tencent_token_key)){
        	tencent_img.setBackgroundResource(R.drawable.ico_set_sns_tqq_open);
        	tencent_txt.setTextColor(Color.parseColor("#FFFFFF"));
        	bangdin_txt2.setTextColor(Color.parseColor("#FFFFFF"));
        	bangdin_txt2.setText("取消绑定");
        }else{//未绑定腾讯
        	tencent_img.setBackgroundResource(R.drawable.ico_set_sns_tqq_close);
        	tencent_txt.setTextColor(Color.parseColor("#808080"));
        	bangdin_txt2.setTextColor(Color.parseColor("#808080"));
        	bangdin_txt2.setText("绑定帐号");
        	if(tengxun_state == 1){
        		Global.switchvo.weibo_tencentSwitch = 0;
        		tengxun_state = 0;
        	}
        }
        //QQ空间
        if(Global.switchvo.qzone_token_key != null && !"".equals(Global.switchvo.qzone_token_key)){
        	qzone_img.setBackgroundResource(R.drawable.ico_set_sns_qzone_open);
        	qzone_txt.setTextColor(Color.parseColor("#FFFFFF"));
        	bangdin_txt3.setTextColor(Color.parseColor("#FFFFFF"));
        	bangdin_txt3.setText("取消绑定");
        }else{//未绑定QQ空间
        	qzone_img.setBackgroundResource(R.drawable.ico_set_sns_qzone_close);
        	qzone_txt.setTextColor(Color.parseColor("#808080"));
        	bangdin_txt3.setTextColor(Color.parseColor("#808080"));
        	bangdin_txt3.setText("绑定帐号");
        	if(qqkongjian_state == 1){
        		Global.switchvo.qzone_switch = 0;
        		qqkongjian_state = 0;
        	}
        }
        //人人网
        if(Global.switchvo.renren_token_key != null && !"".equals(Global.switchvo.renren_token_key)){
        	renren_img.setBackgroundResource(R.drawable.ico_set_sns_renren_open);
        	renren_txt.setTextColor(Color.parseColor("#FFFFFF"));
        	bangdin_txt4.setTextColor(Color.parseColor("#FFFFFF"));
        	bangdin_txt4.setText("取消绑定");
        }else{//未绑定人人
        	renren_img.setBackgroundResource(R.drawable.ico_set_sns_renren_close);
        	renren_txt.setTextColor(Color.parseColor("#808080"));
        	bangdin_txt4.setTextColor(Color.parseColor("#808080"));
        	bangdin_txt4.setText("绑定帐号");
        	if(renrenwang_state == 1){
        		Global.switchvo.weibo_renrenSwitch = 0;
        		renrenwang_state = 0;
        	}
        }
        
		bangdin_txt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty token key means not bound, so a tap starts binding; otherwise it
				// asks to unbind.
				if(Global.switchvo.sina_token_key == null || "".equals(Global.switchvo.sina_token_key)){//新浪允许绑定
					// Without a network the tap ends here with a toast, before any authorization
					// screen opens.
					if (!NetworkUtil.isNetworkAvailable(SyncSettingsActivity.this.getApplicationContext())) {
						GlobalUtil.shortToast(SyncSettingsActivity.this, "网络错误，请检查网络!");
						return;
					}
					//弹出进度条
					mPrgoress.setMessage("正在绑定...");
					// Code 2 asks WeiboUtils for the sina flow; the same number is passed as arg1
					// to the post thread below.
					WeiboUtils.show(SyncSettingsActivity.this,2,new WeiboUtils.WeiboCallBack() {
						@Override
						public void onCallback(TokenVO token) {
							// A token with a null token value does nothing; the state is set to 1
							// before the thread starts so the handler can save it or flip it back.
							// onError is empty, so no spinner or toast follows an authorization
							// error.
							if(token.token != null){
								mPrgoress.show();
								xinlang_state = 1;
					        	// The false flag makes this a bind post, not a clear.
					        	new POST_WEIBO_STATE_INTERFACE(token,"sina",false,2).start();
							}
						}
						@Override
						public void onError() {
							
						}
					});
				}else{//新浪取消绑定
					// The spinner is shown only if the user confirms in dialog.
					mPrgoress.setMessage("正在取消绑定...");
					dialog(1);
				}
			}
		});
		bangdin_txt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Global.switchvo.tencent_token_key == null || "".equals(Global.switchvo.tencent_token_key)){//腾讯允许绑定
					if (!NetworkUtil.isNetworkAvailable(SyncSettingsActivity.this.getApplicationContext())) {
						GlobalUtil.shortToast(SyncSettingsActivity.this, "网络错误，请检查网络!");
						return;
					}
					//弹出进度条
					mPrgoress.setMessage("正在绑定...");
					// Same flow as sina, with code 3 and type "qq".
					WeiboUtils.show(SyncSettingsActivity.this,3,new WeiboUtils.WeiboCallBack() {
						@Override
						public void onCallback(TokenVO token) {		
							if(token.token != null){
								mPrgoress.show();
					        	tengxun_state = 1;
					        	new POST_WEIBO_STATE_INTERFACE(token,"qq",false,3).start();
							}
						}
						public void onError() {
							
						}
					});
				}else{//腾讯取消绑定
					mPrgoress.setMessage("正在取消绑定...");
					dialog(2);
				}
			}
		});
		bangdin_txt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Global.switchvo.qzone_token_key == null || "".equals(Global.switchvo.qzone_token_key)){//QQ空间允许绑定
					if (!NetworkUtil.isNetworkAvailable(SyncSettingsActivity.this.getApplicationContext())) {
						GlobalUtil.shortToast(SyncSettingsActivity.this, "网络错误，请检查网络!");
						return;
					}
					//弹出进度条
					mPrgoress.setMessage("正在绑定...");
					// Same flow as sina, with code 4 and type "zone".
					WeiboUtils.show(SyncSettingsActivity.this,4,new WeiboUtils.WeiboCallBack() {
						@Override
						public void onCallback(TokenVO token) {		
							if(token.token != null){
								mPrgoress.show();
								qqkongjian_state = 1;
					        	new POST_WEIBO_STATE_INTERFACE(token,"zone",false,4).start();
							}
						}
						@Override
						public void onError() {
							
						}
					});
				}else{//QQ空间取消绑定
					mPrgoress.setMessage("正在取消绑定...");
					dialog(3);
				}
			}
		});
		bangdin_txt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Global.switchvo.renren_token_key == null || "".equals(Global.switchvo.renren_token_key)){//人人允许绑定
					if (!NetworkUtil.isNetworkAvailable(SyncSettingsActivity.this.getApplicationContext())) {
						GlobalUtil.shortToast(SyncSettingsActivity.this, "网络错误，请检查网络!");
						return;
					}
					//弹出进度条
					mPrgoress.setMessage("正在绑定...");
					// Same flow as sina, with code 1 and type "renren".
					WeiboUtils.show(SyncSettingsActivity.this,1,new WeiboUtils.WeiboCallBack() {
						@Override
						public void onCallback(TokenVO token) {		
							if(token.token != null){
								mPrgoress.show();
								renrenwang_state = 1;
					        	new POST_WEIBO_STATE_INTERFACE(token,"renren",false,1).start();
							}
						}
						@Override
						public void onError() {
							
						}
					});
				}else{//人人取消绑定
					mPrgoress.setMessage("正在取消绑定...");
					dialog(4);
				}
			}
		});
		//返回
		pre.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SyncSettingsActivity.this.finish();
			}	
		});
	}
	/**
	 * Asks before unbinding; type uses its own numbering, 1 sina, 2 tencent, 3 qzone, 4 renren,
	 * which maps to handler codes 2, 3, 4 and 1.
	 */
	public void dialog(int type){
		final int types =  type;
		// 确认对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要取消绑定吗？");
        //确认按钮监听器
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An empty TokenVO is sent with isClear true, so the post carries no token.
				TokenVO token = new TokenVO();
				if(types == 1){
					mPrgoress.show();
			        //模拟请求,以便移除在服务器的token_key值
					xinlang_state = 0;
			        new POST_WEIBO_STATE_INTERFACE(token,"sina",true,2).start();
				}else if(types == 2){
					mPrgoress.show();
			        //模拟请求,以便移除在服务器的token_key值
					tengxun_state = 0;
		        	new POST_WEIBO_STATE_INTERFACE(token,"qq",true,3).start();
				}else if(types == 3){
					mPrgoress.show();
			        //模拟请求,以便移除在服务器的token_key值
					qqkongjian_state = 0;
		        	new POST_WEIBO_STATE_INTERFACE(token,"zone",true,4).start();
				}else if(types == 4){
					mPrgoress.show();
			        //模拟请求,以便移除在服务器的token_key值
					renrenwang_state = 0;
		        	new POST_WEIBO_STATE_INTERFACE(token,"renren",true,1).start();
				}
				dialog.dismiss();
			}
		});
		// 取消
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create(); // 建立对话框
		alert.show(); // 显示对话框
	}
	//提交绑定或取消绑定状态
	class POST_WEIBO_STATE_INTERFACE extends Thread{
		boolean isClear;
		TokenVO token;
		String type;
		int whitch;
		public POST_WEIBO_STATE_INTERFACE(TokenVO token, String type,boolean isClear,int whitch) {
			this.isClear = isClear;
			this.token = token;
			this.type = type; 
			this.whitch = whitch;
		};
		public void run() {
			// The post runs on this thread; the callback may run on any thread, so its results go
			// through handle, never straight to views.
			WeiboPostUtils.post(SyncSettingsActivity.this,type, token, isClear, new WeiboPostUtils.CallBack() {
				@Override
				public void onCallback(ResultVO reslutvo) {
					LogUtil.print("onCallback");
					//结果为"0"表示成功
					if("0".equals(reslutvo.result)){
						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg1 = whitch;
						handle.sendMessage(msg);
					}else{
						Message msg = Message.obtain();
						msg.what = 1;
						msg.arg1 = whitch;
						handle.sendMessage(msg);
					}
				}
			});
		};
	}
	
	//针对该新浪关注拍秀
	public class SinaAttention extends Thread{
		public void run() {
			WeiboUtils.followPixShow(SyncSettingsActivity.this);
		}
	}
}
