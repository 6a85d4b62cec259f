/*
 * Opens the list screen from the person tab's collect and upload entries and checks each one's
 * title and rows, plus the no-data view when a list is empty.
 */
package com.valroto.sky_music

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Forum.User.MusicListActivity
import org.junit.Assert.*
import org.junit.Test

/** My collections and my uploads, opened from the person tab. */
class ForumMyListsTest : ForumTest() {
    /**
     * Taps [entry] in the person tab and builds the list screen it starts.
     */
    private fun open(entry: Int) = launcher(R.id.ib_person).let { it.tap(entry); opened<MusicListActivity>(it) }

    @Test
    fun personTabOpensMyCollectionsAndMyUploads() {
        poster("o@example.com", 2)
        val me = logInByScreen()
        post(me, "mine")
        // Collects o's score id 1, so collections hold "o 1" while uploads hold only "mine".
        call("/api/collect/collect", me, "musicId" to "1")
        for ((entry, title, names) in listOf(Triple(R.id.miv_collect, "我收藏的", listOf("o 1")), Triple(R.id.miv_upload, "我上传的", listOf("mine")))) {
            val l = open(entry)
            assertEquals(title, l.text(R.id.tv_title))
            val rv = l.at<RecyclerView>(R.id.rv_list)
            waitFor { rv.count == 1 }
            assertEquals(names, names(rv))
        }
    }

    @Test
    fun emptyListShowsTheNoDataView() {
        logInByScreen()
        val u = open(R.id.miv_upload)
        waitFor { u.at<View>(R.id.ll_no_data).visibility == View.VISIBLE }
    }
}
