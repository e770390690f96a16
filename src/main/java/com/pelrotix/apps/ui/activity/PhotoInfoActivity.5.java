package com.pelrotix.apps.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.NewPhotoInfoVO;
import com.pelrotix.apps.bean.PhotoInfoMsgVO;
import com.pelrotix.apps.bean.PhotoinfoForAlbumVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.utils.HttpFormUtil;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 图片详情页面
 * 
 */
public class PhotoInfoActivity extends CustomListBaseActivity implements
		Runnable {
	// 获取userid
	private String userid = null;
	// 图片的拥有者id
	private String otherid = null;
	private String photoid = null;
	private boolean galleryTo = false;
	private int galleryToNum = 0;
	private Handler handler = new Handler();
	private List<MessageVO> mList = null;
	private List<MessageVO> nlist = new ArrayList<MessageVO>();
	private List<MessageVO> nlists = new ArrayList<MessageVO>();
	PhotosInfoAdapter mPhotosInfoAdapter;
	private int albumPhotoSize = 0;
	private int albumid;
	private String pic_description = null;
	/**
	 * Stays false until a network load parses.
	 */
	private boolean onClickAble = false;
	private int houseNum;
	private ArrayList<String> imageName = null;
	private int itemnum;

	private double double_lat = 0.0;
	private double double_lng = 0.0;
	private long uploadTime;
	PhotoInfoMsgVO mPhotoMsgDb;
	private String photouuid;
	private PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = null;
	private String atFriendName = null;
	private String noShowPicMessage = ""; 

	private LinearLayout nophotolinear = null;
	private TextView noShowMessage = null;// 图片消息不能查看的消息显示
	private LinearLayout theList = null;
	private int voice_length;// 声音的时长

	int type = 0;
	boolean trueWeibo = false;
	boolean atFriend = false;
	boolean theAddress = false; 
	boolean theAuthority = false;

	private int sound_down_state = 0;// 声音下载的状态 0表示正在下载，1表示下载完成

	/**
	 * Builds the first list from the local cache, then starts the network load. When albumid is
	 * nonzero the page shows an album, otherwise the single photo named by photoid.
	 */
	private void initList() {

		mList = new ArrayList<MessageVO>();
		Gson gson = new Gson();
		CacheManageDB db = new CacheManageDB(this);
		MessageVO mMessageVO = new MessageVO();

		if (albumid != 0)// 来自于相册
		{

			String cacheJson = db.getPhotoInfoImageS(userid, albumid + "");
			PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = gson.fromJson(cacheJson,
					PhotoinfoForAlbumVO.class);
			String mPhotoMsg = db.getPhotoInfoMsg(userid, albumid + "");
			mPhotoMsgDb = gson.fromJson(mPhotoMsg, PhotoInfoMsgVO.class);

			if (mPhotoinfoForAlbumVO != null) {

				if (mPhotoinfoForAlbumVO.getAlbum().getTitle() != null
						&& !"".equals(mPhotoinfoForAlbumVO.getAlbum()
								.getTitle()))
					pic_description = mPhotoinfoForAlbumVO.getAlbum()
							.getTitle();
				else
					pic_description = null;
				if (!TextUtils.isEmpty(mPhotoinfoForAlbumVO.getAlbum()
						.getSound_url())){
					new DownSoundThread(mPhotoinfoForAlbumVO.getAlbum()
							.getSound_url()).start();
				}
				// A zero sound time leaves voice_length at its earlier value.
				if (mPhotoinfoForAlbumVO.getAlbum().getSound_time() != 0) {
					voice_length = mPhotoinfoForAlbumVO.getAlbum()
							.getSound_time();
				}

				albumPhotoSize = mPhotoinfoForAlbumVO.getPhotos().size();
				// Number of rows of three photos, rounded up: 7 photos give 3 rows, 6 photos give
				// 2.
				itemnum = mPhotoinfoForAlbumVO.getPhotos().size() % 3 == 0 ? mPhotoinfoForAlbumVO
						.getPhotos().size() / 3
						: mPhotoinfoForAlbumVO.getPhotos().size() / 3 + 1;
				uploadTime = mPhotoinfoForAlbumVO.getAlbum().getCreate_date();
				photouuid = mPhotoinfoForAlbumVO.getAlbum().getUuid();

				for (int i = 0; i < albumPhotoSize; i++) {

					MessageVO mMessageVOs = new MessageVO();
					mMessageVOs.photo = (photoVO) mPhotoinfoForAlbumVO.getPhotos().get(i);
					mMessageVOs.user = mPhotoinfoForAlbumVO.getAlbum()
							.getUser();
					mMessageVOs.photo.setDescription(mPhotoinfoForAlbumVO
							.getAlbum().getTitle());
					mMessageVOs.photo.setLikeNum(mPhotoinfoForAlbumVO
							.getAlbum().getLikenum() + "");
					mMessageVOs.photo.setLikeState(mPhotoinfoForAlbumVO
							.getAlbum().getLikestate());
					mMessageVOs.photo.setOncelike(mPhotoinfoForAlbumVO
							.getAlbum().getOncelike());

					nlist.add(mMessageVOs);
				}
				// Cached photos come first, then the cached messages after them.
				mList.addAll(nlist);

				if(mPhotoMsgDb != null)
				{
					if(mPhotoMsgDb.messageList != null && mPhotoMsgDb.messageList.size() > 0)
					{
						// houseNum is taken from the cache only when the cache holds at least one
						// message.
						houseNum = mPhotoMsgDb.total;
						mList.addAll(mPhotoMsgDb.messageList);
					}
				}

			} else {

				// With no cached album, one empty photo entry is still added so the list is never
				// empty.
				mMessageVO.photo = new photoVO();
				mList.add(mMessageVO);
			}

			// galleryToNum is used for one load only, because galleryTo is cleared right after.
			if (galleryTo) {
				setJsonCode(200);
				initCacheList(mList, false, true, galleryToNum);
				galleryTo = false;
			} else {
				setJsonCode(200);
				initCacheList(mList, false, true);
			}

		} else {

			String cacheJson = db.getPhotoInfoImage(userid, photoid);
			NewPhotoInfoVO photovo = gson.fromJson(cacheJson,
					NewPhotoInfoVO.class);
			
			String mPhotoMsg = db.getPhotoInfoMsg(userid, photoid);
			mPhotoMsgDb = gson.fromJson(mPhotoMsg, PhotoInfoMsgVO.class);

			if (photovo != null) {
				mMessageVO.mNewPhotoInfoVO = photovo;
				photouuid = photovo.getPhoto().getUuid();

				if (photovo.photo.description != null
						&& !"".equals(photovo.photo.description))
					pic_description = photovo.photo.description;
				else
					pic_description = null;

				if (!TextUtils.isEmpty(photovo.photo.getSound_url())){
					new DownSoundThread(photovo.photo.getSound_url()).start();
				}
				if (photovo.photo.getSound_time() != 0) {
					voice_length = photovo.photo.getSound_time();
				}

				mList.add(mMessageVO);
				
				if(mPhotoMsgDb != null)
				{
					if(mPhotoMsgDb.messageList != null && mPhotoMsgDb.messageList.size() > 0)
					{
						houseNum = mPhotoMsgDb.total;
						mList.addAll(mPhotoMsgDb.messageList);
					}
				}
				
			} else {
				// With no cached photo, one empty entry is added so the list still has a first
				// item.
				mMessageVO.mNewPhotoInfoVO = new NewPhotoInfoVO();
				mList.add(mMessageVO);
			}

			setJsonCode(200);
			initCacheList(mList, false, false);

		}

		// Network loading starts only after the cached list has been handed to initCacheList, so
		// cached content shows first. Posting defers it to the handler's thread instead of running
		// it inside this call.
		handler.post(PhotoInfoActivity.this);
	}

	@Override
	public void run() {

		initList(PhotoInfoActivity.this,
				new CustomListBaseActivity.DashiListCallBack() {

					@Override
					public List<?> setList() {
						return mList;
					}

					@Override
					public CustomListViewBaseAdapter setAdaper() {

						// A new adapter is made on each call, and only when mList exists.
						if (mList != null) {

							mPhotosInfoAdapter = new PhotosInfoAdapter(
									PhotoInfoActivity.this);
							return mPhotosInfoAdapter;
						}
						return null;
					}

					@Override
					public void setOnItemClickListener(ListView listView) {
					}

					@Override
					public void onLoadingEnd() {
						
						// When noShowPicMessage has text, the message panel replaces the list.
						if (noShowPicMessage != null
								&& !noShowPicMessage.equals("")) {
							theList.setVisibility(View.GONE);
							nophotolinear.setVisibility(View.VISIBLE);
							noShowMessage.setText(noShowPicMessage);
						}
					}

					@Override
					public Object onLoading() {

						Gson gson = new Gson();

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", userid));

						if (albumid != 0) {
							params.add(new BasicNameValuePair("albumid",
									albumid + ""));
							String json = HttpFormUtil.postUrl("trendsPhotos",
									params, "get");

							String resultJson = HttpFormUtil.postUrl("photoMessagenew", params, "get");
							mPhotoinfoForAlbumVO = gson.fromJson(json,
									PhotoinfoForAlbumVO.class);
							
							PhotoInfoMsgVO mphotoMessageVO = gson.fromJson(resultJson,
									PhotoInfoMsgVO.class);

							// The album data and the message data must both parse. If either is
							// missing, nothing is cached or changed and only the earlier contents
							// of nlists can be returned.
							if ((mPhotoinfoForAlbumVO != null)
									&& (mPhotoinfoForAlbumVO.getPhotos() != null)&&(mphotoMessageVO != null)) {

								photouuid = mPhotoinfoForAlbumVO.getAlbum().getUuid();

								// Click and sharing options are turned on only after a successful
								// network load.
								onClickAble = true;
								trueWeibo = true;
								atFriend = true;
								theAddress = true;
								theAuthority = true;

								type = mPhotoinfoForAlbumVO.getAlbum()
										.getP_type();
								choiceShowPicMessage(mPhotoinfoForAlbumVO.getAlbum().getValidatephoto());
								if (mPhotoinfoForAlbumVO.getAlbum().getTitle() != null
										&& !"".equals(mPhotoinfoForAlbumVO.getAlbum()
												.getTitle()))
									pic_description = mPhotoinfoForAlbumVO
											.getAlbum().getTitle();
								else
									pic_description = null;

								atFriendName = mPhotoinfoForAlbumVO.getAlbum()
										.getPhotoAlertStr();

								if (mPhotoinfoForAlbumVO.getAlbum().getUser()
										.getId() != null)
									otherid = mPhotoinfoForAlbumVO.getAlbum()
											.getUser().getId();
								else
									otherid = null;

								if (!TextUtils.isEmpty(mPhotoinfoForAlbumVO
										.getAlbum().getSound_url())){
									// The download state returns to 0 before a new download
									// starts. DownSoundThread sets it to 1 when it finishes.
									sound_down_state=0;
									new DownSoundThread(mPhotoinfoForAlbumVO
											.getAlbum().getSound_url()).start();
								}
	
								if (mPhotoinfoForAlbumVO.getAlbum()
										.getSound_time() != 0) {
									voice_length = mPhotoinfoForAlbumVO
											.getAlbum().getSound_time();
								}
								// A fresh list each load, so entries built from the cache in
								// initList are not added again.
								nlist = new ArrayList<MessageVO>();
								
								CacheManageDB db = new CacheManageDB(
										PhotoInfoActivity.this);

								// These responses are stored so that a later initList can show
								// them before the network answers.
								db.setPhotoInfoImageS(mPhotoinfoForAlbumVO.getAlbum()
										.getId() + "", userid, json);
								
								db.setPhotoInfoMsg(userid, albumid + "", resultJson);
								
								houseNum = mphotoMessageVO.total;

								albumPhotoSize = mPhotoinfoForAlbumVO.getPhotos()
										.size();
								// Same rounded-up row count as in initList, for example 4 photos
								// give 2 rows.
								itemnum = mPhotoinfoForAlbumVO.getPhotos().size() % 3 == 0 ? mPhotoinfoForAlbumVO
										.getPhotos().size() / 3
										: mPhotoinfoForAlbumVO.getPhotos().size() / 3 + 1;
								uploadTime = mPhotoinfoForAlbumVO.getAlbum()
										.getCreate_date();

								for (int i = 0; i < albumPhotoSize; i++) {

									imageName.add(i, ((photoVO) mPhotoinfoForAlbumVO.getPhotos()
											.get(i)).getName("b"));

									MessageVO  messageVO = new MessageVO();

									messageVO.photo = (photoVO) mPhotoinfoForAlbumVO.getPhotos()
											.get(i);
									messageVO.photo
											.setSound_url(mPhotoinfoForAlbumVO
													.getAlbum().getSound_url());
									messageVO.photo
											.setSound_time(mPhotoinfoForAlbumVO
													.getAlbum().getSound_time());
									
									messageVO.photo.setDescription(mPhotoinfoForAlbumVO
											.getAlbum().getTitle());
									messageVO.photo.setLikeNum(mPhotoinfoForAlbumVO
											.getAlbum().getLikenum() + "");
									messageVO.photo.setLikeState(mPhotoinfoForAlbumVO
											.getAlbum().getLikestate());
									messageVO.photo.setOncelike(mPhotoinfoForAlbumVO
											.getAlbum().getOncelike());
									
									messageVO.photo.setPermissionStr(mPhotoinfoForAlbumVO.getAlbum().getPermissionStr());
									messageVO.photo.setPermissionNum(mPhotoinfoForAlbumVO.getAlbum().getPermissionNum());
									
									messageVO.user = mPhotoinfoForAlbumVO
											.getAlbum().getUser();
									nlist.add(i,messageVO);

								}
								// Album photos go first at index 0, and the server messages are
								// inserted right after them at index albumPhotoSize. The adapter
								// therefore sees photos before messages.
								nlists.addAll(0, nlist);
								nlists.addAll(albumPhotoSize, mphotoMessageVO.messageList);
							}

							// Returns null when neither this load nor an earlier one added
							// anything to nlists. A non-empty result also sets the code to 200.
							if (nlists.size() != 0){
								setJsonCode(200);
								return nlists;
							}
							else
								return null;

						} else {
							params.add(new BasicNameValuePair("photoid",
									photoid));
							
							String json = HttpFormUtil.postUrl("getPhotoInfo",
									params, "get");
							NewPhotoInfoVO newPhotoInfoVO = gson.fromJson(json,
									NewPhotoInfoVO.class);
							
							// The response is cached only when it has a photo with a name.
							if (newPhotoInfoVO != null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.name!=null) {
								CacheManageDB db = new CacheManageDB(
										PhotoInfoActivity.this);
								db.setPhotoInfoImage(newPhotoInfoVO.userid, newPhotoInfoVO.photoid, json);
							}
							

							PhotoInfoMsgVO mPhotoInfoMsgVO = new PhotoInfoMsgVO();
							MessageVO mMessageVO = new MessageVO();
                             if(newPhotoInfoVO!=null)
                             {
                            	 if(newPhotoInfoVO.photo!=null)
                            	 {
                            		 photouuid = newPhotoInfoVO.photo.uuid;
                            		 type = newPhotoInfoVO.photo.getP_type();
                            		 choiceShowPicMessage(newPhotoInfoVO.photo.getValidatephoto());
                            		 
									if (newPhotoInfoVO.photo.description != null
											&& !"".equals(newPhotoInfoVO.photo.description))
										pic_description = newPhotoInfoVO.photo.description;
									else
										pic_description = null;

									if (!TextUtils.isEmpty(newPhotoInfoVO.photo
											.getSound_url())){
										sound_down_state=0;
										 new DownSoundThread(newPhotoInfoVO.photo.getSound_url()).start();
									}
									if (newPhotoInfoVO.photo.getSound_time() != 0) {
										voice_length = newPhotoInfoVO.photo
												.getSound_time();
									}
									
                            	 }
                            	 
                            	 // These flags turn on whenever the response parsed, even without
                            	 // a photo object.
                            	 onClickAble = true;
                     			 trueWeibo = true;
                     			 atFriend = true;
                     			 theAddress = true;
                     			 theAuthority = true;
                     			 
                            	 // When the response has no coordinates, lat and lng keep their
                            	 // previous values, 0.0 at start.
                            	 if(newPhotoInfoVO!=null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.lat!=null)
   								 {
            						 double_lat = newPhotoInfoVO.photo.lat;
   								 }
   									 
								 if(newPhotoInfoVO!=null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.lng!=null)
   									 double_lng = newPhotoInfoVO.photo.lng;
								 
								 if(newPhotoInfoVO!=null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.photoAlertStr!=null) 
   									 atFriendName=newPhotoInfoVO.photo.photoAlertStr;
								 
								 // otherid becomes null when the photo has no user or no user id.
								 if (newPhotoInfoVO!=null&&newPhotoInfoVO.photo!=null&&newPhotoInfoVO.photo.getUser()!=null&&newPhotoInfoVO.photo.getUser()
											.getId() != null)
										otherid = newPhotoInfoVO.photo.getUser()
												.getId();
									else
										otherid = null;
								 
								 mMessageVO.mNewPhotoInfoVO = newPhotoInfoVO;
                             }
                             
							// This branch returns a one-item list holding only the photo entry. No
							// messages are fetched here.
							mPhotoInfoMsgVO.messageList = new ArrayList<MessageVO>();
							mPhotoInfoMsgVO.messageList.add(0,mMessageVO);

							// A response that fails to parse gives null.
							if (newPhotoInfoVO != null) {
								setJsonCode(200);
								return mPhotoInfoMsgVO.messageList;
							}

							else
								return null;

						}

					}

					@Override
					public void isEmpty() {
						showErrorView(true);
					}
				});

	}

	/**
	 * 播放音频获取文件
	 * 
	 */
	class DownSoundThread extends Thread {

		private String sound_url;

		public DownSoundThread(String url) {
			sound_url = url;
		};

		@Override
		public void run() {
			if (playerUtil != null)
				voice_file = playerUtil.getPlayVoiceUrl(sound_url);
			// Marks the download as finished whether or not playerUtil was present.
			sound_down_state=1;
			// The adapter is refreshed through the handler, which belongs to the thread that built
			// the activity, not this download thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mPhotosInfoAdapter != null)
						mPhotosInfoAdapter.notifyDataSetChanged();
				}
			});
		};
	}

}
