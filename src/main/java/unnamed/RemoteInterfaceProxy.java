/*
 * Client-side binder helper. newRequestParcel starts a request with the interface token, and
 * transactForResult sends it synchronously, rethrows any exception the remote side wrote, and
 * returns the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteInterfaceProxy(IBinder remote, String interfaceDescriptor) {
        this.binder = remote;
        this.descriptor = interfaceDescriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * 创建并初始化带接口描述符的 Parcel
     */
    public final Parcel newRequestParcel() {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(descriptor);
        return p;
    }

    /**
     * 执行事务并返回结果 Parcel
     * 内部调用 readException 以重新抛出远程异常
     */
    public final Parcel transactForResult(int code, Parcel request) throws RemoteException {
        // The request is always recycled. The reply is recycled only when a runtime exception
        // escapes, so on success the caller owns it and must recycle it.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }
}
