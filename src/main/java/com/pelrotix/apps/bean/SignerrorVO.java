/*
 * Single-flag reply about whether the request's sign counts as logged in.
 */
package com.pelrotix.apps.bean;

public class SignerrorVO{
	public int signerror;	//1为sign不合法（未登录），0为已登录
}
