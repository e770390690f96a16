// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi.WXWebpageObject): WeChat sharing.
package com.tencent.mm.sdk.openapi;

/** A shared web page, given by its address. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}
}
