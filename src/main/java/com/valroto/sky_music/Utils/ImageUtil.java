/*
 * Renders a laid-out View into an ARGB_8888 bitmap, and writes bitmaps as full-quality JPEG files
 * under Constants.storePath before asking the media scanner to index them. view2Bitmap needs the
 * view already measured, because a zero width or height makes createBitmap throw.
 * saveImageToGallery overwrites a file of the same name. When writing fails it returns null
 * without sending the broadcast.
 */
package com.valroto.sky_music.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 把 View 画成 Bitmap
     */
    public static Bitmap view2Bitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存到相册目录 Constants.storePath，文件名为 name.jpg；失败返回 null
     */
    public static File saveImageToGallery(Context context, Bitmap bitmap, String name) {
        File dir = new File(Constants.storePath);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 通知相册
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
