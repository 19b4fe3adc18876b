/*
 * Background service that pings a crash report URL. onHandleIntent runs on the IntentService
 * worker thread, accepts only the report action with a non-empty extra_url, and hands the URL to
 * sendReport. That method issues a plain request with 30-second timeouts and counts only an HTTP
 * 200 response as success.
 */
package com.taltezo.essential.crashlytics;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.taltezo.essential.base.DebugFlags;

import java.net.HttpURLConnection;
import java.net.URL;

public class CrashReportService extends IntentService {
    public CrashReportService() {
        super("CrashReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        // Any other action, or a missing or empty URL, is dropped without a request.
        if ("com.taltezo.essential.crashlytics.report".equals(intent.getAction())) {
            String url = intent.getStringExtra("extra_url");
            if (!TextUtils.isEmpty(url)) {
                sendReport(url);
            }
        }
    }

    /**
     * Returns true only for HTTP 200; timeouts, other status codes or any exception give false.
     */
    private static boolean sendReport(String url) {
        HttpURLConnection connection = null;
        boolean result = false;

        try {
            // getResponseCode below triggers the actual request; with no method set it is a GET.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            if (connection != null) {
                switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    result = true;
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        if (DebugFlags.tracing) {
            new StringBuilder("url:").append(url).append(", result:").append(result);
            DebugFlags.flush();
        }

        return result;
    }
}
