package unnamed;

import android.os.IBinder;

/**
 * Remote side of AdvertisingIdService: requests to the binder carry the service's descriptor.
 */
public class AdvertisingIdProxy extends RemoteInterfaceProxy implements AdvertisingIdService {
    public AdvertisingIdProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }
}
