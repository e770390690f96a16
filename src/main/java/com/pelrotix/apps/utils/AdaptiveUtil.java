/*
 * Computes pixel sizes for icons and images on several screens from the cached screen width in
 * Global. getAdaptiveUtil must run first so that this width is filled in. Each size method then
 * subtracts a dp margin converted by dip2px and divides by a column count. Width and height come
 * out equal, so the cells are square.
 */
package com.pelrotix.apps.utils;

import android.app.Activity;
import android.content.Context;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;

/**
 * 适配工具类 根据分辨率的不同设置UI 控件尺寸
 *
 */
public class AdaptiveUtil {

    /**
     * 初始化 获取分辨率大小
     * @param activity
     */
    public static void getAdaptiveUtil(Activity activity) {
        // A width of zero means it was never measured, so the application measures it once and
        // later calls do nothing.
        if (Global.screen_width == 0) {
            LvPhotoApplication t_app = (LvPhotoApplication) activity.getApplication();
            t_app.getScreenSize(activity);
        }
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 25 dp at density 1.5 gives
        // 37.5 + 0.5 = 38 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置时间轴首页 广告位尺寸
     *
     */
    public static class TimeLineLimitHomeActivityClass {
    }

    /**
     * 排行榜
     *
     */
    public static class ListRankActivityClass {
        /**
         * 广告位图片大小宽
         *
         * @param context
         * @return
         */
        public static int getIconImageWidth(Context context) {
            // A 26 dp margin is split across five columns; on a 1080 px wide screen at density 3
            // this is (1080 - 78) / 5 = 200 px.
            return (Global.screen_width - dip2px(context, 26)) / 5;
        }

        /**
         * 广告位图片大小搞
         *
         * @param context
         * @return
         */
        public static int getIconImageHeight(Context context) {
            return (Global.screen_width - dip2px(context, 26)) / 5;
        }

        /**
         * 小图
         *
         * @param context
         * @return
         */
        public static int getSmallPicWidth(Context context) {
            // One sixth of the full width with no margin: 1080 px gives 180 px.
            return Global.screen_width / 6;
        }

        /**
         * 小图
         *
         * @param context
         * @return
         */
        public static int getSmallPicHeight(Context context) {
            return Global.screen_width / 6;
        }
    }

    /**
     * 设置首页按钮 缩放
     *
     */
    public static class ConfigActivityClass {

        public static int getLineIconWidth(Context context) {
            // Six columns after a 20 dp margin: (1080 - 60) / 6 = 170 px at density 3.
            return (Global.screen_width - dip2px(context, 20)) / 6;
        }

        public static int getLineIconHeight(Context context) {
            return (Global.screen_width - dip2px(context, 20)) / 6;
        }

        public static int getIconImageWidth(Context context) {
            // Three columns after a 40 dp margin: (1080 - 120) / 3 = 320 px.
            return (Global.screen_width - dip2px(context, 40)) / 3;
        }

        public static int getIconImageHeight(Context context) {
            return (Global.screen_width - dip2px(context, 40)) / 3;
        }

    }

    /**
     * 照片详细
     *
     */
    public static class PhotoInfoActivityClass {

    }

    /**
     * 云服务
     *
     */
    public static class SyncSettingsActivityClass {
        public static int getIconWidth(Context context) {
            // Four columns after a 30 dp margin: (1080 - 90) / 4 = 247 px, with the half pixel
            // dropped by integer division.
            return (Global.screen_width - dip2px(context, 30)) / 4;
        }

        public static int getIconHeight(Context context) {
            return (Global.screen_width - dip2px(context, 30)) / 4;
        }
    }
}
