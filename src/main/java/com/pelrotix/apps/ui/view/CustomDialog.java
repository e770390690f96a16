/*
 * Builder collects the title and each button's text and listener. create then inflates the dialog
 * layout, fills it from these values and puts it in a new CustomDialog with the dialog theme. The
 * setters return the builder so calls can be chained, and nothing is built until create. The text
 * field is kept on the builder so the caller can read what was typed from inside a button's
 * listener.
 */
package com.pelrotix.apps.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;

/**
 * Dialog with a title, a text field and up to two buttons, built through its Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Replaced on every create call, so it belongs to the last dialog built.
		 */
		private EditText editText;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The dialog's text field; null until create has run.
		 */
		public EditText getEditText() {
			return editText;
		}

		public CustomDialog create() {
			// Each call builds a new dialog from the builder's current values.
			final CustomDialog dialog = new CustomDialog(context, R.style.Theme_CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog_layout, null);

			((TextView) layout.findViewById(R.id.title)).setText(title);
			editText = (EditText) layout.findViewById(R.id.message);
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			// The content fills the dialog's width and wraps its height.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		/**
		 * A button without text is hidden.
		 */
		private void bindButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; an empty string still shows an empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener the dialog stays open unless the listener dismisses it;
					// without one, a click just closes it.
					if (listener != null) {
						// which tells a listener shared by both buttons which one was clicked.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
