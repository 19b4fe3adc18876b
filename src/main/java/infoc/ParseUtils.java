/*
 * String-to-number helpers that return a fallback value instead of failing on out-of-range input.
 */
package infoc;

public final class ParseUtils {
    public interface LineListener {
        void onLine(String line);
    }

    /**
     * "3000000000" returns 2147483647; non-numeric text throws from Long.parseLong.
     */
    public static int parseIntSaturated(final String s) {
        try {
            return Integer.parseInt(s, 10);
        } catch (Exception ignored) {
            final long longValue = Long.parseLong(s, 10);
            return (int) ((longValue >= Integer.MAX_VALUE) ? Integer.MAX_VALUE : longValue);
        }
    }

    /**
     * Any text that does not parse as a short, such as "40000" or "x", returns 32767.
     */
    public static short parseShortOrDefault(final String s) {
        try {
            return Short.parseShort(s, 10);
        } catch (Exception ignored) {
            return Short.MAX_VALUE;
        }
    }

}
