/*
 * Tests the home tab's start-up work: the version check and its update dialog, the dots on the
 * home tab and buttons, the banner carousel and the announcement list. ForumActivity fills static
 * globals from the server's answers. HomeBase therefore clears them before each test and offers
 * helpers to start the forum screen, find the home fragment's view, read a dot and click a home
 * button. Tests change the server's data before calling start(), so the first requests already see
 * the change.
 */
package com.valroto.sky_music

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Forum.Home.PublishActivity
import com.valroto.sky_music.Forum.HomeFragment
import com.valroto.sky_music.NetWork.BasicModule
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.zhpan.indicator.IndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Shared steps of the home tab's tests: the app's globals outlive one test, so they start empty. */
abstract class HomeBase : AppTest() {
    @Before
    fun resetGlobals() {
        // Runs before every test. Global.format goes back to 1, the format the other tests assume
        // unless they set one.
        Global.commonInfo = null
        Global.publishList.clear()
        Global.format = 1
    }

    fun info() = server.data().getAsJsonObject("info")
    fun start(): ActivityController<ForumActivity> = Robolectric.buildActivity(ForumActivity::class.java).setup()
    fun home(a: ForumActivity) = a.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
    /**
     * A view counts as dotted when its v_dot child is visible. It throws if the view has no such
     * child.
     */
    fun dot(v: View) = v.findViewById<View>(R.id.v_dot)!!.visibility == View.VISIBLE
    /**
     * Finds a button in the most recent dialog, and throws if no dialog has been shown.
     */
    fun dialogButton(id: Int): View = ShadowDialog.getLatestDialog()!!.findViewById(id)!!

    /** Clicks a home-tab button and answers the screen it starts. */
    fun click(a: ForumActivity, id: Int): Intent? {
        // Drains the intents already started, so the returned one is only what this click started,
        // or null if it started nothing.
        while (shadowOf(a).nextStartedActivity != null) Unit
        home(a).findViewById<View>(id)!!.performClick()
        return shadowOf(a).nextStartedActivity
    }
}

class HomeStartTest : HomeBase() {
    @Test
    fun newerServerVersionAtStartShowsUpdateDialogAndDots() {
        // A server version above the app's own makes the start-up check offer an update.
        info().addProperty("version", 42)
        // An empty announcement list means any dot must come from the update, not from unread
        // announcements.
        server.data().add("publish", JsonArray())
        val forum = start()
        val a = forum.get()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        settle()
        // The dots are checked after a pause and resume, by which point the answers have arrived
        // and settled.
        forum.pause().resume()
        assertTrue(dot(a.findViewById(R.id.ib_home)!!))
        assertTrue(dot(home(a).findViewById(R.id.ll_info)!!))
        // The dialog's right button opens the server's download page as a view intent and
        // dismisses the dialog.
        dialogButton(R.id.tv_right).performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(server.baseUrl() + "/page/download", open.dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun sameVersionNoUpdateAndMissingUrlFallsBackToDownloadUrl() {
        val a = start().get()
        waitFor { Global.commonInfo != null }
        settle()
        // With the server's default version, no dialog appears once the info has loaded, and the
        // about button has no dot.
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(dot(home(a).findViewById(R.id.ll_info)!!))

        info().addProperty("version", 42)
        // Without versionUrl, the update button falls back to the app's own download_url string.
        info().remove("versionUrl")
        start()
        waitFor { ShadowDialog.getLatestDialog() != null }
        dialogButton(R.id.tv_right).performClick()
        // Read from the application, because this second start's activity is not kept.
        assertEquals(app.getString(R.string.download_url), shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun bannerCarouselWithDotsAndAutoplay() {
        val forum = start()
        val v = home(forum.get())
        val pager = v.findViewById<ViewPager>(R.id.viewPager)!!
        // The server's data yields three banner pages.
        waitFor { pager.adapter!!.count == 3 }
        waitFor { pager.findViewById<ImageView>(R.id.iv_pic)?.drawable != null } // the server's picture
        val dots = v.findViewById<IndicatorView>(R.id.indicator_view)!!
        // Measured unconstrained, so the width is the indicator's own size; the 30dp is scaled by
        // density and truncated by toInt.
        dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // three dots of 6dp with two 6dp gaps
        assertEquals((30 * app.resources.displayMetrics.density).toInt(), dots.measuredWidth)
        assertEquals(0, pager.currentItem)
        // Each 5000 ms of looper time turns one page, and the last page wraps back to 0.
        for (page in listOf(1, 2, 0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
            assertEquals(page, pager.currentItem)
        }
        forum.pause().stop().destroy() // the autoplay stops with the view
        // Ten seconds of idle time after destroy runs anything the carousel still has posted; the
        // test passes only if none of it fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    @Test
    fun answersThatComeAfterTheScreenClosedAreKeptQuietly() {
        // The screen is destroyed before the announcement request answers, yet the answer still
        // fills Global.publishList with two entries.
        Robolectric.buildActivity(ForumActivity::class.java).create().start().stop().destroy()
        waitFor { Global.publishList.size == 2 }
    }

    @Test
    fun unreadAnnouncementsKeepDotsUntilTheScreenIsLeft() {
        val forum = start()
        val a = forum.get()
        // Both announcements start unread, so the tab and the button both show a dot.
        waitFor { Global.publishList.size == 2 }
        val tab = a.findViewById<View>(R.id.ib_home)!!
        val button = home(a).findViewById<View>(R.id.ll_publish)!!
        assertTrue(dot(tab) && dot(button))

        val open = click(a, R.id.ll_publish)!!
        forum.pause()
        // The forum is paused while the announcement screen is in front, as it would be on a
        // device.
        val screen = Robolectric.buildActivity(PublishActivity::class.java, open).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.rv_list)!!
        waitFor { list.childCount == 2 }
        assertEquals("欢迎来到乐坛", list.getChildAt(0).findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // Listing the announcements does not mark announcement 1 read in preferences. The dots are
        // checked only after that screen is gone and the forum resumes.
        assertFalse(PreferencesUtil.getBoolean(app, "publish1", false))
        screen.pause().stop().destroy()
        forum.resume()
        assertFalse(dot(tab) || dot(button))
    }

    @Test
    fun anyUnreadAnnouncementKeepsDotAndAFailedListIsToasted() {
        // With only announcement 1 marked read, one is still unread, so the home tab keeps its
        // dot.
        PreferencesUtil.putBoolean(app, "publish1", true)
        val a = start().get()
        waitFor { Global.publishList.size == 2 }
        assertTrue(dot(a.findViewById(R.id.ib_home)!!))

        // Port 1 on loopback refuses connections, so the list request gets no response and the
        // screen toasts the response==null error.
        BasicModule.DO_MAIN = "http://127.0.0.1:1"
        Robolectric.buildActivity(PublishActivity::class.java).setup()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("數據異常:response==null", ShadowToast.getTextOfLatestToast())
    }
}
