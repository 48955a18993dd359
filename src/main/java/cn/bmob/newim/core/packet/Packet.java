/*
 * A packet exposes its short id and its encoded body bytes.
 */
package cn.bmob.newim.core.packet;

/** 数据包
 */
public interface Packet {

    byte[] getBody();

    short getId();
}
