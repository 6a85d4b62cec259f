/*
 * Typed list of ForumMusic. Each override just forwards to ArrayList, so it behaves exactly like a
 * plain list of that type.
 */
package com.valroto.sky_music.Bean

class ForumMusicList : ArrayList<ForumMusic>() {
    override fun contains(music: ForumMusic) = super.contains(music)
    override val size: Int
        get() = super.size
    override  fun indexOf(music: ForumMusic) = super.indexOf(music)
    override  fun lastIndexOf(music: ForumMusic) = super.lastIndexOf(music)
    override  fun remove(music: ForumMusic):Boolean = super.remove(music)
    override  fun removeAt(index: Int): ForumMusic = super.removeAt(index)
}
