package com.valroto.sky_music

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valroto.sky_music.Forum.MusicFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

class ForumMusicTabTest : ForumTest() {
    private fun tab() = launcher(R.id.ib_music).supportFragmentManager.fragments.first { it is MusicFragment }.requireView()

    @Test
    fun scoreListPagesRefreshesAndLoadsMore() {
        val t = poster("a@example.com", 12, "score")
        val v = tab()
        val rv = v.findViewById<RecyclerView>(R.id.rv_list)!!
        val srl = v.findViewById<SmartRefreshLayout>(R.id.srl)!!
        waitFor { rv.adapter!!.itemCount == 10 }
        assertEquals("score 12", names(rv)[0])
        assertEquals(View.GONE, v.findViewById<View>(R.id.ll_loading)!!.visibility)
        pull(srl, more = true)
        waitFor { rv.adapter!!.itemCount == 12 }
        pull(srl, more = true) // past the last page: nothing added, the page is asked again
        settle()
        assertEquals(12, rv.adapter!!.itemCount)
        call("/api/music/addMusicNew", t, "name" to "score 13", "images" to "[]")
        pull(srl, more = false)
        waitFor { names(rv)[0] == "score 13" }
        assertEquals(10, rv.adapter!!.itemCount)
    }

    @Test
    fun failedFirstPageShowsErrorViewAndRetryLoads() {
        val port = server.baseUrl().substringAfterLast(':').toInt()
        server.stop()
        val v = tab()
        waitFor { v.findViewById<View>(R.id.ll_error)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, v.findViewById<View>(R.id.ll_loading)!!.visibility)
        server = StubServer(port).start()
        poster("a@example.com", 1, "back")
        v.findViewById<View>(R.id.v_retry)!!.performClick()
        val rv = v.findViewById<RecyclerView>(R.id.rv_list)!!
        waitFor { rv.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, v.findViewById<View>(R.id.ll_error)!!.visibility)
    }
}
