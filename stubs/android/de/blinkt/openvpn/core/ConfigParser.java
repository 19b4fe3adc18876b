// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConfigParser (VPN engine, not served by any
// registry): reads an OpenVPN client config (options, inline <tag> blocks, comments) into a VpnProfile.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigParser {
    private final HashMap<String, List<String>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        String inlineTag = null;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (inlineTag != null) {
                if (line.equals("</" + inlineTag + ">")) {
                    inlineTag = null;
                }
                // Lines inside an inline block are dropped, unlike in ics-openvpn, which keeps
                // them (certificates and keys) as the option's value.
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                inlineTag = line.substring(1, line.length() - 1);
                options.put(inlineTag, new ArrayList<String>());
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            // A repeated option replaces the earlier one, and quotes are not honoured; ics-openvpn
            // keeps every occurrence, such as several remote lines.
            options.put(parts[0], new ArrayList<String>());
            if (parts.length > 1) {
                for (String arg : parts[1].split("\\s+")) {
                    options.get(parts[0]).add(arg);
                }
            }
        }
        if (inlineTag != null) {
            throw new ConfigParseError("No endtag </" + inlineTag + "> for starttag <" + inlineTag + ">");
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        List<String> remote = options.get("remote");
        if (remote == null || remote.isEmpty()) {
            throw new ConfigParseError("No remote in config");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mServerName = remote.get(0);
        if (remote.size() > 1) {
            profile.mServerPort = remote.get(1);
        }
        List<String> proto = options.get("proto");
        if (proto != null && !proto.isEmpty()) {
            profile.mUseUdp = proto.get(0).startsWith("udp");
        }
        List<String> retry = options.get("connect-retry-max");
        if (retry != null && !retry.isEmpty()) {
            profile.mConnectRetryMax = retry.get(0);
        }
        if (options.containsKey("auth-user-pass")) {
            profile.mAuthenticationType = VpnProfile.TYPE_USERPASS;
        }
        return profile;
    }
}
