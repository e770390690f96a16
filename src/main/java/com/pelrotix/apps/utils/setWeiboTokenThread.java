/*
 * Posts the given token details for a weibo account type through WeiboPostUtils on a separate
 * thread, discarding the result.
 */
package com.pelrotix.apps.utils;

import android.content.Context;

import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;

/**
 * Title: 微博相关操作
 */
class setWeiboTokenThread extends Thread {

    String token = null;
    String expires_in = null;
    String token_secret = null;
    String type = null;
    String userinfo = null;
    Context context;

    public setWeiboTokenThread(String type, String token, String token_secret, String expires_in,
                               String userinfo, Context context) {
        this.token = token;
        this.expires_in = expires_in;
        this.token_secret = token_secret;
        this.type = type;
        this.userinfo = userinfo;
        this.context = context;
    }

    @Override
    public void run() {

        WeiboPostUtils.post(context,
                type, token,
                token_secret,
                expires_in,
                userinfo
                , new WeiboPostUtils.CallBack() {
            @Override
            public void onCallback(ResultVO resultvo) {

            }
        });
        // Thread.run does nothing here because this thread was not built with a Runnable.
        super.run();
    }
}
