/*
 * Shows a swipeable set of help images and then moves on to MyPhotoHomeActivity. onCreate records
 * the current version code, starts a background fetch of the user's main-page data into the local
 * database, and builds the page list from a raw text resource. ImageAdapter turns each drawable
 * name into a page. Tapping the last page's image and the flow's loading-complete callback both go
 * through start().
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.ui.view.CircleFlowIndicator;
import com.pelrotix.apps.ui.view.ViewFlow;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.HttpFormUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateGuideActivity extends Activity { 

	private ViewFlow viewFlow;
	private List<String> imageList;
	private List<NameValuePair> infopams = null;
	private String userid;
	private String nickname;
	private TimeLineHomeDB db;
	private class ImageAdapter extends BaseAdapter{
		private List<String> list;
		private class Holder{
			private View view;
			private Button bt;
		}
		private LayoutInflater mInflater;
		
		public ImageAdapter(Context context,List<String> list)
		{
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				holder= new Holder();
				convertView = mInflater.inflate(R.layout.image_item, null);
				holder.bt = (Button)convertView.findViewById(R.id.start);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			
			}
			// A name with no matching drawable gives -1, so the image is left untouched for that
			// page.
			if (position<list.size()) {
			int id = getIdFromName(list.get(position));
			if (id > 0) {
				ImageView imageView = ((ImageView)convertView.findViewById(R.id.imgView));
				imageView.setImageResource(id);
			} 
			}
			
				// Only the last page gets click handlers that call start(). Other pages clear the
				// image listener, so a recycled view cannot carry it over. The button is INVISIBLE
				// in both branches, and invisible views get no taps, so the image is what leads
				// on.
				if (position>=list.size()-1) {
					holder.bt.setVisibility(View.INVISIBLE);
					holder.bt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							start();
						}
					});
					((ImageView)convertView.findViewById(R.id.imgView)).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							start();
						}
					});
				}
				else {
					((ImageView)convertView.findViewById(R.id.imgView)).setOnClickListener(null);
					holder.bt.setVisibility(View.INVISIBLE);
				}
			
			return convertView;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.update_guide_layout);
		db = new TimeLineHomeDB(this);
		new requestUserInfo().execute();
		try {
			// Stores the current version code under updateHelpVersionCode. Any failure, such as in
			// reading the version, is swallowed.
			SharedPreferences share = getSharedPreferences("historyaccount", MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putInt("updateHelpVersionCode", DeviceUtil.getLocalVersion(this).versionCode);
			editor.commit();
		} catch (Exception e) {
		}
		imageList = new ArrayList<String>();
		readFile();
	}
	public void readFile() {

		InputStream myFile = getResources().openRawResource(R.raw.help);
		BufferedReader br = null;
		try {
				// The help resource is read as GB2312 text, and each line keeps only what follows
				// its first '='. For example, "p1=guide_a" gives "guide_a"; lines without '=', or
				// with nothing after it, are dropped.
				br = new  BufferedReader(new InputStreamReader(myFile,"gb2312"));
		} catch (UnsupportedEncodingException e1) {
		}
				try {
					while(true)
					{
						String tmp = br.readLine();
						if(tmp == null)
						{
							break;
						}
						String drawName = formatString(tmp);
						if(!TextUtils.isEmpty(drawName)) 
						{ 
							imageList.add(drawName);
						}
					}
					br.close();
					myFile.close();
				} catch (IOException e) {
				}
		// An empty list calls start(), but finish() does not stop this method, so the flow is
		// still set up below.
		if (imageList == null || imageList.size() == 0) {
			start();
		}
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(this, imageList), 0);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			
			@Override
			public void onSwitched(View view, int position) {
			}

			@Override
			public void onLoadingComplate() {
				start();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewFlow.onConfigurationChanged(newConfig);
	}

	private void start() {
		finish();
		Intent intent = new Intent(this,MyPhotoHomeActivity.class);
		startActivity(intent);
	}
	private String formatString(String str)
	{
		return str.indexOf("=") != -1?str.substring(str.indexOf("=")+1, str.length()):"";
	}
	 private int getIdFromName(String name){
			Resources resources = this.getResources();
			// getIdentifier returns 0 when no drawable has that name. That 0 is turned into -1
			// here, so callers can test for id > 0.
			int indentify = resources.getIdentifier(Global.PKG +":drawable/"+ name, null, null);
			return indentify > 0 ? indentify:-1;
	 }
	 private Drawable getDrawableFromName(String name)
	 {
		 Resources resources = this.getResources();
			int indentify = resources.getIdentifier(Global.PKG +":drawable/"+ name, null, null);
			return indentify > 0 ? resources.getDrawable(indentify):null;
	 }
	 class requestUserInfo extends AsyncTask<String, Void, String>{


		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and posts userid and the OS version to newmymainpage, so
			// Global.userInfo must be set by then.
			infopams = new ArrayList<NameValuePair>();
			infopams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			infopams.add(new BasicNameValuePair("phone_os_version", DeviceUtil.getSDKVserionName()));
				return HttpFormUtil.postUrl("newmymainpage", infopams, "get");
		}

		@Override
		protected void onPostExecute(String result) {

			// onPostExecute runs on the UI thread. Only a non-empty response is stored, passed to
			// db.insert together with 1 and this user's id.
			if (!TextUtils.isEmpty(result)) {
				db.insert(1, Global.userInfo.userid , result);
			}
			super.onPostExecute(result);
			
		}
		 
	 }
	 
}
