/*
 * Exercises the app's network modules and HttpRequestManager.downloadFile against
 * server.baseUrl(). Each call answers on a callback that appends to a list. waitFor polls that
 * list's size, so the assertions run only after every answer has arrived. BasicModule.DO_MAIN is
 * the shared base address: the first test points it at a throwaway server and ends by pointing it
 * at server.baseUrl().
 */
package com.valroto.sky_music

import com.sun.net.httpserver.HttpServer
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.Account.RegisterActivity
import com.valroto.sky_music.NetWork.BasicModule
import com.valroto.sky_music.NetWork.DownloadCallBack
import com.valroto.sky_music.NetWork.HttpRequestManager
import com.valroto.sky_music.NetWork.Req.SendCodeReq
import com.valroto.sky_music.NetWork.Req.SetUserReq
import com.valroto.sky_music.NetWork.Req.UploadReq
import com.valroto.sky_music.NetWork.Res.FileRes
import com.valroto.sky_music.NetWork.module.Account
import com.valroto.sky_music.NetWork.module.FileModule
import com.valroto.sky_music.NetWork.module.User
import com.valroto.sky_music.Utils.Constants
import com.valroto.sky_music.Utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

/** The rules the jobs rest on: BasicModule's answers and HttpRequestManager's requests, against the stand-in. */
class NetworkTest : AppTest() {
    /**
     * The activity is built on first use. It is the context every module call takes, and the
     * activity whose next started activity is checked.
     */
    private val activity by lazy { Robolectric.buildActivity(RegisterActivity::class.java).setup().get() }
    private fun bytes(url: String) = URL(server.baseUrl() + url).readBytes().toList()

    @Test
    fun unreadableOrMissingAnswerGives600AndA202OpensLogin() {
        // Port 0 lets the system pick a free port. This server answers 200 with HTML, which the
        // module cannot read as an answer.
        val odd = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write("<html>oops</html>".toByteArray()) } }
            start()
        }
        val codes = mutableListOf<String>()
        BasicModule.DO_MAIN = "http://127.0.0.1:${odd.address.port}"
        Account(activity).SendCode(SendCodeReq("a@example.com", 1)) { codes += it.code }
        waitFor { codes.size == 1 }
        // The server is stopped before the second call, so that request cannot connect and must
        // also give 600.
        odd.stop(0)
        Account(activity).SendCode(SendCodeReq("a@example.com", 1)) { codes += it.code }
        waitFor { codes.size == 2 }
        BasicModule.DO_MAIN = server.baseUrl()
        // A stale token makes GetUserData answer 202, which opens LoginActivity.
        PreferencesUtil.saveToken(app, "stale")
        User(activity).GetUserData { codes += it.code }
        waitFor { codes.size == 3 }
        assertEquals(listOf("600", "600", "202"), codes)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun formGetJsonAndMultipartRequestsReachTheServer() {
        val token = logIn()
        val got = mutableListOf<Any?>()
        // Spaces, & and = would break an unencoded form body, so the round trip through backUp and
        // restore checks the encoding.
        val backup = """[{"name":"晴天 & 雨=天"}]"""
        // restore runs inside backUp's callback, so it reads back the backup only after it is
        // saved.
        User(activity).backUp(backup) { User(activity).restore { r -> got += r.data } }
        BasicModule(activity).postJson(activity, "/api/user/setUserData", SetUserReq("Jay", "intro", "/a.png"), { got += it.code }, Any::class.java)
        val one = File(app.cacheDir, "one.jpg").apply { writeText("first") }
        val two = File(app.cacheDir, "two.png").apply { writeText("second") }
        FileModule(activity).Upload(UploadReq(one, "avatar").apply { smallFile = two }) { got += it.data }
        FileModule(activity).UploadFiles(arrayListOf(one, two)) { got.add(it.data) }
        waitFor { got.size == 4 }
        // Four answers arrive: restore's data, postJson's code, Upload's FileRes and UploadFiles'
        // list. Excluding "200" leaves only restore's string.
        assertEquals(backup, got.single { it is String && it != "200" })
        assertEquals("Jay", call("/api/user/getUserData", token)["data"].asJsonObject["nick"].asString)
        val single = got.single { it is FileRes } as FileRes
        assertEquals(listOf("first".toByteArray().toList(), "second".toByteArray().toList()), listOf(bytes(single.url!!), bytes(single.smallUrl!!)))
        val many = got.single { it is List<*> } as List<*>
        // Joining the files' contents in list order shows that the uploads keep their order.
        assertEquals("firstsecond", many.joinToString("") { String(bytes(it as String).toByteArray()) })
    }

    @Test
    fun downloadFileSavesIntoStorePathOrFails() {
        val done = mutableListOf<Any>()
        val cb = object : DownloadCallBack {
            override fun onDownloadSuccess() { done += "ok" }
            override fun onDownloadFail(e: Exception) { done += e }
        }
        // The second download waits for the first, so done[0] belongs to the existing file.
        HttpRequestManager.downloadFile(activity, server.baseUrl() + "/files/banner-1.png", "b.png", cb)
        waitFor { done.size == 1 }
        HttpRequestManager.downloadFile(activity, server.baseUrl() + "/files/none.png", "n.png", cb)
        waitFor { done.size == 2 }
        assertEquals("ok", done[0])
        assertEquals(bytes("/files/banner-1.png"), File(Constants.storePath, "b.png").readBytes().toList())
        assert(done[1] is Exception)
    }
}
