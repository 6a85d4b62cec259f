package com.valroto.sky_music.Adapter

/**
 * A score changed on its detail screen: its id, and its new name, or that it was deleted.
 */
class EditMusicInfo (var id: Int, var name: String, var deleted: Boolean = false)
