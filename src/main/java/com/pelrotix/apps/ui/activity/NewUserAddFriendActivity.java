/*
 * Shows a list of suggested friends for a new user and lets them follow people or invite contacts
 * before going on to MyPhotoHomeActivity. onCreate reads userid and nickname from the intent. It
 * then hands a callback to the base class's initList; that callback's onLoading fetches users from
 * the server, parses them with Gson and puts a title-row placeholder at index 0. The inner adapter
 * draws any item with isTitle as a header with contact-invite controls, and every other item as a
 * user row with a relation button. contactAllow is refreshed in onResume and decides whether
 * tapping the header opens the invite screen directly or asks for permission first. Relation
 * changes update mList on the main thread, then call notifyDataSetChanged.
 */
package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.OtherPageVO;
import com.pelrotix.apps.bean.SeachFriendVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.HttpRequestUtils;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewUserAddFriendActivity extends CustomListBaseActivity {

	private EditText search_txt;
	private String userid;
	private String nickname;
	/**
	 * Shared by the activity's callback and the adapter. initList seeds it with one isTitle
	 * placeholder so the header shows before any data arrives. The local list in onLoading shadows
	 * this field, so loaded data reaches the base class through the return value.
	 */
	private List<userVO> mList;
	private SearchFriendAdapter adapter;
	/**
	 * Sent only when isDefault is false. Then searchByKeyWord_new is requested instead of
	 * recommend; isDefault starts as true.
	 */
	private String keyword;
	private boolean isDefault = true;
	/**
	 * Set in onResume from Global.switchvo.contactSwitch: 0 gives false, any other value gives
	 * true. Read by both header click handlers.
	 */
	private boolean contactAllow;
	
	
	protected void initContentView() {
		setContentView(R.layout.newuser_add_friend);
	}
	/**
	 * 首次进入 onCreate
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras may be absent. The userid extra is still needed, because getAmazingView calls
		// userid.equals on every user row and onLoading sends it as a request parameter.
		if (getIntent().getExtras() != null) {
			this.userid = getIntent().getExtras().getString("userid");
			this.nickname = getIntent().getExtras().getString("nickname");
		}
		
		// Loading state is shown with the tLoading view, which initList makes visible and the
		// callbacks hide again.
		this.setNeedLoadingView(false);
		drawLayout();//布局控件
		
		initList();//推荐好友
	}
	
	private void drawLayout() {
		Button enterBtn = (Button) findViewById(R.id.enterBtn);
		enterBtn.setFocusable(true);
		this.search_txt = (EditText) findViewById(R.id.edit_to_search);
		Button button = (Button) findViewById(R.id.btn_to_search);

		BussinessUtil.closeInputMethod(search_txt);
		enterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current screen is finished, then home is opened with isNewUserAddFriends
				// true. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing home
				// instance in the task.
				finish();
				Intent intent = new Intent(NewUserAddFriendActivity.this,MyPhotoHomeActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("nickname", nickname);// 增加用户名参数
				intent.putExtra("isNewUserAddFriends", true);//过了新手引导时  置为true
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// Tapping the search field does not search in place; it opens SearchForFriend with click
		// set to false.
		search_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewUserAddFriendActivity.this,SearchForFriend.class);
				intent.putExtra("click", false);
				startActivity(intent);
			}
		});

		ListView listView = getListView();
		// Scrolling cache off and divider height 0.
		listView.setScrollingCacheEnabled(false);
		listView.setDividerHeight(0);
	}
	/**
	 * 加载推荐好友
	 */
	private View tLoading;
	/**
	 * Passes a JSON code of 200 and a total of 9999 to the base class and turns its cache off
	 * before the first load.
	 */
	private void initList() {
		tLoading = findViewById(R.id.tLoading);
		mList = new ArrayList<userVO>();
		userVO bean = new userVO();
		bean.isTitle = true;
		// 第一行为标题行
		mList.add(bean);
		setJsonCode(200);
		super.cacheEnable(false);
		setmTotal(9999);
		tLoading.setVisibility(View.VISIBLE);
		this.initList(NewUserAddFriendActivity.this, new CustomListBaseActivity.DashiListCallBack() {
			// Hiding is posted through superHandler, so this callback may run off the main thread;
			// onLoadingEnd hides the view directly.
			public void isEmpty() {
				superHandler.post(new Runnable() {
					
					@Override
					public void run() {
						tLoading.setVisibility(View.GONE);
					}
				});
				
			}

			// Parameters are userid plus Global.curLat and curLng turned into strings. The value
			// postUrl returns is fed straight to Gson as JSON. If Gson gives null, the total
			// becomes 0 and null is returned. Otherwise a title row is put at index 0 of the users
			// list. For example, three users come back as a list of four, with the header at
			// position 0. A null users list is returned unchanged.
			public Object onLoading() {
				
				List<userVO> mList = null;
				Gson gson = new Gson();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("lat", Global.curLat + ""));
				params.add(new BasicNameValuePair("lng", Global.curLng + ""));
				String actionUrl;
				if (isDefault) {
					 actionUrl = HttpFormUtil.postUrl(
								"recommend", params, "get");
				} else {
					params.add(new BasicNameValuePair("keyword", keyword));
					actionUrl = HttpFormUtil.postUrl(
							"searchByKeyWord_new", params, "get");
				}
				SeachFriendVO mSeachFriendVO = gson.fromJson(actionUrl,
						SeachFriendVO.class);
				if (mSeachFriendVO != null) {
					setJsonCode(200);
					setmTotal(99999);
					mList = mSeachFriendVO.getUsers();
					userVO bean = new userVO();
					bean.isTitle = true;
					if(mList!=null){
					mList.add(0, bean);
					}

				} else {
					setJsonCode(200);
					setmTotal(0);
				}
				return mList;
			}

			public CustomListViewBaseAdapter setAdaper() {
				// Kept in the field so the relation button's handler can call
				// adapter.notifyDataSetChanged.
				adapter = new SearchFriendAdapter(NewUserAddFriendActivity.this);
				return adapter;
			}

			public List<?> setList() {
				return mList;
			}

			public void setOnItemClickListener(ListView listView) {
			}
			@Override
			public void onLoadingEnd() {
				tLoading.setVisibility(View.GONE);
			}
		});
		
	}

	protected void onResume() {
		super.onResume();
		// Read again on each resume. Accepting the contact dialog sets contactSwitch to 1 but not
		// contactAllow, so contactAllow changes only on the next onResume.
		if (Global.switchvo.contactSwitch == 0) {
			contactAllow = false;
		} else {
			contactAllow = true;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			event.getRepeatCount();
		
		}
		return false;
	}

	/**
	 * The header is chosen by each item's isTitle flag, not by its position, and row views are
	 * recycled between both kinds.
	 */
	private class SearchFriendAdapter extends CustomListAdapter {

		private android.view.LayoutInflater mInflater;
		private android.content.Context mContext;
		private android.graphics.Bitmap defaultIcon;
		private ImageDownloader mImageDown;

		public SearchFriendAdapter(android.content.Context context) {
			this.mInflater = android.view.LayoutInflater.from(context);
			this.mContext = context;
			defaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.no_upload_head);// 默认的头像
			// The no_upload_head bitmap is the placeholder for avatars, and Global.defaultImgDir
			// is passed as the download directory.
			mImageDown = new ImageDownloader(mContext, defaultIcon,
					Global.defaultImgDir);
			mImageDown.setMode(ImageDownloader.Mode.CORRECT);
			mImageDown.setThread(Thread.currentThread());
		}

		@Override
		protected Object initList() {
			// Returns the activity's own list object, so status changes made through mList show up
			// on the next redraw.
			return mList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			return null;
		}

		/**
		 * Opens InviteFriendActivity with the user's phone_num as the number extra, whether or not
		 * that number is empty.
		 */
		private void jump2Contact() {
			getSharedPreferences("Setting",
					Context.MODE_PRIVATE);

			if (!TextUtils.isEmpty(Global.userInfo.phone_num)) {
			}
			Intent intent = new Intent();
			intent.setClass(mContext, InviteFriendActivity.class);
			intent.putExtra("number", Global.userInfo.phone_num);
			mContext.startActivity(intent);
		}

		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views found once per inflated row are cached in a Holder set as the view's tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.newuser_addfriend_item, null);
				holder.contact = convertView.findViewById(R.id.contact);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);

				holder.friend_Icon = (BtnImageView) convertView
						.findViewById(R.id.rankListItemImgAreaPhoto);
				holder.friend_Name = (CustomTextView) convertView
						.findViewById(R.id.rankbyListItemTextName);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.friend_state = (ImageView) convertView
						.findViewById(R.id.rankbyListItemStatus);
				holder.state_btn = (ImageView) convertView
						.findViewById(R.id.rankBtn);
				holder.item = (LinearLayout) convertView.findViewById(R.id.item);
				holder.aothAlert = (TextView) convertView
						.findViewById(R.id.aothAlert);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final userVO item = mList.get(position);
			if (item.isTitle) {
				// The oath button is looked up on each bind instead of being kept in the Holder.
				Button oath = (Button) convertView.findViewById(R.id.oath);

				final Holder holder1 = holder;
				oath.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 通讯录授权
						if (contactAllow == true) {
							jump2Contact();
						} else {
							// Declining only sets aothAlert on the holder captured when this
							// listener was made. Accepting opens the invite screen and saves
							// contactSwitch=1 in Global.switchvo and in user preferences.
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									mContext);
							dialog.setMessage("为了更准确的找到你朋友\n拍秀需要访问你的通讯录");
							dialog.setNegativeButton("不允许",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											holder1.aothAlert
													.setText("授权访问您的通讯录后可见");
										}
									});
							dialog.setPositiveButton("好的",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											jump2Contact();
											Global.switchvo.contactSwitch = 1;
											BussinessUtil.setUserSharePreferences(
													"contactSwitch", 1);
										}
									});
							dialog.show();
						}
					}
				});

				// 显示标题行
				holder.contact.setVisibility(View.VISIBLE);
				holder.alpha.setVisibility(View.VISIBLE);
				holder.item.setVisibility(View.GONE);
				holder.alpha.setText("推荐");

				// Same permission flow as the oath button, except declining does nothing.
				holder.contact.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 如果授权打开 直接授权
						if (contactAllow == true) {

							jump2Contact();

						} else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									mContext);
							dialog.setMessage("为了更准确的找到你朋友\n拍秀需要访问你的通讯录");
							dialog.setNegativeButton("不允许", null);
							dialog.setPositiveButton("好的",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d,
												int w) {
											jump2Contact();
											Global.switchvo.contactSwitch = 1;
											BussinessUtil.setUserSharePreferences(
													"contactSwitch", 1);
											// 授权时把通讯录开关置成开
										}
									});
							dialog.show();
						}
					}
				});

			} else {
				// Clears any listener left over from this view's use as a header.
				holder.contact.setOnClickListener(null);
				holder.contact.setVisibility(View.GONE);
				holder.alpha.setVisibility(View.GONE);
				holder.item.setVisibility(View.VISIBLE);
				mImageDown.download(
						mList.get(position).getIcon("ah"),
						holder.friend_Icon);
				
				// For example, 5 shows "5 个共同好友". The text is cleared otherwise so a recycled row
				// does not keep an old count.
				if(item.commenFriendsNum>0){
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(item.commenFriendsNum+" 个共同好友");
				}else{
					holder.status.setVisibility(View.GONE);
					holder.status.setText("");
				}
				// The position is captured when the row is bound, and the item's status is read
				// from mList at click time. Status 0 becomes 1 and status 2 becomes 3 on the spot;
				// any other status goes to cancelFollowed.
				holder.state_btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						int states = mList.get(position).status;
						final String object_userid = mList.get(position).id;
						final String isSystemAdd = mList.get(position).isSystemAdd;
						// For status 0 or 2 this posts to a Handler on the click's thread, so the
						// network check and updateFriendsState run after onClick returns.
						if (states == 0 || states == 2) {
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								if (!NetworkUtil.isNetworkAvailable(NewUserAddFriendActivity.this)) {
									GlobalUtil.shortToast(NewUserAddFriendActivity.this, "网络错误，请检查网络!");
								} else {
									HttpRequestUtils.updateFriendsState(object_userid, "newUserHelp",isSystemAdd);
								}
							}
						});
						}
						
						try {
							if (states == 0 || states == 2) {
								if(states == 0){
									mList.get(position).setStatus(1);
								}else if(states == 2){
									mList.get(position).setStatus(3);
								}
								// The redraw is posted so setRelationView draws the button again
								// from the new status.
								new Handler().post(new Runnable() {
									
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
							} else {
								// Only 1 and 3 are acted on there; any other value opens the
								// dialog, but confirming only dismisses it.
								cancelFollowed(states,mList.get(position).id,
										position);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				holder.friend_Name.setText(mList.get(position).getNickname());
				holder.friend_Name.reSet();
				// The button image comes from the item's status.
				BussinessUtil.setRelationView((mList.get(position).getStatus()),holder.state_btn);
				holder.friend_state.setVisibility(View.GONE);
				
				// Hides the relation button when the row is the current user.
				if(userid.equals(mList.get(position).id)){
					 holder.state_btn.setVisibility(View.GONE);
				}
				
			}

			return convertView;
		}

		/**
		 * Holds one row's views. aothAlert gets text only from the header dialog's decline button.
		 */
		public class Holder {
			private View contact;
			private TextView alpha;
			private BtnImageView friend_Icon;
			private CustomTextView friend_Name;
			private TextView status;
			private ImageView friend_state;// 好友标识
			private ImageView state_btn;
			private LinearLayout item;
			private TextView aothAlert;//显示是否可见 null or 可见
		}

		/**
		 * Asks for confirmation first. For any state other than 1, the title shows the activity's
		 * nickname field. On confirm, the request runs on a new thread and the dialog is dismissed
		 * at once without waiting for it. List changes are posted back through superHandler.
		 */
		private void cancelFollowed(final int states,final String otherid,final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			if(states == 1){
				builder.setTitle("是否取消添加好友？");
			}else{
				builder.setTitle("你确定要与 "+nickname+" 解除好友关系吗");
			}
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							final List<NameValuePair> params = new ArrayList<NameValuePair>();
							final Gson gsons = new Gson();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									// State 1 calls allOffRelation with the activity's userid.
									// Both a state of 0 and a null parsed response reset the row
									// to 0; any other state shows the error dialog.
									if (states == 1) {
										params.add(new BasicNameValuePair("userid",userid));
										params.add(new BasicNameValuePair("otherid",otherid));
									String actionUrl = HttpFormUtil.postUrl(
												"allOffRelation", params, "get");
										OtherPageVO homepages = gsons.fromJson(
												actionUrl, OtherPageVO.class);
										if(homepages != null) {
											if (homepages.state == 0) {
											superHandler.post(new Runnable() {

												@Override
												public void run() {
													mList.get(position).setStatus(0);
													notifyDataSetChanged();
												}
													
												});
											
											} else {
												showDialogs();
											}
										} else {
											superHandler.post(new Runnable() {
												
												@Override
												public void run() {
														mList.get(position).setStatus(0);
														notifyDataSetChanged();
												}
												
											});
											
										}
										
									} else if (states == 3) {
										// State 3 calls deleteOtherFriendDetailInfo with
										// Global.userInfo.userid. A result of 0 resets the row to
										// 0, a null response shows the error dialog, and any other
										// result leaves the row unchanged.
										params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
										params.add(new BasicNameValuePair("otherid",otherid));
										String actionUrl = HttpFormUtil.postUrl(
												"deleteOtherFriendDetailInfo", params,
												"get");
										OtherPageVO homepages = gsons.fromJson(
												actionUrl, OtherPageVO.class);
										if (homepages != null) {
											if (homepages.result == 0) {
												superHandler.post(new Runnable() {

													@Override
													public void run() {
														mList.get(position).setStatus(0);
														notifyDataSetChanged();
													}

												});
											}
										} else {
											showDialogs();
										}
									}
								}
							}).start();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		private void showDialogs() {
			// Called from the worker thread, so the dialog is built inside a runnable posted to
			// superHandler.
			superHandler.post(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("对不起,上传失败！请检查网络设置！");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
		}
	}

}
