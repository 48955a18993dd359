package cn.bmob.newim.listener;

/** 请求方的回调监听器
 */
public interface IListener {
}
