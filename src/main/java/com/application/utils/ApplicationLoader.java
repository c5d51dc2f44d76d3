package com.application.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its own instance and context for the code that has neither at hand.
 */
public class ApplicationLoader extends Application {
    public static final String TAG = ApplicationLoader.class.getSimpleName();

    public static volatile Context appContext;
    public static volatile ApplicationLoader applicationLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLoader = this;
        appContext = getApplicationContext();
    }

    public static ApplicationLoader getInstance() {
        return applicationLoader;
    }
}
