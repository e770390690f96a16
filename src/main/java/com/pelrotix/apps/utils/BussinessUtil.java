/*
 * Provides the app's shared static helpers. They copy user settings, profile fields and linked
 * social-account tokens between the Global in-memory objects and the private "logininfo"
 * SharedPreferences file, so initGlobalUserInfo can rebuild Global at startup and offUserInfo with
 * clearGlobal can wipe both at logout. They also open screens about another user and drive the
 * follow, unfollow and unfriend dialogs, reporting through a RelationCallBack. The rest covers
 * caches, thumbnails, comments and voice uploads. Network calls run on a new Thread per call, and
 * failures that must reach the UI are posted back through a Handler made on the calling thread.
 */
package com.pelrotix.apps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.base.UpLoadService;
import com.pelrotix.apps.bean.AtFriendsForPremissionVO;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.AtUserVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.MapInfoVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.OtherPageVO;
import com.pelrotix.apps.bean.SwitchVO;
import com.pelrotix.apps.bean.UploadVoiceResultVO;
import com.pelrotix.apps.bean.UserInfoPageVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.ui.activity.AllFriendsListActivity;
import com.pelrotix.apps.ui.activity.FootMarkActivity;
import com.pelrotix.apps.ui.activity.GDFootMarkActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.TogetherFriendsActivity;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragment;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.interfaces.RelationCallBack;
import com.pelrotix.apps.ui.listener.RecordPopupListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidpn.client.ServiceManager;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 业务共用方法
 *
 *
 */
public class BussinessUtil {
    /**
     * Relation codes are compared as strings against the other_getStatus value the callers pass
     * in. setRelationView and setBigRelationView take the same four states as ints 0 to 3.
     */
    private final static String RELATION_TYPE_NO = "0";// 非好友
    private final static String RELATION_TYPE_GUANZHU = "1";// 关注
    private final static String RELATION_TYPE_FANS = "2";// 粉丝
    private final static String RELATION_TYPE_XIANGHU = "3";// 相互关注
    /**
     * Time in milliseconds of the last click that isFastDoubleClick accepted. It is one static
     * value for the whole process, so a click on one view can block a click on a different view
     * within the window. It starts at 0, so the first call after launch always passes.
     */
    private static long lastClickTime;
    /**
     * These static fields are shared by every caller. cancelFollowed uses its own local params
     * and result.
     */
    static OtherPageVO homepages = new OtherPageVO();
    static List<NameValuePair> params = new ArrayList<NameValuePair>();
    /**
     * One Gson instance parses replies in getUserConfigInfo, cancelFollowed and both voice
     * uploads, and writes JSON in formatFriendsUserid. addRequestRelation makes its own instance
     * instead.
     */
    static Gson gsons = new Gson();

    /**
     *
     * 描述：get当前用户开关值信息以及合并信息
     *
     * @param userid
     */
    public static void getUserConfigInfo(final String userid) {
        // Without a network connection the method returns at once with no callback or retry.
        // Global then keeps whatever initGlobalUserInfo loaded from the preferences.
        if (NetworkUtil.isNetworkAvailable(LvPhotoApplication.getAppContext())) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Start time for the elapsed-milliseconds log line printed after the commit.
                    long starttime = System.currentTimeMillis();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("userid", userid));
                    // postUrl returns the raw reply text. A null reply skips every update below,
                    // so neither Global nor the preferences change.
                    String json = HttpFormUtil.postUrl("getUserInfo", params, "get");
                    // This placeholder is replaced by the parse result, and Gson yields null for
                    // an empty reply. That is why every block below checks vo for null.
                    UserInfoPageVO vo = new UserInfoPageVO();
                    if (json != null) {
                        // The application context is used because this runs on a worker thread
                        // with no Activity at hand.
                        SharedPreferences sharedPreferences = LvPhotoApplication.getAppContext()
                                .getSharedPreferences("logininfo", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        try {
                            // Malformed JSON makes Gson throw. The return then leaves the editor
                            // uncommitted, so nothing from this reply is saved, not even part of
                            // it.
                            vo = gsons.fromJson(json, UserInfoPageVO.class);
                        } catch (Exception e) {
                            return;
                        }
                        // Each permission value is written twice: into Global.switchvo for the
                        // running app and into the editor for later launches. Several preference
                        // keys differ from the field names (soundVibration, photoReview,
                        // friendApply, friendVerificationSwitch), so any key added here must match
                        // the name initGlobalUserInfo reads back.
                        if (vo != null && vo.getUserPermissionBean() != null) {
                            Global.switchvo.contactSwitch = vo.getUserPermissionBean().accredit_address_book;
                            editor.putInt("contactSwitch", vo.getUserPermissionBean().accredit_address_book);
                            Global.switchvo.sound_vibrating = vo.getUserPermissionBean().sound_vibrating;
                            editor.putInt("soundVibration", vo.getUserPermissionBean().sound_vibrating);
                            Global.switchvo.receiveJoinMessageSwitch = vo.getUserPermissionBean().receive_participatein_message;
                            editor.putInt("receiveJoinMessageSwitch", vo.getUserPermissionBean()
                                    .receive_participatein_message);
                            Global.switchvo.footmarkSwitch = vo.getUserPermissionBean().record_foot;
                            editor.putInt("footmarkSwitch", vo.getUserPermissionBean().record_foot);
                            Global.switchvo.photo_review = vo.getUserPermissionBean().photo_review;
                            editor.putInt("photoReview", vo.getUserPermissionBean().photo_review);
                            Global.switchvo.friend_apply = vo.getUserPermissionBean().friend_apply;
                            editor.putInt("friendApply", vo.getUserPermissionBean().friend_apply);
                            Global.switchvo.FriendVerificationSwitch = vo.getUserPermissionBean().add_friend_validate;
                            editor.putInt("friendVerificationSwitch", vo.getUserPermissionBean().add_friend_validate);
                            Global.switchvo.notAllowAddFriendSwitch = vo.getUserPermissionBean().can_add_friend;
                            editor.putInt("notAllowAddFriendSwitch", vo.getUserPermissionBean().can_add_friend);
                            Global.switchvo.recieve_same_city = vo.getUserPermissionBean().recieve_same_city;
                            editor.putInt("recieve_same_city", vo.getUserPermissionBean().recieve_same_city);
                            Global.switchvo.upload_phone = vo.getUserPermissionBean().upload_phone;
                            editor.putInt("upload_phone", vo.getUserPermissionBean().upload_phone);
                            Global.switchvo.merge_common_photos = vo.getUserPermissionBean().merge_common_photos;
                            editor.putInt("merge_common_photos", vo.getUserPermissionBean().merge_common_photos);
                            Global.switchvo.merge_photos = vo.getUserPermissionBean().merge_photos;
                            editor.putInt("merge_photos", vo.getUserPermissionBean().merge_photos);
                        }
                        // Entries are matched by id against sina, qq, renren and zone. Any other
                        // id is ignored. If an id appears twice, the later entry overwrites the
                        // earlier one, because each pass of the loop assigns again.
                        if (vo != null && vo.getWeiboStatusList() != null) {
                            for (int i = 0; i < vo.getWeiboStatusList().size(); i++) {
                                // Only the sina entry also stores a creation time. Both its time
                                // values are saved as longs.
                                if ("sina".equals(vo.getWeiboStatusList().get(i).getId())) {
                                    Global.switchvo.weibo_sinalSwitch = vo.getWeiboStatusList().get(i).getSwitchStatus();
                                    Global.switchvo.sina_token_key = vo.getWeiboStatusList().get(i).getToken_key();
                                    Global.switchvo.sina_token_secret = vo.getWeiboStatusList().get(i)
                                            .getToken_secret();
                                    Global.switchvo.sina_userinfo = vo.getWeiboStatusList().get(i).userinfo;
                                    Global.switchvo.sina_create_date = vo.getWeiboStatusList().get(i).getCreate_date();
                                    Global.switchvo.sina_expires_in = vo.getWeiboStatusList().get(i).getExpires_in();
                                    editor.putInt("weibo_sinalSwitch", vo.getWeiboStatusList().get(i).getSwitchStatus());
                                    editor.putString("sina_token_key", vo.getWeiboStatusList().get(i).getToken_key());
                                    editor.putString("sina_token_secret", vo.getWeiboStatusList().get(i)
                                            .getToken_secret());
                                    editor.putLong("sina_create_date", vo.getWeiboStatusList().get(i).getCreate_date());
                                    editor.putLong("sina_expires_in", vo.getWeiboStatusList().get(i).getExpires_in());
                                    editor.putString("sina_weibo_userinfo", vo.getWeiboStatusList().get(i).userinfo);
                                }
                                // The qq id feeds the tencent_* fields. No expiry value is kept
                                // for this account.
                                if ("qq".equals(vo.getWeiboStatusList().get(i).getId())) {
                                    Global.switchvo.weibo_tencentSwitch = vo.getWeiboStatusList().get(i)
                                            .getSwitchStatus();
                                    Global.switchvo.tencent_token_key = vo.getWeiboStatusList().get(i).getToken_key();
                                    Global.switchvo.tencent_token_secret = vo.getWeiboStatusList().get(i)
                                            .getToken_secret();
                                    Global.switchvo.tencent_userinfo = vo.getWeiboStatusList().get(i).userinfo;
                                    editor.putInt("weibo_tencentSwitch", vo.getWeiboStatusList().get(i)
                                            .getSwitchStatus());
                                    editor.putString("tencent_token_key", vo.getWeiboStatusList().get(i).getToken_key());
                                    editor.putString("tencent_token_secret", vo.getWeiboStatusList().get(i)
                                            .getToken_secret());
                                    editor.putString("tencent_weibo_userinfo", vo.getWeiboStatusList().get(i).userinfo);
                                }
                                // The renren entry is persisted under weibo_renrenSwitch and the
                                // renren_* token keys. No expiry is taken from the reply here.
                                if ("renren".equals(vo.getWeiboStatusList().get(i).getId())) {
                                    Global.switchvo.weibo_renrenSwitch = vo.getWeiboStatusList().get(i).getSwitchStatus();
                                    Global.switchvo.renren_token_key = vo.getWeiboStatusList().get(i).getToken_key();
                                    Global.switchvo.renren_token_secret = vo.getWeiboStatusList().get(i)
                                            .getToken_secret();
                                    Global.switchvo.renren_userinfo = vo.getWeiboStatusList().get(i).userinfo;
                                    editor.putInt("weibo_renrenSwitch", vo.getWeiboStatusList().get(i)
                                            .getSwitchStatus());
                                    editor.putString("renren_token_key", vo.getWeiboStatusList().get(i).getToken_key());
                                    editor.putString("renren_token_secret", vo.getWeiboStatusList().get(i)
                                            .getToken_secret());
                                    editor.putString("renren_weibo_userinfo", vo.getWeiboStatusList().get(i).userinfo);
                                }
                                // The zone id feeds the qzone_* fields, including
                                // qzone_expires_in, which checkQZONEWeiBoOverTime later compares
                                // against the current time.
                                if ("zone".equals(vo.getWeiboStatusList().get(i).getId())) {
                                    Global.switchvo.qzone_switch = vo.getWeiboStatusList().get(i).getSwitchStatus();
                                    Global.switchvo.qzone_token_key = vo.getWeiboStatusList().get(i).getToken_key();
                                    Global.switchvo.qzone_token_secret = vo.getWeiboStatusList().get(i)
                                            .getToken_secret();
                                    Global.switchvo.qzone_userinfo = vo.getWeiboStatusList().get(i).userinfo;
                                    Global.switchvo.qzone_expires_in = vo.getWeiboStatusList().get(i).expires_in;
                                    editor.putInt("qzone_switch", vo.getWeiboStatusList().get(i).getSwitchStatus());
                                    editor.putString("qzone_token_key", vo.getWeiboStatusList().get(i).getToken_key());
                                    editor.putString("qzone_token_secret", vo.getWeiboStatusList().get(i)
                                            .getToken_secret());
                                    editor.putString("qzone_userinfo", vo.getWeiboStatusList().get(i).userinfo);
                                    editor.putLong("qzone_expires_in", vo.getWeiboStatusList().get(i).expires_in);
                                }
                            }
                        }
                        // Profile fields from the member bean replace those in Global.userInfo and
                        // are saved under the same key names that initGlobalUserInfo reads back.
                        if (vo != null && vo.getMemberBean() != null) {
                            Global.userInfo.icon = vo.getMemberBean().icon;
                            editor.putString("icon", vo.getMemberBean().icon);
                            Global.userInfo.phone_num = vo.getMemberBean().phone_num;
                            editor.putString("phone_num", vo.getMemberBean().phone_num);
                            Global.userInfo.birthday = vo.getMemberBean().getBirthday();
                            editor.putString("birthday", vo.getMemberBean().getBirthday());
                            Global.userInfo.nickname = vo.getMemberBean().nickname;
                            editor.putString("nickname", vo.getMemberBean().nickname);
                            Global.userInfo.email = vo.getMemberBean().email;
                            editor.putString("email", vo.getMemberBean().email);
                            Global.userInfo.intro = vo.getMemberBean().intro;
                            editor.putString("intro", vo.getMemberBean().intro);
                            Global.userInfo.sex = vo.getMemberBean().sex;
                            editor.putInt("sex", vo.getMemberBean().sex);
                            Global.userInfo.weiboname = vo.getMemberBean().weiboname;
                            editor.putString("weiboname", vo.getMemberBean().weiboname);
                            Global.userInfo.weibo_id = vo.getMemberBean().weibo_id;
                            editor.putString("weibo_id", vo.getMemberBean().weibo_id);
                        }
                        // 保存用户开关配置和合并信息
                        editor.commit();
                        // The commit is synchronous but runs on this worker thread, so the UI
                        // thread does not wait. The logged time covers request, parse and commit
                        // together.
                        long endtime = System.currentTimeMillis();
                        LogUtil.print("getuserinfo:" + (endtime - starttime));
                    }
                }
            };
            // Each call starts its own thread and returns at once. Callers get no completion
            // signal, so Global values change at some later moment.
            Thread thread = new Thread(r);
            thread.start();
        }
    }

    /**
     * 存储局部变量
     *
     * @param key
     *            参数key
     * @param value
     *            参数value
     */
    public static void setUserSharePreferences(String key, Object value) {
        SharedPreferences sharedPreferences = LvPhotoApplication.getAppContext()
                .getSharedPreferences("logininfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only Integer and String values are stored. Any other type, including Long, Boolean or
        // null, reaches the commit with no change. An Integer goes through toString and parseInt,
        // which gives back the same int.
        if (value instanceof Integer) {
            editor.putInt(key, Integer.parseInt(value.toString()));
        } else if (value instanceof String) {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /**
     *
     * 描述：设置扬声器开关
     *
     * @param flag
     */
    public static void setReceiverSwitch(int flag) {
        // The in-memory switch is set first and then persisted. initGlobalUserInfo reads this key
        // back with a default of 0.
        Global.switchvo.receiverORspeakerSwitch = flag;
        setUserSharePreferences("receiverORspeakerSwitch", flag);
    }

    /**
     * 修改各类型微博授权token
     *
     * @param switchValue 授权开关
     * @param switchToken 授权token
     * @param switchTokenSecret 授权tokenSecret
     * @param type 授权微博类型 type: 1等于人人微博，2等于新浪微博，3等于腾讯微博，4等于QQ空间
     */
    public static void setUserSharePreferences(int switchValue, String switchToken, String switchTokenSecret,
            long expires_in, int type, String userinfo) {
        SharedPreferences sharedPreferences = LvPhotoApplication.getAppContext()
                .getSharedPreferences("logininfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // type picks the account: 1 renren, 2 sina, 3 tencent, 4 qzone. Any other value writes
        // nothing. Each case saves only when Global.switchvo is non-null, so with a null switchvo
        // neither memory nor the file is updated.
        switch (type) {
        case 1:
            if (Global.switchvo != null) {
                Global.switchvo.weibo_renrenSwitch = switchValue;
                Global.switchvo.renren_token_key = switchToken;
                Global.switchvo.renren_token_secret = switchTokenSecret;
                Global.switchvo.renren_userinfo = userinfo;
                Global.switchvo.renren_expires_in = expires_in;
                editor.putInt("renren_switch", switchValue);
                editor.putString("renren_token_key", switchToken);
                editor.putString("renren_token_secret", switchTokenSecret);
                editor.putString("renren_weibo_userinfo", userinfo);
                editor.putLong("renren_expires_in", expires_in);
                editor.commit();
            }
            break;
        case 2:
            if (Global.switchvo != null) {
                Global.switchvo.weibo_sinalSwitch = switchValue;
                Global.switchvo.sina_token_key = switchToken;
                Global.switchvo.sina_token_secret = switchTokenSecret;
                Global.switchvo.sina_expires_in = expires_in;
                Global.switchvo.sina_userinfo = userinfo;
                editor.putLong("sina_expires_in", expires_in);
                editor.putInt("weibo_sinalSwitch", switchValue);
                editor.putString("sina_token_key", switchToken);
                editor.putString("sina_token_secret", switchTokenSecret);
                editor.putString("sina_weibo_userinfo", userinfo);
                editor.commit();
            }
            break;

        // The tencent case has no expiry field, so the expires_in argument is ignored here.
        case 3:
            if (Global.switchvo != null) {
                Global.switchvo.weibo_tencentSwitch = switchValue;
                Global.switchvo.tencent_token_key = switchToken;
                Global.switchvo.tencent_token_secret = switchTokenSecret;
                Global.switchvo.tencent_userinfo = userinfo;
                editor.putInt("weibo_tencentSwitch", switchValue);
                editor.putString("tencent_token_key", switchToken);
                editor.putString("tencent_token_secret", switchTokenSecret);
                editor.putString("tencent_weibo_userinfo", userinfo);
                editor.commit();
            }
            break;

        // checkQZONEWeiBoOverTime calls this case with switch 0, empty strings and expiry 0 to
        // unbind QQ Zone. The stored expiry of 0 is then treated by that check as no expiry.
        case 4:
            if (Global.switchvo != null) {
                Global.switchvo.qzone_switch = switchValue;
                Global.switchvo.qzone_token_key = switchToken;
                Global.switchvo.qzone_token_secret = switchTokenSecret;
                Global.switchvo.qzone_userinfo = userinfo;
                Global.switchvo.qzone_expires_in = expires_in;
                if (expires_in == 0) {
                    System.out.println("0");
                }
                editor.putInt("qzone_switch", switchValue);
                editor.putString("qzone_token_key", switchToken);
                editor.putString("qzone_token_secret", switchTokenSecret);
                editor.putString("qzone_userinfo", userinfo);
                editor.putLong("qzone_expires_in", expires_in);
                editor.commit();
            }
            break;
        }
    }

    /**
     * 修改开关状态，并保存到本地缓存
     *
     * @param flag
     */
    public static void setSwitchFlag(String type, int flag) {
        // type is matched against fixed names, and a name that matches none changes nothing. The
        // renren_switch name sets the weibo_renrenSwitch field but persists under the
        // renren_switch key, the same key that type 1 of the method above writes.
        if ("weibo_sinalSwitch".equals(type)) {
            Global.switchvo.weibo_sinalSwitch = flag;
            setUserSharePreferences("weibo_sinalSwitch", flag);
        } else if ("weibo_tencentSwitch".equals(type)) {
            Global.switchvo.weibo_tencentSwitch = flag;
            setUserSharePreferences("weibo_tencentSwitch", flag);
        } else if ("pre_footmarkSwitch".equals(type)) {
            Global.switchvo.pre_footmarkSwitch = flag;
            setUserSharePreferences("pre_footmarkSwitch", flag);
        } else if ("qzone_switch".equals(type)) {
            Global.switchvo.qzone_switch = flag;
            setUserSharePreferences("qzone_switch", flag);
        } else if ("renren_switch".equals(type)) {
            Global.switchvo.weibo_renrenSwitch = flag;
            setUserSharePreferences("renren_switch", flag);
        }
    }

    /**
     * 描述：跳转到足迹页面
     *
     * @param context
     */
    public static void jump2FootMark(Context context, String other_getStatus, String otherid, String other_nickname) {
        // Only mutual followers ("3") reach the footmark screen. Every other status shows the
        // not-a-friend toast. other_getStatus must be non-null, because equals is called on it.
        if (other_getStatus.equals(RELATION_TYPE_XIANGHU)) {// 跳转足迹页面
            Intent intent = new Intent();
            intent.putExtra("userid", Global.userInfo.userid);// 用户本人id
            intent.putExtra("otherid", otherid);// 对方id
            intent.putExtra("nickname", Global.userInfo.nickname);// 本人昵称
            intent.putExtra("other_nickname", other_nickname);// 对方昵称
            try {
                // Class.forName checks whether the Google Maps add-on library is present on the
                // device. If it loads, FootMarkActivity opens. Otherwise the exception path opens
                // GDFootMarkActivity with the same extras.
                Class.forName("com.google.android.maps.MapActivity");
                intent.setClass(context, FootMarkActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                intent.setClass(context, GDFootMarkActivity.class);
                context.startActivity(intent);
            }
        } else {// 非好友
            GlobalUtil.longToast(context, R.string.error_unfriend);
        }
    }

    /**
     * 描述：跳转到关系页面
     *
     * @param context
     */
    public static void jump2Relation(Context context, String other_getStatus, String otherid, String other_nickname) {
        // otherid is compared with the signed-in user's id and must be non-null. other_getStatus
        // is not read here. The two branches use different extra keys for the nickname:
        // otherNickname for the user's own screen, other_nickname for someone else's.
        if (otherid.equals(Global.userInfo.userid)) {// 当前用户跳转自己的粉丝和朋友界面
            Intent intent = new Intent(context, AllFriendsListActivity.class);
            intent.putExtra("otherid", otherid);
            intent.putExtra("otherNickname", other_nickname);
            context.startActivity(intent);
        } else {// 其他用户跳转其他用户的关系界面
            Intent intent = new Intent(context, TogetherFriendsActivity.class);
            intent.putExtra("userid", Global.userInfo.userid);
            intent.putExtra("otherid", otherid);
            intent.putExtra("other_nickname", other_nickname);
            intent.putExtra("nickname", Global.userInfo.nickname);
            context.startActivity(intent);
        }
    }

    /**
     * 描述：跳转到其他人照片墙列表
     *
     * @param context
     * @param other_getStatus
     * @param otherid
     */
    public static void jump2OtherPhotoList(Context context, String other_getStatus, String otherid) {
        // The activity is started from the application context rather than from the passed
        // context. Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
        // non-Activity context, which is why that flag is added. The context and other_getStatus
        // parameters are not read.
        Intent intent = new Intent(context, NewEveryOneFragmentActivity.class);
        intent.putExtra("fragmentType", 0);
        intent.putExtra("userid", Global.userInfo.userid);// 当前用户id
        intent.putExtra("needHead", true);
        intent.putExtra("otherid", otherid);// 对方id
        intent.putExtra("nickname", Global.userInfo.nickname);// 本人昵称
        intent.putExtra("re", Global.userInfo.nickname);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LvPhotoApplication.getAppContext().startActivity(intent);
    }

    /**
     * 描述：取消关注
     *
     * @param status
     * @param otherId
     */
    public static void cancelRelation(int status, String otherId) {

    }

    /**
     * 描述：小头像关注按钮显示
     *
     * @param status
     * @param imageView
     */
    public static void setRelationView(int status, ImageView imageView) {
        // Values follow the relation codes. 0 shows a clickable add-friend button. 1 shows the
        // waiting image and is not clickable. 2 shows a clickable verify-friend button. 3 and any
        // unknown value hide the view.
        switch (status) {
        case 0:
            imageView.setImageResource(R.drawable.btn_addfriends_selector);
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(true);
            break;
        case 1:
            imageView.setImageResource(R.drawable.status_look_img_view);
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(false);
            break;
        case 2:
            imageView.setImageResource(R.drawable.btn_verifyfriend_selector);
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(true);
            break;
        case 3:
            imageView.setVisibility(View.GONE);
            imageView.setClickable(false);
            break;
        default:
            imageView.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * 描述：大头像关注按钮显示
     *
     * @param status
     * @param imageView
     */
    public static void setBigRelationView(int status, ImageView imageView) {
        // Unlike the small version, every known state stays visible and clickable, including
        // mutual (3), which shows the friend image. An unknown status leaves the image, visibility
        // and clickability exactly as they were.
        switch (status) {
        case 0:
            imageView.setImageResource(R.drawable.btn_big_addfriend_selector);
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(true);
            break;
        case 1:
            imageView.setImageResource(R.drawable.btn_big_waiting_selector);
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(true);
            break;
        case 2:
            imageView.setImageResource(R.drawable.btn_big_verifyfriend_selector);
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(true);
            break;
        case 3:
            imageView.setImageResource(R.drawable.btn_big_friend_selector);
            imageView.setVisibility(View.VISIBLE);
            imageView.setClickable(true);
            break;
        default:
            break;
        }
    }

    /**
     * 描述：解除好友关系或是取消关注
     *
     * @param otherId
     */
    public static void deleteFriend(final String otherId, String nickname, final int state, final Context context) {
        // A yes/no dialog. Only the positive button sends anything, and that request is
        // fire-and-forget on a new thread with no reply check, callback or UI update. state is
        // sent as the shieldDynamic value.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("你确定要与 " + nickname + " 解除好友关系吗");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The parameters are built on the UI thread when the button is tapped, and the
                // worker thread below uses them through the final local.
                final List<NameValuePair> sendParams = new ArrayList<NameValuePair>();
                sendParams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
                sendParams.add(new BasicNameValuePair("otherid", otherId + ""));
                sendParams.add(new BasicNameValuePair("shieldDynamic", state + ""));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpFormUtil.postUrl("updateOtherUserInfoSwitch", sendParams, "get");
                    }
                }).start();
            }
        });
        dialog.setNegativeButton("否", null);
        dialog.show();
    }

    /**
     * 描述：关闭软键盘
     *
     * @param editTxt
     */
    public static void closeInputMethod(EditText editTxt) {
        // The service comes from the application context. The hide uses the EditText's window
        // token, so the view must be attached to a window for the keyboard to close.
        InputMethodManager imm = (InputMethodManager) LvPhotoApplication.getAppContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTxt.getWindowToken(), 0);
    }

    /**
     * 描述：注销登录
     *
     */
    public static void offUserInfo() {
        // Logout runs in this order: wipe both preference files, reset Global, delete serialized
        // cache files, stop push and upload services, cancel notifications, then empty the friend
        // lists. Clearing logininfo also drops the switches, tokens, saved password and unread
        // count. The historyaccount file is separate and survives, so login history and screen
        // size remain.
        SharedPreferences sharedPreferences = LvPhotoApplication.getAppContext().getSharedPreferences("logininfo",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        SharedPreferences sharedPrefs = LvPhotoApplication.getAppContext().getSharedPreferences("client_preferences",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editors = sharedPrefs.edit();
        editors.clear();
        editors.commit();
        // Called after the files are cleared, so Global ends in its reset state rather than
        // holding values reloaded from disk.
        clearGlobal();
        // 清空序列化缓存文件
        SerializableUtils.delSerializableFile("DynamicOut");
        SerializableUtils.delSerializableFile("premission_friendArr");
        // 关闭PUSH服务
        ServiceManager serviceManager = new ServiceManager(LvPhotoApplication.getAppContext());
        // A new ServiceManager is created only to stop the push service, using the application
        // context.
        serviceManager.stopService();
        // 清空推送通知
        NotificationManager notificationManager = (NotificationManager) LvPhotoApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // 关闭自动上传文件服务
        Intent autoUploadServices = new Intent(LvPhotoApplication.getAppContext(), UpLoadService.class);
        // Stops the upload service by its component. If the service is not running, Android's
        // stopService simply does nothing.
        LvPhotoApplication.getAppContext().stopService(autoUploadServices);
        // 销毁好友成员列表数据
        if (LvPhotoApplication.friendList != null) {
            // Each list may be null on its own, so each one is checked separately before being
            // cleared.
            LvPhotoApplication.friendList.clear();
        }
        if (LvPhotoApplication.followList != null) {
            LvPhotoApplication.followList.clear();
        }
        if (LvPhotoApplication.fansList != null) {
            LvPhotoApplication.fansList.clear();
        }
    }

    /**
     * 清空全局变量
     */
    public static void clearGlobal() {
        // 清空userInfo对象
        Global.userInfo = new userVO();
        // New objects replace the old ones instead of having their fields cleared, so code still
        // holding the old userInfo or switchvo reference keeps seeing old values. sound_vibrating
        // is set to 3, the same default initGlobalUserInfo uses when soundVibration is missing.
        Global.switchvo = new SwitchVO();
        // 初始化震动设置
        Global.switchvo.sound_vibrating = 3;
        Global.u_token = null;
        Global.isNewUser = false;
        Global.isFromSinaWBReg = false;
        Global.mengceng_state = 1;
        Global.newUserHeadurl = null;
        Global.homeHeadCacheJsonStr = null;
        Global.message_num = 0;
    }

    /**
     * 初始化用户信息
     */
    public static void initGlobalUserInfo() {
        // Rebuilds Global from logininfo. It must run before anything reads Global.userInfo or
        // Global.switchvo. Missing keys fall back to defaults: on a fresh install userid and
        // u_token are null, sex is -1, birthday is "0" and soundVibration gives 3.
        SharedPreferences sharedPreferences = LvPhotoApplication.getAppContext().getSharedPreferences("logininfo",
                Activity.MODE_PRIVATE);
        // ////////初始化u_token
        Global.u_token = sharedPreferences.getString("u_token", null);
        // ////////初始化用户数据
        Global.userInfo = new userVO();
        Global.mapinfovo = new MapInfoVO();
        Global.multiUploadStateSaveVO = new NoUploadPhotoTableVO();// 初始化多图上传
        // Both id and userid come from the single "userid" key, which saveUserPwdToShared writes.
        Global.userInfo.id = sharedPreferences.getString("userid", null);
        Global.userInfo.userid = sharedPreferences.getString("userid", null);
        Global.userInfo.nickname = sharedPreferences.getString("nickname", null);
        Global.userInfo.phone_num = sharedPreferences.getString("phone_num", null);
        Global.userInfo.email = sharedPreferences.getString("email", null);
        Global.userInfo.birthday = sharedPreferences.getString("birthday", "0");
        // The password comes from the "pwd" key that saveUserPwdToShared stores.
        Global.userInfo.password = sharedPreferences.getString("pwd", null);
        Global.userInfo.iconPath = sharedPreferences.getString("iconPath", null);
        Global.userInfo.intro = sharedPreferences.getString("intro", null);
        Global.userInfo.sex = sharedPreferences.getInt("sex", -1);
        Global.userInfo.icon = sharedPreferences.getString("icon", null);
        Global.userInfo.weiboname = sharedPreferences.getString("weiboname", null);
        Global.userInfo.weibo_id = sharedPreferences.getString("weibo_id", null);
        // //////初始化switch开关
        Global.switchvo = new SwitchVO();
        // Defaults differ per switch. Footmark, join messages, friend apply, photo review,
        // previous footmark and both previous weibo switches default to 1. Sound vibration
        // defaults to 3. Every other switch defaults to 0.
        Global.switchvo.contactSwitch = sharedPreferences.getInt("contactSwitch", 0);// 开关默认为状态0
        Global.switchvo.footmarkSwitch = sharedPreferences.getInt("footmarkSwitch", 1);
        Global.switchvo.sound_vibrating = sharedPreferences.getInt("soundVibration", 3);
        Global.switchvo.inviteVibrateSwitch = sharedPreferences.getInt("inviteVibrateSwitch", 0);
        Global.switchvo.receiveJoinMessageSwitch = sharedPreferences.getInt("receiveJoinMessageSwitch", 1);
        Global.switchvo.replyVibrateSwitch = sharedPreferences.getInt("replyVibrateSwitch", 0);
        Global.switchvo.friend_apply = sharedPreferences.getInt("friendApply", 1);
        Global.switchvo.photo_review = sharedPreferences.getInt("photoReview", 1);

        Global.switchvo.weibo_sinalSwitch = sharedPreferences.getInt("weibo_sinalSwitch", 0);
        Global.switchvo.sina_token_key = sharedPreferences.getString("sina_token_key", null);
        Global.switchvo.sina_token_secret = sharedPreferences.getString("sina_token_secret", null);
        Global.switchvo.sina_create_date = sharedPreferences.getLong("sina_create_date", 0);
        // The expiry is read as a long, and a missing key gives 0. For QQ Zone,
        // checkQZONEWeiBoOverTime treats 0 as never expiring.
        Global.switchvo.sina_expires_in = sharedPreferences.getLong("sina_expires_in", 0);// token失效时间

        Global.switchvo.weibo_tencentSwitch = sharedPreferences.getInt("weibo_tencentSwitch", 0);
        Global.switchvo.tencent_token_key = sharedPreferences.getString("tencent_token_key", null);
        Global.switchvo.tencent_token_secret = sharedPreferences.getString("tencent_token_secret", null);
        Global.switchvo.weibo_renrenSwitch = sharedPreferences.getInt("weibo_renrenSwitch", 0);
        Global.switchvo.renren_token_key = sharedPreferences.getString("renren_token_key", null);
        Global.switchvo.renren_token_secret = sharedPreferences.getString("renren_token_secret", null);
        Global.switchvo.renren_expires_in = sharedPreferences.getLong("renren_expires_in", 0);

        Global.switchvo.qzone_switch = sharedPreferences.getInt("qzone_switch", 0);
        Global.switchvo.qzone_token_key = sharedPreferences.getString("qzone_token_key", null);
        Global.switchvo.qzone_token_secret = sharedPreferences.getString("qzone_token_secret", null);
        Global.switchvo.qzone_expires_in = sharedPreferences.getLong("qzone_expires_in", 0);

        Global.switchvo.pre_footmarkSwitch = sharedPreferences.getInt("pre_footmarkSwitch", 1);// 上一时刻足迹开关
        Global.switchvo.sina_userinfo = sharedPreferences.getString("sina_weibo_userinfo", null);
        Global.switchvo.tencent_userinfo = sharedPreferences.getString("tencent_weibo_userinfo", null);
        // These keys (weibo_pre_sinalSwitch, weibo_pre_tencentSwitch) are spelled differently from
        // their fields, so any writer must use these exact key names.
        Global.switchvo.pre_weibo_sinaSwitch = sharedPreferences.getInt("weibo_pre_sinalSwitch", 1);
        Global.switchvo.pre_weibo_tencentSwitch = sharedPreferences.getInt("weibo_pre_tencentSwitch", 1);
        Global.switchvo.receiverORspeakerSwitch = sharedPreferences.getInt("receiverORspeakerSwitch", 0);
        Global.switchvo.FriendVerificationSwitch = sharedPreferences.getInt("friendVerificationSwitch", 0);
        Global.switchvo.notAllowAddFriendSwitch = sharedPreferences.getInt("notAllowAddFriendSwitch", 0);
    }

    /**
     * 描述：小列表添加好友
     *
     * @param userid
     * @param otherid
     * @param other_getStatus
     *            关系状态
     * @param other_nickname
     *            其他用户昵称
     * @param relationCallBack
     */
    public static void addRealtionState(final String userid, final String otherid, String other_getStatus,
            final String other_nickname, final RelationCallBack relationCallBack, final Context context) {
        // Nothing happens when the user acts on their own profile or when the status is "-1".
        // Status "0" shows a notice, reports "1" to the callback at once and sends the follow
        // request. Status "2" asks for confirmation, and only after the second OK reports "3" and
        // sends the same request. Statuses "1" and "3" go to cancelFollowed, and any other value
        // does nothing.
        if (!userid.equals(otherid)) {
            if (!other_getStatus.equals("-1")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                if (other_getStatus.equals(RELATION_TYPE_NO)) {// 添加好友
                    // The notice is wrapped in try so that a RuntimeException from show() does not
                    // stop the callback and request below. Showing a dialog with a context that is
                    // not a live Activity throws such an exception.
                    try {
                        new AlertDialog.Builder(context)
                                .setTitle("添加成功！")
                                .setMessage("若" + other_nickname + "也关注了你，你们将相互分享所有照片.")
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                    } catch (RuntimeException e) {
                    }
                    // The callback fires before the request completes, so the UI updates right
                    // away. addRequestRelation calls onError later if the server rejects the
                    // follow.
                    relationCallBack.onCallBack(1 + "");
                    addRequestRelation(userid, otherid, relationCallBack);
                } else if (other_getStatus.equals(RELATION_TYPE_FANS)) {// 加好友请求对话框
                    alertDialog.setMessage("通过请求后，你将和 " + other_nickname + " 分享所有照片。");
                    // For a fan, the state change and the request happen only inside the OK
                    // handler of the nested success dialog. Closing that dialog with back sends
                    // nothing and leaves the callback untouched.
                    alertDialog.setPositiveButton("通过", new DialogInterface.OnClickListener() {// 验证通过，发送请求
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        new AlertDialog.Builder(context)
                                                .setTitle("关注成功！")
                                                .setMessage("您和" + other_nickname + "将相互分享所有照片。")
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                relationCallBack.onCallBack(RELATION_TYPE_XIANGHU);
                                                                addRequestRelation(userid, otherid, relationCallBack);
                                                            }
                                                        }).show();
                                    } catch (RuntimeException e) {
                                    }
                                }
                            }
                    );
                    // Ignore has no listener, so it only closes the dialog and changes nothing.
                    alertDialog.setNegativeButton("忽略", null);
                    alertDialog.show();
                } else if (other_getStatus.equals(RELATION_TYPE_GUANZHU)) {// 取消好友添加
                    cancelFollowed(RELATION_TYPE_GUANZHU, other_nickname, userid, otherid, relationCallBack, context);
                } else if (other_getStatus.equals(RELATION_TYPE_XIANGHU)) {// 解除好友关系
                    cancelFollowed(RELATION_TYPE_XIANGHU, other_nickname, userid, otherid, relationCallBack, context);
                }
            }
        }
    }

    /**
     * 描述：取消关注
     *
     * @param other_getStatus
     *            对方关系
     * @param nickname
     *            对方昵称
     * @param userid
     *            当前用户id
     * @param otherid
     *            对方用户id
     */
    private static void cancelFollowed(final String other_getStatus, String nickname, final String userid,
            final String otherid, final RelationCallBack relationCallBack, Context context) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread that shows these dialogs. The worker posts onError
        // through it so the callback runs on that thread.
        final Handler handler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Status "1" gets the cancel-request title. Any other value, which in practice is "3"
        // here, gets the unfriend title naming the other user.
        if (other_getStatus.equals(RELATION_TYPE_GUANZHU)) {
            builder.setTitle("是否取消添加好友？");
        } else {
            builder.setTitle("你确定要与 " + nickname + " 解除好友关系吗");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // "0" is reported before the request is sent. If the server fails, onError is
                // posted so the caller can restore its previous state.
                relationCallBack.onCallBack(RELATION_TYPE_NO);
                // 根据是否是关注来走不同的处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        OtherPageVO homepages;
                        // A pending follow ("1") is undone with allOffRelation, and a nonzero
                        // state counts as failure. A mutual relation ("3") uses
                        // deleteOtherFriendDetailInfo, and a nonzero result counts as failure. In
                        // both cases a null parse result, from no reply or an empty body, also
                        // posts onError.
                        if (other_getStatus.equals(RELATION_TYPE_GUANZHU)) {
                            params.add(new BasicNameValuePair("userid", userid));// userid
                            params.add(new BasicNameValuePair("otherid", otherid));// otherid
                            String actionUrl = HttpFormUtil.postUrl("allOffRelation", params, "get");
                            homepages = gsons.fromJson(actionUrl, OtherPageVO.class);
                            // 判断是否请求正常
                            if (homepages != null) {
                                if (homepages.state != 0) {// 出错
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            relationCallBack.onError();
                                        }
                                    });
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        relationCallBack.onError();
                                    }
                                });
                            }
                        } else if (other_getStatus.equals(RELATION_TYPE_XIANGHU)) {
                            // This branch sends the signed-in user's id from Global rather than
                            // the userid argument that the follow branch uses.
                            params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
                            params.add(new BasicNameValuePair("otherid", otherid));
                            String actionUrl = HttpFormUtil.postUrl("deleteOtherFriendDetailInfo", params, "get");
                            homepages = gsons.fromJson(actionUrl, OtherPageVO.class);
                            // 判断是否请求正常
                            if (homepages != null) {
                                if (homepages.result != 0) {// 出错
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            relationCallBack.onError();
                                        }
                                    });
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        relationCallBack.onError();
                                    }
                                });
                            }
                        }
                    }
                }).start();
                // The dialog closes right after the thread starts, without waiting for the
                // server's reply.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 描述：添加关注或解除，关注
     *
     * @param userid
     * @param otherid
     * @param relationCallBack
     */
    public static void addRequestRelation(final String userid, final String otherid,
            final RelationCallBack relationCallBack) {
        // Both adding a follow and accepting a fan send this one upLookRelation call, with the
        // other user as object_userid. A reply with state 0 means success and produces no
        // callback. A null reply or any other state posts onError through the Handler, which has
        // the same Looper requirement as in cancelFollowed.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gsons = new Gson();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", userid));// 当前用户
                params.add(new BasicNameValuePair("object_userid", otherid));// 对方用户
                String actionUrl = HttpFormUtil.postUrl("upLookRelation", params, "get");
                OtherPageVO homepages = gsons.fromJson(actionUrl, OtherPageVO.class);
                // 判断是否请求正常
                if (homepages == null || homepages.state != 0) {// 出错
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            relationCallBack.onError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 描述：获取临时图片缓存文件大小
     */
    public static long getClearCacheTmpSzie() {
        // If reading the size throws an IOException, the method returns 0. The unit is whatever
        // FileUtil.getSize reports.
        long size = 0;
        try {
            size = FileUtil.getSize(new File(Global.defaultImgDir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 描述：清空临时图片缓存文件
     */
    public static boolean clearCacheTmpFile() {
        // Deletes the directory, then recreates it empty so later image saves still find it. The
        // returned flag reflects only the delete. mkdir creates only the last path segment, so the
        // parent must already exist.
        boolean success = FileUtil.deleteDirectory(Global.defaultImgDir);
        File basePath = new File(Global.defaultImgDir);
        if (!basePath.exists()) {
            basePath.mkdir();
        }
        return success;
    }

    /**
     * 描述：防连点方法
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        // Example: a click accepted at 10,000 ms sets lastClickTime. A click at 11,000 ms returns
        // true and leaves lastClickTime alone. A click at 11,600 ms returns false and becomes the
        // new reference. Rejected clicks therefore never extend the 1500 ms window.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 检查QQ空间微博是否过期
     *
     * @param context
     * @return 过期返回true 否则false
     */
    public static boolean checkQZONEWeiBoOverTime(final Context context) {
        boolean flag = false;
        // 检查QQ空间授权是否过期
        long curTime = (System.currentTimeMillis() / 1000);
        // On expiry, the local binding is cleared, a dialog is shown on the given context, and the
        // server is told to unbind through setWeiboTokenThread with empty tokens. The method then
        // returns true. After the clear the expiry is 0, so later calls return false.
        if (Global.switchvo.qzone_expires_in != 0 && curTime >= Global.switchvo.qzone_expires_in) {
            // 检查时间已经为当前绑定账户过期，删除绑定关系
            setUserSharePreferences(0, "", "", 0, 4, "");
            // 提示过期
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage("QQ空间授权到期 请重新授权!");
            dialog.setNegativeButton("确定", null);
            dialog.show();
            // 切换为取消授权状态
            flag = true;
            // 解绑时发送给服务器
            (new setWeiboTokenThread("zone", "", "", "", "", context)).start();// 服务器
        }
        return flag;
    }

    /**
     *
     * 描述：保存手机分辨率.
     *
     * @param activity
     */
    public static void saveSrceenWidth(Activity activity) {
        // Data goes to historyaccount, which survives logout. The block runs only while
        // screen_width is absent, so Global.screen_width and screen_height are set here on the
        // first call only. Sizes are stored as strings. Any exception is swallowed and nothing is
        // saved.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("historyaccount", Activity.MODE_PRIVATE);
        if (sharedPreferences.getString("screen_width", null) == null) {
            try {
                WindowManager nanager = activity.getWindowManager();
                Display display = nanager.getDefaultDisplay();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Global.screen_height = display.getHeight();
                Global.screen_width = display.getWidth();
                editor.putString("screen_width", display.getWidth() + "");
                editor.putString("screen_height", display.getHeight() + "");
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     *
     * 描述：保存未读消息个数
     *
     * @param activity
     */
    public static void saveNoReadNotifier(Activity activity) {
        // Only a positive count is written, so a count of zero never overwrites the stored value
        // here. clearNoReadNotifier is the call that resets it.
        if (Global.message_num > 0) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("logininfo",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("noReadNotifier", Global.message_num);
            editor.commit();
        }
    }

    public static int getNoReadNotifier() {
        // Returns 0 when no count has been saved or after logout has cleared logininfo.
        return LvPhotoApplication.getAppContext().getSharedPreferences("logininfo", Activity.MODE_PRIVATE).getInt("noReadNotifier", 0);
    }

    public static void clearNoReadNotifier() {
        // Resets the in-memory counter and the stored value together, so getNoReadNotifier returns
        // 0 afterwards.
        Global.message_num = 0;
        SharedPreferences sharedPreferences = LvPhotoApplication.getAppContext().getSharedPreferences("logininfo",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("noReadNotifier", 0);
        editor.commit();
    }

    /**
     * 生成略缩图并保存到 tempPath/p + fileName，返回"宽,高"
     *
     * @param photoBmp
     * @param tempPath
     * @param fileName
     * @param imgUtil
     * @return
     */
    public static String ScalePhoto_p_480(Bitmap photoBmp, String tempPath, String fileName,
            WebImageBuilder imgUtil) {
        LogUtil.print("生成  最终页 略缩图");
        String widht_height = "";
        // fileName is appended right after "/p", so it becomes a prefix of the name. Example:
        // tempPath "/a" and fileName "x.jpg" give "/a/px.jpg". A null photoBmp saves nothing and
        // returns an empty string.
        String path = (tempPath + "/p") + fileName;
        Matrix matrix;
        if (photoBmp != null) {
            // Only images wider than 600 px are scaled, and then down to 480 px wide with the
            // aspect ratio kept. Example: 1200x900 gives a factor of 0.4 and a 480x360 copy.
            // Widths from 481 to 600 are saved as they are, so saved widths run up to 600 px.
            if (photoBmp.getWidth() > 600) {
                matrix = new Matrix();
                float photoscaleWidth = (float) 480 / photoBmp.getWidth();
                float photoscaleHeight = photoscaleWidth;
                matrix.postScale(photoscaleWidth, photoscaleHeight);
                Bitmap homeCache480 = Bitmap.createBitmap(photoBmp, 0, 0, photoBmp.getWidth(), photoBmp.getHeight(),
                        matrix, true);
                imgUtil.saveCompressBitmapToLocalDir(homeCache480, path);
                widht_height = homeCache480.getWidth() + "," + homeCache480.getHeight();
                // Only the scaled copy is recycled. The caller still owns photoBmp and may go on
                // using it.
                homeCache480.recycle();
            } else {
                widht_height = photoBmp.getWidth() + "," + photoBmp.getHeight();
                imgUtil.saveCompressBitmapToLocalDir(photoBmp, path);
            }
        }
        return widht_height;
    }

    /**
     * 描述：尝试连接指定地址，返回传入的地址
     *
     * @param u
     */
    public static String checkNetwork(String u) {
        try {
            // Opens one connection with 80-second timeouts and then discards it. Any failure is
            // only printed, and u is returned either way. Android forbids network calls on the
            // main thread, so this must be called from a worker.
            URL url = new URL(u);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "android");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setConnectTimeout(80000);
            conn.setReadTimeout(80000);
            conn.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return u;
    }

    /**
     * Builds the JSON for the friends picked for tagging. Without permission, each user becomes an
     * AtUserVO at the same index: contacts carry phone number, nickname and flag "1", while app
     * users carry their id and flag "0". With permission, only non-empty ids are collected as
     * integers into p_userids. info.users must be non-null, and a non-numeric id throws
     * NumberFormatException.
     */
    public static String getfriendArrJson(FriendsUsersVO info, boolean isPremisson, Gson gson) {
        String premission_friendArr = null;
        if (!isPremisson) {// 没有权限时
            AtFriendsVO friendsVO = new AtFriendsVO();
            friendsVO.inviteFriends = new ArrayList<AtUserVO>();
            for (int i = 0; i < info.users.size(); i++) {
                AtUserVO mAtUserVO = new AtUserVO();
                if (info.users.get(i).isContact == true) {
                    mAtUserVO.setUserid(Global.userInfo.userid);
                    mAtUserVO.setFri_phone_num(info.users.get(i).phone_num);
                    mAtUserVO.setFlag("1");
                    mAtUserVO.setUsername(info.users.get(i).getNickname());
                    // add(i, ...) appends, because the list grows by exactly one per pass and its
                    // size always equals i.
                    friendsVO.inviteFriends.add(i, mAtUserVO);
                } else {
                    mAtUserVO.setUserid(Global.userInfo.userid);
                    mAtUserVO.setFriid(info.users.get(i).getId());
                    mAtUserVO.setFlag("0");
                    friendsVO.getInviteFriends().add(i, mAtUserVO);
                }
            }
            premission_friendArr = gson.toJson(friendsVO);
        } else {// 有权限时
            AtFriendsForPremissionVO vo = new AtFriendsForPremissionVO();
            vo.p_userids = new ArrayList<Integer>();
            for (int i = 0; i < info.users.size(); i++) {
                // Users with empty ids are skipped, so p_userids can be shorter than users.
                if (!TextUtils.isEmpty(info.users.get(i).getId())) {
                    vo.p_userids.add(Integer.valueOf(info.users.get(i).getId()));
                }
            }
            premission_friendArr = gson.toJson(vo);
        }
        return premission_friendArr;
    }

    /**
     * 权限指定--通知
     */
    public static String formatFriendsUserid(FriendsUsersVO premission_info) {
        // Returns null when the input or its user list is null. Otherwise it returns a JSON array
        // of ints, for example ids "12" and "7" give "[12,7]". A null or non-numeric id throws.
        String strs = null;
        if (premission_info != null && premission_info.users != null) {
            List<Integer> list = new ArrayList<Integer>();
            for (userVO vo : premission_info.users) {
                list.add(Integer.valueOf(vo.id));
            }
            strs = gsons.toJson(list);
            LogUtil.print("权限提醒---p_userids:" + strs);
        }
        return strs;
    }

    /**
     * 根据int值获取枚举类型的权限值
     */
    public static NewEveryOneFragment.Permission getPermisstion(int i) {
        // Values -1 and 0, and any unknown value, map to Public. 1 maps to Protect, 2 to Private
        // and 3 to Exclude.
        NewEveryOneFragment.Permission permission;
        switch (i) {
        case -1:
        case 0:
            permission = NewEveryOneFragment.Permission.Public;
            break;
        case 1:
            permission = NewEveryOneFragment.Permission.Protect;
            break;
        case 2:
            permission = NewEveryOneFragment.Permission.Private;
            break;
        case 3:
            permission = NewEveryOneFragment.Permission.Exclude;
            break;
        default:
            permission = NewEveryOneFragment.Permission.Public;
        }
        return permission;
    }

    /**
     * 单独排列 检查第一张图是否已经缓存
     *
     * @return
     */
    public static boolean checkHomeInCachePhoto() {
        // flag starts true, so with no photos in memory only the compress folder decides. With
        // photos, the first photo's id must be cached and the compress folder must hold at least
        // one entry for the result to be true.
        boolean flag = true;
        if (Global.userPhotos != null && Global.userPhotos.memoryphotos != null
                && Global.userPhotos.memoryphotos.size() > 0) {
            flag = CacheUtil.checkPhotoIdIsCache(Global.userPhotos.memoryphotos.get(0).id + "");
        }
        if (flag && checkCompressFileSize() > 0) {// 判断压缩图是否存在
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     *
     * 描述：检查缓存目录
     */
    public static int checkCompressFileSize() {
        int size = 0;
        // Counts the entries, including subfolders, in LvApps/compress on external storage.
        // listFiles returns null when the folder is missing or unreadable, and that case gives 0.
        File fs = new File(Environment.getExternalStorageDirectory() + File.separator + "LvApps" + File.separator
                + "compress");
        if (fs != null) {
            File[] files = fs.listFiles();
            if (files != null) {
                size = files.length;
            }
        }
        return size;
    }

    /**
     *
     * 描述：上传声音文件，isAlbum=true 则是专辑录音
     *
     * @param recLinstener
     * @param uuid
     * @param isAlbum
     * @return
     */
    public static String[] uploadVoiceFile(RecordPopupListener recLinstener, String uuid, boolean isAlbum) {
        // Returns two slots: [0] is the sound URL and [1] is the duration as a string. When there
        // is no usable recording, or the upload fails, [0] stays null. The upload is a blocking
        // HTTP call, so call this from a worker thread. isAlbum chooses whether uuid is sent as
        // album_uuid or photo_uuid.
        String[] voices = new String[2];
        if (recLinstener.isRecordMode() && !TextUtils.isEmpty(recLinstener.getmVoiceName())
                && recLinstener.getmVoiceTimeLen() > 0) {
            LogUtil.print("上传录音");
            Map<String, String> VoiceParams = new HashMap<String, String>();
            VoiceParams.put("sound_time", recLinstener.getmVoiceTimeLen() + "");
            if (isAlbum) {
                VoiceParams.put("album_uuid", uuid + "");
            } else {
                VoiceParams.put("photo_uuid", uuid + "");
            }
            String resultJson = HttpFormUtil.uploadPhoto(new File(recLinstener.getmVoiceNamePath()), VoiceParams,
                    "photoaltersound", "soundFile", Global.userInfo.userid);
            String result = null;
            // Unlike the path-based overload below, an exception from Gson here is not caught
            // inside the method and reaches the caller.
            UploadVoiceResultVO vo = gsons.fromJson(resultJson, UploadVoiceResultVO.class);
            if (vo != null && vo.state == 0) {// 状态为0是正常，其他均为异常
                result = vo.soundurl;
                voices[0] = result;
                voices[1] = recLinstener.getmVoiceTimeLen() + "";
            } else {
                voices[0] = null;
            }
        } else {
            LogUtil.print("非录音描述");
        }
        return voices;
    }

    /**
     * The same upload as above but driven by a file path and a length in seconds instead of the
     * recorder listener. A parse error is caught, and the method then returns [0] as null.
     */
    public static String[] uploadVoiceFile(String voicPath, int voiceLen, String uuid, boolean isAlbum) {
        String[] voices = new String[2];
        if (!TextUtils.isEmpty(voicPath) && voiceLen > 0) {
            LogUtil.print("上传录音");
            Map<String, String> VoiceParams = new HashMap<String, String>();
            VoiceParams.put("sound_time", voiceLen + "");
            if (isAlbum) {
                VoiceParams.put("album_uuid", uuid + "");
            } else {
                VoiceParams.put("photo_uuid", uuid + "");
            }
            String resultJson = HttpFormUtil.uploadPhoto(new File(voicPath), VoiceParams, "photoaltersound",
                    "soundFile", Global.userInfo.userid);
            String result = null;
            UploadVoiceResultVO vo = null;
            try {
                vo = gsons.fromJson(resultJson, UploadVoiceResultVO.class);
            } catch (Exception e) {
                voices[0] = null;
            }
            if (vo != null && vo.state == 0) {// 状态为0是正常，其他均为异常
                result = vo.soundurl;
                voices[0] = result;
                voices[1] = voiceLen + "";
            } else {
                voices[0] = null;
            }
        }
        return voices;
    }

    /**
     * 描述：插入评论
     *
     * @param id
     * @param userid
     * @param content
     */
    public static void insertReview(final String id, final String content, final boolean isAlbum, final String userid,
            final String photouuid, final int pri_review) {
        // The comment is first saved in the local pending table under a fresh uuid, and then sent.
        // It is removed from that table only when the server replies with something non-empty
        // other than Constants.signFailed, so failed sends stay queued locally.
        // Global.isSendMessageIng is reset in finally whatever happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                if (!isAlbum) {
                    params.add(new BasicNameValuePair("photoid", id));
                } else {
                    params.add(new BasicNameValuePair("albumid", id + ""));
                }
                params.add(new BasicNameValuePair("reviewuserid", userid));
                params.add(new BasicNameValuePair("content", content));
                try {
                    String uuid = TimeUtil.getUUID();
                    if (!isAlbum) {
                        CacheUtil.pushReviewNoReviewDB(userid, null, userid, content, id, 0, 0, uuid, photouuid, "", 0,
                                LvPhotoApplication.getAppContext());
                    } else {
                        // For an album, id is parsed with Integer.valueOf. A non-numeric id
                        // throws, the catch below logs it, and nothing is queued or sent.
                        CacheUtil.pushReviewNoReviewDB(userid, null, userid, content, null, Integer.valueOf(id), 0,
                                uuid, photouuid, "", 0, LvPhotoApplication.getAppContext());
                    }
                    params.add(new BasicNameValuePair("uuid", uuid));
                    // The userid parameter becomes reviewuserid, while the request's userid field
                    // always comes from the signed-in user in Global.
                    params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
                    params.add(new BasicNameValuePair("pri_review", pri_review + ""));
                    String result = HttpFormUtil.postUrl("insertReview", params, "get");
                    if (!TextUtils.isEmpty(result) && !result.equals(Constants.signFailed)) {// 发布成功
                        // 清除本地冗余
                        CacheUtil.removeReviewFromNoReviewDB(uuid, LvPhotoApplication.getAppContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Global.isSendMessageIng = false;
                }
            }
        }).start();
    }

    /**
     * 描述：保存用户账号密码到本地存储
     *
     * @param account
     * @param nickname
     * @param password
     * @param userid
     * @param u_token
     */
    public static void saveUserPwdToShared(String account, String nickname, String password, String userid,
            String u_token) {
        // Credentials go both to Global and to logininfo. On the next start, initGlobalUserInfo
        // reads the userid key into both id and userid, and reads u_token back into
        // Global.u_token.
        SharedPreferences sharedPreferences = LvPhotoApplication.getAppContext().getSharedPreferences("logininfo",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (account instanceof String) {
            Global.userInfo.email = account;
            editor.putString("email", account);
        } else if ((Object) account instanceof Integer) {
            Global.userInfo.phone_num = account;
            editor.putString("phone_num", account);
        }
        editor.putString("nickname", nickname);
        Global.userInfo.nickname = nickname;
        editor.putString("pwd", password);
        Global.userInfo.password = password;
        editor.putString("userid", userid);
        Global.userInfo.userid = userid;
        Global.userInfo.id = userid;
        editor.putString("u_token", u_token);
        Global.u_token = u_token;
        editor.commit();
    }

    /**
     *
     * 描述：历史登录账号保存
     *
     * @param account
     */
    public static void saveUserHistoryAccountShared(String account) {
        SharedPreferences sharedPreferences = LvPhotoApplication.getAppContext().getSharedPreferences(
                "historyaccount", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // History is a single comma-terminated string in historyaccount, for example "a@x,b@y,". A
        // new account is appended followed by a comma. The duplicate check runs indexOf as a plain
        // substring search over the whole stored string.
        StringBuffer historyAccount = new StringBuffer(sharedPreferences.getString("historyAccount", ""));
        if (!TextUtils.isEmpty(historyAccount)) {
            if (historyAccount.toString().indexOf(account) < 0) {
                editor.putString("historyAccount",
                        historyAccount.append(account + ",").toString());
            }
        } else {
            editor.putString("historyAccount", account + ",");
        }
        editor.commit();
    }
}
