/*
 * Shows four notification and privacy switches as checkboxes and saves each change to a server.
 * onCreate copies profile extras from the launching intent and the current switch values from
 * Global.switchvo, then init binds the views. A click flips the matching int field, records the
 * box id in WITCH_BUTTON and starts a thread that posts all four values as JSON. The reply code
 * reaches handlers on the main thread, where 0 commits the value to Global.switchvo and user
 * preferences and 1 flips it back. Leaving by the back key or the previous button restarts
 * ConfigActivity with the profile extras.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.UserPermissionVO;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageConfigActivity extends Activity
{

	/**
	 * Icon address passed through from the intent; before it is handed back, every occurrence of
	 * type is removed from it.
	 */
	String url;
	String user_intro = "";
	String user_email;
	String userid;
	String nickname;
	/**
	 * handleMessage uses this to decide which switch a reply applies to. If two boxes are clicked
	 * before a reply arrives, both replies are applied to the later box.
	 */
	private int WITCH_BUTTON;//区分是哪个按钮
	Button pre;//上一层按钮
	/**
	 * Text stripped from url by replace before url is returned to ConfigActivity.
	 */
	String type = "ih";
	int receive_participatein_message;//是否接受参与我的消息
	/**
	 * Takes values 0 to 3, and the checkbox shows checked for 1 and 3. A click swaps 0 with 1 and
	 * 2 with 3, so the other half of the state is kept; for example, 2 becomes 3.
	 */
	int sound_vibrating;//声音或振动
	int photo_review;//照片需要审核
	int friend_apply;//好友需要申请
	boolean carame_on_off = false;
	//是否保存本地照片，true打开，false关闭
	boolean bendiimg_on_off = false;
	int sex = 0;
	int friend_num = 0;
	int mypic_num = 0;

	CheckBox mymessagebtn;
	CheckBox mysoundbtn;
	CheckBox photoreviewbtn;
	CheckBox friendapplybtn;

	/**
	 * Last reply parsed by postChangeButtonStateInterface; it is written on the worker thread.
	 */
	ResultVO resultvo;

	Gson gson;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_config_layout);
		gson = new Gson();
		// Without extras every profile field keeps its default, and userid stays null.
		if (this.getIntent().getExtras() != null)
		{
			sex = this.getIntent().getExtras().getInt("sex");
			url = this.getIntent().getExtras().getString("user_icon");
			user_intro = this.getIntent().getExtras().getString("intro");
			user_email = this.getIntent().getExtras().getString("user_email");
			userid = this.getIntent().getExtras().getString("userid");
			carame_on_off = this.getIntent().getExtras().getBoolean(
					"carame_on_off");
			friend_num = this.getIntent().getExtras().getInt("friend_num");
			mypic_num = this.getIntent().getExtras().getInt("mypic_num");
			bendiimg_on_off = this.getIntent().getExtras().getBoolean(
					"bendiimg_on_off");
			nickname = this.getIntent().getExtras().getString("nickname");
		}
		//switch 标签
		receive_participatein_message = Global.switchvo.receiveJoinMessageSwitch;
		sound_vibrating = Global.switchvo.sound_vibrating;
		photo_review = Global.switchvo.photo_review;
		friend_apply = Global.switchvo.friend_apply;
		LogUtil.print("photo_review--->>"+Global.switchvo.photo_review);
		init();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a back press acts; repeats from a held key are ignored. False is
		// returned for every key, so this method never reports a key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			Intent intent = new Intent(MessageConfigActivity.this,
					ConfigActivity.class);
			if (!TextUtils.isEmpty(url))
			{
				// Reassigns the field, so the stripped value stays in url for any later exit.
				url = url.replace(type, "");
				intent.putExtra("user_icon", url);

			}
			intent.putExtra("nickname", nickname);
			intent.putExtra("intro", user_intro);
			intent.putExtra("user_email", user_email);
			intent.putExtra("userid", userid);
			intent.putExtra("sex", sex);
			intent.putExtra("friend_num", friend_num);
			intent.putExtra("mypic_num", mypic_num);
			finish();
			startActivity(intent);
		}
		return false;
	}

	/**
	 * 
	 * 初始化
	 */
	public void init()
	{
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("通知管理");

		pre = (Button) findViewById(R.id.previousBtn);
		mymessagebtn = (CheckBox) this.findViewById(R.id.mymessagebtn);
		mysoundbtn = (CheckBox) this.findViewById(R.id.mysoundbtn);
		photoreviewbtn = (CheckBox) this.findViewById(R.id.photoreviewbtn);
		friendapplybtn = (CheckBox) this.findViewById(R.id.friendapplybtn);

		// Any nonzero value counts as on here, while photo_review and friend_apply below count as
		// on only when exactly 1.
		if (receive_participatein_message == 0)
		{
			mymessagebtn.setChecked(false);
		} else
		{
			mymessagebtn.setChecked(true);
		}

		// A value outside 0 to 3 leaves the box in its layout default.
		if (sound_vibrating == 0)
		{
			mysoundbtn.setChecked(false);
		} else if (sound_vibrating == 1)
		{
			mysoundbtn.setChecked(true);
		} else if (sound_vibrating == 2)
		{
			mysoundbtn.setChecked(false);
		} else if (sound_vibrating == 3)
		{
			mysoundbtn.setChecked(true);
		}

		if (photo_review == 1)
		{
			photoreviewbtn.setChecked(true);
		} else
		{
			photoreviewbtn.setChecked(false);
		}

		if (friend_apply == 1)
		{
			friendapplybtn.setChecked(true);
		} else
		{
			friendapplybtn.setChecked(false);
		}

		// Builds the same intent as onKeyDown, so the two must be kept in step when extras change.
		pre.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(MessageConfigActivity.this,
						ConfigActivity.class);
				if (!TextUtils.isEmpty(url))
				{
					url = url.replace(type, "");
					intent.putExtra("user_icon", url);

				}
				intent.putExtra("nickname", nickname);
				intent.putExtra("intro", user_intro);
				intent.putExtra("user_email", user_email);
				intent.putExtra("userid", userid);
				intent.putExtra("sex", sex);
				intent.putExtra("friend_num", friend_num);
				intent.putExtra("mypic_num", mypic_num);
				finish();
				startActivity(intent);
			}
		});

		mymessagebtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// The checkbox has already toggled itself when onClick runs. The field is flipped
				// here to match, and the handler sets the box again once the reply arrives.
				WITCH_BUTTON = v.getId();

				if (receive_participatein_message == 1)
				{
					receive_participatein_message = 0;
				} else
				{
					receive_participatein_message = 1;
				}
				// Each click starts a new thread, and nothing waits for an earlier request to
				// finish.
				new postChangeButtonStateInterfaceThread().start();
			}
		});

		mysoundbtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				WITCH_BUTTON = v.getId();

				if (sound_vibrating == 0)
				{
					sound_vibrating = 1;
				} else if (sound_vibrating == 1)
				{
					sound_vibrating = 0;
				} else if (sound_vibrating == 2)
				{
					sound_vibrating = 3;
				} else if (sound_vibrating == 3)
				{
					sound_vibrating = 2;
				}
				new postChangeButtonStateInterfaceThread().start();
			}
		});

		photoreviewbtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				WITCH_BUTTON = v.getId();

				if (photo_review == 0)
				{
					photo_review = 1;
				} else
				{
					photo_review = 0;
				}
				new postChangeButtonStateInterfaceThread().start();
			}
		});

		friendapplybtn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				WITCH_BUTTON = v.getId();

				if (friend_apply == 0)
				{
					friend_apply = 1;
				} else
				{
					friend_apply = 0;
				}
				new postChangeButtonStateInterfaceThread().start();
			}
		});
	}

	/**
	 * Created in a field initializer on the main thread, so with the no-argument constructor its
	 * messages are handled on that thread's looper, which lets the worker report results that
	 * touch views. Any code other than 0 or 1 reaches default and changes nothing, leaving field
	 * and box as clicked.
	 */
	Handler handlers = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Success: the field already holds the new value, which is copied into Global.switchvo
			// and saved under its preference key so later screens start from it.
			case 0:
				if (WITCH_BUTTON == R.id.mymessagebtn)
				{
					if (receive_participatein_message == 1)
					{
						mymessagebtn.setChecked(true);
						Global.switchvo.receiveJoinMessageSwitch = 1;
						BussinessUtil.setUserSharePreferences(
								"receiveJoinMessageSwitch", 1);
					} else
					{
						mymessagebtn.setChecked(false);
						Global.switchvo.receiveJoinMessageSwitch = 0;
						BussinessUtil.setUserSharePreferences(
								"receiveJoinMessageSwitch", 0);
					}
				} else if (WITCH_BUTTON == R.id.mysoundbtn)
				{
					switch (sound_vibrating)
					{
					case 0:
						mysoundbtn.setChecked(false);
						Global.switchvo.sound_vibrating = 0;
						BussinessUtil.setUserSharePreferences("soundVibration",
								0);
						break;
					case 1:
						mysoundbtn.setChecked(true);
						Global.switchvo.sound_vibrating = 1;
						BussinessUtil.setUserSharePreferences("soundVibration",
								1);
						break;
					case 2:
						mysoundbtn.setChecked(false);
						Global.switchvo.sound_vibrating = 2;
						BussinessUtil.setUserSharePreferences("soundVibration",
								2);
						break;
					case 3:
						mysoundbtn.setChecked(true);
						Global.switchvo.sound_vibrating = 3;
						BussinessUtil.setUserSharePreferences("soundVibration",
								3);
						break;
					default:
						break;
					}
				} else if (WITCH_BUTTON == R.id.photoreviewbtn)
				{
					if (photo_review == 1)
					{
						photoreviewbtn.setChecked(true);
						Global.switchvo.photo_review = 1;
						BussinessUtil.setUserSharePreferences("photoReview", 1);
					} else
					{
						photoreviewbtn.setChecked(false);
						Global.switchvo.photo_review = 0;
						BussinessUtil.setUserSharePreferences("photoReview", 0);
					}
				} else if (WITCH_BUTTON == R.id.friendapplybtn)
				{
					if (friend_apply == 1)
					{
						friendapplybtn.setChecked(true);
						Global.switchvo.friend_apply = 1;
						BussinessUtil.setUserSharePreferences("friendApply", 1);
					} else
					{
						friendapplybtn.setChecked(false);
						Global.switchvo.friend_apply = 0;
						BussinessUtil.setUserSharePreferences("friendApply", 0);
					}
				}
				LogUtil.print("witch_button--->>" + WITCH_BUTTON);
				LogUtil.print("photo_review_id--->>" + R.id.photoreviewbtn);
				LogUtil.print("photo_review--->>" + Global.switchvo.photo_review);
				GlobalUtil.shortToast(MessageConfigActivity.this, "保存成功!");
				break;
			// Failure: the field is flipped back and the box set to match. For mymessagebtn and
			// mysoundbtn only the field changes. For photoreviewbtn and friendapplybtn the
			// reverted value is also written to Global.switchvo and preferences.
			case 1:
				if (WITCH_BUTTON == R.id.mymessagebtn)
				{
					if (receive_participatein_message == 1)
					{
						mymessagebtn.setChecked(false);
						receive_participatein_message = 0;
					} else
					{
						mymessagebtn.setChecked(true);
						receive_participatein_message = 1;
					}
				} else if (WITCH_BUTTON == R.id.mysoundbtn)
				{
					// Undoes the click's swap; for example, a click that turned 1 into 0 is
					// restored here from 0 to 1.
					switch (sound_vibrating)
					{
					case 0:
						mysoundbtn.setChecked(true);
						sound_vibrating = 1;
						break;
					case 1:
						mysoundbtn.setChecked(false);
						sound_vibrating = 0;
						break;
					case 2:
						mysoundbtn.setChecked(true);
						sound_vibrating = 3;
						break;
					case 3:
						mysoundbtn.setChecked(false);
						sound_vibrating = 2;
						break;
					default:
						break;
					}
				} else if (WITCH_BUTTON == R.id.photoreviewbtn)
				{
					if (photo_review == 1)
					{
						photoreviewbtn.setChecked(false);
						photo_review = 0;
						Global.switchvo.photo_review = 0;
						BussinessUtil.setUserSharePreferences("photoReview", 0);
					} else
					{
						photoreviewbtn.setChecked(true);
						photo_review = 1;
						Global.switchvo.photo_review = 1;
						BussinessUtil.setUserSharePreferences("photoReview", 1);
					}
				} else if (WITCH_BUTTON == R.id.friendapplybtn)
				{
					if (friend_apply == 1)
					{
						friendapplybtn.setChecked(false);
						friend_apply = 0;
						Global.switchvo.friend_apply = 0;
						BussinessUtil.setUserSharePreferences("friendApply", 0);
					} else
					{
						friendapplybtn.setChecked(true);
						friend_apply = 1;
						Global.switchvo.friend_apply = 1;
						BussinessUtil.setUserSharePreferences("friendApply", 1);
					}
				}
				GlobalUtil.shortToast(MessageConfigActivity.this, "保存失败!");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 更改switch状态
	 */
	public void postChangeButtonStateInterface()
	{
		// Runs on the worker thread started by a click, makes the network call synchronously and
		// reports only through handlers.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		UserPermissionVO userPermissionvo = new UserPermissionVO();
		// id is always sent as 1. userid must hold a decimal integer, and this parse sits outside
		// the try block, so a bad value throws here before any message is sent.
		userPermissionvo.id = 1;
		userPermissionvo.userid = Integer.parseInt(userid);
		userPermissionvo.receive_participatein_message = receive_participatein_message;
		userPermissionvo.sound_vibrating = sound_vibrating;
		userPermissionvo.photo_review = photo_review;
		userPermissionvo.friend_apply = friend_apply;
		// All four switches are serialized together, so each request carries the full current
		// state and not just the clicked one.
		String json = gson.toJson(userPermissionvo);
		params.add(new BasicNameValuePair("switchInfo", json));
		String jsons = HttpFormUtil.postUrl("updateSwitch", params, "get");
		try
		{
			// A reply that cannot be parsed, or a non-numeric result, is caught here and
			// handled as a failure, so the handler rolls the change back.
			resultvo = gson.fromJson(jsons, ResultVO.class);
			int result = Integer.parseInt(resultvo.getResult());

			// The parsed result is used directly as the message code: 0 for success, 1 for
			// failure, and anything else is ignored by the handler.
			handlers.sendEmptyMessage(result);
		} catch (Exception e)
		{
			handlers.sendEmptyMessage(1);
		}

	}

	/**
	 * Wraps the blocking post so that it runs off the main thread.
	 */
	class postChangeButtonStateInterfaceThread extends Thread
	{
		public void run()
		{
			postChangeButtonStateInterface();
		}
	}
}
