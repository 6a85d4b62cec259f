/*
 * Holds shared storage paths and builds time-stamped names for photo and voice files. The paths
 * are computed once when the class loads, from the external storage root and its public Pictures
 * and Downloads folders.
 */
package com.valroto.sky_music.Utils;

import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class Constants {

 public static final String FILE_PREFIX = "android_";

 public static final String FILE_NAME_TIME_FORMAT = "yyyyMMddHHmmss";

 /**
  * Starts empty and stays empty unless other code assigns it.
  */
 public static String appPath="";

 public static String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
         java.io.File.separator + Environment.DIRECTORY_PICTURES + java.io.File.separator + "SkyMusic";
    public static String picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
            java.io.File.separator + Environment.DIRECTORY_PICTURES;
 public static String downloadPath =  Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath();
    public static String getPhotoName() {
        return getFileName() + ".jpg";
    }

    public static String getVoiceName() {
        return getFileName() + ".aac";
    }

        /**
        * 获取一个文件名称
        */
        public static String getFileName() {
            // Gives "android_" plus a 14-digit stamp of year, month, day, 24-hour hour, minute and
            // second. Names made within the same second are identical, so two photos taken in one
            // second get the same name. Calendar.getInstance with a locale still uses the device's
            // default time zone.
            return FILE_PREFIX + DateFormat.format(FILE_NAME_TIME_FORMAT, Calendar.getInstance(Locale.CHINA));
        }

}
