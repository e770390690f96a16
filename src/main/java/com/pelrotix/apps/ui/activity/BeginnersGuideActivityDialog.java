/*
 * Shows the last beginner-guide screen. Its one button, wired in init, closes the screen without
 * setting a result.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class BeginnersGuideActivityDialog extends Activity implements View.OnClickListener {

    Button bottomBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beginners_guide_finish);
        init();
    }

    /**
     * Must run after setContentView, because it looks up the button in that layout.
     */
    public void init() {
        bottomBtn = (Button) findViewById(R.id.beginbtn);
        bottomBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
