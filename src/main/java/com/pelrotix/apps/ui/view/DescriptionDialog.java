/*
 * A dialog that edits a text description. On confirm it writes the text into the TextView handed
 * in and dismisses; cancel dismisses and leaves that TextView unchanged. The text is prefilled
 * from the given string and fully selected.
 */
package com.pelrotix.apps.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;

import java.util.Timer;
import java.util.TimerTask;

public class DescriptionDialog extends Dialog {

	TextView descriptBtn;
	Context context;
	String descriptionStr = "";
	
	public DescriptionDialog(Context context,TextView descriptBtn,String ds) {
		super(context);
		this.descriptBtn = descriptBtn;
		this.context = context;
		descriptionStr = ds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_description);
		setTitle("添加描述");
		
		// Toggles the soft keyboard once, 200 ms later, from the Timer's own thread rather than
		// the UI thread.
		Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  
            public void run() {  
                InputMethodManager inputManager =  
                    (InputMethodManager)context.  
                    getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
                }  
        },200);
		
		
		final EditText descriptionEdit = (EditText)findViewById(R.id.descriptionEdit);
		// An empty string leaves the layout's own text in place.
		if(!"".equals(descriptionStr))
		  descriptionEdit.setText(descriptionStr);
		// Selecting all makes the first keystroke replace the old description.
		descriptionEdit.selectAll();
		descriptionEdit.setFocusable(true);
		descriptionEdit.setFocusableInTouchMode(true);
		Button addDescriptionBtn = (Button)findViewById(R.id.addDescriptionBtn);
		Button cannelDescriptionBtn = (Button)findViewById(R.id.cannelDescriptionBtn);
		addDescriptionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result lives only in descriptBtn; descriptionStr is never updated from the
				// edit.
				descriptBtn.setText(descriptionEdit.getText().toString());
				DescriptionDialog.this.dismiss();
				
			}
		});
		cannelDescriptionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DescriptionDialog.this.dismiss();
			}
		});
	}
	
	
}
