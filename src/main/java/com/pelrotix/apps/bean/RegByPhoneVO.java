/*
 * Single-field result holder; result is a string code, so compare it with equals, e.g.
 * "0".equals(result).
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 手机号注册/绑定/修改手机号的返回结果.result:"0"成功,"1"失败,"401"、"403"等为错误码.
 */
public class RegByPhoneVO implements Serializable {
	public String result;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
