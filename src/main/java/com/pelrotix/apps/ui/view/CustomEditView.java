/*
 * An EditText that can swap characters for images. reSet walks the current text and, for each
 * character whose hex code names a drawable in the Global.PKG package, attaches an ImageSpan over
 * that character.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelrotix.apps.base.Global;

public class CustomEditView extends EditText {


	public CustomEditView(Context context) {
		super(context);
	}
	
	public CustomEditView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}

	/*
	 * Replaces each character that has a drawable named after its hex code with that image.
	 */
	public void reSet(Context context) {
		char[] ch = getText().toString().toCharArray();
		for (int i = 0; i < ch.length; i++) {
			// The name is the char's code in lowercase hex without padding, e.g. 'A' (65) looks up
			// drawable/41.
			Drawable drawable = getDrawableFromName(Integer
					.toHexString((int) ch[i]));
			if (drawable != null) {
				// px2sp(25, 1) rounds 25/1 + 0.5 down to 25, so each image is 25x25.
				drawable.setBounds(0, 0, px2sp(25, 1), px2sp(25, 1));
				// Each match rebuilds from the current text, which already carries earlier spans,
				// and sets it back. Span indices stay valid because the text length never changes.
				SpannableString ss = new SpannableString(getText());
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				ss.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				setText(ss);
			}
		}
	}

	private int px2sp(float pxValue, float fontScale) {
		return (int) (pxValue / fontScale + 0.5f);
	}

	private Drawable getDrawableFromName(String string) {
		Resources r = this.getResources();
		int identify = r.getIdentifier(Global.PKG + ":drawable/" + string,
				null, null);
		// getIdentifier gives 0 when no such drawable exists, so that character stays as text.
		if (identify > 0) {

			return r.getDrawable(identify);
		} else {
			return null;
		}
	}
}
