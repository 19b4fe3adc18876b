package com.cmcm.freevpn.speedtest.measure;

import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class TrafficStatsReader {

    /**
     * Fallback counter from /proc/net/dev: returns {rx, tx} of the first wlan0 or eth0 line, zeros
     * if no line matches, and {0, 0} if the file can't be read.
     */
    private static long[] readProcNetDev() {
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/net/dev");
            BufferedReader in = new BufferedReader(fr);
            String line = in.readLine(); // skip header

            long rxBytes = 0;
            long txBytes = 0;
            boolean found = false;
            while ((line = in.readLine()) != null) {

                if (!(line.contains("wlan0:") || line.contains("eth0:"))) {
                    continue;
                }

                if (found) {
                    // only the first matching interface is used
                    continue;
                }

                // wlan0 or eth0 interface found
                found = true;
                // Replacing the colon splits "wlan0:123" into name and count. Empty tokens from
                // runs of spaces are skipped, so the counted field 1 is received bytes and field 9
                // is sent bytes.
                line = line.replace(":", " ");
                line = line.trim();
                String[] elements = line.split(" ");

                try {

                    int index = 0;
                    // Bytes received: field[1]
                    // Bytes sent: field[9]

                    for (int i = 0; i < elements.length; i++) {
                        String element = elements[i].trim();
                        if (element.length() > 0) {
                            if (index == 1/* bytes received */) {
                                rxBytes = Long.parseLong(element);
                            } else if (index == 9/* bytes transferred */) {
                                txBytes = Long.parseLong(element);
                                break; // we're done
                            }
                            index++;
                        }
                    }
                } catch (Exception ignored) {
                    // A field that won't parse ends the scan, keeping whatever was read before it.
                    break;
                }
            }
            return new long[]{rxBytes, txBytes};
        } catch (FileNotFoundException ignored) {
            /* fail safe: /proc/net/dev not found */
            /* do nothing */
        } catch (IOException ignored) {
            /* fail safe: /proc/net/dev read error */
            /* do nothing */
        } catch (IndexOutOfBoundsException ignored) {
            /* fail safe: /proc/net/dev unexpected format */
            /* do nothing */
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // if we failed to read a value, reset both to be safe
        return new long[]{0, 0};
    }


    public static long getRxBytes() {
        long result = TrafficStats.getTotalRxBytes();
        // Zero counts as unsupported too and triggers the /proc fallback, which rereads the file
        // on every call.
        if (result == TrafficStats.UNSUPPORTED || result == 0) {
            return readProcNetDev()[0];
        }
        return result;
    }

    public static long getTxBytes() {
        long result = TrafficStats.getTotalTxBytes();
        if (result == TrafficStats.UNSUPPORTED || result == 0) {
            return readProcNetDev()[1];
        }
        return result;
    }

}
