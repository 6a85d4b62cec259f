/*
 * Lists and adds collected music under /api/collect through the inherited post helper, passing
 * ForumMusicList.class so response data matches each callback's declared type.
 */
package com.valroto.sky_music.NetWork.module;

import android.content.Context;

import com.valroto.sky_music.Bean.ForumMusicList;
import com.valroto.sky_music.NetWork.BasicModule;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.valroto.sky_music.NetWork.HttpCallBack;
import com.valroto.sky_music.NetWork.Req.LimitReq;
import com.valroto.sky_music.NetWork.Req.MusicIdReq;

public class Collect extends BasicModule {
    public Collect(Context context){
        super(context);
    }

    public void GetMyCollect(LimitReq req, HttpCallBack<BasicResponseBody<ForumMusicList>> callBack){
        post(context,"/api/collect/getMyCollect", req, callBack, ForumMusicList.class);
    }

    /**
     * Builds the body from the id alone by wrapping it in a MusicIdReq; the callback is typed for
     * a ForumMusicList, the same as GetMyCollect.
     */
    public void collectMusic(int musicId,HttpCallBack<BasicResponseBody<ForumMusicList>> callBack){
        MusicIdReq req = new MusicIdReq(musicId);
        post(context,"/api/collect/collect", req, callBack, ForumMusicList.class);
    }
}
