/*
 * Wraps the user endpoints under /api/user: reading and writing the profile, binding QQ or email,
 * changing the password, logging out, and backing up and restoring music data as one JSON string.
 * Most calls go through the inherited post helper; backUp uses postByMap and restore uses get.
 * Calls with no input send an empty Object.
 */
package com.valroto.sky_music.NetWork.module;

import android.content.Context;

import com.valroto.sky_music.NetWork.BasicModule;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.valroto.sky_music.NetWork.HttpCallBack;
import com.valroto.sky_music.NetWork.Req.BindEmailReq;
import com.valroto.sky_music.NetWork.Req.BindQQReq;
import com.valroto.sky_music.NetWork.Req.ChangePswReq;
import com.valroto.sky_music.NetWork.Req.SetUserReq;
import com.valroto.sky_music.NetWork.Res.UserRes;

import java.util.HashMap;

public class User extends BasicModule {
    public User(Context context){
        super(context);
    }

    /**
     * Parses the reply as UserRes, the same data type that the login calls in Account use.
     */
    public void GetUserData(HttpCallBack<BasicResponseBody<UserRes>> callBack){
        post(context, "/api/user/getUserData", new Object(), callBack, UserRes.class);
    }
    public void SetUserData(SetUserReq req,HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/user/setUserData", req, callBack, Object.class);
    }
    public void BindQQ(BindQQReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/user/bindQQ", req, callBack, Object.class);
    }
    public void BindEmail(BindEmailReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/user/bindEmail", req, callBack, Object.class);
    }
    public void ChangePsw(ChangePswReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/user/setNewPsw", req, callBack, Object.class);
    }
    public void LogOut(HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/user/logout", new Object(), callBack, Object.class);
    }
    public void backUp(String json, HttpCallBack<BasicResponseBody<Object>> callBack){
        // The whole backup is sent as one string under the key "json", so the caller must
        // serialize the music data before calling.
        HashMap<String, Object> params = new HashMap<>();
        params.put("json", json);
        postByMap(context, "/api/user/uploadMusicJson", params, callBack, Object.class);
    }

    /**
     * Fetches the backup with get instead of post, passing an empty Object as parameters; the data
     * comes back as a plain Object, so the caller converts it back into the shape that backUp
     * sent.
     */
    public void restore(HttpCallBack<BasicResponseBody<Object>> callBack){
        get(context, "/api/user/getMusicJson", new Object(), callBack, Object.class);
    }
}
