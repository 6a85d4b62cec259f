package com.valroto.sky_music

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Forum.User.MusicListActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** My collections and my uploads, opened from the person tab. */
class ForumMyListsTest : ForumTest() {
    private fun open(entry: Int) = launcher(R.id.ib_person).let { a ->
        a.findViewById<View>(entry)!!.performClick()
        opened<MusicListActivity>(a)
    }

    @Test
    fun personTabOpensMyCollectionsAndMyUploads() {
        poster("o@example.com", 2)
        val me = logInByScreen()
        call("/api/music/addMusicNew", me, "name" to "mine", "images" to "[]")
        call("/api/collect/collect", me, "musicId" to "1")
        val c = open(R.id.miv_collect)
        assertEquals("我收藏的", c.findViewById<TextView>(R.id.tv_title)!!.text)
        val crv = c.findViewById<RecyclerView>(R.id.rv_list)!!
        waitFor { crv.adapter!!.itemCount == 1 }
        assertEquals(listOf("o 1"), names(crv))
        val u = open(R.id.miv_upload)
        assertEquals("我上传的", u.findViewById<TextView>(R.id.tv_title)!!.text)
        val urv = u.findViewById<RecyclerView>(R.id.rv_list)!!
        waitFor { urv.adapter!!.itemCount == 1 }
        assertEquals(listOf("mine"), names(urv))
    }

    @Test
    fun emptyListShowsTheNoDataView() {
        logInByScreen()
        val u = open(R.id.miv_upload)
        waitFor { u.findViewById<View>(R.id.ll_no_data)!!.visibility == View.VISIBLE }
    }
}
