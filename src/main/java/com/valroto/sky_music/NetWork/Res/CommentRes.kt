/*
 * Mutable record of one comment whose avatar and updateDate properties reshape their values when
 * read.
 */
package com.valroto.sky_music.NetWork.Res

import com.valroto.sky_music.Utils.CommonUtils

class CommentRes {

    var mId: Int? = null
    var userId: Int? = null
    var replyUserId: Int? = null
    var nick: String? = null
    var replyUserNick: String? = null
    var avatar: String? = ""
        get() {
            // Runs the stored value through CommonUtils.getRealUrl on every read.
            return CommonUtils.getRealUrl(field)
        }
    var updateDate: String? = ""
        get() {
            // A null value reads as an empty string, and values of 19 or more characters keep only
            // the 11 characters at indices 5 to 15.
            return if (field == null) "" else if (field!!.length < 19) field else field!!.substring(5, 16)
        }
    var comment: String? = null

}
