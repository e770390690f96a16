/*
 * Turns emoji characters in the current text into inline images. reSet first maps full-width
 * characters to half-width, which keeps the length, so indexes line up with the text. It then
 * tries drawable names built from each character code or looked up in the map from
 * LvPhotoApplication.emojiUtils. Each match wraps the current text in a new SpannableString, adds
 * one ImageSpan sized from the font height and sets it back. Callers must call reSet after setting
 * text, because setText only passes through.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * 支持复杂表情的TextView
 * 
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence cs, TextView.BufferType type) {
		super.setText(cs, type);
	}

	/**
	 * 全角转半角
	 */
	public String ToDBC(String converseStr) {
		// Only single chars change, so the length is kept. U+3000 becomes a space, and U+FF01 to
		// U+FF5E shift down by 65248, so 'Ａ' (65313) becomes 'A' (65).
		char[] c = converseStr.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 重新设置表情图片
	 */
	public void reSet() {
		String orgStr = ToDBC(this.getText().toString());
		char[] indexStr = orgStr.toCharArray();
		String str;
		Drawable drawable;
		HashMap<String, String> emojiBuilder = LvPhotoApplication.emojiUtils.get();
		// 根据TextView的字体大小获取表情尺寸
		int emojiSize = getFontHeight(getTextSize());
		int indexStrLength = indexStr.length;
		for (int i = 0; i < indexStrLength; i++) {
			str = Integer.toHexString(indexStr[i]).toLowerCase();
			// First try: a drawable named directly after the char's hex code, sized to the font
			// height.
			drawable = getDrawableFromName(Integer.toHexString(indexStr[i]));
			if (drawable != null) {
				drawable.setBounds(0, 0, px2sp(emojiSize, 1),
						px2sp(emojiSize, 1));
				SpannableString spannable = new SpannableString(getText());
				ImageSpan imageSpan = new ImageSpan(drawable, 1);
				spannable.setSpan(imageSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				setText(spannable);
			} else if (str.equals("20e3")) {// 此表情为数字和符号的组合
				if (i - 1 >= 0) {
					// 前一字符
					String uniStr = Integer.toHexString(indexStr[i - 1]).toLowerCase();
					// 格式化前一字符
					NumberFormat nf = NumberFormat.getNumberInstance();
					nf.setMinimumIntegerDigits(4);
					nf.setGroupingUsed(false);
					String s = String.format("%4s", uniStr).replace(' ', '0');
					s += str;
					drawable = getDrawableFromName(emojiBuilder.get(s));
					if (drawable != null) {
						drawable.setBounds(0, 0, px2sp(emojiSize, 1),px2sp(emojiSize, 1));
						SpannableString spannable = new SpannableString(getText());
						ImageSpan imageSpan = new ImageSpan(drawable, 1);
						spannable.setSpan(imageSpan, i - 1, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						setText(spannable);
					}
				}

			} else { 
				// 连续2个字符的进行查找
				String hex = Integer.toHexString(Character.codePointAt(indexStr, i));

				if (!TextUtils.isEmpty(emojiBuilder.get(hex))) {
					drawable = getDrawableFromName(emojiBuilder.get(hex));
					if (drawable != null) {
						drawable.setBounds(0, 0, px2sp(emojiSize, 1),px2sp(emojiSize, 1));
						SpannableString spannable = new SpannableString(getText());
						ImageSpan imageSpan = new ImageSpan(drawable, 1);
						if (i + 2 < indexStrLength) {
							spannable.setSpan(imageSpan, i, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							spannable.setSpan(imageSpan, i, indexStrLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						setText(spannable);
						continue;
					}
				}

				// 连续4个字符的进行查找
				if (i + 2 < indexStrLength) {

					// Treats i and i+2 as the starts of two code points and joins their hex codes
					// into one key covering up to four chars.
					int codePoint1 = Character.codePointAt(indexStr, i);
					int codePoint2 = Character.codePointAt(indexStr, i + 2);

					String hex1 = Integer.toHexString(codePoint1);
					String hex2 = Integer.toHexString(codePoint2);

					hex1 += hex2;
					if (!TextUtils.isEmpty(emojiBuilder.get(hex1))) {
						drawable = getDrawableFromName(emojiBuilder.get(hex1));
						if (drawable != null) {
							drawable.setBounds(0, 0, px2sp(emojiSize, 1),px2sp(emojiSize, 1));
							SpannableString spannable = new SpannableString(getText());
							ImageSpan imageSpan = new ImageSpan(drawable, 1);
							if (i + 4 < indexStrLength) {
								spannable.setSpan(imageSpan, i, i + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								spannable.setSpan(imageSpan, i, indexStrLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							setText(spannable);
							continue;
						}
					}
					// Last comes a single-char map lookup, which is reached only when i+2 is
					// inside the text.
					str = emojiBuilder.get(str);
					if (!TextUtils.isEmpty(emojiBuilder.get(Integer.toHexString(indexStr[i]).toLowerCase()))) {
						drawable = getDrawableFromName(str);
						if (drawable != null) {
							drawable.setBounds(0, 0, px2sp(emojiSize, 1),	px2sp(emojiSize, 1));
							SpannableString spannable = new SpannableString(getText());
							ImageSpan imageSpan = new ImageSpan(drawable, 1);
							spannable.setSpan(imageSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							setText(spannable);
						}
					}
				}
			}
		}
		// With a scale of 1, px2sp only rounds, so the minimum height equals the emoji size.
		setMinHeight(px2sp(emojiSize, 1));

	}

	/**
	 * 根据字体的大小返回它的高度
	 */
	private int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so the difference is the full line height: ascent -37.1 and descent
		// 9.8 give ceil(46.9) = 47.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * 判断是否为纯表情
	 */
	@SuppressWarnings("unused")
	private boolean isFlite(String decodeStr) {
		decodeStr = decodeStr.toUpperCase();
		// Input must be hex text; anything else makes parseInt throw NumberFormatException.
		int strHex = Integer.parseInt(decodeStr, 16);
		return (((strHex >= 0x2198) && (strHex <= 0x32A9)) || decodeStr
				.equals("20E3"));
	}

	private int px2sp(float pxValue, float fontScale) {
		return (int) (pxValue / fontScale + 0.5f);
	}

	private Drawable getDrawableFromName(String name) {
		Resources res = getResources();
		// Looks the name up as a drawable in the package held in Global.PKG. getIdentifier returns
		// 0 when nothing matches, and that gives null.
		int indentify = res.getIdentifier(
				new StringBuilder(String.valueOf(Global.PKG)).append(":drawable/").append(name).toString(), null, null);
		if (indentify > 0) {
			return res.getDrawable(indentify);
		}
		return null;
	}
}
