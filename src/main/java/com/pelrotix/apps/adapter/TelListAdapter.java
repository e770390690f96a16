/*
 * Shows phone contacts as list rows, after optionally dropping those whose linkname lacks a filter
 * string. Each TelVO row shows an optional title, the nickname and the linkname; Pixshow contacts
 * get an avatar through ImageDownloader and a relation button, the others a default head and an
 * invite button. A tap on the relation button rewrites the item's relation string in the list,
 * refreshes the rows and starts background HTTP calls (upLookRelation or allOffRelation) through
 * HttpFormUtil. The field object_userid carries the tapped row's id from the click handler to
 * uplookThread, so it is set before each such thread starts.
 */
package com.pelrotix.apps.adapter;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.TelVO;
import com.pelrotix.apps.ui.activity.InviteFriendActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TelListAdapter extends BaseAdapter
{
    private ImageDownloader imageDownloader;
    private LayoutInflater mInflater;
    private Bitmap defaultIcon;
    private String nickname = "";
    public int position;
    /**
     * Written by each relation click and read by uplookThread when it runs; one field is shared by
     * every row.
     */
    private String object_userid;
    private Context context;
    /**
     * The caller's own list object, so setFilter removes entries from it directly.
     */
    private List<TelVO> list;

    /**
     * The filter is applied once here, before any row is drawn; the downloader is built with the
     * same default bitmap that getView sets directly on rows without an icon.
     */
    public TelListAdapter(Context context, List<TelVO> list, String nickname, String filter)
    {
        this.context = context;
        this.list = list;
        this.nickname = nickname;
        if (!TextUtils.isEmpty(filter))
        {
            this.setFilter(filter);
        }
        mInflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultIcon = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.no_upload_head);
        imageDownloader = new ImageDownloader(context, defaultIcon, Global.defaultImgDir);
        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
        imageDownloader.setThread(Thread.currentThread());
    }

    /***
     * 根据条件去除列表里不符合条件的
     * 
     * @param tmp
     */
    public void setFilter(String tmp)
    {
        if (!TextUtils.isEmpty(tmp))
        {
            String location = "";
            // Walks by index and steps back after each removal, because remove shifts the next
            // entry into slot i and it would otherwise be skipped. With filter "li" and linknames
            // ["Li Lei", "Wang", "Zhao"], "LI LEI" contains "LI" and stays, while the other two
            // are removed in turn, leaving ["Li Lei"].
            for (int i = 0; i < list.size(); i++)
            {
                location = list.get(i).linkname;
                if (isFilter(location, tmp))
                {
                    list.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Returns true when e1 does not contain tmp, comparing upper-cased, trimmed copies; " Ming "
     * against "ming" gives "MING" inside "MING", so the entry is kept.
     */
    private boolean isFilter(String e1, String tmp)
    {
        String fName = e1.toUpperCase().trim();
        String fLower = tmp.toUpperCase().trim();
        if (fName.indexOf(fLower) == -1)
        {
            return true;
        }
        return false;
    }

    @Override
    public int getCount()
    {
        return this.list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Each branch sets the visibility and listeners the other branch changes, so a recycled row
     * does not carry the other kind of contact's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        if (convertView == null)
        {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.seachfriend_item, null);
            holder.contact = (View)convertView.findViewById(R.id.contact);
            holder.alpha = (TextView)convertView.findViewById(R.id.alpha);
            holder.friend_Icon = (BtnImageView)convertView
                    .findViewById(R.id.rankListItemImgAreaPhoto);
            holder.friend_Name = (TextView)convertView.findViewById(R.id.rankbyListItemTextName);
            holder.status = (TextView)convertView.findViewById(R.id.status);
            holder.inviteLayout = (LinearLayout)convertView.findViewById(R.id.inviteLayout);
            holder.inviteText = (TextView)convertView.findViewById(R.id.inviteText);
            holder.state_btn = (ImageView)convertView.findViewById(R.id.rankBtn);
            holder.inviteBtn = (TextView)convertView.findViewById(R.id.inviteBtn);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }
        holder.contact.toString();
        holder.contact.setVisibility(View.GONE);
        TelVO vo = list.get(position);
        // A non-empty title is shown above the row, and an empty one hides it.
        if (TextUtils.isEmpty(vo.title))
        {
            holder.alpha.setVisibility(View.GONE);
        }
        else
        {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(vo.title);
        }
        holder.friend_Name.setText(vo.nickname);

        holder.status.setVisibility(View.VISIBLE);
        holder.status.setText(vo.linkname);
        // inviteLayout is hidden here and shown again only in the non-Pixshow branch when
        // invite_count is set.
        holder.inviteLayout.setVisibility(View.GONE);
        if (vo.isPixshow)
        {// 有像秀-->显示关注
            holder.state_btn.setVisibility(View.VISIBLE);
            holder.inviteBtn.setVisibility(View.GONE);
            // With no icon the default bitmap is set directly instead of going through the
            // downloader.
            if (TextUtils.isEmpty(vo.icon))
            {
                holder.friend_Icon.setImageBitmap(defaultIcon);
            }
            else
            {
                this.imageDownloader.download(vo.getIcon(), holder.friend_Icon);
            }
            holder.state_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Relation and id are read from the list at click time rather than from vo, so
                    // a tap sees what earlier taps on the same row changed. The relation must
                    // parse as an integer; this parse runs outside the try block below.
                    final int states = Integer.parseInt(list.get(position).relation);
                    object_userid = list.get(position).id;
                    // The handler is created on the thread handling the click, and post() runs the
                    // Runnable after this onClick returns. So, for a new request, the network
                    // check and request start only after the local relation change below. A
                    // request sent (1) is cancelled, and one received (2) accepted, only from
                    // their dialogs.
                    Handler updateHandler = new Handler();
                    // For 0, 3 or any other value the request is posted: a tap on a row with
                    // relation 3 sends upLookRelation and leaves the row and dialogs untouched.
                    if (states != 1 && states != 2) updateHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!NetworkUtil.isNetworkAvailable(context))
                            {
                                GlobalUtil.shortToast(context, "网络错误，请检查网络!");
                                return;
                            }
                            else
                            {
                                new uplookThread().start();
                            }
                        }
                    });
                    // Relation is updated locally before any server result: 0 becomes 1, 1 becomes
                    // 0 once the request is withdrawn, and 2 becomes 3 once it is accepted. The
                    // branches below still use the old value in states.
                    try
                    {
                        if (states == 0)
                        {
                            list.get(position).setRelation("1");
                        }
                        // One builder serves both dialog branches; for relation 0 it is created
                        // but never shown.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        Handler handler = new Handler();
                        // The refresh is posted, so notifyDataSetChanged runs after this click
                        // returns and the row redraws with relation 1.
                        if (states == 0)
                        {// 关注
                            handler.post(new Runnable()
                            {
                                public void run()
                                {
                                    notifyDataSetChanged();// 刷新listview
                                }
                            });
                        }
                        else if (states == 1)
                        {// 等待验证
                            alertDialog.setTitle("是否取消添加好友？");
                            alertDialog.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            // The request is withdrawn as the other screens do it.
                                            list.get(position).setRelation("0");
                                            // The id is copied into a final local before the
                                            // thread starts, so the request carries this row's id.
                                            final String otherid = list.get(position).id;
                                            if (!NetworkUtil.isNetworkAvailable(context))
                                            {
                                                GlobalUtil.shortToast(context, "网络错误，请检查网络!");
                                            }
                                            else
                                            {
                                                new Thread()
                                                {
                                                    public void run()
                                                    {
                                                        // Sends the signed-in user's id from Global.userInfo
                                                        // together with the other user's id.
                                                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                                                        params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
                                                        params.add(new BasicNameValuePair("otherid", otherid));
                                                        HttpFormUtil.postUrl("allOffRelation", params, "get");
                                                    }
                                                }.start();
                                            }
                                            // The row is redrawn with relation 0 whether or not
                                            // the request was sent.
                                            notifyDataSetChanged();
                                        }
                                    });
                            alertDialog.setNegativeButton("取消", null);
                            alertDialog.create().show();
                        }
                        else if (states == 2)
                        {
                            alertDialog.setMessage("通过请求后，你将和 "
                                    + list.get(position).nickname + " 分享所有照片。");
                            alertDialog.setPositiveButton("通过",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Accepting sets 3 first; uplookThread then sends the
                                            // object_userid this row's tap stored before the
                                            // dialog opened.
                                            list.get(position).setRelation("3");
                                            if (!NetworkUtil.isNetworkAvailable(context))
                                            {
                                                GlobalUtil.shortToast(context, "网络错误，请检查网络!");
                                            }
                                            else
                                            {
                                                new uplookThread().start();
                                            }
                                            // Redrawn with relation 3 even when the network check
                                            // fails and nothing is sent.
                                            notifyDataSetChanged();
                                        }
                                    });
                            alertDialog.setNegativeButton("忽略", null);
                            alertDialog.show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Runs on every bind, so the button's look follows the current relation after each
            // notifyDataSetChanged.
            BussinessUtil.setRelationView(Integer.parseInt(vo.relation), holder.state_btn); // 设置状态图标样式
            holder.friend_Icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The values are read at click time, so the opened screen gets the relation as
                    // changed by earlier taps.
                    IntentUtils.jump2UserPhotoList(context, list.get(position).id, list
                            .get(position).nickname, list.get(position).relation);
                }
            });
        }
        else
        {// 没有像秀-->添加
            holder.friend_Icon.setImageBitmap(defaultIcon);
            // Cleared so a recycled row from a Pixshow contact does not keep its jump to the photo
            // list.
            holder.friend_Icon.setOnClickListener(null);
            holder.state_btn.setVisibility(View.GONE);
            holder.inviteBtn.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(vo.invite_count))
            {
                holder.inviteLayout.setVisibility(View.GONE);
            }
            else
            {
                holder.inviteLayout.setVisibility(View.VISIBLE);
                // An invite_count of "3" shows "邀请名额剩余 3 次"; an empty count hides the whole
                // layout.
                holder.inviteText.setText("邀请名额剩余 " + vo.invite_count + " 次");
            }
            holder.inviteBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The number chooser appears only when the contact has more than one number;
                    // with one or none the tap does nothing.
                    if (list.get(position).getNumber().length > 1)
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle("请选择号码");
                        dialog.setItems(list.get(position).number,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                        dialog.show();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Stored as the row view's tag so recycled rows skip the findViewById lookups.
     */
    private class Holder
    {
        private View contact;
        private TextView alpha;
        private BtnImageView friend_Icon;
        private TextView friend_Name, status, inviteText;
        private TextView inviteBtn;
        private ImageView state_btn;
        private LinearLayout inviteLayout;
    }

    /** 短信发送对象 **/
    @SuppressWarnings("unused")
    private void sendSMS(String phonenumber)
    {
        // The PendingIntent is passed as the sent intent, so InviteFriendActivity is started when
        // the send result is reported; no delivery intent is given and the body is fixed text.
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context,
                InviteFriendActivity.class), 0);
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phonenumber, null, "aaaa", pi, null);
    }

    /**
     * Posts the user's id and object_userid to upLookRelation; the id is taken from the shared
     * field when run executes, not when the thread is created.
     */
    private class uplookThread extends Thread
    {

        public void run()
        {
            super.run();
            List<NameValuePair> queryDataList = new ArrayList<NameValuePair>();
            queryDataList.add(new BasicNameValuePair("userid", Global.userInfo.userid));
            queryDataList.add(new BasicNameValuePair("object_userid", object_userid));
            HttpFormUtil.postUrl("upLookRelation", queryDataList, "get");
        }
    }
}
