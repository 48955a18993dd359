/*
 * Server-side half of the IConnect Binder interface: subclasses implement init(), and onTransact
 * unpacks incoming calls and dispatches them to it. asInterface chooses between the local object
 * and an IConnectProxy, so callers use the same interface either way. The descriptor attached in
 * the constructor is what queryLocalInterface looks up.
 */
package cn.bmob.newim.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IConnectStub extends Binder implements IConnect {
    public IConnectStub() {
        this.attachInterface(this, "cn.bmob.newim.core.aidl.IConnect");
    }

    public static IConnect asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        } else {
            IInterface iIn = obj.queryLocalInterface("cn.bmob.newim.core.aidl.IConnect");
            // In the same process queryLocalInterface returns the attached stub itself, so calls
            // are direct; otherwise they go through the Binder proxy.
            return iIn instanceof IConnect ? (IConnect) iIn : new IConnectProxy(obj);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IBinder.FIRST_CALL_TRANSACTION: {
                data.enforceInterface("cn.bmob.newim.core.aidl.IConnect");
                this.init();
                // Writes the success header that the proxy's readException reads.
                reply.writeNoException();
                return true;
            }
            // The reply is the descriptor.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("cn.bmob.newim.core.aidl.IConnect");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
