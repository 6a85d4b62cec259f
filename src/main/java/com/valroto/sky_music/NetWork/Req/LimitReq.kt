package com.valroto.sky_music.NetWork.Req

/**
 * Paging request: which page and how many per page.
 */
class LimitReq(
    var page: Int,
    var limit: Int
)
