/*
 * Holds a qqId, nick and avatar together.
 */
package com.valroto.sky_music.NetWork.Req

class QQLoginReq(
    var qqId: String,
    var nick: String,
    var avatar: String
)
