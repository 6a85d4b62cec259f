/*
 * Holds paging values and a key; userId is set separately after construction.
 */
package com.valroto.sky_music.NetWork.Req

class GetMusicReq(
    var page: Int,
    var limit: Int,
    var key: String,
) {
    var userId = ""
}
