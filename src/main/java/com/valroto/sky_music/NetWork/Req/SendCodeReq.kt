/*
 * Holds a username and an integer type together.
 */
package com.valroto.sky_music.NetWork.Req

class SendCodeReq(
    var username: String,
    var type: Int
)
