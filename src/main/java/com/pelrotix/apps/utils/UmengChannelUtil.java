/*
 * Reads this app's "UMENG_CHANNEL" manifest meta-data and adjusts an image or a download URL
 * depending on which channel it holds. Each method queries the package manager again and stores
 * the result in the shared appInfo field, so neither method depends on the other being called
 * first.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.pelrotix.apps.base.Constants;

public class UmengChannelUtil {
    /**
     * Overwritten by every method call; it holds the most recent ApplicationInfo fetched with
     * GET_META_DATA.
     */
    private ApplicationInfo appInfo;

    public void setUmengChannelLogoImg(ImageView umengChannelImg ,Context context){
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
            if (umengChannel.equals(Constants.pixshowChannel) || umengChannel.equals(Constants.Channel1518)) {
                // Alpha 0 makes the image invisible but keeps its layout space; this happens only
                // for the two matched channels.
                umengChannelImg.setAlpha(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**获取友盟渠道对应下载的apk包
     * @param apkurl downloadUrl
     * @param context context
     * @return downloadurl
     */
    public String getUmengChannelDownloadUrl(String apkurl,Context context){
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
            if (umengChannel.equals(Constants.ChinaAppChannel)) {
                // replaceAll treats its first argument as a regex, so the dot matches any
                // character, and every match is replaced.
                apkurl = apkurl.replaceAll("pixshow.apk", Constants.ChinaAppChannelAPK);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup throws NameNotFoundException, the caller's URL is returned
        // unchanged.
        return apkurl;
    }
}
