/*
 * Data class pairing two nullable URL strings, url and smallUrl.
 */
package com.valroto.sky_music.NetWork.Res

data class FileRes(
    var url:String?,
    var smallUrl:String?)
