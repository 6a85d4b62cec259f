/*
 * Holds a name and a list of image strings together.
 */
package com.valroto.sky_music.NetWork.Req

class AddMusicNewReq(
    var name: String,
    var images: ArrayList<String>
)
