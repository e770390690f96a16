/*
 * Lets the user search photos by a description keyword and lists the matches. The right button
 * reads cancel while the box is empty and 搜索 once text is typed. Pressing it either closes the
 * screen or starts a worker thread that posts the keyword, parses the reply and then shows either
 * a new adapter or the error view. The view helpers wrap their work in runOnUiThread, so the
 * worker thread can call them directly.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.SearchPhotoAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.Searchphotos;
import com.pelrotix.apps.bean.SearchphotosVo;
import com.pelrotix.apps.ui.view.CustomListView;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.InputManagerUtils;
import com.pelrotix.apps.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchPhotoByDescription extends Activity implements View.OnClickListener{
	
	private EditText mEditText;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchphoto_layout);
		initLayout();
		showKeyBoard();
	}
	
	//延时弹出软键盘
	public void showKeyBoard(){
		Timer timer = new Timer();  
		timer.schedule(new TimerTask() {  
		    @Override  
		    public void run() {  
		    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		    }  
		}, 500);  
    }
	
	/**
	 * 初始化布局
	 */
	private void initLayout() {
		final Button rightBtn = (Button) findViewById(R.id.rightBtn);
        mEditText = (EditText) findViewById(R.id.search);
        mListView = (CustomListView) findViewById(R.id.listview);
        
        // The background and the cache colour hint use the same colour, so scrolling does not
        // flash a different one.
        mListView.setBackgroundColor(Color.parseColor("#0f0f0f"));
        
        mListView.setCacheColorHint(Color.parseColor("#0f0f0f"));
        mListView.setScrollingCacheEnabled(false);
        mListView.setDivider(getResources().getDrawable(R.drawable.line));
        mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label follows the current length: 0 characters shows the cancel string, and
				// any text shows 搜索.
				if(mEditText.getText().length() <= 0){
					rightBtn.setText(getString(R.string.global_cancel));
				}else{
					rightBtn.setText("搜索");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        rightBtn.setOnClickListener(this);
	}

	private CustomListView mListView;

	/**
	 * With true the error view replaces the list, and with false the list comes back. Either way
	 * msg_null is hidden and the error text is set.
	 */
	private void showErrorView(final boolean b) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View  errorvView = findViewById(R.id.errorView);
				TextView errorText = (TextView) findViewById(R.id.errorText);
				findViewById(R.id.msg_null).setVisibility(View.GONE);
				errorText.setText(getString(R.string.error_searchphoto_nothing));
				View listView = findViewById(R.id.listview);
					if(b){
						errorvView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						listView.setVisibility(View.VISIBLE);
						errorvView.setVisibility(View.GONE);
					}
				
			}
		});
	}

	private void showLoadingView(final boolean show) {
		 // The view is looked up on the calling thread, and only the visibility change is posted;
		 // a layout without fullLoading is skipped.
		 final View loadingView = findViewById(R.id.fullLoading);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(loadingView != null){
					loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
	
	
	private void doSearch() {
		InputManagerUtils.close(this);
		
		// Taken once at the press, so the worker thread and the adapter both use the text from
		// that moment even if the box changes.
		final String keyword = mEditText.getText().toString();
		// An empty box means the button read cancel, so the press closes the screen.
		if(TextUtils.isEmpty(keyword)){
			finish();
			return ;
		}
		
		showLoadingView(true);
		// An error shown by the previous search is cleared before the new request starts.
		showErrorView(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Gson gson = new Gson();
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				params.add(new BasicNameValuePair("userid", Global.userInfo.userid)); 
				params.add(new BasicNameValuePair("keyword", keyword)); 
				String json = HttpFormUtil.postUrl("searchphotobykeyword", params, "get");
				SearchphotosVo vo = null;
				try {
					vo = gson.fromJson(json, SearchphotosVo.class);
				} catch (JsonParseException e) {
					LogUtil.print("解析失败：" + e.getMessage());
				}
				// A null parse result, a missing list or an empty list all show the error view.
				if(vo != null && vo.searchphotos != null && vo.searchphotos.size() > 0){
					
					LogUtil.print("搜索到size：" + vo.searchphotos.size());
					
					setDate(vo.searchphotos,keyword);
					showErrorView(false);
				}else{
					showErrorView(true);
				}
				
				// Runs after either result branch, so the loading view is hidden on success, on an
				// empty reply and on a failed parse.
				showLoadingView(false);
			}
		}).start();
	}
	
	/**
	 * Each successful search builds a new adapter with the keyword, replacing the previous
	 * results.
	 */
	protected void setDate(final List<Searchphotos> searchphotos, final String keyword) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SearchPhotoAdapter adapter = new SearchPhotoAdapter(SearchPhotoByDescription.this,searchphotos,keyword);
				mListView.setAdapter(adapter);
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn:
			doSearch();
			break;
		default:
			break;
		}
		
	}
}
