/*
 * Carries one platform grant as plain public fields that the authorizer fills in and callers read
 * directly. For Sina, userId is the parsed uid, or 0 when the uid will not parse, and userinfo
 * repeats the uid string.
 */
package com.pelrotix.apps.weibo.utils;

/**
 * 第三方平台（新浪微博、腾讯微博、QQ空间、人人网）授权后得到的token及账号信息,
 * 由WeiboUtils.show交给回调,再经WeiboPostUtils提交给服务器.
 */
public class TokenVO {
	public String token;
	public String token_secret;
	//有效期（秒）
	public String expires_in;
	//平台上的用户id（新浪、人人）
	public long userId;
	public String userIdStr;
	//腾讯微博账号
	public Account account;
	//QQ空间openId
	public String openId;
	//保存在本地的用户信息
	public String userinfo;

	/**
	 * 腾讯微博账号,name为账号名.
	 */
	public static class Account {
		public String name;

		public String getName() {
			return name;
		}
	}
}
