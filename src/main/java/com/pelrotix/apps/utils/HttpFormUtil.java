/*
 * Builds signed HTTP requests to the app server and returns response bodies as strings. Relative
 * paths get a pix_sign query parameter: an HMACSHA1 signature over Constants.SERVER_URL plus the
 * path and query, keyed with Global.app_key, or with app_key&u_token when a token is used. GET
 * requests and requestGOOGLEGetUrl share one lazily built Commons HttpClient held in static
 * fields. postStr makes a new Apache DefaultHttpClient for each call, and uploadPhoto makes a new
 * Commons client for each call. postUrl picks postStr or getStr by request type, and most methods
 * return null on a non-200 status or an exception.
 */
package com.pelrotix.apps.utils;

import android.net.Proxy;
import android.text.TextUtils;

import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpFormUtil {
	/**
	 * Pool behind the shared client; created once by getHttpClient and never replaced.
	 */
	private static MultiThreadedHttpConnectionManager connectionManager;
	/**
	 * Assigned only inside getHttpClient, so its timeouts, proxy and headers are fixed by
	 * whichever thread first calls that method.
	 */
	private static HttpClient httpclient;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	/**
	 * Created by getHttpClient and attached to each GET in getStr; getStr calls getHttpClient
	 * before using it, so it is never null there.
	 */
	private static DefaultHttpMethodRetryHandler retryHandler;

	/**
	 * Synchronized so that concurrent first calls build one client. Later calls return that same
	 * instance without rechecking the network or the proxy.
	 */
	public synchronized static HttpClient getHttpClient() {
		if (connectionManager == null) {
			connectionManager = new MultiThreadedHttpConnectionManager();
		}

		if (retryHandler == null) {
			retryHandler = new DefaultHttpMethodRetryHandler();

		}
		if (httpclient == null) {
			httpclient = new HttpClient(connectionManager);
			// Pool limits: 5 s to connect, 30 s between reads, and at most 10 connections open in
			// total.
			httpclient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(5000);
			httpclient.getHttpConnectionManager().getParams()
					.setSoTimeout(30000);
			httpclient.getHttpConnectionManager().getParams()
					.setMaxTotalConnections(10);
			httpclient.getHttpConnectionManager().getParams()
					.setTcpNoDelay(true);
			httpclient.getHttpConnectionManager().getParams()
					.setSendBufferSize(DEFAULT_SOCKET_BUFFER_SIZE);
			httpclient.getHttpConnectionManager().getParams()
					.setReceiveBufferSize(DEFAULT_SOCKET_BUFFER_SIZE);

			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			boolean isWifiConnected = NetworkUtil
					.isWifiNetworkAvailable(LvPhotoApplication.getAppContext());

			// The system proxy is applied only on Wi-Fi with a non-empty host, and only when the
			// client is first built.
			if (isWifiConnected && !TextUtils.isEmpty(proxyHost)) {
				httpclient.getHostConfiguration().setProxy(proxyHost, proxyPort);
			}
			List<Header> headers = new ArrayList<Header>();
			headers.add(new Header("User-Agent",
					"android/pixshow Jakarta Commonts-HTTPClient/3.1"));
			headers.add(new Header("Accept", "*/*"));
			headers.add(new Header("Accept-Language", "zh-cn"));
			headers.add(new Header("Accept-Encoding", "gzip"));
			headers.add(new Header("Connection", "keep-alive"));

			// Stored as host default headers, so every method run through this client sends them.
			// Because of the gzip Accept-Encoding header, bodies may arrive compressed, and
			// responseText decompresses them.
			httpclient.getHostConfiguration().getParams()
					.setParameter("http.default-headers", headers);
		}
		return httpclient;
	}

	public static String uploadPhoto(File targetFile, Map<String, String> params,
			String targetURL, String fileParamsName, String userid) {
		// Starts at attempt 0, so a run of non-200 statuses makes at most three requests (attempts
		// 0, 1 and 2).
		return uploadPhoto(targetFile, params, targetURL, fileParamsName, userid, 0);
	}

	private static String uploadPhoto(File targetFile, Map<String, String> params,
			String targetURL, String fileParamsName, String userid, int attempt) {
		// 签名
		String old_targetURL = targetURL;
		try {
			// userid goes in before signing and pix_sign is added after, so the signature covers
			// the path plus userid but not itself. If signing throws, the request still carries
			// userid but has no pix_sign.
			targetURL = targetURL + "?userid=" + userid;
			String pix_sign = HMACSHA1.getSignature(Constants.SERVER_URL
					+ targetURL, Global.app_key + "&" + Global.u_token);
			targetURL = targetURL + "&pix_sign=" + pix_sign;
		} catch (Exception e) {

		}
		LogUtil.print("图片上传请求:" + Constants.SERVER_URL + targetURL);
		LogUtil.print("图片上传参数:" + params);
		LogUtil.print("邀请人 paraList:" + params.get("paraList"));
		LogUtil.print("邀请人 p_userids:" + params.get("p_userids"));
		PostMethod filePost = new PostMethod(Constants.SERVER_URL + targetURL);
		String resultStr = null;
		Part[] parts;
		if (targetFile != null) {
			// One slot for each form field, plus one for the file when present; for example, 2
			// fields and a file give 3 parts, with the file at index 2.
			parts = new Part[params.size() + 1];
		} else {
			parts = new Part[params.size() + 0];
		}
		Iterator<String> it = params.keySet().iterator();
		int n = 0;

		// A new client for each upload, so the shared client's proxy, default headers and 30 s
		// read timeout do not apply here.
		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		while (it.hasNext()) {
			String key = it.next();
			String value = params.get(key);
			// Null values become empty strings so that every field still gets a part and no slot
			// in parts stays null.
			if (value == null) {
				value = "";
			}
			parts[n] = new StringPart(key, value, "UTF-8");
			n++;
		}
		try {
			if (targetFile != null) {
				// The file always takes the last slot, just after the form fields.
				parts[params.size()] = new FilePart(fileParamsName, targetFile);
			}

			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
					.getParams()));
			// Connect timeout of 240 s for this client only.
			client.getHttpConnectionManager().getParams()
					.setConnectionTimeout(240000);
			// Only a non-200 status leads to a retry; an exception is printed and the method
			// returns null.
			int status = client.executeMethod(filePost);
			if (status == 200) {
				resultStr = filePost.getResponseBodyAsString();
				LogUtil.print("图片 上传结果 :" + resultStr);

			} else if (attempt < 2) {
				// Passes the unsigned path so userid and pix_sign are rebuilt rather than appended
				// a second time. A retry's result becomes this call's result.
				resultStr = uploadPhoto(targetFile, params, old_targetURL, fileParamsName,
						userid, attempt + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each level of the retry chain releases its own method after any nested attempt has
			// returned.
			filePost.releaseConnection();
		}

		return resultStr;
	}

	/**
	 * The body of a 200 response. Commons HttpClient 3 does not inflate gzip bodies itself, so
	 * they are decompressed here as UTF-8. Other bodies are read using the response charset.
	 */
	private static String responseText(HttpMethod method) throws IOException {
		// The header match is case-insensitive and substring-based, so "GZIP" or "x-gzip" both
		// take the gzip path.
		if (method.getResponseHeader("Content-Encoding") != null
				&& method.getResponseHeader("Content-Encoding").getValue()
						.toLowerCase().indexOf("gzip") > -1) {
			return GzipUtil.uncompressToString(method.getResponseBody(), "utf-8");
		}
		return method.getResponseBodyAsString();
	}

	/**
	 * Takes a full URL, not a server path, and adds no signature. Parameters are appended to the
	 * query without URL encoding, for example ("a","1"),("b","2") gives url?a=1&b=2. The request
	 * goes out as a POST with no body through the shared client.
	 */
	public static String requestGOOGLEGetUrl(String actionUrl,
			List<NameValuePair> params) {
		String strResult = null;
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				String key = params.get(i).getName();
				String value = params.get(i).getValue();
				if (i == 0) {
					actionUrl += "?" + key + "=" + value;
				} else {
					actionUrl += "&" + key + "=" + value;
				}
			}
		}
		PostMethod filePost = new PostMethod(actionUrl);
		HttpClient client = getHttpClient();

		try {
			int status = client.executeMethod(filePost);
			if (status == 200) {
				strResult = responseText(filePost);
				LogUtil.print("requestGOOGLEGetUrl 成功");

			}
		} catch (Exception e) {
		} finally {
			filePost.releaseConnection();
		}
		return strResult;
	}

	public static String postUrl(String actionUrl, List<NameValuePair> params,
			String requestType) {
		String s = null;
		// requestType must be exactly "post" or "get" (case-sensitive). Any other value, or an
		// empty actionUrl, returns null.
		if (!TextUtils.isEmpty(actionUrl)) {
			if (requestType.equals("post")) {
				s = postStr(actionUrl, params);
			} else if (requestType.equals("get")) {
				s = getStr(actionUrl, params);
			}
		}
		return s;
	}

	public static String postStr(String actionUrl, List<NameValuePair> params) {
		String strResult = null;
		String post_url = null;
		try {
			String pix_sign;
			// With a token, userid comes from Global.userInfo rather than params, and post_url
			// already holds '?', so the check at 239 always appends with '&'. Without a token, for
			// example "login", the path becomes "login?pix_sign=<sig>".
			if (Global.u_token != null) {
				post_url = actionUrl + "?userid=" + Global.userInfo.userid;
				pix_sign = HMACSHA1.getSignature(Constants.SERVER_URL
						+ post_url, Global.app_key + "&" + Global.u_token);
				if (post_url.indexOf('?') > -1) {
					post_url += "&pix_sign=" + pix_sign;
				} else {
					post_url += "?pix_sign=" + pix_sign;
				}
			} else {
				post_url = actionUrl;
				pix_sign = HMACSHA1.getSignature(Constants.SERVER_URL + actionUrl,
						Global.app_key);
				if (post_url.indexOf('?') > -1) {
					post_url += "&pix_sign=" + pix_sign;
				} else {
					post_url += "?pix_sign=" + pix_sign;
				}
			}
		} catch (Exception e) {
		}
		HttpPost httppost = new HttpPost(Constants.SERVER_URL + post_url);
		// A new client for each call, so none of the shared client's pool, proxy or default
		// headers apply.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		LogUtil.print("post请求:" + Constants.SERVER_URL + post_url);
		try {
			// Form fields travel in a UTF-8 url-encoded body, so they are not covered by pix_sign,
			// which signs only the query.
			httppost.setEntity(new UrlEncodedFormEntity(params,
					"utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(response.getEntity());
				LogUtil.print("post请求JSON:" + strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 以“GET”方式发起HTTP请求，取其返回的内容，超时后重试
	 * 
	 * @param actionUrl
	 *            请求的接口地址
	 * @param params
	 *            请求参数
	 * @return
	 */
	@SuppressWarnings("static-access")
	private static String getStr(String actionUrl, List<NameValuePair> params) {
		String strResult = null;
		// sUrl keeps the unsigned path so that each retry re-runs getRequestGETUrl and signs from
		// scratch.
		String sUrl = actionUrl;

		HttpClient httpClient = getHttpClient();
		GetMethod fileGet = null;
		try {
			actionUrl = getRequestGETUrl(actionUrl, params);
			fileGet = new GetMethod(actionUrl);
			// Gives the GET the library's default retry policy for recoverable I/O errors. This is
			// separate from the timeout retries below.
			fileGet.getParams().setParameter("http.method.retry-handler",
					retryHandler);

			// The time taken is used only for the log line.
			long start = System.currentTimeMillis();

			int status = httpClient.executeMethod(fileGet);
			long end = System.currentTimeMillis();
			if (status == 200) {
				strResult = responseText(fileGet);
			} else {
				strResult = null;
			}
			LogUtil.print(sUrl + " (耗时:" + (end - start) + "ms)    get---json:"
					+ strResult.substring(0, strResult.length() > 100 ? 100
							: strResult.length()));

		} catch (ConnectTimeoutException e) {
			// A global counter shared by all calls and read timeouts. Once it passes 2, it is reset
			// to 0 and the request is not retried.
			Constants.CONNECT_TIMEOUT_COUNT++;
			LogUtil.print(sUrl + " get --- ConnectTimeoutException 请求超时 次数:"
					+ Constants.CONNECT_TIMEOUT_COUNT);
			if (Constants.CONNECT_TIMEOUT_COUNT > 2) {
				LogUtil.print("超时次数 超出 设置最大值:" + 2 + " 重新选择代理服务器");
				Constants.CONNECT_TIMEOUT_COUNT = 0;
			} else {
				strResult = getStr(sUrl, params);
			}
		} catch (SocketTimeoutException e) {
			LogUtil.print(sUrl
					+ " get --- SocketTimeoutException 请求超时 次数:"
					+ Constants.CONNECT_TIMEOUT_COUNT);
			// The counter is incremented before the check, so starting from 0 a chain of read
			// timeouts goes 1 (retry), 2 (retry), 3 (reset to 0, return null).
			if (++Constants.CONNECT_TIMEOUT_COUNT > 2) {
				Constants.CONNECT_TIMEOUT_COUNT = 0;
			} else {
				strResult = getStr(sUrl, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// fileGet stays null if building the URL or the GetMethod throws.
			if (fileGet != null)
				fileGet.releaseConnection();
		}
		return strResult;
	}

	/**
	 * 对以“GET”方式发起的HTTP请求取其返回的html内容
	 * 
	 * @param url
	 *            请求的URL
	 * @return
	 */
	public static String getRequestResult(String url) {
		// Uses a plain HttpURLConnection with 30 s timeouts on the URL as given. Lines are joined
		// without separators and read in the platform default charset. A non-200 status returns ""
		// and an exception returns null.
		String result = "";
		try {
			URL searchURL = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) searchURL
					.openConnection();
			httpURLConnection.setConnectTimeout(30000);
			httpURLConnection.setReadTimeout(30000);
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						httpURLConnection.getInputStream());
				BufferedReader reader = new BufferedReader(inputStreamReader,
						DEFAULT_SOCKET_BUFFER_SIZE);
				String tempLine;
				while ((tempLine = reader.readLine()) != null) {
					result = result + tempLine;
				}
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 创建HttpClient客户端.
	 * 
	 * @return
	 */
	private HttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);

		// 注册HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
				80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
				443));

		// 使用线程安全的连接管理来创建HttpClient
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		return new org.apache.commons.httpclient.HttpClient(connectionManager);
	}

	public static String getRequestGETUrl(String actionUrl,
			List<NameValuePair> params) {
		// Values that are null or empty are left out of the query. Keys are appended as given and
		// values are UTF-8 URL-encoded.
		try {
			int haveUserid = 0;
			int appended = 0;
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					String key = params.get(i).getName();
					String value = params.get(i).getValue();
					if (key.equals("userid")) {
						if (!TextUtils.isEmpty(value))
							haveUserid++;
					}
					if (!TextUtils.isEmpty(value)) {
						// appended counts only the pairs that were included, so the first included
						// pair gets '?' even if earlier pairs were skipped.
						if (appended++ == 0) {
							actionUrl += "?" + key + "="
									+ URLEncoder.encode(value, "utf-8");
						} else {
							actionUrl += "&" + key + "="
									+ URLEncoder.encode(value, "utf-8");
						}
					}
				}
			}
			String pix_sign;
			// The token key is used only when a token exists and a non-empty userid parameter was
			// sent. For example, "feed" with [(userid,"7"),(page,"")] signs
			// SERVER_URL+"feed?userid=7" and returns SERVER_URL+"feed?userid=7&pix_sign=<sig>".
			if (Global.u_token != null && haveUserid > 0) {

				pix_sign = HMACSHA1.getSignature(Constants.SERVER_URL + actionUrl,
						Global.app_key + "&" + Global.u_token);
				if (actionUrl.indexOf('?') > -1) {
					actionUrl += "&pix_sign=" + pix_sign;
				} else {
					actionUrl += "?pix_sign=" + pix_sign;
				}
			} else {
				pix_sign = HMACSHA1.getSignature(Constants.SERVER_URL + actionUrl,
						Global.app_key);
				if (actionUrl.indexOf('?') > -1) {
					actionUrl += "&pix_sign=" + pix_sign;
				} else {
					actionUrl += "?pix_sign=" + pix_sign;
				}
			}
		} catch (Exception e) {
			// On an exception, the URL built so far is still returned, possibly without pix_sign.
			e.printStackTrace();
		}
		LogUtil.print("get请求地址: " + Constants.SERVER_URL + actionUrl);
		// Always prefixed with SERVER_URL, so callers pass a relative path.
		return Constants.SERVER_URL + actionUrl;
	}
}
