/*
 * Holds one song's lyric card: its name, its lyric lines, and display settings whose defaults come
 * from Global. The secondary constructor first runs the primary one, which sets name and lyrics,
 * and then overwrites every display setting with the given values.
 */
package com.valroto.sky_music.Bean

import android.text.TextUtils

import com.valroto.sky_music.Utils.Global

//{"musicName":"简单爱","lyrics":["我的世界","在你遇见我前","我睁开双眼却不见未来","带点无奈的想象","我期待怎样的冒险"],"bgPos":1,"blackBgAlpha":0.5,"imgPath":"简单爱.jpg"}
class MusicBean(var musicName: String, var lyrics: MutableList<String>){
    var blackBgAlpha = 0.5f
    var txtSize = Global.txtSizeDef
    var txtDistance = Global.txtDistanceDef
    var txtLineSpace = Global.txtLineSpaceDef

    var imgPath = ""
        get() = if (TextUtils.isEmpty(field)) "" else field
    var bgPos = 0

    constructor(
        musicName: String,
        lyrics: MutableList<String>,
        bgPos: Int,
        blackBgAlpha: Float,
        imgPath: String,
        txtSize:Float,
        txtDistance:Int,
        txtLineSpace:Int,
    ):this(musicName, lyrics){
        this.bgPos = bgPos
        this.blackBgAlpha = blackBgAlpha
        this.imgPath = imgPath
        this.txtSize = txtSize
        this.txtDistance = txtDistance
        this.txtLineSpace = txtLineSpace
    }
}
