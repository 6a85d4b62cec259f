package com.valroto.sky_music.NetWork.Req

/**
 * Renames the music entry musicId to name.
 */
class EditMusicReq(
    var musicId: Int,
    var name: String
)
