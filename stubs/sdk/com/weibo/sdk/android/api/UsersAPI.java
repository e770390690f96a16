// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.UsersAPI): users/show.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Weibo user profiles. */
public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * Answers the profile of the given uid: id, idstr, screen_name, name, gender,
	 * profile_image_url and description. gender is on the app's numeric scale, -1 meaning not
	 * known, because the app reads it with Integer.valueOf.
	 */
	public void show(final long uid, final RequestListener listener) {
		// Nothing is fetched from Weibo; every field comes from the uid alone.
		request(new Runnable() {
			public void run() {
				try {
					String name = "微博用户" + uid;
					JSONObject user = new JSONObject();
					user.put("id", uid);
					user.put("idstr", String.valueOf(uid));
					user.put("screen_name", name);
					user.put("name", name);
					// Weibo itself answers m, f or n.
					user.put("gender", "-1");
					user.put("profile_image_url", "http://tp1.sinaimg.cn/" + uid + "/50/0/1");
					user.put("description", "");
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
