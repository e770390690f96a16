/*
 * Tracks the on-screen position of view2, refreshed each time view1 is about to draw, and offsets
 * it so one box can be centred on another. SS must be called to register the refresh. Until the
 * first pre-draw pass both coordinates stay 0, and values set through the setters hold only until
 * the next pass.
 */
package com.pelrotix.apps.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 取view 的 X Y 坐标值 View 处理
 *
 */
public class GetViewXY {

    int width;// view 最左边的X坐标
    int heigh;// view 最上边的Y坐标(扣除状态条)
    View view1, view2;
    // view 在屏幕上的位置
    int[] screenLocation = new int[2];
    Rect outRect = new Rect();
    Activity activity = null;

    int statusBarHeight;// 状态条高度

    public GetViewXY(View view1, View view2, Activity activity) {
        this.activity = activity;
        this.view1 = view1;
        this.view2 = view2;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeigh() {
        return heigh;
    }

    public void setHeigh(int heigh) {
        this.heigh = heigh;
    }

    /**
     * 在 view1 绘制前 计算 view2 的位置
     */
    public void SS() {
        view1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // 取出閥悠列高度
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                // The top of the visible display frame is taken as the status bar height and
                // subtracted, giving a y measured from below the bar.
                statusBarHeight = outRect.top;

                view2.getLocationOnScreen(screenLocation);
                width = screenLocation[0];// 该View的最左边的X坐标
                heigh = screenLocation[1] - statusBarHeight;// 该View的最上边的Y坐标

                // Returning true lets the draw go ahead; the listener is never removed, so the
                // position is recomputed on every pass.
                return true;
            }

        });
    }

    /**
     * -------------↓------------座標處理
     *
     * @param rect_width
     * @param img_width
     * @return
     */
    public int getRound_X(int rect_width, int img_width) {
        // Both branches come to width - (rect_width - img_width) / 2. With width 100, rect 60 and
        // img 40 the result is 90; with rect 40 and img 60 it is 110.
        int round_x = 0;
        // 文字大於圖 圖放在左
        if (rect_width >= img_width) {
            int pass_width = (rect_width - img_width) / 2;
            round_x = width - pass_width;// 給直接下筆值
        }
        // 圖大於文字 圖放在右
        if (rect_width < img_width) {
            int pass_width = (img_width - rect_width) / 2;
            round_x = width + pass_width;
        }
        return round_x;

    }

    public int getRound_Y(int rect_hight, int img_hight) {
        // Same rule on the vertical axis, starting from the stored y.
        int round_y = 0;
        // 文字大於圖 圖放在左
        if (rect_hight >= img_hight) {
            int pass_heigh = (rect_hight - img_hight) / 2;
            round_y = heigh - pass_heigh;
        }
        // 圖大於文字 圖放在右
        if (rect_hight < img_hight) {
            int pass_heigh = (img_hight - rect_hight) / 2;
            round_y = heigh + pass_heigh;
        }
        return round_y;
    }
}
