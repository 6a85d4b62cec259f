/*
 * Starts ForumActivity under Robolectric after checking that the app object is a BasicApplication.
 * It asserts that the four tab buttons are visible and HomeFragment is shown, then prints every
 * visible, non-blank text on the window.
 */
package com.valroto.sky_music

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicApplication
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Forum.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Starts the app as Android does (the manifest's application, then the launcher) and prints its screen. */
class StartTest : AppTest() {
    @Test
    fun launcherShowsFourTabsAndHome() {
        assertTrue(app is BasicApplication)
        val activity = Robolectric.buildActivity(ForumActivity::class.java).setup().get()
        settle()
        val root = activity.window.decorView
        for (id in listOf(R.id.ib_home, R.id.ib_music, R.id.ib_maker, R.id.ib_person)) {
            assertEquals(View.VISIBLE, root.findViewById<View>(id)!!.visibility)
        }
        assertTrue(activity.supportFragmentManager.fragments.first { it is HomeFragment }.isVisible)
        println("Screen of ${activity.javaClass.simpleName}: " + texts(root).joinToString(" | "))
    }

    /**
     * Walks the view tree depth first, and an invisible view hides its whole subtree. A TextView
     * subclass such as a Button gives its text before the ViewGroup case is tried.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
