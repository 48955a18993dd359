/*
 * Encodes one outgoing request as a byte frame. The frame has a 4-byte length field, a 2-byte
 * version, a 4-byte command value, a 4-byte sequence id and then the raw body. The request classes
 * build a FramedPacket around a serialized body and return encode() as the bytes to write to the
 * socket.
 */
package cn.bmob.newim.core.packet;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.util.ConnectionHelper;

import com.koushikdutta.async.ByteBufferList;

public class FramedPacket implements Packet {

    // 包总长度
    private int size;

    // 包ID 4字节
    private short id;

    // 包类型 4字节
    private CommandType type;

    // 包body
    private byte[] body;

    public FramedPacket(short id, CommandType type, byte[] body) {
        this.id = id;
        this.type = type;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public short getId() {
        return id;
    }

    /**
     * Computes the size once and caches it, using zero to mean "not yet computed". The 14 covers
     * the fixed header, so a 10-byte body gives 24 and a null body gives 14.
     */
    public int computeSize() {
        if (size == 0) {
            size = 14 + (body == null ? 0 : body.length);
        }
        return size;
    }

    public ByteBufferList encode() {
        int dataLength = body == null ? 0: body.length;

        // The length field counts the version, command, sequence and body but not its own 4 bytes.
        // A 10-byte body is written as 20, while the whole frame is 24 bytes.
        byte[] header = ConnectionHelper.intToBytes(2+4+4+dataLength);
        // 版本号 2字节，大端序的1
        byte[] version = new byte[2];
        version[0] = 0;
        version[1] = 1;
        byte[] cmd = ConnectionHelper.intToBytes(type.getValue());
        byte[] seq = ConnectionHelper.intToBytes(id);

        // Each header piece is copied to fixed offsets: length at 0 to 3, version at 4 to 5,
        // command at 6 to 9 and sequence at 10 to 13. The body starts at offset 14.
        byte[] data = new byte[computeSize()];
        data[0] = header[0];
        data[1] = header[1];
        data[2] = header[2];
        data[3] = header[3];
        data[4] = version[0];
        data[5] = version[1];
        data[6] = cmd[0];
        data[7] = cmd[1];
        data[8] = cmd[2];
        data[9] = cmd[3];
        data[10] = seq[0];
        data[11] = seq[1];
        data[12] = seq[2];
        data[13] = seq[3];

        // A null body leaves only the 14 header bytes, so the length field reads 10.
        if(body != null)
            for (int i=0; i<dataLength; i++) {
                data[14+i] = body[i];
            }
        return new ByteBufferList(data);
    }
}
