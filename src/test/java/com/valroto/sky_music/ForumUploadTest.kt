/*
 * Drives the music upload screen end to end. Each test logs in, opens UploadMusicActivity from the
 * music tab, fills it in, answers the picture selector directly, then checks the toasts, whether
 * the screen finished, and what the server stored. The private pick helper only works on a screen
 * that is already open. Before each tap it must reset the selector's static tap guard, otherwise a
 * second pick within one test, or across tests, is silently dropped.
 */
package com.valroto.sky_music

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.MusicFragment
import com.valroto.sky_music.Forum.User.UploadMusicActivity
import com.valroto.sky_music.View.MusicImage
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class ForumUploadTest : ForumTest() {
    /**
     * Toast text expected whenever the account is refused upload rights, both for a server refusal
     * after confirming and for a blocked login when the screen opens.
     */
    private val blocked = "您的账号因为违反规定，已被禁止使用上传功能"
    /**
     * Reaches the upload screen the way a user does, through the music tab's upload button, and
     * hands back the activity that tap started.
     */
    private fun upload() = launcher(R.id.ib_music).let { it.tap(R.id.ib_upload); opened<UploadMusicActivity>(it) }

    /** Taps the add tile and answers the picture selector with [n] picture files; answers the most it allowed. */
    private fun UploadMusicActivity.pick(n: Int): Int {
        val tiles = at<ViewGroup>(R.id.fl_images)
        // The selector drops a tap within 600 ms of the last one; its static clock mark outlives a test.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // Idling one second of looper time also moves the clock past the 600 ms window, so the tap
        // below is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The add tile is always the last child of fl_images, so the last child is the one tapped
        // to open the selector.
        tiles.getChildAt(tiles.childCount - 1).performClick()
        val config = SelectorProviders.getInstance().selectorConfig
        // Each temp file holds one distinct byte (1, 2, …), so every picked picture differs in
        // content. The list goes straight to the result listener the selector would call.
        config.onResultCallListener.onResult(ArrayList((1..n).map { i ->
            LocalMedia().apply { realPath = File.createTempFile("pic", ".png").apply { writeBytes(byteArrayOf(i.toByte())) }.path }
        }))
        // The limit the screen set for this pick: 9 on an empty screen, 2 once seven pictures are
        // chosen.
        return config.maxSelectNum
    }

    @Test
    fun repostedScoreUploadsPicturesThenScoreAndShowsInTheList() {
        logInByScreen()
        val u = upload()
        u.type(R.id.et_music_name, "My song")
        // Nine is the limit with nothing picked; two pictures plus the add tile make three
        // children.
        assertEquals(9, u.pick(2))
        assertEquals(3, u.at<ViewGroup>(R.id.fl_images).childCount)
        // Choosing the repost option reveals et_from, and its text later appears in the listed
        // name after the dash.
        u.tap(R.id.rb_from)
        assertEquals(View.VISIBLE, u.at<View>(R.id.et_from).visibility)
        u.type(R.id.et_from, "a friend")
        u.tap(R.id.tv_confirm)
        waitFor { u.isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        val rv = launcher(R.id.ib_music).supportFragmentManager.fragments.first { it is MusicFragment }.requireView().at<RecyclerView>(R.id.rv_list)
        waitFor { rv.count == 1 }
        assertEquals("My song\n——转载于：a friend", names(rv)[0])
        assertEquals(2, row(rv, 0).at<ViewGroup>(R.id.fl_images).childCount)
        // The server numbers uploaded pictures in upload order, and the score keeps their paths as
        // a JSON array string.
        assertEquals("[\"/files/music-1.png\",\"/files/music-2.png\"]", score(1)!!["images"].asString)
    }

    @Test
    fun atMostNinePicturesAndTheAddTileComesBackWhenOneIsCleared() {
        logInByScreen()
        val u = upload()
        u.pick(7)
        // After seven pictures only two more are allowed, which reaches nine, where the last tile
        // is a picture instead of the add tile.
        assertEquals(2, u.pick(2))
        val tiles = u.at<ViewGroup>(R.id.fl_images)
        assertEquals(9, tiles.childCount)
        assertFalse((tiles.getChildAt(8) as MusicImage).addMode)
        (tiles.getChildAt(0) as MusicImage).iv_clear.performClick()
        // Clearing one picture still leaves nine children: eight pictures, with the add tile back
        // in last place.
        assertEquals(9, tiles.childCount)
        assertTrue((tiles.getChildAt(8) as MusicImage).addMode)
        u.type(R.id.et_music_name, "eight")
        u.tap(R.id.tv_confirm)
        waitFor { u.isFinishing }
        assertEquals("eight\n——自制", score(1)!!["name"].asString)
        // Eight entries show the cleared picture was not uploaded. Without the repost option the
        // name gets the other suffix.
        assertEquals(8, score(1)!!["images"].asString.split(',').size)
    }

    @Test
    fun loginNameRequiredAndBlockedUserRefused() {
        // With nobody logged in, the screen finishes at once, toasts, and starts the login screen.
        val out = Robolectric.buildActivity(UploadMusicActivity::class.java).setup().get()
        assertTrue(out.isFinishing)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        opened<LoginActivity>(out)
        logInByScreen()
        val u = upload()
        u.tap(R.id.tv_confirm)
        // Confirming with an empty name only toasts.
        assertEquals("乐谱信息不能为空", ShadowToast.getTextOfLatestToast())
        u.type(R.id.et_music_name, "bare")
        server.setBlocked("me@example.com", true) // after login: the server's refusal is shown
        u.tap(R.id.tv_confirm)
        // The server's refusal arrives later, so the test waits for the toast and then checks that
        // the screen stayed open.
        waitFor { ShadowToast.getTextOfLatestToast() == blocked }
        assertFalse(u.isFinishing)
        // A user who is already blocked at login is turned away as soon as the screen opens, with
        // the same toast.
        logInByScreen("bad@example.com", blocked = true)
        assertTrue(Robolectric.buildActivity(UploadMusicActivity::class.java).setup().get().isFinishing)
        assertEquals(blocked, ShadowToast.getTextOfLatestToast())
    }
}
