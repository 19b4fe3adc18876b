/*
 * Builds one binary log packet from two query-style parameter strings, using table layouts read
 * once from the asset "kfmt.dat". The first call that finds context set reads the asset, one
 * TableDefinition per line keyed by table name, and marks the client initialized. Each packet
 * holds a 10-byte header, the fixed public table filled from the log string, and then the
 * requested table filled from the other string. A CRC32 of the body and the final length are
 * written into the header in place, and the bytes are copied into an array of exact length.
 */
package infoc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

/**
 * One shared instance, reached through InstanceHolder; context must be assigned before the first
 * encode call.
 */
public final class InfocClient {
    android.support.v4.util.ArrayMap<String, TableDefinition> tables = new android.support.v4.util.ArrayMap<String, TableDefinition>();

    public Context context;

    private AtomicBoolean initialized = new AtomicBoolean(false);

    private InfocClient() {
    }

    public static final class InstanceHolder {
        private static final InfocClient instance = new InfocClient();

        public static InfocClient getInstance() {
            return instance;
        }
    }

    public final byte[] encode(String tableName, String excludedFields, String log) {
        Context context = this.context;
        if (!initialized.get()) {
            if (this.context != null) {
                try {
                    // A later line with a table name already seen replaces the earlier definition;
                    // a malformed line throws from the TableDefinition constructor, which is
                    // outside this try, so encode fails before initialized is set.
                    ParseUtils.LineListener mListener = new ParseUtils.LineListener() {
                        @Override
                        public void onLine(String line) {
                            if (line != null) {
                                TableDefinition table = new TableDefinition(line);
                                try {
                                    tables.put(table.name, table);
                                } catch (Exception e) {
                                }
                            }

                        }
                    };
                    BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("kfmt.dat")));
                    StringBuilder sb = new StringBuilder();

                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        mListener.onLine(line);
                        sb.append(line);
                    }

                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Set even when reading the asset failed, so later calls skip loading and any
                // table that never loaded is reported as having no definition.
                initialized.set(true);
            }
        }
        String localVpnTable = "cmvpn_public";
        if (this.initialized.get()) {
            if (this.tables.containsKey(tableName)) {
                PacketHeader mPacketHeader = new PacketHeader();
                // Header fields are all zero here and only reserve bytes 0 to 9; tables may
                // replace this buffer when they grow it.
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort(mPacketHeader.length);
                buffer.put(mPacketHeader.version);
                buffer.put(mPacketHeader.magic);
                buffer.putShort(mPacketHeader.packetType);
                buffer.putInt(mPacketHeader.checksum);
                TableDefinition publicTable = this.tables.get(localVpnTable);
                android.support.v4.util.ArrayMap<String, String> publicParams = parseParams(log);
                // Returning null here discards the header already written.
                if (publicTable == null) {
                    return null;
                } else {
                    ByteBuffer publicBuffer = publicTable.encode(buffer, publicParams);
                    // The requested table's fields are read from the second argument, parsed the
                    // same way as the log string.
                    ByteBuffer packet = this.tables.get(tableName).encode(publicBuffer, parseParams(excludedFields));
                    // the checksum covers everything after the 10-byte header
                    CRC32 crc = new CRC32();
                    // For a packet that ends at position 58, the checksum covers the 48 bytes at
                    // offsets 10 to 57.
                    crc.update(packet.array(), 10, packet.position() - 10);
                    long checksum = crc.getValue();
                    mPacketHeader.length = (short) packet.position();
                    mPacketHeader.version = 1;
                    mPacketHeader.magic = -108;
                    mPacketHeader.packetType = 2;
                    mPacketHeader.checksum = (int) checksum;
                    ByteBuffer.allocate(2);
                    short headerShort = mPacketHeader.length;
                    // Absolute puts at offsets 0, 2, 3, 4 and 6 fill the header without moving the
                    // position, which still marks the packet end.
                    packet.putShort(0, headerShort);
                    byte headerByte = mPacketHeader.version;
                    packet.put(2, headerByte);
                    headerByte = mPacketHeader.magic;
                    packet.put(3, headerByte);
                    headerShort = mPacketHeader.packetType;
                    packet.putShort(4, headerShort);
                    int headerInt = mPacketHeader.checksum;
                    packet.putInt(6, headerInt);
                    byte[] packetBytes = packet.array();
                    ((Buffer) packet).limit(packet.position());
                    ByteBuffer result = ByteBuffer.allocate(packet.position());
                    result.order(ByteOrder.LITTLE_ENDIAN);
                    // Only the bytes up to the position are copied, so a 58-byte packet in a
                    // 1024-byte buffer yields a 58-byte array.
                    result.put(packetBytes, 0, packet.position());
                    return result.array();
                }
            } else {
                throw new RuntimeException("No table definition for " + tableName);
            }
        } else {
            throw new RuntimeException("Infoc lib has not been initialized");
        }
    }

    /**
     * Splits on "&" and then "=": "a=1&b=&c" gives a to "1" and both b and c to "", "a=1=2" keeps
     * only "1", and a repeated key keeps its last value; a null query throws.
     */
    private static android.support.v4.util.ArrayMap<String, String> parseParams(String query) {
        android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<String, String>();
        String[] pairs = query.split("&");
        if (pairs != null && pairs.length > 0) {
            for (String pair : pairs) {
                if (pair != null) {
                    String[] keyValue = pair.split("=");
                    if (keyValue != null && keyValue.length > 0) {
                        try {
                            params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return params;
    }
}
