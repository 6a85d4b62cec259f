/*
 * Drives the score detail screen against the test server and checks its pictures, comments,
 * rename, delete and picture viewer. Scores are seeded with poster or raw calls, and the screen is
 * built with an "id" extra. Each step waits on the main looper for the server's answer before
 * views are read. The write helper chains the detail screen to FloatEditorActivity: a tap records
 * a start intent, opened builds the editor, and publishing is expected to reach the detail's
 * comment list. Rename and delete are checked on the detail screen, the music tab's list and the
 * server's own copy read through score.
 */
package com.valroto.sky_music

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valroto.sky_music.Adapter.ForumMusicAdapter
import com.valroto.sky_music.Forum.Music.FloatEditorActivity
import com.valroto.sky_music.Forum.Music.MusicDetailActivity
import com.valroto.sky_music.Forum.Music.ScanPictureActivity
import com.valroto.sky_music.Forum.MusicFragment
import com.valroto.sky_music.Forum.User.MusicListActivity
import com.valroto.sky_music.Utils.Constants
import com.valroto.sky_music.Utils.PreferencesUtil
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** A score's detail screen, its comments and its picture viewer. */
class ForumDetailTest : ForumTest() {
    /**
     * A JSON array string of three paths, sent as the "images" form field; the detail screen adds
     * one child to fl_images per entry.
     */
    private val pictures = "[\"/files/banner-1.png\",\"/files/banner-2.png\",\"/files/banner-3.png\"]"

    /**
     * Builds and sets up the detail screen for score [id]; the tests rely on ids counting from 1
     * in posting order on a fresh server.
     */
    private fun detail(id: Int) = Robolectric.buildActivity(MusicDetailActivity::class.java,
        Intent(app, MusicDetailActivity::class.java).putExtra("id", id)).setup().get()

    /** Taps [from], writes [text] in the editor it opens and publishes; answers the editor's title. */
    private fun MusicDetailActivity.write(from: View, text: String): String {
        // Under Robolectric the tap only records a start intent, which opened then finds and
        // builds.
        from.performClick()
        val e = opened<FloatEditorActivity>(this)
        e.type(R.id.et_content, text)
        e.tap(R.id.tv_pub)
        // Read after publishing; a plain reply target and a comment row give different titles.
        return e.text(R.id.tv_title)
    }

    @Test
    fun detailShowsPicturesAndCommentsAndTakesCommentAndReply() {
        // The owner's own comment gives one row before anyone logs in through the screen.
        val owner = poster("o@example.com", 1, images = pictures)
        call("/api/comment/addComment", owner, "mId" to "1", "comment" to "first")
        // Logging in through the screen stores the token the editor's publish is sent with.
        logInByScreen()
        val d = detail(1)
        val rv = d.at<RecyclerView>(R.id.rv_comments)
        waitFor { rv.count == 1 }
        assertEquals(3, d.at<ViewGroup>(R.id.fl_images).childCount)
        // v_reply opens an editor for a top-level comment; the list reaches 2 rows once the
        // refetch lands.
        assertEquals("评论", d.write(d.at(R.id.v_reply), "hello"))
        waitFor { rv.count == 2 }
        // Replying to row 0, the owner's "first", puts its nick "o" in the title, from signUp's
        // default nick of the email before '@'.
        assertEquals("回复@o", d.write(row(rv, 0), "hi"))
        waitFor { rv.count == 3 }
        // The reply's row joins the editor's title and the typed text with a colon.
        assertEquals("回复@o：hi", row(rv, 2).text(R.id.tv_comment_content))
        // Whitespace-only text; settle gives any answer time to land, and the server count below
        // shows nothing was posted.
        d.write(d.at(R.id.v_reply), "   ")
        settle()
        // an editor the system brings back on its own has no screen to send to
        val restored = Robolectric.buildActivity(FloatEditorActivity::class.java, Intent(app, FloatEditorActivity::class.java)).setup().get()
        // The editor started without a caller still closes on publish.
        restored.type(R.id.et_content, "lost")
        restored.tap(R.id.tv_pub)
        assertTrue(restored.isFinishing)
        settle()
        // Three comments in all, "first", "hello" and the reply; neither the blank text nor "lost"
        // reached the server.
        assertEquals(3, call("/api/comment/getComment", null, "musicId" to "1").getAsJsonArray("data").size())
    }

    @Test
    fun scoreWithoutPictureListShowsItsSingleUrl() {
        // Posted through the older addMusic form with a single "url" and no "images"; the detail
        // falls back to that url as its only picture.
        call("/api/music/addMusic", signUp("o@example.com"), "name" to "old", "url" to "/files/banner-1.png")
        val d = detail(1)
        // The name and the pictures come from the same answer, so waiting on the name is enough.
        waitFor { d.text(R.id.tv_music_name) == "old" }
        assertEquals(1, d.at<ViewGroup>(R.id.fl_images).childCount)
    }

    @Test
    fun ownScoreIsRenamedAndDeletedFromTheDetail() {
        // "mine" gets id 1 and o's later score id 2, so the newer "o 1" is listed first.
        post(logInByScreen(), "mine")
        poster("o@example.com", 1)
        // Opened before any change, so the end can check that a delete leaves a list without the
        // score untouched.
        val collects = launcher(R.id.ib_person).let { it.tap(R.id.miv_collect); opened<MusicListActivity>(it) }
        val a = launcher(R.id.ib_music)
        // The music tab's list; it must follow the rename and delete made on the detail screen.
        val rv = a.supportFragmentManager.fragments.first { it is MusicFragment }.requireView().at<RecyclerView>(R.id.rv_list)
        waitFor { rv.count == 2 }
        row(rv, 1).performClick() // "mine", below the newer "o 1"
        val d = opened<MusicDetailActivity>(a)
        // Kept to compare identity with the detail's musicData.
        val row = (rv.adapter as ForumMusicAdapter).list[1]
        waitFor { d.musicData !== row } // its own refetch has landed: the rename can't reach the row through a shared object
        d.tap(R.id.v_edit_music)
        dialog().type(R.id.et_music_name, "renamed")
        dialog().tap(R.id.tv_modify)
        waitFor { d.text(R.id.tv_music_name) == "renamed" }
        // The list row changes too even though the detail holds its own copy, so the rename must
        // travel to the list on its own.
        assertEquals(listOf("o 1", "renamed"), names(rv))
        // The second rename goes through the row's own button and dialog.
        row(rv, 1).tap(R.id.v_edit_music) // renamed again from the list
        dialog().type(R.id.et_music_name, "again")
        dialog().tap(R.id.tv_modify)
        waitFor { names(rv)[1] == "again" }
        val tab = a.supportFragmentManager.fragments.first { it is MusicFragment }
        a.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        a.supportFragmentManager.beginTransaction().attach(tab).commitNow() // a new list view over the same rows
        // The rebuilt view still shows "again", so the list rename changed the rows the fragment
        // keeps, not just the old view holder.
        assertEquals(listOf("o 1", "again"), names(tab.requireView().at(R.id.rv_list)))
        // tv_right confirms the delete; the detail closes itself once the server answers.
        d.tap(R.id.v_del_music)
        dialog().tap(R.id.tv_right)
        waitFor { d.isFinishing }
        // score answers null once the server answers an error for the deleted id.
        assertNull(score(1))
        // The old list view's adapter drops the row as well.
        assertEquals(listOf("o 1"), names(rv))
        assertEquals(0, collects.at<RecyclerView>(R.id.rv_list).count) // a list without the score is left alone
    }

    @Test
    fun viewerCountsPagesShowsTipUntilDismissedAndSavesOnLongPress() {
        poster("o@example.com", 1, images = pictures)
        val d = detail(1)
        waitFor { d.at<ViewGroup>(R.id.fl_images).childCount == 3 }
        // Tapping the first picture opens the viewer on page 1 of 3.
        d.at<ViewGroup>(R.id.fl_images).getChildAt(0).performClick()
        val v = opened<ScanPictureActivity>(d)
        assertEquals("1/3", v.text(R.id.tv_process))
        // The counter shows the page index plus one over the picture count: index 2 of 3 gives
        // "3/3".
        v.at<ViewPager>(R.id.viewPager).currentItem = 2
        assertEquals("3/3", v.text(R.id.tv_process))
        // The viewer shows a tip dialog on first run; tv_right dismisses it and stores false under
        // "showScanPicTip".
        dialog().tap(R.id.tv_right)
        assertFalse(PreferencesUtil.getBoolean(app, "showScanPicTip", true))
        val photo = v.at<ViewPager>(R.id.viewPager).getChildAt(0) as ImageView
        // The page's picture must be loaded before the long press, or there is nothing to save.
        waitFor { photo.drawable != null }
        // A down event with no up; holding the looper for a second makes it a long press.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // held down: a long press
        dialog().tap(R.id.tv_save)
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // The save must leave at least one non-empty file under Constants.storePath.
        assertTrue(File(Constants.storePath).listFiles()!!.any { it.length() > 0 })
        val last = ShadowDialog.getLatestDialog()
        // With the flag now false, a second viewer from the same intent opens no new dialog, so
        // the latest dialog stays the same object.
        Robolectric.buildActivity(ScanPictureActivity::class.java, v.intent).setup() // no tip any more
        assertTrue(last === ShadowDialog.getLatestDialog())
    }
}
