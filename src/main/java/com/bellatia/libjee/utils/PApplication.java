package com.bellatia.libjee.utils;

import android.app.Application;

/**
 * Application base that keeps the running instance for code that has no Context of its own.
 */
public class PApplication extends Application {
    private static PApplication instance;

    public static PApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
