/*
 * Reads a user id from a QR code image and opens that user's page. The image comes either from a
 * file path in the "path" extra, checked once at start, or from a picture picked in the system
 * content chooser. Both routes end in showResult, which decodes the bitmap, shows a hint on
 * failure, and on success starts NewEveryOneFragmentActivity and closes this screen.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;

import java.io.InputStream;

/**
 * 扫描二维码加好友: 设备无摄像头时从相册选一张二维码图片(或由 extra "path" 给出图片路径),
 * 读出 MyScanningCodeActivity 编入的用户 id, 打开该用户的主页.
 */
public class ScanningCodeActivity extends Activity {
	/**
	 * Request code that ties the chooser's answer back to onActivityResult.
	 */
	private static final int PICK_IMAGE = 1;
	private TextView tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scanning_code_layout);

		Button pre = (Button) findViewById(R.id.previousBtn);
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("扫描二维码");
		tips = (TextView) findViewById(R.id.tips);
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});

		String path = getIntent().getStringExtra("path");
		if (!TextUtils.isEmpty(path)) {
			// decodeFile returns null for a file it cannot read, and showResult turns that into
			// the hint.
			showResult(BitmapFactory.decodeFile(path));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = null;
			try {
				// Any failure while opening or decoding leaves bitmap null, so the hint is shown
				// instead of a crash.
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showResult(bitmap);
		}
	}

	/** 读出用户 id 就打开其主页, 否则提示 */
	private void showResult(Bitmap bitmap) {
		String otherid = decode(bitmap);
		if (TextUtils.isEmpty(otherid)) {
			tips.setText("未识别到二维码，请换一张图片");
			return;
		}
		Intent intent = new Intent(this, NewEveryOneFragmentActivity.class);
		// The decoded text is sent as otherid, together with fragmentType 0 and the signed-in
		// user's userid; this screen then finishes so Back skips it.
		intent.putExtra("fragmentType", 0);
		intent.putExtra("userid", Global.userInfo.userid);
		intent.putExtra("otherid", otherid);
		startActivity(intent);
		finish();
	}

	/** 图片中的二维码文字, 读不出时为 null */
	public static String decode(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// getPixels fills the array row by row with a stride of width, the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))))
					.getText().trim();
		} catch (Exception e) {
			return null;
		}
	}
}
