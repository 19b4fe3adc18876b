/*
 * Posts a report record's raw bytes to a URL over HTTP on a background thread and tells a listener
 * whether the server accepted them. send wraps the record in an UploadThread and either starts it
 * directly or submits it to the executor when one is set. The thread reads the whole response body
 * and passes it to UploadResult.parse; only a parsed result code of 1 counts as success. The
 * listener's onSuccess or onFailure is then called on that same background thread, after the HTTP
 * connection manager has been shut down.
 */
package com.drarivik.common.kinfoc;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP数据上报器
 */
public final class HttpInfocUploader implements InfocListeners {

    /**
     * Each thread does one upload, with the URL, the record and the callback fixed at
     * construction.
     */
    private final class UploadThread extends Thread {

        private final String url;
        private final ReportRecord record;
        private final Listener listener;

        private UploadThread(String url, ReportRecord record, Listener listener) {
            this.url = url;
            this.record = record;
            this.listener = listener;
        }

        public final void run() {
            HttpClient httpClient = null;
            boolean successful = false;
            try {
                httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                // The record's data bytes are sent unchanged as the POST body.
                post.setEntity(new ByteArrayEntity(record.data));
                HttpResponse res = httpClient.execute(post);
                HttpEntity entity = res.getEntity();
                InputStream in = entity.getContent();
                String resp = "";
                BufferedReader buff = new BufferedReader(
                        new InputStreamReader(in));
                String line;
                // Lines are joined back with CRLF so that parse can split them on the same
                // separator.
                while ((line = buff.readLine()) != null) {
                    resp += line + "\r\n";
                }

                UploadResult result = UploadResult.parse(resp);

                // Any exception, an unparseable body or a result code other than 1 leaves
                // successful false, which the listener sees as a failure.
                successful = (result != null && result.resultCode == UPLOAD_RESULT_SUCCESSFUL);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The connections are released before the listener runs, whether the upload
                // succeeded or threw.
                if (httpClient != null
                        && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            // Errors thrown by the callback are swallowed so they cannot escape the upload thread.
            try {
                if (listener != null) {
                    if (successful) {
                        listener.onSuccess(record);
                    } else {
                        listener.onFailure(record);
                    }
                }
            } catch (Throwable e) {
            }
        }

    }
    
    private static final int UPLOAD_RESULT_SUCCESSFUL = 1;
    
    /**
     * Holds the server's three-line reply: a "[common]" header, then the result code and the
     * server time.
     */
    public static final class UploadResult {

        /**
         * 上报结果，1表示数据上报成功
         */
        public int resultCode = 0;

        /**
         * 服务端时间戳
         */
        public long timestamp = 0;

        /**
         * 示例
         * 
         * <pre>
         * {@code
         * [common]
         * result=1
         * time=...
         * }
         * </pre>
         */
        static UploadResult parse(String response) {
            // Returns null for an empty response or when one of the first three lines lacks its
            // expected prefix. A reply with fewer than three lines gives a result with both fields
            // at 0, which counts as failure. Example: "[common]\r\nresult=1\r\ntime=123\r\n"
            // yields resultCode 1 and timestamp 123. A non-numeric value after "result=" leaves
            // resultCode at 0 but still returns a result.
            UploadResult result = null;
            try {
                if (TextUtils.isEmpty(response)) {
                    return result;
                }
            } catch (Exception e) {
            }

            String[] kvs = response.split("\r\n");

            result = new UploadResult();

            if (kvs != null && kvs.length >= 3) {
                String item = "[common]";
                String name = "";
                String value = "";

                // 第一行[common]
                if (kvs[0].equals(item) == false) {
                    return null;
                }

                // 第二行result=
                item = kvs[1];
                name = "result=";
                if (item.startsWith(name) == false) {
                    return null;
                }
                value = item.substring(name.length()).trim();
                try {
                    result.resultCode = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // 第三行time=
                item = kvs[2];
                name = "time=";
                if (item.startsWith(name) == false) {
                    return null;
                }
                value = item.substring(name.length()).trim();
                try {
                    result.timestamp = Long.parseLong(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

    }

    private ThreadPoolExecutor executor;

    @Override
    public final void send(ReportRecord record, String url, Listener listener) {
        // With no executor each upload gets its own started thread; with one, the Thread object is
        // only run as a submitted task.
        final Thread thread = new UploadThread(url, record, listener);
        if (executor == null) {
            thread.start();
        } else {
            executor.submit(thread);
        }
    }

}
