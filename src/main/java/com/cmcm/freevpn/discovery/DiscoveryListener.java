/*
 * Callback interface a discovery scan uses to report progress and its final count.
 */
package com.cmcm.freevpn.discovery;

public interface DiscoveryListener {
    public void onScanProgress(int progressNo);
    public void onScanComplete(int totalFoundHostCount);
}
