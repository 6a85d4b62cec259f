/*
 * Exercises a music tab row: collecting, opening the detail and the poster's page, and the owner's
 * rename and delete. list opens the launcher, stores the tab's RecyclerView in rv and waits for
 * the given count, so each test calls it before touching rows. Results are checked on the rows and
 * against the server through call and score.
 */
package com.valroto.sky_music

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.Music.MusicDetailActivity
import com.valroto.sky_music.Forum.MusicFragment
import com.valroto.sky_music.Forum.User.UserCenterActivity
import com.valroto.sky_music.View.FMButton
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** What a user does on a score in the music tab's list. */
class ForumScoreTest : ForumTest() {
    /**
     * Set by list; row and collects read it afterwards.
     */
    private lateinit var rv: RecyclerView
    private fun list(count: Int) = launcher(R.id.ib_music).also { a ->
        rv = a.supportFragmentManager.fragments.first { it is MusicFragment }.requireView().at(R.id.rv_list)
        waitFor { rv.count == count }
    }
    /**
     * The collect count is the text inside the FMButton's tv_text.
     */
    private fun collects(i: Int) = row(rv, i).at<FMButton>(R.id.v_collect_music).tv_text.text.toString()

    @Test
    fun collectAndUncollectChangeTheCountAndTellTheOwner() {
        val owner = poster("o@example.com", 1)
        logInByScreen()
        list(1)
        row(rv, 0).tap(R.id.v_collect_music)
        waitFor { collects(0) == "1" }
        val notices = call("/api/notice/getNotice", owner, "page" to "1", "limit" to "10").getAsJsonArray("data")
        // The owner's newest notice has type 2 for the collect.
        assertEquals(2, notices[0].asJsonObject["type"].asInt)
        row(rv, 0).tap(R.id.v_collect_music)
        waitFor { collects(0) == "0" }
    }

    @Test
    fun collectLoggedOutOpensLoginAndKeepsTheCount() {
        poster("o@example.com", 1)
        val a = list(1)
        row(rv, 0).tap(R.id.v_collect_music)
        opened<LoginActivity>(a)
        // Logged out, the tap only starts the login screen, so the count stays "0".
        assertEquals("0", collects(0))
    }

    @Test
    fun rowOpensTheDetailAndTheAvatarThePostersScores() {
        poster("o@example.com", 2)
        poster("p@example.com", 1)
        val a = list(3)
        // Row 1 is "o 2" because p's score is newer.
        row(rv, 1).performClick()
        assertEquals("o 2", opened<MusicDetailActivity>(a).text(R.id.tv_music_name))
        row(rv, 1).tap(R.id.iv_avatar)
        val u = opened<UserCenterActivity>(a)
        // The nick "o" comes from signUp's default, the email before '@'.
        assertEquals("o", u.text(R.id.tv_user_name))
        val urv = u.at<RecyclerView>(R.id.rv_list)
        waitFor { urv.count == 2 }
        assertEquals(listOf("o 2", "o 1"), names(urv))
    }

    @Test
    fun ownScoreCanBeRenamedAndDeletedOthersShowNeither() {
        poster("o@example.com", 1)
        post(logInByScreen(), "mine")
        list(2)
        // Row 1 is o's score; a non-owner sees neither edit nor delete.
        assertEquals(View.GONE, row(rv, 1).at<View>(R.id.v_edit_music).visibility)
        assertEquals(View.GONE, row(rv, 1).at<View>(R.id.v_del_music).visibility)
        row(rv, 0).tap(R.id.v_edit_music)
        val edit = dialog()
        edit.type(R.id.et_music_name, " ")
        // A blank name is refused with a toast and the dialog stays open, so the same dialog is
        // typed into again.
        edit.tap(R.id.tv_modify)
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast())
        edit.type(R.id.et_music_name, "renamed")
        edit.tap(R.id.tv_modify)
        waitFor { row(rv, 0).text(R.id.tv_music_name) == "renamed" }
        // "mine" is id 2 because o posted first.
        assertEquals("renamed", score(2)!!["name"].asString)
        row(rv, 0).tap(R.id.v_del_music)
        dialog().tap(R.id.tv_right)
        waitFor { rv.count == 1 }
        assertNull(score(2))
    }
}
