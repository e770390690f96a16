/*
 * Shows one photo full screen, reading its metadata only from the local cache and passing the
 * chosen file name to an ImageDownloader that fills the BlossomImageView. An albumid of 0 means a
 * single photo, whose cached record is looked up by photoid. Any other albumid loads the album's
 * cached record and scans its photo list for the entry whose id equals photoid. If there is no
 * cache entry, the JSON parses to null, or no photo matches, onCreate returns or falls through
 * without starting a download.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NewPhotoMessageVO;
import com.pelrotix.apps.bean.PhotoForSingleVO;
import com.pelrotix.apps.bean.SinglePhotoInfoVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.view.BlossomImageView;
import com.pelrotix.apps.utils.ImageDownloader;

public class BlossomImageActivity extends Activity{
	String imageUrl = null;
	BlossomImageView image;
	int photoid;
	int albumid;
	private Bitmap defaultImage=null;
	
	Gson gson;
	public ImageDownloader imageDownloader;
	
	String cacheJson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.blossomimage_layout);
		
		image=(BlossomImageView)findViewById(R.id.image);
		image.setActivity(this);
		
		gson=new Gson();
		
		// A missing "albumid" extra reads as 0 from getInt, which selects the single-photo branch
		// below.
		albumid=this.getIntent().getExtras().getInt("albumid");
		photoid=this.getIntent().getExtras().getInt("photoid");
		
		defaultImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.blackline);
		
		imageDownloader = new ImageDownloader(this, defaultImage,
				Global.defaultImgDir);
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		// onCreate runs on the main thread, so this hands the downloader the UI thread.
		imageDownloader.setThread(Thread.currentThread());
		
		CacheManageDB db=new CacheManageDB(this);
		SinglePhotoInfoVO mSinglePhoto;
		if(albumid==0){					//一张照片
			cacheJson=db.getPhotoInfoImage(Global.userInfo.id,photoid+"");
			if (cacheJson != null) {		//缓存中有
				mSinglePhoto = gson.fromJson(cacheJson,SinglePhotoInfoVO.class);
				if(mSinglePhoto==null || mSinglePhoto.getPhoto()==null)
					return;
				// The callback ignores progress and replaces the image only when a bitmap came
				// back and isOK is true. A failed or empty result leaves the view unchanged.
				imageDownloader.download(mSinglePhoto.getPhoto().getName("p"), this.image.getImageView(),
						new ImageDownloader.OnCallBack() {

							@Override
							public void onProgressUpdate(long max, long progress) {

							}

							@Override
							public void OnComplete(Bitmap b,boolean isFile,boolean isOK) {
								if(b!=null && isOK)
									image.setImageBitmap(b);
							}
						});
			}
		}
		else{							//相册
			cacheJson=db.getPhotoInfoImageS(Global.userInfo.id,albumid+"");
			PhotoForSingleVO cacheSinglePhoto;
			String photoName=null;
			if (cacheJson != null) {		//缓存中有
				cacheSinglePhoto = gson.fromJson(cacheJson,PhotoForSingleVO.class);
				if(cacheSinglePhoto==null || cacheSinglePhoto.getPhotos()==null)
					return;
				// Takes the first match and stops. For example, with photoid 42 and ids [17, 42,
				// 42], index 1 supplies photoName. Null list entries are skipped before the cast.
				for(int i=0;i<cacheSinglePhoto.getPhotos().size();i++){
					if(cacheSinglePhoto.getPhotos().get(i)!=null 
							&& photoid==((NewPhotoMessageVO) cacheSinglePhoto.getPhotos().get(i)).getId()){
						photoName=((NewPhotoMessageVO) cacheSinglePhoto.getPhotos().get(i)).getName("p");
						break;
					}
				}
				// When nothing in the album matches photoid, photoName stays null and no download
				// is started.
				if(photoName!=null){
					imageDownloader.download(photoName, this.image.getImageView(),
							new ImageDownloader.OnCallBack() {

								@Override
								public void onProgressUpdate(long max, long progress) {

								}

								@Override
								public void OnComplete(Bitmap b,boolean isFile,boolean isOK) {
									if(b!=null && isOK)
										image.setImageBitmap(b);
								}
							});
				}
			}
		
		}
		
	}
}
