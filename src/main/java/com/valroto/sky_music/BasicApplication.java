package com.valroto.sky_music;

import android.app.Application;

import share.ShareClient;

public class BasicApplication extends Application {
    /**
     * Both stay null until onCreate runs; content providers are created earlier and would see
     * null.
     */
    public static BasicApplication instance;
    public static ShareClient sdk;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sdk = ShareClient.createInstance("YOUR_APP_ID", this, getString(R.string.FILE_PROVIDER));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
