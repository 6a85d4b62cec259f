/*
 * Mutable notice record; createDate is shortened on read, and the companion holds three integer
 * constants.
 */
package com.valroto.sky_music.NetWork.Res

class Notice {

    var id: Int? = null
    var title: String? = null
    var content: String? = null
    var type: Int? = null
    var musicId: Int? = null
    var toUserId: Int? = null
    var fromUserId: Int? = null
    var hasRead: Boolean = false

    var createDate: String? = ""
        get() {
            // A null value reads as an empty string, and values of 19 or more characters keep only
            // indices 5 to 15.
            return if (field == null) "" else if (field!!.length < 19) field else field!!.substring(5, 16)
        }

    companion object {
        val NORMAL = 0
        val COMMENT = 1
        val COLLECT = 2
    }
}
