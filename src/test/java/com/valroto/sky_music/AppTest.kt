package com.valroto.sky_music

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.valroto.sky_music.NetWork.BasicModule
import com.valroto.sky_music.Utils.PreferencesUtil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Base of the app's tests: a fresh server stand-in on 127.0.0.1 that the app is pointed at. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StubServer(0).start()
        BasicModule.DO_MAIN = server.baseUrl()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done] holds (answers from OkHttp arrive on it), failing after 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Lets pending answers arrive when there is nothing to wait for. */
    fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }

    /** Views of a screen or dialog: look up, tap, type into, read. */
    fun <T : View> View.at(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Activity.at(id: Int): T = findViewById<T>(id)!!
    fun View.tap(id: Int) = at<View>(id).performClick()
    fun Activity.tap(id: Int) = at<View>(id).performClick()
    fun View.type(id: Int, text: String) = at<EditText>(id).setText(text)
    fun Activity.type(id: Int, text: String) = at<EditText>(id).setText(text)
    fun View.text(id: Int) = at<TextView>(id).text.toString()
    fun Activity.text(id: Int) = at<TextView>(id).text.toString()

    /** Posts a form straight to the server stand-in, as another client would; answers its JSON. */
    fun call(path: String, token: String? = null, vararg form: Pair<String, String>): com.google.gson.JsonObject {
        val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        token?.let { c.setRequestProperty("token", it) }
        c.outputStream.use { o ->
            o.write(form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** Registers a user on the server and answers its token. */
    fun signUp(email: String, password: String = "secret1", nick: String = email.substringBefore('@')): String {
        call("/api/account/getVerCode", null, "username" to email, "type" to "1")
        call("/api/account/register", null, "username" to email, "password" to password, "nick" to nick,
            "verCode" to server.lastCode(email))
        return call("/api/account/login", null, "username" to email, "password" to password)
            .getAsJsonObject("data").get("token").asString
    }

    /** Registers a user and stores its token in the app, as a login does. */
    fun logIn(email: String = "me@example.com"): String = signUp(email).also { PreferencesUtil.saveToken(app, it) }
}
