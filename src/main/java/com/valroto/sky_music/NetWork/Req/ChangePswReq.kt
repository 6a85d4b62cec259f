/*
 * Holds the current password and the new password together.
 */
package com.valroto.sky_music.NetWork.Req

class ChangePswReq(
    var password: String,
    var newPassword: String,
)
