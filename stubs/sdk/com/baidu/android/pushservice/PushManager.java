// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager): Baidu push.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds the app to push. Binding keeps the key and answers at once with the bind-result
 * broadcast (action com.baidu.android.pushservice.action.RECEIVE, to the app's own package)
 * carrying method, error_msg and content, whose response_params hold appid, channel_id and
 * user_id. Pushes themselves reach the app as com.baidu.android.pushservice.action.MESSAGE
 * broadcasts with a message_string extra, sent by whoever plays the push server.
 */
public class PushManager {
	/** Notification builders by id. */
	public static final Map<Integer, CustomPushNotificationBuilder> builders =
			new ConcurrentHashMap<Integer, CustomPushNotificationBuilder>();
	public static volatile boolean started;
	public static volatile String apiKey;

	/** Ids the push service gives this install, made once. */
	private static final String channelId = newId();
	private static final String userId = newId();

	/** A random 19-digit id. */
	private static String newId() {
		return String.valueOf(1000000000000000000L
				+ (new Random().nextLong() & Long.MAX_VALUE) % 1000000000000000000L);
	}

	public static void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	/** Starts push for the key and sends the bind result to the app. */
	public static void startWork(Context context, int loginType, String key) {
		// loginType is ignored and the bind result is broadcast at once, with an appid hashed from
		// the key and ids that are random each time the process starts; Baidu's service binds over
		// the network and gets these values from its server.
		apiKey = key;
		started = true;
		try {
			JSONObject params = new JSONObject();
			params.put("appid", String.valueOf((key == null ? 0 : key.hashCode()) & 0x7fffffff));
			params.put("channel_id", channelId);
			params.put("user_id", userId);
			JSONObject content = new JSONObject();
			content.put("response_params", params);
			Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("method", "method_bind");
			intent.putExtra("error_msg", 0);
			intent.putExtra("content", content.toString().getBytes(StandardCharsets.UTF_8));
			context.sendBroadcast(intent);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
