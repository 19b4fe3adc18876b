/*
 * Parses an INI file line by line, once, at construction into a map from section name to a
 * key/value map, then answers string and integer lookups with caller defaults. Lines are trimmed
 * first. Key lines before any section header, lines without '=' and lines starting with '=' are
 * ignored.
 */
package com.drarivik.common.kinfoc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * An INI file ("[section]" lines, then "key=value" lines; ";" or "#" start a comment), read once.
 * A file that cannot be read throws from the constructor.
 */
final class IniConfig {
    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

    IniConfig(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            Map<String, String> section = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new HashMap<String, String>();
                    // A repeated section header replaces the earlier section's map, so only the
                    // last block with that name is kept.
                    sections.put(line.substring(1, line.length() - 1).trim(), section);
                } else if (section != null && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    // Splits on the first '=', so "url=a=b" stores key "url" with value "a=b"; a
                    // repeated key keeps its last value.
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            reader.close();
        }
    }

    String getString(String section, String key, String defaultValue) {
        Map<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }

    int getInt(String section, String key, int defaultValue) {
        try {
            // A missing value passes null to parseInt, which throws NumberFormatException. So
            // absent, non-numeric and out-of-range values all give the default, and so does
            // "0x10".
            return Integer.parseInt(getString(section, key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
