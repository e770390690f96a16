/*
 * Lets the user choose between speaker and earpiece playback with two check boxes that act as a
 * pair, where exactly one stays checked. The stored choice is read from
 * Global.switchvo.receiverORspeakerSwitch, and each change is written back through
 * BussinessUtil.setReceiverSwitch, with 1 for speaker and 0 for earpiece.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.BussinessUtil;

//播放模式设置：扬声器或听筒
public class PlayerSettingActivity extends Activity{

	private String user_email;
	private String user_icon;
	private Button pre;  //返回按钮
	private CheckBox speakerbtn;
	private CheckBox earpiecebtn;

	private int mypic_num=0;
	private int state=0;  //默认为0 听筒播放
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.player_setting_layout);
	    
	    // Any value other than 0 is shown as speaker below.
	    state=Global.switchvo.receiverORspeakerSwitch;
	    drawLayout();
	}
	
	private void drawLayout() {
		TextView t = (TextView)findViewById(R.id.title);
		t.setText("播放模式");
		
		pre =(Button) findViewById(R.id.previousBtn);
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		speakerbtn = (CheckBox) findViewById(R.id.speakerbtn);
		earpiecebtn = (CheckBox) findViewById(R.id.earpiecebtn);
		
		// The boxes are set before the listeners are attached, so showing the stored state writes
		// nothing back.
		if(state==0){
			speakerbtn.setChecked(false);
			earpiecebtn.setChecked(true);
		}else{
			speakerbtn.setChecked(true);
			earpiecebtn.setChecked(false);
		}

		speakerbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			    if (isChecked) {
			    	if(earpiecebtn.isChecked()){
			    		earpiecebtn.setChecked(false);
			    	}
			    	
			    	BussinessUtil.setReceiverSwitch(1);
			    } else {
			    	// Unchecking one box checks the other, which fires that box's listener too;
			    	// for example, unchecking speaker checks earpiece, whose listener writes 0,
			    	// and then this branch writes 0 again.
			    	if(!earpiecebtn.isChecked()){
			    		earpiecebtn.setChecked(true);
			    	}
			    	
			    	BussinessUtil.setReceiverSwitch(0);
			    }
			  }
			});
		
		earpiecebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			    if (isChecked) {
			    	if(speakerbtn.isChecked()){
			    		speakerbtn.setChecked(false);
			    	}
			    	BussinessUtil.setReceiverSwitch(0);
			    } else {
			    	if(!speakerbtn.isChecked()){
			    		speakerbtn.setChecked(true);
			    	}
			    	BussinessUtil.setReceiverSwitch(1);
			    }
			  }
			});
		
	}

}
