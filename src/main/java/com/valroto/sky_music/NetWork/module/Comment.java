/*
 * Fetches and adds comments for a piece of music by building a key-value map of parameters and
 * handing it to the inherited postByMap helper instead of a request class.
 */
package com.valroto.sky_music.NetWork.module;

import android.content.Context;

import com.valroto.sky_music.NetWork.BasicModule;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.valroto.sky_music.NetWork.HttpCallBack;
import com.valroto.sky_music.NetWork.Res.CommentList;

import java.util.HashMap;

public class Comment extends BasicModule {
    public Comment(Context context){
        super(context);
    }
    public void GetComment(int musicId, HttpCallBack<BasicResponseBody<CommentList>> callBack){
        HashMap<String, Object> params = new HashMap<>();
        params.put("musicId", musicId);
        postByMap(context, "/api/comment/getComment", params, callBack, CommentList.class);
    }

    public void AddComment(int musicId, String comment, Integer replyUserId, HttpCallBack<BasicResponseBody<Object>> callBack){
        HashMap<String, Object> params = new HashMap<>();
        // The id goes in under "mId" here but under "musicId" in GetComment, so the two calls must
        // keep their own key names.
        params.put("mId", musicId);
        params.put("comment", comment);
        // A null replyUserId leaves the key out of the map altogether instead of sending it as
        // null; a value such as 42 adds the entry replyUserId=42.
        if(replyUserId!=null)
            params.put("replyUserId", replyUserId);
        postByMap(context, "/api/comment/addComment", params, callBack, Object.class);
    }
}
