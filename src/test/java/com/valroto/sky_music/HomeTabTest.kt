/*
 * Exercises the home tab's buttons, one screen per test. A test clicks a button through
 * HomeBase.click, checks the intent that started, then builds that activity from the intent and
 * drives its views. The tests cover the launch page setting kept in PreferencesUtil, the free-play
 * keys and their sound pool, a picked background picture, the feedback and share intents, and the
 * about screen's version and privacy links. Where a link comes from the server's answer, the test
 * waits for Global.commonInfo before clicking.
 */
package com.valroto.sky_music

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RadioButton
import com.luck.picture.lib.utils.DoubleUtils
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.valroto.sky_music.Forum.Common.WebActivity
import com.valroto.sky_music.Forum.Home.AboutActivity
import com.valroto.sky_music.Forum.Home.PlayFreedomActivity
import com.valroto.sky_music.Forum.Home.SetLauncherActivity
import com.valroto.sky_music.Forum.MusicFragment
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

class HomeTabTest : HomeBase() {

    @Test
    fun launchPageChosenOpensThatTabAtNextStart() {
        val open = click(start().get(), R.id.ll_launcher)!!
        val set = Robolectric.buildActivity(SetLauncherActivity::class.java, open).setup().get()
        val root = set.window.decorView
        // Home is the default choice. Tapping the music row checks rb_music and unchecks rb_home.
        assertTrue(root.at<RadioButton>(R.id.rb_home).isChecked)
        root.at<View>(R.id.ll_music).performClick()
        assertTrue(root.at<RadioButton>(R.id.rb_music).isChecked && !root.at<RadioButton>(R.id.rb_home).isChecked)
        // Confirming saves the page and finishes. The next ForumActivity opens on the music tab,
        // with its tab button fully opaque.
        root.at<View>(R.id.tv_confirm).performClick()
        assertTrue(set.isFinishing)
        assertEquals("设置成功，下次启动时会生效", ShadowToast.getTextOfLatestToast())
        val next = start().get()
        assertTrue(next.supportFragmentManager.fragments.first { it is MusicFragment }.isVisible)
        assertEquals(1f, next.findViewById<View>(R.id.ib_music)!!.alpha)
    }

    @Test
    fun leavingLaunchPageWithoutConfirmKeepsTheOldOne() {
        // Saved page 1 is the music tab, as the checked rb_music shows.
        PreferencesUtil.savePage(app, 1)
        val set = Robolectric.buildActivity(SetLauncherActivity::class.java).setup().get()
        val root = set.window.decorView
        assertTrue(root.at<RadioButton>(R.id.rb_music).isChecked)
        root.at<View>(R.id.ll_maker).performClick()
        // Leaving with the back arrow after choosing the maker row keeps the saved page at 1.
        root.at<View>(R.id.iv_left).performClick()
        assertTrue(set.isFinishing)
        assertEquals(1, PreferencesUtil.getPage(app))
    }

    @Test
    fun freePlayKeysPlayTheirOwnTones() {
        val open = click(start().get(), R.id.ll_play)!!
        val play = Robolectric.buildActivity(PlayFreedomActivity::class.java, open).setup().get()
        val pool = shadowOf(play.soundPool)
        // Fifteen notes: a1–a7, b1–b7 and c1. Each key's id is btn_<note>, and its tone is the raw
        // resource with the same name.
        val notes = (1..7).map { "a$it" } + (1..7).map { "b$it" } + "c1"
        val raws = notes.map { app.resources.getIdentifier(it, "raw", app.packageName) }
        notes.forEachIndexed { i, note ->
            pool.clearPlayed()
            // The pool's record was cleared just before, so only this key's playback is counted.
            val key = play.findViewById<View>(app.resources.getIdentifier("btn_$note", "id", app.packageName))!!
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            key.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 1f, 1f, 0))
            // A down then an up touch must play exactly this key's tone, once, and no other tone.
            assertEquals(note, listOf(raws[i]), raws.filter { pool.wasResourcePlayed(it) })
            assertEquals(1, pool.getResourcePlaybacks(raws[i]).size)
        }
    }

    @Test
    fun freePlayFormat2LabelsAndPickedPictureHidesTip() {
        // Format 2 stored in preferences changes the key captions; the four checked here read B1,
        // B5, C1 and C5.
        PreferencesUtil.putInt(app, "format", 2)
        val open = click(start().get(), R.id.ll_play)!!
        val play = Robolectric.buildActivity(PlayFreedomActivity::class.java, open).setup().get()
        val root = play.window.decorView
        assertEquals(listOf("B1", "B5", "C1", "C5"),
            listOf(R.id.tv_btn_21, R.id.tv_btn_25, R.id.tv_btn_31, R.id.tv_btn_35).map { root.text(it) })

        // the gallery ignores a tap within 0.6 s of the last one, kept in a static across tests
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // The idle second also moves the clock past that window, so the tap on fl counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.at<View>(R.id.fl).performClick()
        // Tapping the picture area opens the picture selector's own activity.
        assertEquals(PictureSelectorSupporterActivity::class.java.name,
            shadowOf(play).nextStartedActivity.component!!.className)
        val picture = File(app.cacheDir, "pick.png")
        // A real 4×4 PNG is written so the photo view has something to decode.
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture)
        // The result goes straight to the selector's listener. The tip hides at once, while the
        // image itself arrives later.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia().apply { realPath = picture.path }))
        assertEquals(View.INVISIBLE, root.at<View>(R.id.tv_tip).visibility)
        waitFor { root.at<ImageView>(R.id.photoView).drawable != null }
    }

    @Test
    fun feedbackOpensTheServersQqGroup() {
        val a = start().get()
        waitFor { Global.commonInfo != null }
        val open = click(a, R.id.ll_feedback)!!
        // The opened link carries the server's group key, URL-encoded inside the nested url
        // parameter.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp" +
            "%26p%3Dandroid%26k%3DstubGroupKey0001", open.dataString)
    }

    @Test
    fun feedbackWithoutQqToasts() {
        val a = start().get()
        // With activity checks on, an intent that nothing installed can resolve is refused. The
        // click then starts nothing and toasts instead.
        shadowOf(app).checkActivities(true)
        assertNull(click(a, R.id.ll_feedback))
        assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsTheDownloadLinkThroughAChooser() {
        val a = start().get()
        waitFor { Global.commonInfo != null }
        val open = click(a, R.id.ll_share)!!
        assertEquals(Intent.ACTION_CHOOSER, open.action)
        // The chooser wraps a plain-text send whose text ends with the server's download page.
        val send = open.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertEquals("【光遇乐坛】下载地址：${server.baseUrl()}/page/download", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aboutShowsVersionUpdateAndPrivacyPage() {
        // A newer server version makes the about screen offer the download and show tv_new.
        info().addProperty("version", 42)
        val open = click(start().get(), R.id.ll_info)!!
        val about = Robolectric.buildActivity(AboutActivity::class.java, open).setup().get()
        val root = about.window.decorView
        waitFor { root.text(R.id.tv_new_version) == "点击下载最新版本" }
        // The version name shown is the app's own, not the server's 42.
        assertEquals("V 2.1.1", root.text(R.id.tv_version_name))
        assertEquals(View.VISIBLE, root.at<View>(R.id.tv_new).visibility)
        root.at<View>(R.id.ll_version_info).performClick()
        dialogButton(R.id.tv_right).performClick()
        // The version row opens the same update dialog, and its right button opens the download
        // page.
        assertEquals(server.baseUrl() + "/page/download", shadowOf(about).nextStartedActivity.dataString)

        root.at<View>(R.id.tv_privacy).performClick()
        val page = shadowOf(about).nextStartedActivity
        // Privacy opens WebActivity, which loads the server's privacy page in its WebView.
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        assertEquals(server.baseUrl() + "/page/privacy", shadowOf(web.findViewById<WebView>(R.id.wv_web)!!).lastLoadedUrl)
    }

    @Test
    fun aboutWithoutTheServersAnswerOffersNoDownload() {
        // With the server stopped no info arrives, so the version row stays unclickable.
        server.stop()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        settle()
        assertFalse(about.at<View>(R.id.ll_version_info).isClickable)
    }

    @Test
    fun aboutWhenUpToDateAndWithoutPrivacyUrl() {
        // Without privacyUrl, tapping privacy starts nothing.
        info().remove("privacyUrl")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val root = about.window.decorView
        waitFor { Global.commonInfo != null }
        assertEquals("已是最新版本", root.text(R.id.tv_new_version))
        assertEquals(View.INVISIBLE, root.at<View>(R.id.tv_new).visibility)
        // When up to date, tv_new is hidden and the version row cannot be clicked.
        assertFalse(root.at<View>(R.id.ll_version_info).isClickable)
        root.at<View>(R.id.tv_privacy).performClick()
        assertNull(shadowOf(about).nextStartedActivity)
    }
}
