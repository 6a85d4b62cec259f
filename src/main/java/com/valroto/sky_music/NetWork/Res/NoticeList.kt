/*
 * Holds Notice entries as a plain ArrayList subclass; every override returns the parent's result
 * unchanged, so lookup, removal, size and equality follow ArrayList rules.
 */
package com.valroto.sky_music.NetWork.Res

import java.util.ArrayList

class NoticeList : ArrayList<Notice>() {
    override fun remove(element: Notice): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Notice {
        return super.removeAt(index)
    }

    override val size: Int
        get() {
            return super.size
        }

    override fun indexOf(element: Notice): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Notice): Int {
        return super.lastIndexOf(element)
    }

    override fun contains(element: Notice): Boolean {
        return super.contains(element)
    }
}
