/*
 * Holds integer VPN state codes and two lookups over them: describe maps a code to its name, and
 * isFinalState reports whether a code is in a fixed set of terminal states. The codes fall into
 * groups: 0 to 25 for the tunnel and user-driven states, 51 to 61 for config, server and
 * connectivity checks, plus -1 and -2. The names for 14 to 19 and for 25 exist only inside
 * describe and have no constant. The two lookups use separate lists, so adding a state means
 * updating each of them.
 */
package com.cmcm.freevpn;

/**
 * Maps VPN state codes to their names.
 *
 * Use {@link #describe(int)} to get a human-readable name for a state code.
 */
public final class VpnStateNames {

    private VpnStateNames() {}

    public static final int NOPROCESS = 0;
    public static final int CONNECTING = 1;
    public static final int WAIT = 2;
    public static final int AUTH = 3;
    public static final int GET_CONFIG = 4;
    public static final int ASSIGN_IP = 5;
    public static final int ADD_ROUTES = 6;
    public static final int CONNECTED = 7;
    public static final int DISCONNECTED = 8;
    public static final int RECONNECTING = 9;
    public static final int EXITING = 10;
    public static final int RESOLVE = 11;
    public static final int TCP_CONNECT = 12;

    public static final int NONETWORK = 20;
    public static final int SCREENOFF = 21;
    public static final int USERPAUSE = 22;
    public static final int CONNECTERROR = 23;
    public static final int USER_VPN_PERMISSION_AGREE = 24;

    public static final int GETTING_CONFIG = 51;
    public static final int SERVER_API_FAIL = 53;
    public static final int DISCONNECT_SERVER_CHECK = 54;
    public static final int INVALID_TCP_CONNECT = 55;
    public static final int SERVER_API_ILLEGLE_DATE = 56;

    /**
     * Declared out of numeric order: its value 13 falls between TCP_CONNECT and the literal 14
     * used in describe.
     */
    public static final int VPN_GENERATE_CONFIG = 13;
    public static final int START_PROFILE_SESSION = 58;

    public static final int CHECKING_CONNECTIVITY = 59;
    public static final int CONNECTIVITY_TEST_PASSED = 60;
    public static final int CONNECTIVITY_TEST_FAILED = 61;

    public static String describe(int state) {
        switch (state) {
            case NOPROCESS:             return "NOPROCESS";
            case CONNECTING:            return "CONNECTING";
            case WAIT:                  return "WAIT";
            case AUTH:                  return "AUTH";
            case GET_CONFIG:            return "GET_CONFIG";
            case ASSIGN_IP:             return "ASSIGN_IP";
            case ADD_ROUTES:            return "ADD_ROUTES";
            case CONNECTED:             return "CONNECTED";
            case DISCONNECTED:          return "DISCONNECTED";
            case RECONNECTING:          return "RECONNECTING";
            case EXITING:               return "EXITING";
            case RESOLVE:               return "RESOLVE";
            case TCP_CONNECT:           return "TCP_CONNECT";
            case VPN_GENERATE_CONFIG:   return "VPN_GENERATE_CONFIG";
            // Codes 14 to 19 are matched by literal value because no constant exists for them, and
            // the same holds for 25 below.
            case 14:                    return "USER_VPN_PASSWORD_CANCELLED";
            case 15:                    return "USER_VPN_PERMISSION";
            case 16:                    return "USER_VPN_PASSWORD";
            case 17:                    return "USER_VPN_PERMISSION_CANCELLED";
            case 18:                    return "CONNECTRETRY";
            case 19:                    return "AUTH_FAILED";
            case NONETWORK:             return "NONETWORK";
            case SCREENOFF:             return "SCREENOFF";
            case USERPAUSE:             return "USERPAUSE";
            case CONNECTERROR:          return "CONNECTERROR";
            case USER_VPN_PERMISSION_AGREE: return "USER_VPN_PERMISSION_AGREE";
            case 25:                    return "TRANSFER_UPDATE";
            case GETTING_CONFIG:        return "GETTING_CONFIG";
            case SERVER_API_FAIL:       return "SERVER_API_FAIL";
            case DISCONNECT_SERVER_CHECK: return "DISCONNECT_SERVER_CHECK";
            case INVALID_TCP_CONNECT:   return "INVALID_TCP_CONNECT";
            case SERVER_API_ILLEGLE_DATE: return "SERVER_API_ILLEGLE_DATE";
            case START_PROFILE_SESSION: return "START_PROFILE_SESSION";
            case CHECKING_CONNECTIVITY: return "CHECKING_CONNECTIVITY";
            case CONNECTIVITY_TEST_PASSED: return "CONNECTIVITY_TEST_PASSED";
            case CONNECTIVITY_TEST_FAILED: return "CONNECTIVITY_TEST_FAILED";
            // describe(-2) returns INVALID. Any code not listed, such as -1, 26 to 50, 52 or 57,
            // falls to UNKNOWN, even though isFinalState(-1) returns true.
            case -2:                    return "INVALID";
            default:                    return "UNKNOWN";
        }
    }

    /**
     * Returns true for the disconnected, failed and invalid states.
     */
    public static boolean isFinalState(int state) {
        // Exactly seven codes are final: 0, 8, 53, 61, 23, -1 and -2. Every other value returns
        // false, including AUTH_FAILED (19), INVALID_TCP_CONNECT (55) and SERVER_API_ILLEGLE_DATE
        // (56).
        switch (state) {
            case NOPROCESS:
            case DISCONNECTED:
            case SERVER_API_FAIL:
            case CONNECTIVITY_TEST_FAILED:
            case CONNECTERROR:
            case -1:
            case -2:
                return true;
            default:
                return false;
        }
    }
}
