/*
 * Shows short toasts; the one-argument form uses BasicApplication.baseApp, so it can be called
 * without an Activity at hand.
 */
package com.valroto.sky_music.Utils;

import android.content.Context;
import android.widget.Toast;

import com.valroto.sky_music.Basic.BasicApplication;

/**
 * Toast 工具
 */
public class ToastUtil {

    public static void showToast(String msg) {
        showToast(BasicApplication.baseApp, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
