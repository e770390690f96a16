/*
 * Shows a batch of local photos in a grid, collects a description, friends to notify and sharing
 * targets, then compresses, records and uploads the photos on a background thread. The upload
 * button captures the form into fields, caches a cover thumbnail, raises
 * Global.isUploadLocalPhoto, starts uploadThread and leaves for the home screen. For each photo,
 * uploadThread calls initPhotoInfo, which fills the shared fields upfile, params and nouploadVO
 * and stores a row in NoUploadPhotoDB. It then calls uploadPhoto, which reads those fields, only
 * when this batch is the sole task and no other upload or capture is flagged. Worker threads
 * report to the main-thread handler, which broadcasts per-photo and whole-group completion or
 * drives the account-binding progress dialog. onPause leaves the description and friend list in
 * Global so the next instance can restore them in initPreSaveState.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.multiTAdapter;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.AtUserVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.LocalPhotoVO;
import com.pelrotix.apps.bean.MapInfoVO;
import com.pelrotix.apps.bean.NoUploadPhotoTableVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.UploadPhotoVO;
import com.pelrotix.apps.bean.googleMap.GoogleMapAddressVO;
import com.pelrotix.apps.bean.googleMap.GoogleMapPlacemarkVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.ui.view.DescriptionDialog;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.FileUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.MapUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MultiUploadPhotoTActivity extends Activity {

    /**
     * Passed as the "type" extra whenever SelfContactActivity is opened to choose friends to
     * notify.
     */
    private static final int TYPE_SELECT = 1;
    private static final String Tag = "multiUpload";
    /**
     * Handler codes sent from uploadPhoto. UPLOAD_FINISH_ONE follows a confirmed photo while
     * others are still counted, and UPLOAD_FINISH_ALL follows the success that brings uploadNum to
     * zero.
     */
    private static final int UPLOAD_FINISH_ONE = 3;
    private static final int UPLOAD_FINISH_ALL = 4;
    /**
     * Request code shared by both friend pickers; onActivityResult acts only on this code and only
     * with RESULT_OK.
     */
    private static final int ALERT_FRIENDS = 5;
    private multiTAdapter adapter;
    /**
     * Photos handed in as extra "result". The order of picList sets upload order and the 1-based
     * indexes, and its isCover flags choose the thumbnail and the isCoverphoto value.
     */
    private LocalPhotoVO vo;
    private Button uploadBtn, editBtn, reSelectBtn;
    private GridView gridview;
    private WebImageBuilder imgUtil;
    /**
     * Directory for the compressed upload copies, each named "s_" plus a millisecond time. It is
     * read from the application in onCreate, while tempPath receives the cover thumbnail written
     * by initCoverCacheBmp.
     */
    private String compressPath = null;
    private String tempPath = null;
    private Button alertBtn;// 提醒谁看
    /**
     * A new instance is opened for every photo in initPhotoInfo, and uploadPhoto deletes rows
     * through the instance opened for the photo just prepared.
     */
    private NoUploadPhotoDB db;
    private TextView descriptionBtn;
    private NoUploadPhotoTableVO nouploadVO = null;
    private DescriptionDialog c_dialog;
    private LinearLayout descriptionLayout;// 描述
    private FriendsUsersVO info;
    private Intent intentReceiver;
    /**
     * Form fields for the photo being prepared. initPhotoInfo rebuilds this map, upfile and
     * nouploadVO for every photo, and uploadPhoto reads them straight after. The two calls must
     * stay paired on one thread, with no other photo prepared in between, or the wrong file or
     * fields would be sent.
     */
    private Map<String, String> params;
    private MapUtil maputil = null;
    private LocationManager locationmamanger = null;
    /**
     * Created once per screen in onCreate. Every row and request of the batch carries it as group
     * id and albumuuid, and the final cleanup deletes rows by it.
     */
    private String groupUuid = null;
    private File upfile = null;
    /**
     * Set to the batch size when upload is pressed and lowered on each server-confirmed photo;
     * reaching zero selects the group cleanup and the finish-all message.
     */
    private int uploadNum = 0;// 本地上传张数
    /**
     * Set when the storage check in onCreate or onResume finds too little space. It blocks the
     * upload button and skips saving the cover thumbnail.
     */
    private boolean isSdNoHaveSize = false;// 是否SD卡空间太小
    boolean isEdit = false;// 是否编辑状态
    /* 地址解析 */
    private List<Address> addressvo = null;
    /**
     * Bitmask string from getWeiboType, taken when upload is pressed and sent with every photo.
     */
    private String weibotype = null;// 将要分享微博的类型
    private String description = null;// 描述
    private LinearLayout selectLayout;
    // 新浪，腾讯，人人，QQ空间勾选
    public CheckBox sync_sina_btn, sync_tencent_btn, sync_renren_btn,
            sync_qzone_btn;

    /**
     * Built with the activity on the main thread, so messages posted from uploadThread and the
     * token threads are handled on the UI thread. Codes 73, 72 and 0 run the binding progress
     * dialog: 73 shows it, and 72 or 0 dismiss it with a success toast or a network-error toast.
     */
    public Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                case 0:// 授权信息提交失败
                    dismissDialog(73);
                    GlobalUtil.shortToast(MultiUploadPhotoTActivity.this,
                            getString(R.string.network_error));
                    break;
                // Announces one finished photo. The extra joins the group id and the 1-based index
                // passed by uploadPhoto, so the second photo yields the group id followed by ",2".
                case UPLOAD_FINISH_ONE:
                    try {
                        intentReceiver = new Intent(
                                Constants.RECEIVER_MULTITUPLOADPHOTO_TO_HOME_ONE_SUCCESS);
                        LogUtil.print("本地相册上传 发送单张广播数");
                        intentReceiver.putExtra("group_uuid_num", groupUuid + ","
                                + (String) msg.obj);
                        sendBroadcast(intentReceiver);
                    } catch (Exception e) {
                    }
                    break;
                // Announces that the whole group is done; unlike the single-photo broadcast, no
                // group id is attached.
                case UPLOAD_FINISH_ALL:
                    try {
                        uploadThread.interrupted();
                        intentReceiver = new Intent(
                                Constants.RECEIVER_UPLOADPHOTO_TO_HOME_SUCCESS);
                        intentReceiver
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sendBroadcast(intentReceiver);
                    } catch (Exception e) {
                        ;
                    }
                    break;
                case 72:// 授权信息提交成功
                    dismissDialog(73);
                    GlobalUtil.shortToast(MultiUploadPhotoTActivity.this, "授权成功!");
                    break;
                case 73:// 显示授权中对话框
                    showDialog(73);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Bitmap pic = null;
    Gson gson = new Gson();
    /**
     * JSON of an AtFriendsVO listing friends to notify. It stays empty until a pick in
     * onActivityResult or a restore in initPreSaveState, and every photo sends it as paraList.
     */
    private String friendArr = "";

    /**
     * Reads storage paths from the application, builds the grid from the passed LocalPhotoVO,
     * checks free storage and wires the controls through initLayoaut.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiuploadphoto_layout);
        compressPath = ((LvPhotoApplication) this.getApplication())
                .getCamera_photo_compress_path();
        tempPath = ((LvPhotoApplication) this.getApplication())
                .getImage_temp_dir();
        locationmamanger = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        maputil = new MapUtil(locationmamanger, this);
        gridview = (GridView) findViewById(R.id.gridview);
        selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
        if (getIntent().getExtras() != null) {
            vo = (LocalPhotoVO) this.getIntent().getExtras().get("result");
            // The first photo always becomes the cover here. initCoverCacheBmp and initPhotoInfo
            // later read this flag to choose the thumbnail and set isCoverphoto to "y".
            vo.picList.get(0).isCover = true;
        }
        // With nine or more photos the selectLayout row is hidden.
        if (vo.picList.size() >= 9) {
            selectLayout.setVisibility(View.GONE);
        }
        // getSdCardHaveSize is divided by 1024 with integer division. A quotient below 10 shows
        // the warning and sets the flag that blocks upload until onResume finds more space.
        if ((DeviceUtil.getSdCardHaveSize() / 1024) < 10) {
            Toast.makeText(this, R.string.sd_no_have_size, Toast.LENGTH_LONG)
                    .show();
            isSdNoHaveSize = true;
        }
        imgUtil = new WebImageBuilder(this);
        // One group id per screen instance ties every photo of this batch together in rows and
        // requests.
        groupUuid = TimeUtil.getUUID();// 取得GroupUUid(一组图片)
        adapter = new multiTAdapter(this, vo);
        gridview.setAdapter(adapter);
        initLayoaut();
    }

    /**
     * Sizes the bottom bar through LayoutParamUtils from reference values of 100 high and 640
     * wide, then binds the buttons and restores saved entries.
     */
    private void initLayoaut() {
        final RelativeLayout uploadBottomLayout = (RelativeLayout) findViewById(R.id.multiuploadBottomLayout);
        uploadBottomLayout.getLayoutParams().height = LayoutParamUtils
                .getViewHeight(100);
        uploadBottomLayout.getLayoutParams().width = LayoutParamUtils
                .getViewWidth(640);
        uploadBottomLayout.invalidate();
        uploadBtn = (Button) findViewById(R.id.uploadBtn);
        uploadBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored, so one press starts at most one upload thread
                // for the batch.
                if (!BussinessUtil.isFastDoubleClick()) {
                    if (isSdNoHaveSize) {
                        Toast.makeText(MultiUploadPhotoTActivity.this,
                                R.string.sd_no_have_size, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The form is copied into fields before the thread starts because the
                        // screen finishes at once. The thread then reads description, weibotype
                        // and friendArr from these fields, not from the views.
                        MultiUploadPhotoTActivity.this.description = descriptionBtn
                                .getText().toString();
                        weibotype = getWeiboType();
                        // Reset to the batch size on each press; uploadPhoto counts it down as the
                        // server confirms photos.
                        uploadNum = vo.picList.size();
                        initCoverCacheBmp();// 初始化首页缓存图片
                        // The global counter is raised before the thread starts, and uploadThread
                        // takes a snapshot of it. A snapshot of 1 means no other batch was in
                        // progress, which is the only case where photos are sent directly. The
                        // thread lowers the counter after its loop.
                        Global.isUploadLocalPhoto += 1;// 将当前一组照片算成一个任务
                        LogUtil.print(Tag, "本地相册 前台 任务数  加 1 当前为:"
                                + Global.isUploadLocalPhoto);
                        new uploadThread().start();
                        // finish runs before the home screen opens. The background thread keeps
                        // running and still uses this activity's fields, database and handler.
                        finish();
                        Intent intent = new Intent(
                                MultiUploadPhotoTActivity.this,
                                MyPhotoHomeActivity.class);
                        intent.putExtra("isFromUploadPage", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });
        editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles edit mode, relabels the button and has the adapter redraw the grid with
                // or without its edit controls.
                isEdit = !isEdit;
                if (isEdit) {
                    editBtn.setText("取消编辑");
                } else {
                    editBtn.setText("编辑");
                }

                adapter.setEdit(isEdit);
                adapter.notifyDataSetChanged();
            }
        });
        reSelectBtn = (Button) findViewById(R.id.reselectBtn);
        reSelectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the screen without uploading; onPause still stores the description and
                // friend list for the next visit.
                finish();
            }
        });
        // The description, friend and sharing controls are bound only for batches of up to nine
        // photos.
        if (vo.picList.size() <= 9) {
            initFunctionLayout();
        }
        // Must follow initFunctionLayout, because it writes into descriptionBtn and alertBtn,
        // which are bound there.
        initPreSaveState();// 首次创建加载缓存的填写项信息或者叫下次创建读取的上次的填写项信息
    }

    /**
     * 功能键按钮设置
     */

    public void initFunctionLayout() {
        // Users whose friendsnum is positive get SelfContactActivity in select mode; all others
        // get PhoneContactActivity. Both report back through onActivityResult under ALERT_FRIENDS,
        // and Integer.valueOf throws if friendsnum is not numeric.
        alertBtn = (Button) findViewById(R.id.alertBtn);
        alertBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 提醒朋友 */
                if (Integer.valueOf(Global.userInfo.friendsnum).intValue() > 0) {
                    Intent intent = new Intent(MultiUploadPhotoTActivity.this,
                            SelfContactActivity.class);
                    intent.putExtra("userid", Global.userInfo.userid);
                    intent.putExtra("type", TYPE_SELECT);
                    intent.putExtra("contactSelect", true);
                    intent.putExtra("title", "选择要邀请的好友");
                    startActivityForResult(intent, ALERT_FRIENDS);
                } else {
                    Intent intent = new Intent(MultiUploadPhotoTActivity.this,
                            PhoneContactActivity.class);
                    startActivityForResult(intent, ALERT_FRIENDS);
                }
            }
        });
        // The description text lives in descriptionBtn. DescriptionDialog receives the view and
        // its current text, and the upload button later reads the text back from the view.
        descriptionBtn = (TextView) findViewById(R.id.descriptionBtn);
        descriptionBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String descriptionStr = descriptionBtn.getText()
                        .toString();
                c_dialog = new DescriptionDialog(
                        MultiUploadPhotoTActivity.this, descriptionBtn,
                        descriptionStr);
                c_dialog.show();
            }
        });
        // The surrounding row opens the same dialog, so a tap anywhere on the description area
        // behaves alike.
        descriptionLayout = (LinearLayout) findViewById(R.id.recordorDescTxtLayout);
        descriptionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                /** 描述 **/
                final String descriptionStr = descriptionBtn.getText()
                        .toString();
                c_dialog = new DescriptionDialog(
                        MultiUploadPhotoTActivity.this, descriptionBtn,
                        descriptionStr);
                c_dialog.show();
            }
        });
        // Each sharing box starts checked only when its token key is non-empty and its switch
        // value is 1.
        sync_sina_btn = (CheckBox) findViewById(R.id.sync_sina_btn);
        if (!TextUtils.isEmpty(Global.switchvo.sina_token_key)
                && (Global.switchvo.weibo_sinalSwitch == 1)) {
            sync_sina_btn.setChecked(true);
        } else {
            sync_sina_btn.setChecked(false);
        }
        sync_sina_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On checking, switch 0 with no token opens the binding dialog as type 2. A stored
                // token sets the preference to 1 and posts the state. Switch 1 with no token
                // matches neither branch, so the box stays checked and nothing is sent.
                if (sync_sina_btn.isChecked()) { // 同步
                    if (Global.switchvo.weibo_sinalSwitch == 0
                            && TextUtils.isEmpty(Global.switchvo.sina_token_key)) {
                        weiboAlterDialog(2);
                    } else if (!TextUtils.isEmpty(Global.switchvo.sina_token_key)) {
                        GlobalUtil.shortToast(MultiUploadPhotoTActivity.this,
                                "已开启同步到新浪微博");
                        BussinessUtil.setUserSharePreferences(
                                "weibo_sinalSwitch", 1);
                        // The constructor takes key, secret, expiry, user info, then type, whereas
                        // setWeiboTokenThread takes type first. The expiry is turned into a string
                        // by concatenation.
                        new MultiUploadPhotoTActivity.POST_WEIBO_STATE_INTERFACE(
                                Global.switchvo.sina_token_key,
                                Global.switchvo.sina_token_secret,
                                Global.switchvo.sina_expires_in + "",
                                Global.switchvo.sina_userinfo, "sina").start();
                    }
                } else {// 取消同步
                    // On unchecking, a post happens only when the account was on, meaning a token
                    // is present and the switch is 1; otherwise only the box changes.
                    if (!TextUtils.isEmpty(Global.switchvo.sina_token_key)
                            && (Global.switchvo.weibo_sinalSwitch == 1)) {
                        BussinessUtil.setUserSharePreferences(
                                "weibo_sinalSwitch", 0);
                        new MultiUploadPhotoTActivity.POST_WEIBO_STATE_INTERFACE(
                                Global.switchvo.sina_token_key,
                                Global.switchvo.sina_token_secret,
                                Global.switchvo.sina_expires_in + "",
                                Global.switchvo.sina_userinfo, "sina").start();
                    }
                }
            }
        });
        // Same flow as sync_sina_btn with the tencent fields, binding type 3 and post type "qq".
        sync_tencent_btn = (CheckBox) findViewById(R.id.sync_tencent_btn);
        if (!TextUtils.isEmpty(Global.switchvo.tencent_token_key)
                && (Global.switchvo.weibo_tencentSwitch == 1)) {
            sync_tencent_btn.setChecked(true);
        } else {
            sync_tencent_btn.setChecked(false);
        }
        sync_tencent_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sync_tencent_btn.isChecked()) {
                    if (Global.switchvo.weibo_tencentSwitch == 0
                            && TextUtils
                            .isEmpty(Global.switchvo.tencent_token_key)) {
                        weiboAlterDialog(3);
                    } else if (!TextUtils
                            .isEmpty(Global.switchvo.tencent_token_key)) {
                        GlobalUtil.shortToast(MultiUploadPhotoTActivity.this,
                                "已开启同步到腾讯微博");
                        BussinessUtil.setUserSharePreferences(
                                "weibo_tencentSwitch", 1);
                        new MultiUploadPhotoTActivity.POST_WEIBO_STATE_INTERFACE(
                                Global.switchvo.tencent_token_key,
                                Global.switchvo.tencent_token_secret,
                                Global.switchvo.tencent_expires_in + "",
                                Global.switchvo.tencent_userinfo, "qq").start();// 同步
                    }
                } else {
                    if (!TextUtils
                            .isEmpty(Global.switchvo.tencent_token_key)
                            && (Global.switchvo.weibo_tencentSwitch == 1)) {
                        BussinessUtil.setUserSharePreferences(
                                "weibo_tencentSwitch", 0);
                        new MultiUploadPhotoTActivity.POST_WEIBO_STATE_INTERFACE(
                                Global.switchvo.tencent_token_key,
                                Global.switchvo.tencent_token_secret,
                                Global.switchvo.tencent_expires_in + "",
                                Global.switchvo.tencent_userinfo, "qq").start();
                    }
                }
            }
        });
        // Same flow with the qzone fields, binding type 4, post type "zone" and preference key
        // "qzone_switch".
        sync_qzone_btn = (CheckBox) findViewById(R.id.sync_qzone_btn);
        if (!TextUtils.isEmpty(Global.switchvo.qzone_token_key)
                && (Global.switchvo.qzone_switch == 1)) {
            sync_qzone_btn.setChecked(true);
        } else {
            sync_qzone_btn.setChecked(false);
        }
        sync_qzone_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sync_qzone_btn.isChecked()) {
                    if (Global.switchvo.qzone_switch == 0
                            && TextUtils.isEmpty(Global.switchvo.qzone_token_key)) {
                        weiboAlterDialog(4);
                    } else if (!TextUtils.isEmpty(Global.switchvo.qzone_token_key)) {
                        GlobalUtil.shortToast(MultiUploadPhotoTActivity.this,
                                "已开启同步到QQ空间");
                        BussinessUtil.setUserSharePreferences("qzone_switch", 1);
                        new MultiUploadPhotoTActivity.POST_WEIBO_STATE_INTERFACE(
                                Global.switchvo.qzone_token_key,
                                Global.switchvo.qzone_token_secret,
                                Global.switchvo.qzone_expires_in + "",
                                Global.switchvo.qzone_userinfo, "zone")
                                .start();// 同步
                    }
                } else {
                    if (!TextUtils.isEmpty(Global.switchvo.qzone_token_key)
                            && (Global.switchvo.qzone_switch == 1)) {
                        BussinessUtil.setUserSharePreferences("qzone_switch", 0);
                        new MultiUploadPhotoTActivity.POST_WEIBO_STATE_INTERFACE(
                                Global.switchvo.qzone_token_key,
                                Global.switchvo.qzone_token_secret,
                                Global.switchvo.qzone_expires_in + "",
                                Global.switchvo.qzone_userinfo, "zone").start();
                    }
                }
            }

        });
        // Same flow with the renren fields, binding type 1 and post type "renren". Its preference
        // key is "renren_switch", while the checks read weibo_renrenSwitch.
        sync_renren_btn = (CheckBox) findViewById(R.id.sync_renren_btn);
        if (!TextUtils.isEmpty(Global.switchvo.renren_token_key)
                && (Global.switchvo.weibo_renrenSwitch == 1)) {
            sync_renren_btn.setChecked(true);
        } else {
            sync_renren_btn.setChecked(false);
        }
        sync_renren_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sync_renren_btn.isChecked()) {
                    if (Global.switchvo.weibo_renrenSwitch == 0
                            && TextUtils
                            .isEmpty(Global.switchvo.renren_token_key)) {
                        weiboAlterDialog(1);

                    } else if (!TextUtils
                            .isEmpty(Global.switchvo.renren_token_key)) {
                        GlobalUtil.shortToast(MultiUploadPhotoTActivity.this,
                                "已开启同步到人人网");
                        BussinessUtil.setUserSharePreferences(
                                "renren_switch", 1);
                        new MultiUploadPhotoTActivity.POST_WEIBO_STATE_INTERFACE(
                                Global.switchvo.renren_token_key,
                                Global.switchvo.renren_token_secret,
                                Global.switchvo.renren_expires_in + "",
                                Global.switchvo.renren_userinfo, "renren")
                                .start();// 同步
                    }
                } else {
                    if (!TextUtils
                            .isEmpty(Global.switchvo.renren_token_key)
                            && (Global.switchvo.weibo_renrenSwitch == 1)) {
                        BussinessUtil.setUserSharePreferences(
                                "renren_switch", 0);
                        new MultiUploadPhotoTActivity.POST_WEIBO_STATE_INTERFACE(
                                Global.switchvo.renren_token_key,
                                Global.switchvo.renren_token_secret,
                                Global.switchvo.renren_expires_in + "",
                                Global.switchvo.renren_userinfo, "renren")
                                .start();
                    }
                }
            }
        });
    }

    /**
     * Restores what onPause left in Global.multiUploadStateSaveVO, so reopening the screen shows
     * the previous description and friend choice.
     */
    private void initPreSaveState() {
        if (!TextUtils.isEmpty(Global.multiUploadStateSaveVO.description)) {
            description = Global.multiUploadStateSaveVO.description;
            descriptionBtn
                    .setText(Global.multiUploadStateSaveVO.description);
        }
        if (!TextUtils.isEmpty(Global.multiUploadStateSaveVO.alertFriends)) {
            AtFriendsVO fvo = new AtFriendsVO();
            fvo = gson
                    .fromJson(Global.multiUploadStateSaveVO.alertFriends,
                            AtFriendsVO.class);
            // The button shows the count, e.g. "3人" for three saved friends, and friendArr reuses
            // the saved JSON unchanged. An empty or missing list leaves both as they were.
            if (fvo.inviteFriends != null && fvo.inviteFriends.size() > 0) {
                int num = fvo.inviteFriends.size();
                friendArr = Global.multiUploadStateSaveVO.alertFriends;
                alertBtn.setText(num + "人");
            }
        }
    }

    /**
     * Saves a small copy of the cover photo to tempPath as "s_" plus its file name. It runs on the
     * UI thread before the upload thread starts, and the loop stops at the first cover whether or
     * not decoding worked.
     */
    private void initCoverCacheBmp() {
        for (int i = 0; i < vo.picList.size(); i++) {
            if (vo.picList.get(i).isCover) {
                Bitmap photoBmp = WebImageBuilder
                        .photoScale(vo.picList.get(i).full_dir);
                if (photoBmp != null) {
                    Bitmap homeCache200 = WebImageBuilder
                            .scaleSmallPhoto(photoBmp);
                    // With the low-storage flag set, the small bitmap is still made but not
                    // written.
                    if (homeCache200 != null && !isSdNoHaveSize) {
                        imgUtil.saveCompressBitmapToLocalDir(homeCache200,
                                tempPath + "/" + "s_"
                                        + vo.picList.get(i).fileName);
                        homeCache200.recycle();
                    }
                    homeCache200.recycle();
                }
                break;
            }
        }
    }

    /**
     * Prepares one photo on uploadThread: it compresses the file, reads its metadata, geocodes the
     * position when present, stores a pending row and builds params. The geocoding request and the
     * upload block only that thread.
     */
    public void initPhotoInfo(String path, boolean isCover, int num,
                              int curTaskUploadLocalPhotoNum) {

        Bitmap photoBmp = WebImageBuilder.photoScale(path);
        // The compressed name comes from the current millisecond time, so two calls in the same
        // millisecond get the same name.
        String filename = System.currentTimeMillis() + ".jpg";
        // When decoding fails, nothing is written to compressPath.
        if (photoBmp != null) {
            imgUtil.saveCompressBitmapToLocalDir(photoBmp, compressPath + "/"
                    + "s_" + filename);
            LogUtil.print(Tag, "创建本地相册上传文件:" + compressPath + "/" + "s_"
                    + filename);
        }
        photoVO photoinfoVo = new photoVO();
        // Metadata is read from the original file, not the compressed copy, so date, elevation, DC
        // and GPS values come from the source image.
        ImageUtil.getPhotoFileInfo(path, photoinfoVo);
        final String compress_filePath = compressPath + "/" + "s_" + filename;

        final MapInfoVO mapinfovo = new MapInfoVO();
        // Geocoding runs only when both the latitude and the longitude strings are non-empty;
        // otherwise mapinfovo keeps its defaults and those are stored and sent.
        if (!TextUtils.isEmpty(photoinfoVo.getGPSLatitude())
                && !TextUtils.isEmpty(photoinfoVo.getGPSLongitude())) {
            getAddressInfo(photoinfoVo.getLat(), photoinfoVo.getLng(), mapinfovo);
        }
        upfile = new File(compress_filePath);
        nouploadVO = new NoUploadPhotoTableVO();
        nouploadVO.setPhotoname("s_" + filename);
        nouploadVO.setTake_date(photoinfoVo.getDate());
        nouploadVO.setElevation(photoinfoVo.getElevation());
        nouploadVO.setFilter("移轴");
        nouploadVO.setDC(photoinfoVo.DC);
        nouploadVO.setAddress(mapinfovo.getAddress());
        nouploadVO.setLat(photoinfoVo.getLat() + "");
        nouploadVO.setLng(photoinfoVo.getLng() + "");
        String uuid = TimeUtil.getUUID();
        nouploadVO.setUUID(uuid);
        nouploadVO.setGroup_uuid(groupUuid);
        // Every row stores the full batch size, which is sent below as arrNum next to albumuuid.
        nouploadVO.setGroup_uuid_num(vo.picList.size());
        if (isCover) {
            nouploadVO.setIsCoverphoto("y");
        } else {
            nouploadVO.setIsCoverphoto("n");
        }
        nouploadVO.setUserid(Global.userInfo.userid);
        nouploadVO.setIsForeign(mapinfovo.getIsForeign());
        nouploadVO.setCountryname(mapinfovo.getCountryname());
        nouploadVO.setProname(mapinfovo.getProname());
        nouploadVO.setCityname(mapinfovo.getCityname());
        nouploadVO.setCountyname(mapinfovo.getCountyname());
        // The length is taken after the compressed copy was written, so it is the size of the file
        // to be sent; File.length gives 0 when no file exists.
        nouploadVO.setLength(String.valueOf(upfile.length()));
        params = new HashMap<String, String>();
        // An exception while filling the map is swallowed, so the remaining puts are skipped and
        // the request goes out with a partial map.
        try {
            params.put("description", description);
            params.put("elevation", nouploadVO.getElevation());
            params.put("filter", "移轴");
            params.put("DC", nouploadVO.getDC());
            params.put("userid", Global.userInfo.userid);
            params.put("address", nouploadVO.getAddress());
            params.put("lat", nouploadVO.getLat() + "");
            params.put("lng", nouploadVO.getLng() + "");
            params.put("weibotype", weibotype);
            LogUtil.print(Tag, "分享类型:" + weibotype);
            params.put("weibotext", description);
            params.put("title", description);
            params.put("uuid", nouploadVO.getUUID());
            params.put("paraList", friendArr);
            params.put("isForeign", nouploadVO.getIsForeign() + "");
            params.put("countryname", nouploadVO.getCountryname());
            params.put("proname", nouploadVO.getProname());
            params.put("cityname", nouploadVO.getCityname());
            params.put("countyname", nouploadVO.getCountyname());
            params.put("take_date", nouploadVO.getTake_date());
            params.put("albumuuid", nouploadVO.getGroup_uuid());
            params.put("isCoverphoto", nouploadVO.isCoverphoto);
            params.put("arrNum", nouploadVO.getGroup_uuid_num() + "");
        } catch (Exception e) {
        }
        // The row is inserted before any upload is attempted. Only a successful uploadPhoto
        // removes it, so a photo not sent from here stays recorded in NoUploadPhotoDB.
        try {
            nouploadVO.setDescription(description);
            nouploadVO.setAlertFriends(friendArr);
            nouploadVO.setWeibotype(weibotype);
            db = new NoUploadPhotoDB(this);
            db.insert(nouploadVO);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LogUtil.print(Tag, "当前组所在上传队列 :" + curTaskUploadLocalPhotoNum);
        // A direct upload needs three things: no background upload flag, no capture flag, and a
        // snapshot of 1 for this batch. Otherwise the photo only stays in the database. Example: a
        // batch started while an earlier one still runs gets a snapshot of 2, so none of its
        // photos is sent here.
        if (!Global.isUploadPhotoInBackGround && !Global.isTakePhoto
                && curTaskUploadLocalPhotoNum == 1)
            uploadPhoto(uuid, num, compress_filePath);
    }

    /**
     * Sends the prepared file and params through HttpFormUtil and counts a reply with state "0" as
     * success. Success deletes the compressed file and its row and reports progress through the
     * handler.
     */
    public void uploadPhoto(String uuid, int num, String compress_filePath) {

        UploadPhotoVO uploadvo = new UploadPhotoVO();
        String resultJson = null;
        try {
            // The request uses action "uploadLocalPhoto" with file field "photoFile". An exception
            // leaves resultJson null, Gson turns that into a null object, and the photo counts as
            // failed.
            resultJson = HttpFormUtil.uploadPhoto(upfile, params,
                    "uploadLocalPhoto", "photoFile", Global.userInfo.userid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogUtil.print(Tag, "本地上传 params:" + params);
        try {
            uploadvo = gson.fromJson(resultJson, UploadPhotoVO.class);
        } catch (Exception e) {
            e.printStackTrace();
            uploadvo = null;
        }
        // A failed request, an unreadable reply or any other state leaves the file, the row and
        // uploadNum untouched. uploadNum then stays above zero, so the last success in the batch
        // sends only UPLOAD_FINISH_ONE.
        if (uploadvo == null || !"0".equals(uploadvo.state)) {
            int i = num - 1;
            LogUtil.print(Tag, "本地上传 失败 还剩 " + uploadNum + "张  resultJson:"
                    + resultJson + " 失败图片名称:" + compress_filePath);
        } else {
            // With three photos, the first two successes bring uploadNum from 3 to 2 and then to
            // 1, each sending UPLOAD_FINISH_ONE with index "1" or "2". The third brings it to 0
            // and takes the finish-all branch.
            uploadNum--;
            if (uploadNum > 0) {
                FileUtil.deleteFile(upfile);
                db.deleteByUUID(uuid);
                LogUtil.print(Tag, "删除文件:" + upfile.getName());
                Message msg = Message.obtain();
                msg.what = UPLOAD_FINISH_ONE;
                msg.obj = String.valueOf(num);
                handler.sendMessage(msg);// 单张图片上传成功
                LogUtil.print(Tag, "本地上传 成功 还剩 " + uploadNum + "张 JSON："
                        + resultJson);
            } else {
                FileUtil.deleteFile(upfile);
                // The final success removes every remaining row of the group, not just its own.
                db.deleteByGroupUuid(groupUuid);
                LogUtil.print(Tag, "删除文件:" + upfile.getName());

                try {
                    // Waits one second on the upload thread before announcing the whole group.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 发给主页 刷新主页 提示
                handler.sendEmptyMessage(UPLOAD_FINISH_ALL);
                LogUtil.print(Tag, "本地上传 全部成功 JSON: " + resultJson);
            }
        }
    }

    /**
     * Asks the user to bind an account that is not yet bound. Types 2, 3, 4 and 1 match the sina,
     * tencent, qzone and renren boxes as the checkbox handlers pass them. Any other value leaves
     * the message empty, and neither button then changes a box.
     */
    public void weiboAlterDialog(final int type) {
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (type == 2) {
            message = "您还未绑定新浪网";
        } else if (type == 3) {
            message = "您还未绑定腾讯网";
        } else if (type == 4) {
            message = "您还未绑定QQ空间";
        } else if (type == 1) {
            message = "您还未绑定人人网";
        }
        builder.setMessage(message);
        builder.setPositiveButton("现在绑定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a network the box is unchecked at once; otherwise
                        // WeiboUtils.show runs the login for type 2 and answers through the
                        // callback.
                        if (type == 2) {// 新浪
                            if (!NetworkUtil
                                    .isNetworkAvailable(getApplicationContext())) {
                                GlobalUtil
                                        .shortToast(
                                                MultiUploadPhotoTActivity.this,
                                                getString(R.string.network_error));
                                sync_sina_btn.setChecked(false);
                            } else {
                                WeiboUtils.show(
                                        MultiUploadPhotoTActivity.this,
                                        2,
                                        new WeiboUtils.WeiboCallBack() {
                                            @Override
                                            public void onCallback(
                                                    TokenVO tokenvo) {
                                                // Non-null token and secret count as bound: the box
                                                // is checked, message 73 shows the progress dialog
                                                // and setWeiboTokenThread sends the token. Because
                                                // 73 is queued before the thread starts, it is
                                                // handled before the 72 or 0 that dismisses the
                                                // dialog.
                                                if (tokenvo.token != null
                                                        && tokenvo.token_secret != null) {
                                                    LogUtil.print(Tag,
                                                            "新浪:已获取token");
                                                    sync_sina_btn
                                                            .setChecked(true);
                                                    handler.sendEmptyMessage(73);
                                                    new MultiUploadPhotoTActivity.setWeiboTokenThread(
                                                            "sina",
                                                            tokenvo.token,
                                                            tokenvo.token_secret,
                                                            tokenvo.expires_in,
                                                            String.valueOf(tokenvo.userId))
                                                            .start();// 给后台传新浪微博的token
                                                } else {
                                                    // A missing token or secret is treated like onError:
                                                    // the switch flag goes to 0 and the box is
                                                    // unchecked.
                                                    BussinessUtil
                                                            .setSwitchFlag(
                                                                    "weibo_sinalSwitch",
                                                                    0);
                                                    sync_sina_btn
                                                            .setChecked(false);
                                                }

                                            }

                                            @Override
                                            public void onError() {
                                                sync_sina_btn.setChecked(false);
                                                BussinessUtil
                                                        .setSwitchFlag(
                                                                "weibo_sinalSwitch",
                                                                0);
                                            }

                                        });
                            }

                        } else if (type == 3) {// 腾讯
                            if (!NetworkUtil
                                    .isNetworkAvailable(getApplicationContext())) {
                                GlobalUtil
                                        .shortToast(
                                                MultiUploadPhotoTActivity.this,
                                                getString(R.string.network_error));
                                sync_tencent_btn.setChecked(false);
                            } else {
                                WeiboUtils
                                        .show(MultiUploadPhotoTActivity.this,
                                                3,
                                                new WeiboUtils.WeiboCallBack() {
                                                    @Override
                                                    public void onCallback(
                                                            TokenVO tokenvo) {
                                                        if (tokenvo.token != null
                                                                && tokenvo.token_secret != null) {
                                                            LogUtil.print(
                                                                    Tag,
                                                                    "腾讯:已获取token");
                                                            sync_tencent_btn
                                                                    .setChecked(true);
                                                            handler.sendEmptyMessage(73);
                                                            // The account name is sent as user info here, where
                                                            // the sina branch sends the numeric user id.
                                                            new MultiUploadPhotoTActivity.setWeiboTokenThread(
                                                                    "qq",
                                                                    tokenvo.token,
                                                                    tokenvo.token_secret,
                                                                    tokenvo.expires_in,
                                                                    tokenvo.account.getName())
                                                                    .start();// 给后台传到腾讯微博的token
                                                        } else {
                                                            BussinessUtil
                                                                    .setSwitchFlag(
                                                                            "weibo_tencentSwitch",
                                                                            0);
                                                            sync_tencent_btn
                                                                    .setChecked(false);
                                                        }

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        sync_tencent_btn
                                                                .setChecked(false);
                                                        BussinessUtil
                                                                .setSwitchFlag(
                                                                        "weibo_tencentSwitch",
                                                                        0);
                                                    }

                                                });
                            }

                        } else if (type == 4) {// QQ空间
                            if (!NetworkUtil
                                    .isNetworkAvailable(getApplicationContext())) {
                                GlobalUtil
                                        .shortToast(
                                                MultiUploadPhotoTActivity.this,
                                                getString(R.string.network_error));
                                sync_qzone_btn.setChecked(false);
                            } else {
                                WeiboUtils
                                        .show(MultiUploadPhotoTActivity.this,
                                                4,
                                                new WeiboUtils.WeiboCallBack() {
                                                    @Override
                                                    public void onCallback(
                                                            TokenVO tokenvo) {
                                                        // Token and openId are checked with
                                                        // TextUtils.isEmpty, so empty strings fail as well.
                                                        // openId travels in the secret slot, and user info
                                                        // is empty.
                                                        if (!TextUtils
                                                                .isEmpty(tokenvo.token)
                                                                && !TextUtils
                                                                .isEmpty(tokenvo.openId)) {
                                                            LogUtil.print(Tag,
                                                                    "QQ空间:已获取token");
                                                            sync_qzone_btn
                                                                    .setChecked(true);
                                                            handler.sendEmptyMessage(73);
                                                            new MultiUploadPhotoTActivity.setWeiboTokenThread(
                                                                    "zone",
                                                                    tokenvo.token,
                                                                    tokenvo.openId,
                                                                    tokenvo.expires_in,
                                                                    "").start();// 给后台传QQ空间的token
                                                        } else {
                                                            BussinessUtil
                                                                    .setSwitchFlag(
                                                                            "qzone_switch",
                                                                            0);
                                                            sync_qzone_btn
                                                                    .setChecked(false);
                                                        }

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        sync_qzone_btn
                                                                .setChecked(false);
                                                        BussinessUtil
                                                                .setSwitchFlag(
                                                                        "qzone_switch",
                                                                        0);
                                                    }

                                                });
                            }

                        } else if (type == 1) {// 人人
                            if (!NetworkUtil
                                    .isNetworkAvailable(getApplicationContext())) {
                                GlobalUtil
                                        .shortToast(
                                                MultiUploadPhotoTActivity.this,
                                                getString(R.string.network_error));
                                sync_renren_btn.setChecked(false);
                            } else {
                                WeiboUtils
                                        .show(MultiUploadPhotoTActivity.this,
                                                1,
                                                new WeiboUtils.WeiboCallBack() {
                                                    @Override
                                                    public void onCallback(
                                                            TokenVO tokenvo) {
                                                        // Here expires_in takes the place of the secret
                                                        // check. An empty secret is sent, and the user id is
                                                        // turned into a string.
                                                        if (!TextUtils
                                                                .isEmpty(tokenvo.token)
                                                                && !TextUtils
                                                                .isEmpty(tokenvo.expires_in)) {
                                                            LogUtil.print(Tag,
                                                                    "微博人人:已获取token");
                                                            sync_renren_btn
                                                                    .setChecked(true);
                                                            handler.sendEmptyMessage(73);
                                                            new MultiUploadPhotoTActivity.setWeiboTokenThread(
                                                                    "renren",
                                                                    tokenvo.token,
                                                                    "",
                                                                    tokenvo.expires_in,
                                                                    tokenvo.userId
                                                                            + "")
                                                                    .start();// 给后台传人人网的token
                                                        } else {
                                                            BussinessUtil
                                                                    .setSwitchFlag(
                                                                            "renren_switch",
                                                                            0);
                                                            sync_renren_btn
                                                                    .setChecked(false);
                                                        }

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        sync_renren_btn
                                                                .setChecked(false);
                                                        BussinessUtil
                                                                .setSwitchFlag(
                                                                        "renren_switch",
                                                                        0);
                                                    }

                                                });
                            }

                        }

                    }
                });

        // Declining cancels the dialog, unchecks the matching box and sets its switch flag to 0.
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (type == 3) {// 腾讯
                    sync_tencent_btn.setChecked(false);
                    BussinessUtil.setSwitchFlag("weibo_tencentSwitch", 0);
                } else if (type == 2) {// 新浪
                    sync_sina_btn.setChecked(false);
                    BussinessUtil.setSwitchFlag("weibo_sinalSwitch", 0);
                } else if (type == 4) {// QQ空间
                    sync_qzone_btn.setChecked(false);
                    BussinessUtil.setSwitchFlag("qzone_switch", 0);
                } else if (type == 1) {
                    sync_renren_btn.setChecked(false);
                    BussinessUtil.setSwitchFlag("renren_switch", 0);
                }

            }
        });
        builder.create().show();
    }

    /**
     * Only id 73 produces a dialog, an indeterminate progress dialog; the activity keeps it for
     * later showDialog calls. Other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 73:
                dialog = ProgressDialog.show(this, "", "授权中......", true);
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Reverse-geocodes a position with a blocking GET to Constants.GOOGLE_MAP_ADDRESS_BY_LATLNG
     * and writes the names into the MapInfoVO passed in. The local params and addressvo hide the
     * fields of the same names.
     */
    public void getAddressInfo(double lat, double lng, MapInfoVO vo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("hl", "zh-CN"));
        params.add(new BasicNameValuePair("output", "json"));
        // The query joins the coordinates as "lat,lng", e.g. "31.2,121.5", and asks for JSON
        // output with the zh-CN language setting.
        params.add(new BasicNameValuePair("q", lat + "," + lng));
        String resultJson = HttpFormUtil.requestGOOGLEGetUrl(
                Constants.GOOGLE_MAP_ADDRESS_BY_LATLNG, params);
        try {
            GoogleMapAddressVO addressvo = gson.fromJson(resultJson,
                    GoogleMapAddressVO.class);
            // Only a status code of 200 is read, and only the first placemark is used.
            if (addressvo != null && addressvo.getStatus().getCode() == 200) {
                GoogleMapPlacemarkVO placemark = (GoogleMapPlacemarkVO) addressvo
                        .getPlacemark().get(0);
                if (placemark.getAddressDetails() != null
                        && placemark.getAddressDetails().getCountry() != null
                        && placemark.getAddressDetails().getCountry()
                        .getAdministrativeArea() != null) {
                    // With full details, the address joins the country, province, city, county and
                    // thoroughfare names, each followed by a comma, e.g. "A,B,C,D,E,". A missing
                    // locality or deeper level throws, and the catch keeps whatever names were
                    // already set.
                    vo.setCountryname(placemark.getAddressDetails().getCountry().getCountryName());
                    vo.setProname(placemark.getAddressDetails().getCountry()
                            .getAdministrativeArea().getAdministrativeAreaName());
                    vo.setCityname(placemark.getAddressDetails().getCountry()
                            .getAdministrativeArea().getLocality()
                            .getLocalityName());
                    vo.setCountyname(placemark.getAddressDetails().getCountry()
                            .getAdministrativeArea().getLocality()
                            .getDependentLocality().getDependentLocalityName());
                    vo.setAddress(vo.getCountryname() + "," + vo.getProname()
                            + "," + vo.getCityname() + "," + vo.getCountyname()
                            + ","
                            + placemark.getAddressDetails().getCountry()
                            .getAdministrativeArea().getLocality()
                            .getDependentLocality().getThoroughfare()
                            .getThoroughfareName() + ",");
                } else {
                    vo.setAddress(placemark.getAddress());
                }
                // 国内外标记
                if ("CN".equals(placemark.getAddressDetails().getCountry()
                        .getCountryNameCode())) {
                    vo.setIsForeign(0);
                } else {
                    vo.setIsForeign(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a newly obtained token to the server through WeiboPostUtils and maps the reply. Result
     * "0" posts 72, which dismisses the dialog with a success toast, and "1" posts 0, which
     * dismisses it with a network-error toast. Any other result posts nothing, so the progress
     * dialog stays up.
     */
    class setWeiboTokenThread extends Thread {
        String token = null;
        String expires_in = null;
        String token_secret = null;
        String type = null;
        String userinfo = null;

        public setWeiboTokenThread(String type, String token,
                                   String token_secret, String expires_in, String userinfo) {
            this.token = token;
            this.expires_in = expires_in;
            this.token_secret = token_secret;
            this.type = type;
            this.userinfo = userinfo;
        }

        @Override
        public void run() {
            WeiboPostUtils.post(MultiUploadPhotoTActivity.this, type, token,
                    token_secret, expires_in, userinfo,
                    new WeiboPostUtils.CallBack() {

                        @Override
                        public void onCallback(ResultVO resultvo) {
                            if ("0".equals(resultvo.result)) {
                                handler.sendEmptyMessage(72);
                            } else if ("1".equals(resultvo.result)) {
                                handler.sendEmptyMessage(0);
                            }

                        }
                    });
            super.run();
        }
    }

    /**
     * Prepares the batch on its own thread, one photo after another in list order, passing 1-based
     * indexes.
     */
    class uploadThread extends Thread {

        @Override
        public void run() {
            // The global task count is read once at start, and every photo in the batch is judged
            // by this value even if other batches start or end meanwhile.
            int curTaskUploadLocalPhotoNum = Global.isUploadLocalPhoto;
            for (int i = 0; i < vo.picList.size(); i++) {
                initPhotoInfo(vo.picList.get(i).full_dir,
                        vo.picList.get(i).isCover, i + 1,
                        curTaskUploadLocalPhotoNum);
            }
            // The counter is lowered after all photos are handled, whether or not any of them was
            // uploaded.
            Global.isUploadLocalPhoto -= 1;// 将当前一组照片算成一个任务
            LogUtil.print(Tag, "本地相册 前台 任务数  减 1 当前为:"
                    + Global.isUploadLocalPhoto);
            super.run();
        }

    }

    /**
     * Encodes the four boxes as bits, returned as a decimal string: 1 for sync_sina_btn, 2 for
     * sync_tencent_btn, 4 for sync_renren_btn and 8 for sync_qzone_btn. For example, the sina and
     * renren boxes give "5", and no box gives "0".
     */
    public String getWeiboType() {
        int code = 0;
        if (sync_sina_btn.isChecked()) {
            code += 1;
        }
        if (sync_tencent_btn.isChecked()) {
            code += 2;
        }
        if (sync_renren_btn.isChecked()) {
            code += 4;
        }
        if (sync_qzone_btn.isChecked()) {
            code += 8;
        }
        return code + "";
    }

    /**
     * Reverses getWeiboType for set bits only. It checks boxes but never unchecks one, so code 5
     * checks two boxes and leaves the others as they were.
     */
    public void setWeiboType(int code) {
        if ((code & 1) == 1) {
            sync_sina_btn.setChecked(true);
        }
        if ((code & 2) == 2) {
            sync_tencent_btn.setChecked(true);
        }
        if ((code & 4) == 4) {
            sync_renren_btn.setChecked(true);
        }
        if ((code & 8) == 8) {
            sync_qzone_btn.setChecked(true);
        }
    }

    /**
     * Turns the picker's result into an AtUserVO list, stores it as JSON in friendArr and shows
     * the count on alertBtn. Any exception, including missing extras, is swallowed and keeps the
     * previous choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ALERT_FRIENDS:
                    try {
                        info = new FriendsUsersVO();
                        info = (FriendsUsersVO) data.getExtras().get("result");
                        int alertFriendsNum;
                        AtFriendsVO friendsVO = new AtFriendsVO(); // 选择的朋友数组
                        friendsVO.inviteFriends = new ArrayList<AtUserVO>();
                        if (info.users.size() > 0) {
                            for (int i = 0; i < info.users.size(); i++) {
                                AtUserVO mAtUserVO = new AtUserVO();
                                // Phone contacts carry their phone number, nickname and flag "1";
                                // app friends carry their friend id and flag "0". Both carry the
                                // current user id.
                                if (info.users.get(i).isContact == true) {
                                    mAtUserVO.setUserid(Global.userInfo.userid);
                                    mAtUserVO
                                            .setFri_phone_num(info.users.get(i).phone_num);
                                    mAtUserVO.setFlag("1");
                                    mAtUserVO.setUsername(info.users.get(i)
                                            .getNickname());
                                    // Index i always equals the current list size, so add(i, ...)
                                    // simply appends in order.
                                    friendsVO.inviteFriends.add(i, mAtUserVO);
                                } else {
                                    mAtUserVO.setUserid(Global.userInfo.userid);
                                    mAtUserVO.setFriid(info.users.get(i).getId());
                                    mAtUserVO.setFlag("0");
                                    friendsVO.getInviteFriends().add(i, mAtUserVO);
                                }
                            }
                            friendArr = gson.toJson(friendsVO);
                            alertFriendsNum = info.getUsers().size();
                            alertBtn.setText(alertFriendsNum + "人");
                        } else {
                            alertBtn.setText("好友");
                        }

                        /* 提醒朋友 */
                        alertBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Integer.valueOf(Global.userInfo.friendsnum)
                                        .intValue() > 0) {
                                    Intent intent = new Intent(
                                            MultiUploadPhotoTActivity.this,
                                            SelfContactActivity.class);
                                    intent.putExtra("userid",
                                            Global.userInfo.userid);
                                    intent.putExtra("type", TYPE_SELECT);
                                    intent.putExtra("contactSelect", true);
                                    intent.putExtra("title", "选择要邀请的好友");
                                    intent.putExtra("list", info);
                                    startActivityForResult(intent, ALERT_FRIENDS);
                                } else {
                                    Intent intent = new Intent(
                                            MultiUploadPhotoTActivity.this,
                                            PhoneContactActivity.class);
                                    startActivityForResult(intent, ALERT_FRIENDS);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Posts a change to a sharing switch using the stored token. The callback does nothing with
     * the result, so the user sees nothing whether the post succeeds or not.
     */
    class POST_WEIBO_STATE_INTERFACE extends Thread {
        String token_key;
        String token_secret;
        String expires_in;
        String type;

        String userinfo;

        public POST_WEIBO_STATE_INTERFACE(String token_key,
                                          String token_secret, String expires_in, String userinfo, String type) {
            this.token_key = token_key;
            this.token_secret = token_secret;
            this.expires_in = expires_in;
            this.type = type;
            this.userinfo = userinfo;
        }

        @Override
        public void run() {
            WeiboPostUtils.post(MultiUploadPhotoTActivity.this, type, token_key,
                    token_secret, expires_in, userinfo,
                    new WeiboPostUtils.CallBack() {
                        @Override
                        public void onCallback(ResultVO reslutvo) {
                            if ("0".equals(reslutvo.result)) {

                            }

                        }
                    });

        }

    }

    /**
     * The first back press finishes the screen. The method returns false for every key, so no key
     * event is reported as consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            finish();
        }
        return false;
    }

    /**
     * Storage is checked again on every return, and the quotient must be above 10 to clear the
     * flag. Exactly 10 therefore blocks upload here, although onCreate lets it pass.
     */
    protected void onResume() {
        if ((DeviceUtil.getSdCardHaveSize() / 1024) > 10) {
            isSdNoHaveSize = false;
        } else {
            isSdNoHaveSize = true;
        }
        super.onResume();
    }

    /**
     * Stores the description and friend JSON in a new Global state object, replacing the old one,
     * for the next instance's initPreSaveState. This also runs after the upload button finishes
     * the screen, so the next batch starts with these entries.
     */
    @Override
    protected void onPause() {
        Global.multiUploadStateSaveVO = new NoUploadPhotoTableVO();
        Global.multiUploadStateSaveVO.setDescription(descriptionBtn.getText()
                .toString());
        Global.multiUploadStateSaveVO.setAlertFriends(friendArr);
        super.onPause();
    }

}
