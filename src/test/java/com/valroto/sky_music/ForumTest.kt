package com.valroto.sky_music

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valroto.sky_music.Adapter.ForumMusicAdapter
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Utils.Global
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers shared by the forum tests (no tests of its own). */
abstract class ForumTest : AppTest() {
    @Before
    fun forgetUser() { Global.userRes = null; Global.commonInfo = null }

    /** Signs another user up and posts [n] scores named "<prefix> 1".."<prefix> n" as it; answers its token. */
    fun poster(email: String, n: Int, prefix: String = email.substringBefore('@'), images: String = "[]") =
        signUp(email).also { t -> for (i in 1..n) call("/api/music/addMusicNew", t, "name" to "$prefix $i", "images" to images) }

    /** Logs in through the login screen, as a user does (it stores the token and the user data). */
    fun logInByScreen(email: String = "me@example.com", blocked: Boolean = false): String {
        val token = signUp(email)
        server.setBlocked(email, blocked)
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.et_email)!!.setText(email)
        a.findViewById<EditText>(R.id.et_password)!!.setText("secret1")
        a.findViewById<View>(R.id.tv_login)!!.performClick()
        waitFor { a.isFinishing }
        return token
    }

    /** Starts the launcher and taps the tab button [tab]. */
    fun launcher(tab: Int): ForumActivity = Robolectric.buildActivity(ForumActivity::class.java).setup().get().also {
        settle()
        it.findViewById<View>(tab)!!.performClick()
        settle()
    }

    /** Starts the activity that [from] asked for last, checking its class. */
    inline fun <reified T : Activity> opened(from: Activity): T {
        var i: Intent? = null
        waitFor {
            i = shadowOf(from).nextStartedActivity
            while (i != null && i!!.component?.className != T::class.java.name) i = shadowOf(from).nextStartedActivity
            i != null
        }
        return Robolectric.buildActivity(T::class.java, i).setup().get()
    }

    /** The view of row [i], laid out. */
    fun row(rv: RecyclerView, i: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), spec)
        rv.layout(0, 0, 1080, 20000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun names(rv: RecyclerView) = (rv.adapter as ForumMusicAdapter).list.map { it.name }

    /** Pulls the list down (refresh) or up (load more) and lets the gesture's request run. */
    fun pull(srl: SmartRefreshLayout, more: Boolean) {
        if (more) srl.autoLoadMore() else srl.autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }
}
