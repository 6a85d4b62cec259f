package com.valroto.sky_music

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicApplication
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Forum.HomeFragment
import com.valroto.sky_music.NetWork.BasicModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Starts the app as Android does (the manifest's application, then the launcher) and prints its screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer(0).start()
        BasicModule.DO_MAIN = server.baseUrl()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun launcherShowsFourTabsAndHome() {
        assertTrue(RuntimeEnvironment.getApplication() is BasicApplication)
        val activity = Robolectric.buildActivity(ForumActivity::class.java).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val root = activity.window.decorView
        for (id in listOf(R.id.ib_home, R.id.ib_music, R.id.ib_maker, R.id.ib_person)) {
            assertEquals(View.VISIBLE, root.findViewById<View>(id)!!.visibility)
        }
        val home = activity.supportFragmentManager.fragments.first { it is HomeFragment }
        assertTrue(home.isVisible)
        println("Screen of ${activity.javaClass.simpleName}: " + texts(root).joinToString(" | "))
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
