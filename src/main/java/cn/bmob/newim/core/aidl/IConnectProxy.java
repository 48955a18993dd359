/*
 * Client-side Binder proxy for the IConnect interface: init() writes the interface token into a
 * Parcel, sends it through the IBinder held since construction, and waits for the reply. Both
 * Parcels are recycled in finally, even when transact or readException throws.
 */
package cn.bmob.newim.core.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IConnectProxy implements IConnect {

    private IBinder remote;

    IConnectProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }


    @Override
    public final void init() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token lets the stub's enforceInterface reject a call meant for another
            // interface.
            data.writeInterfaceToken("cn.bmob.newim.core.aidl.IConnect");
            // The code must match the case IConnectStub.onTransact handles. readException rethrows
            // an exception raised by the remote init().
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
