package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.utils.LogUtil;
import java.util.Calendar;
import java.util.List;

public class PhotoInfoActivity extends CustomListBaseActivity implements
		Runnable {
	private String userid = null;

	private String photoid = null;

	private String photouuid;

	PhotosInfoAdapter mPhotosInfoAdapter;

	private int houseNum;

	private List<MessageVO> mList = null;

	private String content;
	
	private int albumPhotoSize = 0;

	private int albumid;

	private class PhotosInfoAdapter extends CustomListAdapter {
		private String toCallBackName = null;
		private Context mContext;
		private String contentForMsg;
		private String commentUserId;

		// Index at which new messages are inserted: after the album photos, or after the single photo
		private int thePosNum() {
			int theMsgNum;
			if (albumid != 0)
				theMsgNum = albumPhotoSize;
			else
				theMsgNum = 1;
			return theMsgNum;
		}

		/**
		 * sendMsg true posts contentForMsg as is and starts threadForMessage(2); false posts it as
		 * a reply prefixed with "回复" and toCallBackName, and starts threadForMessage(0).
		 */
		private void validationTheMsg(boolean sendMsg) {
			int ij;
			boolean asSame = false;

			int theMsgNum = thePosNum();
			// Reject a message identical to one of the user's recent ones
			for (ij = theMsgNum; ij <= theMsgNum + 20; ij++) {
				// The window can run past the end of a short list, so indexes beyond it are
				// skipped.
				if(ij < mList.size() ){
					if (userid.equals(mList.get(ij).commentUserId)
						&& contentForMsg.equals(mList.get(ij).content)) {
					
				
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示").setMessage("不要发送重复内容哦！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									builder.create().cancel();
								}
							}).show();
						asSame = true;
					break;
					}
				}
			}

			if (!asSame) {
				Calendar calendar = Calendar.getInstance();
				// Seconds, to match create_date; the three-minute check and the new message both
				// use this value.
				long unixTimes = calendar.getTimeInMillis() / 1000;
				int timesSame = 0;
				// Count the user's messages posted within the last three minutes
				for (int ik = 0; ik < mList.size(); ik++) {
					if (userid.equals(mList.get(ik).commentUserId)) {
						// 3*60 = 180 seconds, so with five of this user's messages in the last 180
						// seconds the send is refused.
						if ((unixTimes - mList.get(ik).create_date) < 3*60)
							timesSame++;
					}
					// Counting stops at five, the only threshold checked below.
					if (timesSame == 5) {
						break;
					}
				}

				if (timesSame >= 5) {
					LogUtil.print("quick!");
					
					 final AlertDialog.Builder builder= new
					 AlertDialog.Builder(mContext);
					 builder.setTitle("提示").setMessage("您发表的评论太快了！稍微休息一下！")
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int
					 whichButton) {
					 builder.create().cancel();
					 }
					 }).show();
					// Returns before the send thread starts and before the local insert, so a
					// refused message is neither sent nor shown.
					return;
				}
				if (sendMsg) {
					new threadForMessage(2).start();
				} else {
					new threadForMessage(0).start();
				}

				MessageVO mMessage = new MessageVO();
				userVO mUserVO = new userVO();
				if (Global.userInfo.icon != null)
					mUserVO.icon = Global.userInfo.icon;
				mUserVO.nickname = Global.userInfo.nickname;
				mUserVO.id = userid;
				mMessage.commentUserId = userid;
				mMessage.commentUser = mUserVO;
				if (sendMsg)
					mMessage.content = contentForMsg;
				else
					mMessage.content = "回复" + toCallBackName + ":" + contentForMsg;

				mMessage.create_date = unixTimes;
				mMessage.state = "review";

				mMessage.photoState = "1";
				houseNum++;
				int theMsgNumIn = thePosNum();
	
				// New messages go in at thePosNum(), so the newest sits first after the photo
				// entries; the duplicate scan above starts at that same index.
				mList.add(theMsgNumIn, mMessage);

					mPhotosInfoAdapter.notifyDataSetChanged();

			}
		}

		private void insertLike(boolean onlike) {
			// Unlike only happens after the dialog is confirmed; everything in the positive button
			// runs later, on click.
			if (onlike) {// 减去一个喜欢，去掉图片喜欢
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("确定要取消赞吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						// Like entries are not removed; they are marked photoState "0" so a later
						// like can reactivate them.
						for (int ij = 0; ij < mList.size(); ij++) {
							if (mList.get(ij).commentUser != null
									&& userid
											.equals(mList.get(ij).commentUser.id)
									&& "like".equals(mList.get(ij)
											.getState())) {
								// In album mode the photo lives in mList.get(0).photo, otherwise
								// in mList.get(0).mNewPhotoInfoVO.
								if (albumid != 0)
									mList.get(0).photo.setLikeState(0);
								else
									mList.get(0).mNewPhotoInfoVO.setLikeState(0);
								
								mList.get(ij).setPhotoState("0");

							}

						}
						
						if (albumid != 0){
							// The count is clamped at zero, so "0" stays "0" instead of becoming
							// "-1".
							int likenumber = Integer
									.parseInt(mList.get(0).photo.getLikeNum());
							mList.get(0).photo
									.setLikeNum((likenumber - 1>=0?likenumber - 1:0)+ "");
						}else{
								int likenumber = Integer
										.parseInt(mList.get(0).mNewPhotoInfoVO.photo.getLikeNum());
								mList.get(0).mNewPhotoInfoVO.photo
										.setLikeNum((likenumber - 1>=0?likenumber - 1:0)+ "");
						}
							mPhotosInfoAdapter.notifyDataSetChanged();

						// A cached photo has the change pushed into the cache; otherwise
						// threadForPic(1) is started.
						if (albumid != 0) {
							if (CacheUtil.checkPhotoIdIsCache(albumid + "")) {
								CacheUtil.pushLikePhotoToCache(photouuid,
										albumid + "", true);
							} else {
								new threadForPic(1)
										.start();
							}
						} else
						{
							if (CacheUtil.checkPhotoIdIsCache(photoid)) {
								CacheUtil.pushLikePhotoToCache(photouuid,
										photoid, false);
							} else {
								new threadForPic(1)
										.start();
							}
						}

					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}

				});
				builder.show();

			} else {

				if (albumid == 0) {
						(mList.get(0)).mNewPhotoInfoVO.setLikeState(1);
						int likenumber = Integer.parseInt((mList.get(0)).mNewPhotoInfoVO.photo.getLikeNum());
						(mList.get(0)).mNewPhotoInfoVO.photo.setLikeNum(likenumber + 1 + "");

					int likenum = 0;
					for (int ij = 0; ij < mList.size(); ij++) {
						if (mList.get(ij).commentUser != null
								&& userid.equals(mList.get(ij).commentUser.id)
								&& "like".equals(mList.get(ij)
										.getState())) {
							// Keeps the last matching index; 0 is left to mean no like entry of
							// this user was found.
							likenum = ij;
						}
					}

					// With no existing like entry a new one is inserted; otherwise the found entry
					// is reactivated.
					if (likenum == 0) {
						Calendar calendar = Calendar.getInstance();
						long unixTimes = calendar.getTimeInMillis() / 1000;
						MessageVO mMessage = new MessageVO();
						userVO mUserVO = new userVO();
						if (Global.userInfo.icon != null)
							mUserVO.icon = Global.userInfo.icon;
						mUserVO.nickname = Global.userInfo.nickname;
						mMessage.commentUserId = userid;
						mMessage.commentUser = mUserVO;
						mMessage.commentUser.setId(userid);
						mMessage.content = "";
						mMessage.create_date = unixTimes;
						mMessage.state = "like";
						mMessage.photoState = "1";
						houseNum++;
						int theMsgNum = thePosNum();
						mList.add(theMsgNum, mMessage);
					} else {

						(mList.get(likenum)).setPhotoState("1");
					}

				} else {
					(mList.get(0)).photo.setLikeState(1);

					int likenumber = 0;
					// A missing like count is taken as 0, so the first like shows "1".
					if ((mList.get(0)).photo.getLikeNum() != null) {
						likenumber = Integer.parseInt((mList.get(0)).photo
								.getLikeNum());
					}
					(mList.get(0)).photo.setLikeNum(likenumber + 1 + "");

					// Oncelike 0 means no like entry has been inserted yet; it is set to 1 here so
					// later likes reactivate entries instead of adding more.
					if ((mList.get(0)).photo.getOncelike() == 0) {

						Calendar calendar = Calendar.getInstance();
						long unixTimes = calendar.getTimeInMillis() / 1000;
						MessageVO mMessage = new MessageVO();
						userVO mUserVO = new userVO();
						if (Global.userInfo.icon != null)
							mUserVO.icon = Global.userInfo.icon;
						(mList.get(0)).photo.setOncelike(1);
						mUserVO.nickname = Global.userInfo.nickname;
						mMessage.commentUserId = userid;
						mMessage.commentUser = mUserVO;
						mMessage.commentUser.setId(userid);
						mMessage.content = "";
						mMessage.create_date = unixTimes;
						mMessage.state = "like";
						mMessage.photoState =  "1";
						houseNum++;
						int theMsgNumIn = thePosNum();
						mList.add(theMsgNumIn, mMessage);

					} else {
						for (int ij = 0; ij < mList.size(); ij++) {
							if (mList.get(ij).commentUser != null
									&& userid
											.equals(mList.get(ij).commentUser.id)
									&& "like".equals(mList.get(ij)
											.getState())) {
								(mList.get(0)).photo.setLikeState(1);
								(mList.get(ij)).setPhotoState("1");
							}

						}

					}
				}
					mPhotosInfoAdapter.notifyDataSetChanged();

				// Like uses threadForPic(0) where unlike uses threadForPic(1).
				if (albumid != 0) {

					if (CacheUtil.checkPhotoIdIsCache(albumid + "")) {
						CacheUtil.pushLikePhotoToCache(photouuid,
								albumid + "", true);
					} else {
						new threadForPic(0).start();
					}
				} else
				{
					if (CacheUtil.checkPhotoIdIsCache(String.valueOf(photoid))) {
						CacheUtil.pushLikePhotoToCache(photouuid,
								photoid, false);
					} else {
						new threadForPic(0).start();
					}
				}

			}

		}

	}
}
