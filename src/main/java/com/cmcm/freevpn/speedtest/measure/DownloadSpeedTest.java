/*
 * Measures download throughput by running worker threads that repeatedly fetch files over HTTP and
 * feed cumulative byte counts into the inherited updateStats. startUploads reloads two URL lists
 * from the bundled speedtest.xml asset, draws a random URL from each list for every worker, and
 * starts one DownloadThread per slot of the inherited workers array. Each thread keeps downloading
 * until cancel sets its stop flag, restarting from its primary URL and falling back to its second
 * URL on failure. It then counts down a latch shared by all workers, so whoever awaits that latch
 * resumes only after every thread has stopped.
 */
package com.cmcm.freevpn.speedtest.measure;

import android.content.res.AssetManager;
import android.util.SparseArray;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class DownloadSpeedTest extends SpeedTestBase implements SpeedProvider {

    DownloadSpeedTest() {
    }

    @Override
    final void init() {
        // The first class element's item urls fill downloadUrls and the second's fill uploadUrls,
        // in document order. Parse and read errors are swallowed, which can leave either list
        // empty or partly filled; an empty list makes hitUrlArray use its built-in URL.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        downloadUrls = new ArrayList<>();
        uploadUrls = new ArrayList<>();
        InputStream stream = null;
        try {
            DocumentBuilder db = factory.newDocumentBuilder();
            AssetManager assetManager = FreeVPNApplication.getInstance().getAssets();
            stream = assetManager.open("speedtest.xml");
            Document dom = db.parse(stream);
            Element docEle = dom.getDocumentElement();
            NodeList nl = docEle.getElementsByTagName("class");
            Element classUpdate = (Element) nl.item(0);
            NodeList itemUpdate = classUpdate.getElementsByTagName("item");
            for (int i = 0; i < itemUpdate.getLength(); i++) {
                Element item = (Element) itemUpdate.item(i);
                downloadUrls.add(item.getAttribute("url"));
            }
            Element classDownload = (Element) nl.item(1);
            NodeList itemDownload = classDownload.getElementsByTagName("item");
            for (int i = 0; i < itemDownload.getLength(); i++) {
                Element item = (Element) itemDownload.item(i);
                uploadUrls.add(item.getAttribute("url"));
            }

        } catch (SAXException | IOException | ParserConfigurationException ignored) {
        } finally {
            IoUtils.closeQuietly(stream);
        }

    }

    /**
     * downloaded counts bytes across every pass and both URLs, so updateStats receives a running
     * total since the thread began.
     */
    private final class DownloadThread extends SpeedWorker {

        private boolean reported = false;
        boolean stopped = false;
        String primaryUrl;
        String fallbackUrl;
        boolean reportProgress;
        private CountDownLatch latch;

        DownloadThread(String primaryUrl, String fallbackUrl, boolean reportProgress, CountDownLatch latch) {
            super();
            this.primaryUrl = primaryUrl;
            this.fallbackUrl = fallbackUrl;
            this.reportProgress = reportProgress;
            this.latch = latch;
        }

        @Override
        public final void run() {
            long downloaded = 0;
            while (!stopped) {
                boolean useFallback = false;
                // Each pass makes up to two attempts: the primary URL first, then the fallback
                // after an IOException or SecurityException. If both fail, the outer loop starts a
                // new pass at the primary.
                for (int attempt = 0; attempt < 2; attempt++) {
                    URL url;
                    HttpURLConnection conn = null;
                    InputStream is = null;

                    try {
                        url = new URL(useFallback ? fallbackUrl : primaryUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        // Both timeouts are 5 s, so a stalled server makes the connect or read
                        // throw, which moves the thread to its fallback URL.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        is = conn.getInputStream();

                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while (!stopped) {
                            bytesRead = is.read(buffer);
                            if (bytesRead == -1) {
                                break;
                            }

                            downloaded += bytesRead;
                            if (reportProgress) {
                                // Only threads built with reportProgress set feed the shared
                                // stats; startUploads passes wifiOnly here.
                                updateStats(System.currentTimeMillis(), downloaded);
                            }

                            if (lowCoreDevice) {
                                try {
                                    Thread.sleep(0);
                                } catch (InterruptedException ex) {
                                }
                            }

                            // Each thread increments activeWorkers once, on its first chunk of
                            // data rather than when it starts.
                            if (!reported) {
                                activeWorkers.incrementAndGet();
                                reported = true;
                            }
                        }
                        // a finished download starts over from the primary URL
                        break;
                    } catch (IOException | SecurityException ignored) {
                        // retry with the fallback URL
                        useFallback = true;
                    } finally {
                        // Runs after a finished stream and after a failure alike, so each attempt
                        // releases its connection before the next one opens.
                        if (conn != null) {
                            conn.disconnect();
                        }
                        IoUtils.closeQuietly(is);
                    }
                }
            }
            // Reached only after cancel, so the latch opens once all threads have stopped.
            latch.countDown();
        }

        @Override
        final void cancel() {
            stopped = true;
        }
    }

    private List<String> downloadUrls;
    private List<String> uploadUrls;

    /**
     * Draws count URLs. Each draw picks an index in a range that shrinks by one, and an index
     * drawn before is redirected to the top index the range had when it was drawn. Example with
     * three URLs and count 2: the first draw of 1 gives URL 1 and maps 1 to 2, so a second draw of
     * 1 gives URL 2. count must not exceed the list size, or the range reaches 0 and nextInt
     * throws. An empty list gives every slot the same built-in URL.
     */
    private static String[] hitUrlArray(int count, List<String> mUrls) {

        final int listSize = mUrls.size();
        final String[] array = new String[count];
        if (listSize > 0) {
            Random random = new Random();
            SparseArray<Integer> map = new SparseArray<>(count);
            for (int i = 0, total = listSize; i < count; i++) {
                int raw = random.nextInt(total);
                Integer position = map.get(raw);

                array[i] = mUrls.get(position != null ? position : raw);
                map.put(raw, --total);
            }
        } else {
            for (int i = 0; i < count; i++) {
                array[i] = "http://download.example/safe/speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat";
            }
        }
        return array;
    }

    private String[] getiniDLU(int Count) {
        return hitUrlArray(Count, downloadUrls);
    }

    private String[] getiniUPU(int Count) {
        return hitUrlArray(Count, uploadUrls);
    }

    @Override
    protected final void startUploads() {
        // One latch count per worker slot, matched by the countDown each DownloadThread makes on
        // exit.
        final int threadCount = workers.length;
        latch = new CountDownLatch(threadCount);
        // The lists are reloaded from the asset on every start, replacing the previous ones.
        init();
        String[] tmpUrls = getiniDLU(workers.length);
        String[] priUrls = getiniUPU(workers.length);
        for (int i = 0; i < workers.length; i++) {
            SpeedWorker thread;
            // Worker i downloads from download-list URL i and falls back to upload-list URL i.
            thread = new DownloadThread(tmpUrls[i], priUrls[i], wifiOnly, latch);
            workers[i] = thread;
            thread.start();
        }
    }
}
