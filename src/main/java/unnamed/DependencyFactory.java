/*
 * Builds a new SessionManager on each get from a Context provider and a PreferenceStore provider.
 * The context provider is cast to ContextSupplier, so any other provider type throws
 * ClassCastException.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class DependencyFactory implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<PreferenceStore> dependencyProvider;

    public DependencyFactory(Provider<Context> context, Provider<PreferenceStore> dependency) {
        contextProvider = context;
        dependencyProvider = dependency;
    }

    @Override
    public final Object get() {
        return new SessionManager(((ContextSupplier) contextProvider).get(), dependencyProvider.get());
    }
}
