/*
 * Delivers one String result, named address in done, together with any BmobException.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/** 查询结果的监听器
 */
public abstract class QueryListener extends BmobListener1<String> implements IListener {

    public abstract void done(String address, BmobException e);

    @Override
    protected void postDone(String address, BmobException e) {
        done(address, e);
    }
}
