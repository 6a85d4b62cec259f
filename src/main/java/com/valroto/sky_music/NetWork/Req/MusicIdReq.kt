/*
 * Holds a single integer musicId.
 */
package com.valroto.sky_music.NetWork.Req

class MusicIdReq (
    var musicId: Int
)
