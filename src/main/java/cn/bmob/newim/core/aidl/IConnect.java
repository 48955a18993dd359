/*
 * Binder interface of the IM service with one init call that can fail remotely.
 */
package cn.bmob.newim.core.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * BmobIMService对外提供的调用接口
 */
public interface IConnect extends IInterface {

    void init() throws RemoteException;
}
