/*
 * Converts one table field's text value into bytes according to its declared type and appends them
 * to a ByteBuffer. Each writer goes through ensureCapacity, which may return a larger copy, so
 * every path hands back the buffer to use next and callers must keep that reference. Numbers
 * follow the buffer's byte order, strings and binary values get a two-byte length prefix, and bit
 * fields write nothing here. An empty value becomes zero or a zero-length entry, and a type
 * matching no branch leaves the buffer unchanged.
 */
package infoc;

import android.text.TextUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class FieldEncoder {
    /**
     * Key looked up in the parameter map by TableDefinition.encode.
     */
    String name;
    /**
     * Selects the encoding branch; the strings compared are case-sensitive.
     */
    String type;

    public FieldEncoder(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Returns the buffer holding the written value, which may be a new, grown buffer rather than
     * the argument.
     */
    public final ByteBuffer encodeValue(ByteBuffer byteBuffer, String value) {
        if (type.equals("int")) {
            final int i;
            if (TextUtils.isEmpty(value)) {
                value = "0";
            }
            {
                long longValue = 0L;
                try {
                    // Values past int range fall back to a long parse and are capped, so
                    // "3000000000" becomes 2147483647; text that is not a number throws from
                    // Long.parseLong.
                    longValue = Integer.parseInt(value, 10);
                } catch (Exception e) {
                    longValue = Long.parseLong(value, 10);
                    if (longValue >= Integer.MAX_VALUE) {
                        longValue = Integer.MAX_VALUE;
                    }
                }
                i = (int) longValue;
            }
            byteBuffer = ensureCapacity(byteBuffer, 32);
            byteBuffer.putInt(i);
        } else if (type.equals("int64")) {
            if (TextUtils.isEmpty(value)) {
                value = "0";
            }
            final long l = Long.parseLong(value, 10);
            byteBuffer = ensureCapacity(byteBuffer, 64);
            byteBuffer.putLong(l);
        } else if (type.equals("byte")) {
            if (TextUtils.isEmpty(value)) {
                value = "0";
            }
            // Only the low eight bits are kept by the cast, so "300" is written as the byte 44.
            int i = Integer.parseInt(value, 10);
            byteBuffer = ensureCapacity(byteBuffer, 8);
            byteBuffer.put((byte) i);
        } else if (type.equals("bit")) {
            // bit fields are packed into the table's bitmap by TableDefinition
        } else if (type.equals("short")) {
            if (TextUtils.isEmpty(value)) {
                value = "0";
            }
            // Text that does not fit a short, such as "40000", is written as 32767.
            byteBuffer = putShort(byteBuffer, ParseUtils.parseShortOrDefault(value));
        } else if (type.equals("string")) {
            if (TextUtils.isEmpty(value)) {
                byteBuffer = putShort(byteBuffer, (short) 0);
            } else {
                // getBytes uses the platform default charset, so the length prefix counts bytes,
                // not characters.
                byte[] valueBytes = value.getBytes();
                int length = valueBytes.length;
                // string bytes are masked with XOR 0x88
                for (int i = 0; i < length; ++i) {
                    valueBytes[i] ^= 0x88;
                }
                byteBuffer = putShort(byteBuffer, (short) valueBytes.length);
                byteBuffer = putBytes(byteBuffer, valueBytes);
            }
        } else if (type.equals("binary")) {
            if (TextUtils.isEmpty(value)) {
                byteBuffer = putShort(byteBuffer, (short) 0);
            } else {
                // Each pair of hex digits becomes one byte, so "0aFF" writes a length of 2
                // followed by 0x0A and 0xFF.
                byte[] hexDecode = hexDecode(value.getBytes());
                byteBuffer = putShort(byteBuffer, (short) hexDecode.length);
                byteBuffer = putBytes(byteBuffer, hexDecode);
            }
        }
        return byteBuffer;
    }

    /**
     * Reads the input two characters at a time; a trailing odd character is dropped, and a pair
     * that is not valid hex prints a stack trace and leaves that byte as 0.
     */
    private static byte[] hexDecode(byte[] bs) {
        byte[] decoded = new byte[bs.length / 2];
        for (int i = 0; i < decoded.length; ++i) {
            final String key = String.format(Locale.US, "%c%c", bs[i * 2], bs[i * 2 + 1]);
            try {
                int parsed = Integer.parseInt(key, 16);
                decoded[i] = (byte) parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decoded;
    }

    /**
     * Returns the same buffer when n more bytes fit after the position. Otherwise it returns a
     * buffer three times the size, or larger when n more bytes would not fit, with the same order
     * and the written bytes copied, positioned right after them.
     */
    private static ByteBuffer ensureCapacity(ByteBuffer byteBuffer, int n) {
        // With capacity 1024, position 1020 and n 16, the new capacity is max(3072, 1036), which
        // is 3072.
        if (byteBuffer.capacity() < byteBuffer.position() + n) {
            ByteBuffer grown = ByteBuffer.allocate(
                    Math.max(3 * byteBuffer.capacity(), byteBuffer.position() + n));
            grown.order(byteBuffer.order());
            // copy the bytes written so far, not the unwritten remainder
            ((Buffer) byteBuffer).flip();
            grown.put(byteBuffer);
            byteBuffer = grown;
        }
        return byteBuffer;
    }

    /**
     * Reserves 16 bytes of headroom before writing the two-byte value.
     */
    private static ByteBuffer putShort(ByteBuffer byteBuffer, short value) {
        byteBuffer = ensureCapacity(byteBuffer, 16);
        byteBuffer.putShort(value);
        return byteBuffer;
    }

    private static ByteBuffer putBytes(ByteBuffer byteBuffer, byte[] values) {
        byteBuffer = ensureCapacity(byteBuffer, values.length);
        byteBuffer.put(values);
        return byteBuffer;
    }
}
