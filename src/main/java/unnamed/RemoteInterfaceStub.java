/*
 * The same binder client helper as RemoteInterfaceProxy, plus transactVoid for calls whose reply
 * carries nothing but a possible exception.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceStub implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteInterfaceStub(IBinder remote, String interfaceDescriptor) {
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
        // The request is always recycled. On success the returned reply belongs to the caller, who
        // must recycle it.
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

    /**
     * 执行事务，不返回结果，内部会回收两个 Parcel
     */
    public final void transactVoid(int code, Parcel request) {
        // Both parcels are recycled in the finally whatever happens. Any Throwable, including a
        // checked RemoteException, is rethrown unchanged through sneakyThrow, so this method
        // declares no exception.
        try {
            Parcel reply = Parcel.obtain();
            try {
                binder.transact(code, request, reply, 0);
                reply.readException();
            } finally {
                request.recycle();
                reply.recycle();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 不声明受检异常的情况下重新抛出异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at runtime and the original throwable is
        // thrown. The RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
