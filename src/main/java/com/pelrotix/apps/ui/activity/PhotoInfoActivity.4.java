package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.PhotoinfoForAlbumVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * Menu actions for a photo: sharing, saving, deleting, reporting and opening
 * the map or permission screens, plus small worker threads for WeChat sharing.
 */
public class PhotoInfoActivity extends CustomListBaseActivity implements Runnable{
	
	private String userid = null;
	private String photoid = null;
	private List<MessageVO> mList = null;
	private int albumid;
	/**
	 * nlist holds the album entries being built; nlists holds those currently placed at the front
	 * of mList.
	 */
	private List<MessageVO> nlist = new ArrayList<MessageVO>();
	private List<MessageVO> nlists = new ArrayList<MessageVO>();
	private int albumPhotoSize = 0;
	private int itemnum;
	PhotosInfoAdapter mPhotosInfoAdapter;
	private ArrayList<String> imageName = null;
	private double double_lat = 0d;
	private double double_lng = 0d;
	private boolean isSingle = false;
	/**
	 * Index into mList of the photo the menu acts on.
	 */
	private int clickPhotoNum = 0;// 点击时图片的位置
	private PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = null;
	private String reportText = null;
	private FriendsUsersVO mFriendsForLimitsVO = null;
	int type = 0;
	boolean atTheFriend = false;
	private boolean isAllPhotos = false;
	
	private class WEIXIN_STATISTICS_INTERFACE extends Thread {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id","weixin"));// 统计分享哪家应用的接口
			params.add(new BasicNameValuePair("userid", userid));
			// albumid 0 means a single photo, so photoid is sent. Otherwise the id of the photo at
			// clickPhotoNum in mList is sent.
			if (albumid == 0) {
				params.add(new BasicNameValuePair("photoid", photoid));
			} else {
				//得到正在点击的photo的ID
				params.add(new BasicNameValuePair("photoid", mList.get(clickPhotoNum).photo.id));
			}
			
			HttpFormUtil.postUrl("statistics", params, "get");
		}
		
	}
	
	class WeiXinLinkThread extends Thread
	{
		private String url;
		public WeiXinLinkThread(String imgurl)
		{
			this.url = imgurl;
		}
		public void run(){
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", "0"));
			params.add(new BasicNameValuePair("albumid", albumid+""));
			// Network call, so this runs off the UI thread. Sharing happens only when the reply
			// parses and carries a link.
			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");
			ResultVO resultvo = gson.fromJson(jsons,ResultVO.class);
			if(resultvo!=null && resultvo.link!=null)
			{
				sendWebUrlToWeiXinFriend(resultvo.link,url);//分享链接和图片地址
			}
		}
	}
	
	class WeiXinPicToRound extends Thread {
		String url = null;

		public WeiXinPicToRound(String url) {
			this.url = url;
		}

		public void run() {
			sendImageToWeiXinPicFriendRound(url);
		}
	}
	
	class WeiXinToFriend extends Thread {
		String url = null;

		public WeiXinToFriend(String url) {
			this.url = url;
		}

		public void run() {
			sengImg(url);
		}
	}
	
	private void doByTheMenu(int what, boolean isAllPhoto) {
		// Stored before the switch because case 8 reads the field, not the parameter.
		this.isAllPhotos = isAllPhoto;
		Intent intent = new Intent();
		switch (what) {
		case 1:
			LogUtil.print("at");
			// 转到邀请朋友界面
			intent.setClass(this, SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);
			// Request code 100 is shared with the permissions screen in case 7, so results are
			// told apart by their data.
			startActivityForResult(intent, 100);
			break;

		case 2:

			// 转到查看地图
			int int_lat = (int) (double_lat * 1e6);
			int int_lng = (int) (double_lng * 1e6);
			// Coordinates go out as integer millionths of a degree, e.g. 39.904211 becomes
			// 39904211. The cast truncates toward zero, and 0/0 is treated as no location.
			intent.putExtra("lat", int_lat);
			intent.putExtra("lng", int_lng);
			intent.putExtra("userid", userid);
			intent.putExtra("photoid", photoid);
			try {
				  // Probing for the Google Maps class decides the map screen: if loading it
				  // throws, the catch opens GDPhotoToMap instead. Both paths show the same toast
				  // when there is no location.
				  Class.forName("com.google.android.maps.MapActivity");
				  intent.setClass(this, PhotoToMap.class);
				  if (int_lat == 0 && int_lng == 0) {
						GlobalUtil.shortToast(this,getString(R.string.no_getPhoto_latlng));
					} else {
						startActivity(intent);
					}
				 }
				 catch(Exception e)
				 {
					 intent.setClass(this, GDPhotoToMap.class);
					 if (int_lat == 0 && int_lng == 0) {
							GlobalUtil.shortToast(this,getString(R.string.no_getPhoto_latlng));
						} else {
							startActivity(intent);
						}
				 }
			break;
		case 3:
			LogUtil.print("save");
			// 保存图片
			if (mList == null || mList.get(clickPhotoNum) == null
					|| (mList.get(clickPhotoNum).photo == null && mList
							.get(clickPhotoNum).mNewPhotoInfoVO.photo == null)) {
				final Toast toast = Toast.makeText(getApplicationContext(), "对不起！保存失败！请检查网络或手机sdcard！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			} else {
				new Post_Server_Thread(2).start();// 保存图片
				final Toast toast = Toast.makeText(getApplicationContext(), "成功保存到本地相册", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
			break;
		case 4:
			LogUtil.print("delete");
			// 删除图片
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (albumid == 0) {
				builder.setTitle("确定要删除此照片吗？");// 主页删除
			} else if (isSingle) {
				builder.setTitle("确定要删除此照片吗？");// 相册删除1张
			} else {
				builder.setTitle("将要删除" + nlist.size() + "张照片");// 相册多张删除
			}
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The server delete starts on its own thread and is not awaited. The
							// local list is changed right away.
							new Post_Server_Thread(0).start();// 删除图片
							// A home-page photo, or an album opened from the all-photos view,
							// closes this screen and hands the deleted photoid back to the caller.
							if (albumid == 0 || (albumid != 0 && isAllPhoto)) {
								dialog.cancel();
								Intent data = new Intent();
								data.putExtra("photoid", photoid);
								setResult(RESULT_OK, data);
								finish();
								GlobalUtil.shortToast(PhotoInfoActivity.this,"删除中...");
							} else if (albumid != 0) {
								// Album case: the old album entries (nlists) are taken out of
								// mList, rebuilt from mPhotoinfoForAlbumVO without the deleted
								// photo, then put back at the front of mList. The removals must
								// run before the rebuild, or mList would hold both the old and new
								// entries.
								mList.removeAll(nlists);
								nlists.removeAll(nlist);
								nlist = new ArrayList<MessageVO>();
								mPhotoinfoForAlbumVO.getPhotos().remove(
										clickPhotoNum);
								albumPhotoSize = mPhotoinfoForAlbumVO
										.getPhotos().size();
								// Rows of three, rounded up: 7 photos gives 3 rows, 6 gives 2.
								itemnum = (albumPhotoSize % 3 == 0) ? (albumPhotoSize / 3)
										: (albumPhotoSize / 3 + 1);
								for (int i = 0; i < albumPhotoSize; i++) {
									imageName
											.add(i, mPhotoinfoForAlbumVO
													.getPhotos().get(i)
													.getName("b"));
									MessageVO messageVO = new MessageVO();
									messageVO.photo = mPhotoinfoForAlbumVO
											.getPhotos().get(i);
									messageVO.photo
											.setDescription(
													mPhotoinfoForAlbumVO
															.getAlbum()
															.getTitle());
									messageVO.photo.setLikeNum(
											"" + mPhotoinfoForAlbumVO.getAlbum().getLikenum());
									messageVO.photo.setLikeState(
											mPhotoinfoForAlbumVO.getAlbum()
													.getLikestate());
									messageVO.photo.setOncelike(
											mPhotoinfoForAlbumVO.getAlbum()
													.getOncelike());
									messageVO.user = mPhotoinfoForAlbumVO
											.getAlbum().getUser();
									nlist.add(i, messageVO);
								}
								nlists.addAll(0, nlist);
								mList.addAll(0, nlists);
								mPhotosInfoAdapter.notifyDataSetChanged();
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.create().show();
			break;
		case 5:
			LogUtil.print("report");
			// 举报
			LayoutInflater factory = LayoutInflater.from(this);
			AlertDialog.Builder builders = new AlertDialog.Builder(this);
			final View textEntryView = factory.inflate(R.layout.dialog_layout,
					null);
			final EditText report_edittext = (EditText) textEntryView
					.findViewById(R.id.edit);
			builders.setIcon(R.drawable.icon);
			builders.setTitle("确定要举报此人吗？");
			builders.setView(textEntryView);
			builders.setPositiveButton("举报",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							reportText = report_edittext.getText().toString();
							// Empty text sends nothing and only shows a toast.
							if(!"".equals(reportText)){
							new Post_Server_Thread(1).start();// 举报
							dialog.cancel();
							GlobalUtil.longToast(PhotoInfoActivity.this,"举报成功!");
							}else{
								GlobalUtil.longToast(PhotoInfoActivity.this,"内容不能为空!");
							}
						}
					});
			builders.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builders.create().show();
			break;
		case 6:
			initList();
			break;
		case 7:
			intent.setClass(this, SeeLimitsActivity.class);
			intent.putExtra("photoid", photoid);
			intent.putExtra("albumid", albumid);
			intent.putExtra("isAtFriend", atTheFriend);
			intent.putExtra("type", type);
			if(mFriendsForLimitsVO!=null)
			{
				// The friend list goes out only when one is loaded. The receiver has to cope with
				// it being absent.
				intent.putExtra("list", mFriendsForLimitsVO);
			}
			intent.putExtra("isPost", true);
			startActivityForResult(intent, 100);
			break;
		case 8:// 分享图片给微信好友
			String str = null;
			// From the all-photos view a server link is shared. Otherwise the image itself is sent
			// to the friend.
			if(isAllPhotos)
			{
				if (mList.get(clickPhotoNum) != null && mList.get(clickPhotoNum).photo != null&& mList.get(clickPhotoNum).photo.getName("b") != null)
				{
					str = mList.get(clickPhotoNum).photo.getName("b");
				}
				if(str!=null)
				{
					//统计数据接口:thread
					new WEIXIN_STATISTICS_INTERFACE().start();
					//请求服务器获取分享的连接:thread
					new WeiXinLinkThread(str).start();
				}
			}else{
				// In an album the clicked photo is used. For a single photo mList holds it at
				// index 0 under mNewPhotoInfoVO.
				if (albumid != 0) {
					if (mList.get(clickPhotoNum) != null && mList.get(clickPhotoNum).photo != null&& mList.get(clickPhotoNum).photo.getName("b") != null)
					{
						str = mList.get(clickPhotoNum).photo.getName("b");
					}
				} else {
					if (mList.get(0) != null && mList.get(0).mNewPhotoInfoVO != null && mList.get(0).mNewPhotoInfoVO.photo != null&& mList.get(0).mNewPhotoInfoVO.photo.getName("b") != null)
					{
						str = mList.get(0).mNewPhotoInfoVO.photo.getName("b");
					}
				}
				if(str!=null)
				{
					//统计数据接口:thread
					new WEIXIN_STATISTICS_INTERFACE().start();
					//分享图片给微信好友:thread
					new WeiXinToFriend(str).start();
				}
			}
			
			break;
		case 9:// 分享图片给微信朋友圈
			String str1 = null;
			// Picks the photo name the same way as the non-all-photos branch of case 8.
			if (albumid != 0) {
				if (mList.get(clickPhotoNum) != null && mList.get(clickPhotoNum).photo != null&& mList.get(clickPhotoNum).photo.getName("b") != null)
					str1 = mList.get(clickPhotoNum).photo.getName("b");
			} else {
				if (mList.get(0) != null && mList.get(0).mNewPhotoInfoVO != null && mList.get(0).mNewPhotoInfoVO.photo != null&& mList.get(0).mNewPhotoInfoVO.photo.getName("b") != null)
					str1 = mList.get(0).mNewPhotoInfoVO.photo.getName("b");
			}
			//统计数据接口:thread
			new WEIXIN_STATISTICS_INTERFACE().start();
			//分享图片给微信朋友圈好友:thread
			new WeiXinPicToRound(str1).start();
			break;
		}
	}
}
