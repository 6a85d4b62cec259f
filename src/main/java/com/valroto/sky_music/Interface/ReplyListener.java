/*
 * Callback interface that delivers a CommentRes to its listener through onReply.
 */
package com.valroto.sky_music.Interface;

import com.valroto.sky_music.NetWork.Res.CommentRes;

public interface ReplyListener {
     void onReply(CommentRes commentRes);
}
