/*
 * Starts an ACTION_PICK intent limited to images in the external MediaStore, so any gallery app
 * can answer; the calling Activity must handle the result itself.
 */
package com.valroto.sky_music.Utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 从相册选图，结果在 onActivityResult 中以 requestCode ALBUM 返回（data.getData() 为图片 Uri）
 */
public class ChoosePictureUtils {

    public static final int ALBUM = 1;

    public static final int CUT_PHOTO = 2;

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, ALBUM);
    }
}
