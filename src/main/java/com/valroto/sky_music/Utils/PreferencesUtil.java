/*
 * Keeps the app's settings in one private SharedPreferences file named by NAME, and writes every
 * change with apply, so each call returns before the disk write. Getters fall back to fixed
 * defaults when a key is missing: an empty token, ForumActivity's home page, 0 for the search
 * time, an empty music list, false for auto-backup and a fresh WaterSetting. saveMusicList is the
 * only setter that also reaches the network, through User.backUp.
 */
package com.valroto.sky_music.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valroto.sky_music.Bean.WaterSetting;
import com.valroto.sky_music.Forum.ForumActivity;
import com.valroto.sky_music.NetWork.module.User;

import java.util.Date;

/**
 * SharedPreferences 存取
 */
public class PreferencesUtil {

    private static final String NAME = "sky_music";

    private static final String TOKEN = "token";
    private static final String PAGE = "page";
    private static final String SEARCH_TIME = "searchTime";
    private static final String WATER_SETTING = "waterSetting";
    private static final String AUTO_BACKUP = "autoBackup";

    /**
     * 本地乐谱列表（UserData 的 JSON）
     */
    public static final String MUSIC_LIST = "musicList";

    /**
     * 排序方式
     */
    public static final String SORT = "sort";
    /**
     * The two values callers store under SORT with putInt and read back with getInt.
     */
    public static final int old_to_new = 0;
    public static final int new_to_old = 1;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        // An empty string means no token is stored, and saveMusicList then skips the cloud backup.
        return sp(context).getString(TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        putString(context, TOKEN, token);
    }

    /**
     * 启动页，默认首页
     */
    public static int getPage(Context context) {
        // The default comes from ForumActivity's companion, so pages are the fragment indices that
        // activity defines.
        return getInt(context, PAGE, ForumActivity.Companion.getHOME_FRAGMENT());
    }

    public static void savePage(Context context, int page) {
        putInt(context, PAGE, page);
    }

    /**
     * 上次搜索的时间（毫秒）
     */
    public static long getSearchTime(Context context) {
        // 0 means no search has been recorded yet.
        return sp(context).getLong(SEARCH_TIME, 0);
    }

    public static void saveSearchTime(Context context) {
        // Stores the current wall-clock time in milliseconds, not a value passed in by the caller.
        sp(context).edit().putLong(SEARCH_TIME, new Date().getTime()).apply();
    }

    public static String getMusicList(Context context) {
        return sp(context).getString(MUSIC_LIST, "");
    }

    /**
     * 保存本地乐谱列表；开启自动备份且已登录时同时备份至云端
     */
    public static void saveMusicList(Context context, String json) {
        putString(context, MUSIC_LIST, json);
        // The list is saved locally first, so it is kept even when the backup is skipped or fails.
        // The null callback means the backup result is never reported.
        if (needAutoBackup(context) && !TextUtils.isEmpty(getToken(context))) {
            new User(context).backUp(json, null);
        }
    }

    public static WaterSetting getWaterSetting(Context context) {
        // When jsonToObject yields null, a new WaterSetting is returned, so callers never get
        // null.
        WaterSetting setting = GsonUtil.jsonToObject(sp(context).getString(WATER_SETTING, ""), WaterSetting.class);
        return setting == null ? new WaterSetting() : setting;
    }

    public static void saveWaterSetting(Context context, WaterSetting setting) {
        // Written with Gson and read back through GsonUtil, so both must agree on the JSON shape
        // of WaterSetting.
        putString(context, WATER_SETTING, new Gson().toJson(setting));
    }

    public static boolean needAutoBackup(Context context) {
        return getBoolean(context, AUTO_BACKUP, false);
    }

    public static void setAutoBackup(Context context, boolean autoBackup) {
        putBoolean(context, AUTO_BACKUP, autoBackup);
    }

    /**
     * Generic accessors for keys that may live outside this class, such as SORT; getPage and
     * needAutoBackup also go through them.
     */
    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static float getFloat(Context context, String key, float def) {
        return sp(context).getFloat(key, def);
    }

    public static void putFloat(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
