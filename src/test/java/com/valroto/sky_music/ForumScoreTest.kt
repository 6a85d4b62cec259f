package com.valroto.sky_music

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.Music.MusicDetailActivity
import com.valroto.sky_music.Forum.MusicFragment
import com.valroto.sky_music.Forum.User.UserCenterActivity
import com.valroto.sky_music.View.FMButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What a user does on a score in the music tab's list. */
class ForumScoreTest : ForumTest() {
    private lateinit var rv: RecyclerView
    private fun list(count: Int) = launcher(R.id.ib_music).also { a ->
        rv = a.supportFragmentManager.fragments.first { it is MusicFragment }.requireView().findViewById(R.id.rv_list)!!
        waitFor { rv.adapter!!.itemCount == count }
    }
    private fun count(i: Int) = row(rv, i).findViewById<FMButton>(R.id.v_collect_music)!!.tv_text.text.toString()

    @Test
    fun collectAndUncollectChangeTheCountAndTellTheOwner() {
        val owner = poster("o@example.com", 1)
        logInByScreen()
        list(1)
        row(rv, 0).findViewById<View>(R.id.v_collect_music)!!.performClick()
        waitFor { count(0) == "1" }
        val notice = call("/api/notice/getNotice", owner, "page" to "1", "limit" to "10").getAsJsonArray("data")
        assertEquals(2, notice[0].asJsonObject["type"].asInt)
        row(rv, 0).findViewById<View>(R.id.v_collect_music)!!.performClick()
        waitFor { count(0) == "0" }
    }

    @Test
    fun collectLoggedOutOpensLoginAndKeepsTheCount() {
        poster("o@example.com", 1)
        val a = list(1)
        row(rv, 0).findViewById<View>(R.id.v_collect_music)!!.performClick()
        opened<LoginActivity>(a)
        assertEquals("0", count(0))
    }

    @Test
    fun rowOpensTheDetailAndTheAvatarThePostersScores() {
        poster("o@example.com", 2)
        poster("p@example.com", 1)
        val a = list(3)
        row(rv, 1).performClick()
        assertEquals("o 2", opened<MusicDetailActivity>(a).findViewById<TextView>(R.id.tv_music_name)!!.text)
        row(rv, 1).findViewById<View>(R.id.iv_avatar)!!.performClick()
        val u = opened<UserCenterActivity>(a)
        assertEquals("o", u.findViewById<TextView>(R.id.tv_user_name)!!.text)
        val urv = u.findViewById<RecyclerView>(R.id.rv_list)!!
        waitFor { urv.adapter!!.itemCount == 2 }
        assertEquals(listOf("o 2", "o 1"), names(urv))
    }

    @Test
    fun ownScoreCanBeRenamedAndDeletedOthersShowNeither() {
        poster("o@example.com", 1)
        val me = logInByScreen()
        call("/api/music/addMusicNew", me, "name" to "mine", "images" to "[]")
        list(2)
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.v_edit_music)!!.visibility)
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.v_del_music)!!.visibility)
        row(rv, 0).findViewById<View>(R.id.v_edit_music)!!.performClick()
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.et_music_name)!!.setText(" ")
        edit.findViewById<View>(R.id.tv_modify)!!.performClick()
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.et_music_name)!!.setText("renamed")
        edit.findViewById<View>(R.id.tv_modify)!!.performClick()
        waitFor { !edit.isShowing }
        assertEquals("renamed", row(rv, 0).findViewById<TextView>(R.id.tv_music_name)!!.text)
        assertEquals("renamed", call("/api/music/getMusicData", null, "musicId" to "2").getAsJsonObject("data")["name"].asString)
        row(rv, 0).findViewById<View>(R.id.v_del_music)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right)!!.performClick()
        waitFor { rv.adapter!!.itemCount == 1 }
        assertEquals("201", call("/api/music/getMusicData", null, "musicId" to "2")["code"].asString)
    }
}
