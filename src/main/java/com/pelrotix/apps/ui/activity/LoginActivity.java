/*
 * Runs the login screen. The user enters an account (email or phone) and a password, and the
 * password is turned into an MD5 hex string before it is checked or sent. A click posts message 84
 * to the main-thread handler. That starts a worker thread, which posts the credentials and then
 * sends 83 with the parsed reply, or 0 on failure. On success the handler saves the token and
 * credentials to preferences and globals and adds the account to a comma-separated history. It
 * then starts the upload service and the home activity. The fields email, pwd, vo and userid are
 * shared between the click handler, the worker thread and the handler, so they must be set in that
 * order.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.base.UpLoadService;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.LoginVO;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.ui.view.CustomAccountEdit;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.MD5;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * Description：登录界面
 */
public class LoginActivity extends Activity {

    private TextView forget_pass = null;
    /**
     * Used only by requestHomeCache to prefetch the home page photos and the user icon.
     */
    private WebImageBuilder webImg = null;
    private CustomAccountEdit accountEdit;  //账号编辑框
    private EditText pwdTxt;                //密码编辑框
    private Button loginBtn;                //登录按钮
    /**
     * Filled from the account box on each login click, then read by the worker thread and saved
     * after success.
     */
    private String email;                   //邮箱、手机号
    /**
     * Holds the MD5 hex of the typed password, never the plain text; this hash is what is sent and
     * stored.
     */
    private String pwd;
    /**
     * Set only when the server replies with result "0"; message 98 and requestHomeCacheThread read
     * it afterwards.
     */
    private String userid = null;
    private String historyAccount;
    /**
     * Ids passed to onCreateDialog and dismissDialog for the managed progress dialogs.
     */
    private static final int SHOW_DIALOG = 1;
    private static final int CHECK_LOGIN = 2;
    /**
     * Built in case 83 and reused by case 98, so case 98 needs case 83 to have run first.
     */
    private Intent intentLogin = null;
    /**
     * Folder passed to UpLoadService so it can look for pending compressed photos.
     */
    private String compressPath = null;
    private String u_token = null;
    private FriendsUsersVO frienduserVO = new FriendsUsersVO();
    private Button returnBtn;
    /**
     * Written by the worker thread just before it sends message 83, and read by the handler when
     * that message arrives.
     */
    private LoginVO vo;
    /**
     * A single progress dialog shared by every login attempt; its cancel listener is replaced on
     * each attempt.
     */
    private ProgressDialog dialog;
    /**
     * History entries split on commas; the trailing comma yields no empty last item, so "a,b,"
     * gives [a, b].
     */
    private String[] strs = null;
    private myAdapter adapter;
    private ListView listView;
    private Gson gson;
    //登入的名字保存至session里
    private HashMap<String, String> session = new HashMap<String, String>();

    /**
     * Handler 处理信息
     */
    public Handler handler = new Handler() {

        // Runs on the main thread and handles four codes: 84 starts a login, 83 carries the parsed
        // reply, 0 reports a network failure, and 98 follows the home-cache thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:// 网络错误
                    dialog.dismiss();
                    GlobalUtil.longToast(LoginActivity.this, "网络联接错误，请稍后再试");
                    break;

                // A new thread is created for every attempt. Cancelling the dialog sets the
                // thread's flag and removes any 83 already queued, so a late reply cannot open the
                // home screen.
                case 84:
                    dialog.setMessage("验证登录...");
                    dialog.show();
                    final requestLoginThread loginThread = new requestLoginThread();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            loginThread.cancelled = true;
                            loginThread.interrupt();
                            handler.removeMessages(83);
                        }
                    });
                    loginThread.start();
                    break;

                // The login is accepted only when vo.result equals "0"; any other value is
                // reported as a wrong account or password.
                case 83:// 验证登录
                    try {
                        if ("0".equals(vo.result)) {
                            userid = vo.user.getId();
                            String nickname = vo.user.getNickname();
                            u_token = vo.u_token;
                            Global.u_token = u_token;
                            session.put("s_userid", userid);
                            session.put("s_nickname", nickname);
                            Bundle map = new Bundle();
                            map.putSerializable("memberinfo", session);
                            intentLogin = new Intent(LoginActivity.this, MyPhotoHomeActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back
                            // from the home screen does not return here.
                            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intentLogin.putExtra("userid", userid);
                            intentLogin.putExtra("nickname", nickname);
                            intentLogin.putExtra("session", map);
                            // Credentials and history are saved before leaving, so the next launch
                            // can prefill the account and other screens can read Global.userInfo.
                            saveUserPwdToShared(email, nickname, pwd, userid, u_token);
                            saveUserHistoryAccountShared(email);
                            //用已经传过来的userid访问接口得到用户设置信息
                            BussinessUtil.getUserConfigInfo(userid);
                            //检测是否有未上传的图
                            checkNoUploadFile(userid);
                            finish();
                            startActivity(intentLogin);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            GlobalUtil.shortToast(LoginActivity.this, "用户名或密码错误!");
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                    }
                    break;

                // Sent by requestHomeCacheThread when caching ends. It closes both progress
                // dialogs, then opens the intent prepared in case 83.
                case 98:
                    try {
                        dismissDialog(SHOW_DIALOG);
                        dialog.dismiss();
                        finish();
                        //检测是否有未上传的图片
                        checkNoUploadFile(userid);
                        startActivity(intentLogin);
                    } catch (Exception e) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 密码框回车键监听，隐藏软键盘
     **/
    View.OnKeyListener onKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean keyReturn = false;
            // Enter is consumed and only hides the keyboard; every other key returns false so
            // normal typing still reaches the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // hide the virtual keyboard
                InputMethodManager imm = (InputMethodManager) v
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                keyReturn = true;
            }
            return keyReturn;
        }
    };
    private PopupWindow pop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        // Only a warning; the screen still loads, and a later request failure shows up as message
        // 0.
        if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
            GlobalUtil.shortToast(LoginActivity.this, "网络错误，请检查网络!");
        }
        dialog = new ProgressDialog(this);
        compressPath = ((LvPhotoApplication) getApplication()).getCamera_photo_compress_path();

        forget_pass = (TextView) findViewById(R.id.forget_pass);
        // Html.fromHtml renders the underline that marks the text as a link.
        forget_pass.setText(Html.fromHtml("<u>不记得密码?</u>"));

        gson = new Gson();
        webImg = new WebImageBuilder(this);
        accountEdit = (CustomAccountEdit) findViewById(R.id.accountEdit);
        pwdTxt = (EditText) findViewById(R.id.pwdTxt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        pwdTxt.setOnKeyListener(onKey);
        FrameLayout backgroundid = (FrameLayout) findViewById(R.id.backgroundid);
        Global.showDemoLoginPage = 1;
        // Tapping the background closes the history popup if it is open.
        backgroundid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                    pop = null;
                }
            }
        });
        historyAccount = getUserHistoryAccountShared();
        if (!TextUtils.isEmpty(historyAccount)) {
            // The account box is already filled from history, so focus goes straight to the
            // password.
            pwdTxt.requestFocus();
            strs = historyAccount.split(",");
            // The last entry is the most recently added account; with "a,b," the box shows b.
            accountEdit.setText(strs[strs.length - 1]);
            accountEdit.getDropDownBtn().setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The button toggles the popup. A new adapter is built on every open so it
                    // reads the current strs, and the list is as wide as the account box.
                    if (pop == null) {
                        adapter = new myAdapter();
                        listView = new ListView(LoginActivity.this);
                        pop = new PopupWindow(listView, accountEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                        listView.setAdapter(adapter);
                        pop.showAsDropDown(accountEdit);
                    } else {
                        pop.dismiss();
                        adapter = null;
                        pop = null;
                    }


                }
            });
        }
        forget_pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFindPwdSelectDialog();
            }
        });

        returnBtn = (Button) findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before every attempt, the installed versionCode is stored in the history
                // preferences under updateHelpVersionCode.
                SharedPreferences share = getSharedPreferences("historyaccount", MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                editor.putInt("updateHelpVersionCode", DeviceUtil.getLocalVersion(LoginActivity.this).versionCode);
                editor.commit();
                //获取账号和密码
                email = accountEdit.getText().toString();
                // The password is hashed here, before checkLogin runs, so checkLogin and the
                // worker thread both see only the hash.
                pwd = MD5.md5Hex(pwdTxt.getText().toString());
                //检验账号密码格式是否为空
                if (checkLogin()) {
                    // The login goes through the handler so the progress dialog and the thread
                    // start on the main thread.
                    handler.sendEmptyMessage(84); //登录请求
                }
            }
        });
        final TextView setServerTxt = (TextView) findViewById(R.id.setServerTxt);
        //隐藏设置域名的
        setServerTxt.setVisibility(View.GONE);
    }

    /**
     * 更换服务器地址输入框
     */
    public void dialog_change_name() {
        final EditText edittxt = new EditText(this);
        edittxt.setText("http://");
        new AlertDialog.Builder(this).setTitle("新域名")
                .setIcon(android.R.drawable.ic_dialog_info).setView(edittxt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!"".equals(edittxt.getText().toString())) {
                            Constants.SERVER_URL = edittxt.getText().toString();
                        } else {
                            GlobalUtil.shortToast(LoginActivity.this, "域名不能为空！");
                        }


                    }
                }).setNegativeButton("取消", null).show();
    }

    // 检测是否有未上传的图片
    private void checkNoUploadFile(String userid) {
        // 启动自动上传服务
        Intent autoUploadServices = new Intent(LoginActivity.this, UpLoadService.class);
        // Passes the user id and the compress folder to UpLoadService; if the service is already
        // running, startService just sends it this new intent.
        autoUploadServices.putExtra("userid", userid);
        autoUploadServices.putExtra("filesUrl", compressPath);
        startService(autoUploadServices);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates the managed dialogs by id; ProgressDialog.show both builds and shows an
        // indeterminate dialog, and any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case SHOW_DIALOG:
                dialog = ProgressDialog.show(this, "", "登录初始化数据...", true);
                break;
            case CHECK_LOGIN:
                dialog = ProgressDialog.show(this, "", "验证登录...", true);
                break;
        }
        return dialog;
    }

    /**
     * 网络可用时请求主页缓存数据
     */
    public void requestCacheByUserId(String userid) {
        // With no network nothing is fetched, and the caller carries on regardless.
        if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
            requestHomeCache(userid);
        }
    }

    /**
     * 主页缓存数据
     */

    public void requestHomeCache(String userid) {
        // Makes a blocking HTTP call, so it must run off the main thread, as
        // requestHomeCacheThread does.
        List<Object> subjectlist = new ArrayList<Object>();
        HomePageVO homepage = new HomePageVO();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));//自己的id
        params.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(this).versionName));
        params.add(new BasicNameValuePair("phone_os_version", DeviceUtil.getSDKVserionName()));
        String json = HttpFormUtil.postUrl("newmymainpage", params, "get");
        homepage = gson.fromJson(json, HomePageVO.class);
        if (homepage != null && homepage.photos != null) {
            for (int i = 0; i < homepage.photos.size(); i++) {
                // Prefetches each photo's "hl" image so the home page can draw from the cache.
                webImg.getBitmapFromUrl(homepage.photos.get(i).getName("hl"));
            }
        }
        //获取自己主页信息
        if (homepage != null && homepage.user != null) {
            webImg.getBitmapFromUrl(homepage.user.getIcon("ih"));
            // The same "ih" icon URL is stored as both icon and iconPath in the global user info.
            Global.userInfo.icon = homepage.user.getIcon("ih");
            Global.userInfo.iconPath = homepage.user.getIcon("ih");
        }
        // 保存json下来
        TimeLineHomeDB db;
        if (homepage != null) {
            // The raw JSON is stored under Global.userInfo.userid, which saveUserPwdToShared sets,
            // so that save must run before this one.
            db = new TimeLineHomeDB(this);
            db.insert(1,
                    Global.userInfo.userid, json);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume and pause of this screen to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the history popup when the screen loses focus, so it is not left attached to a
        // window that is going away.
        if (pop != null) {
            pop.dismiss();
            pop = null;
        }
        MobclickAgent.onPause(this);
    }

    /**
     * 检验密码及帐号格式
     *
     * @return boolean
     */
    public boolean checkLogin() {
        // Checks run in order: empty account, then empty password, then whether the account
        // matches an email or a phone format. Only the first failing check shows a toast.
        boolean result = false;
        if (StringUtil.checkNull(email)) {//帐号不得为空
            GlobalUtil.shortToast(LoginActivity.this, "帐号不得为空!");
        } else if (StringUtil.checkNull(pwd)) {//密码不得为空
            GlobalUtil.shortToast(LoginActivity.this, "密码不得为空!");
        } else if (StringUtil.checkEmail(email) || StringUtil.checkPhone(email)) {//帐号邮箱匹配正则表达式
            result = true;
        } else {
            GlobalUtil.shortToast(LoginActivity.this, "帐号格式不正确!");
        }
        return result;
    }

    /**
     * Writes the account, nickname, hashed password, user id and token to the "logininfo"
     * preferences and copies them into Global.userInfo and Global.u_token, so other screens can
     * read them without preferences.
     */
    public void saveUserPwdToShared(String account, String nickname, String password, String userid, String u_token) {

        SharedPreferences sharedPreferences = getSharedPreferences("logininfo", MODE_PRIVATE);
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
     * Adds "account," to the comma-separated history only when the account is not already in the
     * string. For example, history "a," with account b becomes "a,b,", while account a leaves it
     * as it is.
     */
    public void saveUserHistoryAccountShared(String account) {
        SharedPreferences sharedPreferences = getSharedPreferences("historyaccount", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        StringBuffer historyAccount = new StringBuffer(sharedPreferences.getString("historyAccount", ""));//获得历史数据

        if (!TextUtils.isEmpty(historyAccount)) {
            if (historyAccount.toString().indexOf(account) < 0) {
                editor.putString("historyAccount", historyAccount.append(account + ",").toString());
            }
        } else {
            editor.putString("historyAccount", account + ",");
        }
        editor.commit();
    }

    /**
     * Returns null when no history has been saved; onCreate treats that the same as empty.
     */
    public String getUserHistoryAccountShared() {
        SharedPreferences sharedPreferences = getSharedPreferences("historyaccount", MODE_PRIVATE);
        return sharedPreferences.getString("historyAccount", null);
    }

    /**
     * Lists the history rows from strs. getItem returns null, so every action identifies its row
     * by position.
     */
    class myAdapter extends BaseAdapter {

        LayoutInflater mInflater = LayoutInflater.from(LoginActivity.this);

        public myAdapter() {


        }

        public int getCount() {
            return strs.length;
        }


        public Object getItem(int position) {
            return null;
        }


        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // New rows are inflated with a Holder stored as the tag; recycled rows reuse that
            // Holder, and their listeners are replaced with ones for the new position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.popup, null);
                holder = new Holder();
                holder.view = (TextView) convertView.findViewById(R.id.account);
                holder.button = (Button) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                convertView.setId(position);
                holder.setId(position);
                holder.view.setText(strs[position].toString());
                // Any touch on the name puts that account in the box, moves focus to the password
                // and closes the popup. Setting pop to null makes the next dropdown tap build a
                // fresh list.
                holder.view.setOnTouchListener(new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {
                        if (pop != null) {
                            pop.dismiss();
                        }
                        accountEdit.setText(strs[position].toString());
                        pwdTxt.requestFocus();
                        pop = null;
                        return true;
                    }
                });
                // Deletes this row's account with its trailing comma, saves the result, then
                // re-splits strs and refreshes the list. For example, "a,b," with a deleted
                // becomes "b,", giving [b].
                holder.button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        String str = strs[position];

                        if (historyAccount.indexOf(str) >= 0) {
                            String tempAccount = historyAccount.replaceAll(str + ",", "");
                            SharedPreferences sharedPreferences = getSharedPreferences("historyaccount", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("historyAccount", tempAccount);
                            editor.commit();
                            strs = tempAccount.split(",");
                            historyAccount = tempAccount;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return convertView;
        }


        class Holder {
            TextView view;
            Button button;

            void setId(int position) {
                view.setId(position);
                button.setId(position);
            }
        }

    }

    /**
     * 将用户信息、个人首页缓存
     */
    class requestHomeCacheThread extends Thread {
        /**
         * Copies userid, fetches the home cache on this thread, then always sends 98, even when no
         * user id is set or the fetch is skipped, so the handler still moves on.
         */
        public void run() {
            String tempUserid = userid;
            if (!TextUtils.isEmpty(tempUserid)) {
                requestCacheByUserId(tempUserid);
            }
            handler.sendEmptyMessage(98);
            super.run();
        }
    }

    /**
     * 登录请求线程
     */
    class requestLoginThread extends Thread {
        /**
         * Volatile, so the flag the main thread sets on cancel is seen by this thread when the
         * request returns.
         */
        volatile boolean cancelled = false;

        public void run() {
            try {
                // The request sends the account, the hashed password, the app version name, the
                // SDK version, the p_state resource string and the value from
                // DeviceUtil.getLocalMacAddress.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("account", email));
                params.add(new BasicNameValuePair("password", pwd));
                params.add(new BasicNameValuePair("version", DeviceUtil.getLocalVersion(LoginActivity.this).versionName));
                params.add(new BasicNameValuePair("p_version", DeviceUtil.getSDKVserionName()));
                params.add(new BasicNameValuePair("p_state", LoginActivity.this.getString(R.string.p_state)));
                params.add(new BasicNameValuePair("mark", DeviceUtil.getLocalMacAddress(LoginActivity.this)));

                String json = HttpFormUtil.postUrl("checkLogin", params, "get");
                // An interrupt may not stop a request already in progress, so this flag is what
                // stops a cancelled attempt from posting its reply.
                if (cancelled) {
                    return;
                }
                // A null or empty reply is treated like an exception and reported as message 0.
                if (json != null && !"".equals(json)) {
                    Gson gson = new Gson();
                    vo = new LoginVO();
                    vo = gson.fromJson(json, LoginVO.class);
                    handler.sendEmptyMessage(83);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(0);
            }
            super.run();
        }
    }

    //选择找回密码的方式
    public void showFindPwdSelectDialog() {

        // Choice 0 sends "byPhone", choice 1 sends "byEmail", and any other index keeps the
        // default "byPhone". The login screen closes once the forgot-password screen starts.
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("找回密码")
                .setIcon(android.R.drawable.ic_menu_more)
                .setItems(R.array.selectFindPassword,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String type = "byPhone";
                                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                                switch (which) {
                                    case 0:
                                        type = "byPhone";
                                        //用手机号找回密码
                                        break;
                                    case 1:
                                        type = "byEmail";
                                        //用邮箱找回密码
                                        break;
                                }
                                intent.putExtra("type", type);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                        }).show();
    }

}
