/*
 * A compound account field, inflated from custom_account_edit, that pairs an EditText with a clear
 * button and a dropdown button that swap places. Focus changes and the clear click decide which
 * one shows: the clear button appears only when the field has focus and holds text.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.LayoutParamUtils;

public class CustomAccountEdit extends LinearLayout {
	private Button clearBtn, dropdownBtn;
	private EditText accountText;

	public CustomAccountEdit(Context context) {
		super(context);
		setLayout();
	}

	public CustomAccountEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayout();
	}

	public CustomAccountEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayout();
	}

	private void setLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflater returns this layout, so lookups on view and on this
		// search the same tree.
		View view = inflater.inflate(R.layout.custom_account_edit, this, true);
		accountText = (EditText) view.findViewById(R.id.emailTxt);
		clearBtn = (Button) view.findViewById(R.id.clearTextBtn);
		dropdownBtn = (Button) findViewById(R.id.dropdown);
		// Sizes the dropdown button from LayoutParamUtils, using 60 for both height and width.
		dropdownBtn.getLayoutParams().height=LayoutParamUtils.getViewHeight(60);
		dropdownBtn.getLayoutParams().width=LayoutParamUtils.getViewWidth(60);
		dropdownBtn.invalidate();


		accountText.setHint("邮箱 或 手机号");


		// Clearing empties the field, hides itself and brings the dropdown back.
		clearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accountText.setText("");
				clearBtn.setVisibility(View.GONE);
				dropdownBtn.setVisibility(View.VISIBLE);
			}
		});

		accountText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Typing alone does not swap the buttons; this check runs only when focus changes.
				if (hasFocus
						&& !TextUtils.isEmpty(accountText.getText().toString())) {
					clearBtn.setVisibility(View.VISIBLE);
					dropdownBtn.setVisibility(View.GONE);
				} else {
					clearBtn.setVisibility(View.GONE);
					dropdownBtn.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	public void setText(CharSequence text) {
		accountText.setText(text);
	}

	/**
	 * Returns the field's live Editable, so changes made to it change the field.
	 */
	public Editable getText() {
		return accountText.getText();
	}

	public View getDropDownBtn() {
		return dropdownBtn;
	}

}
