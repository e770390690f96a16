/*
 * Static helpers for app-wide chores: launcher shortcuts, version codes, a cached device
 * identifier, activity launches, toasts, storage and service checks, and launch intents for other
 * packages. The shared state is sUniquelyCode, kept for the process after the first non-empty
 * lookup. The other shared state is the friend, follow and fans lists on LvPhotoApplication, which
 * initGlobalList replaces and then fills from the cache on a worker thread.
 */
package com.pelrotix.apps.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局工具
 */
public class GlobalUtil {
    /**
     * Broadcast action a launcher listens for to add a home-screen shortcut.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    /**
     * Cached device identifier; it is static, so it lasts as long as the process and is shared by
     * every caller.
     */
    private static String sUniquelyCode;

    public static void createShortCut(Context context, Intent shortcutIntent) {

        Intent installIntent = new Intent(
                ACTION_INSTALL_SHORTCUT);
        // The icon and name always come from this app's resources, whatever target intent is
        // passed in.
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context,
                        R.drawable.icon));

        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.app_name));
        // Asks the launcher not to add a second shortcut with the same name; the broadcast is
        // fire-and-forget, so nothing reports whether a shortcut was made.
        installIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);

        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(installIntent);
    }

    /**
     * 版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found reports version 1 instead of failing.
            return 1;
        }
        return pi.versionCode;
    }

    /**
     * 版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        PackageInfo pi;
        // Unlike the overload above, a missing package throws NameNotFoundException to the caller.
        pi = context.getPackageManager().getPackageInfo(packageName, 0);
        return pi.versionCode;
    }

    /**
     * 获取手机 IMEI 或者 mac地址
     *
     * @param context
     * @return
     */
    public static String getUUID(Context context) {
        // The lookup runs only while nothing is cached; if every source comes back empty, the next
        // call tries again.
        if (TextUtils.isEmpty(sUniquelyCode)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the device id requires the READ_PHONE_STATE permission.
            sUniquelyCode = tm.getDeviceId();

            // Falls back to the Wi-Fi MAC address when no device id is available, and to
            // ANDROID_ID when the MAC is missing or the platform placeholder.
            if (TextUtils.isEmpty(sUniquelyCode)) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                sUniquelyCode = info.getMacAddress();
                if (TextUtils.isEmpty(sUniquelyCode) || "02:00:00:00:00:00".equals(sUniquelyCode)) {
                    sUniquelyCode = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }
        }
        return sUniquelyCode;
    }

    public static void callActivity(Context context, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // The activity starts with no extra flags. From a Context that is not an Activity, Android
        // requires FLAG_ACTIVITY_NEW_TASK, which among these overloads only the one taking a flag
        // can add.
        context.startActivity(intent);
    }

    public static void callActivity(Context context, Class<?> cls, int flag) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    public static void callActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // The bundle's entries are copied into the intent as extras.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void shortToast(Context context, int resId) {
        // Toasts must be created on a thread with a Looper, normally the UI thread.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void longToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static boolean isSDCardMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as not mounted here.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static Intent getAppLaunchIntent(PackageManager packageManager,
                                            String packageName) {
        Intent ret;
        try {
            ret = packageManager.getLaunchIntentForPackage(packageName);
            if (ret != null) {
                // cloneFilter keeps only the parts used for intent matching, such as action, data,
                // type, component and categories, and drops extras and flags before the
                // front-of-task flag is added.
                ret = ret.cloneFilter();
                ret.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            } else {
                // A package without a launcher entry still gets an intent when it declares exactly
                // one activity; zero or several activities give null.
                PackageInfo pkginfo = getPackageInfo(packageManager, packageName);
                if (pkginfo != null && pkginfo.activities != null
                        && pkginfo.activities.length == 1) {
                    ret = new Intent(Intent.ACTION_MAIN);
                    ret.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    ret.setClassName(pkginfo.packageName,
                            pkginfo.activities[0].name);
                } else {
                    ret = null;
                }
            }
        } catch (Exception e) {
            // Any exception here yields null, the same result as finding no activity.
            ret = null;
        }
        return ret;
    }

    private static PackageInfo getPackageInfo(PackageManager packageManager,
                                              String name) {
        PackageInfo ret = null;
        try {
            // GET_ACTIVITIES is needed so that pkginfo.activities is filled in for the
            // single-activity check.
            ret = packageManager.getPackageInfo(name,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Null when the package is not installed.
        return ret;
    }

    public static Intent getAppLaunchIntent(PackageManager packageManager,
                                            PackageInfo packageInfo) {
        return getAppLaunchIntent(packageManager,
                packageInfo.applicationInfo.packageName);

    }

    /**
     * 檢查服務是否執行
     *
     * @param context
     * @param className
     * @return
     */
    @SuppressWarnings("unchecked")
    public static boolean isServiceRunning(Context context, String className) {

        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) am
                    .getRunningServices(30);

            if (serviceList != null) {
                int size = serviceList.size();
                for (int i = 0; i < size; i++) {
                    // The match is on the exact fully qualified class name.
                    if ((serviceList.get(i).service.getClassName().toString())
                            .equals(className)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including the cast to ArrayList, is treated as not running.
            return false;
        }

        return false;
    }

    /**
     * 初始化好友,follow,fans列表（從緩存）
     *
     * @param context
     */
    public static void initGlobalList(final Context context) {
        //清空列表
        if (LvPhotoApplication.friendList != null)
            LvPhotoApplication.friendList.clear();
        if (LvPhotoApplication.followList != null)
            LvPhotoApplication.followList.clear();
        if (LvPhotoApplication.fansList != null)
            LvPhotoApplication.fansList.clear();

        // The old lists were cleared first, so a screen still holding one sees it empty; fresh
        // empty lists now take their place.
        LvPhotoApplication.friendList = new ArrayList<userVO>();
        LvPhotoApplication.followList = new ArrayList<userVO>();
        LvPhotoApplication.fansList = new ArrayList<userVO>();

        // The lists start empty. The cache is read on this thread, and the lists are filled
        // on the UI thread, where the screens read them.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Background priority keeps the cache reads from competing with UI work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // Types 3, 4 and 2 feed the friend, follow and fans lists in that order, each read
                // with its own CacheManageDB.
                final List<userVO> friends = ContactUtils.getUserList(
                        context, 3);

                final List<userVO> follows = ContactUtils.getUserList(
                        context, 4);

                final List<userVO> fans = ContactUtils.getUserList(
                        context, 2);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // All three lists are filled within one posted message, so the main thread
                        // never sees only some of them loaded.
                        LvPhotoApplication.friendList.addAll(friends);
                        LvPhotoApplication.followList.addAll(follows);
                        LvPhotoApplication.fansList.addAll(fans);
                    }
                });
            }
        }).start();
    }
}
