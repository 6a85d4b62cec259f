/*
 * Data class of user fields; avatar is declared in the body, so it stays out of the generated
 * equals, hashCode and copy.
 */
package com.valroto.sky_music.NetWork.Res

import com.valroto.sky_music.Utils.CommonUtils

data class UserRes(
    var nick:String?,
    var token:String?,
    var userId:Int?,
    var username:String?,
    var intro:String?,
    var qqId:String?,
    var isBlack:Boolean,
    var jsonDate:String?){

    var avatar:String?=""
        get() {
            // Each read passes the stored value through CommonUtils.getRealUrl.
            return CommonUtils.getRealUrl(field)
        }

}
