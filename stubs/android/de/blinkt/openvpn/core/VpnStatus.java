// Stand-in for ics-openvpn's de.blinkt.openvpn.core.VpnStatus (VPN engine, not served by any
// registry): the engine's log and state hub that the app listens to.
package de.blinkt.openvpn.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.vpnstate.VpnLevel;

public class VpnStatus {
    public enum LogLevel {
        INFO, ERROR, WARNING, DEBUG, VERBOSE
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, VpnLevel level);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<LogListener> logListener = new CopyOnWriteArrayList<>();
    private static final List<StateListener> stateListener = new CopyOnWriteArrayList<>();
    private static final List<LogItem> logbuffer = new ArrayList<>();
    private static volatile VpnLevel mLastLevel = VpnLevel.LEVEL_NOTCONNECTED;

    /**
     * Empty here; ics-openvpn keeps the log in this folder.
     */
    public static void initLogCache(File cacheDir) {
    }

    public static synchronized void clearLog() {
        logbuffer.clear();
    }

    public static void logInfo(String message) {
        newLogItem(new LogItem(LogLevel.INFO, message));
    }

    public static void logError(String message) {
        newLogItem(new LogItem(LogLevel.ERROR, message));
    }

    private static void newLogItem(LogItem item) {
        synchronized (VpnStatus.class) {
            // Never trimmed here, unlike ics-openvpn, which caps its log size.
            logbuffer.add(item);
        }
        for (LogListener listener : logListener) {
            listener.newLog(item);
        }
    }

    public static void updateStateString(String state, String message, int resid, VpnLevel level) {
        mLastLevel = level;
        for (StateListener listener : stateListener) {
            listener.updateState(state, message, resid, level);
        }
    }

    public static boolean isVPNActive() {
        return mLastLevel != VpnLevel.LEVEL_AUTH_FAILED && mLastLevel != VpnLevel.LEVEL_NOTCONNECTED;
    }

    public static void addLogListener(LogListener listener) {
        if (!logListener.contains(listener)) {
            logListener.add(listener);
        }
    }

    public static void removeLogListener(LogListener listener) {
        logListener.remove(listener);
    }

    /**
     * Unlike ics-openvpn, the last state is not replayed to a new listener.
     */
    public static void addStateListener(StateListener listener) {
        if (!stateListener.contains(listener)) {
            stateListener.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListener.remove(listener);
    }
}
