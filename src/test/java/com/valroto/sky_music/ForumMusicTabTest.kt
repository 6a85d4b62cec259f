/*
 * Checks the music tab's list inside ForumActivity through paging, refresh, a detached view and a
 * failed first load. Scores are seeded on the server before the tab opens, and pull drives refresh
 * or load-more and waits until the layout is back at rest. As the counts show, pages hold 10
 * scores, newest first.
 */
package com.valroto.sky_music

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Forum.MusicFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import stubserver.StubServer

class ForumMusicTabTest : ForumTest() {
    /**
     * Opens the launcher on the music tab and answers the tab fragment's root view.
     */
    private fun tab() = launcher(R.id.ib_music).supportFragmentManager.fragments.first { it is MusicFragment }.requireView()

    @Test
    fun scoreListPagesRefreshesAndLoadsMore() {
        val t = poster("a@example.com", 12, "score")
        val v = tab()
        val rv = v.at<RecyclerView>(R.id.rv_list)
        // First page: 10 of the 12 scores, with the newest, "score 12", on top.
        waitFor { rv.count == 10 }
        assertEquals("score 12", names(rv)[0])
        assertEquals(View.GONE, v.at<View>(R.id.ll_loading).visibility)
        pull(v.at(R.id.srl), more = true)
        waitFor { rv.count == 12 }
        pull(v.at(R.id.srl), more = true) // past the last page: nothing added
        assertEquals(12, rv.count)
        post(t, "score 13")
        // A refresh replaces the list with page 1 again, so "score 13" comes first and the count
        // drops back to 10.
        pull(v.at(R.id.srl), more = false)
        waitFor { names(rv)[0] == "score 13" }
        assertEquals(10, rv.count)
    }

    @Test
    fun refreshThatFindsNoScoresEmptiesTheShownList() {
        val t = poster("a@example.com", 1)
        val v = tab()
        val rv = v.at<RecyclerView>(R.id.rv_list)
        waitFor { rv.count == 1 }
        var told = false
        // Records a full onChanged, which a refresh that finds nothing must still send for the
        // list view to clear.
        rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = true }
        })
        // Deletes the only score, id 1, so the refresh comes back empty.
        call("/api/music/delMusic", t, "musicId" to "1")
        pull(v.at(R.id.srl), more = false)
        assertTrue(told)
        assertEquals(0, rv.count)
    }

    @Test
    fun tabViewGoneWhileItsListLoads() {
        poster("a@example.com", 1)
        // Created and started but not resumed; the tab fragment already exists by then.
        val fm = Robolectric.buildActivity(ForumActivity::class.java).create().start().get().supportFragmentManager
        val f = fm.fragments.first { it is MusicFragment }
        fm.beginTransaction().detach(f).commitNow()
        settle() // the answer comes while the tab has no view
        fm.beginTransaction().attach(f).commitNow()
        // The rebuilt view must still show the row whose answer came while the tab was detached.
        waitFor { f.requireView().at<RecyclerView>(R.id.rv_list).count == 1 }
    }

    @Test
    fun failedFirstPageShowsErrorViewAndRetryLoads() {
        // The port is kept so the restarted server answers at the address the app still uses.
        val port = server.baseUrl().substringAfterLast(':').toInt()
        server.stop()
        val v = tab()
        waitFor { v.at<View>(R.id.ll_error).visibility == View.VISIBLE }
        assertEquals(View.GONE, v.at<View>(R.id.ll_loading).visibility)
        server = StubServer(port).start()
        poster("a@example.com", 1)
        // Retry loads the first page again and hides ll_error once it succeeds.
        v.tap(R.id.v_retry)
        waitFor { v.at<RecyclerView>(R.id.rv_list).count == 1 }
        assertEquals(View.GONE, v.at<View>(R.id.ll_error).visibility)
    }
}
