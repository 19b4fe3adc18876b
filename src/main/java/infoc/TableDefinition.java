/*
 * Describes one table parsed from a definition line and writes a record for it. The line has the
 * form "name:id field:type ...", for example "t:5 a:int b:bit". A record is the table id as a
 * short, a bitmap with one bit per bit field, then every field's bytes in declaration order from
 * FieldEncoder. Every declared field needs a parameter entry, or encoding throws.
 */
package infoc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class TableDefinition {
    private int tableId;
    String name;
    private List<FieldEncoder> fields = new ArrayList<FieldEncoder>();

    public TableDefinition(String definition) {
        parseDefinition(definition);
    }

    /**
     * Tokens are split on single spaces and colons; a token without a colon throws
     * ArrayIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
     */
    private void parseDefinition(String definition) {
        String[] tokens = definition.split(" ");
        int i = 0;

        String[] parts;
        FieldEncoder field;
        for (int length = tokens.length; i < length; ++i) {
            parts = tokens[i].split(":");
            if (i == 0) {
                this.name = parts[0];
                this.tableId = Integer.parseInt(parts[1]);
            } else {
                field = new FieldEncoder(parts[0], parts[1]);
                this.fields.add(field);
            }
        }
    }

    public final ByteBuffer encode(ByteBuffer byteBuffer, android.support.v4.util.ArrayMap<String, String> params) {
        byte packedByte = 0;
        int bitPos = 0;
        int fieldsLen = this.fields.size();
        byteBuffer = byteBuffer.putShort((short) tableId);
        // The bitmap stays at this absolute offset even when FieldEncoder swaps in a grown buffer,
        // because growth copies the written bytes from offset zero.
        int bitMapPos = byteBuffer.position();
        int bitCount = 0;
        for (FieldEncoder f : fields) {
            if (f.type.equals("bit")) {
                bitCount = bitCount + 1;
            }
        }
        // Rounds up to whole bytes: 3 bit fields need 1 byte, 9 need 2.
        int byteLen = (bitCount + 7) / 8;
        for (int i = 0; i < byteLen; i++) {
            byteBuffer.put((byte) 0);
        }

        int filled = 0;
        for (final FieldEncoder mField : fields) {
            String value;
            if (!params.containsKey(value = mField.name)) {
                throw new RuntimeException("No field match " + value);
            } else {
                value = params.get(mField.name);
                byteBuffer = mField.encodeValue(byteBuffer, value);
                if (mField.type.equals("bit")) {
                    // Only the exact text "1" sets a bit; the k-th bit field sets bit k % 8 of
                    // bitmap byte k / 8.
                    if (value.equals("1")) {
                        packedByte = (byte) (packedByte + (1 << (bitPos % 8)));
                    }
                    bitPos++;
                    if (bitPos % 8 == 0) {
                        byteBuffer.put(bitMapPos + bitPos / 8 - 1, packedByte);
                        packedByte = 0;
                    }
                }
                filled ++;
            }
        }

        // Writes a partly filled last byte: for bit values 1, 0, 1 nothing was written in the
        // loop, and byte 5 goes to bitMapPos.
        if (bitPos % 8 > 0) {
            byteBuffer.put(bitMapPos + bitPos / 8, packedByte);
        }

        if (filled < fieldsLen) {
            throw new RuntimeException("Did not fill all fields for " + this.name);
        } else {
            return byteBuffer;
        }
    }
}
