package com.pelrotix.apps.ui.activity;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoInfoActivity extends CustomListBaseActivity implements Runnable {


	private String userid = null;
	private String photoid = null;


	private Handler handler = new Handler();
	private List<MessageVO > mList = null;

	private boolean isSingle = false;
	private int clickPhotoNum = 0;

	PhotosInfoAdapter mPhotosInfoAdapter;

	private int descriptionType = 0;//代表文字描述发生变化。1代表语音描述发生变化
	private String voice_file;
	private String content ;
	private int voice_length;
	private MediaPlayerUtil playerUtil;//添加播放语音
	private int albumid;
	private String photouuid;

	class WeiXinToFriend extends Thread {
		String url = null;
		public WeiXinToFriend(String url){
			this.url = url;
		}

		public void run() {
			sengImg( url);
		}
	}

	class WeiXinLinkToRound extends Thread {
		String url = null;
		public WeiXinLinkToRound(String url){
			this.url = url;
		}

		public void run() {
			Gson gson = new Gson();
			ResultVO resultvo = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			// A zero albumid sends the photoid. Inside an album, isSingle sends the photo at
			// clickPhotoNum; otherwise photoid "0" means the whole album.
			if(albumid==0)
			{
				params.add(new BasicNameValuePair("photoid", photoid));
				params.add(new BasicNameValuePair("albumid", "0"));
			}else if(isSingle)
			{
				params.add(new BasicNameValuePair("photoid", mList.get(clickPhotoNum).photo.id+""));
				params.add(new BasicNameValuePair("albumid", albumid+""));
			}else{
				params.add(new BasicNameValuePair("photoid", "0"));
				params.add(new BasicNameValuePair("albumid", albumid+""));
			}

			String jsons =  HttpFormUtil.postUrl("weixinLink", params, "get");

			 resultvo = gson.fromJson(jsons, ResultVO.class);
				// Without a parsed link nothing is sent and no message is shown.
				if (resultvo != null &&resultvo.link!=null) {
					sendImageToWeiXinLinkFriendRound( resultvo.link ,url);
				} 
			
		
		}
	}

	class WeiXinPicToRound extends Thread {
		String url = null;
		public WeiXinPicToRound(String url){
			this.url = url;
		}

		public void run() {
			sendImageToWeiXinPicFriendRound( url);
		}
	}



	class postSoundMadeThread extends Thread
	{
		public void run()
		{
			// Only one kind of description is kept. A text change drops the voice file and a voice
			// change empties the text, so the voice branch runs only if a file remains.
			if(descriptionType == 0)
				voice_file = null;
			if(descriptionType == 1)
				content = "";
			if(voice_file!=null&&!"".equals(voice_file)){
				// This runs on a worker thread, so model and view changes are posted to the
				// handler's thread. The posted code reads voice_file and content when it runs.
				handler.post(new Runnable(){
					public void run()
					{
						// With a nonzero albumid the item holds the photo directly; otherwise it
						// sits under mNewPhotoInfoVO. Only item 0 changes.
						if(albumid!=0)
						{
							mList.get(0).photo.setSound_time(voice_length);
							mList.get(0).photo.setSound_url(voice_file);
						}else
						{
							mList.get(0).mNewPhotoInfoVO.photo.setSound_time(voice_length);
							mList.get(0).mNewPhotoInfoVO.photo.setSound_url(voice_file);
						}
						
						if(playerUtil!=null){
							playerUtil.setPlayingPath(voice_file);
						}
						removeDialog(1);
						Toast.makeText(PhotoInfoActivity.this, "修改语音描述成功！", Toast.LENGTH_SHORT).show();
						mPhotosInfoAdapter.notifyDataSetChanged();
					}
				}); 
			}else{

				handler.post(new Runnable(){
					public void run()
					{
						if(albumid!=0)
						{
							mList.get(0).photo.setSound_time(0);
							mList.get(0).photo.setSound_url(null); 
							mList.get(0).photo.setDescription(content);
						}else
						{
							mList.get(0).mNewPhotoInfoVO.photo.setSound_url(null); 
							mList.get(0).mNewPhotoInfoVO.photo.setSound_time(0);
							mList.get(0).mNewPhotoInfoVO.photo.setDescription(content);
						}
						
						
						removeDialog(1);
						Toast.makeText(PhotoInfoActivity.this, "修改文字描述成功！", Toast.LENGTH_SHORT).show();
						mPhotosInfoAdapter.notifyDataSetChanged();

					}
				});

			}
			// This runs right after posting, without waiting for the UI update. The boolean marks
			// an album id.
			if(albumid!=0)
			CacheUtil.postDescription(content,voice_file,albumid+"",photouuid,true,voice_length); 
			else
				CacheUtil.postDescription(content,voice_file,photoid,photouuid,false,voice_length); 
		}
	}

	class clearSoundMadeThread extends Thread
	{
		public void run()
		{
			handler.post(new Runnable(){
				public void run()
				{
					if(albumid!=0)
					{
						mList.get(0).photo.setSound_time(0);
						mList.get(0).photo.setSound_url(null); 
						mList.get(0).photo.setDescription("");
					}else
					{
						mList.get(0).mNewPhotoInfoVO.photo.setSound_url(null); 
						mList.get(0).mNewPhotoInfoVO.photo.setSound_time(0);
						mList.get(0).mNewPhotoInfoVO.photo.setDescription("");
					}
					voice_file = null;
					content = "";
					voice_length = 0;
					Toast.makeText(PhotoInfoActivity.this, "删除语音描述成功！", Toast.LENGTH_SHORT).show();
					mPhotosInfoAdapter.notifyDataSetChanged();
				}
			});

			// Literal empty values are sent, so this does not depend on the posted field reset,
			// which may run later.
			if(albumid!=0)
				CacheUtil.postDescription("","",albumid+"",photouuid,true,0); 
				else
					CacheUtil.postDescription("","",photoid,photouuid,false,0); 
		}
	}

}
