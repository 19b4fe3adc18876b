/*
 * Picks the lowest-latency upload host and fetches upload URLs for its region.
 * selectFastestEndpoint runs on a background thread. It parses a region-to-host map from cloud
 * config, splits it into groups of four, pings each group on its own PingWorker thread, and waits
 * on a latch for every group. The workers write the winner into the shared bestEndpoint. The run
 * then asks UploadSpeedTester to load URLs, which reaches fetchUploadUrls and sends the winner's
 * region to the cloud service.
 */
package com.cmcm.freevpn.speedtest.measure;

import io.reactivex.Observable;

import com.cmcm.freevpn.cloud.UploadInfoRequest;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.UploadInfo;
import com.cmcm.freevpn.util.SyncLock;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.taltezo.essential.util.BackgroundThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class EndpointSelector {
    /**
     * Shared winner of the latest ping round; PingWorker threads update it under its own monitor,
     * and fetchUploadUrls reads its region.
     */
    static final Endpoint bestEndpoint;

    static {
        bestEndpoint = new Endpoint();
    }

    public static void selectFastestEndpoint() {
        BackgroundThread.post(new Runnable() {
            public final void run() {
                // Only latency is reset, so any positive ping wins; if no ping succeeds, region
                // and address keep the previous winner's values.
                bestEndpoint.latency = Float.MAX_VALUE;
                JSONObject endpointsObject = null;
                try {
                    // Falls back to a built-in map of region names to host names when the config
                    // has no value; a parse failure leaves endpointsObject null.
                    endpointsObject = new JSONObject(CloudConfigReader.getString("cm_vpn", "speedtest_upload_endpoints", "{\"ap-northeast-1\":\"s3-r-w.ap-northeast-1.amazonaws.com\",\"ap-northeast-2\":\"s3-r-w.ap-northeast-2.amazonaws.com\",\"ap-south-1\":\"s3-r-w.ap-south-1.amazonaws.com\",\"ap-southeast-1\":\"s3-r-w.ap-southeast-1.amazonaws.com\",\"ap-southeast-2\":\"s3-r-w.ap-southeast-2.amazonaws.com\",\"eu-central-1\":\"s3-r-w.eu-central-1.amazonaws.com\",\"eu-west-1\":\"s3-r-w.eu-west-1.amazonaws.com\",\"sa-east-1\":\"s3-r-w.sa-east-1.amazonaws.com\",\"us-west-1\":\"s3-r-w.us-west-1.amazonaws.com\",\"us-west-2\":\"s3-r-w.us-west-2.amazonaws.com\",\"us-east-1\":\"s3-1-w.amazonaws.com\"}"));
                } catch (JSONException e) {
                }
                // Null here (unparseable config) skips pinging entirely but still loads URLs
                // below.
                List<Endpoint> endpoints = parseEndpoints(endpointsObject);
                if (endpoints != null) {
                    int threadCount;
                    // Ceiling of size/4, matching the loop below: 11 endpoints give 11/4 = 2
                    // remainder 3, so 3 threads cover indices 0-3, 4-7 and 8-11, the last skipping
                    // the missing index 11. An empty map gives a zero-count latch, so await
                    // returns at once.
                    if (endpoints.size() % 4 == 0) {
                        threadCount = endpoints.size() / 4;
                    } else {
                        threadCount = (endpoints.size() / 4) + 1;
                    }
                    CountDownLatch latch = new CountDownLatch(threadCount);
                    for (int i = 0; i < endpoints.size(); i += 4) {
                        Runnable worker = new PingWorker(i, i + 4, endpoints, latch);
                        new Thread(worker, "upload_ping").start();
                    }
                    try {
                        // Blocks this background thread until every worker has counted down, so
                        // bestEndpoint is settled before URLs are fetched.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Null callback: this only prefetches URLs into UploadSpeedTester's cache, and the
                // fetch uses the region chosen above.
                SpeedTestManager.getInstance().uploadTester.loadUploadUrls(null);
            }
        });
    }

    private static List<Endpoint> parseEndpoints(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // Keys whose value can't be read as a string are skipped, so the list may be shorter than
        // the object.
        List<Endpoint> endpoints = new ArrayList(jsonObject.length());
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String region = (String) it.next();
            try {
                String address = jsonObject.getString(region);
                endpoints.add(new Endpoint(region, address));
            } catch (JSONException e) {
            }
        }
        return endpoints;
    }

    public static ArrayList<String> fetchUploadUrls() {
        UploadInfo result;
        VpnCloudService cloud = VpnCloudService.getInstance();
        String region = bestEndpoint.region;
        // Request for the chosen region, wrapped in the cloud service's retry policy;
        // blockingFirst holds the calling thread until it yields or fails.
        Observable getUrlTask = cloud.applyErrorRetry(Observable.just(SyncLock.LOCK).flatMap(new UploadInfoRequest(cloud, region)));
        try {
            result = (UploadInfo) getUrlTask.blockingFirst();
        } catch (Exception e) {
            result = null;
        }
        // Any failure, including an exception after retries, yields an empty list rather than
        // null, which loadUploadUrls treats as nothing to cache.
        if (result == null || result.getUploadUrls() == null) {
            return new ArrayList();
        }
        return new ArrayList(result.getUploadUrls());
    }

    /**
     * Mutable holder for one host; its fields are public so workers can copy a winner into
     * bestEndpoint field by field.
     */
    static final class Endpoint {
        public String address = "";
        public float latency = 0.0f;
        public String region = "";

        Endpoint() {
        }

        Endpoint(String region, String address) {
            this.region = region;
            this.address = address;
        }

        public final String toString() {
            return "region:" + this.region + ", address:" + this.address + ", latency:" + this.latency;
        }
    }
}
