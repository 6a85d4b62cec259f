/*
 * Reads notices and marks them read through the inherited helpers. Calls without input send an
 * empty Object as the body, GetNoticeList passes its LimitReq on, and ReadNotice builds a
 * one-entry map for postByMap.
 */
package com.valroto.sky_music.NetWork.module;

import android.content.Context;

import com.valroto.sky_music.NetWork.BasicModule;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.valroto.sky_music.NetWork.HttpCallBack;
import com.valroto.sky_music.NetWork.Req.LimitReq;
import com.valroto.sky_music.NetWork.Res.NoticeList;

import java.util.HashMap;

public class Notice extends BasicModule {
    public Notice(Context context){
        super(context);
    }

    /**
     * Takes no paging input, unlike GetNoticeList, though both expect a NoticeList.
     */
    public void GetPublishList(HttpCallBack<BasicResponseBody<NoticeList>> callBack){
        post(context, "/api/notice/getPublish", new Object(), callBack, NoticeList.class);
    }

    public void GetNoticeList(LimitReq req, HttpCallBack<BasicResponseBody<NoticeList>> callBack){
        post(context, "/api/notice/getNotice", req, callBack, NoticeList.class);
    }
    public void ReadNotice(int noticeId, HttpCallBack<BasicResponseBody<Object>> callBack){
        // The id travels under the key "noticeId"; ReadAllNotice needs no id at all.
        HashMap<String, Object> params = new HashMap<>();
        params.put("noticeId", noticeId);
        postByMap(context, "/api/notice/readNotice", params, callBack, Object.class);
    }
    public void ReadAllNotice(HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/notice/readAllNotice", new Object(), callBack, Object.class);
    }
}
