package cn.bmob.newim.event;

/** 分发给消息接收器的事件
 */
public interface IMEvent {
}
