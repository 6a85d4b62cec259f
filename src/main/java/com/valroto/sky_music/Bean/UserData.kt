/*
 * Wraps the saved list of MusicBean entries as one object.
 */
package com.valroto.sky_music.Bean

class UserData(
    var musicBeans:MutableList<MusicBean>
)
