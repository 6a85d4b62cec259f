/*
 * Creates a MediaStore image entry and returns its content Uri for the caller to write the JPEG
 * into. From Android Q on, the system places the file under Pictures through RELATIVE_PATH. On
 * earlier versions the absolute DATA path is picturePath plus fileName, which is why picturePath
 * ends with a separator. ContentResolver.insert can return null, so callers must check the Uri.
 */
package com.valroto.sky_music.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册文件
 */
public class FileUtils {

    /**
     * 相册目录（以分隔符结尾，后接文件名）
     */
    public static String picturePath = Constants.picturePath + File.separator;

    /**
     * 在相册目录新建一张图片，返回其 Uri，文件位于 picturePath + fileName
     */
    public static Uri insert2Album(Context context, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            values.put(MediaStore.Images.Media.DATA, picturePath + fileName);
        }
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
