/*
 * Shows the signed-in user's nickname next to a QR code built from Global.userInfo.id. encode asks
 * ZXing for a square bit matrix and turns each module into an opaque black or white pixel of an
 * ARGB bitmap, and ScanningCodeActivity.decode reads the same text back.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrotix.apps.base.Global;

/**
 * 我的二维码: 把本人的用户 id(别人打开主页时用的 otherid)编成二维码显示, 供好友用
 * ScanningCodeActivity 读取.
 */
public class MyScanningCodeActivity extends Activity {
	/**
	 * Requested edge length in pixels, used for both width and height.
	 */
	private static final int QR_SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myscanning_code_layout);

		Button pre = (Button) findViewById(R.id.previousBtn);
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("我的二维码");
		((TextView) findViewById(R.id.nickname)).setText(Global.userInfo.nickname);
		try {
			((ImageView) findViewById(R.id.imageview)).setImageBitmap(encode(Global.userInfo.id));
		} catch (WriterException e) {
			// On a failed encode the image view stays empty and only the stack trace is printed.
			e.printStackTrace();
		}
	}

	/** 文字编成黑白二维码图 */
	public static Bitmap encode(String text) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout: pixel (x, y) sits at y * width + x, so in a 400-wide matrix
				// (5, 2) lands at index 805.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
