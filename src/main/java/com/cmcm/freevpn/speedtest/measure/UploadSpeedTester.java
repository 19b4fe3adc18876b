/*
 * Measures upload speed by streaming PUT requests to URLs obtained from the cloud service.
 * loadUploadUrls keeps a cache of URLs, filling it on a worker thread through
 * EndpointSelector.fetchUploadUrls. startUploads waits for that, spreads five UploadWorker threads
 * over the URLs and empties the cache, so the next run fetches again. Each worker writes
 * fixed-size blocks in a loop, reconnecting after any error, until cancelled, then counts down the
 * shared latch.
 */
package com.cmcm.freevpn.speedtest.measure;

import android.os.Build;

import com.cmcm.freevpn.receiver.WorkerThread;
import com.cmcm.freevpn.util.IoUtils;

import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public final class UploadSpeedTester extends SpeedTestBase implements SpeedProvider {
    private final ArrayList<String> uploadUrls;

    UploadSpeedTester() {
        uploadUrls = new ArrayList();
    }

    final void init() {

    }

    /**
     * With cached URLs the callback runs at once on the caller's thread. Otherwise it runs on the
     * worker thread after the fetch, whether or not any URLs came back, and an empty result leaves
     * the cache unchanged.
     */
    final void loadUploadUrls(final UrlsLoadedCallback callback) {
        synchronized (uploadUrls) {
            if (uploadUrls.size() > 0) {
                if (callback != null) {
                    callback.onUrlsLoaded();
                }
                return;
            }
        }
        WorkerThread.getCommon().post(new Runnable() {
            public final void run() {
                ArrayList<String> availableUrls = EndpointSelector.fetchUploadUrls();
                if (availableUrls.size() > 0) {
                    synchronized (uploadUrls) {
                        uploadUrls.clear();
                        uploadUrls.addAll(availableUrls);
                    }
                }
                if (callback != null) {
                    callback.onUrlsLoaded();
                }
            }
        });
    }

    @Override
    protected final void startUploads() {
        final int workerCount = this.workers.length;
        loadUploadUrls(new UrlsLoadedCallback() {
            @Override
            public final void onUrlsLoaded() {
                synchronized (uploadUrls) {
                    int urlCount = uploadUrls.size();
                    if (urlCount > 0) {
                        // One count per worker, so awaitCompletion, which waits on this field,
                        // returns only after all of them exit.
                        latch = new CountDownLatch(workerCount);
                        byte[] payload;
                        try {
                            // One 256 KiB buffer is shared read-only by all workers; a smaller one
                            // is tried if memory runs out.
                            payload = new byte[262144];
                        } catch (OutOfMemoryError e) {
                            payload = new byte[256];
                        }
                        for (int i = 0; i < workerCount; i++) {
                            int urlIndex;
                            // Round-robin: with 2 URLs the five workers use indices 0, 1, 0, 1, 0.
                            if (i < urlCount) {
                                urlIndex = i;
                            } else {
                                urlIndex = i % urlCount;
                            }
                            workers[i] = new UploadWorker(uploadUrls.get(urlIndex), latch, payload);
                            workers[i].start();
                        }
                        // Emptied so the next start fetches fresh URLs rather than reusing these.
                        uploadUrls.clear();
                    } else if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        });
    }

    interface UrlsLoadedCallback {
        void onUrlsLoaded();
    }

    private final class UploadWorker extends SpeedWorker {
        /**
         * Set by cancel from another thread; checked before each block and before each new
         * connection.
         */
        private boolean cancelled;
        /**
         * Makes sure activeWorkers is bumped once per worker, and only after its first block is
         * handed to the stream, so isRunning means some bytes went out.
         */
        private boolean counted;
        private String url = null;
        private CountDownLatch latch = null;
        private byte[] buffer;

        UploadWorker(String url, CountDownLatch latch, byte[] buffer) {
            this.cancelled = false;
            this.counted = false;
            this.url = url;
            this.latch = latch;
            this.buffer = buffer;
        }

        public final void run() {
            long totalBytes = 0L;
            while (!this.cancelled) {
                long startTime = System.currentTimeMillis();
                int blocks = 0;
                HttpURLConnection connection = null;
                BufferedOutputStream bos = null;
                try {
                    connection = (HttpURLConnection) new URL(this.url).openConnection();
                    if (Build.VERSION.SDK_INT >= 19) {
                        // 20480 blocks of 262144 bytes make 5368709120 bytes, the length declared
                        // here. The long overload exists only from API 19, so older devices
                        // declare a single block.
                        connection.setFixedLengthStreamingMode(5368709120L);
                    } else {
                        connection.setFixedLengthStreamingMode(262144);
                    }
                    connection.setDoOutput(true);
                    connection.setRequestMethod("PUT");
                    bos = new BufferedOutputStream(connection.getOutputStream());
                    // Stops after the declared total or on cancel; totalBytes keeps growing across
                    // reconnects, since updateStats expects cumulative counts.
                    while (((long) blocks) < 20480) {
                        if (this.cancelled) {
                            break;
                        }
                        bos.write(this.buffer, 0, 262144);
                        totalBytes += 262144;
                        if (wifiOnly) {
                            updateStats(System.currentTimeMillis(), totalBytes);
                        }
                        // sleep(0) yields the CPU between writes on devices with few cores.
                        if (lowCoreDevice) {
                            try {
                                sleep(0);
                            } catch (InterruptedException sleepError) {
                            }
                        }
                        if (!this.counted) {
                            activeWorkers.incrementAndGet();
                            this.counted = true;
                        }
                        blocks++;
                    }
                    bos.flush();
                    bos.close();
                } catch (Exception e2) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    IoUtils.closeQuietly(bos);
                }
            }
            latch.countDown();
        }

        void cancel() {
            this.cancelled = true;
        }
    }
}
