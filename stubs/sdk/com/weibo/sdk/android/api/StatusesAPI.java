// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.StatusesAPI): posting.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/** Posts Weibo statuses; each post answers the new status. */
public class StatusesAPI extends WeiboAPI {
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Posts a text status at lat/lon. */
	public void update(final String content, final String lat, final String lon,
			final RequestListener listener) {
		// Unlike the SDK, nothing is posted to Weibo; the answer is built here and the token goes
		// unused.
		request(new Runnable() {
			public void run() {
				listener.onComplete(status(content, lat, lon, null));
			}
		});
	}

	/** Posts a status with the picture at file; a missing file fails with onIOException. */
	public void upload(final String content, final String file, final String lat,
			final String lon, final RequestListener listener) {
		request(new Runnable() {
			public void run() {
				if (!new File(file).isFile()) {
					listener.onIOException(new FileNotFoundException(file));
					return;
				}
				// Only the file's name enters the answer; the SDK uploads the picture's contents.
				listener.onComplete(status(content, lat, lon, new File(file).getName()));
			}
		});
	}

	/** The posted status: id, idstr, text, created_at, geo and, with a picture, its name. */
	private static String status(String content, String lat, String lon, String picture) {
		try {
			long id = nextId.incrementAndGet();
			JSONObject status = new JSONObject();
			status.put("id", id);
			status.put("idstr", String.valueOf(id));
			status.put("text", content);
			status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",
					Locale.US).format(new Date()));
			JSONObject geo = new JSONObject();
			geo.put("type", "Point");
			geo.put("coordinates", new JSONArray().put(Double.parseDouble(lat))
					.put(Double.parseDouble(lon)));
			status.put("geo", geo);
			if (picture != null) {
				status.put("pic", picture);
			}
			return status.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
