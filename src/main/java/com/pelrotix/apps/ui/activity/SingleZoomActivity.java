/*
 * Shows one image file full screen in a gesture-enabled view and closes when it is tapped. The
 * path comes from the "filePath" intent extra; when that extra is missing or empty, the layout is
 * shown with nothing loaded and no click handler.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelrotix.apps.ui.view.polites.GestureImageView;

public class SingleZoomActivity extends Activity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sigle_zoom_layout);
		String filePath = "";
		if (getIntent() != null){
			filePath = getIntent().getStringExtra("filePath");
		}
		if (!TextUtils.isEmpty(filePath)){
			Bitmap bmp = BitmapFactory.decodeFile(filePath);
			GestureImageView imageview =  (GestureImageView)findViewById(R.id.zoomImg);
			imageview.setImageBitmap(bmp);
			imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
	}
	
}
