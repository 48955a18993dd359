/*
 * Holds the bytes of a packet that is not yet complete between socket reads for BtpReceiveHandler,
 * along with their count and, once decoded, the packet length. clear resets all three.
 */
package cn.bmob.newim.core.net;

public final class PacketBuffer {

    private byte[] data;
    /**
     * Zero means the length has not yet been decoded from the buffered bytes.
     */
    private int packetLength = 0;
    private int headerBytes;

    public final int getPacketLength() {
        return packetLength;
    }

    public final void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public final int getHeaderBytes() {
        return headerBytes;
    }

    public final void setHeaderBytes(int headerBytes) {
        this.headerBytes = headerBytes;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final void clear() {
        data = null;
        packetLength = 0;
        headerBytes = 0;
    }

}
