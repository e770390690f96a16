/*
 * Adds no behaviour to RadioButton. Its three constructors only pass their arguments on, so it can
 * be built in code or inflated from a layout, with or without a style.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button used on its own in list rows, outside a RadioGroup: the screen unchecks the other
 * rows' buttons itself when one is checked.
 */
public class CustomRadioButton extends RadioButton {

	public CustomRadioButton(Context context) {
		super(context);
	}

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
