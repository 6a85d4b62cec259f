/*
 * Requests app-wide info and the banner list through the inherited post helper. Neither call takes
 * input, so each sends a fresh empty Object as the body and passes the result class matching its
 * callback.
 */
package com.valroto.sky_music.NetWork.module;

import android.content.Context;

import com.valroto.sky_music.NetWork.BasicModule;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.valroto.sky_music.NetWork.HttpCallBack;
import com.valroto.sky_music.NetWork.Res.BannerList;
import com.valroto.sky_music.NetWork.Res.CommonInfo;

public class Common extends BasicModule {
    public Common(Context context){super(context);}

    public void getCommonInfo(HttpCallBack<BasicResponseBody<CommonInfo>> callback){
        post(context, "/api/common/getInfo", new Object(), callback, CommonInfo.class);
    }
    public void getBanner(HttpCallBack<BasicResponseBody<BannerList>> callback){
        post(context, "/api/banner/getBanner", new Object(), callback, BannerList.class);
    }
}
