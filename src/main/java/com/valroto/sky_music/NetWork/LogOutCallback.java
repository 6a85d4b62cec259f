/*
 * Callback for logging out, given the Context to act with.
 */
package com.valroto.sky_music.NetWork;

import android.content.Context;

/**
 * 登出
 */
public interface LogOutCallback {
    void LogOut(Context mContext);
}
