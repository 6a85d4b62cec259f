/*
 * Wraps the account endpoints under /api/account as one method per call. Each method hands the
 * context stored by the superclass constructor, a path, its request object, the caller's callback
 * and a result class to the inherited post helper. Login and QQLogin pair the callback with
 * UserRes.class; the other three use Object.class, so callers read no typed data from them.
 */
package com.valroto.sky_music.NetWork.module;

import android.content.Context;

import com.feibi.heartwarming.NetWork.Req.LoginReq;
import com.valroto.sky_music.NetWork.BasicModule;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.valroto.sky_music.NetWork.HttpCallBack;
import com.valroto.sky_music.NetWork.Req.QQLoginReq;
import com.valroto.sky_music.NetWork.Req.RegisterReq;
import com.valroto.sky_music.NetWork.Req.SendCodeReq;
import com.valroto.sky_music.NetWork.Res.UserRes;

public class Account extends BasicModule {

    public Account(Context context){
        super(context);
    }

    public void Login(LoginReq req, HttpCallBack<BasicResponseBody<UserRes>> callBack){
        post(context, "/api/account/login", req, callBack, UserRes.class);
    }
    public void QQLogin(QQLoginReq req, HttpCallBack<BasicResponseBody<UserRes>> callBack){
        post(context, "/api/account/qqlogin", req, callBack, UserRes.class);
    }
    public void Register(RegisterReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/account/register", req, callBack, Object.class);
    }
    public void SendCode(SendCodeReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/account/getVerCode", req, callBack, Object.class);
    }
    /**
     * Reuses the RegisterReq shape as the body, so a reset carries the same fields a RegisterReq
     * holds.
     */
    public void ResetPassword(RegisterReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/account/resetPsw", req, callBack, Object.class);
    }
}
