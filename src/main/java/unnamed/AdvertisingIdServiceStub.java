/*
 * Converts a binder into an AdvertisingIdService. A null binder gives null, and an in-process
 * implementation registered under the service descriptor is returned directly. Any other binder is
 * wrapped in a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BaseStub implements AdvertisingIdService
{
  public static AdvertisingIdService asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    if ((localInterface instanceof AdvertisingIdService))
      return (AdvertisingIdService)localInterface;
    return new AdvertisingIdProxy(binder);
  }
}
