/*
 * Holds a username, password, nick and verCode together.
 */
package com.valroto.sky_music.NetWork.Req

class RegisterReq(
    var username: String,
    var password: String,
    var nick: String,
    var verCode: String
)
