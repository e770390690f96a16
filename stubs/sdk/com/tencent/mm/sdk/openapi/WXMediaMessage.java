// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi.WXMediaMessage): WeChat sharing.
package com.tencent.mm.sdk.openapi;

/** A message shared to WeChat: title, description, thumbnail and the shared object. */
public class WXMediaMessage {

	/** What a message carries: a picture or a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** Thumbnail, as encoded image bytes. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
