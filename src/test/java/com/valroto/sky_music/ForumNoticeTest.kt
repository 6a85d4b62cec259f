/*
 * Checks the notice list opened from the person tab. Twelve comments by another user on the
 * logged-in user's own score make twelve notices, paged 10 at a time. Notices arrive unread with a
 * visible dot and are then marked read on the server.
 */
package com.valroto.sky_music

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Forum.Home.NoticeActivity
import com.valroto.sky_music.Forum.Music.MusicDetailActivity
import org.junit.Assert.*
import org.junit.Test

class ForumNoticeTest : ForumTest() {
    private fun notices() = launcher(R.id.ib_person).let { it.tap(R.id.miv_notice); opened<NoticeActivity>(it) }

    @Test
    fun noticesPageAreAllMarkedReadAndOpenTheirScore() {
        val me = logInByScreen()
        post(me, "mine")
        val other = signUp("o@example.com")
        // Each comment on the user's score makes one notice for the user.
        repeat(12) { call("/api/comment/addComment", other, "mId" to "1", "comment" to "c$it") }
        val n = notices()
        val rv = n.at<RecyclerView>(R.id.rv_list)
        waitFor { rv.count == 10 }
        assertEquals(View.VISIBLE, row(rv, 0).at<View>(R.id.v_dot).visibility)
        // The second page is marked read on the server before it is loaded, so opening the screen
        // marks every notice read.
        waitFor { call("/api/notice/getNotice", me, "page" to "2", "limit" to "10").getAsJsonArray("data")[1].asJsonObject["hasRead"].asBoolean }
        pull(n.at(R.id.srl), more = true)
        waitFor { rv.count == 12 }
        // Row 11 is loaded after that marking, so its dot is INVISIBLE.
        assertEquals(View.INVISIBLE, row(rv, 11).at<View>(R.id.v_dot).visibility)
        // A notice row opens the detail of the score it concerns.
        row(rv, 0).performClick()
        val d = opened<MusicDetailActivity>(n)
        waitFor { d.text(R.id.tv_music_name) == "mine" }
    }

    @Test
    fun noNoticesShowTheEmptyView() {
        logInByScreen()
        val n = notices()
        waitFor { n.at<View>(R.id.ll_no_data).visibility == View.VISIBLE }
    }
}
