/*
 * Collects connection log entries and turns them into one compact report string. addEntry,
 * hasAuthError and buildLogText all lock the buffer, so entries can be added on one thread while
 * another builds the text. Each LogEntry formats itself as a #-prefixed, colon-separated field,
 * with its message cut to a length that depends on its type.
 */
package com.cmcm.freevpn.vpnservice.service;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * LogBuffer is a simple collection of LogEntry objects.
 *
 * <p>It provides the ability to build a formatted log for connection and error reports.
 */

public final class LogBuffer {
    private ArrayList<LogEntry> entries;

    public LogBuffer() {
        this.entries = new ArrayList();
    }

    /**
     * True when any entry has type 1 (the #E prefix) and code 510; entries of other types with
     * code 510 do not count.
     */
    final synchronized boolean hasAuthError() {
        for (LogEntry entry : this.entries) {
            if (entry.type == 1) {
                if (510 == entry.code) {
                    return true;
                }
            }
        }
        return false;
    }

    public final synchronized void addEntry(LogEntry entry) {
        this.entries.add(entry);
    }

    /**
     * Entries are grouped with no separator, each group in insertion order: first every type other
     * than 2, 3 and 4, then types 4, 3 and 2. For example, entries #M, #S, #C come out as #S, #C,
     * #M. Formatting type-4 entries rewrites their stored message, so building the text also
     * changes those entries.
     */
    public final synchronized String buildLogText() {
        String output = "";
        for (LogEntry entry : this.entries) {
            output += ((entry.type != 4 && entry.type != 3) && entry.type
                    != 2) ? entry.toString() : "";
        }

        for (LogEntry entry : this.entries) {
            output += entry.type == 4 ? entry.toString() : "";
        }
        for (LogEntry entry : this.entries) {
            output += entry.type == 3 ? entry.toString() : "";
        }
        for (LogEntry entry : this.entries) {
            output += entry.type == 2 ? entry.toString() : "";
        }

        return output;
    }


    public static final class LogEntry {
        public int type = -1;
        public long timestamp;
        public int code;
        public String message;

        /**
         * @return 返回日志: 按类型加前缀 #S、#E、#M、#N 或 #C,后接 code 与截断后的信息
         *
         * eg.#S:20:23
         */

        @Override
        public final String toString() {
            String return_value = "";
            try {
                // Default message length for any type; type 4, and type 1 with codes 700 to 800,
                // raise it below.
                int limitLogLength = 10;
                if (this.type == 4) {
                    if (!TextUtils.isEmpty(this.message)
                            && this.message.contains("Got unrecognized command>")) {
                        this.message = this.message.replace("Got unrecognized command>",
                                "un_");
                    }

                    // Type-4 messages that mention one of these markers (compared in lower case)
                    // keep 50 characters. Paths and permission denials keep 120, and parse
                    // messages keep 100 after two phrases are shortened; that value is assigned
                    // last, so it wins. All other type-4 messages keep 20, including empty ones.
                    if (!TextUtils.isEmpty(this.message)
                            && (this.message.toLowerCase().contains("error") || this.message
                            .toLowerCase().contains("fatal") || this.message
                            .toLowerCase().contains("cannot open tun") || this.message
                            .toLowerCase().contains("/data/data/com.cmc") || this.message
                            .toLowerCase().contains("trying to parse") || this.message
                            .toLowerCase().contains("permission denied"))) {
                        limitLogLength = 50;

                        if (this.message.toLowerCase().contains("/data/data/com.cmc")
                                || this.message.toLowerCase().contains("permission denied")) {
                            limitLogLength = 120;
                        }

                        if (this.message.toLowerCase().contains("trying to parse")) {
                            this.message = this.message.replace("trying to parse",
                                    "pa");
                            this.message = this.message.replace("see a leading",
                                    "si");
                            limitLogLength = 100;
                        }
                    } else {
                        limitLogLength = 20;
                    }
                }

                if (this.type == 1 && (this.code >= 700 && this.code <= 800)) {
                    limitLogLength = 100;
                }

                String tmp = this.message;
                // Truncation happens before colons become underscores, so a colon in the message
                // cannot be taken for the field separator. Example: type 1, code 510, message
                // "connection reset" gives #E:510:connection.
                if (!TextUtils.isEmpty(this.message) && this.message.length() > limitLogLength) {
                    tmp = this.message.substring(0, limitLogLength);
                }
                if (!TextUtils.isEmpty(tmp) && tmp.contains(":")) {
                    tmp = tmp.replace(":", "_");
                }
                if (this.type == 0) {
                    // A start entry shows the timestamp divided by 100 instead of its message:
                    // code 20 with timestamp 2345 gives #S:20:23.
                    String logTimestamp = String.valueOf((int) (this.timestamp / 100));
                    return_value = "#S:" + this.code + ":" + logTimestamp;
                } else if (this.type == 1) {

                    return_value = "#E:" + this.code + ":" + tmp;
                } else if (this.type == 2) {
                    return_value = "#M:" + this.code + ":" + tmp;
                } else if (this.type == 3) {
                    return_value = "#N:" + this.code + ":" + tmp;
                } else if (this.type == 4) {
                    return_value = "#C:" + this.code + ":" + tmp;
                }
            } catch (final Exception e) {
            }
            // An unknown type, or a swallowed exception, yields an empty string.
            return return_value;
        }
    }
}
