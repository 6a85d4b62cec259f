package com.valroto.sky_music

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valroto.sky_music.Forum.Music.SearchActivity
import com.valroto.sky_music.Forum.MusicFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ForumSearchTest : ForumTest() {
    private fun openSearch(waitTime: Int): SearchActivity {
        server.data().getAsJsonObject("info").addProperty("waitTime", waitTime)
        val a = launcher(R.id.ib_music)
        a.supportFragmentManager.fragments.first { it is MusicFragment }.requireView().findViewById<View>(R.id.v_search)!!.performClick()
        return opened(a)
    }

    private fun SearchActivity.search(key: String) {
        findViewById<EditText>(R.id.et_search)!!.setText(key)
        findViewById<View>(R.id.tv_search)!!.performClick()
    }

    @Test
    fun searchFindsScoresByKeyWithPagesAndNoDataView() {
        poster("a@example.com", 12, "rain")
        poster("b@example.com", 2, "snow")
        val s = openSearch(0)
        val rv = s.findViewById<RecyclerView>(R.id.rv_list)!!
        s.search("  ")
        assertEquals("搜索词不能为空", ShadowToast.getTextOfLatestToast())
        s.search("rain")
        waitFor { rv.adapter!!.itemCount == 10 }
        assertTrue(names(rv).all { it!!.startsWith("rain") })
        pull(s.findViewById<SmartRefreshLayout>(R.id.srl)!!, more = true)
        waitFor { rv.adapter!!.itemCount == 12 }
        s.search("hail")
        waitFor { s.findViewById<View>(R.id.ll_no_data)!!.visibility == View.VISIBLE }
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun secondSearchWithinServersWaitTimeIsRefused() {
        poster("a@example.com", 1, "rain")
        val s = openSearch(20)
        val rv = s.findViewById<RecyclerView>(R.id.rv_list)!!
        s.search("rain")
        waitFor { rv.adapter!!.itemCount == 1 }
        s.search("snow")
        val msg = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_msg)!!.text.toString()
        assertTrue(msg, msg.contains("Tip：20秒后") || msg.contains("Tip：19秒后"))
        settle()
        assertEquals(listOf("rain 1"), names(rv))
    }
}
