/*
 * Sends HTTP requests to the server at DO_MAIN through HttpRequestManager and hands each reply to
 * the caller's HttpCallBack as a BasicResponseBody. Each request method prefixes the relative url
 * with DO_MAIN and adds headers from getHeaderMap. Most of them also turn the request object into
 * a map by serializing it to JSON and reading it back. Replies pass through the wrapper built by
 * getHttpCallBack, which parses the reply, opens the login screen on code 202 and substitutes a
 * code-600 body when parsing fails.
 */
package com.valroto.sky_music.NetWork;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valroto.sky_music.Forum.Account.LoginActivity;
import com.valroto.sky_music.NetWork.Req.UploadReq;
import com.valroto.sky_music.Utils.Global;
import com.valroto.sky_music.Utils.JsonUtil;
import com.valroto.sky_music.Utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一级解析器 解析返回数据基础类
 */

public class BasicModule {

    public static String DO_MAIN = "http://203.0.113.10:8080";


    /**
     * getHttpCallBack uses this context to open the login screen, and it may differ from the
     * mContext passed to each request.
     */
    public Context context;

    public BasicModule(Context context) {
        this.context = context;
    }

    /**
     * 请求响应（get请求）
     */
    public <T> void get(Context mContext, String url, Object req, final HttpCallBack<BasicResponseBody<T>> callBack, Class<T> clazz) {
        // get alone passes type code 0; post, postByMap and postCheckLogin pass 2, and postJson
        // passes 3.
        HttpRequestManager.getInstance(mContext).requestAsyn(DO_MAIN + url, 0, JsonUtil.jsonToMap(JSON.toJSONString(req)), getHeaderMap(mContext), getHttpCallBack(callBack, clazz));
    }

    /**
     * 请求响应（post请求）
     */
    public <T> void post(Context mContext, String url, Object req, final HttpCallBack<BasicResponseBody<T>> callBack, Class<T> clazz) {
        HttpRequestManager.getInstance(mContext).requestAsyn(DO_MAIN + url, 2, JsonUtil.jsonToMap(JSON.toJSONString(req)), getHeaderMap(mContext), getHttpCallBack(callBack, clazz));
    }

    /**
     * post请求
     */
    public <T> void postByMap(Context mContext, String url, HashMap<String, Object> params, final HttpCallBack<BasicResponseBody<T>> callBack, Class<T> clazz) {
        HttpRequestManager.getInstance(mContext).requestAsyn(DO_MAIN + url, 2, params, getHeaderMap(mContext), getHttpCallBack(callBack, clazz));
    }

    /**
     * 单一文件上传
     */
    public <T> void fileUpload(Context mContext, String url, UploadReq uploadReq, final HttpCallBack<BasicResponseBody<T>> callBack, Class<T> clazz) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("file", uploadReq.getFile());
        // smallFile is optional and is left out of the map when null, while file and type are
        // always put in.
        if (uploadReq.getSmallFile() != null) {
            params.put("smallFile", uploadReq.getSmallFile());
        }
        params.put("type", uploadReq.getType());
        HttpRequestManager.getInstance(mContext).upLoadFile(DO_MAIN + url, params, getHeaderMap(mContext), getHttpCallBack(callBack, clazz));
    }


    /**
     * 多文件上传
     */
    public <T> void filesUpload(Context mContext, String url, ArrayList<File> files, final HttpCallBack<BasicResponseBody<T>> callBack, Class<T> clazz) {
        HashMap<String, Object> params = new HashMap<>();
        // The whole list goes in as a single value under the key files.
        params.put("files", files);
        HttpRequestManager.getInstance(mContext).upLoadFile(DO_MAIN + url, params, getHeaderMap(mContext), getHttpCallBack(callBack, clazz));
    }

    /**
     * POST请求(JSON)
     */
    public <T> void postJson(Context mContext, String url, Object req, final HttpCallBack<BasicResponseBody<T>> callBack, Class<T> clazz) {
        HttpRequestManager.getInstance(mContext).requestAsyn(DO_MAIN + url, 3, JsonUtil.jsonToMap(JSON.toJSONString(req)), getHeaderMap(mContext), getHttpCallBack(callBack, clazz));
    }

    /**
     * POST请求，未登录时不发送
     */
    public <T> void postCheckLogin(Context mContext, String url, Object req, final HttpCallBack<BasicResponseBody<T>> callBack, Class<T> clazz) {
        // When no user is logged in, the request is dropped silently and the callback is never
        // invoked.
        if (!Global.Companion.isLogin()) {
            return;
        }
        HttpRequestManager.getInstance(mContext).requestAsyn(DO_MAIN + url, 2, JsonUtil.jsonToMap(JSON.toJSONString(req)), getHeaderMap(mContext), getHttpCallBack(callBack, clazz));
    }


    /**
     * 接口前置token和Content-Type
     */
    private HashMap<String, Object> getHeaderMap(Context mContext) {
        HashMap<String, Object> headerMap = new HashMap<>();
        String token = PreferencesUtil.getToken(mContext);
        // The token header is added only when a non-empty token is stored, while Content-Type is
        // set on every request.
        if (!TextUtils.isEmpty(token)) {
            headerMap.put("token", token);
        }
        headerMap.put("Content-Type", "application/json");
        return headerMap;
    }

    /**
     * 拦截，预处理
     *
     * @param callBack
     * @param <T>
     * @return
     */

    private <T> HttpCallBack<String> getHttpCallBack(final HttpCallBack<BasicResponseBody<T>> callBack, Class<T> clazz) {
        return response -> {
            BasicResponseBody body = null;
            try {
                // First attempt parses the reply with clazz as the data type; a failure is only
                // logged and leaves body null.
                body = JsonUtil.fromJson(response, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a callback, nothing further happens, including the login redirect.
            if (callBack == null) return;
            if (body == null) {
                try {
                    // Second attempt parses with Object as the data type, so a reply whose data
                    // does not fit clazz can still yield its code and message.
                    body = JsonUtil.fromJson(response, Object.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Code 202 opens the login screen, but the body is still passed on to the callback
            // afterwards.
            if (body != null && "202".equals(body.getCode())) {
                LoginActivity.Companion.startActivity(context);
            }
            if (body == null) {
                // If both parses fail, as with a null or non-JSON reply, a body with code 600 is
                // made up so the callback still fires.
                body = new BasicResponseBody<>();
                body.setCode("600");
                body.setMsg("數據異常:response==null");
            }
            callBack.onReqSuccess(body);
        };
    }


}
