/*
 * Splits the raw byte stream of one socket into length-prefixed packets and runs a Command for
 * each. On the wire every packet is a four-byte length followed by that many bytes: two leading
 * bytes, a four-byte command id, a four-byte message id and the body. Bytes that do not yet make a
 * whole packet are kept in a PacketBuffer between callbacks. onDataAvailable chooses how to read
 * the length from what is buffered, then hands off to dispatchPackets, which either runs one
 * complete packet or stores a partial one.
 */
package cn.bmob.newim.core.net;

import android.content.Context;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.command.Command;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.SimplePacket;
import cn.bmob.newim.core.packet.request.Request;
import cn.bmob.newim.core.request.RequestManager;
import cn.bmob.newim.core.util.ConnectionHelper;
import cn.bmob.newim.core.util.ConnectionRegistry;
import cn.bmob.newim.core.util.ManagerProvider;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

/**
 * 接收socket的数据包
 */
public final class BtpReceiveHandler implements DataCallback {

    private Context context;
    private AsyncNetworkSocket socket;
    private final ConnectionRegistry connectionRegistry;
    /**
     * Scratch space for the four length bytes, reused for every packet this handler reads.
     */
    private final byte[] headerBuffer = new byte[4]; //存放header长度
    /**
     * Carries a partial packet from one onDataAvailable call to the next and is cleared after each
     * complete packet.
     */
    private final PacketBuffer buffer = new PacketBuffer();
    private RequestManager requestManager;

    public BtpReceiveHandler(Context context, AsyncNetworkSocket socket) {
        connectionRegistry = ManagerProvider.getConnectionRegistry();
        this.socket = socket;
        this.context = context;
        requestManager = RequestManager.getInstance(context);
    }

    @Override
    public final void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        try {
            byte[] data;
            final InetSocketAddress addr = socket.getRemoteAddress();
            // The socket is registered again on every chunk, keyed by its remote address, so
            // dispatchPackets can look up commands for this address.
            connectionRegistry.registerSocket(addr, socket);
            // dataOffset marks where the unread bytes of data begin and remainingBytes counts
            // them. After each dispatch the offset is recomputed as length minus what remains.
            int remainingBytes, headerLength, packetLength, dataOffset = 0;
            data = byteBufferList.getAllByteArray();
            remainingBytes = data.length;
            int length = data.length;

            while (remainingBytes > 0) {
                // Buffered bytes can only exist on the first pass of the loop, because a complete
                // packet clears the buffer and a partial one ends the loop. So dataOffset is 0 in
                // this branch.
                if ((headerLength = buffer.getHeaderBytes()) > 0) {
                    //Header不足4个字节,header最多有4个字节，表示packet的长度
                    if (headerLength < 4) {
                        IMLogger.debug("接收不足4个字节:" + buffer.getData().length);
                        // Example: one buffered byte plus a two-byte chunk make three header
                        // bytes, still too few, so all three are kept and the loop stops to wait
                        // for more.
                        if (headerLength + remainingBytes < 4) { //加上本次数据仍不足4个字节，继续保存
                            byte[] header = Arrays.copyOf(buffer.getData(), headerLength + remainingBytes);
                            System.arraycopy(data, 0, header, headerLength, remainingBytes);
                            buffer.setData(header);
                            buffer.setHeaderBytes(header.length);
                            break;
                        }
                        // Buffered header bytes go first and the rest come from the start of this
                        // chunk. With two buffered, data[0] and data[1] fill positions 2 and 3.
                        for (int i = 0; i < 4; i++) {
                            headerBuffer[i] = i < headerLength ? buffer.getData()[i] : data[i - headerLength];
                        }
                        packetLength = ConnectionHelper.bytesToInt(headerBuffer);
                        // The length is stored so that, if the packet is still incomplete, a later
                        // call can reuse it in the branch below.
                        buffer.setPacketLength(packetLength);
                        remainingBytes = dispatchPackets(addr, remainingBytes, headerLength,
                                packetLength, dataOffset, data);
                        dataOffset = length - remainingBytes;
                    } else { //已经接收了4个以上的字节
                        packetLength = buffer.getPacketLength();
                        IMLogger.debug("已经接收了4个以上的字节:" + packetLength);
                        //代表非首次接收超过4个字节
                        if (packetLength <= 0) {
                            headerBuffer[0] = buffer.getData()[0];
                            headerBuffer[1] = buffer.getData()[1];
                            headerBuffer[2] = buffer.getData()[2];
                            headerBuffer[3] = buffer.getData()[3];
                            packetLength = ConnectionHelper.bytesToInt(headerBuffer);
                            IMLogger.debug("包长度不足1：" + packetLength);
                            buffer.setPacketLength(packetLength);
                        }
                        remainingBytes = dispatchPackets(addr, remainingBytes, headerLength,
                                packetLength, dataOffset, data);
                        dataOffset = length - remainingBytes;
                    }
                } else {
                    // Fewer than four unread bytes cannot hold a length, so they are kept as a
                    // partial header for the next chunk.
                    if (remainingBytes < 4) {
                        buffer.setHeaderBytes(remainingBytes);
                        //只保存尚未处理的字节
                        buffer.setData(Arrays.copyOfRange(data, dataOffset, dataOffset + remainingBytes));
                        break;

                    } else {
                        headerBuffer[0] = data[dataOffset];
                        headerBuffer[1] = data[dataOffset + 1];
                        headerBuffer[2] = data[dataOffset + 2];
                        headerBuffer[3] = data[dataOffset + 3];
                        headerLength = 0;
                        packetLength = ConnectionHelper.bytesToInt(headerBuffer);
                        remainingBytes = dispatchPackets(addr, remainingBytes, headerLength,
                                packetLength, dataOffset, data);
                        dataOffset = length - remainingBytes;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.error("BTPReceiveDataHandler 异常：" + e.getMessage());
        }
    }

    /**
     * dispatchPackets
     *
     * @param remainingBytes 数据包剩余字节数
     * @param headerLength   包头字节总数
     * @param packetLength   包长
     * @param dataOffset     起始位置偏移量
     * @param data           数据
     * @return 剩余字节数
     */
    private int dispatchPackets(final SocketAddress addr, int remainingBytes, int headerLength,
                                int packetLength, int dataOffset, byte[] data) {
        // Handles at most one packet. headerLength counts bytes already buffered, including the
        // length prefix. The return value is the number of bytes of data left after this packet,
        // or 0 when the packet is incomplete and all its bytes were stored.
        Command cmd;
        int retVal;
        // Ten bytes is the smallest packet: the two leading bytes, the command id and the message
        // id, with an empty body. Anything shorter clears the buffer and throws to
        // onDataAvailable.
        if (packetLength < 2 + 4 + 4) { //包长至少包含2个字节、指令、包序号
            buffer.clear();
            throw new IllegalArgumentException("invalid packet length: " + packetLength);
        }
        // A complete packet needs its four length bytes plus packetLength more, counting buffered
        // and new bytes together. Example: an unbuffered 30-byte chunk with length 12 passes,
        // since 30 >= 16.
        if (remainingBytes + headerLength >= packetLength + 4) { //发送过来的消息是一个完整的数据包
            byte[] packetData = new byte[packetLength]; //包数据长度;
            // Buffered bytes past the length prefix go first, then the rest comes from data.
            // Example: 14 buffered bytes of a 20-byte packet supply 10 bytes, and 20 - 14 + 4 = 10
            // more come from data.
            if (headerLength > 4) { //非首次接收
                byte[] receivedData = buffer.getData();
                for (int i = 0; i < (headerLength - 4); i++) {
                    packetData[i] = receivedData[i + 4];
                }
                for (int i = 0; i < (packetLength - headerLength + 4); i++) {
                    packetData[i + headerLength - 4] = data[i + dataOffset];
                }
            } else {
                // With at most four buffered bytes, all of them length bytes, the packet starts in
                // data right after the rest of the prefix, 4 - headerLength bytes past dataOffset.
                for (int i = 0; i < packetLength; i++) {
                    packetData[i] = data[i + dataOffset + 4 - headerLength];
                }
            }
            //把packetData拆分为：2个字节、指令、包序号、数据
            byte[] shortBytes = new byte[2];
            shortBytes[0] = packetData[0];
            shortBytes[1] = packetData[1];

            byte[] commandBytes = new byte[4];
            commandBytes[0] = packetData[2];
            commandBytes[1] = packetData[3];
            commandBytes[2] = packetData[4];
            commandBytes[3] = packetData[5];
            int commandId = ConnectionHelper.bytesToInt(commandBytes);

            byte[] idBytes = new byte[4];
            idBytes[0] = packetData[6];
            idBytes[1] = packetData[7];
            idBytes[2] = packetData[8];
            idBytes[3] = packetData[9];
            int messageId = ConnectionHelper.bytesToInt(idBytes);

            byte[] body = new byte[packetData.length - 2 - 4 - 4];
            int length = packetData.length - 2 - 4 - 4;
            for (int i = 0; i < length; i++) {
                body[i] = packetData[i + 10];
            }

            try {
                // The message id is narrowed to a short for the packet and the request, while the
                // registry and request lookups below use the full int.
                SimplePacket simplePacket = new SimplePacket((short) messageId, CommandType.fromValue(commandId), body);
                // A command already registered for this address and message id takes precedence;
                // otherwise the registry creates one for the command type.
                cmd = connectionRegistry.getCommand(addr, messageId);
                if (cmd == null) {
                    cmd = connectionRegistry.getOrCreateCommand(addr, messageId, CommandType.fromValue(commandId));
                }
                // A packet with no pending request, such as one the server pushes unasked, gets a
                // Request built here from its id and type alone.
                Request request = requestManager.findById(messageId);
                if (request == null) {
                    request = new Request((short) messageId, CommandType.fromValue(commandId), null);
                }
                request.setPacket(simplePacket);
                cmd.execute(context, socket, request);
                // Both cleanups run only after execute returns, because getCommandId reads the
                // packet that execute stores.
                connectionRegistry.removeCommand(addr, cmd.getCommandId());
                BmobIMClient.getInstance().requestManager.removeCommand(messageId);
            } catch (Exception e) { //只丢弃出错的这一个数据包，继续处理后面的数据
                IMLogger.error("处理数据包出错：" + e);
            }
            buffer.clear();
            // Example: 30 unread bytes, nothing buffered, length 12 gives 30 + 0 - 12 - 4 = 14
            // bytes left, and onDataAvailable moves dataOffset to 16.
            retVal = remainingBytes + headerLength - packetLength - 4;

        } else { //不足一个完整数据包
            IMLogger.debug("不足一个完整数据包..." + remainingBytes + "," + headerLength);
            // All bytes of the packet seen so far, buffered ones first, are joined into one array.
            // headerBytes is set to its size, so the next chunk enters the buffered branch of
            // onDataAvailable.
            int factSize = remainingBytes + headerLength;
            byte[] tempBuffer = new byte[factSize];
            if (headerLength > 0) {
                byte[] headerData = buffer.getData();
                for (int i = 0; i < headerLength; i++) {
                    tempBuffer[i] = headerData[i];
                }
            }
            for (int i = 0; i < remainingBytes; i++) {
                tempBuffer[i + headerLength] = data[i + dataOffset];
            }

            buffer.setData(tempBuffer);
            buffer.setHeaderBytes(tempBuffer.length);
            retVal = 0;
        }

        return retVal;
    }
}
