/*
 * Process-wide mutable state in a companion object that screens share: cached server info and user
 * data, page size, sort order, colour palettes and text layout defaults.
 */
package com.valroto.sky_music.Utils

import android.text.TextUtils
import com.valroto.sky_music.Basic.BasicApplication
import com.valroto.sky_music.Bean.UserData
import com.valroto.sky_music.NetWork.Res.CommonInfo
import com.valroto.sky_music.NetWork.Res.NoticeList
import com.valroto.sky_music.NetWork.Res.UserRes
import com.valroto.sky_music.R

class Global {

    companion object {
        var commonInfo: CommonInfo? = null
        private var isLogin = false
        var userRes: UserRes? = null
        var LIMIT = 10

        var publishList = NoticeList()

        var userData = UserData(ArrayList())

        fun setLogin(isLogin: Boolean) {
            this.isLogin = isLogin
        }

        /**
         * The result comes from the stored token, not from the flag written by setLogin, so any
         * non-empty token means logged in.
         */
        fun isLogin(): Boolean {
            val token: String? = PreferencesUtil.getToken(BasicApplication.baseApp)
            return !TextUtils.isEmpty(token)
        }

        /**
         * The starting sort order is read from PreferencesUtil.old_to_new when the companion
         * object first loads.
         */
        var sortType = PreferencesUtil.old_to_new

        /**
         * bgList and txtList are parallel, so one index from 0 to 5 picks a background colour and
         * its matching text colour.
         */
        var bgList = arrayOf(
            R.color.color_white_bg,
            R.color.color_white_bg,
            R.color.color_yellow_bg,
            R.color.color_blue_bg,
            R.color.color_green_bg,
            R.color.color_pink_bg
        )

        var txtList = arrayOf(
            R.color.color_black_txt,
            R.color.color_black_txt,
            R.color.color_yellow_txt,
            R.color.color_blue_txt,
            R.color.color_green_txt,
            R.color.color_pink_txt
        )

        val REFRESH_REQUEST_CODE = 100

        var remitTxt = arrayOf("给开发者打钱", "给开发者递上一杯卡布奇诺", "给予开发者金钱的鼓励")

        var format = 1
        var txtSizeDef = 6f
        var txtDistanceDef = 1
        var txtLineSpaceDef = 8

        var nougatFileProvider = "com.valroto.sky_music"
    }
}
