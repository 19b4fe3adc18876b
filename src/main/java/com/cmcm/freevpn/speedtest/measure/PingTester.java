/*
 * Runs a ping shell command through ProcessUtils, reads its whole standard output and extracts the
 * average round-trip time from the summary. A read failure or unmatched output yields
 * NetworkUtil.unmeasuredLatency. pause supplies the 500 ms gap callers put between probes.
 */
package com.cmcm.freevpn.speedtest.measure;

import com.cmcm.freevpn.util.IoUtils;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.ProcessUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingTester {

    private static final String TAG = PingTester.class.getSimpleName();

    private static float readPingOutput(Process process) {
        final InputStream inputStream = process.getInputStream();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        char[] buffer = new char[4096];
        StringBuilder output = new StringBuilder();
        try {
            while (true) {

                int bytesRead;
                // Reads to the end of the stream before parsing, so the whole output, including
                // the closing summary, is matched.
                if ((bytesRead = bufferedReader.read(buffer)) <= 0) {
                    break;
                }

                output.append(buffer, 0, bytesRead);
            }
        } catch (IOException ignored) {
            return NetworkUtil.unmeasuredLatency;
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }

        return parseAvgLatency(output.toString());
    }

    private static float parseAvgLatency(String pingOutput) {

        // Matches the first slash-separated group ending in ms after an equals sign and keeps its
        // second field; for "min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" that is 12.3. With no
        // match, the empty string fails to parse and the unmeasured value is returned.
        final String patternString = ".*?=\\s([^/]*)/([^/]*)/([^/]*)/(.*?)\\sms";
        final Pattern pattern = Pattern.compile(patternString, Pattern.DOTALL | Pattern.MULTILINE | Pattern
                .CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(pingOutput);
        boolean found = matcher.find();

        String output = "";
        if (found) {
            output = matcher.group(2);
        }

        float result;
        try {
            result = Float.parseFloat(output);
        } catch (Exception e) {
            result = NetworkUtil.unmeasuredLatency;
        }

        return result;
    }


    static double ping(String pingCommand) {
        Process process = null;
        double latency;

        process = ProcessUtils.execCommand(pingCommand);
        latency = readPingOutput(process);
        // The process is destroyed after its output is drained, whatever the parse result.
        ProcessUtils.destroyProcess(process);
        return latency;
    }

    static void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
