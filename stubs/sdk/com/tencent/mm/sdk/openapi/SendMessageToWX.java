// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi.SendMessageToWX): WeChat sharing.
package com.tencent.mm.sdk.openapi;

/** Sending a message to WeChat. */
public class SendMessageToWX {

	/** A share request: the message and where it goes. */
	public static class Req {
		/** To one chat. */
		public static final int WXSceneSession = 0;
		/** To the moments timeline. */
		public static final int WXSceneTimeline = 1;

		/** Tag the app uses to recognise the answer. */
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
