package com.valroto.sky_music

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valroto.sky_music.Adapter.ForumMusicAdapter
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Utils.Global
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Helpers shared by the forum tests (no tests of its own). */
abstract class ForumTest : AppTest() {
    @Before
    fun forgetUser() { Global.userRes = null; Global.commonInfo = null; ForumMusicAdapter.positionLiveData = MutableLiveData() }

    /** Signs a user up and posts [n] scores "<prefix> 1".."<prefix> n" as it; answers its token. */
    fun poster(email: String, n: Int, prefix: String = email.substringBefore('@'), images: String = "[]") =
        signUp(email).also { t -> repeat(n) { post(t, "$prefix ${it + 1}", images) } }

    fun post(token: String, name: String, images: String = "[]") =
        call("/api/music/addMusicNew", token, "name" to name, "images" to images)

    /** The score [id] as the server holds it ("data"), or null when it answers an error. */
    fun score(id: Int) = call("/api/music/getMusicData", null, "musicId" to "$id").get("data").takeIf { it.isJsonObject }?.asJsonObject

    /** Logs in through the login screen, as a user does (it stores the token and the user data). */
    fun logInByScreen(email: String = "me@example.com", blocked: Boolean = false): String {
        val token = signUp(email)
        server.setBlocked(email, blocked)
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.type(R.id.et_email, email)
        a.type(R.id.et_password, "secret1")
        a.tap(R.id.tv_login)
        waitFor { a.isFinishing }
        return token
    }

    /** Starts the launcher and taps the tab button [tab]. */
    fun launcher(tab: Int): ForumActivity = Robolectric.buildActivity(ForumActivity::class.java).setup().get().also {
        settle()
        it.tap(tab)
        settle()
    }

    /** Starts the activity of class [T] that [from] asked for. */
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
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    val RecyclerView.count get() = adapter!!.itemCount
    fun names(rv: RecyclerView) = (rv.adapter as ForumMusicAdapter).list.map { it.name }
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** Pulls the list down (refresh) or up (load more) and waits until the answer came and the list is back at rest. */
    fun pull(srl: SmartRefreshLayout, more: Boolean) {
        if (more) srl.autoLoadMore() else srl.autoRefresh()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(1))
        waitFor { looper.idleFor(Duration.ofSeconds(1)); srl.state == RefreshState.None }
    }
}
