// Stand-in for the QQ SDK (sign-in service) so the app's QQ login code can run. getUserInfo answers
// with the signed-in account's nickname and an avatar url: the nickname comes from the open id, and
// the avatar is a picture in the account's own colour that it draws and keeps in the app's files.
package com.tencent.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context.getApplicationContext();
        this.token = token;
    }

    /**
     * Answers listener.onComplete on the main thread with nickname and figureurl_qq.
     */
    public void getUserInfo(IUiListener listener) {
        String openId = token.getOpenId();
        JSONObject response = new JSONObject();
        try {
            response.put("nickname", "QQ用户" + openId.substring(0, 6));
            response.put("figureurl_qq", Uri.fromFile(avatar(openId)).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }

    private File avatar(String openId) throws Exception {
        File file = new File(context.getFilesDir(), "qq_avatar/" + openId + ".png");
        if (file.exists()) return file;
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float[] hsv = {Math.abs(openId.hashCode() % 360), 0.5f, 0.9f};
        canvas.drawColor(Color.HSVToColor(hsv));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("QQ", 50, 64, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
