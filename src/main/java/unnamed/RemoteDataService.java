/*
 * Binder interface with two remote calls. Each takes a RemoteParcel, a string, an int value type
 * and a second, optional parcel, and returns a RemoteParcel.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteDataService extends IInterface {

    RemoteParcel exchangeData(RemoteParcel data, String extra,
                              int valueType, RemoteParcel optionalParam) throws RemoteException;

    RemoteParcel exchangeTransfer(RemoteParcel serializableDataArray, String extra, int valueType,
                              RemoteParcel optionalParam) throws RemoteException;
}
