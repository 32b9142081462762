/*
 * Starts Fresco once per process and keeps the Application in a static field; getApp returns null
 * until onCreate has run.
 */
package com.obviro.flashlight;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class FlashlightApp extends Application {

    private static FlashlightApp app;

    public static FlashlightApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Fresco.initialize(this);
    }
}
