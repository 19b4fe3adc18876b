/*
 * Downloads the body of a URL as a string over HTTP GET and retries on failure. Each attempt opens
 * a fresh HttpURLConnection, accepts only status codes 200 to 207, and reads the whole body. The
 * finally block releases the connection and the reader. A null result triggers a recursive call
 * with one fewer attempt.
 */
package com.drarivik.cloudconfig.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 通过HTTP协议获取文件（失败重试）
 * 
 * 具体的网络访问操作无法正常处理时可以重试，最多尝试 retryCount 次
 */
public final class HttpFetcher {

    /**
     * HTTP获取文件（失败重试）
     */
    public static String fetchWithRetry(final String urlString,
            final int connectTimeoutMs,
            final int retryCount) {
        String result = null;

        // Bad arguments, or retryCount reaching 0 after the last attempt, end the recursion with
        // null. Example: retryCount 3 gives at most three GET attempts before null is returned.
        if (urlString != null &&
                connectTimeoutMs > 0 &&
                retryCount > 0) {
            HttpURLConnection urlConnect = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlString);
                urlConnect = (HttpURLConnection) url.openConnection();
                urlConnect.setConnectTimeout(connectTimeoutMs);
                urlConnect.setRequestMethod("GET");
                urlConnect.setRequestProperty("Charset", "utf8");
                urlConnect.setUseCaches(false);
                urlConnect.setDoInput(true);
                urlConnect.setDoOutput(false);
                urlConnect.connect();

                // 是否可以继续（响应码 200 到 207 代表可以继续）
                int responseCode = urlConnect.getResponseCode();
                // A status outside 200..207 leaves result null, so it counts as a failure and is
                // retried.
                if (responseCode < HttpURLConnection.HTTP_OK
                        || responseCode > 207) {
                    reader = null;
                } else {
                    StringBuilder sb = new StringBuilder();
                    char[] readBuffer = new char[1024];
                    reader = new BufferedReader(
                            new InputStreamReader(urlConnect.getInputStream()));
                    int index;
                    while ((index = reader.read(readBuffer)) >= 0) {
                        if (index > 0) {
                            sb.append(readBuffer, 0, index);
                        }
                    }
                    // An empty body is treated like a failure and is retried.
                    if (sb.length() > 0) {
                        result = sb.toString();
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a malformed URL, a timeout or a read error, marks the
                // attempt as failed.
                result = null;
            } finally {
                if (urlConnect != null) {
                    try {
                        urlConnect.disconnect();
                        urlConnect = null;
                    } catch (Exception e) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }

            // 失败重试，如果还有机会的话（retryCount > 1）
            if (result == null) {
                result = fetchWithRetry(
                        urlString,
                        connectTimeoutMs,
                        retryCount - 1);
            }
        }

        return result;
    }
}
