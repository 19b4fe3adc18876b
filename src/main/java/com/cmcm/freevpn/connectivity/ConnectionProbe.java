/*
 * Checks whether the network reaches the internet by running HTTP probes in the fixed order of
 * PROBES and returning the first non-null result. probeWithFallback picks a start index and calls
 * each probe in turn. Generate204Probe requests a 204 endpoint on a configured host, using its
 * IPv4 address when one resolves; SpeedTestProbe fetches a configured URL and expects a fixed
 * body. Each probe returns a ConnectionResult that carries latency and is flagged NEED_TO_LOGIN
 * for an unexpected answer, DISCONNECTED on failure, or nothing on success.
 */
package com.cmcm.freevpn.connectivity;

import android.content.Context;
import android.os.SystemClock;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.DeviceUtils;
import com.cmcm.freevpn.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import com.taltezo.essential.cloud.CloudConfigReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 链接质量检测选择器
 *
 */
public abstract class ConnectionProbe {
    private static final String TAG = ConnectionProbe.class.getSimpleName();

    /**
     * 探测实现优雅降级
     *
     * @param context Context
     * @return 链接检测结果
     * @throws InterruptedException InterruptedException
     */
    public static ConnectionResult probeWithFallback(Context context)
            throws InterruptedException {
        // The loop always runs at least once, because the start index is 0 or 1 and PROBES has two
        // entries, so this object is always replaced by a probe's return value, which may be null.
        ConnectionResult result = new ConnectionResult();

        // the first probe is skipped when the device check holds
        final int startLevel = DeviceUtils.isChinaMcc(FreeVPNApplication.getInstance()) ? 1 : 0;
        // An interrupt during this short pause propagates to the caller as InterruptedException,
        // which is why the method declares it.
        Thread.sleep(10);
        long ts = System.currentTimeMillis();
        int endLevel = PROBES.length;
        Context applicationContext = context.getApplicationContext();
        for (int level = startLevel; level < endLevel; ++level) {
            final ConnectionProbe probe = PROBES[level];
            result = probe.probe();
            // A null means the probe could not even build its request, as when Generate204Probe
            // hits a MalformedURLException, so the next probe in PROBES is tried instead.
            if (result == null)
                continue;

            if (!result.hasFlag(ConnectionResult.ProbeFlag.NEED_TO_LOGIN)
                    && result.hasFlag(ConnectionResult.ProbeFlag.DISCONNECTED)) {
                boolean wifi = NetworkUtils.isOnWifi(applicationContext);
                if (wifi) {
                    System.currentTimeMillis();
                }
            }
            // Any non-null result ends the search, including DISCONNECTED or NEED_TO_LOGIN ones,
            // so the fallback probe runs only after a null or when the start index skips the first
            // probe.
            break;
        }

        return result;
    }

    /**
     * Order matters because the start index in probeWithFallback indexes this array: 0 is
     * Generate204Probe and 1 is SpeedTestProbe, so reordering changes which probe the device check
     * skips.
     */
    private static final ConnectionProbe[] PROBES = new ConnectionProbe[]{
            new Generate204Probe(),
            new SpeedTestProbe(),
    };

    /**
     * 探测接口实现
     *
     * @return 链接检测结果
     */
    public abstract ConnectionResult probe();


    /**
     * Returns the first IPv4 address in the lookup result, or null when the lookup fails, is
     * denied, or yields only IPv6 addresses; the caller then falls back to the plain host name.
     */
    static InetAddress resolveIpv4(String host) {
        InetAddress result = null;
        try {
            InetAddress addrs[] = InetAddress.getAllByName(host);
            for (InetAddress addr : addrs) {
                if (addr instanceof Inet4Address) {
                    result = addr;
                    break;
                }
            }
        } catch (UnknownHostException e) {
            // ignore
        } catch (SecurityException e) {
            // ignore
        }
        return result;
    }


    /**
     * 利用g204 探测
     */
    private static final class Generate204Probe extends ConnectionProbe {
        @Override
        public final ConnectionResult probe() {
            HttpURLConnection conn = null;
            // elapsedRealtime is monotonic, so the measured latency is not disturbed by wall-clock
            // changes during the request.
            final long ts = SystemClock.elapsedRealtime();
            ConnectionResult ret = new ConnectionResult();
            final String defaultDomain = CloudConfigReader.getString("cm_vpn", "connectivity_probe_host", "clients3.google.com");
            InetAddress addr = resolveIpv4(defaultDomain);
            URL url = null;
            try {
                // When resolution succeeds, the dotted IPv4 literal replaces the host name in the
                // URL; otherwise the configured name is used as is.
                url = new URL("http://"
                        + (addr != null ? addr.getHostAddress() : defaultDomain)
                        + "/generate_204");
            } catch (MalformedURLException e) {
                // Returning null rather than a flagged result tells probeWithFallback to move on
                // to the fallback probe.
                return null;
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so a login page's 302 is seen here instead of the
                // 200 page it points to.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(30000); // too small?
                conn.setReadTimeout(30000); // too small?
                conn.setUseCaches(false);
                // getInputStream sends the request; with HttpURLConnection, a status of 400 or
                // above throws here and ends up flagged DISCONNECTED by the catch below.
                conn.getInputStream(); // send request
                final int response = conn.getResponseCode();
                if (response == 204) {
                    // no flag, only the latency is recorded
                    ret.latencyMs = SystemClock.elapsedRealtime() - ts;
                } else {
                    // Any other status that does not throw, for example 200 or 301, is flagged
                    // NEED_TO_LOGIN; only a 302 also records its Location header as redirectUrl.
                    if (response == 302) {
                        ret.redirectUrl = conn
                                .getHeaderField("Location");
                    }
                    ret.addFlag(ConnectionResult.ProbeFlag.NEED_TO_LOGIN);
                    ret.latencyMs = SystemClock.elapsedRealtime() - ts;

                }
            } catch (Throwable e) {
                // Throwable covers timeouts after the 30 s limits, resolution and I/O errors, and
                // error statuses, all reported as DISCONNECTED with the time spent so far.
                ret.addFlag(ConnectionResult.ProbeFlag.DISCONNECTED);
                ret.latencyMs = SystemClock.elapsedRealtime() - ts;

            } finally {
                if (conn != null) {
                    // Runs on every path, including the error paths, so the connection is released
                    // whatever the outcome.
                    conn.disconnect();
                }
            }
            return ret;
        }
    }


    /**
     * 备用探测
     */
    private static final class SpeedTestProbe extends ConnectionProbe {
        @Override
        public final ConnectionResult probe() {
            long startTime = SystemClock.elapsedRealtime();
            ConnectionResult result = new ConnectionResult();
            HttpClient client = null;
            // The target URL comes from cloud config, with a built-in default when the key is
            // absent.
            HttpGet getSpeedTest = new HttpGet(CloudConfigReader.getString("cm_vpn",
                    "connectivity_probe_fallback_url", "http://speedtest-cdn.example/speedtest/test"));
            try {
                HttpParams params = getSpeedTest.getParams();
                HttpConnectionParams.setConnectionTimeout(params,
                        30 * 1000); // too small?
                HttpConnectionParams.setSoTimeout(params,
                        30 * 1000); // too small?
                // Redirect handling is turned off so that 301 and 302 reach the status checks
                // below rather than being followed.
                params.setParameter("http.protocol.handle-redirects",
                        false);
                getSpeedTest.setHeader("Accept", "*/*");
                getSpeedTest.setHeader("User-Agent", "kwifi Safari");
                client = new DefaultHttpClient(params);
                HttpResponse respone = client
                        .execute(getSpeedTest);
                // A 200 counts as success only when the body is exactly the three characters
                // "0\r\n"; a portal page served with 200, such as an HTML document, fails the
                // length check and is flagged NEED_TO_LOGIN.
                if (respone.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String content = EntityUtils.toString(respone
                            .getEntity());
                    // "0\r\n" for speedtest server
                    if (content == null || content.length() != 3
                            || !content.equals("0\r\n")) {
                        // verification error
                        result.addFlag(ConnectionResult.ProbeFlag.NEED_TO_LOGIN);
                        result.latencyMs = SystemClock.elapsedRealtime()
                                - startTime;
                    } else {
                        result.latencyMs = SystemClock.elapsedRealtime()
                                - startTime;
                    }
                } else if (respone.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP
                        || respone.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    // probe got redirect page
                    result.addFlag(ConnectionResult.ProbeFlag.NEED_TO_LOGIN);
                    result.latencyMs = SystemClock.elapsedRealtime() - startTime;
                } else {
                    // unknown error, disconnect
                    result.addFlag(ConnectionResult.ProbeFlag.DISCONNECTED);
                    // Unlike Generate204Probe, statuses such as 404 or 500 are reported here as
                    // DISCONNECTED, not NEED_TO_LOGIN.
                    result.latencyMs = SystemClock.elapsedRealtime() - startTime;
                }
            } catch (Exception e) {
                // connect failure
                result.addFlag(ConnectionResult.ProbeFlag.DISCONNECTED);
                result.latencyMs = SystemClock.elapsedRealtime() - startTime;
            } finally {
                if (client != null
                        && client.getConnectionManager() != null) {
                    // A new client is built for each call, so its connection manager is shut down
                    // here to free its connections whether or not the request succeeded.
                    client.getConnectionManager().shutdown();
                }
            }
            return result;
        }
    }


}
