package com.pelrotix.apps.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.AtUserVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.LayoutParamUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示照片具体信息
 */
public class PhotoInfoActivity extends CustomListBaseActivity implements Runnable {

	private int albumid;

	private Button scenery_btn = null;

	private String userid = null;// 登陆用户id

	private String otherid = null; // 他人id

	private String photoid = null;// 照片id

	private List<MessageVO> mList = null;// 数据集合

	private boolean isSingle = false;// 判断是不是单张照片

	private int[] theWhat = null;

	private AtFriendsVO mAtAtFriendsVO = null;// 接受好友列表

	private FriendsUsersVO mFriendsUsersVO = null;// 接受好友列表

	private String atFriendName = null;// 菜单标题

	private LinearLayout nophotolinear = null;

	private TextView noShowMessage = null;

	private LinearLayout theList = null;

	private FriendsUsersVO mFriendsForLimitsVO = null;

	int type = 0;// 权限类型

	boolean atfriend = true; // 是否有好友被选中

	boolean trueWeibo = false;

	boolean atFriend = false;

	boolean theAddress = false;

	boolean theAuthority = false;

	boolean atTheFriend = false;

	private boolean isAllPhotos = false;

	PhotosInfoAdapter mPhotosInfoAdapter;

	private void drawLayout() {
		Button return_btn = (Button) findViewById(R.id.photosinfo_return_btn);
		return_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		return_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();

		Button home_btn = (Button) findViewById(R.id.photosinfo_home_btn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();

		scenery_btn = (Button) findViewById(R.id.photosinfo_scenery_btn);
		scenery_btn.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
		scenery_btn.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		scenery_btn.setBackgroundResource(R.xml.scenery_middle_btn);

		theList = (LinearLayout) findViewById(R.id.theList);

		nophotolinear = (LinearLayout) findViewById(R.id.nophotolinear);
		noShowMessage = (TextView) findViewById(R.id.noShowMessage);
		/**
		 * scenery_btn 点击事件
		 */
		scenery_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A nonzero albumid opens the whole-album menu and clears isSingle so sharing uses
				// the album indexes.
				if (albumid != 0) {
					isSingle = false;
					showPhotoInfoMenu(v, true);
				} else {
					showPhotoInfoMenu(v, false);
				}
			}

		});

		/**
		 * return_btn 点击事件
		 */
		return_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}

		});

		home_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(PhotoInfoActivity.this, MyPhotoHomeActivity.class);
				intent.putExtra("userid", userid);
				// CLEAR_TOP brings an existing home screen to the front and removes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result leaves the permission and @ state unchanged.
		if (data != null) {
			mFriendsForLimitsVO = (FriendsUsersVO) data.getSerializableExtra("list");
			type = data.getIntExtra("type", 0);
			// Both flags are read from the same "isAtFriend" extra.
			atfriend = data.getBooleanExtra("isAtFriend", false);
			atTheFriend = data.getBooleanExtra("isAtFriend", false);
			if (mFriendsForLimitsVO != null && mFriendsForLimitsVO.getUsers() != null) {
				String[] permissionStr = new String[mFriendsForLimitsVO.getUsers().size()];
				for (int i = 0; i < mFriendsForLimitsVO.getUsers().size(); i++) {
					permissionStr[i] = ((userVO) mFriendsForLimitsVO.getUsers().get(i)).nickname;
				}
				// A nonzero albumid keeps permissions on the album photo; otherwise they go on the
				// new-photo info. mList must hold at least one item.
				if (albumid != 0) {
					mList.get(0).photo.setPermissionStr(permissionStr);
					mList.get(0).photo.setPermissionNum(mFriendsForLimitsVO.getUsers().size());
				} else {
					mList.get(0).mNewPhotoInfoVO.photo.setPermissionStr(permissionStr);
					mList.get(0).mNewPhotoInfoVO.photo.setPermissionNum(mFriendsForLimitsVO.getUsers().size());
				}
			}
			// The adapter is refreshed even when no permission list came back.
			mPhotosInfoAdapter.notifyDataSetChanged();
			mFriendsUsersVO = (FriendsUsersVO) data.getSerializableExtra("result");
			// When a friend was picked for @, the permission list replaces the "result" list as
			// the set of users to notify.
			if (atfriend) {
				mFriendsUsersVO = mFriendsForLimitsVO;
			}
			mAtAtFriendsVO = new AtFriendsVO();
			mAtAtFriendsVO.inviteFriends = new ArrayList<AtUserVO>();
			// No request is sent when the chosen list is empty or missing.
			if (mFriendsUsersVO != null && mFriendsUsersVO.users != null && mFriendsUsersVO.users.size() > 0) {
				for (int i = 0; i < mFriendsUsersVO.users.size(); i++) {
					AtUserVO mAtUserVO = new AtUserVO();
					// Phone contacts are sent by phone number with flag "1", and app users by
					// friend id with flag "0".
					if (mFriendsUsersVO.users.get(i).isContact) {
						mAtUserVO.setUserid(userid);
						mAtUserVO.setFri_phone_num(mFriendsUsersVO.users.get(i).phone_num);
						// albumid 0 means a single photo, so the photo id is sent; otherwise the
						// album id is sent as a string.
						if (albumid == 0) {
							mAtUserVO.setPhotoid(photoid);
						} else {
							mAtUserVO.setAlbumid(albumid + "");
						}
						mAtUserVO.setFlag("1");
						mAtUserVO.setUsername(mFriendsUsersVO.users.get(i).getNickname());
						// The list starts empty and is filled in order, so add(i, ...) keeps
						// entries aligned with users.
						mAtAtFriendsVO.inviteFriends.add(i, mAtUserVO);
					} else {
						mAtUserVO.setUserid(userid);
						if (albumid == 0) {
							mAtUserVO.setPhotoid(photoid);
						} else {
							mAtUserVO.setAlbumid(albumid + "");
						}
						mAtUserVO.setFriid(mFriendsUsersVO.users.get(i).getId());
						mAtUserVO.setFlag("0");
						mAtAtFriendsVO.getInviteFriends().add(i, mAtUserVO);
					}
				}
				new Post_Server_Thread(3).start();
			}
		}
	}

	private String buildTransaction(final String type) {
		// With a null type the result is the current millis alone; otherwise the millis are
		// appended to type, so "img" gives "img" followed by the millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 显示右上方menu
	 */
	private void showPhotoInfoMenu(View s, boolean isAllPhoto) {
		// The menu width is 150dp converted to pixels for the current screen density.
		QuickAction quickAction = new QuickAction(s, dip2px(PhotoInfoActivity.this, 150));
		isAllPhotos = isAllPhoto;
		String[] title = null;
		int[] picItem = null;
		int theType = 0;// 自己相册 1  别人相册 2  自己相册列表 3  别人相册列表 4  
		if (isAllPhoto) {
			// A null otherid counts as the user's own photos. userid must be non-null here, or
			// equals throws.
			if (userid.equals(otherid) || otherid == null) {
				theType = 1;
				title = new String[] { "转发到", "@提醒", "删除", "权限更改", "微信好友", "微信朋友圈" };

				picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_del, R.drawable.ico_popmenu_locking, R.drawable.ico_popmenu_weixin,
						R.drawable.ico_popmenu_wxfriend };
			} else {
				theType = 2;
				title = new String[] { "举报" };
				picItem = new int[] { R.drawable.ico_popmenu_report };
			}
		} else {
			if (userid.equals(otherid) || otherid == null) {
				theType = 3;
				if (albumid != 0) {
					title = new String[] { "转发到", "@提醒", "照片位置", "保存到", "删除", "微信好友", "微信朋友圈" };
					picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save,
							R.drawable.ico_popmenu_del, R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_wxfriend };
				} else {
					title = new String[] { "转发到", "@提醒", "照片位置", "保存到", "删除", "权限更改", "微信好友", "微信朋友圈" };
					picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_friend, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save,
							R.drawable.ico_popmenu_del, R.drawable.ico_popmenu_locking, R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_wxfriend };
				}
			} else {
				theType = 4;
				title = new String[] { "转发到", "照片位置", "保存到", "举报", "微信好友", "微信朋友圈" };
				picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save, R.drawable.ico_popmenu_report, R.drawable.ico_popmenu_weixin,
						R.drawable.ico_popmenu_wxfriend };

			}
		}
		// Each theWhat array must hold exactly title.length - 1 entries in menu order
		// (title.length for case 2), or the index math in the click handler runs off the end.
		switch (theType) {
		case 1:
			theWhat = new int[] { 1, 4, 7, 8, 9 };
			break;
		case 2:
			theWhat = new int[] { 5 };
			break;
		case 3:
			if (albumid != 0) {
				theWhat = new int[] { 1, 2, 3, 4, 8, 9 };
			} else {
				theWhat = new int[] { 1, 2, 3, 4, 7, 8, 9 };
			}
			break;
		case 4:
			theWhat = new int[] { 2, 3, 5, 8, 9 };
			break;
		}

		quickAction.setStyle(2);
		// title and picItem are parallel arrays, and the icon at each index must match its title.
		for (int i = 0; i < title.length; i++) {
			final ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			if (title[i].equals("@提醒")) {
				if (atFriend) {
					actionItem.setEnable(true);
				} else {
					actionItem.setEnable(false);
				}
				// This check runs last, so it alone decides the "@提醒" state: disabled when type is
				// 2, enabled otherwise.
				if (type == 2) {
					actionItem.setEnable(false);
				} else {
					actionItem.setEnable(true);
				}
			}
			if (title[i].equals("转发到")) {
				if (trueWeibo) {
					actionItem.setEnable(true);
				} else {
					actionItem.setEnable(false);
				}
			}
			if (title[i].equals("照片位置")) {
				if (theAddress) {
					actionItem.setEnable(true);
				} else {
					actionItem.setEnable(false);
				}
			}
			if (title[i].equals("权限更改")) {
				if (theAuthority) {
					actionItem.setEnable(true);
				} else {
					actionItem.setEnable(false);
				}
			}
			actionItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					quickAction.dismiss();
					if (isAllPhoto) {
						if (userid.equals(otherid) || otherid == null) {
							if (x == 0) {
								doTurnByWeibo(s);
							} else {
								// Item 0 is always "转发到", which opens the share submenu, so
								// theWhat has one entry fewer than title and is read at x - 1. For
								// example, tapping "删除" at x = 2 runs theWhat[1] = 4.
								doByTheMenu(theWhat[x - 1], isAllPhoto);
							}
						} else {
							// Another user's album menu has only "举报" and no share item, so there
							// is no offset: x = 0 runs theWhat[0] = 5.
							doByTheMenu(theWhat[x], isAllPhoto);
						}
					} else {
						if (x == 0) {
							doTurnByWeibo(s);
						} else {
							doByTheMenu(theWhat[x - 1], isAllPhoto);
						}
					}
				}
			});
			quickAction.addActionItem(actionItem);
		}

		if (atFriendName != null) {
			quickAction.setTitle(atFriendName);
		}
		quickAction.show();
	}

	/**
	 * 显示转发到各分享平台的菜单
	 */
	private void doTurnByWeibo(View v) {
		QuickAction quickAction = new QuickAction(v, dip2px(PhotoInfoActivity.this, 150));
		String[] title = null;
		int[] picItem = null;
		if (albumid == 0) {
			title = new String[] { "新浪微博", "腾讯微博", "Q空间", "人人网" };
			picItem = new int[] { R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren };
		} else {
			if (isSingle) {

				title = new String[] { "新浪微博", "腾讯微博", "Q空间", "人人网" };
				picItem = new int[] { R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren };

			} else {
				title = new String[] { "新浪微博", "腾讯微博", "Q空间", "人人网" };
				picItem = new int[] { R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, R.drawable.ico_popmenu_renren };
			}
		}

		quickAction.setStyle(2);
		for (int i = 0; i < title.length; i++) {
			final ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
			actionItem.setIcon(getResources().getDrawable(picItem[i]));
			actionItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (albumid == 0) {
						theTurnByWeiboClick(x);
					} else {
						if (isSingle) {
							theTurnByWeiboClick(x);
						} else {
							// For a whole album that is not a single photo, the platform index is
							// shifted by 2, so x = 0 reaches theTurnByWeiboClick(2).
							theTurnByWeiboClick(x + 2);
						}
					}
					quickAction.dismiss();
				}
			});
			quickAction.addActionItem(actionItem);
		}
		quickAction.show();
	}
}
