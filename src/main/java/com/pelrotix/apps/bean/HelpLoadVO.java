package com.pelrotix.apps.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.SoftReference;

public class HelpLoadVO {

	
	private  SoftReference<Bitmap>  Bitmap1;
	private  SoftReference<Bitmap>  Bitmap2;
	private  SoftReference<Bitmap>  Bitmap3;
	private  SoftReference<Bitmap>  Bitmap4;
	
	
	
	public Bitmap getFriendBitmap1() {
		if(Bitmap1==null){
			return null;
		}
		return Bitmap1.get(); 
	}

	public void setFriendBitmap1(Context context,int bitmap1) {
		  InputStream is = context.getResources().openRawResource(bitmap1);
		  Bitmap mBitmap1 = BitmapFactory.decodeStream(is);
		this.Bitmap1 = new SoftReference<Bitmap>(mBitmap1);
	}
	
	public Bitmap getFriendBitmap2() {
		if(Bitmap2==null){
			return null;
		}
		return Bitmap2.get();
	}

	public void setFriendBitmap2(Context context,int bitmap2) {
		InputStream is = context.getResources().openRawResource(bitmap2);
		Bitmap mBitmap2 = BitmapFactory.decodeStream(is);
		this.Bitmap2 = new SoftReference<Bitmap>(mBitmap2);
	}

	public Bitmap getFriendBitmap3() {
		if(Bitmap3==null){
			return null;
		}
		return Bitmap3.get();
	}

	public void setFriendBitmap3(Context context,int bitmap3) {
		InputStream is = context.getResources().openRawResource(bitmap3);
		Bitmap mBitmap3 = BitmapFactory.decodeStream(is);
		this.Bitmap3 = new SoftReference<Bitmap>(mBitmap3);
	}

	public Bitmap getFriendBitmap4() {
		if(Bitmap4==null){
			return null;
		}
		return Bitmap4.get();
	}

	public void setFriendBitmap4(Context context,int bitmap4) {
		InputStream is = context.getResources().openRawResource(bitmap4);
		Bitmap mBitmap4 = BitmapFactory.decodeStream(is);
		this.Bitmap4 = new SoftReference<Bitmap>(mBitmap4);
	}

	
}
