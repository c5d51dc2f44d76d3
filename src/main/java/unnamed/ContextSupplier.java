/*
 * Provider that hands out the one Context given to its constructor; every get returns that same
 * instance.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

/**
 * Provides the given Context.
 */
public final class ContextSupplier implements Provider<Context> {
    public final Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    @Override
    public Context get() {
        return context;
    }
}
