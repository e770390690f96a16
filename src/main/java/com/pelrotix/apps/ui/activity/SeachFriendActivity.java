/*
 * Shows a screen for finding people. It first loads recommended users near the device's current
 * coordinates, and after a non-empty keyword is submitted it reloads the list from the keyword
 * search endpoint instead. initList rebuilds mList with a leading title row and hands the base
 * class a callback that fetches and parses the first page. SearchFriendAdapter renders rows from
 * that same mList and fetches further pages, using the last row's create_date as a cursor. The
 * relation button either advances a user's status locally and posts an update, or asks for
 * confirmation and sends a cancel or unfriend request on a background thread.
 */
package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.OtherPageVO;
import com.pelrotix.apps.bean.SeachFriendVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.HttpRequestUtils;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen for finding friends. It shows recommended users until a keyword search replaces them,
 * with one adapter that draws both header and user rows.
 */
public class SeachFriendActivity extends CustomListBaseActivity {

    /**
     * Kept so callbacks posted from the relation button can call notifyDataSetChanged on the
     * adapter that setAdaper handed to the base class.
     */
    private SearchFriendAdapter adapter;
    /**
     * Shared by the first-page callback, the paging listener and every row click; initList
     * replaces it with a fresh list that holds one title row.
     */
    private List<userVO> mList;
    private String userid;
    /**
     * Last submitted search text; sent as the keyword parameter by both the first-page and paging
     * requests whenever isDefault is false.
     */
    private String keyword;
    /**
     * Chooses the endpoint: true means the recommend request, false means searchByKeyWord_new.
     * Only the search button sets it to false, so once a search runs, every later load and page
     * uses the keyword request.
     */
    private boolean isDefault = true;
    private String nickname;
    private boolean contactAllow;//通讯录是否允许接入


    @Override
    protected void initContentView() {
        setContentView(R.layout.search_for_friend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before drawLayout and initList because the home button and every request
        // use userid and nickname.
        super.onCreate(savedInstanceState);

        // Without extras, userid and nickname stay null; the row code later calls userid.equals,
        // so callers are expected to pass userid.
        if (getIntent().getExtras() != null) {
            userid = getIntent().getExtras().getString("userid");
            nickname = getIntent().getExtras().getString("nickname");
        }
        drawLayout();
        initList();

    }


    @Override
    protected void onResume() {

        super.onResume();
        // Re-read on each resume, so a contactSwitch value written while away, including the one
        // the adapter's dialog sets, applies when the screen returns. Any non-zero value counts as
        // allowed.
        contactAllow = Global.switchvo.contactSwitch != 0;

    }

    /**
     * 初始化界面控件
     */
    private void drawLayout() {
        TextView bottom_text = (TextView) findViewById(R.id.bottom_text);//到列表底部的文字
        // Sizes come from LayoutParamUtils so this screen's buttons match the standard middle and
        // back button sizes used elsewhere.
        bottom_text.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();//ATButton高度
        bottom_text.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();//ATbutton宽度
        bottom_text.invalidate();

        // The returned parameter objects are not kept; the width and height set directly on each
        // view are what take effect.
        LayoutParamUtils.getMiddleBtnParmas(this);//ATButton 标准控件参数

        LayoutParamUtils.getBackBtnParmas(this);//ATButton 标准控件参数

        Button return_btn = (Button) findViewById(R.id.homeBtn);
        return_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();//ATButton高度
        return_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();//ATbutton宽度
        return_btn.invalidate();

        Button home_btn = (Button) findViewById(R.id.nearBtn);
        home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();//ATButton高度
        home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();//ATbutton宽度
        home_btn.invalidate();

        final EditText search_txt = (EditText) findViewById(R.id.edit_to_search);//输入框

        Button search_btn = (Button) findViewById(R.id.btn_to_search);//搜索按钮

        // Recommendation caption, hidden once a real search runs, since the results then no longer
        // come from the recommend endpoint.
        final TextView tuijianTxt = (TextView) findViewById(R.id.tuijianTxt);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input leaves the current list and the isDefault mode unchanged and only
                // shows a toast.
                keyword = search_txt.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    // The soft keyboard is hidden before reloading so it does not cover the new
                    // results.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
                    tuijianTxt.setVisibility(View.GONE);
                    isDefault = false;
                    // Calling initList again throws away the old mList, so results from the
                    // previous mode are never mixed with the new ones.
                    initList();
                } else {
                    GlobalUtil.shortToast(getApplicationContext(), "搜索关键字不可为空!");
                }
            }
        });

        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with finish() returns to an existing MyPhotoHomeActivity in the task
                // rather than stacking another copy; userid and nickname are forwarded so that
                // screen keeps the same user.
                Intent intent = new Intent(SeachFriendActivity.this, MyPhotoHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userid", userid);
                intent.putExtra("nickname", nickname);
                finish();
                startActivity(intent);
            }
        });
    }

    /**
     * Starts or restarts the first-page load. The base class calls the callback below to build the
     * adapter, fetch data and report the empty or finished state, while the loading view stays
     * visible until isEmpty or onLoadingEnd hides it.
     */
    private void initList() {
        final View tLoading = findViewById(R.id.tLoading);
        // A title-only bean is placed first so the adapter draws a header row before any users
        // arrive.
        mList = new ArrayList<userVO>();
        userVO bean = new userVO();
        bean.isTitle = true;
        mList.add(bean);
        // Status, cache and total are reset before each load. The total starts at 9999 and is set
        // to 0 only when the response does not parse, as seen in onLoading.
        setJsonCode(200);
        cacheEnable(false);
        setmTotal(9999L);
        tLoading.setVisibility(View.VISIBLE);
        initList(SeachFriendActivity.this, new DashiListCallBack() {
            @Override
            public void isEmpty() {
                // Hiding the spinner goes through superHandler, so the view change is queued on
                // that handler's thread instead of running inside this callback.
                showErrorView(true);
                superHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tLoading.setVisibility(View.GONE);
                    }
                });
            }

            // Runs one request and returns the parsed users with a title bean inserted at index 0.
            // For example, a reply with users A and B returns [title, A, B]. A null result from
            // Gson returns null, and a reply with no users list also yields null.
            @Override
            public Object onLoading() {
                SeachFriendVO mSeachFriendVO = null;
                List<userVO> tempList = new ArrayList<userVO>();

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Gson gson = new Gson();
                String json;

                params.add(new BasicNameValuePair("userid", userid));
                // Coordinates are sent as plain strings; the base request always has userid, lat
                // and lng, and keyword is added only in search mode.
                params.add(new BasicNameValuePair("lat", Global.curLat + ""));
                params.add(new BasicNameValuePair("lng", Global.curLng + ""));
                if (isDefault) {
                    json = HttpFormUtil.postUrl("recommend",
                            params, "get");
                } else {
                    params.add(new BasicNameValuePair("keyword", keyword));
                    json = HttpFormUtil.postUrl("searchByKeyWord_new",
                            params, "get");
                }
                mSeachFriendVO = gson.fromJson(json, SeachFriendVO.class);
                if (mSeachFriendVO != null) {
                    setJsonCode(200);
                    tempList = mSeachFriendVO.getUsers();
                    userVO bean = new userVO();
                    bean.isTitle = true;
                    // The title bean is only added when the reply carries a users list; otherwise
                    // tempList stays null and null is returned.
                    if (tempList != null)
                        tempList.add(0, bean);
                    return tempList;
                } else {
                    setJsonCode(200);
                    setmTotal(0L);
                    return null;
                }
            }

            @Override
            public CustomListViewBaseAdapter setAdaper() {
                // A new adapter is built on every initList; the field is overwritten so later
                // notifyDataSetChanged calls reach the adapter now attached to the list.
                adapter = new SearchFriendAdapter(
                        SeachFriendActivity.this);
                return adapter;
            }

            @Override
            public List<?> setList() {
                // The base class receives the seeded list holding just the title row; the
                // adapter's initList also returns this same mList object.
                return mList;
            }

            @Override
            public void setOnItemClickListener(ListView listview) {

            }

            @Override
            public void onLoadingEnd() {
                tLoading.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Draws the header row and user rows from the activity's mList and owns the relation-button
     * flow. Its image downloader uses the bundled no_upload_head image as the default icon.
     */
    private class SearchFriendAdapter extends CustomListAdapter {

        public SearchFriendAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            defaultIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.no_upload_head);
            // The default icon is decoded once per adapter and shared by every row, instead of
            // being decoded on each getAmazingView call.
            mImageDown = new ImageDownloader(mContext, defaultIcon,
                    Global.defaultImgDir);
            mImageDown.setMode(ImageDownloader.Mode.CORRECT);
            mImageDown.setThread(Thread.currentThread());

        }

        private LayoutInflater mInflater;

        private ImageDownloader mImageDown;

        private Bitmap defaultIcon;
        private Context mContext;

        @Override
        protected Object initList() {

            return mList;
        }

        @Override
        protected PageChangeListener setPageChangeLisener() {
            // Paging keeps its cursor state in first and second, which live as long as the
            // listener object does.
            return new PageChangeListener() {
                long first = 0;
                long second;

                @Override
                public ListView setListView() {
                    return null;
                }

                // Requests the next page using the create_date of the current last row as
                // refreshTime. If that value equals the one used last time, no request is made and
                // null is returned. For example, last row 1500: first becomes 1500 and a request
                // goes out; if nothing new was appended, the next call again sees 1500 and stops.
                @Override
                public Object onLoading() {
                    List<userVO> tempList = null;
                    SeachFriendVO mSeachFriendVO = null;
                    // mList is never empty here because initList seeds it with the title row; with
                    // only that row, its create_date is the cursor.
                    second = mList.get(mList.size() - 1).create_date;
                    if (first == second) {

                        return null;
                    } else {
                        first = second;
                    }
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    Gson gson = new Gson();
                    String json;

                    params.add(new BasicNameValuePair("userid", userid));
                    params.add(new BasicNameValuePair("lat", Global.curLat + ""));
                    params.add(new BasicNameValuePair("lng", Global.curLng + ""));
                    params.add(new BasicNameValuePair("refreshTime", second + ""));
                    if (isDefault) {
                        json = HttpFormUtil.postUrl("recommend",
                                params, "get");
                    } else {
                        params.add(new BasicNameValuePair("keyword", keyword));
                        json = HttpFormUtil.postUrl("searchByKeyWord_new",
                                params, "get");
                    }
                    // Unlike the first page, no title bean is inserted, since these rows are meant
                    // to follow the existing ones.
                    mSeachFriendVO = gson.fromJson(json, SeachFriendVO.class);
                    if (mSeachFriendVO != null) {
                        tempList = mSeachFriendVO.getUsers();
                    }
                    return tempList;

                }
            };
        }


        /**
         * Opens the contact-invite flow. A user with no phone number is sent once to
         * ModificationPhoneActivity with type 2, and the "phone_subs_displays" flag is saved then.
         * Every later tap, or any tap by a user who has a phone number, opens
         * InviteFriendActivity. For example: first tap, no phone, flag false leads to phone entry
         * and the flag set; second tap, still no phone, leads to invite.
         */
        private void jump2Contact() {
            String pre_key = "phone_subs_displays";
            SharedPreferences sharedPreferences =
                    SeachFriendActivity.this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            boolean isSave = sharedPreferences.getBoolean(pre_key, false);

            // A stored phone number forces isSave, so the phone-entry screen is skipped even if
            // the preference was never written.
            if (!TextUtils.isEmpty(Global.userInfo.phone_num)) {
                isSave = true;
            }

            Intent intent = new Intent();
            if (TextUtils.isEmpty(Global.userInfo.phone_num) && !isSave) {
                intent.setClass(mContext, ModificationPhoneActivity.class);
                intent.putExtra("type", 2);
                //第一次写入值，将其保存为true

                SharedPreferences.Editor editor = sharedPreferences.edit();   //获取编辑器对象

                editor.putBoolean(pre_key, true);
                // commit writes synchronously, so the flag is stored before the next activity
                // starts.
                editor.commit();   // 提交修改
            } else {
                intent.setClass(mContext, InviteFriendActivity.class);
            }
            intent.putExtra("number", Global.userInfo.phone_num);
            mContext.startActivity(intent);
        }

        /**
         * Reuses rows through the Holder tag. Title beans draw the "推荐" header and hide the user
         * area, while user beans hide the header and fill avatar, name, common-friend count and
         * relation button. Click listeners capture position and read mList again when clicked.
         */
        @Override
        public View getAmazingView(final int position, View convertView,
                                   ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater
                        .inflate(R.layout.seachfriend_item, null);
                holder.contact = convertView.findViewById(R.id.contact);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.friend_Icon = (BtnImageView) convertView
                        .findViewById(R.id.rankListItemImgAreaPhoto);
                holder.friend_Name = (CustomTextView) convertView.findViewById(R.id.rankbyListItemTextName);
                holder.status = (TextView) convertView
                        .findViewById(R.id.status);
                holder.friend_state = (ImageView) convertView
                        .findViewById(R.id.rankbyListItemStatus);
                holder.state_btn = (ImageView) convertView
                        .findViewById(R.id.rankBtn);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);


                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            userVO item = mList.get(position);
            // The contact view is hidden on the header, but its listener is still set. If
            // contactAllow is true it goes straight to jump2Contact. Otherwise a dialog asks
            // first, and on confirm it also sets contactSwitch to 1 both globally and in user
            // preferences.
            if (item.isTitle) {
                holder.contact.setVisibility(View.GONE);
                holder.alpha.setVisibility(View.VISIBLE);
                holder.item.setVisibility(View.GONE);
                holder.alpha.setText("推荐");
                holder.contact.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (contactAllow) {
                            jump2Contact();
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                            dialog.setMessage("为了更准确的找到你朋友\n拍秀需要访问你的通讯录");
                            dialog.setNegativeButton("不允许", null);
                            dialog.setPositiveButton("好的", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    jump2Contact();
                                    Global.switchvo.contactSwitch = 1;
                                    BussinessUtil.setUserSharePreferences("contactSwitch", 1);

                                }
                            });
                            dialog.show();
                        }

                    }
                });

            } else {
                // The listener is cleared because a recycled view that once drew the header would
                // otherwise keep the contact click on a user row.
                holder.contact.setOnClickListener(null);
                holder.contact.setVisibility(View.GONE);
                holder.alpha.setVisibility(View.GONE);
                holder.item.setVisibility(View.VISIBLE);
                mImageDown.download(mList.get(position).getIcon("ah"),
                        holder.friend_Icon);

                // A count of 3 shows "3 个共同好友"; zero or less hides the label and clears its text
                // so a recycled row shows no stale count.
                if (item.commenFriendsNum > 0) {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setText(item.commenFriendsNum
                            + " 个共同好友");
                } else {
                    holder.status.setVisibility(View.GONE);
                    holder.status.setText("");
                }

                holder.friend_Icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                NewEveryOneFragmentActivity.class);
                        intent.putExtra("fragmentType", 0);
                        // Opens the profile screen in fragment mode 0, passing the viewer's userid
                        // and nickname together with the tapped user's id as otherid.
                        intent.putExtra("userid", userid);
                        intent.putExtra("otherid", mList.get(position).id);
                        intent.putExtra("nickname", nickname);
                        startActivity(intent);

                    }
                });
                holder.state_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Status and id are read at click time, not at bind time, so the values
                        // reflect any change made to that row since it was drawn.
                        final int states = mList.get(position).status;
                        final String object_userid = mList.get(position).id;
                        // The friend-state update is posted only once the change goes ahead,
                        // after any confirmation dialog below has been confirmed.
                        Handler handler = new Handler();

                        try {
                            // Statuses 0 and 2 advance locally (0 to 1, 2 to 3) and post an update
                            // to the server; any other status goes through cancelFollowed instead.
                            // A blacklisted user (isBlackMan 1) needs confirmation first, with a
                            // message chosen by status.
                            if (states == 0 || states == 2) {
                                if (mList.get(position).isBlackMan == 1) {
                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                            SeachFriendActivity.this);
                                    if (states == 0) {
                                        alertDialog
                                                .setMessage("此联系人已在你的黑名单中，添加后后会将其从黑名单中删除，确认通过请求吗？");
                                    } else if (states == 2) {
                                        alertDialog
                                                .setMessage("此联系人已在你的黑名单中，通过后会将其从黑名单中删除，确认通过请求吗？");
                                    }
                                    alertDialog.setPositiveButton("确认",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    if (states == 0) {
                                                        mList.get(position)
                                                                .setStatus(1);
                                                    } else if (states == 2) {
                                                        mList.get(position)
                                                                .setStatus(3);
                                                    }
                                                    postFriendsStateUpdate(object_userid);
                                                    Handler handler = new Handler();
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Refreshing the adapter re-runs getAmazingView,
                                                            // where setRelationView redraws the button for the
                                                            // new status.
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            });
                                    alertDialog.setNegativeButton("取消", null);
                                    alertDialog.show();
                                } else {
                                    if (states == 0) {
                                        mList.get(position)
                                                .setStatus(1);
                                    } else if (states == 2) {
                                        mList.get(position)
                                                .setStatus(3);
                                    }
                                    // The local status is already changed at this point, whether
                                    // or not postFriendsStateUpdate finds a network.
                                    postFriendsStateUpdate(object_userid);
                                    handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            } else {
                                cancelFollowed(states, mList.get(position).id,
                                        position);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                holder.friend_Name.setText(mList.get(position).getNickname());
                holder.friend_Name.reSet();
                // The button's image is chosen from status by BussinessUtil; the viewer's own row
                // then has the button hidden.
                BussinessUtil.setRelationView(mList.get(position).getStatus(), holder.state_btn);
                holder.friend_state.setVisibility(View.GONE);
                if (userid.equals(mList.get(position).id)) {
                    holder.state_btn.setVisibility(View.GONE);
                }
            }

            return convertView;

        }

        /**
         * Caches one row's views so findViewById runs only when a row is first inflated.
         */
        public class Holder {
            private View contact;
            private TextView alpha;
            private BtnImageView friend_Icon;
            private CustomTextView friend_Name;
            private TextView status;
            private ImageView friend_state;
            private ImageView state_btn;
            private LinearLayout item;
        }

        /**
         * 取消关注
         */
        private void cancelFollowed(final int states, final String otherid, final int position) {
            // Title depends on status: 1 asks about cancelling a friend request, and any other
            // value asks about ending the friendship with the nickname field's value.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (states == 1) {
                builder.setTitle("是否取消添加好友？");
            } else {
                builder.setTitle("你确定要与 " + nickname + " 解除好友关系吗");
            }
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int whichButton) {
                            final List<NameValuePair> params = new ArrayList<NameValuePair>();
                            final Gson gsons = new Gson();

                            // The request runs on a new thread so networking stays off the UI
                            // thread, and every list change from it is posted back through
                            // superHandler. The dialog is dismissed right after the thread starts,
                            // without waiting for the result.
                            new Thread(new Runnable(){
                                public void run() {
                                    // Status 1 calls allOffRelation with the activity's userid.
                                    // The row resets to 0 when state is 0 or when the reply is
                                    // null, and any other state shows the failure dialog.
                                    if (states == 1) {
                                        params.add(new BasicNameValuePair("userid",userid));
                                        params.add(new BasicNameValuePair("otherid",otherid));

                                        String actionUrl = HttpFormUtil.postUrl("allOffRelation",params,"get");
                                        OtherPageVO homepages = gsons.fromJson(actionUrl, OtherPageVO.class);
                                        if (homepages != null) {
                                            if (homepages.state == 0) {
                                                superHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mList.get(position).setStatus(0);
                                                        notifyDataSetChanged();
                                                    }
                                                });

                                            } else {
                                                showDialogs();
                                            }
                                        } else {
                                            superHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mList.get(position).setStatus(0);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }

                                    } else if (states == 3){ // 解除好友关系
                                        params.add(new BasicNameValuePair("userid",Global.userInfo.userid));
                                        params.add(new BasicNameValuePair("otherid",otherid));

                                        String actionUrl = HttpFormUtil.postUrl("deleteOtherFriendDetailInfo",params,"get");
                                        OtherPageVO homepages = gsons.fromJson(actionUrl, OtherPageVO.class);
                                        if (homepages != null) {
                                            if (homepages.result == 0) {
                                                superHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mList.get(position).setStatus(0);
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        } else {
                                            showDialogs();
                                        }
                                    }
                                }
                            }).start();

                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }

        /**
         * Posts the check to a Handler on the calling thread, so it runs after the current click
         * handling returns. Offline it only toasts; online it hands the id to
         * HttpRequestUtils.updateFriendsState.
         */
        private void postFriendsStateUpdate(final String object_userid) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtil
                            .isNetworkAvailable(SeachFriendActivity.this)) {
                        GlobalUtil
                                .shortToast(SeachFriendActivity.this,
                                        "网络错误，请检查网络!");

                    } else {
                        HttpRequestUtils.updateFriendsState(object_userid);
                    }
                }
            });
        }

        /**
         * 请求失败弹出窗口
         */
        private void showDialogs() {
            // Posted through superHandler because it is called from the background request thread,
            // and a dialog must be built and shown on that handler's thread.
            superHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("对不起,上传失败！请检查网络设置！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }
}
