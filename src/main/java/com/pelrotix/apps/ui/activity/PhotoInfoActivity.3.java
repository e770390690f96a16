package com.pelrotix.apps.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.bean.PhotoinfoForAlbumVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;
import java.util.List;

/**
 * Share screen for a photo or album; theTurnByWeiboClick routes a chosen share target either to
 * account binding or to CommunityActivity.
 */
public class PhotoInfoActivity extends CustomListBaseActivity implements Runnable {
    /**
     * 0 means the screen shows a lone photo rather than an album. Any other value is sent as the
     * albumid extra.
     */
    private int albumid;
    private String photoid = null;
    private List<MessageVO> mList = null;

    /**
     * Only matters when albumid is not 0. It chooses between sharing one photo of the album and
     * sharing the album itself.
     */
    private boolean isSingle = false;
    /**
     * Position in mList of the photo the user tapped. It must stay below mList.size() whenever
     * albumid is not 0.
     */
    private int clickPhotoNum = 0;
    /**
     * Read only in the album share path to find the cover photo, so it must be loaded before that
     * path runs.
     */
    private PhotoinfoForAlbumVO mPhotoinfoForAlbumVO = null;

    // 提交绑定后的微博授权信息，结果通过 handle 通知（4 成功，5 失败）
    private class POST_WEIBO_STATE_INTERFACE extends Thread {
        private String token_key, token_secret, expires_in, userinfo, type;

        public POST_WEIBO_STATE_INTERFACE(String token_key,
                                          String token_secret, String expires_in, String userinfo,
                                          String type) {
            this.token_key = token_key;
            this.token_secret = token_secret;
            this.expires_in = expires_in;
            this.type = type;
            this.userinfo = userinfo;
        }

        @Override
        public void run() {
            // post is started from this worker thread, so the outcome is sent through handle as a
            // message instead of touching views here.
            WeiboPostUtils.post(PhotoInfoActivity.this, this.type,
                    this.token_key, this.token_secret, this.expires_in,
                    this.userinfo, new WeiboPostUtils.CallBack() {

                        @Override
                        public void onCallback(ResultVO reslutvo) {
                            // Only a result of exactly "0" counts as success. Any other code, or a
                            // null result field, sends 5.
                            if ("0".equals(reslutvo.result))
                                handle.sendEmptyMessage(4);
                            else
                                handle.sendEmptyMessage(5);
                        }
                    });
        }
    }


    /**
     * Index 0 is Sina Weibo, 1 Tencent Weibo, 2 QQ Zone and 3 Renren; any other index does
     * nothing. When that account has no stored token key, a binding dialog is shown instead of
     * sharing, so the user must pick the target again after binding.
     */
    private void theTurnByWeiboClick(int which) {
        switch (which) {
            case 0: {
                // A null or empty key both count as unbound. This check only reads Global.switchvo
                // and does not refresh it, so the next tap after binding still sees the value held
                // there.
                if (Global.switchvo.sina_token_key == null
                        || "".equals(Global.switchvo.sina_token_key)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("绑定");
                    builder.setMessage("还未绑定新浪微博");
                    builder.setPositiveButton("现在绑定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Authorization is not opened without a network. The user only
                                    // gets a toast, and the dialog closes because a button was
                                    // pressed.
                                    if (!NetworkUtil
                                            .isNetworkAvailable(getApplicationContext())) {
                                        GlobalUtil.shortToast(
                                                PhotoInfoActivity.this, "网络错误，请检查网络!");
                                    } else {
                                        // The type number given to WeiboUtils.show does not follow
                                        // the which index: Sina uses 2, Tencent 3, QQ Zone 4 and
                                        // Renren 1. Keep each number paired with its platform when
                                        // reordering cases.
                                        WeiboUtils.show(PhotoInfoActivity.this,
                                                2,
                                                new WeiboUtils.WeiboCallBack() {

                                                    // A failed or cancelled authorization changes
                                                    // nothing and reports nothing, so the user can
                                                    // simply try again.
                                                    @Override
                                                    public void onError() {

                                                    }

                                                    @Override
                                                    public void onCallback(TokenVO token) {
                                                        // The binding is posted only when a token came back.
                                                        // The other TokenVO fields are passed as they are,
                                                        // even if null.
                                                        if (null != token.token)

                                                            new POST_WEIBO_STATE_INTERFACE(
                                                                    token.token,
                                                                    token.token_secret,
                                                                    token.expires_in,
                                                                    String.valueOf(token.userId),
                                                                    "sina").start();

                                                    }
                                                });
                                    }
                                }
                            });
                    // Declining only closes the dialog. No binding state is touched.
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    Intent intentshare = new Intent(PhotoInfoActivity.this,
                            CommunityActivity.class);
                    // albumid 0 means a single photo outside an album. The photoid field is
                    // shared, and the picture comes from mNewPhotoInfoVO of the first entry, so
                    // mList must hold at least one item.
                    if (albumid == 0) {
                        intentshare.putExtra("photoid", photoid);
                        intentshare.putExtra("pic_link",
                                mList.get(0).mNewPhotoInfoVO.photo.getName("hl"));
                    } else {
                        // This is a whole album, so only albumid is sent as the id and no photoid
                        // is sent.
                        if (!isSingle) {
                            intentshare.putExtra("albumid", albumid);
                            for (int i = 0; i < mList.size(); i++) {
                                // The cover id is turned into a String with + "" so it can be
                                // compared with the String photo.id. For example, cover 42 matches
                                // id "42".
                                if ((mPhotoinfoForAlbumVO.getAlbum()
                                        .getCoverphotoid()
                                        + "").equals(mList.get(i).photo.id)) {
                                    intentshare.putExtra("pic_link",
                                            mList.get(i).photo.getName("hl"));
                                    break;
                                }
                            }
                            // clickPhotoNum must be a valid index into mList here, or get throws.
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        } else {
                            // A single photo inside an album is shared by its own id, taken from
                            // the clicked entry.
                            intentshare.putExtra("photoid",
                                    mList.get(clickPhotoNum).photo.id);
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        }
                    }
                    // This is reached only when a token key is present. CommunityActivity receives
                    // photoid or albumid together with pic_link.
                    startActivity(intentshare);
                }

            }
            break;
            case 1: {
                if (Global.switchvo.tencent_token_key == null
                        || "".equals(Global.switchvo.tencent_token_key)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("绑定");
                    builder.setMessage("还未绑定腾讯微博");
                    builder.setPositiveButton("现在绑定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (!NetworkUtil
                                            .isNetworkAvailable(getApplicationContext())) {
                                        GlobalUtil.shortToast(
                                                PhotoInfoActivity.this, "网络错误，请检查网络!");
                                    } else {
                                        WeiboUtils.show(PhotoInfoActivity.this,
                                                3,
                                                new WeiboUtils.WeiboCallBack() {

                                                    @Override
                                                    public void onError() {

                                                    }

                                                    @Override
                                                    public void onCallback(TokenVO token) {
                                                        // For Tencent, the account name is sent as userinfo
                                                        // instead of a numeric user id.
                                                        if (null != token.token)

                                                            new POST_WEIBO_STATE_INTERFACE(
                                                                    token.token,
                                                                    token.token_secret,
                                                                    token.expires_in,
                                                                    token.account
                                                                            .getName(),
                                                                    "qq").start();

                                                    }
                                                });
                                    }
                                }
                            });
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    Intent intentshare = new Intent(PhotoInfoActivity.this,
                            CommunityActivity.class);
                    // This has the same extras layout as the Sina branch. CommunityActivity reads
                    // the same keys whichever platform was chosen.
                    if (albumid == 0) {
                        intentshare.putExtra("photoid", photoid);
                        intentshare.putExtra("pic_link",
                                mList.get(0).mNewPhotoInfoVO.photo.getName("hl"));
                    } else {
                        if (!isSingle) {
                            intentshare.putExtra("albumid", albumid);
                            for (int i = 0; i < mList.size(); i++) {
                                if ((mPhotoinfoForAlbumVO.getAlbum()
                                        .getCoverphotoid()
                                        + "").equals(mList.get(i).photo.id)) {
                                    intentshare.putExtra("pic_link",
                                            mList.get(i).photo.getName("hl"));
                                    break;
                                }
                            }
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        } else {
                            intentshare.putExtra("photoid",
                                    mList.get(clickPhotoNum).photo.id);
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        }
                    }
                    startActivity(intentshare);
                }
            }
            break;
            case 2: {
                if (Global.switchvo.qzone_token_key == null
                        || "".equals(Global.switchvo.qzone_token_key)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("绑定");
                    builder.setMessage("还未绑定QQ空间");
                    builder.setPositiveButton("现在绑定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (!NetworkUtil
                                            .isNetworkAvailable(getApplicationContext())) {
                                        GlobalUtil.shortToast(
                                                PhotoInfoActivity.this, "网络错误，请检查网络!");
                                    } else {
                                        WeiboUtils.show(PhotoInfoActivity.this,
                                                4,
                                                new WeiboUtils.WeiboCallBack() {

                                                    @Override
                                                    public void onError() {

                                                    }

                                                    @Override
                                                    public void onCallback(TokenVO token) {
                                                        // For QQ Zone, openId goes in the token_secret slot
                                                        // and the token's own userinfo is forwarded.
                                                        if (null != token.token)

                                                            new POST_WEIBO_STATE_INTERFACE(
                                                                    token.token,
                                                                    token.openId,
                                                                    token.expires_in,
                                                                    token.userinfo,
                                                                    "zone")
                                                                    .start();

                                                    }
                                                });
                                    }
                                }
                            });
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    Intent intentshare = new Intent(PhotoInfoActivity.this,
                            CommunityActivity.class);
                    if (albumid == 0) {
                        intentshare.putExtra("photoid", photoid);
                        intentshare.putExtra("pic_link",
                                mList.get(0).mNewPhotoInfoVO.photo.getName("hl"));
                    } else {
                        if (!isSingle) {
                            intentshare.putExtra("albumid", albumid);
                            for (int i = 0; i < mList.size(); i++) {
                                if ((mPhotoinfoForAlbumVO.getAlbum()
                                        .getCoverphotoid()
                                        + "").equals(mList.get(i).photo.id)) {
                                    intentshare.putExtra("pic_link",
                                            mList.get(i).photo.getName("hl"));
                                    break;
                                }
                            }
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        } else {
                            intentshare.putExtra("photoid",
                                    mList.get(clickPhotoNum).photo.id);
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        }
                    }
                    startActivity(intentshare);
                }
            }
            break;
            case 3: {
                if (Global.switchvo.renren_token_key == null
                        || "".equals(Global.switchvo.renren_token_key)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("绑定");
                    builder.setMessage("还未绑定人人网");
                    builder.setPositiveButton("现在绑定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (!NetworkUtil
                                            .isNetworkAvailable(getApplicationContext())) {
                                        GlobalUtil.shortToast(
                                                PhotoInfoActivity.this, "网络错误，请检查网络!");
                                    } else {
                                        WeiboUtils.show(PhotoInfoActivity.this,
                                                1,
                                                new WeiboUtils.WeiboCallBack() {

                                                    @Override
                                                    public void onError() {

                                                    }

                                                    @Override
                                                    public void onCallback(TokenVO token) {
                                                        // Renren sends only the token and its expiry, with
                                                        // an empty secret and empty userinfo.
                                                        if (null != token.token)

                                                            new POST_WEIBO_STATE_INTERFACE(
                                                                    token.token,
                                                                    "",
                                                                    token.expires_in,
                                                                    "",
                                                                    "renren")
                                                                    .start();

                                                    }
                                                });
                                    }
                                }
                            });
                    builder.setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } else {
                    Intent intentshare = new Intent(PhotoInfoActivity.this,
                            CommunityActivity.class);
                    // This is the same single-photo and album handling as the other platforms.
                    // mList must be non-empty, and clickPhotoNum must be in range.
                    if (albumid == 0) {
                        intentshare.putExtra("photoid", photoid);
                        intentshare.putExtra("pic_link",
                                mList.get(0).mNewPhotoInfoVO.photo.getName("hl"));
                    } else {
                        if (!isSingle) {
                            intentshare.putExtra("albumid", albumid);
                            for (int i = 0; i < mList.size(); i++) {
                                if ((mPhotoinfoForAlbumVO.getAlbum()
                                        .getCoverphotoid()
                                        + "").equals(mList.get(i).photo.id)) {
                                    intentshare.putExtra("pic_link",
                                            mList.get(i).photo.getName("hl"));
                                    break;
                                }
                            }
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        } else {
                            intentshare.putExtra("photoid",
                                    mList.get(clickPhotoNum).photo.id);
                            intentshare.putExtra("pic_link", mList
                                    .get(clickPhotoNum).photo.getName("hl"));
                        }
                    }
                    startActivity(intentshare);
                }
            }
            break;
            default:
                break;
        }
    }
}
