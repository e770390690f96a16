/*
 * Builds Intents and fragment transactions that move between the app's screens: user info, photo
 * and album detail, a user's photo list, friend finding and selection, the map of photo paths, and
 * the home tabs. Several methods read the logged-in user from Global.userInfo, so they assume it
 * is filled in. Photo navigation picks a single-photo or album target from albumid, with 0 meaning
 * single. The replace* methods reuse a fragment already registered under a tag in the
 * FragmentManager instead of creating a new one. Methods that cast context to Activity need an
 * Activity context.
 */
package com.pelrotix.apps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.AddFriendForMaybeFriendActivity;
import com.pelrotix.apps.ui.activity.AddFriendForSinaActivity;
import com.pelrotix.apps.ui.activity.AddFriendForTelListActivity;
import com.pelrotix.apps.ui.activity.DynamicActivity;
import com.pelrotix.apps.ui.activity.FriendListActivity;
import com.pelrotix.apps.ui.activity.FriendsBaseInfoActivity;
import com.pelrotix.apps.ui.activity.GDPhotoToMap;
import com.pelrotix.apps.ui.activity.MessageListActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.PhotoInfoActivityForAlbum;
import com.pelrotix.apps.ui.activity.PhotoInfoActivityForSingle;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.activity.fragment.DynamicFragmentActivity;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragment;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.activity.fragment.PhotoInfoForAlbumFragment;
import com.pelrotix.apps.ui.activity.fragment.PhotoInfoForSingleFragment;

import java.util.List;

public class IntentUtils {

	/**
	 * Destinations for jump2Home; only DYNAMIC, HOMEPAGE and MESSAGE have cases there, so
	 * EVERYONEHOME and PHOTOINFO reach default and start nothing.
	 */
	public enum Type {
		DYNAMIC, HOMEPAGE, MESSAGE, EVERYONEHOME, PHOTOINFO;
	}

	public static void jumpToUserInfo(Context context, userVO user) {
		startUserInfoActivity(context, user);
	}

	public static void jumpToUserInfo(Context context, String userid) {
		// The userVO carries only userid, so the info screen receives no other user fields from
		// this overload.
		userVO user = new userVO();
		user.userid = userid;
		startUserInfoActivity(context, user);
	}

	public static void startUserInfoActivity(Context context, userVO user) {
		Intent intent = new Intent(context, FriendsBaseInfoActivity.class);
		// putExtra accepts the object because userVO is Serializable or Parcelable; it travels
		// under the key "user".
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	/**
	 * 跳转到对应的fragment
	 * 
	 * @param context
	 * @param photoid
	 *            单图ID
	 * @param albumid
	 *            简约Id 当ID为0时跳转到fragment A单图 否则为fragment B简约
	 */
	public static void jump2PhotoInfo(Context context, String photoid, int albumid) {
		Intent intent;
		// Both branches open NewEveryOneFragmentActivity and differ only in extras: albumid 0
		// sends fragmentType 1 with photoid, while albumid 7 sends fragmentType 2 with albumid 7
		// and no photoid.
		if (albumid == 0) {
			intent = new Intent(context, NewEveryOneFragmentActivity.class);
			intent.putExtra("fragmentType", 1);
			intent.putExtra("photoid", photoid);
		} else {
			intent = new Intent(context, NewEveryOneFragmentActivity.class);
			intent.putExtra("fragmentType", 2);
			intent.putExtra("albumid", albumid);
		}
		context.startActivity(intent);
	}


	/**
	 * 替换到简约还是单图fragment
	 * 
	 * @param fm
	 * @param photoid
	 * @param albumid
	 */
	public static void replacePhotoInfoFragment(FragmentManager fm, String photoid, int albumid) {
		// Fragments are looked up by tag, so repeated calls reuse the instance already held by fm.
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		if (albumid == 0) {
			// 单图
			bundle.putString("photoid", photoid);
			// A reused single-photo fragment keeps its old arguments; the bundle with the new
			// photoid is attached only to a newly created fragment.
			if (fm.findFragmentByTag("PhotoInfoSingleFragment") != null) {
				PhotoInfoForSingleFragment fragment = (PhotoInfoForSingleFragment) fm.findFragmentByTag("PhotoInfoSingleFragment");
				// The four animations cover enter, exit, pop-enter and pop-exit, and
				// addToBackStack lets Back undo this swap.
				ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(android.R.id.content, fragment)
						.addToBackStack(null);
			} else {
				PhotoInfoForSingleFragment fragment = new PhotoInfoForSingleFragment();
				fragment.setArguments(bundle);
				ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
						.add(android.R.id.content, fragment, "PhotoInfoSingleFragment").addToBackStack(null);
			}
			ft.commit();
		} else {
			// 简约
			bundle.putInt("albumid", albumid);
			if (fm.findFragmentByTag("PhotoInfoAlbumFragment") != null) {
				PhotoInfoForAlbumFragment fragment = (PhotoInfoForAlbumFragment) fm.findFragmentByTag("PhotoInfoAlbumFragment");
				// Unlike the single-photo branch, the reused album fragment has its argument
				// bundle updated in place with the new albumid; getArguments() is non-null when
				// the instance was created in the branch below with setArguments.
				fragment.getArguments().putInt("albumid", albumid);
				ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
						.replace(android.R.id.content, fragment).addToBackStack(null);
			} else {
				PhotoInfoForAlbumFragment fragment = new PhotoInfoForAlbumFragment();
				fragment.setArguments(bundle);
				ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
						.add(android.R.id.content, fragment, "PhotoInfoAlbumFragment").addToBackStack(null);
			}
			ft.commit();
		}
	}
	/**
	 * Chooses its target exactly as jump2PhotoInfo does, but starts it for a result, so context
	 * must be an Activity whose onActivityResult will receive requestCode.
	 */
	public static void jump2PhotoInfoForResult(Context context, String photoid, int albumid, int requestCode) {
		Intent intent;
		if (albumid == 0) {
			intent = new Intent(context, NewEveryOneFragmentActivity.class);
			intent.putExtra("fragmentType", 1);
			intent.putExtra("photoid", photoid);
		} else {
			intent = new Intent(context, NewEveryOneFragmentActivity.class);
			intent.putExtra("fragmentType", 2);
			intent.putExtra("albumid", albumid);
		}
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	public static void jump2UserPhotoList(Context context, String otherId, String otherNickName, String status) {
		Intent intent = new Intent();
		// Comparing otherId with Global.userInfo.id separates the user's own photos from someone
		// else's; for their own, the current activity is finished and CLEAR_TOP removes any
		// activities above an existing MyPhotoHomeActivity.
		if (otherId.equals(Global.userInfo.id)) {
			// 回忆（去掉回忆界面)
			intent.setClass(context, MyPhotoHomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) context).finish();
		} else {
			// Status "3" and every other status open the same NewEveryOneFragmentActivity; only
			// the inline comments tell friend and non-friend apart.
			if (status.equals("3")) {
				// 好友
				intent.setClass(context, NewEveryOneFragmentActivity.class);
			} else {
				// 非好友
				intent.setClass(context, NewEveryOneFragmentActivity.class);
			}
		}
		// These extras are added on both paths: userid always comes from the logged-in user, while
		// otherid names whose photos are shown.
		intent.putExtra("userid", Global.userInfo.userid);
		intent.putExtra("otherid", otherId);
		intent.putExtra("nickname", otherNickName);
		context.startActivity(intent);
	}

	public static void jump2SelfReCall(Context context) {
		// Passes the int 3, which the int overload turns into the string "3".
		jump2UserPhotoList(context, Global.userInfo.userid, Global.userInfo.nickname, 3);
	}
	/**
	 * When a tagged NewEveryOneFragment already exists, it is reused without the new bundle and
	 * without a back-stack entry; a newly created fragment gets otherId in its arguments and is
	 * pushed onto the back stack.
	 */
	public static void replaceNewEveryFragment(FragmentManager fm, String otherId, String otherNickName, int status) {
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("otherid", otherId);
		if (fm.findFragmentByTag("NewEveryOneFragment") != null) {
			NewEveryOneFragment fragment = (NewEveryOneFragment) fm.findFragmentByTag("NewEveryOneFragment");
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(android.R.id.content, fragment);
		} else {
			NewEveryOneFragment fragment = new NewEveryOneFragment();
			fragment.setArguments(bundle);
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
					.add(android.R.id.content, fragment, "NewEveryOneFragment").addToBackStack(null);
		}
		ft.commit();
	}


	public static void jump2UserPhotoList(Context context, String otherId, String otherNickName, int status) {
		// status + "" turns, for example, 3 into "3", so the string overload's equals("3") check
		// matches.
		jump2UserPhotoList(context, otherId, otherNickName, status + "");
	}

	public static void jump2FriendList(Context context) {
		Intent intent = new Intent(context, FriendListActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 好友匹配
	 * @param context
	 * @param otherTo 1:好友匹配页;2:手机匹配页;3:微博匹配
	 */
	public static void jump2FindFriend(Context context, int otherTo) {
		Intent intent = new Intent();
		switch (otherTo) {
		case 1:
			intent.setClass(context, AddFriendForMaybeFriendActivity.class);
			break;
		case 2:
			intent.setClass(context, AddFriendForTelListActivity.class);
			break;
		case 3:
			intent.setClass(context, AddFriendForSinaActivity.class);
			break;
		}
		context.startActivity(intent);
	}

	public static void jump2PathMap(Context context, List<photoVO> pathList, String other_getStatus) {
		// other_getStatus must be non-null; any value other than "3" only shows the error_unfriend
		// toast and starts nothing.
		if (!other_getStatus.equals("3")) { // 判断登录用户与目标用户的关系
			GlobalUtil.longToast(context, R.string.error_unfriend);
		} else {
			Intent intent = new Intent();
			try {
				// Class.forName checks whether the Google Maps MapActivity class can be loaded on
				// this device; if it can, PhotoToMap is used, and otherwise the caught exception
				// routes to GDPhotoToMap.
				Class.forName("com.google.android.maps.MapActivity");
				intent.setClass(context, PhotoToMap.class);
			} catch (Exception e) {
				intent.setClass(context, GDPhotoToMap.class);
			}
			// The list is wrapped in photoListVO so it travels as the single "points" extra.
			photoListVO listVO = new photoListVO();
			listVO.photoList = pathList;
			intent.putExtra("points", listVO);
			context.startActivity(intent);
		}
	}

	
	public static void jump2OhterDycmic(Context context, List<userVO> list) {
		// groupid 0 and a null groupname make the overload below leave out both group extras.
		jump2OhterDycmic(context, list, 0, null);
	}
	
	public static void jump2OhterDycmic(Context context, List<userVO> list, int groupid, String groupname) {
		Intent intent = new Intent(context, DynamicActivity.class);
		UserListVo info = new UserListVo();
		info.users = list;
		// Group extras are added only when set, so the receiver finds them absent instead of 0 or
		// empty.
		if (groupid != 0){
			intent.putExtra("groupid", groupid);
		}
		if (!TextUtils.isEmpty(groupname)){
			intent.putExtra("groupname", groupname);
		}
		intent.putExtra("info", info);
		context.startActivity(intent);
	}
	
	public static void jump2PhotoDetail(Context context, photoVO photoVo){
		Intent intent = new Intent(context, PhotoInfoActivityForSingle.class);
		intent.putExtra("photoid", photoVo.id);
		intent.putExtra("albumid", photoVo.albumid);
		// The intent starts out aimed at PhotoInfoActivityForSingle and switches class when
		// getAlbumid() > 0; albumid 0 stays single and albumid 5 opens the album screen, with
		// photoid and albumid sent either way.
		if (photoVo.getAlbumid() > 0) {
			intent.setClass(context, PhotoInfoActivityForAlbum.class);
		}
		context.startActivity(intent);
	}
	
	public static Intent getSelectFriendIntent(Context context,String title ,String text  ){
	
		// Defaults to isAddRecFriend false and hasContact true; the overload it calls also sets
		// listHasRec to true.
		return getSelectFriendIntent(context, title, text, false,true);
	}

	public static Intent getSelectFriendIntent(Context context,String title ,String text ,boolean isAddRecFriend ,boolean hasContact ){
		Intent intent = new Intent(context, SelfContactActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("contact", hasContact);
		intent.putExtra("oktext", text);
		// type is fixed at 1 in every getSelectFriendIntent overload.
		intent.putExtra("type", 1);
		intent.putExtra("listHasRec", true);
		intent.putExtra("isAddRecFriend", isAddRecFriend);
		return intent;
	}
	
	/**
	 * Sends the same extras as the overload above, but listHasRec comes from the caller instead of
	 * being fixed at true.
	 */
	public static Intent getSelectFriendIntent(Context context,String title ,String text  ,boolean listHasRec ,boolean isAddRecFriend ,boolean hasContact ){
		Intent intent = new Intent(context, SelfContactActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("contact", hasContact);
		intent.putExtra("oktext", text);
		intent.putExtra("type", 1);
		intent.putExtra("isAddRecFriend", isAddRecFriend);
		intent.putExtra("listHasRec", listHasRec);
		return intent;
	}
	
	/**
	 * Turns off both the contacts list and the recommended list and adds isMaxSelectNum, which is
	 * passed as a String.
	 */
	public static Intent getSelectFriendIntent(Context context,String title ,String text  ,boolean isAddRecFriend ,String isMaxSelectNum){
		Intent intent = new Intent(context, SelfContactActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("contact", false);
		intent.putExtra("oktext", text);
		intent.putExtra("type", 1);
		intent.putExtra("listHasRec", false);
		intent.putExtra("isAddRecFriend", isAddRecFriend);
		intent.putExtra("isMaxSelectNum", isMaxSelectNum);
		return intent;
	}
	
	

	/**
	 * 根据类型跳转到对应页面
	 * 
	 * @param mContext
	 * @param type
	 */
	public static void jump2Home(Context mContext, Type type) {
		// type must be non-null, because a switch on a null enum throws NullPointerException.
		switch (type) {
		case DYNAMIC:
			Intent intentDynamic = new Intent(mContext, DynamicFragmentActivity.class);
			mContext.startActivity(intentDynamic);
			break;

		case HOMEPAGE:
			Intent intent = new Intent(mContext, MyPhotoHomeActivity.class);
			// When Global.isHomeActivityRun is false, NEW_TASK with CLEAR_TASK starts home as the
			// root of a fresh task and SINGLE_TOP avoids a duplicate on top; when it is true, the
			// intent carries no flags.
			if (!Global.isHomeActivityRun) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			((Activity) mContext).finish();
			mContext.startActivity(intent);
			break;

		case MESSAGE:
			Intent intentMessage = new Intent(mContext, MessageListActivity.class);
			// The message list gets the logged-in user's id, nickname and friend count from
			// Global.userInfo.
			intentMessage.putExtra("userid", Global.userInfo.userid);
			intentMessage.putExtra("nickname", Global.userInfo.nickname);
			intentMessage.putExtra("friend_num", Global.userInfo.friendsnum);
			mContext.startActivity(intentMessage);
			break;
		default:
			break;
		}

	}
}
