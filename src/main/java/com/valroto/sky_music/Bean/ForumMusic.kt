/*
 * Serializable model of one forum music entry, whose getters reshape stored values on read. Every
 * URL getter passes its value through CommonUtils.getRealUrl, and smallUrl falls back to url when
 * it is empty.
 */
package com.valroto.sky_music.Bean

import com.valroto.sky_music.Utils.CommonUtils

import java.io.Serializable

class ForumMusic (
    var formUserId:Int,
    var id:Int,
    var name:String?,
    var nick:String?,
    var intro:String?,
    var commentNum:Int,
    var collectNum:Int,
    var collect:Boolean = false,
):Serializable{
    var images:String?=null
    var date: String? = ""
        get() {
            // A value of 19 or more characters in yyyy-MM-dd HH:mm:ss form is cut by
            // substring(5,16) to MM-dd HH:mm. A shorter value is returned as it is, and null is
            // returned as "".
            if (field != null && field!!.length>=19){
                return field?.substring(5,16)
            }
            return field ?: ""
        }
    var url: String? = ""
        get() = CommonUtils.getRealUrl(field)
    var smallUrl: String? = ""
        get() = if (field.isNullOrEmpty())CommonUtils.getRealUrl(url) else CommonUtils.getRealUrl(field)

    var avatar: String? = ""
        get() = CommonUtils.getRealUrl(field)
}
