/*
 * Holds a username, password and verCode together.
 */
package com.valroto.sky_music.NetWork.Req

class BindEmailReq(
    var username: String,
    var password: String,
    var verCode: String,
)
