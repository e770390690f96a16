/*
 * Single-field result holder; the code is a string, so compare it with equals, e.g.
 * "0".equals(result).
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;

/**
 * 绑定邮箱的返回结果.result:"0"成功,"1"失败,"401"、"403"、"501"（邮箱已被使用）等为错误码.
 */
public class BindingByEmailVO implements Serializable {
	public String result;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
