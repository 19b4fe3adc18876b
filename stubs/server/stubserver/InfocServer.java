/*
 * Stand-in for the infoc report server. Takes the binary uploads of the app's infoc transport,
 * checks the 10-byte header (length, magic 0x94, CRC32 of the body), decodes the records with the
 * table definitions of the app's own src/main/assets/kfmt.dat and keeps them in records(); answers
 * in the "[common] result= time=" form the uploader reads (result=0 for a packet it rejects).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public final class InfocServer implements HttpHandler {
    static final String TABLES_FILE = "src/main/assets/kfmt.dat";

    /** One decoded record: its table name and its fields as text. */
    public static final class Record {
        public final String table;
        public final Map<String, String> fields = new LinkedHashMap<String, String>();

        Record(String table) {
            this.table = table;
        }

        @Override
        public String toString() {
            return table + fields;
        }
    }

    private static final class Table {
        String name;
        final List<String[]> fields = new ArrayList<String[]>();
    }

    private final Map<Integer, Table> tables = new HashMap<Integer, Table>();
    private final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    private final List<String> rejected = Collections.synchronizedList(new ArrayList<String>());

    public InfocServer() {
        try {
            for (String line : Files.readAllLines(Paths.get(TABLES_FILE), StandardCharsets.UTF_8)) {
                String[] tokens = line.trim().split(" ");
                if (tokens[0].isEmpty()) {
                    continue;
                }
                Table table = new Table();
                String[] head = tokens[0].split(":");
                table.name = head[0];
                for (int i = 1; i < tokens.length; i++) {
                    table.fields.add(tokens[i].split(":"));
                }
                tables.put(Integer.parseInt(head[1]), table);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + TABLES_FILE, e);
        }
    }

    /** Every record received so far (the public record of each packet comes before its event). */
    public List<Record> records() {
        synchronized (records) {
            return new ArrayList<Record>(records);
        }
    }

    /** The event records (all but cmvpn_public) of one table. */
    public List<Record> records(String table) {
        List<Record> result = new ArrayList<Record>();
        for (Record record : records()) {
            if (record.table.equals(table)) {
                result.add(record);
            }
        }
        return result;
    }

    /** Why each rejected packet was refused. */
    public List<String> rejected() {
        return new ArrayList<String>(rejected);
    }

    public void clear() {
        records.clear();
        rejected.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = CloudConfigServer.readAll(exchange.getRequestBody());
        int result;
        try {
            records.addAll(decode(body));
            result = 1;
        } catch (RuntimeException e) {
            rejected.add(String.valueOf(e.getMessage()));
            result = 0;
        }
        CloudConfigServer.send(exchange, 200, "[common]\r\nresult=" + result + "\r\ntime=" + System.currentTimeMillis() / 1000 + "\r\n");
    }

    public List<Record> decode(byte[] packet) {
        ByteBuffer in = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        if (packet.length < 10) {
            throw new IllegalArgumentException("short packet");
        }
        int length = in.getShort() & 0xffff;
        in.get();
        int magic = in.get() & 0xff;
        in.getShort();
        int checksum = in.getInt();
        if (length != packet.length || magic != 0x94) {
            throw new IllegalArgumentException("bad header: length " + length + " of " + packet.length + ", magic " + magic);
        }
        CRC32 crc = new CRC32();
        crc.update(packet, 10, packet.length - 10);
        if ((int) crc.getValue() != checksum) {
            throw new IllegalArgumentException("bad CRC");
        }
        List<Record> result = new ArrayList<Record>();
        while (in.hasRemaining()) {
            int id = in.getShort() & 0xffff;
            Table table = tables.get(id);
            if (table == null) {
                throw new IllegalArgumentException("unknown table " + id);
            }
            Record record = new Record(table.name);
            int bits = 0;
            for (String[] field : table.fields) {
                bits += field[1].equals("bit") ? 1 : 0;
            }
            byte[] bitmap = new byte[(bits + 7) / 8];
            in.get(bitmap);
            int bit = 0;
            for (String[] field : table.fields) {
                record.fields.put(field[0], readValue(in, field[1], bitmap, bit));
                bit += field[1].equals("bit") ? 1 : 0;
            }
            result.add(record);
        }
        return result;
    }

    private static String readValue(ByteBuffer in, String type, byte[] bitmap, int bit) {
        switch (type) {
            case "int":
                return String.valueOf(in.getInt());
            case "int64":
                return String.valueOf(in.getLong());
            case "byte":
                return String.valueOf(in.get());
            case "short":
                return String.valueOf(in.getShort());
            case "bit":
                return ((bitmap[bit / 8] >> (bit % 8)) & 1) == 1 ? "1" : "0";
            case "string": {
                byte[] bytes = new byte[in.getShort() & 0xffff];
                in.get(bytes);
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] ^= (byte) 0x88;
                }
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case "binary": {
                byte[] bytes = new byte[in.getShort() & 0xffff];
                in.get(bytes);
                StringBuilder hex = new StringBuilder();
                for (byte b : bytes) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            }
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
    }
}
