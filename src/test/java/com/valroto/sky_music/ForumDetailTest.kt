package com.valroto.sky_music

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valroto.sky_music.Forum.Music.FloatEditorActivity
import com.valroto.sky_music.Forum.Music.MusicDetailActivity
import com.valroto.sky_music.Forum.Music.ScanPictureActivity
import com.valroto.sky_music.Utils.Constants
import com.valroto.sky_music.Utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** A score's detail screen, its comments and its picture viewer. */
class ForumDetailTest : ForumTest() {
    private val pictures = "[\"/files/banner-1.png\",\"/files/banner-2.png\",\"/files/banner-3.png\"]"

    private fun detail(id: Int) = Robolectric.buildActivity(MusicDetailActivity::class.java,
        Intent(app, MusicDetailActivity::class.java).putExtra("id", id)).setup().get()

    /** Taps [from], writes [text] in the editor it opens and publishes; answers the editor's title. */
    private fun MusicDetailActivity.write(from: View, text: String): String {
        from.performClick()
        val e = opened<FloatEditorActivity>(this)
        e.findViewById<EditText>(R.id.et_content)!!.setText(text)
        e.findViewById<View>(R.id.tv_pub)!!.performClick()
        return e.findViewById<TextView>(R.id.tv_title)!!.text.toString()
    }

    @Test
    fun detailShowsPicturesAndCommentsAndTakesCommentAndReply() {
        val owner = poster("o@example.com", 1, images = pictures)
        call("/api/comment/addComment", owner, "mId" to "1", "comment" to "first")
        logInByScreen()
        val d = detail(1)
        val rv = d.findViewById<RecyclerView>(R.id.rv_comments)!!
        waitFor { rv.adapter!!.itemCount == 1 }
        assertEquals(3, d.findViewById<ViewGroup>(R.id.fl_images)!!.childCount)
        assertEquals("评论", d.write(d.findViewById(R.id.v_reply)!!, "hello"))
        waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals("回复@o", d.write(row(rv, 0), "hi"))
        waitFor { rv.adapter!!.itemCount == 3 }
        assertEquals("回复@o：hi", row(rv, 2).findViewById<TextView>(R.id.tv_comment_content)!!.text.toString())
        d.write(d.findViewById(R.id.v_reply)!!, "   ")
        settle()
        assertEquals(3, call("/api/comment/getComment", null, "musicId" to "1").getAsJsonArray("data").size())
        val notices = call("/api/notice/getNotice", owner, "page" to "1", "limit" to "10").getAsJsonArray("data")
        assertEquals(listOf("回复通知", "评论通知"), notices.map { it.asJsonObject["title"].asString })
    }

    @Test
    fun scoreWithoutPictureListShowsItsSingleUrl() {
        val owner = signUp("o@example.com")
        call("/api/music/addMusic", owner, "name" to "old", "url" to "/files/banner-1.png")
        val d = detail(1)
        waitFor { d.findViewById<TextView>(R.id.tv_music_name)!!.text == "old" }
        assertEquals(1, d.findViewById<ViewGroup>(R.id.fl_images)!!.childCount)
    }

    @Test
    fun ownScoreIsRenamedAndDeletedFromTheDetail() {
        val me = logInByScreen()
        call("/api/music/addMusicNew", me, "name" to "mine", "images" to "[]")
        val d = detail(1)
        waitFor { d.findViewById<View>(R.id.v_edit_music)!!.visibility == View.VISIBLE }
        d.findViewById<View>(R.id.v_edit_music)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_music_name)!!.setText("renamed")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_modify)!!.performClick()
        waitFor { d.findViewById<TextView>(R.id.tv_music_name)!!.text == "renamed" }
        d.findViewById<View>(R.id.v_del_music)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right)!!.performClick()
        waitFor { d.isFinishing }
        assertEquals("201", call("/api/music/getMusicData", null, "musicId" to "1")["code"].asString)
    }

    @Test
    fun viewerCountsPagesShowsTipUntilDismissedAndSavesOnLongPress() {
        poster("o@example.com", 1, images = pictures)
        val d = detail(1)
        waitFor { d.findViewById<ViewGroup>(R.id.fl_images)!!.childCount == 3 }
        d.findViewById<ViewGroup>(R.id.fl_images)!!.getChildAt(0).performClick()
        val v = opened<ScanPictureActivity>(d)
        val counter = v.findViewById<TextView>(R.id.tv_process)!!
        assertEquals("1/3", counter.text.toString())
        v.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 2
        assertEquals("3/3", counter.text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right)!!.performClick()
        assertFalse(PreferencesUtil.getBoolean(app, "showScanPicTip", true))
        val pager = v.findViewById<ViewPager>(R.id.viewPager)!!
        val photo = pager.getChildAt(0) as ImageView
        waitFor { photo.drawable != null }
        photo.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // held down: a long press
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertTrue(File(Constants.storePath).listFiles()!!.any { it.length() > 0 })
        val last = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(ScanPictureActivity::class.java, v.intent).setup() // no tip any more
        assertTrue(last === ShadowDialog.getLatestDialog())
    }
}
