/*
 * Holds the 10-byte header fields that InfocClient writes at the packet start.
 */
package infoc;

public final class PacketHeader {
    public short length = 0;
    public byte version = 0;
    public byte magic = 0;
    public short packetType = 0;
    public int checksum = 0;
}
