/*
 * Registers or clears a social-network binding for the current user by sending one setWeiboStatus
 * request and, when the server accepts it, mirroring the new state locally. Both post overloads
 * build a single WeiboStatusVO inside a WeiboStatusListVO, serialize it with Gson as the
 * "paraList" form field, and parse the reply into a ResultVO. The request always carries the
 * toggled value of the matching switch in Global.switchvo. On a "0" reply the same switch, any
 * stored expiry and the user preferences are updated. Everything runs synchronously on the
 * caller's thread, including the network call, before the callback fires.
 */
package com.pelrotix.apps.weibo.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.bean.WeiboStatusListVO;
import com.pelrotix.apps.bean.WeiboStatusVO;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboPostUtils {
    /**
     * Each type string picks which Global.switchvo switch, stored expiry and preference slot code
     * (1 to 4) a request uses. Any other value still posts, but sets no switch status and updates
     * nothing locally.
     */
    public static final String TYPE_RENREN = "renren";
    public static final String TYPE_SINA = "sina";
    public static final String TYPE_QZONE = "zone";
    public static final String TYPE_TENCENT = "qq";


    /**
     * The callback always receives a fresh ResultVO whose result is the server's code, or null
     * when the reply could not be parsed or had no result.
     */
    public static void post(final Context context, final String type, final String token, final String token_secret,
                            final String expires_in, final String userinfo, final CallBack callBack)
    {
        ResultVO reslutvo = new ResultVO();
        reslutvo.result = addweibovo(context, type, token, token_secret, expires_in, userinfo);
        callBack.onCallback(reslutvo);
    }
    /**
     * Same flow as the string overload, but fields come from a TokenVO, and isClear sends blank
     * credentials to unbind.
     */
    public static void post(final Context context, final String type, final TokenVO token, final boolean isClear, final CallBack callBack)
    {
        ResultVO reslutvo = new ResultVO();
        reslutvo.result = addweibovo(context, type, token, isClear);
        callBack.onCallback(reslutvo);
    }
    /**
     * Builds the single-entry request from raw strings, sends it, and commits local state only on
     * success; returns the server result code or null.
     */
    private static String addweibovo(final Context context, final String type, final String token, final String token_secret,
                                     final String expires_in, final String userinfo)
    {
        WeiboStatusListVO mWeiboStatusListVO = new WeiboStatusListVO();
        List<WeiboStatusVO> webolist = new ArrayList<WeiboStatusVO>();
        WeiboStatusVO mWeiboStatusVO = new WeiboStatusVO();
        mWeiboStatusVO.id = type;
        // The user id must be a numeric string, or parseInt throws before any request is made.
        mWeiboStatusVO.userid = Integer.parseInt(Global.userInfo.userid);
        mWeiboStatusVO.token_key = token;
        mWeiboStatusVO.token_secret = token_secret;
        mWeiboStatusVO.userinfo = userinfo;
        // The status sent is the inverse of the current switch: a current value of 0 sends 1, and
        // any other value, such as 2, sends 0.
        if(WeiboPostUtils.TYPE_RENREN.equals(type))
        {
            if( Global.switchvo.getWeibo_renrenSwitch() == 0)
            {
                mWeiboStatusVO.switchStatus = 1;
            }
            else
            {
                mWeiboStatusVO.switchStatus = 0;
            }
        }
        else if(WeiboPostUtils.TYPE_SINA.equals(type))
        {
            if( Global.switchvo.getWeibo_sinalSwitch() == 0)
            {
                mWeiboStatusVO.switchStatus = 1;
            }
            else
            {
                mWeiboStatusVO.switchStatus = 0;
            }
        }
        else if(WeiboPostUtils.TYPE_TENCENT.equals(type))
        {
            if( Global.switchvo.weibo_tencentSwitch == 0)
            {
                mWeiboStatusVO.switchStatus = 1;
            }
            else
            {
                mWeiboStatusVO.switchStatus = 0;
            }
        }
        else if(WeiboPostUtils.TYPE_QZONE.equals(type))
        {
            if( Global.switchvo.qzone_switch == 0)
            {
                mWeiboStatusVO.switchStatus = 1;
            }
            else
            {
                mWeiboStatusVO.switchStatus = 0;
            }
        }

        // Null or empty expiry leaves the field at its default. A value outside int range, such as
        // "3000000000", throws here even though the stored copies below are parsed as long.
        if(expires_in!=null && !"".equals(expires_in))
            mWeiboStatusVO.expires_in = Integer.parseInt(expires_in);
        webolist.add(mWeiboStatusVO);
        mWeiboStatusListVO.paraList = webolist;
        Gson gson = new Gson();
        String result = null;
        ResultVO resultvo = new ResultVO();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String json = gson.toJson(mWeiboStatusListVO);
        params.add(new BasicNameValuePair("paraList", json));
        // The reply string is handed straight to Gson. A null or empty reply makes fromJson return
        // null, which the check below turns into a null result.
        String jsons = HttpFormUtil.postUrl("setWeiboStatus", params, "get");
        resultvo = gson.fromJson(jsons, ResultVO.class);
        if(resultvo != null && resultvo.getResult() != null){
            result = resultvo.getResult();
        }
        // Only the exact code "0" commits. The global switch adopts the status that was sent, so
        // the next call toggles back.
        if("0".equals(result)){
            if(WeiboPostUtils.TYPE_RENREN.equals(type))
            {
                Global.switchvo.weibo_renrenSwitch = mWeiboStatusVO.switchStatus;
                // TYPE_RENREN and TYPE_QZONE keep their expiry in Global.switchvo and reset it to
                // 0 when absent. TYPE_SINA reuses the int parsed for the request, and TYPE_TENCENT
                // always stores 0.
                if(expires_in!=null && !"".equals(expires_in))
                    Global.switchvo.renren_expires_in = Long.parseLong(expires_in);
                else
                    Global.switchvo.renren_expires_in = 0;
                BussinessUtil.setUserSharePreferences(mWeiboStatusVO.switchStatus,
                        token, token_secret, Global.switchvo.renren_expires_in, 1, userinfo);
            }
            else if(WeiboPostUtils.TYPE_SINA.equals(type)){
                Global.switchvo.weibo_sinalSwitch = mWeiboStatusVO.switchStatus;
                BussinessUtil.setUserSharePreferences(mWeiboStatusVO.switchStatus,
                        token, token_secret, mWeiboStatusVO.expires_in, 2, userinfo);
            }
            else if(WeiboPostUtils.TYPE_TENCENT.equals(type))
            {
                Global.switchvo.weibo_tencentSwitch = mWeiboStatusVO.switchStatus;
                BussinessUtil.setUserSharePreferences(mWeiboStatusVO.switchStatus,
                        token, token_secret, 0, 3, userinfo);
            }
            else if(WeiboPostUtils.TYPE_QZONE.equals(type))
            {
                Global.switchvo.qzone_switch = mWeiboStatusVO.switchStatus;
                if(expires_in!=null && !"".equals(expires_in))
                    Global.switchvo.qzone_expires_in = Long.parseLong(expires_in);
                else
                    Global.switchvo.qzone_expires_in = 0;
                BussinessUtil.setUserSharePreferences(mWeiboStatusVO.switchStatus,
                        token, token_secret, Global.switchvo.qzone_expires_in, 4, userinfo);
            }
        }
        return result;
    }
    /**
     * Same request and commit sequence as the string overload, with values read from the TokenVO.
     */
    private static String addweibovo(final Context context, final String type, final TokenVO token, final boolean isClear)
    {
        WeiboStatusListVO mWeiboStatusListVO = new WeiboStatusListVO();
        List<WeiboStatusVO> webolist = new ArrayList<WeiboStatusVO>();
        WeiboStatusVO mWeiboStatusVO = new WeiboStatusVO();
        mWeiboStatusVO.id = type;
        mWeiboStatusVO.userid = Integer.parseInt(Global.userInfo.userid);
        // Clearing writes empty strings into the caller's TokenVO itself, so those fields stay
        // blank after the call returns. The switch is still toggled below, so a clear made while
        // the switch is 0 sends a status of 1.
        if(isClear){
            token.token = "";
            token.token_secret = "";
            token.expires_in = "";
        }
        mWeiboStatusVO.token_key = token.token;

        // What token_secret carries differs by type: empty for TYPE_RENREN, the token secret for
        // TYPE_SINA and TYPE_TENCENT, and openId for TYPE_QZONE. When clearing, userinfo comes
        // from the value stored in Global.switchvo for that type; otherwise it comes from the
        // token.
        if(WeiboPostUtils.TYPE_RENREN.equals(type)){
            mWeiboStatusVO.token_secret = "";
            if(isClear) mWeiboStatusVO.userinfo = Global.switchvo.renren_userinfo;
            else mWeiboStatusVO.userinfo = String.valueOf(token.userId);
            if( Global.switchvo.getWeibo_renrenSwitch() == 0)
            {
                mWeiboStatusVO.switchStatus = 1;
            }
            else
            {
                mWeiboStatusVO.switchStatus = 0;
            }
        }else if(WeiboPostUtils.TYPE_SINA.equals(type)){
            mWeiboStatusVO.token_secret = token.token_secret;
            if(isClear) mWeiboStatusVO.userinfo = Global.switchvo.sina_userinfo;
            else mWeiboStatusVO.userinfo =String.valueOf( token.userIdStr);
            if( Global.switchvo.getWeibo_sinalSwitch() == 0)
            {
                mWeiboStatusVO.switchStatus = 1;
            }
            else
            {
                mWeiboStatusVO.switchStatus = 0;
            }
        }
        else if(WeiboPostUtils.TYPE_TENCENT.equals(type))
        {
            mWeiboStatusVO.token_secret = token.token_secret;
            if(isClear) mWeiboStatusVO.userinfo = Global.switchvo.tencent_userinfo;
            else mWeiboStatusVO.userinfo = token.account.getName();
            if( Global.switchvo.weibo_tencentSwitch == 0)
            {
                mWeiboStatusVO.switchStatus = 1;
            }
            else
            {
                mWeiboStatusVO.switchStatus = 0;
            }
        }
        else if(WeiboPostUtils.TYPE_QZONE.equals(type)){
            mWeiboStatusVO.token_secret = token.openId;
            if(isClear) mWeiboStatusVO.userinfo = Global.switchvo.qzone_userinfo;
            else mWeiboStatusVO.userinfo = "";
            if( Global.switchvo.qzone_switch == 0)
            {
                mWeiboStatusVO.switchStatus = 1;
            }
            else
            {
                mWeiboStatusVO.switchStatus = 0;
            }
        }

        // This follows the same expiry rule as the string overload; after a clear the expiry is
        // empty, so the default is kept.
        if(token.expires_in!=null && !"".equals(token.expires_in))
            mWeiboStatusVO.expires_in = Integer.parseInt(token.expires_in);
        webolist.add(mWeiboStatusVO);
        mWeiboStatusListVO.paraList = webolist;
        Gson gson = new Gson();
        String result = null;
        ResultVO resultvo = new ResultVO();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String json = gson.toJson(mWeiboStatusListVO);
        params.add(new BasicNameValuePair("paraList", json));
        String jsons = HttpFormUtil.postUrl("setWeiboStatus", params, "get");
        resultvo = gson.fromJson(jsons, ResultVO.class);
        if(resultvo != null && resultvo.getResult() != null){
            result = resultvo.getResult();
        }
        // On success the preferences receive token.userinfo and token.token_secret from the
        // TokenVO, not the per-type userinfo and token_secret placed in the request.
        if("0".equals(result)){
            if(WeiboPostUtils.TYPE_RENREN.equals(type)){
                Global.switchvo.weibo_renrenSwitch = mWeiboStatusVO.switchStatus;
                if(token.expires_in!=null && !"".equals(token.expires_in))
                    Global.switchvo.renren_expires_in = Long.parseLong(token.expires_in);
                else
                    Global.switchvo.renren_expires_in = 0;

                BussinessUtil.setUserSharePreferences(mWeiboStatusVO.switchStatus, token.token, token.token_secret,
                        Global.switchvo.renren_expires_in, 1, token.userinfo);
            }else if(WeiboPostUtils.TYPE_SINA.equals(type)){
                Global.switchvo.weibo_sinalSwitch = mWeiboStatusVO.switchStatus;
                BussinessUtil.setUserSharePreferences(mWeiboStatusVO.switchStatus, token.token, token.token_secret,
                        mWeiboStatusVO.expires_in, 2, token.userinfo);
            }
            else if(WeiboPostUtils.TYPE_TENCENT.equals(type))
            {
                Global.switchvo.weibo_tencentSwitch = mWeiboStatusVO.switchStatus;
                BussinessUtil.setUserSharePreferences(mWeiboStatusVO.switchStatus, token.token, token.token_secret,
                        0,3, token.userinfo);
            }
            else if(WeiboPostUtils.TYPE_QZONE.equals(type)){
                Global.switchvo.qzone_switch = mWeiboStatusVO.switchStatus;
                if(token.expires_in!=null && !"".equals(token.expires_in))
                    Global.switchvo.qzone_expires_in = Long.parseLong(token.expires_in);
                else
                    Global.switchvo.qzone_expires_in = 0;

                BussinessUtil.setUserSharePreferences(mWeiboStatusVO.switchStatus, token.token, token.token_secret,
                        Global.switchvo.qzone_expires_in, 4, token.userinfo);
            }
        }
        return result;
    }

    /**
     * post implements this interface with a single call, made after the request completes.
     */
    public interface CallBack
    {
        void onCallback(ResultVO result);
    }
}
