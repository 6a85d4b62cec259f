/*
 * Holds CommentRes entries as a plain ArrayList subclass; remove, removeAt, size, indexOf,
 * lastIndexOf and contains each return the parent's result unchanged, so equality and index rules
 * are those of ArrayList.
 */
package com.valroto.sky_music.NetWork.Res

import java.util.ArrayList

class CommentList : ArrayList<CommentRes>() {
    override fun remove(element: CommentRes): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): CommentRes {
        return super.removeAt(index)
    }

    override val size: Int
        get() {
            return super.size
        }

    override fun indexOf(element: CommentRes): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: CommentRes): Int {
        return super.lastIndexOf(element)
    }

    override fun contains(element: CommentRes): Boolean {
        return super.contains(element)
    }
}
