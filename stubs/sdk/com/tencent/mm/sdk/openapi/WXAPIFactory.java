// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): WeChat sharing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the app's WeChat handle. It answers as a phone with WeChat installed does, and keeps
 * every request it is sent in {@link #sentRequests}, in order.
 */
public class WXAPIFactory {
	/** Version answered by getWXAppSupportAPI: the first that can share to the timeline. */
	private static final int SUPPORTED_API = 0x21020001;

	/** Every request accepted by sendReq, oldest first. */
	public static final List<SendMessageToWX.Req> sentRequests =
			Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// Arguments are ignored and nothing reaches WeChat; the real handle passes requests to the
		// installed app.
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public int getWXAppSupportAPI() {
				return SUPPORTED_API;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				sentRequests.add(req);
				return true;
			}
		};
	}
}
