/*
 * Holds a name, a url and a smallUrl together.
 */
package com.valroto.sky_music.NetWork.Req

class AddMusicReq(
    var name: String,
    var url: String,
    var smallUrl: String
)
