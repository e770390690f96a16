// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.FriendshipsAPI): friendships/create.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Weibo follows. */
public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Follows the user of that screen name and answers the followed user, marked as followed. */
	public void create(final String screen_name, final RequestListener listener) {
		// Unlike the SDK, nothing is sent to Weibo; the answer is built locally.
		request(new Runnable() {
			public void run() {
				try {
					JSONObject user = new JSONObject();
					user.put("screen_name", screen_name);
					user.put("name", screen_name);
					user.put("following", true);
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
