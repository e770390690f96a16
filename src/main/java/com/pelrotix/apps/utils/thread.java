/*
 * Tests one server URL by opening a connection; the first test to connect while
 * Constants.isSetFlag is false makes its URL Constants.SERVER_URL.
 */
package com.pelrotix.apps.utils;

import com.pelrotix.apps.base.Constants;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Title: 连接测速
 */
class thread extends Thread {
    String str = "";
    public thread(String str) {
        this.str = str;
    }

    public void run() {
        HttpURLConnection conn = null;
        // 8000 ms is used for both the connect and the read timeout.
        int timeOut = 8000;
        try {
            URL url = new URL(str);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "android");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.connect();
            // Once the flag is set, later successful tests leave SERVER_URL unchanged.
            if (!Constants.isSetFlag) {
                Constants.SERVER_URL = str;
                Constants.isSetFlag = true;
                LogUtil.print("网络使用：" + str);
            }
        } catch (Exception e) {
            // Any exception, not only a timeout, logs this message and leaves the server URL as it
            // was.
            LogUtil.print(str + " 超时:" + timeOut + "ms");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
