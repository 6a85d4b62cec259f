/*
 * Holds a single qqId string.
 */
package com.valroto.sky_music.NetWork.Req

class BindQQReq(
    var qqId: String
)
