/*
 * Sends a request built from any object and turns the raw string reply into a typed
 * BasicResponseBody for the caller. post serializes the request to JSON, flattens it into a map,
 * prefixes the method with DO_MAIN and hands RequestManager a string callback built by
 * getReqCallBack. That callback parses the reply with clazz as the payload type and reports
 * success only for status "200". DO_MAIN is shared static state, also used by getImageUrl.
 */
package com.valroto.sky_music.NetWork.basic;

import android.content.Context;

import com.valroto.sky_music.NetWork.ReqCallBack;
import com.valroto.sky_music.NetWork.RequestManager;
import com.valroto.sky_music.Utils.GsonUtil;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * <功能描述   基础module>
 */
public class BasicModule {
    public static String DO_MAIN = "http://music-api.example/";
    /**
     * 获取  图片完整地址
     *
     * @param relativeUrl 图片相对地址
     * @return 图片完整地址
     */
    public static String getImageUrl(String relativeUrl) {
        String url = DO_MAIN + relativeUrl;
        return url;
    }
    /**
     * 基础的post请求
     * 接口地址，请求参数，回调接口+回调参数类型
     */
    public <T> void post(final Context context, String method,
                         Object request,
                         final ReqCallBack<BasicResponseBody<T>> reqCallBack, final Class<T> clazz) {

        RequestManager requestManager = RequestManager.getInstance(context);

        // The request's JSON field names become parameter keys, and Gson turns numbers in an
        // Object map into Double, so 3 is sent as 3.0.
        requestManager.requestAsyn(DO_MAIN + method, 2, GsonUtil.jsonToMap(new Gson().toJson(request)), getHeaderMap(context), getReqCallBack(reqCallBack, clazz));
    }

    private HashMap<String, Object> getHeaderMap(Context context) {
        HashMap<String, Object> header = new HashMap<>();
        return header;
    }

    /**
     * Adapts the caller's typed callback to the string callback RequestManager expects.
     */
    private <T> ReqCallBack<String> getReqCallBack(final ReqCallBack<BasicResponseBody<T>> reqCallBack, final Class<T> clazz) {
        return new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                BasicResponseBody<T> baseResponse = null;
                try {
                    // A parse error is only printed, which leaves baseResponse null and leads to
                    // the synthetic failure below.
                    baseResponse = GsonUtil.fromJson(result, clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With no callback the reply is still parsed, but the result is dropped.
                if (reqCallBack == null)
                    return;
                if (baseResponse != null) {
                    // Status is compared as a string, so a body with status "500" goes to
                    // onReqFailed and still carries the server's message.
                    if ("200".equals(baseResponse.getStatus())) {
                        reqCallBack.onReqSuccess(baseResponse);
                    } else {
                        reqCallBack.onReqFailed(baseResponse);
                    }
                } else {
                    // Reached when parsing threw, or when Gson returned null for an empty reply.
                    BasicResponseBody failResponseBody = new BasicResponseBody();
                    failResponseBody.setStatus("666");
                    failResponseBody.setMsg("數據異常");
                    reqCallBack.onReqFailed(failResponseBody);
                }
            }

            @Override
            public void onReqFailed(BasicResponseBody errorBody) {
                if (reqCallBack == null)
                    return;
                reqCallBack.onReqFailed(errorBody);
            }
        };
    }
}
