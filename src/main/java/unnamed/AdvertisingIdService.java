package unnamed;

import android.os.IInterface;

/**
 * The advertising-id service interface, as AdvertisingIdServiceStub.asInterface returns it.
 */
public interface AdvertisingIdService extends IInterface {
}
