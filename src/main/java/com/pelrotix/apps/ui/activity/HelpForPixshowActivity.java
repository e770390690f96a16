/*
 * Help screen that loads a remote page of usage tips into a WebView and shows a title and a back
 * button that closes the screen.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/***
 * 帮助页 加载网页版使用技巧
 * */
public class HelpForPixshowActivity extends Activity {

	private WebView webview;
	public static final WebSettings.TextSize[] FONT_SIZES = new WebSettings.TextSize[] {
			WebSettings.TextSize.SMALLER, WebSettings.TextSize.NORMAL,
			WebSettings.TextSize.LARGER };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpforpixshow_layout);

		webview = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled before the page is loaded so the help page's scripts can run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("http://help.example/upload/helps.html");
		drawLayout();
	}

	/**
	 * Sets the fixed header text and wires the back button to finish this activity.
	 */
	private void drawLayout() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("拍秀小技巧");
		Button pre = (Button) findViewById(R.id.previousBtn);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpForPixshowActivity.this.finish();
			}
		});
	}
}
