/*
 * Records scan findings as a long bit mask. addItem ORs an item's bit into resultBits, hasItem and
 * hasResults test that mask, and toString lists every item whose bit is set after the hex mask.
 */
package com.cmcm.freevpn.net;

public final class ProtectScanResults {
    public long dc;
    // Bit mask of the ResultItem bits that have been found
    private long resultBits = 0;
    private boolean marked = false;
    private final android.support.v4.util.ArrayMap<Long, String> ds = new android.support.v4.util.ArrayMap<Long, String>();
    private boolean handled = false;


    String summary;

    public final boolean hasItem(ResultItem item) {
        return (resultBits & item.bit) != 0;
    }

    public final boolean hasResults() {
        return resultBits != 0;
    }

    public final void addItem(ResultItem item) {
        resultBits |= item.bit;
    }

    @Override
    public final String toString() {
        // For example, mask 0x5 yields "result: 0x5, DISCONNECTED, PUBLIC_WIFI".
        StringBuilder sb = new StringBuilder("result: 0x").append(Long.toHexString(resultBits));
        for (ResultItem item : ResultItem.values()) {
            if (hasItem(item)) {
                sb.append(", ").append(item.toString());
            }
        }
        return sb.toString();
    }

    public enum ResultItem {
        DISCONNECTED, 
        NEED_TO_LOGIN, 
        PUBLIC_WIFI, 
        SSL_CHEAT, 
        ARP_CHEAT, 
        BLACK_DNS, 
        /**
         * SAFE has bit 0, so adding it leaves the mask unchanged and hasItem(SAFE) is always
         * false.
         */
        SAFE(0),
        TEST_STOP(-2147483648L);

        long bit;

        ResultItem() {
            // The int shift is widened to long: DISCONNECTED gets 1, and BLACK_DNS (ordinal 5)
            // gets 32.
            this.bit = 1 << ordinal();
        }

        ResultItem(long bit) {
            this.bit = bit;
        }
    }
}
