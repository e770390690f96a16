/*
 * One weibo platform binding for a user: its platform id, token key and secret, times, switch
 * state, result and bound user info. Fields are public, and the plain accessors cover all of them
 * except userinfo.
 */
package com.pelrotix.apps.bean;

public class WeiboStatusVO {
	public String id;//	是	String	此处的名称总是为id，代表各种平台的名称
	public String token_key;//	是	String	各微博平台授权密码
	public String token_secret;//	是 	String	各微博平台授权密码
	/**
	 * Held as an int, unlike the long times in UserChangeCitys_v260_Item_VO, so it stores whatever
	 * unit the sender uses within int range.
	 */
	public int create_date;//	是	int	开关修改或存储时间
	public int userid;//	是	int	登录账户
	public int switchStatus;//	是	int	0：关闭1：开启
	public int expires_in;//是		int	过期时间
	public int result;//是		int	成功为1
	/**
	 * Has no getter or setter, so it is reached only as a public field.
	 */
	public String userinfo;//绑定的微博用户信息
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getToken_key() {
		return token_key;
	}
	public void setToken_key(String token_key) {
		this.token_key = token_key;
	}
	public String getToken_secret() {
		return token_secret;
	}
	public void setToken_secret(String token_secret) {
		this.token_secret = token_secret;
	}
	public int getCreate_date() {
		return create_date;
	}
	public void setCreate_date(int create_date) {
		this.create_date = create_date;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getSwitchStatus() {
		return switchStatus;
	}
	public void setSwitchStatus(int switchStatus) {
		this.switchStatus = switchStatus;
	}
	public int getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
	
}
