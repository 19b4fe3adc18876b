/*
 * Integer resource identifiers grouped under a nested class for configuration entries.
 */
package resources;

public final class ResourceIds {
    public static final class ConfigIds {
        public static final int config = 2131623936;
        public static final int ipmask = 2131623937;
    }
}
