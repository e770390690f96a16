// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi.IWXAPI): WeChat sharing.
package com.tencent.mm.sdk.openapi;

/** The app's handle on WeChat, made by {@link WXAPIFactory#createWXAPI}. */
public interface IWXAPI {
	/** Registers the app's WeChat app id; true when accepted. */
	boolean registerApp(String appId);

	/** Version of the WeChat API the installed WeChat supports. */
	int getWXAppSupportAPI();

	/** Hands a request to WeChat; true when accepted. */
	boolean sendReq(SendMessageToWX.Req req);
}
