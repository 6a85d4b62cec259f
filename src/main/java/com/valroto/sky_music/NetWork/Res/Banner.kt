package com.valroto.sky_music.NetWork.Res

/**
 * One banner picture; img may be absent.
 */
class Banner(
    var img: String?
)
