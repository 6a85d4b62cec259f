/*
 * Sets up process-wide state when the app starts: crash reporting, Constants.appPath pointing to
 * the app's external files directory, the store directory, a static self-reference returned by
 * getInstance, and the Tencent instance.
 */
package com.valroto.sky_music.Basic;

import android.app.Application;

import com.valroto.sky_music.R;
import com.valroto.sky_music.Utils.Constants;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tauth.Tencent;

import java.io.File;

public class BasicApplication extends Application {

    /**
     * 单例
     */
    public static BasicApplication baseApp;

    public static Tencent mTencent = null;


    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);

        //应用目录
        Constants.appPath = this.getExternalFilesDir(null).getPath();

        File file = new File(Constants.storePath);
        if (!file.exists()) {
            file.mkdir();
        }
        // baseApp stays null until onCreate reaches this point, so getInstance must not be relied
        // on earlier.
        baseApp = this;
        mTencent = Tencent.createInstance("TENCENT_APP_ID", this, getString(R.string.FILE_PROVIDER));
    }

    /**
     * 获取单例
     */
    public static BasicApplication getInstance() {
        return baseApp;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

}
