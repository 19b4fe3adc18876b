/*
 * sync builds a request URL from the server resource, the product key, the stored local_version
 * and device details, fetches it, and saves the JSON through DeepCloudConfigManager. local_version
 * advances and the broadcast goes out only after a successful save, so a failed save is retried on
 * the next sync with the old version. sync is synchronized, so two syncs cannot interleave their
 * read and write of local_version. report posts JSON to the server's /report path and ignores the
 * answer, and getServerUrl finds the server by resource name.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarivik.cloudconfig.facade.CloudConfigFacade;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.drarivik.cloudconfig.storage.CloudConfigPreferences;
import com.drarivik.cloudconfig.util.HttpFetcher;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the config data of the product from the config server. The request carries the version
 * held on the device; the server answers with items only when it has another version. New data is
 * stored, loaded, and announced to every process with the data-change broadcast.
 */
public final class CloudConfigSyncer {
    /**
     * Receivers compare the intent action with this exact string.
     */
    public static final String ACTION_DATA_CHANGE = "com.drarivik.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange";

    private static final CloudConfigSyncer instance = new CloudConfigSyncer();

    public static CloudConfigSyncer getInstance() {
        return instance;
    }

    /** Returns true when new data was stored. */
    public synchronized boolean sync() {
        DeepCloudConfig config = DeepCloudConfig.getInstance();
        Context context = config.context;
        String server = getServerUrl(context);
        // the syncing process has the product key set at start; any other caller builds it the same way
        String product = config.productKey != null ? config.productKey
                : config.prefix + CloudConfigState.getConfigKey() + config.suffix;
        if (context == null || server == null || CloudConfigState.getConfigKey() == null) {
            return false;
        }
        // Empty until the first successful save stores a version.
        String localVersion = CloudConfigPreferences.getInstance().getString("local_version", "");
        String url = Uri.parse(server).buildUpon()
                .appendQueryParameter("product", product)
                .appendQueryParameter("version", localVersion)
                .appendQueryParameter("channel", String.valueOf(CloudConfigFacade.getChannel()))
                .appendQueryParameter("locale", CloudConfigFacade.getLocale())
                .appendQueryParameter("device", CloudConfigFacade.getDeviceId())
                .build().toString();
        String response = HttpFetcher.fetchWithRetry(url, 10000, 3);
        // A null or malformed response throws inside this try and ends as false.
        try {
            JSONObject data = new JSONObject(response);
            String version = data.optString("version", "");
            // Example: local "12" with an answer of "12" plus items returns false; an answer of
            // "13" with no items also returns false.
            if (!data.has("items") || version.equals(localVersion)) {
                return false;
            }
            if (DeepCloudConfigManager.getInstance().save(data)) {
                // Stored only after save succeeds, so a failed save leaves the old version and the
                // next sync asks again.
                CloudConfigPreferences.getInstance().putString("local_version", version);
                // setPackage keeps the broadcast within this app, where each process's
                // CloudDataChangeReceiver reloads.
                context.sendBroadcast(new Intent(ACTION_DATA_CHANGE).setPackage(context.getPackageName()));
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /** Posts a report (JSON text) to the config server's report path. */
    public void report(String json) {
        String server = getServerUrl(DeepCloudConfig.getInstance().context);
        if (server == null || json == null) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server + "/report").openConnection();
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            // setDoOutput must come before getOutputStream so the body can be written.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Reading the status code sends the request and waits for the answer, whose content is
            // discarded.
            connection.getResponseCode();
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The config server address: the host app's string resource "cloud_config_server_url". */
    static String getServerUrl(Context context) {
        if (context == null) {
            return null;
        }
        // getIdentifier returns 0 when the host app defines no such string, which becomes null and
        // makes sync and report return early.
        int id = context.getResources().getIdentifier("cloud_config_server_url", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
