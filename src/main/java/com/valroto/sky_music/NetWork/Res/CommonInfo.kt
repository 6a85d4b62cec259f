/*
 * Data class whose seven nullable constructor properties drive its generated equals, hashCode and
 * copy.
 */
package com.valroto.sky_music.NetWork.Res

data class CommonInfo(
    var id:Int?,
    var version:Int?,
    var versionInfo:String?,
    var versionUrl:String?,
    var waitTime:Int?,
    var qqGroupKey:String?,
    var privacyUrl:String?)
