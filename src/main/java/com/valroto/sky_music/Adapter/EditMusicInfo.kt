package com.valroto.sky_music.Adapter

/**
 * Holds an index and a name; both can be reassigned.
 */
class EditMusicInfo (var index: Int, var name: String)
