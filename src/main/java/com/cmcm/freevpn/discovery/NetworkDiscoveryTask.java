/*
 * Scans the local IPv4 subnet for live hosts as an AsyncTask and reports them to a weakly held
 * DiscoveryListener. The constructor derives the address range from the device's address and
 * prefix length; runScan then sweeps it repeatedly on a fixed thread pool with reachability
 * probes, while a HandlerThread rereads the ARP table every arpTimeout ms. Confirmed hosts go
 * through publishFound, which dedups and counts them in foundHosts and publishes HostItems that
 * onProgressUpdate turns into onScanProgress calls. Scanning ends when both sweep count and time
 * targets are met, or when stop() runs, e.g. after maxHosts hosts.
 */
package com.cmcm.freevpn.discovery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.ConfigReader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class NetworkDiscoveryTask extends AsyncTask {
    /**
     * Fixed pool created in runScan; it is null before that, so stop() and onCancelled check it
     * first.
     */
    private ExecutorService executor;
    public static boolean verbose = false;


    private static boolean tuningEnabled = false;
    /**
     * Set by stop() and by an index failure in runScan; tasks, the sweep loop and the periodic ARP
     * check all return early once it is true.
     */
    boolean stopped;
    /**
     * True only when the pool terminated within the first 5-second wait after the sweeps.
     */
    private boolean finished;
    /**
     * Confirmed hosts excluding the gateway; compared against maxHosts and passed to the listener.
     */
    int foundCount = 0;
    /**
     * startIp and endIp are the inclusive numeric bounds of the scanned range, set in the
     * constructor.
     */
    private long startIp = 0;
    private long endIp = 0;
    private int addressCount = 0;
    /**
     * Next step of the alternating sweep in scanRange: 1 moves down from the base address, 2 moves
     * up. As a field it carries over from one sweep to the next.
     */
    private int sweepDirection = 2;
    /**
     * Addresses already confirmed by publishFound; also the lock for its own reads and writes from
     * pool, handler and UI threads.
     */
    HashSet<String> foundHosts = new HashSet<String>();
    /**
     * The device's own address as a number; scanRange sweeps outward from it and publishFound uses
     * it to recognize self.
     */
    long baseIp;
    private int[] timeouts = new int[] {
            50, 1,
            50, 1,
            50, 1,
            50, 1, 50
    };
    private Object handlerLock = new Object();
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Futures of submitted tasks in submission order; waitForTasks drains it from the head and
     * stop() cancels what remains.
     */
    private LinkedList<Future> pendingTasks = new LinkedList<Future>();
    /**
     * Found-host count at which publishFound calls stop().
     */
    int maxHosts;
    NetworkConfig networkConfig;
    /**
     * Delay in ms between periodic ARP table reads.
     */
    private int arpTimeout = 300; // 300ms

    {
        // With tuning on, the ARP read delay comes from ConfigReader, defaulting to the same 300
        // ms.
        if (tuningEnabled) {
            arpTimeout = (int) ConfigReader.getLong("log.tag.cms.arpcp", 300);
        }
    }

    /**
     * Weak, so a running scan does not keep the listener alive; stop() clears it, after which
     * getListener returns null.
     */
    private WeakReference<DiscoveryListener> listenerRef;
    private Object listenerLock = new Object();

    public static long ipToLong(String addrStr) {
        final String[] ip = addrStr.split("\\.");
        long result = 0;
        for (int i = 0, shift = 24; i < ip.length; i++, shift -= 8) {
            long byteLong = Integer.parseInt(ip[i]) & 0xff;
            result += (byteLong << shift);
        }
        return result;
    }

    /**
     * Reads the network config, starts the ARP handler thread and derives the inclusive scan range
     * from the device's address and prefix length.
     */
    public NetworkDiscoveryTask (int hostCount, DiscoveryListener discoveryListener) {
        maxHosts = hostCount;
        Context context = FreeVPNApplication.getInstance().getApplicationContext();
        listenerRef = new WeakReference<>(discoveryListener);
        networkConfig = new NetworkConfig(context);

        // Starts a fresh "Arp Lookup" HandlerThread whose Handler runs periodicCheck, quitting any
        // earlier one first.
        synchronized(handlerLock) {
            stopHandler();
            handlerThread = new HandlerThread("Arp Lookup");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        baseIp = NetworkConfig.ipToLong(networkConfig.selfIp);
        // With tuning on, a prefix length from ConfigReader replaces the detected one for the
        // whole scan.
        if (tuningEnabled) {
            int cidr = (int) ConfigReader.getLong("log.tag.cms.cidr", networkConfig.prefixLength);
            Log.d("NetworkDiscovery", "cidr:" + cidr + ", orig:" + networkConfig.prefixLength);

            networkConfig.prefixLength = cidr;
        }

        // align is the number of host bits; shifting right and then left by it clears them, giving
        // the network address.
        int align = 32 - networkConfig.prefixLength;

        // Below /31, leave out the network and broadcast addresses.
        if (networkConfig.prefixLength < 31) {
            startIp = (baseIp >> align << align) + 1;
            endIp = (startIp | ((1 << align) - 1)) - 1;
        } else {
            // For /31 and /32, every address in the block is used.
            startIp = (baseIp >> align << align);
            endIp = (startIp | ((1 << align) - 1));
        }

        // Stores the computed bounds as dotted strings in preferences.
        PrefHelper.getInstance().writeValue(
                "network_discovery_ip_start", NetworkConfig.longToIp(startIp));
        PrefHelper.getInstance().writeValue(
                "network_discovery_ip_end", NetworkConfig.longToIp(endIp));

        // loadTimeouts keeps the current array when the config string is empty.
        if (tuningEnabled) {
            timeouts = loadTimeouts();
        }
    }

    /**
     * Parses a comma-separated list of integers from ConfigReader into a new array; a non-numeric
     * entry makes Integer.valueOf throw NumberFormatException.
     */
    private int[] loadTimeouts() {
        String timeoutStr = ConfigReader.getString("log.tag.cms.dcrate", "");
        if (TextUtils.isEmpty(timeoutStr)) {
            return timeouts;
        }

        if (tuningEnabled) {
            Log.d("NetworkDiscovery", "timeouts:" + timeoutStr);
        }

        int[] res;
        String[] timeoutSplit = timeoutStr.split(",");

        int timeoutLen = timeoutSplit.length;
        res = new int[timeoutLen];
        for (int i = 0; i < timeoutLen; i++) {
            res[i] = Integer.valueOf(timeoutSplit[i]);
        }

        return res;
    }

    /**
     * Returns null when there is no reference or the listener has been collected.
     */
    private DiscoveryListener getListener() {
        synchronized(listenerLock) {
            return (listenerRef != null && listenerRef.get() != null ? listenerRef.get() : null);
        }
    }

    /**
     * Drops queued periodicCheck posts and quits the thread; scheduleNext tests handlerThread
     * under the same lock, so nothing is posted after this.
     */
    private void stopHandler() {
        synchronized(handlerLock) {
            if (handlerThread != null) {
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
                handlerThread = null;
            }
        }
    }

    /**
     * The body runs once, guarded by stopped. It can be reached from a pool thread via
     * publishFound, so onScanComplete may arrive off the UI thread. Clearing listenerRef
     * afterwards makes later getListener calls return null, so completion is not reported a second
     * time. It then stops the ARP handler, interrupts pool work, cancels the AsyncTask and cancels
     * each pending future.
     */
    public final void stop() {
        if (stopped == false) {
            stopped = true;
            DiscoveryListener discoveryListener = getListener();
            if (discoveryListener != null) {
                discoveryListener.onScanComplete(foundCount);
            }

            synchronized(listenerLock) {
                if (listenerRef != null) {
                    listenerRef.clear();
                    listenerRef = null;
                }
            }

            stopHandler();
            if (executor != null) {
                executor.shutdownNow();
            }
            if (!isCancelled()) {
                cancel(true);
            }

            synchronized(pendingTasks) {
                for (Future task : pendingTasks) {
                    task.cancel(true);
                }
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // AsyncTask calls this on the UI thread in place of onPostExecute after cancel; it
        // interrupts any running pool work.
        if (executor != null) {
            synchronized (executor) {
                executor.shutdownNow();
            }
        }
        getListener();

        super.onCancelled();
    }
    /*
    ********************************
    Sequential flow run in UI Thread
    ********************************
     */
    @Override
    protected final void onPreExecute () {
        // State is reset before doInBackground; addressCount is the inclusive range size, e.g. .1
        // to .254 gives 254.
        stopped = false;
        finished = false;
        addressCount = (int)(endIp - startIp + 1);
        synchronized(foundHosts) {
            foundHosts.clear();
        }

        getListener();
    }

    @Override
    protected final void onProgressUpdate (Object[] values) {
        // Values are single HostItems from publishPending or publishFound; the listener receives
        // only the running foundCount, not the item.
        HostItem[] hostItem = (HostItem[]) values;
        DiscoveryListener discoveryListener = getListener();

        if (discoveryListener == null) {
            return;
        }

        if (isCancelled() == false  && hostItem != null && hostItem.length > 0 && hostItem[0] != null) {
            int deviceType = hostItem[0].deviceType;
        }

        if (addressCount > 0) {
            discoveryListener.onScanProgress(foundCount);
        }
    }

    @Override
    protected final void onPostExecute (Object result) {
        // Finds a listener only if stop() has not already cleared it.
        DiscoveryListener discoveryListener = getListener();

        if (discoveryListener != null) {
            discoveryListener.onScanComplete(foundCount);
        }
    }

    /*
    ********************************
    Parallel flow run in Non-UI thread
    ********************************
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Returns null; runScan does all the work on the AsyncTask background thread.
        return runScan();
    }

    /**
     * Publishes a placeholder HostItem (type 3) for an address not yet in foundHosts, without
     * adding it there or changing foundCount.
     */
    private void publishPending(String host) {
        synchronized(foundHosts) {
            if (foundHosts.contains(host)) return;
        }
        HostItem hostItem = new HostItem(host);
        publishProgress(new HostItem[] { hostItem });
    }

    private void publishFound(String host, String mac, int time, String action) {
        if (stopped) return;
        // The check and insert share one synchronized block, so two threads reporting the same
        // address publish it once.
        synchronized (foundHosts) {
            if (foundHosts.contains(host)) return;
            foundHosts.add(host);
            foundCount++;
        }

        long ipValue = ipToLong(host);
        int deviceType = 2;
        // Type 0 for the device's own address; the gateway gets type 1 and is taken back out of
        // foundCount, so it never counts toward maxHosts.
        if (baseIp == ipValue) {
            deviceType = 0;
        } else if (networkConfig.gatewayIpValue == ipValue) {
            deviceType = 1;
            foundCount--; // don't count the gateway
        }
        String hostname = null;
        try {
            // getCanonicalHostName returns the address text when no name resolves, which is then
            // stored as an empty name; a lookup failure leaves null.
            hostname = InetAddress.getByName(host).getCanonicalHostName();
            if (hostname.equals(host)) hostname = "";
        } catch (UnknownHostException e) {
            hostname = null;
        }

        HostItem hostItem = new HostItem(host, ipValue, mac, hostname, deviceType, time);
        HostItem.initialize();

        if (verbose) {
            Log.d("NetworkDiscovery", "publish - " + action + ", host:" + hostItem);
        }

        publishProgress(new HostItem[] { hostItem });

        // Shut down as soon as we find enough devices
        if (foundCount >= maxHosts) {
            // foundCount includes this host, so with maxHosts 5 the scan stops right after the
            // fifth non-gateway host.
            stop();
        }
    }

    /**
     * Probes one address with InetAddress.isReachable within timeout ms, skipping it when stopped
     * or already found; the task publishes only when the lookup or probe throws IOException, and
     * then as a pending entry.
     */
    private class ProbeTask implements Runnable {
        String host;
        int timeout;

        ProbeTask(String host, int timeout) {
            this.host = host;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            if (stopped) return;

            synchronized (foundHosts) {
                if (foundHosts.contains(host)) return;
            }

            if (verbose) {
                Log.d("NetworkDiscovery", " check " + host);
            }
            try {
                InetAddress address = InetAddress.getByName(host);

                if (!stopped) address.isReachable(timeout);
            } catch (IOException e) {
                publishPending(host);
            }
        }
    }

    /**
     * Probes with a timeout of 0, then reads the address's MAC from ArpTable; any MAC other than
     * all zeros confirms the host through publishFound, otherwise it is published as pending.
     * runScan uses it for the gateway.
     */
    private final class ArpCheckTask extends ProbeTask {

        ArpCheckTask(String host) {
            super(host, 0);
        }

        @Override
        public void run () {
            // super.run may return early for an already found host, but the ARP read below still
            // runs and publishFound drops the duplicate.
            super.run();

            String mac = ArpTable.getMac(host);
            if (!"00:00:00:00:00:00".equals(mac)) {
                publishFound(host, mac, timeout , "found after check port");
            } else {
                publishPending(host);
            }
        }
    }

    // Helper methods run inside doInBackground() ---------------------------------------------
    private void scanRange(int timeout) {
        // If the base address is outside the range, iterate linearly
        if (baseIp > endIp || baseIp < startIp) {
            // Submits one probe per address in ascending order, ending early once stopped.
            for (long i = startIp; i <= endIp && !stopped; i++) {
                String host = NetworkConfig.longToIp(i);
                submitProbe(host, timeout);
            }
            return;
        }

        // Alternate outward from the base IP address in both directions
        long backCount = baseIp;
        // The range start is submitted first on its own, so the loop below issues the remaining
        // addressCount - 1 probes.
        long fwdCount = baseIp + 1;
        String fwdHost = NetworkConfig.longToIp(startIp);
        submitProbe(fwdHost, timeout);

        // Example with base .10 in .1 to .254 and direction 2: the order is .1, .11, .10, .12, .9,
        // .13 and so on. Once backCount reaches startIp the sweep only moves up; once fwdCount
        // passes endIp it only moves down.
        for(int i = 0; i < addressCount - 1 && !stopped; i++) {
            if (backCount <= startIp) {
                sweepDirection = 2;
            } else if (fwdCount > endIp) {
                sweepDirection = 1;
            }

            if (sweepDirection == 1) {
                fwdHost = NetworkConfig.longToIp(backCount);
                submitProbe(fwdHost, timeout);
                backCount--;
                sweepDirection = 2;
            } else if (sweepDirection == 2) {
                fwdHost = NetworkConfig.longToIp(fwdCount);
                submitProbe(fwdHost, timeout);
                fwdCount++;
                sweepDirection = 1;
            }
        }
    }

    private void arpScan() {
        // Submits a publishFound task for each current ARP entry while the pool is running;
        // publishFound drops addresses already found. These futures join pendingTasks, so
        // waitForTasks also waits on them.
        for (ArpEntry entry : ArpTable.getEntries()) {
            final String ip = entry.ip;
            final String mac = entry.mac;
            if (stopped) break;
            if (!executor.isShutdown()) {
                submitTask(new Runnable() {
                    @Override
                    public void run() {
                        publishFound(ip, mac, 0,"found using arp");
                    }
                });
            }
        }
    }

    /**
     * Runs on the "Arp Lookup" thread and reposts itself every arpTimeout ms until the scan is
     * finished or stopped, or stopHandler removes it.
     */
    private Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            arpScan(); // look for any new hosts
            if (finished)  return;
            if (stopped) return;
            scheduleNext(arpTimeout);
        }
    };

    /**
     * Posts only while the handler thread exists, under the same lock stopHandler uses.
     */
    private void scheduleNext(int delay) {
        synchronized(handlerLock) {
            if (handlerThread != null) {
                handler.postDelayed(periodicCheck, delay);
            }
        }
    }

    private Void runScan () {
        android.os.Process.getThreadPriority(0);

        long starttime = System.currentTimeMillis();
        // Scan only while there is a listener to publish results to
        DiscoveryListener discoveryListener = getListener();
        // Without a listener the scan is skipped and null is returned at once.
        if (discoveryListener != null) {

            if (tuningEnabled) {
                Log.d("NetworkDiscovery","--< START >--- start=" + NetworkConfig.longToIp(startIp) +", end=" + NetworkConfig.longToIp(endIp)+", length=" + addressCount);
            }

            int threadCount = 10;
            if (tuningEnabled) {
                threadCount = (int) ConfigReader.getLong("log.tag.cms.wt", 10);
                Log.d("NetworkDiscovery", "thread number:" + threadCount + ", arp checking time:" + arpTimeout);
            }

            // Ten pool threads by default, named "NetDiscovery", with normal priority 5.
            executor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "NetDiscovery");
                    thread.setPriority(5);
                    return thread;
                }
            });

            final String selfIp = networkConfig.selfIp;
            if (!executor.isShutdown()) {
                // Confirms the device's own address first, with the MAC from ArpTable.getSelfMac,
                // so it appears as type 0.
                submitTask(new Runnable() {
                    @Override
                    public void run() {
                        String selfMac = ArpTable.getSelfMac(selfIp);
                        publishFound(selfIp, selfMac, 0,"check self");
                    }
                });
            }

            // update arp every arpTimeout
            scheduleNext(0);

            try {
                String gatewayIp = networkConfig.gatewayIp;
                if (!executor.isShutdown()) {
                    // The gateway is checked through ARP right away; publishFound marks it type 1.
                    submitTask(new ArpCheckTask(gatewayIp));
                }
                int timeout = 50;
                if (tuningEnabled) {
                    timeout = (int) ConfigReader.getLong("log.tag.cms.ct", -1);
                    if (timeout < 0) {
                        timeout = 1 << (networkConfig.prefixLength - 20 >= 0 ? networkConfig.prefixLength - 20 : 0);
                    }
                } else {
                    // Probe timeout doubles for each prefix bit beyond /20: /24 gives 1 << 4 = 16
                    // ms, while /20 or wider gives 1 ms.
                    timeout = 1 << (networkConfig.prefixLength - 20 >= 0 ? networkConfig.prefixLength - 20 : 0);
                }

                int scanCount = -1;
                if (tuningEnabled) {
                    scanCount = (int) ConfigReader.getLong("log.tag.cms.sc", -1);
                }
                if (scanCount < 0) {
                    // Minimum sweep count keyed on host bits: /24 (8 bits) gives 10, /20 gives 8.
                    // Outside 8 to 15 host bits, a prefix of /16 or longer gets 2 and a shorter
                    // one 50, e.g. /28 gives 2.
                    switch (32 - networkConfig.prefixLength) {
                        case 8:
                            scanCount = 10;
                            break;
                        case 9:
                            scanCount = 11;
                            break;
                        case 10:
                            scanCount = 12;
                            break;
                        case 11:
                            scanCount = 13;
                            break;
                        case 12:
                            scanCount = 8;
                            break;
                        case 13:
                            scanCount = 5;
                            break;
                        case 14:
                            scanCount = 4;
                            break;
                        case 15:
                            scanCount = 3;
                            break;
                        default:
                            if (networkConfig.prefixLength >= 16)
                                scanCount = 2;
                            else
                                scanCount = 50;
                            break;
                    }
                }

                long scanPeriod = -1;
                if (tuningEnabled) {
                    scanPeriod = ConfigReader.getLong("log.tag.cms.sp", -1);
                }
                if (scanPeriod < 0) {
                    // Minimum scan time in ms, keyed the same way: /24 gives 20000 and /20 gives
                    // 40000; outside 8 to 15 host bits, 16 or more host bits give 60000 and fewer
                    // give 10000.
                    switch (32 - networkConfig.prefixLength) {
                        case 8:
                            scanPeriod = 20000;
                            break;
                        case 9:
                            scanPeriod = 20000;
                            break;
                        case 10:
                            scanPeriod = 30000;
                            break;
                        case 11:
                            scanPeriod = 30000;
                            break;
                        case 12:
                            scanPeriod = 40000;
                            break;
                        case 13:
                            scanPeriod = 40000;
                            break;
                        case 14:
                            scanPeriod = 50000;
                            break;
                        case 15:
                            scanPeriod = 50000;
                            break;
                        default:
                            if (32 - networkConfig.prefixLength >= 16)
                                scanPeriod = 60000;
                            else
                                scanPeriod = 10000;
                            break;
                    }
                }
                if (tuningEnabled) {
                    Log.d("NetworkDiscovery", "timeout:" + timeout + ", targetCount:" + scanCount + ", targetTime:" + scanPeriod);
                }
                // Deadline for the sweep loop, which continues while either the sweep count or
                // this deadline is unmet, so a /24 runs at least 10 sweeps and at least 20
                // seconds.
                long outTime = scanPeriod + System.currentTimeMillis();

                int count = 0;
                // Sweep until both the target count and the target time are reached
                while (count < scanCount || System.currentTimeMillis() < outTime) {
                    long rangeStartTime = System.currentTimeMillis();

                    scanRange(timeout);
                    count++;
                    // If we got all the hosts, no need to try again
                    if (stopped) break;

                    // Blocks until every future so far, including ARP, self and gateway tasks, has
                    // finished before the next sweep starts.
                    waitForTasks();
                    if (stopped) break;

                    long rangeEndTime = System.currentTimeMillis();
                    if (tuningEnabled) {
                        Log.d("NetworkDiscovery", "count:" + count + ", time pass:" + (rangeEndTime - rangeStartTime));
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index failure during the sweeps ends scanning through the stopped flag,
                // without notifying or clearing the listener.
                stopped = true;
            }

            if (tuningEnabled) {
                Log.d("NetworkDiscovery", "Execution done");
            }
            // Periodic reads stop before the final ARP read, so no arpScan runs after it.
            stopHandler();
            // No more handlers will be posted, can do final ARP scan here.
            arpScan();

            // Lets queued tasks finish; if they are still running after 5 s, they are interrupted
            // and the pool gets up to 2 s more. finished is set only when the first wait succeeds.
            executor.shutdown();

            try{
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)){
                    executor.shutdownNow();
                    executor.awaitTermination(2, TimeUnit.SECONDS);
                } else {
                    finished = true;
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                // Restores the interrupt flag for the AsyncTask thread.
                Thread.currentThread().interrupt();
            }
        }
        if(tuningEnabled) {
            Log.d("NetworkDiscovery", "total time: " + (System.currentTimeMillis() - starttime) + " ms"+" (force stop: " + stopped+")");
        }
        return null;
    }

    private void submitProbe(String host, int timeout) {
        // Skips submission once the pool is shut down, e.g. after stop().
        if (executor.isShutdown()) return;
        submitTask(new ProbeTask(host, timeout));
    }

    private void submitTask(Runnable task) {
        try {
            Future future = executor.submit(task);
            synchronized(pendingTasks) {
                pendingTasks.add(future);
            }
        } catch (RejectedExecutionException e) {
            // Do nothing if the task has been rejected
        }
    }

    // Wait for tasks in the order they were submitted, popping them off as they complete.
    private void waitForTasks() {
        // The head is taken under the lock but waited on outside it, so other threads can keep
        // adding futures meanwhile; the loop ends only when the list is empty.
        Future task;
        while (true) {
            synchronized (pendingTasks) {
                // The head future is removed once get() returns or the task has failed, so only an
                // interrupted wait retries the same task.
                if (pendingTasks.size() == 0) break;
                else task = pendingTasks.getFirst();
            }
            try {
                task.get();
                synchronized(pendingTasks) {
                    pendingTasks.removeFirst();
                }
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                // A task that threw is treated as done and dropped.
                synchronized(pendingTasks) {
                    pendingTasks.removeFirst();
                }
            }
        }
    }
}
