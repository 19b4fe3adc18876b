/*
 * Starts commands as child processes and tears them down, turning every failure into null or a
 * silent no-op. releaseProcess closes all three pipes before destroying the process, so it suits a
 * process started by execCommand once its output has been read.
 */
package com.cmcm.freevpn.util;

import java.io.IOException;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** Starts the command (split on whitespace); null when it cannot be started. */
    public static Process execCommand(String command) {
        try {
            // No shell interprets the command, so pipes, redirects and quotes reach the program as
            // literal text.
            return Runtime.getRuntime().exec(command);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Kills the process if there is one. */
    public static void destroyProcess(Process process) {
        if (process != null) {
            try {
                process.destroy();
            } catch (Exception ignored) {
            }
        }
    }

    /** Closes the process's streams and ends it. */
    public static void releaseProcess(Process process) {
        if (process != null) {
            IoUtils.closeQuietly(process.getOutputStream());
            IoUtils.closeQuietly(process.getInputStream());
            IoUtils.closeQuietly(process.getErrorStream());
            destroyProcess(process);
        }
    }
}
