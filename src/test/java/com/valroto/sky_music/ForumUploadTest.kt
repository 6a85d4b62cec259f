package com.valroto.sky_music

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.MusicFragment
import com.valroto.sky_music.Forum.User.UploadMusicActivity
import com.valroto.sky_music.View.MusicImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class ForumUploadTest : ForumTest() {
    private fun upload() = launcher(R.id.ib_music).let { opened<UploadMusicActivity>(it.also { a -> a.findViewById<View>(R.id.ib_upload)!!.performClick() }) }

    /** Taps the add tile and answers the picture selector with [n] picture files; answers the most it allowed. */
    private fun UploadMusicActivity.pick(n: Int): Int {
        val tiles = findViewById<ViewGroup>(R.id.fl_images)!!
        // The selector drops a tap within 600 ms of the last one; its static clock mark outlives a test.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tiles.getChildAt(tiles.childCount - 1).performClick()
        val config = SelectorProviders.getInstance().selectorConfig
        config.onResultCallListener.onResult(ArrayList((1..n).map { i ->
            LocalMedia().apply { realPath = File.createTempFile("pic$i", ".png").apply { writeBytes(byteArrayOf(1, 2, i.toByte())) }.path }
        }))
        return config.maxSelectNum
    }

    @Test
    fun repostedScoreUploadsPicturesThenScoreAndShowsInTheList() {
        logInByScreen()
        val u = upload()
        u.findViewById<EditText>(R.id.et_music_name)!!.setText("My song")
        assertEquals(9, u.pick(2))
        assertEquals(3, u.findViewById<ViewGroup>(R.id.fl_images)!!.childCount)
        u.findViewById<View>(R.id.rb_from)!!.performClick()
        assertEquals(View.VISIBLE, u.findViewById<View>(R.id.et_from)!!.visibility)
        u.findViewById<EditText>(R.id.et_from)!!.setText("a friend")
        u.findViewById<View>(R.id.tv_confirm)!!.performClick()
        waitFor { u.isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        val rv = launcher(R.id.ib_music).supportFragmentManager.fragments.first { it is MusicFragment }
            .requireView().findViewById<RecyclerView>(R.id.rv_list)!!
        waitFor { rv.adapter!!.itemCount == 1 }
        assertEquals("My song\n——转载于：a friend", names(rv)[0])
        assertEquals(2, row(rv, 0).findViewById<ViewGroup>(R.id.fl_images)!!.childCount)
        val images = call("/api/music/getMusicData", null, "musicId" to "1").getAsJsonObject("data")["images"].asString
        assertTrue(images, Regex("^\\[\"/files/music-1\\.png\",\"/files/music-2\\.png\"]$").matches(images))
    }

    @Test
    fun atMostNinePicturesAndTheAddTileComesBackWhenOneIsCleared() {
        logInByScreen()
        val u = upload()
        u.pick(7)
        assertEquals(2, u.pick(2))
        val tiles = u.findViewById<ViewGroup>(R.id.fl_images)!!
        assertEquals(9, tiles.childCount)
        assertFalse((tiles.getChildAt(8) as MusicImage).addMode)
        (tiles.getChildAt(0) as MusicImage).iv_clear.performClick()
        assertEquals(9, tiles.childCount)
        assertTrue((tiles.getChildAt(8) as MusicImage).addMode)
        u.findViewById<EditText>(R.id.et_music_name)!!.setText("eight")
        u.findViewById<View>(R.id.tv_confirm)!!.performClick()
        waitFor { u.isFinishing }
        val score = call("/api/music/getMusicData", null, "musicId" to "1").getAsJsonObject("data")
        assertEquals("eight\n——自制", score["name"].asString)
        assertEquals(8, JsonParser.parseString(score["images"].asString).asJsonArray.size())
    }

    @Test
    fun loginNameRequiredAndBlockedUserRefused() {
        val out = Robolectric.buildActivity(UploadMusicActivity::class.java).setup().get()
        assertTrue(out.isFinishing)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        opened<LoginActivity>(out)
        logInByScreen()
        val u = upload()
        u.findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertEquals("乐谱信息不能为空", ShadowToast.getTextOfLatestToast())
        u.findViewById<EditText>(R.id.et_music_name)!!.setText("bare")
        server.setBlocked("me@example.com", true) // after login: the server's refusal is shown
        u.findViewById<View>(R.id.tv_confirm)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "您的账号因为违反规定，已被禁止使用上传功能" }
        assertFalse(u.isFinishing)
        logInByScreen("bad@example.com", blocked = true)
        val refused = Robolectric.buildActivity(UploadMusicActivity::class.java).setup().get()
        assertTrue(refused.isFinishing)
        assertEquals("您的账号因为违反规定，已被禁止使用上传功能", ShadowToast.getTextOfLatestToast())
    }
}
