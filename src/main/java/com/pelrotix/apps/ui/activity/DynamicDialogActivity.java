/*
 * Shows a photo strip inside a sliding drawer anchored to the bottom of the window, and finishes
 * the activity once the drawer is dismissed. onCreate reads the photo ids, photo count and user id
 * from the launching intent, plus a serialized photoVO. It sizes the root frame to the screen and
 * hands that data to the horizontal view. It then opens the drawer and slides it up with
 * animationOut. Finishing happens either through the drawer's close listener (after a tap on the
 * frame or a drag shut) or through the end listener of animationIn, which runs on a key press.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.SlidingDrawer;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.view.Dynamic_Horizontal_View_YuanSheng;

import java.util.Timer;
import java.util.TimerTask;

public class DynamicDialogActivity extends Activity  
{
    Display display;
    SlidingDrawer sliding;
    private FrameLayout lienar;
    
    Dynamic_Horizontal_View_YuanSheng horz_view;
    String photoids;
    int photNum;
    String userid;
    photoVO photovo;
    private Animation starttranslateAnimation = null;
    private Animation translateAnimation = null;

    /**
     * Start offset in pixels for the opening slide; it is set in onCreate and must be set before
     * animationOut reads it.
     */
    private float viewHeight;
    DisplayMetrics dm = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_dialog_layout);
        
        display = getWindowManager().getDefaultDisplay();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // The string and int extras are read only when extras exist; otherwise photoids and userid
        // stay null and photNum stays 0, and setImage receives them as they are.
        if(getIntent().getExtras() != null)
        {
            photoids = getIntent().getExtras().getString("photoids");
            photNum = getIntent().getExtras().getInt("photoNum");
            userid = getIntent().getExtras().getString("userid");
        }
        photovo = (photoVO) getIntent().getSerializableExtra("objectVO");
        lienar = (FrameLayout) findViewById(R.id.linear);
        FrameLayout.LayoutParams  linearParams =(FrameLayout.LayoutParams) lienar.getLayoutParams();
        sliding = (SlidingDrawer) findViewById(R.id.sliding);
        linearParams.width = dm.widthPixels;
        // The frame takes the full screen width and the screen height less Global.title_hight,
        // both in pixels.
        linearParams.height = dm.heightPixels - Global.title_hight;
        
        lienar.setLayoutParams(linearParams);
        horz_view = (Dynamic_Horizontal_View_YuanSheng) findViewById(R.id.horz_view);
        horz_view.setImage(userid,photoids,photNum,photovo);
        getWindow().setGravity(Gravity.BOTTOM);
        // Computed before animationOut below, which uses it as the distance the drawer travels up.
        viewHeight = dip2px(this, 260);
        sliding.open();
        animationOut();
        lienar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sliding.close();
            }
        });
        
        sliding.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
        {
            @Override
            public void onDrawerClosed()
            {
                
                finish();
            }
        });
        sliding.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener()
        {
            
            @Override
            public void onScrollStarted()
            {
                
            }
            
            @Override
            public void onScrollEnded()
            {
                
            }
        });
        
    }
    
    /**
     * Converts dp to pixels by the display density, rounding to nearest: 260 dp at density 1.5
     * gives 260*1.5+0.5 = 390.5, which the int cast turns into 390.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Moves the drawer from viewHeight pixels below its laid-out place up to that place over 200
     * ms.
     */
    public void animationOut()
    {
        starttranslateAnimation = new TranslateAnimation(0.0f, 0.0f, viewHeight, 0.0f);
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(starttranslateAnimation);
        // 动画时间
        mAnimationSet.setDuration(200);
        sliding.startAnimation(mAnimationSet);
    }
    
    public void animationIn()
    {
        // The height is read when this method is called; if the view has not been laid out it is
        // 0, so the drawer does not move before finish runs.
        float endheight = horz_view.getHeight();
        translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, endheight);
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(translateAnimation);
        // 动画时间
        mAnimationSet.setDuration(200);
        sliding.startAnimation(mAnimationSet);
        // 动画事件监听
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation arg0)
            {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0)
            {
                
            }
            
            @Override
            public void onAnimationEnd(Animation arg0)
            {
                finish();
            }
        });
    }
    
    /**
     * Every key, not only back, starts the closing slide; super is not called, so the activity is
     * finished by the animation's end listener.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        animationIn();
        return false;
    }
    
    /**
     * On message what 0 the drawer is reopened 200 ms later by a one-shot Timer task; other
     * message codes are ignored.
     */
    Handler handle = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            
            switch (msg.what)
            {
                case 0:
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            sliding.open();
                        }
                    },200);
                    break;
                
            }
        }
    };
}
