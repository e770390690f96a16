/*
 * Lets the user share a photo, an album or a travel summary to up to four social networks, or post
 * a picture directly to Sina Weibo. onCreate reads the intent extras and picks a layout by
 * intoState. With 0, drawLayout sets each network's *_state flag from the token keys in
 * Global.switchvo, and the submit button starts a background request to the app server that
 * carries backWeiBoType's bitmask. With 1, drawLayoutForMyScanning uploads through StatusesAPI
 * with this activity as the RequestListener. Background work reports back through handle, whose
 * message codes pick a toast.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.ShareUserChangeCitysVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboDeliver;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 该类主要用来对照片或专辑进行分享
 *
 */
public class CommunityActivity extends Activity implements RequestListener {
	/**
	 * Its height is set from the screen width by both layout methods, so the row scales with the
	 * device.
	 */
	private LinearLayout pic_messagelinear;// 该对象后期处理图片大小
	private ImageView picImage;// 该对象显示展示图片
	private EditText picText;// 该对象分享时输入内容
	private Button sinabtn;// 新浪微博按钮
	private Button tqqbtn;// 腾讯微博按钮
	private Button qzonebtn;// 腾讯空间按钮
	private Button renrenbtn;// 人人网按钮
	/**
	 * Used only for the counter label, which shows this value minus the typed length; for example,
	 * 12 typed characters show "128字".
	 */
	private int the_textnum = 140;// 该变量设置可输入内容的总个数
	/**
	 * Each *_state is 1 when that network is selected and 0 otherwise. drawLayout resets all four
	 * from the stored tokens, the buttons toggle them, and backWeiBoType folds them into one
	 * number.
	 */
	private int sina_state = 1;// 该标量设置新浪微博分享是否可用
	private int qq_state = 1;// 该标量设置腾讯微博分享是否可用
	private int qzone_state = 1;// 该标量设置腾讯空间分享是否可用
	private int renren_state = 1;// 该标量设置人人网分享是否可用
	
	private String weibo_description;// 该变量存取用户分享时输入的内容
	private Button submitbtn;// 该按钮触发分享事件
	private String photoid;// 该变量存储分享内容时对应的照片id
	private String userid;// 该变量存储分享内容时对应的用户id
	private String pic_link;// 该变量把图片传到该界面来
	private int albumid;// 该变量存储传递过来的专辑id
	/**
	 * 1 sends an album share through shareLinkThread, and 0 sends a photo share through
	 * sharePhotoThread; onCreate sets it from photoid.
	 */
	private int shareState = 0;// 判断是专辑还是图片分享
	private int intoState = 0;// 0为拍照分享；1是我用拍秀分享
	private byte[] imageStream;// 用来接受主图byte[]
	private ImageDownloader iconDownloader;
	private Bitmap defaultIcon = null;
	private boolean isUserChange;
	String shareContent = null;
	String shareTitle = null;
	String shareUrl = null;
	
	/**
	 * This handler is created with the default constructor while the activity is built on the main
	 * thread, so worker threads can send it codes and the toasts still run on the UI thread. Codes
	 * 0/1 are send results, 2/3 are share results and 4/5 are binding results.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GlobalUtil.shortToast(CommunityActivity.this, "发送成功!");
				break;
			case 1:
				GlobalUtil.shortToast(CommunityActivity.this, "发送失败!");
				break;
			case 2:
				GlobalUtil.shortToast(CommunityActivity.this, "转发成功!");
				break;
			case 3:
				GlobalUtil.shortToast(CommunityActivity.this, "转发失败!");
				break;
			case 4:
				GlobalUtil.shortToast(CommunityActivity.this, "绑定成功!");
				break;
			case 5:
				GlobalUtil.shortToast(CommunityActivity.this, "绑定失败!");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_layout);
		// The launching intent must carry an extras bundle, because getExtras() returns null
		// otherwise and the next calls would throw. Global.userInfo must already be filled in.
		userid = Global.userInfo.id;
		photoid = getIntent().getExtras().getString("photoid");
		albumid = getIntent().getExtras().getInt("albumid");
		pic_link = getIntent().getExtras().getString("pic_link");
		intoState = getIntent().getIntExtra("intoState", 0);
		imageStream = getIntent().getByteArrayExtra("pic_stream");
		isUserChange = getIntent().getBooleanExtra("isUserChange", false);
		// This fallback image is given to the downloader and is also shown when no picture bytes
		// were passed.
		defaultIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.no_upload_head);
		// An intoState other than 0 or 1 builds no layout, so no buttons get listeners.
		switch(intoState){
		case 0:
			iconDownloader = new ImageDownloader(this, defaultIcon,Global.defaultImgDir);
			iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
			iconDownloader.setThread(Thread.currentThread());
			// A missing photoid or "0" means an album share, for example when the caller passes
			// only albumid.
			if (photoid == null || "0".equals(photoid)) {
				shareState = 1;
			} else {
				shareState = 0;
			}
			drawLayout();
			break;
		case 1:
			drawLayoutForMyScanning();
			break;
		}
		
	}
	
	/**
	 * Only the Sina button stays visible here, because this path always posts through Sina's
	 * StatusesAPI with WeiboDeliver.accessToken and sends the result to this activity's
	 * RequestListener methods.
	 */
	private void drawLayoutForMyScanning(){
		Button returnbtn = (Button) findViewById(R.id.returnBtn);
		submitbtn = (Button) findViewById(R.id.submitBtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		submitbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The API object is built on each click, so it uses whatever access token is
				// current at that moment.
				StatusesAPI api=new StatusesAPI(WeiboDeliver.accessToken);
				weibo_description=picText.getText().toString();
				// Empty text shows a toast and sends nothing. Otherwise the picture saved under
				// the user's id in Global.defaultImgDir is uploaded together with the text.
				if (TextUtils.isEmpty(weibo_description)) {
					Toast.makeText(CommunityActivity.this, "请输入内容!",Toast.LENGTH_LONG).show();
				} else if (!TextUtils.isEmpty(Global.defaultImgDir
						+ Global.userInfo.id + ".png")) {
					api.upload(weibo_description, Global.defaultImgDir
							+ Global.userInfo.id + ".png", "90.0", "90.0",CommunityActivity.this);
					Toast.makeText(CommunityActivity.this, "api访问请求已执行，请等待结果",Toast.LENGTH_LONG).show();
				// The screen closes right after the request is queued; the SDK's answer arrives
				// later in onComplete.
				CommunityActivity.this.finish();
				} else
				api.update(weibo_description, "90.0", "90.0",CommunityActivity.this);

			}
		});

		pic_messagelinear = (LinearLayout) findViewById(R.id.pic_messagelinear);
		// For example, on a 720px-wide screen with density 2: dip2px(20) is 40, so the height is
		// (720-40)/3 = 226px. The square image below uses dip2px(30) = 60, giving (720-60)*5/17 =
		// 194px per side.
		pic_messagelinear.getLayoutParams().height = (Global.screen_width - dip2px(
				this, 20)) / 3;
		pic_messagelinear.invalidate();
		picImage = (ImageView) findViewById(R.id.picImage);
		picImage.getLayoutParams().width = (Global.screen_width - dip2px(this, 30)) * 5 / 17;
		picImage.getLayoutParams().height = (Global.screen_width - dip2px(this, 30)) * 5 / 17;
		picImage.invalidate();
		// Bytes2Bimap returns null for an empty array, and decodeByteArray returns null for bytes
		// it cannot decode. In either case the default icon is shown instead.
		Bitmap bit = Bytes2Bimap(imageStream);
		if (bit != null)
			picImage.setBackgroundDrawable(new BitmapDrawable(bit));
		else
			picImage.setBackgroundDrawable(new BitmapDrawable(defaultIcon));
		picText = (EditText) findViewById(R.id.picText);
		// Puts the cursor after any text the field already holds.
		picText.setSelection(picText.getText().length());
		sinabtn = (Button) findViewById(R.id.sinabtn);
		tqqbtn = (Button) findViewById(R.id.tqqbtn);
		tqqbtn.setVisibility(View.INVISIBLE);
		qzonebtn = (Button) findViewById(R.id.qzonebtn);
		qzonebtn.setVisibility(View.INVISIBLE);
		renrenbtn = (Button) findViewById(R.id.renrenbtn);
		renrenbtn.setVisibility(View.INVISIBLE);
		final TextView txtnum = (TextView) findViewById(R.id.txtnum);
		
		sinabtn.getBackground().setAlpha(100);
		// Shows the Sina icon as selected, since this path posts only to Sina.
		sinabtn.setBackgroundResource(R.drawable.ico_sns_sina_open);

		picText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputed on every edit from the full text length, so pasting or deleting a
				// block keeps the counter correct.
				txtnum.setText(String.valueOf(the_textnum - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 将Bytes转换为Bitmap
	 * 
	 * @param b
	 * @return
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null, so the caller falls back to the default icon.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return null;
	}

	/**
	 * 判断新浪，qq，空间，人人的分享状态。新浪-1 腾讯-2 人人-4 qq空间-8
	 */
	private int backWeiBoType() {
		// Builds a bitmask from the selected networks: Sina 1, Tencent 2, Renren 4, QZone 8. For
		// example, Sina plus QZone gives 9, all four give 15 and none gives 0. The share threads
		// call this when they run, so it reads the flags as they are at that time.
		int weibotype = 0;
		if (sina_state == 1) {
			weibotype = weibotype + 1;
		}
		if (qq_state == 1) {
			weibotype = weibotype + 2;
		}
		if (qzone_state == 1) {
			weibotype = weibotype + 8;
		}
		if (renren_state == 1) {
			weibotype = weibotype + 4;
		}
		return weibotype;
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 15dp at density
		// 1.5 is 22.5 + 0.5 = 23.0, which gives 23px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Sets up the layout for the server-side share path; onCreate calls it only when intoState is
	 * 0, which is also the only case that creates iconDownloader.
	 */
	private void drawLayout() {
		Button returnbtn = (Button) findViewById(R.id.returnBtn);
		submitbtn = (Button) findViewById(R.id.submitBtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		submitbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is read at click time. The worker reads this field and the state flags
				// when it runs, and its result is toasted through handle after the screen has
				// already closed.
				weibo_description = picText.getText().toString();
				// The travel summary share takes precedence over the album or photo choice made in
				// onCreate.
				if(isUserChange){
					new requestShareChange().execute();
				}else if (shareState == 1) {
					new shareLinkThread().start();
				} else {
					new sharePhotoThread().start();
				}
				finish();
			}
		});

		pic_messagelinear = (LinearLayout) findViewById(R.id.pic_messagelinear);
		pic_messagelinear.getLayoutParams().height = (Global.screen_width - dip2px(
				this, 20)) / 3;
		pic_messagelinear.invalidate();
		picImage = (ImageView) findViewById(R.id.picImage);
		picImage.getLayoutParams().width = (Global.screen_width - dip2px(this, 30)) * 5 / 17;
		picImage.getLayoutParams().height = (Global.screen_width - dip2px(this, 30)) * 5 / 17;
		picImage.invalidate();
		// The picture is fetched only when a link was passed; otherwise the view keeps its layout
		// default.
		if(!TextUtils.isEmpty(pic_link)){
			iconDownloader.download(pic_link, picImage);
		}
		picText = (EditText) findViewById(R.id.picText);
		if(isUserChange){
			// The travel summary share prefills the text with the user's place and trip counts,
			// and hides the picture because none is sent.
			picText.setText("我用拍秀来记录足迹,目前已去过"+Global.userInfo.placeNum+"个地区,共出行"+Global.userInfo.changeNum+"次");
			picImage.setVisibility(View.GONE);
		}
		sinabtn = (Button) findViewById(R.id.sinabtn);
		tqqbtn = (Button) findViewById(R.id.tqqbtn);
		qzonebtn = (Button) findViewById(R.id.qzonebtn);
		renrenbtn = (Button) findViewById(R.id.renrenbtn);
		final TextView txtnum = (TextView) findViewById(R.id.txtnum);

		picText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				txtnum.setText(String.valueOf(the_textnum - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//判断用户token是否是空，如果是空，状态为不分享。如果不为空，那么状态可以进行分享
		if (Global.switchvo.sina_token_key == null
				|| "".equals(Global.switchvo.sina_token_key)) {
			// A network without a token starts unselected, so backWeiBoType leaves its bit out.
			sinabtn.setBackgroundResource(R.drawable.ico_sns_sina);
			sina_state = 0;
		} else {
			sinabtn.setBackgroundResource(R.drawable.ico_sns_sina_open);
			sina_state = 1;
		}
		if (Global.switchvo.tencent_token_key == null
				|| "".equals(Global.switchvo.tencent_token_key)) {
			tqqbtn.setBackgroundResource(R.drawable.ico_sns_tqq);
			qq_state = 0;
		} else {
			tqqbtn.setBackgroundResource(R.drawable.ico_sns_tqq_open);
			qq_state = 1;
		}
		if (Global.switchvo.qzone_token_key == null
				|| "".equals(Global.switchvo.qzone_token_key)) {
			qzonebtn.setBackgroundResource(R.drawable.ico_sns_qzong);
			qzone_state = 0;
		} else {
			qzonebtn.setBackgroundResource(R.drawable.ico_sns_qzong_open);
			qzone_state = 1;
		}

		if (Global.switchvo.renren_token_key == null
				|| "".equals(Global.switchvo.renren_token_key)) {
			renrenbtn.setBackgroundResource(R.drawable.ico_sns_renren);
			renren_state = 0;
		} else {
			renrenbtn.setBackgroundResource(R.drawable.ico_sns_renren_open);
			renren_state = 1;
		}

		// When a token exists, a tap toggles the selection. When none exists, a dialog offers to
		// bind the account first.
		sinabtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Global.switchvo.sina_token_key != null
						&& !"".equals(Global.switchvo.sina_token_key)) {
					if (sina_state == 0) {
						sina_state = 1;
						sinabtn.setBackgroundResource(R.drawable.ico_sns_sina_open);
					} else {
						sina_state = 0;
						sinabtn.setBackgroundResource(R.drawable.ico_sns_sina);
					}
					// Rechecked after each toggle so the submit button greys out once all four
					// networks are unselected.
					JudgeSubmitBtn();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CommunityActivity.this);
					builder.setTitle("绑定");
					builder.setMessage("还未绑定新浪微博");
					builder.setPositiveButton("现在绑定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Checks for a network connection first, because binding opens
									// an online authorization step.
									if (!NetworkUtil
											.isNetworkAvailable(getApplicationContext())) {
										GlobalUtil.shortToast(
												CommunityActivity.this,
												"网络错误，请检查网络!");
									} else {
										// The second argument selects the platform; each of the
										// four buttons passes its own code to WeiboUtils.show.
										WeiboUtils.show(
												CommunityActivity.this, 2,
												new WeiboUtils.WeiboCallBack() {

													@Override
													public void onCallback(
															TokenVO token) {
														// Only a returned token marks Sina as selected and
														// sends the binding to the server. onError does
														// nothing, so a failed authorization leaves the
														// state unchanged.
														if (token.token != null) {
															sinabtn
																	.setBackgroundResource(R.drawable.ico_sns_sina_open);
															sina_state = 1;
															// Sina's binding sends the token secret and the
															// numeric user id as a string.
															new POST_WEIBO_STATE_INTERFACE(
																	token.token,
																	token.token_secret,
																	token.expires_in,
																	String.valueOf(token.userId),
																	"sina")
																	.start();
														}
													}

													@Override
													public void onError() {

													}

												});
									}
								}
							});
					builder.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			}
		});

		tqqbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Global.switchvo.tencent_token_key != null
						&& !"".equals(Global.switchvo.tencent_token_key)) {
					if (qq_state == 0) {
						qq_state = 1;
						tqqbtn.setBackgroundResource(R.drawable.ico_sns_tqq_open);
					} else {
						qq_state = 0;
						tqqbtn.setBackgroundResource(R.drawable.ico_sns_tqq);
					}
					JudgeSubmitBtn();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CommunityActivity.this);
					builder.setTitle("绑定");
					builder.setMessage("还未绑定腾讯微博");
					builder.setPositiveButton("现在绑定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (!NetworkUtil
											.isNetworkAvailable(getApplicationContext())) {
										GlobalUtil.shortToast(
												CommunityActivity.this,
												"网络错误，请检查网络!");
									} else {
										WeiboUtils.show(
												CommunityActivity.this, 3,
												new WeiboUtils.WeiboCallBack() {

													@Override
													public void onCallback(
															TokenVO token) {
														if (token.token != null) {
															tqqbtn.setBackgroundResource(R.drawable.ico_sns_tqq_open);
															qq_state = 1;
															// Tencent's binding sends the account name in the
															// userinfo slot.
															new POST_WEIBO_STATE_INTERFACE(
																	token.token,
																	token.token_secret,
																	token.expires_in,
																	token.account
																			.getName(),
																	"qq")
																	.start();
														}
													}

													@Override
													public void onError() {

													}

												});
									}
								}
							});
					builder.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			}
		});

		qzonebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Global.switchvo.qzone_token_key != null
						&& !"".equals(Global.switchvo.qzone_token_key)) {
					if (qzone_state == 0) {
						qzone_state = 1;
						qzonebtn.setBackgroundResource(R.drawable.ico_sns_qzong_open);
					} else {
						qzone_state = 0;
						qzonebtn.setBackgroundResource(R.drawable.ico_sns_qzong);
					}
					JudgeSubmitBtn();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CommunityActivity.this);
					builder.setTitle("绑定");
					builder.setMessage("还未绑定QQ空间");
					builder.setPositiveButton("现在绑定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (!NetworkUtil
											.isNetworkAvailable(getApplicationContext())) {
										GlobalUtil.shortToast(
												CommunityActivity.this,
												"网络错误，请检查网络!");
									} else {
										WeiboUtils.show(
												CommunityActivity.this, 4,
												new WeiboUtils.WeiboCallBack() {

													@Override
													public void onCallback(
															TokenVO token) {
														if (token.token != null) {
															qzonebtn.setBackgroundResource(R.drawable.ico_sns_qzong_open);
															qzone_state = 1;
															// QZone's binding sends openId in the token-secret
															// slot and its user info string in the userinfo
															// slot.
															new POST_WEIBO_STATE_INTERFACE(
																	token.token,
																	token.openId,
																	token.expires_in,
																	token.userinfo,
																	"zone")
																	.start();
														}
													}

													@Override
													public void onError() {

													}

												});
									}
								}
							});
					builder.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			}
		});

		renrenbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Global.switchvo.renren_token_key != null
						&& !"".equals(Global.switchvo.renren_token_key)) {
					if (renren_state == 0) {
						renren_state = 1;
						renrenbtn.setBackgroundResource(R.drawable.ico_sns_renren_open);
					} else {
						renren_state = 0;
						renrenbtn.setBackgroundResource(R.drawable.ico_sns_renren);
					}
					JudgeSubmitBtn();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CommunityActivity.this);
					builder.setTitle("绑定");
					builder.setMessage("还未绑定人人网");
					builder.setPositiveButton("现在绑定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (!NetworkUtil
											.isNetworkAvailable(getApplicationContext())) {
										GlobalUtil.shortToast(
												CommunityActivity.this,
												"网络错误，请检查网络!");
									} else {
										WeiboUtils.show(
												CommunityActivity.this, 1,
												new WeiboUtils.WeiboCallBack() {

													@Override
													public void onCallback(
															TokenVO token) {
														if (token.token != null) {
															renrenbtn.setBackgroundResource(R.drawable.ico_sns_renren_open);
															renren_state = 1;
															// Renren's binding sends empty strings for both the
															// secret and userinfo.
															new POST_WEIBO_STATE_INTERFACE(
																	token.token,
																	"",
																	token.expires_in,
																	"",
																	"renren")
																	.start();
														}
													}

													@Override
													public void onError() {

													}

												});
									}
								}
							});
					builder.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			}
		});
	}

	/**
	 * With all four flags at 0 the submit button is dimmed to alpha 100 and stops taking clicks;
	 * any selection restores alpha 225 and clickability.
	 */
	private void JudgeSubmitBtn() {
		if (sina_state == 0 && qq_state == 0 && qzone_state == 0
				&& renren_state == 0) {
			submitbtn.getBackground().setAlpha(100);
			submitbtn.setClickable(false);
		} else {
			submitbtn.getBackground().setAlpha(225);
			submitbtn.setClickable(true);
		}
	}

	// 分享照片
	public class sharePhotoThread extends Thread {
		@Override
		public void run() {
			// Runs on its own thread because HttpFormUtil.postUrl is called directly and blocks
			// for the server's answer.
			Gson gson = new Gson();
			// 设置参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", photoid));
			params.add(new BasicNameValuePair("weibotext", weibo_description));
			params.add(new BasicNameValuePair("weibotype", backWeiBoType() + ""));
			String json = HttpFormUtil.postUrl("sharePhoto", params, "get");
			ResultVO resultVO = new ResultVO();
			resultVO = gson.fromJson(json, ResultVO.class);
			// A result of "0" means success and gives the "转发成功" toast; any other value gives the
			// failure toast.
			if ("0".equals(resultVO.getResult())) {
				handle.sendEmptyMessage(2);
			} else {
				handle.sendEmptyMessage(3);
			}
		}
	}

	// 分享专辑
	public class shareLinkThread extends Thread {
		@Override
		public void run() {
			Gson gson = new Gson();
			// 设置参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			// Sends albumid in place of photoid; albumid is 0 when the intent did not carry it,
			// because getInt defaults to 0.
			params.add(new BasicNameValuePair("albumid", albumid + ""));
			params.add(new BasicNameValuePair("weibotext", weibo_description));
			params.add(new BasicNameValuePair("weibotype", backWeiBoType() + ""));
			// Same request and result handling as sharePhotoThread, but with the album endpoint.
			String json = HttpFormUtil.postUrl("albumShare", params, "get");
			ResultVO resultVO = new ResultVO();
			resultVO = gson.fromJson(json, ResultVO.class);
			if ("0".equals(resultVO.getResult())) {
				handle.sendEmptyMessage(2);
			} else {
				handle.sendEmptyMessage(3);
			}
		}
	}

	@Override
	public void onComplete(String arg0) {
		// runOnUiThread posts the toast to the main thread, so it works whichever thread the SDK
		// calls this listener on.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(CommunityActivity.this, "发送成功",Toast.LENGTH_LONG).show();
			}
		});
	CommunityActivity.this.finish();
	}

	@Override
	public void onError(WeiboException arg0) {
		
	}

	@Override
	public void onIOException(IOException arg0) {
		
	}

	/**
	 * Runs on a worker thread to send a newly obtained token to the app server through
	 * WeiboPostUtils, then reports bind success (code 4) or failure (code 5) through handle.
	 */
	private class POST_WEIBO_STATE_INTERFACE extends Thread {
		private String token_key;
		private String token_secret;
		private String expires_in;
		/**
		 * Names the platform for WeiboPostUtils: "sina", "qq", "zone" or "renren", as passed by
		 * the four bind callbacks.
		 */
		private String type;
		private String userinfo;

		public POST_WEIBO_STATE_INTERFACE(String token_key,
				String token_secret, String expires_in, String userinfo,
				String type) {
			this.token_key = token_key;
			this.token_secret = token_secret;
			this.expires_in = expires_in;
			this.type = type;
			this.userinfo = userinfo;
		}

		public void run() {
			WeiboPostUtils.post(CommunityActivity.this, type, token_key,
					token_secret, expires_in, userinfo,
					new WeiboPostUtils.CallBack() {
						@Override
						public void onCallback(ResultVO reslutvo) {
							// A result of "0" means the server stored the binding.
							if ("0".equals(reslutvo.result)) {
								handle.sendEmptyMessage(4);
							} else {
								handle.sendEmptyMessage(5);
							}
						}

					});
		}
	}
	
	/**
	 * Shares the travel summary on a background thread. It sends the user id and the
	 * selected-network bitmask, and toasts only on success.
	 */
	private class requestShareChange extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> pams = new ArrayList<NameValuePair>();
			// Reads the userid field of Global.userInfo, not the id field that onCreate copied
			// into userid.
			pams.add(new BasicNameValuePair("userid",Global.userInfo.userid));
			pams.add(new BasicNameValuePair("weiboState",backWeiBoType()+""));
			String resultJson = HttpFormUtil.postUrl("shareUserChangeCitys_v260", pams, "get");
			ShareUserChangeCitysVO vo = GsonUtils.fromJson(resultJson, ShareUserChangeCitysVO.class);
			// The null checks cover an unparsable or empty response; only state 0 counts as
			// success, and any other outcome sends no message.
			if(vo != null && vo.result != null && vo.result.state == 0){
				handle.sendEmptyMessage(2);
			}
			return null;
		}
		
	}
}
