/*
 * Shows which of the phone's address-book contacts are registered users, and lets the viewer
 * change their relation to each one or open that user's page. On start it checks a global contact
 * switch. If the switch is off, a banner and a consent dialog appear, and accepting either one
 * stores the switch locally, sends it to the server on a background thread and then starts
 * loading. Loading first seeds the list with a placeholder user so the adapter shows the middle
 * loading view. It then gives the base list activity a callback that reads every contact with a
 * phone number, uploads them in batches of 100 as encrypted JSON and merges the registered users
 * the server returns. The callback and the adapter share the activity's mList field, which the
 * adapter reads by position.
 */
package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.TelListUserVO;
import com.pelrotix.apps.bean.TelVO;
import com.pelrotix.apps.bean.UserPermissionVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.DESPlus;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.httputils.RequstUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通迅录发现好友页面
 */
public class AddFriendForTelListActivity extends
                                            CustomListBaseActivity
    implements
    Runnable {
    /**
     * Rows shown by the adapter. init() replaces this with a one-element list holding a
     * placeholder user, whose row is hidden while the loading view is shown.
     */
    private List<userVO> mList = null;
    /**
     * Reused buffer for the contacts of the batch being uploaded. Each branch clears it and
     * refills it before building its request.
     */
    private List<userVO> telList = null;
    private AddFriForMaybeFriendAdapter mAdapter;
    private FrameLayout middleload = null;
    /**
     * Created when the activity is constructed, so runnables posted to it run on the main thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Consent banner, visible while the contact switch is not 1.
     */
    private LinearLayout noshouquan = null;
    /**
     * Button inside the consent banner that grants contact access without going through the
     * dialog.
     */
    private Button oath = null;
    private Button pre;

    @Override
    protected void initContentView() {
        setContentView(R.layout.add_friend_for_tellist_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedLoadingView(false);// 要自定义LOADINGVIEW，要不自动生成一个
        getListView().setDividerHeight(0);
        // Views are looked up before the switch check because both branches touch noshouquan.
        drawLayout();
        // Any value other than 1 counts as not yet authorised. The banner therefore stays visible
        // behind the dialog and is still there if the dialog is declined.
        if (Global.switchvo.contactSwitch != 1) {
            noshouquan.setVisibility(View.VISIBLE);
            jump2Contact();
        } else {
            noshouquan.setVisibility(View.GONE);
            init();
        }
    }

    private void drawLayout() {
        ((TextView) findViewById(R.id.title)).setText("通讯录中好友");
        pre = (Button) findViewById(R.id.previousBtn);
        middleload = (FrameLayout) findViewById(R.id.middleload);
        noshouquan = (LinearLayout) findViewById(R.id.noshouquan);
        oath = (Button) findViewById(R.id.oath);
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the dialog's positive button. The global switch and stored
                // preference are set first so a later onCreate skips the consent step; then the
                // server is told, the banner is hidden and loading starts.
                Global.switchvo.contactSwitch = 1;
                BussinessUtil.setUserSharePreferences("contactSwitch", 1);
                updateSeverDate();
                noshouquan.setVisibility(View.GONE);
                init();
            }
        });
    }

    private void init() {
        // Every call builds a fresh list whose only element is the placeholder user, which the
        // adapter treats as a loading indicator.
        mList = new ArrayList<userVO>();
        userVO mUserVO = new userVO();
        mUserVO.setNullUser(true);
        mList.add(0, mUserVO);
        initCacheList(mList, true, false);
        // Posting defers run(), and with it initList, until after the current onCreate or click
        // callback returns.
        handler.post(this);
    }

    @Override
    public void run() {
        // The callback supplies the loading work, the initial list and the adapter to the base
        // list activity.
        initList(AddFriendForTelListActivity.this, new DashiListCallBack() {
            @Override
            public void setOnItemClickListener(ListView listView) {
            }

            @Override
            public Object onLoading() {
                // A new buffer is made for each load.
                telList = new ArrayList<userVO>();
                
                Gson gson = new Gson();
                String resultJson = "";
                // Collects registered users across batch responses through mergeRegNums, and stays
                // null until a response parses.
                List<userVO> batchRegNums = null;
                // Counts every contact row, including contacts without a phone number. So max can
                // be positive while getLinkmanList() returns fewer entries; with zero contacts
                // nothing is uploaded.
                int max = getLinkmanSize();
                if (max > 0) {
                    // Integer division counts the full batches of 100. With 250 phone contacts,
                    // getLinkSize is 2: the loop sends items 0–99 and 100–199, and the remainder
                    // branch sends items 200–249. With 80 contacts the quotient is 0, so the else
                    // branch sends all 80 in one request.
                    if ((getLinkmanList().size() / 100) > 0) {
                        int getLinkSize = getLinkmanList().size() / 100;
                        for (int i = 0; i < getLinkSize; i++) {
                            List<userVO> mlist = new ArrayList<userVO>();
                            // subList returns a view of the list built by this call of
                            // getLinkmanList(), and its items are copied into telList before
                            // serialising.
                            mlist = getLinkmanList()
                                    .subList(i * 100, (i * 100 + 100));// 从list对象中截取出的一部分数据对象
                            if (telList != null) {
                                telList.clear();
                            }
                            telList.addAll(mlist);
                            // The true flag makes parsert2Json encrypt the JSON before it is
                            // posted as linkman_num.
                            String linkManJson = parsert2Json(telList, true);
                            List<NameValuePair> pare = new ArrayList<NameValuePair>();
                            pare.add(new BasicNameValuePair("userid",
                                    Global.userInfo.userid));
                            pare.add(new BasicNameValuePair("linkman_num",
                                    linkManJson));
                            TelListUserVO batchVO = gson.fromJson(resultJson,
                                    TelListUserVO.class);
                            if (batchVO != null) {
                                batchRegNums = mergeRegNums(batchRegNums,
                                        batchVO.regNums);
                            }
                            resultJson = HttpFormUtil.postUrl(
                                    "uploadAddressBook", pare, "post");
                        }
                        // Sends the last partial batch, starting at getLinkSize * 100. For an
                        // exact multiple such as 200 contacts, this branch is skipped.
                        if (getLinkmanList().size() % 100 != 0) {
                            List<NameValuePair> pars = new ArrayList<NameValuePair>();
                            pars.add(new BasicNameValuePair("userid",
                                    Global.userInfo.userid));
                            List<userVO> mlist = getLinkmanList().subList(
                                    getLinkSize * 100,
                                    getLinkmanList().size());
                            if (telList != null) {
                                telList.clear();
                            }
                            telList.addAll(mlist);
                            String linkManJson = parsert2Json(telList, true);
                            pars.add(new BasicNameValuePair("linkman_num",
                                    linkManJson));
                            TelListUserVO batchVO = gson.fromJson(resultJson,
                                    TelListUserVO.class);
                            if (batchVO != null) {
                                batchRegNums = mergeRegNums(batchRegNums,
                                        batchVO.regNums);
                            }
                            resultJson = HttpFormUtil.postUrl(
                                    "uploadAddressBook", pars, "post");
                        }
                    } else {// 不足一百
                        // With fewer than 100 phone contacts, all of them go in a single request,
                        // and its response is the only one parsed below.
                        if (telList != null) {
                            telList.clear();
                        }
                        telList.addAll(getLinkmanList());
                        String linkManJson = parsert2Json(telList, true);
                        List<NameValuePair> par = new ArrayList<NameValuePair>();
                        par.add(new BasicNameValuePair("userid",
                                Global.userInfo.userid));
                        par.add(new BasicNameValuePair("linkman_num",
                                linkManJson));
                        resultJson = HttpFormUtil.postUrl("uploadAddressBook",
                                par, "post");
                    }
                }
                // Users from earlier responses are combined with those in the final resultJson. If
                // no response parses, regNums stays null.
                List<userVO> regNums = batchRegNums;
                TelListUserVO listUserVO = gson.fromJson(resultJson,
                        TelListUserVO.class);
                if (listUserVO != null) {
                    regNums = mergeRegNums(regNums, listUserVO.regNums);
                } else {
                    LogUtil.print("null");
                }
                // The merged list is handed back to the base class as the loading result.
                return regNums;
            }

            @Override
            public void onLoadingEnd() {
            }

            @Override
            public List<?> setList() {
                // Reports a success code and returns mList, which holds only the placeholder row
                // at this point, so the loading view is bound first.
                setJsonCode(200);
                return mList;
            }

            @Override
            public CustomListViewBaseAdapter setAdaper() {
                mAdapter = new AddFriForMaybeFriendAdapter(
                        AddFriendForTelListActivity.this);
                return mAdapter;
            }

            @Override
            public void isEmpty() {

            }
        });
    }

    /**
     * Appends part into all and returns all. The first non-null list becomes the accumulator and
     * is modified in place; a null all returns part unchanged, and a null part leaves all as it
     * is. Example: all=null and part=[A] gives [A]; that list with part=[B,C] then becomes
     * [A,B,C].
     */
    private List<userVO> mergeRegNums(List<userVO> all, List<userVO> part) {
        if (all == null) {
            return part;
        }
        if (part != null) {
            all.addAll(part);
        }
        return all;
    }

    private void jump2Contact() {
        // Declining only closes the dialog, so the banner's oath button remains the way to grant
        // access. Accepting runs the same steps as that button.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("为了更准确的找到你朋友\n拍秀需要访问你的通讯录");
        dialog.setNegativeButton("不允许",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton("好的",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Global.switchvo.contactSwitch = 1;
                BussinessUtil.setUserSharePreferences("contactSwitch", 1);
                updateSeverDate();
                noshouquan.setVisibility(View.GONE);
                init();
            }
        });
        dialog.show();
    }

    /**
     * 获取联系人数量
     * 
     * @return
     */
    private int getLinkmanSize() {
        // Queries all contacts with no projection or filter, keeps only the row count and closes
        // the cursor straight away.
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                null);
        int re = cursor.getCount();
        cursor.close();
        return re;
    }

    /**
     * 获取联系人列表 获取联系人的电话邮箱等信息
     * 
     * @return
     */
    private List<userVO> getLinkmanList() {
        // Each call queries the contacts provider again and returns a new list.
        List<userVO> linkList = new ArrayList<userVO>();
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                null);
        int i = 0;
        while (cursor.moveToNext()) {
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int displayNameColumn = cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int contactId = cursor.getInt(idColumn);
            String name = cursor.getString(displayNameColumn);

            String phoneNumber = "";
            String numberType = "";
            String email = "";
            String emailType = "";

            // 查看该联系人有多少个电话号码。如果没有这返回值为0
            int phoneCount = cursor.getInt(cursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // Only contacts flagged as having a number get a phone query, filtered by their _ID.
            if (phoneCount > 0) {
                // 获取该联系人的电话号码
                Cursor phones = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = "
                                        + contactId, null, null);
                while (phones.moveToNext()) {
                    // Numbers and their types are each joined with a trailing comma, so the
                    // numbers 111 and 222 give "111,222,".
                    phoneNumber += phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            + ",";
                    numberType += phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))
                            + ",";
                }
                phones.close();
            }

            // 获取该联系人邮箱
            Cursor emailCur = cr.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[] { contactId + "" }, null);
            while (emailCur.moveToNext()) {
                // Email addresses and types are collected the same way, but only the phone data is
                // copied into the result below.
                email += emailCur.getString(emailCur
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                        + ",";
                emailType += emailCur.getString(emailCur
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))
                        + ",";
            }
            emailCur.close();
            // 过滤掉没有电话号码的联系人
            if (!TextUtils.isEmpty(phoneNumber)) {
                userVO linkmanInfo = new userVO();
                linkmanInfo.telVO = new TelVO();
                linkmanInfo.telVO.linkname = name;
                // split drops the trailing empty element, so "111,222," yields {"111","222"}.
                // setTel receives the numbered form "1_111,2_222", and setTelType receives the
                // comma-joined types unchanged.
                linkmanInfo.telVO.setNumber(phoneNumber.split(","));
                linkmanInfo.telVO.setTel(formatPhoneNumber(phoneNumber));
                linkmanInfo.telVO.setTelType(numberType);
                linkList.add(linkmanInfo);
            }
            i++;
        }
        cursor.close();
        return linkList;
    }

    /**
     * 格式化电话列表的后台参数样式 假设 ： aaa 13112312312,13412312311,13612312312 bbb
     * 13312312312,13512312311,13712312312
     * 
     * 格式输出为: 1_13112312312,2_13412312311,3_13612312312
     * 1_13312312312,2_13512312311,3_13712312312
     * 
     * @param phoneNumber
     * @return
     */
    private String formatPhoneNumber(String phoneNumber) {
        // Numbering starts at 1, and only the last entry is written without a comma. For
        // "111,222," the split gives two items and the result is "1_111,2_222".
        String[] phones = phoneNumber.split(",");
        String res = "";
        for (int i = 0; i < phones.length; i++) {
            if (i == (phones.length - 1)) {
                res += ((i + 1) + "_" + phones[i]);
            } else {
                res += ((i + 1) + "_" + phones[i] + ",");
            }
        }
        return res;
    }

    /**
     * Renders the rows of mList. Its initList returns the activity's mList, and its page-change
     * listener supplies no list view and no data.
     */
    private class AddFriForMaybeFriendAdapter
        extends
        CustomListAdapter {
        // 可能认识的人列表
        private LayoutInflater mInflater;
        private ImageDownloader iconDownloader;
        private Context context;

        public AddFriForMaybeFriendAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            // Rows whose icon has not loaded show the no_upload_head drawable. The downloader is
            // also given Global.defaultImgDir.
            Bitmap defaultIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.no_upload_head);
            iconDownloader = new ImageDownloader(context, defaultIcon,
                    Global.defaultImgDir);
            iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
            iconDownloader.setThread(Thread.currentThread());
        }

        @Override
        protected Object initList() {
            return mList;
        }

        @Override
        protected PageChangeListener setPageChangeLisener() {
            return new PageChangeListener() {
                @Override
                public ListView setListView() {
                    return null;
                }

                @Override
                public Object onLoading() {
                    return null;
                }
            };
        }

        @Override
        public View getAmazingView(final int position, View convertView,
                ViewGroup parent) {
            Holder holder;
            // Views are looked up once per inflated row and stored in the row's tag, so recycled
            // rows reuse them.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(
                        R.layout.add_friend_for_tellist_item,
                        null);
                holder.the_item = (LinearLayout) convertView
                        .findViewById(R.id.the_item);
                holder.icon_for_find = (CustomImageView) convertView
                        .findViewById(R.id.icon_for_find);
                holder.friend_name = (CustomTextView) convertView
                        .findViewById(R.id.friend_name);
                holder.friend_time = (TextView) convertView
                        .findViewById(R.id.friend_time);
                holder.friend_num = (CustomTextView) convertView.findViewById(
                        R.id.friend_num); // 通讯录的显示内容
                holder.add_friend_btn = (ImageView) convertView
                        .findViewById(R.id.add_friend_btn);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The placeholder row hides its own content and shows the activity-wide middleload
            // view. Binding any real row hides middleload again, so the loading view goes away
            // once a real user is drawn.
            if (mList.get(position).isNullUser) {
                LogUtil.print("isNullUser!!!!");
                holder.the_item.setVisibility(View.GONE);
                middleload.setVisibility(View.VISIBLE);
            } else {
                LogUtil.print("notNullUser!!!!");
                holder.the_item.setVisibility(View.VISIBLE);
                middleload.setVisibility(View.GONE);
                // 头像
                iconDownloader.download(mList.get(position).getIcon("ah"),
                        holder.icon_for_find.getImageView());
                // 姓名
                if (mList.get(position).getNickname() != null
                        && !mList.get(position).getNickname().trim()
                                .equals("")) {
                    // Blank or whitespace-only nicknames are cleared explicitly, because a
                    // recycled row may still show the previous row's name.
                    holder.friend_name.setText(mList.get(position)
                            .getNickname());
                    holder.friend_name.reSet();
                } else {
                    holder.friend_name.setText("");
                }
                // 关系数据
                holder.add_friend_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Listeners are set again on every bind, so they always act on the current
                        // position. The user's current status is sent; when onPostRequst reports
                        // the new relation, it is stored as a string on the same row and the list
                        // redraws, which runs setRelationView below again.
                        RequstUtils.updateRelation(
                                context,
                                mList.get(position),
                                mList.get(position).status,
                                new RequstUtils.RelationCallback() {

                                    @Override
                                    public void onPostRequst(int relation) {
                                        mList.get(position).relation = String
                                                .valueOf(relation);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onComplate(boolean success,
                                            int relation) {

                                    }

                                });
                    }
                });
                // relation is parsed as an int to choose the button's look, so it must hold a
                // numeric string, which is the form onPostRequst stores.
                BussinessUtil.setRelationView(Integer.parseInt(mList
                        .get(position).relation), holder.add_friend_btn);
                // 时间
                holder.friend_time.setText("");
                // 给通讯录的赋值,显示通讯录中的名字
                if (mList.get(position).linkman_name != null) {
                    // Shows the contact's name from the viewer's address book, or clears the text
                    // so a recycled row keeps no old name.
                    holder.friend_num.setText(mList.get(position).linkman_name);
                } else {
                    holder.friend_num.setText("");
                }
                // 头像点击事件
                holder.icon_for_find.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                AddFriendForTelListActivity.this,
                                NewEveryOneFragmentActivity.class);
                        // Passes fragmentType 0, the viewer's userid and the tapped user's id as
                        // otherid to NewEveryOneFragmentActivity.
                        intent.putExtra("fragmentType", 0);
                        intent.putExtra("userid", Global.userInfo.userid);
                        intent.putExtra("otherid", mList.get(position)
                                .getId());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Per-row cache of child views, kept in the row's tag.
         */
        class Holder {
            private LinearLayout the_item = null;
            private CustomImageView icon_for_find = null;
            private CustomTextView friend_name = null;
            private TextView friend_time = null;
            private CustomTextView friend_num = null;
            private ImageView add_friend_btn = null;
        }
    }

    /**
     * 将电话列表转换成数据请求参数jSONobject
     * 
     * @param list
     * @param decode
     *            是否加密
     * @return
     */
    private String parsert2Json(List<userVO> list, boolean decode) {
        String res = null;
        // A null list returns null without encryption.
        if (list != null) {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject();
            JSONObject object = new JSONObject();
            // Builds {"link_man_num":{name:[numbers]}} keyed by display name. A later contact with
            // the same name replaces an earlier one, and a contact with an empty number array is
            // left out. Example: aaa with 111 and 222 gives
            // {"link_man_num":{"aaa":["111","222"]}}.
            for (int i = 0; i < list.size(); i++) {
                JSONArray array2 = new JSONArray();
                for (int j = 0; j < list.get(i).telVO
                        .getNumber().length; j++) {
                    array2.put(list.get(i).telVO.getNumber()[j]);
                }
                try {
                    if (array2.length() > 0) {
                        object.put(list.get(i).telVO.linkname, array2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                jsonObject.put("link_man_num", object);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // 去掉所有的 \ 符号
            res = jsonObject.toString().replace("\\",
                            "");
            // The JSON is logged after the backslashes are removed and before encryption.
            LogUtil.print(res);
            // When the flag is true, the JSON is encrypted with DESPlus and the result replaces
            // res. Exceptions from DESPlus are printed, not thrown.
            if (decode) {// 加密
                try {
                    DESPlus plus = new DESPlus("DES_KEY_PLACEHOLDER");
                    res = plus.encrypt(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * 更新服务器上的联系人开关
     */
    private void updateSeverDate() {
        // Runs on a new thread because it posts over HTTP. The response is ignored, so a failed
        // update goes unreported here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Sends the whole switch set. The address-book flag is forced to 1, and the other
                // switches are copied from Global.switchvo so they go out unchanged.
                UserPermissionVO vo = new UserPermissionVO();
                vo.id = 1;
                // parseInt throws if the stored userid is not a numeric string.
                vo.userid = Integer.parseInt(Global.userInfo.userid);// 登录uerid
                vo.record_foot = Global.switchvo.record_foot;// 路迹
                vo.accredit_address_book = 1;// 授权通迅录
                vo.receive_participatein_message =// 接收参与活动信息
                Global.switchvo.receive_participatein_message;
                vo.sound_vibrating = Global.switchvo.sound_vibrating;// 声音震动提示

                Gson gson = new Gson();
                String json = gson.toJson(vo);
                params.add(new BasicNameValuePair("switchInfo",
                        json));
                HttpFormUtil.postUrl("updateSwitch", params, "get");
            }
        }).start();
    }
}
