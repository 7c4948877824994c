/*
 * Keeps the Application and a run-without-server flag in process-wide statics that other platform
 * classes read through getApplication and getInstance.
 */
package com.dranoren.slandroidplatform;

import android.app.Application;

public class SLAndroidPlatform {

    private static SLAndroidPlatform instance = null;

    /**
     * Null until init runs; SLAppPrefs and SLResortList call methods on it, so init must come
     * before either is used.
     */
    private static Application application = null;

    private boolean runWithoutServer = false;

    /**
     * Called by the app's start with its Application, and whether the app runs without its server.
     */
    public static void init(Application app, boolean runWithoutServer) {
        application = app;
        // getInstance creates the singleton when needed, so init works as the very first call.
        getInstance().runWithoutServer = runWithoutServer;
    }

    public static SLAndroidPlatform getInstance() {
        if (instance == null) {
            instance = new SLAndroidPlatform();
        }

        return instance;
    }

    public static Application getApplication() {
        return application;
    }

    public boolean isRunWithoutServer() {
        return runWithoutServer;
    }
}
