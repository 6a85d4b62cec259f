/*
 * Holds a nick, intro and avatar together.
 */
package com.valroto.sky_music.NetWork.Req

class SetUserReq(
    var nick: String,
    var intro: String,
    var avatar: String
)
