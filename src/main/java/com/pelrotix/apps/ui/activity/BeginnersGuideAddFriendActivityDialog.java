/*
 * Shows the add-friend guide screen, switching to a smaller no-photo image when the caller passes
 * isSkipCamera. The button returns RESULT_OK to the caller, and key presses get no default
 * handling.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class BeginnersGuideAddFriendActivityDialog extends Activity implements View.OnClickListener {

    private Button bottomBtn;

    private boolean isSkipCamera = false;

    private ImageView imageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beginners_guide_addfriend_layout);

        if (getIntent().getExtras() != null) {
            isSkipCamera = getIntent().getBooleanExtra("isSkipCamera", false);
        }
        imageview = (ImageView) findViewById(R.id.image);
        // The layout size is set before the background, so the no-photo image is drawn at 260×150
        // dp.
        if (isSkipCamera) {
            imageview.getLayoutParams().width = dip2px(this, 260);
            imageview.getLayoutParams().height = dip2px(this, 150);
            imageview.invalidate();
            imageview.setBackgroundResource(R.drawable.text_help_nophoto);
        }
        init();
    }

    /**
     * Converts dp to pixels with rounding: at density 2.0, 260 dp gives 520.5, which the cast
     * truncates to 520.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void init() {
        bottomBtn = (Button) findViewById(R.id.addfriendbtn);
        bottomBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the activity's default key handling, so the
        // back key does not close the screen.
        return false;
    }

}
