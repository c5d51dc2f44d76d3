package com.application.utils;

import android.app.Application;
import android.content.Context;

import com.squareup.picasso.Picasso;

import unnamed.CacheManager;
import unnamed.Logger;

/**
 * The application: keeps its own instance and context for the code that has neither at hand.
 */
public class ApplicationLoader extends Application {
    public static final String TAG = ApplicationLoader.class.getSimpleName();

    public static volatile Context appContext;
    public static volatile ApplicationLoader applicationLoader;

    /** The app's preferences (one SharedPreferences file). */
    public AppPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLoader = this;
        appContext = getApplicationContext();
        preferences = new AppPreferences(this);
        try {
            // The image loader's own content provider may not have run yet when the first screen asks for it.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            Logger.logException(TAG, e);
        }
    }

    public static ApplicationLoader getInstance() {
        return applicationLoader;
    }

    /** Same as {@link #getInstance()}. */
    public static ApplicationLoader getApplication() {
        return getInstance();
    }

    /** Same as {@link #getInstance()}. */
    public static ApplicationLoader getApplicationInstance() {
        return getInstance();
    }

    /** The application context. */
    public static Context getAppContext() {
        return appContext;
    }

    /** Same as {@link #getAppContext()}. */
    public static Context getContext() {
        return getAppContext();
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    /** Same as {@link #getPreferences()}. */
    public AppPreferences getSession() {
        return getPreferences();
    }

    /** Same as {@link #getPreferences()}. */
    public AppPreferences getSessionManager() {
        return getPreferences();
    }

    /** Same as {@link #getPreferences()}. */
    public AppPreferences getComponent() {
        return getPreferences();
    }

    /** Same as {@link #getPreferences()}. */
    public AppPreferences getConfigManager() {
        return getPreferences();
    }

    /** The notification cache. */
    public CacheManager getAppCache() {
        return CacheManager.getInstance();
    }
}
