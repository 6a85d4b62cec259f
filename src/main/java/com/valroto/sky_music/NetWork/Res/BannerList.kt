/*
 * A mutable ArrayList of Banner items under its own class name; each override hands straight to
 * the ArrayList implementation, so lookup, removal and size behave as in the parent list.
 */
package com.valroto.sky_music.NetWork.Res

import java.util.ArrayList

class BannerList : ArrayList<Banner>() {
    override fun remove(element: Banner): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Banner {
        return super.removeAt(index)
    }

    override val size: Int
        get() {
            return super.size
        }

    override fun indexOf(element: Banner): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Banner): Int {
        return super.lastIndexOf(element)
    }

    override fun contains(element: Banner): Boolean {
        return super.contains(element)
    }
}
