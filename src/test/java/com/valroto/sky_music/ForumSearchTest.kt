/*
 * Checks the search screen reached from the music tab. openSearch sets the server's info.waitTime
 * before the launcher starts; the app then refuses a second search within that many seconds.
 * Results page like the music list and show the no-data view when nothing matches.
 */
package com.valroto.sky_music

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Forum.Music.SearchActivity
import com.valroto.sky_music.Forum.MusicFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ForumSearchTest : ForumTest() {
    private fun openSearch(waitTime: Int): SearchActivity {
        // Set before the launcher starts so the app gets the value when it loads.
        server.data().getAsJsonObject("info").addProperty("waitTime", waitTime)
        val a = launcher(R.id.ib_music)
        a.supportFragmentManager.fragments.first { it is MusicFragment }.requireView().tap(R.id.v_search)
        return opened(a)
    }

    private fun SearchActivity.search(key: String) { type(R.id.et_search, key); tap(R.id.tv_search) }

    @Test
    fun searchFindsScoresByKeyWithPagesAndNoDataView() {
        poster("a@example.com", 12, "rain")
        poster("b@example.com", 2, "snow")
        val s = openSearch(0)
        val rv = s.at<RecyclerView>(R.id.rv_list)
        // A whitespace-only key is refused with a toast.
        s.search("  ")
        assertEquals("搜索词不能为空", ShadowToast.getTextOfLatestToast())
        s.search("rain")
        waitFor { rv.count == 10 }
        assertTrue(names(rv).all { it!!.startsWith("rain") })
        pull(s.at(R.id.srl), more = true)
        waitFor { rv.count == 12 }
        // A key with no match clears the rows and shows the no-data view.
        s.search("hail")
        waitFor { s.at<View>(R.id.ll_no_data).visibility == View.VISIBLE }
        assertEquals(0, rv.count)
    }

    @Test
    fun secondSearchWithinServersWaitTimeIsRefused() {
        poster("a@example.com", 1, "rain")
        val s = openSearch(20)
        val rv = s.at<RecyclerView>(R.id.rv_list)
        s.search("rain")
        waitFor { rv.count == 1 }
        s.search("snow")
        val msg = dialog().text(R.id.tv_msg)
        // The remaining time shown is 20 or 19 depending on where the second boundary falls.
        assertTrue(msg, msg.contains("Tip：20秒后") || msg.contains("Tip：19秒后"))
        settle()
        // The refused search leaves the rows of the first search untouched.
        assertEquals(listOf("rain 1"), names(rv))
    }
}
