/*
 * Shows a confirmation dialog for changing the relation between the signed-in user and another
 * user. On confirmation, a worker thread updates the local contact cache and sends a server
 * request. getRelation turns the integer code into a Relation, which picks both the dialog text
 * and the request. A Handler made on the calling thread carries RelationCallback calls back to it:
 * first onPostRequst with the new code, then onComplate with the server outcome. The caller
 * therefore needs a Looper, as the UI thread has.
 */
package com.pelrotix.apps.utils.httputils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.OtherPageVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.utils.HttpFormUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequstUtils {

	public enum Relation {
		Self, Friend, Follow, Fans, Default
	}

	public interface RelationCallback {
		/** 提交请求之前，执行的逻辑 */
		public void onPostRequst(int relation);

		/** 请求后，跟新结果 */
		public void onComplate(boolean result, int relation);
	}

	/**
	 * 更新关系信息
	 * 
	 * @param context
	 * @param relation
	 *            当前用户与此用户的关系
	 */
	public static void updateRelation(final Context context,
			final userVO userInfo, final int relation,
			final RelationCallback listener) {
		if (userInfo == null)
			return;
		// When add_friend is 1, only a notice dialog appears and both callbacks fire at once with
		// the unchanged relation; no request is sent.
		if (userInfo.add_friend == 1) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setMessage("对方拒绝被添加");
			alertDialog.setNegativeButton("确定", null);
			alertDialog.show();
			listener.onPostRequst(relation);
			listener.onComplate(true, relation);
			return;
		}
		// Created before any thread starts, so posts run on the thread that called this method,
		// not on the worker thread.
		final Handler handler = new Handler();

		String message = "";
		String okString = "确定";
		String cancelString = "取消";
		final EditText editText = new EditText(context);
		final Relation relationType = getRelation(relation);
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				context);

		switch (relationType) {
		case Friend:
			message = "解除后，将关闭所有相互分享的照片，确认吗？";
			break;

		case Follow:
			message = "是否取消添加好友？";
			break;

		case Fans:
			if (userInfo.isBlackMan == 1) {
				message = "此联系人已在你的黑名单中，通过后会将其从黑名单中删除，确认通过请求吗？";
			} else {
				message = "通过请求后，你们将相互分享所有照片，确认通过请求？";
			}
			okString = "通过";
			cancelString = "忽略";
			break;

		case Default:
			if (userInfo.isBlackMan == 1) {
				message = "此联系人已在你的黑名单中，添加后后会将其从黑名单中删除，确认吗？";
				okString = "通过";
			} else if (userInfo.friend_validate == 1) {
				message = "输入验证信息";
				alertDialog.setView(editText);
				okString = "提交";
			} else {
				message = "添加好友成功";
				// A null cancel text makes the check near the end skip the negative button, so
				// this dialog has only the positive button.
				cancelString = null;
			}
			break;
		default:
			break;
		}
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(okString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives the relation code after success. Friend or Follow becomes 0, Fans
						// becomes 3 and Default becomes 1; for example, an input of 2 maps to Fans
						// and becomes 3.
						int afterRelation = 0;
						switch (relationType) {
						case Friend:
						case Follow:
							afterRelation = 0;
							break;
						case Fans:
							afterRelation = 3;
							break;
						case Default:
							afterRelation = 1;
							break;
						default:
							break;
						}
						final int fAfterRelation = afterRelation;
						// Reported before the cache write and the network call, so the caller sees
						// the new state while the request runs.
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onPostRequst(fAfterRelation);
							}
						});

						// 更新数据库
						CacheManageDB cacheDB = new CacheManageDB(context);
						// The cache takes the new relation before the server replies, and the
						// failure branch below does not change it back.
						cacheDB.updateContactItem(userInfo, afterRelation);

						// 联网
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid",
								Global.userInfo.userid));
						String jsonResult = "";
						// Friend and Follow send otherid to their own endpoints; every other type
						// sends object_userid to upLookRelation.
						if (relationType == Relation.Friend) {
							params.add(new BasicNameValuePair("otherid",
									userInfo.id));
							jsonResult = HttpFormUtil.postUrl(
									"deleteOtherFriendDetailInfo", params,
									"get");

						} else if (relationType == Relation.Follow) {
							params.add(new BasicNameValuePair("otherid",
									userInfo.id));
							jsonResult = HttpFormUtil.postUrl(
									"allOffRelation", params, "get");
						} else {
							params.add(new BasicNameValuePair(
									"object_userid", userInfo.id));
							if (relationType == Relation.Default
									&& userInfo.friend_validate == 1) {
								String requstMessage = editText.getText()
										.toString();
								// Empty verification text is sent as a single space, so the
								// parameter always carries a value.
								if (TextUtils.isEmpty(requstMessage))
									requstMessage = " ";
								params.add(new BasicNameValuePair(
										"validate_info", requstMessage));
							}
							if("AddFriendForMaybeFriendActivity".equals(userInfo.backup))
								params.add(new BasicNameValuePair(
										"validate_info", " "));
							jsonResult = HttpFormUtil.postUrl(
									"upLookRelation", params, "get");
						}
						// 解析json
						Gson gson = new Gson();
						// Gson returns null for an empty string, so an empty reply takes the
						// failure branch below.
						final OtherPageVO vo = gson.fromJson(jsonResult,
								OtherPageVO.class);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (vo != null && vo.result == 0) {
									listener.onComplate(true,
											fAfterRelation);
								} else {
									// On failure the original relation code is reported, not the
									// code already passed to onPostRequst.
									listener.onComplate(false, relation);
								}
							}
						});
					}
				}).start();
			}
		});
		if (!TextUtils.isEmpty(cancelString)) {
			alertDialog.setNegativeButton(cancelString, null);
		}
		alertDialog.show();
	}

	/**
	 * Codes 0, 1, 2 and 4 map to Default, Follow, Fans and Friend; any other code, including 3,
	 * falls back to Default.
	 */
	public static Relation getRelation(int relation) {
		switch (relation) {
		case 0:
			return Relation.Default;
		case 1:
			return Relation.Follow;
		case 2:
			return Relation.Fans;
		case 4:
			return Relation.Friend;
		}
		return Relation.Default;
	}
}
