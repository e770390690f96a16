package com.pelrotix.apps.ui.activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.AtFriendsVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 照片的详细信息目前包括相机参数照片等信息
 * 
 */
public class PhotoInfoActivity extends CustomListBaseActivity implements
        Runnable {
    private String userid = null;
    /**
     * 0 means a single photo identified by photoid. Any other value means an album, and requests
     * send albumid instead.
     */
    private int albumid;
    private String otherid = null;
    private String photouuid;
    private String photoid = null;
    private List<MessageVO> mList = null;// 存照片信息list mList
    private String pic_description = null;
    /**
     * Index into mList of the photo being acted on. Save, share statistics and EXIF all read mList
     * at this index.
     */
    private int clickPhotoNum = 0;
    private String reportText = null;
    private ContentResolver resolver = null;

    private AtFriendsVO mAtAtFriendsVO = null;
    private FriendsUsersVO mFriendsUsersVO = null;

    /**
     * Set when the whole album is the target. Delete and report check it together with a non-zero
     * albumid.
     */
    private boolean isAllPhotos = false;

    Handler handle;

    private class PhotosInfoAdapter extends CustomListAdapter {
        private Context mContext;
        private String contentForMsg;
        private int theNumForMessageById;
        private String commentUserId;

        private class Holder {
            private LinearLayout linear_for_image = null;
            private LinearLayout image_top_load_bar = null;
            private ProgressBar image_load_bar = null;
            private CustomImageView mphotoimage = null;
            private LinearLayout takephoto_message = null;
            private TextView takephototime = null;
            private TextView takephotoaddress = null;
            private TextView takephotocamera = null;
            private LinearLayout linear_for_photoUser = null;
            private LinearLayout the_photomsg_linear = null;
            private CustomImageView icon_for_user = null;
            private CustomTextView name_for_user = null;
            private Button add_friend_btn = null;
            private LinearLayout btn_for_zan = null;
            private ImageView set_zan_btn = null;
            private TextView set_zan_txt = null;

            private CustomTextView photo_name = null;

            private TextView photo_address_time = null;
            private TextView photo_camear_haiba = null;

            private Button sendmessagebtn = null;

            private LinearLayout linear_for_photoMessage = null;
            private CustomImageView icon_for_message = null;
            private CustomTextView message_for_name = null;

            private TextView house_data_txt = null;
            private TextView house_data_txt2 = null;
            private CustomTextView message_for_messagetxt = null;
            private Button delete_message_btn = null;
            private LinearLayout permessage_item = null;
            private FrameLayout delmessage_item = null;
            private TextView del_house_data_num = null;
            private TextView del_house_data_num2 = null;
            private LinearLayout emptylinear = null;

            private CustomTextView seelimited_txt = null;
            private LinearLayout photo_sound = null;
            private LinearLayout sound_play_btn = null;
            private ImageView playbtn = null;
            private TextView sound_txt = null;
            private ProgressBar gressbar = null;
        }

        /**
         * Posts photo or album actions off the UI thread. chice picks the action: 0 like, 1
         * unlike, 2 update without new text, 3 record a view of otherid, 4 save pic_description.
         * Every request carries userid first; albumid 0 means a single photo, otherwise the album
         * is the target.
         */
        private class threadForPic extends Thread {
            private int chice;

            public threadForPic(int i) {
                chice = i;
            }

            public void run() {
                List<NameValuePair> sotherparams = new ArrayList<NameValuePair>();
                sotherparams
                        .add(new BasicNameValuePair("userid", userid));
                switch (chice) {
                case 0: {
                    sotherparams
                            .add(new BasicNameValuePair("likeuserid", userid));
                    if (albumid == 0) {
                        sotherparams
                                .add(new BasicNameValuePair("photoid", photoid));
                    } else {
                        sotherparams.add(new BasicNameValuePair("albumid",
                                String.valueOf(albumid)));
                    }
                    // The like request is not sent at all when either the photo id or the album
                    // id, as a string, is reported as cached.
                    if (CacheUtil.checkPhotoIdIsCache(photoid)
                            || CacheUtil.checkPhotoIdIsCache(String
                                    .valueOf(albumid))) {
                        break;
                    }
                    HttpFormUtil.postUrl(
                            "insertLike", sotherparams,
                            "get"); // 点赞
                    break;
                }
                case 1: {
                    if (albumid == 0) {
                        sotherparams
                                .add(new BasicNameValuePair("photoid", photoid));
                    } else {
                        sotherparams.add(new BasicNameValuePair("albumid",
                                String.valueOf(albumid)));
                    }
                    HttpFormUtil.postUrl(
                            "allofflike", sotherparams,
                            "get"); // 取消赞
                    break;
                }

                // Hits the same endpoints as case 4 but sends no description or title field, only
                // the user and the target id.
                case 2: {
                    if (albumid == 0) {
                        sotherparams.add(new BasicNameValuePair("photoid",
                                photoid));
                    } else {
                        sotherparams.add(new BasicNameValuePair("albumid",
                                String.valueOf(albumid)));
                    }
                    if (albumid == 0) {
                        HttpFormUtil.postUrl(
                                "photoByDescriptionUpdate",
                                sotherparams, "get");
                    } else {
                        HttpFormUtil.postUrl(
                                "alterAlbumTitle",
                                sotherparams, "get");
                    }

                    break;
                }

                case 3: { // 统计看照片id
                    sotherparams.add(new BasicNameValuePair("object_userid",
                            otherid));
                    HttpFormUtil.postUrl(
                            "upLookRelation", sotherparams,
                            "get");
                    break;
                }
                case 4: {// 编辑图片的简要说明
                    if (albumid == 0) {
                        sotherparams
                                .add(new BasicNameValuePair("photoid", photoid));
                        sotherparams.add(new BasicNameValuePair("description",
                                pic_description));
                        HttpFormUtil.postUrl(
                                "photoByDescriptionUpdate",
                                sotherparams, "get");
                    } else {
                        sotherparams.add(new BasicNameValuePair("albumid",
                                String.valueOf(albumid)));
                        sotherparams.add(new BasicNameValuePair("title",
                                pic_description));
                        HttpFormUtil.postUrl(
                                "alterAlbumTitle",
                                sotherparams, "get");
                    }
                    break;
                }
                }
            }
        }

        /**
         * Sends or deletes comments off the UI thread. chice picks the action: 0 replies to
         * commentUserId, 1 deletes the review numbered theNumForMessageById, 2 comments on one's
         * own photo or album. These adapter fields are read when run() executes, not when the
         * thread is built, so they must be set before start().
         */
        private class threadForMessage extends Thread {
            private int chice;

            public threadForMessage(int i) {
                chice = i;
            }

            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userid", userid));
                switch (chice) {
                case 0: {
                    LogUtil.print("the thread!");
                    if (albumid != 0) {
                        params.add(new BasicNameValuePair("albumid", albumid
                                + ""));
                    } else {
                        // 给某个人发送评论
                        params.add(new BasicNameValuePair("photoid", photoid));
                    }
                    params.add(new BasicNameValuePair("content", contentForMsg));
                    params.add(new BasicNameValuePair("reviewuserid", userid));
                    params.add(new BasicNameValuePair("receiveuserid",
                            commentUserId));
                    // The review is written to the pending-review cache under a fresh uuid before
                    // the request is sent. The cache entry is removed only when the reply is
                    // neither empty nor the exact duplicate string below; on every other outcome
                    // it stays cached.
                    try {
                        String uuid = TimeUtil.getUUID();
                        if (albumid == 0) {
                            CacheUtil.pushReviewNoReviewDB(userid,
                                    commentUserId, userid, contentForMsg,
                                    photoid, 0, 1, uuid, photouuid, "", 0,
                                    mContext);
                        } else {
                            CacheUtil.pushReviewNoReviewDB(userid,
                                    commentUserId, userid, contentForMsg, null,
                                    albumid, 1, uuid, photouuid, "", 0, mContext);
                        }
                        // 发布此条缓存信息的唯一标识给服务器，服务器验证这个唯一标识是否已经发布过了
                        params.add(new BasicNameValuePair("uuid", uuid));
                        String returnValue = HttpFormUtil.postUrl(
                                "revert", params, "get");
                        if (TextUtils.isEmpty(returnValue)) {
                            // 失败的情况
                            break;
                        }
                        if (returnValue.equals("{\"result\":32679}")) {
                            // 同一数据已经发布过啦，不能同时有相同的uuid数据存在
                            break;
                        }
                        CacheUtil.removeReviewFromNoReviewDB(uuid, mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path out of the try, including the early breaks on an
                        // empty or duplicate reply and any caught exception, so the sending flag
                        // is always cleared once this thread ends.
                        Global.isSendMessageIng = false;
                    }
                    break;
                }
                case 1: { // 删评论

                    params.add(new BasicNameValuePair("reviewid",
                            String.valueOf(theNumForMessageById)));
                    HttpFormUtil.postUrl(
                            "deleteReview", params, "get");
                    break;
                }

                case 2: { // 对自己发布的照片进行评论
                    if (albumid == 0) {
                        params.add(new BasicNameValuePair("photoid", photoid));
                    } else {
                        params.add(new BasicNameValuePair("albumid", albumid
                                + ""));
                    }
                    params.add(new BasicNameValuePair("reviewuserid", userid));
                    params.add(new BasicNameValuePair("content", contentForMsg));
                    // Same order as the reply path above: cache first, send with the uuid, and
                    // drop the cache entry only after a usable reply. No receiving user is stored
                    // here, unlike a reply to someone.
                    try {
                        String uuid = TimeUtil.getUUID();
                        if (albumid == 0) {
                            CacheUtil.pushReviewNoReviewDB(userid, null, userid,
                                    contentForMsg, photoid, 0, 0, uuid,
                                    photouuid, "", 0, mContext);
                        } else {
                            CacheUtil.pushReviewNoReviewDB(userid, null, userid,
                                    contentForMsg, null, albumid, 0, uuid,
                                    photouuid, "", 0, mContext);
                        }
                        // 发布此条缓存信息的唯一标识给服务器，服务器验证这个唯一标识是否已经发布过了
                        params.add(new BasicNameValuePair("uuid", uuid));
                        String returnValue = HttpFormUtil.postUrl(
                                "insertReview", params, "get");
                        if (TextUtils.isEmpty(returnValue)) {
                            // 失败的情况
                            break;
                        }
                        if (returnValue.equals("{\"result\":32679}")) {
                            // 同一数据已经发布过啦，不能同时有相同的uuid数据存在
                            break;
                        }
                        CacheUtil.removeReviewFromNoReviewDB(uuid, mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Global.isSendMessageIng = false;
                    }
                    break;
                }
                }
            }
        }
    }

    /*
     * 删除照片，举报照片，(照片分享) (投诉,删除,分享)
     */

    class Post_Server_Thread extends Thread {
        private int i;

        public Post_Server_Thread(int i) {
            this.i = i;
        }

        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Gson gson = new Gson();
            switch (i) {
            case 0: {
                // Whole-album delete happens only when an album is open and isAllPhotos is set.
                // Otherwise only the single photo is deleted, even inside an album.
                if (albumid != 0 && isAllPhotos) {
                    CacheUtil.DelPhoto(PhotoInfoActivity.this, photouuid, albumid
                            + "", true);
                    break;
                }
                CacheUtil.DelPhoto(PhotoInfoActivity.this, photouuid, photoid, false);
                break;
            }
            case 1: {
                params.add(new BasicNameValuePair("userid", userid));
                // The report goes to the album only under the same condition as the delete above;
                // otherwise it names the single photo.
                if (albumid != 0 && isAllPhotos) {
                    params.add(new BasicNameValuePair("albumid", albumid + ""));
                } else {
                    params.add(new BasicNameValuePair("photoid", photoid));
                }
                params.add(new BasicNameValuePair("content", reportText));

                if (albumid != 0 && isAllPhotos) {
                    HttpFormUtil.postUrl(
                            "infromAlbum", params, "get");
                } else {
                    HttpFormUtil
                            .postUrl("inform", params, "get");
                }
                break;
            }

            case 2: { // 保存照片到相册
                // The gallery title is the current millis joined with the photo's create_date and
                // no separator. For example, "1000" and "20" give "100020".
                long time = System.currentTimeMillis();
                String times = String.valueOf(time);
                Bitmap save_bitmap;
                // In album mode the bitmap comes from the entry's photo. For a single photo it
                // comes from mNewPhotoInfoVO.photo.
                if (albumid != 0) {
                    times = times
                            + mList.get(clickPhotoNum).photo.create_date;
                    save_bitmap = mList.get(clickPhotoNum).photo
                            .getPhotoBmp();
                } else {
                    times = times
                            + mList.get(clickPhotoNum).mNewPhotoInfoVO.photo.create_date;
                    save_bitmap = mList.get(clickPhotoNum).mNewPhotoInfoVO.photo
                            .getPhotoBmp();
                }

                Uri uri = Uri
                        .parse(MediaStore.Images.Media
                                .insertImage(
                                        resolver,
                                        save_bitmap,
                                        times,
                                        "this is a houdg test description"));

                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = null;
                String path = null;
                try {
                    // The path is taken from column index 1 of a query with no projection. Any
                    // query failure is swallowed, so path stays null and the EXIF step is skipped.
                    cursor = contentResolver.query(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(1);
                    }
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (null != path) {
                    ExifInterface exifInterface;
                    try {

                        exifInterface = new ExifInterface(path);
                        // TAG_DATETIME is written only when the list entry's photo field is
                        // non-null. The image is already in the gallery either way.
                        if (null != mList && null != mList.get(clickPhotoNum)
                                && null != mList.get(clickPhotoNum).photo) {
                            exifInterface
                                    .setAttribute(
                                            ExifInterface.TAG_DATETIME,
                                            mList.get(clickPhotoNum).photo.create_date
                                                    + "");
                            exifInterface.saveAttributes();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(PhotoInfoActivity.this,
                                "图片保存失败！", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            }
            case 3: {// 给好友分享图集
                // The whole friend selection is sent as one JSON field. The album id is added only
                // in album mode, and the endpoint switches with it.
                String json = gson.toJson(mAtAtFriendsVO);
                params.add(new BasicNameValuePair("userid", userid));
                if (albumid != 0) {
                    params.add(new BasicNameValuePair("albumid", albumid + ""));
                }
                params.add(new BasicNameValuePair("paraList", json));
                try {
                    String requset = "";
                    if (albumid != 0) {
                        requset = HttpFormUtil.postUrl(
                                "albumShare", params,
                                "get");
                    } else {
                        requset = HttpFormUtil.postUrl(
                                "photoInvite", params,
                                "get");
                    }
                    // A result of "0" is success: the chosen friends are stored as recent contacts
                    // and the handler gets message 0. Any other result sends message 1.
                    ResultVO obj = new ResultVO();
                    obj = gson.fromJson(requset, ResultVO.class);
                    if ("0".equals(obj.getResult())) {
                        CacheManageDB mCacheManageDB = new CacheManageDB(
                                PhotoInfoActivity.this);
                        mCacheManageDB.addRecContactItem(mFriendsUsersVO.users);
                        handle.sendEmptyMessage(0);
                    } else {
                        handle.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                }

                break;
            }
            }
        }

    }

    /*
     * 微信分享统计
     */
    private class WEIXIN_STATISTICS_INTERFACE extends Thread {
        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", "weixin"));
            params.add(new BasicNameValuePair("userid", userid));
            // In album mode the statistic is tagged with the id of the photo at clickPhotoNum
            // rather than the album.
            if (albumid == 0) {
                params.add(new BasicNameValuePair("photoid", photoid));
            } else {
                params.add(new BasicNameValuePair("photoid", mList
                        .get(clickPhotoNum).photo.id));
            }
            HttpFormUtil.postUrl("statistics", params,
                    "get");
        }
    }

    class WeiXinLinkThread extends Thread {
        private String url;

        public WeiXinLinkThread(String url) {
            this.url = url;
        }

        public void run() {
            Gson gson = new Gson();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", userid));
            // photoid is always "0" here and albumid is always sent, even when it is 0.
            params.add(new BasicNameValuePair("photoid", "0"));
            params.add(new BasicNameValuePair("albumid", albumid + ""));
            String jsons = HttpFormUtil.postUrl(
                    "weixinLink", params, "get");
            ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);
            // The share is forwarded only when the reply parses and carries a link. The url given
            // to the constructor is passed along unchanged as the second argument.
            if (resultvo != null && resultvo.link != null) {
                sendWebUrlToWeiXinFriend(resultvo.link, url);
            }
        }

    }

}
