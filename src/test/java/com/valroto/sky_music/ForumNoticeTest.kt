package com.valroto.sky_music

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valroto.sky_music.Forum.Home.NoticeActivity
import com.valroto.sky_music.Forum.Music.MusicDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class ForumNoticeTest : ForumTest() {
    private fun notices() = launcher(R.id.ib_person).let { a ->
        a.findViewById<View>(R.id.miv_notice)!!.performClick()
        opened<NoticeActivity>(a)
    }

    @Test
    fun noticesPageAreAllMarkedReadAndOpenTheirScore() {
        val me = logInByScreen()
        call("/api/music/addMusicNew", me, "name" to "mine", "images" to "[]")
        val other = signUp("o@example.com")
        repeat(12) { call("/api/comment/addComment", other, "mId" to "1", "comment" to "c$it") }
        val n = notices()
        val rv = n.findViewById<RecyclerView>(R.id.rv_list)!!
        waitFor { rv.adapter!!.itemCount == 10 }
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.v_dot)!!.visibility)
        waitFor { call("/api/notice/getNotice", me, "page" to "2", "limit" to "10").getAsJsonArray("data")[1].asJsonObject["hasRead"].asBoolean }
        n.findViewById<SmartRefreshLayout>(R.id.srl)!!.let { pull(it, more = true) }
        waitFor { rv.adapter!!.itemCount == 12 }
        assertEquals(View.INVISIBLE, row(rv, 11).findViewById<View>(R.id.v_dot)!!.visibility)
        row(rv, 0).performClick()
        val d = opened<MusicDetailActivity>(n)
        waitFor { d.findViewById<TextView>(R.id.tv_music_name)!!.text == "mine" }
    }

    @Test
    fun noNoticesShowTheEmptyView() {
        logInByScreen()
        val n = notices()
        waitFor { n.findViewById<View>(R.id.ll_no_data)!!.visibility == View.VISIBLE }
    }
}
