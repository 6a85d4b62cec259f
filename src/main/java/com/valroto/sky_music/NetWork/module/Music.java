/*
 * Wraps the music endpoints under /api/music. Calls whose input is a single id either build a map
 * for postByMap (getMusicData) or wrap it in a MusicIdReq for post (DelMusicById); the rest pass
 * their request object straight to post. Each call passes the class matching its callback's data
 * type: ForumMusicList for listings, ForumMusic for one item's data, and Object where no typed
 * result is read.
 */
package com.valroto.sky_music.NetWork.module;

import android.content.Context;

import com.valroto.sky_music.Bean.ForumMusic;
import com.valroto.sky_music.Bean.ForumMusicList;
import com.valroto.sky_music.NetWork.BasicModule;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.valroto.sky_music.NetWork.HttpCallBack;
import com.valroto.sky_music.NetWork.Req.AddMusicNewReq;
import com.valroto.sky_music.NetWork.Req.AddMusicReq;
import com.valroto.sky_music.NetWork.Req.EditMusicReq;
import com.valroto.sky_music.NetWork.Req.GetMusicReq;
import com.valroto.sky_music.NetWork.Req.MusicIdReq;

import java.util.HashMap;

public class Music extends BasicModule {
    public Music(Context context){
        super(context);
    }

    public void GetMusic(GetMusicReq req, HttpCallBack<BasicResponseBody<ForumMusicList>> callBack){
        post(context,"/api/music/getMusic", req, callBack, ForumMusicList.class);
    }

    /**
     * Sends the id under the key "musicId" and expects a single ForumMusic, unlike GetMusicById,
     * which takes a GetMusicReq and returns a list.
     */
    public void getMusicData(int musicId, HttpCallBack<BasicResponseBody<ForumMusic>> callBack){
        HashMap<String, Object> map = new HashMap<>();
        map.put("musicId", musicId);
        postByMap(context,"/api/music/getMusicData", map, callBack, ForumMusic.class);
    }

    public void AddMusic(AddMusicReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context,"/api/music/addMusic", req, callBack, Object.class);
    }


    /**
     * Overloads AddMusic by parameter type: an AddMusicNewReq goes to addMusicNew and an
     * AddMusicReq to addMusic, so the request class a caller builds picks the endpoint.
     */
    public void AddMusic(AddMusicNewReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context,"/api/music/addMusicNew", req, callBack, Object.class);
    }

    public void GetMusicById(GetMusicReq req, HttpCallBack<BasicResponseBody<ForumMusicList>> callBack){
        post(context, "/api/music/getMusicById", req, callBack, ForumMusicList.class);
    }

    public void DelMusicById(int musicId, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/music/delMusic", new MusicIdReq(musicId), callBack, Object.class);
    }

    public void EditMusicById(EditMusicReq req, HttpCallBack<BasicResponseBody<Object>> callBack){
        post(context, "/api/music/editMusic", req, callBack, Object.class);
    }
}
