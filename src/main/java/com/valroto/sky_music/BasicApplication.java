/*
 * Publishes the running Application and a Tencent SDK handle through static fields, filled once in
 * onCreate for app-wide access.
 */
package com.valroto.sky_music;

import android.app.Application;

import com.tencent.tauth.Tencent;

public class BasicApplication extends Application {
    public static BasicApplication instance;
    /**
     * Both static fields stay null until onCreate runs.
     */
    public static Tencent sdk;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sdk = Tencent.createInstance("YOUR_APP_ID", this, getString(R.string.FILE_PROVIDER));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
