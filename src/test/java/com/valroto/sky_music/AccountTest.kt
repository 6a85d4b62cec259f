/*
 * Each test starts a real Activity under Robolectric, types and taps through its views, and waits
 * for the asynchronous replies. It then checks the result directly against the server through
 * call, without going through the screen under test. The helpers at the top set up Activities,
 * read the latest toast and the next started Activity, and log in or fetch a user by token.
 */
package com.valroto.sky_music

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicApplication
import com.valroto.sky_music.Forum.Account.*
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Forum.Home.NoticeActivity
import com.valroto.sky_music.Forum.User.MusicListActivity
import com.valroto.sky_music.NetWork.module.User
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MeItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

/** The account jobs, each run from its screen through the app's classes to the server stand-in. */
class AccountTest : AppTest() {
    @Before
    fun noUser() { Global.userRes = null }

    /**
     * setup drives the Activity through create, start and resume, so its views and onResume work
     * are ready before typing.
     */
    private fun <T : Activity> start(c: Class<T>) = Robolectric.buildActivity(c).setup().get()
    /**
     * The !! makes a missing id fail at once instead of later with a null.
     */
    private fun Activity.item(id: Int) = findViewById<MeItemView>(id)!!
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next Activity that was started.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity.component!!.className
    /**
     * Returns only the reply code, which is enough to prove which password an account currently
     * accepts.
     */
    private fun login(email: String, psw: String) =
        call("/api/account/login", null, "username" to email, "password" to psw)["code"].asString
    private fun user(token: String) = call("/api/user/getUserData", token)["data"].asJsonObject
    /** Fills Global.userRes as the person tab does. */
    private fun loadUser() { User(app).GetUserData { Global.userRes = it.data }; waitFor { Global.userRes != null } }

    @Test
    fun registerChecksEmailAndEveryFieldThenCloses() {
        val a = start(RegisterActivity::class.java)
        // An address without @ is rejected on the device before any request, so the toast is
        // checked at once instead of waited for.
        a.type(R.id.et_email, "new.example.com")
        a.tap(R.id.tv_get_code)
        assertEquals("请输入有效的邮箱账号", toast())
        a.type(R.id.et_email, "new@example.com")
        a.tap(R.id.tv_get_code)
        waitFor { toast() == "验证码发送成功" }
        a.type(R.id.et_nick, "New")
        a.type(R.id.et_password, "pw1")
        // The code field is still empty here, so the form counts as incomplete.
        a.tap(R.id.tv_register)
        assertEquals("信息不完整", toast())
        // The verification code is whatever the server last issued for this address.
        a.type(R.id.et_code, server.lastCode("new@example.com"))
        a.tap(R.id.tv_register)
        // Finishing the screen is the only success signal; the login below proves the account
        // really exists with pw1.
        waitFor { a.isFinishing }
        assertEquals("200", login("new@example.com", "pw1"))
    }

    @Test
    fun loginStoresTokenAndOpensForum() {
        signUp("me@example.com")
        val a = start(LoginActivity::class.java)
        a.type(R.id.et_email, "me@example.com")
        // secret1 is the password signUp gives the account, as the old-password check at the end
        // of forgotPasswordSetsANewOne also relies on.
        a.type(R.id.et_password, "secret1")
        a.tap(R.id.tv_login)
        waitFor { a.isFinishing }
        // Looking the stored token up on the server shows it belongs to the account that just
        // logged in.
        assertEquals("me@example.com", user(PreferencesUtil.getToken(app))["username"].asString)
        assertEquals(ForumActivity::class.java.name, a.next())
    }

    @Test
    fun qqLoginSignsInThroughTheServer() {
        // No account exists beforehand; the session's openId alone is enough for the server to
        // create one.
        val a = start(LoginActivity::class.java)
        a.tap(R.id.ll_qq_login)
        waitFor { a.isFinishing }
        val u = user(PreferencesUtil.getToken(app))
        assertEquals(BasicApplication.mTencent.openId, u["qqId"].asString)
        // The default nick is the fixed prefix plus the first six characters of the openId.
        assertEquals("QQ用户" + BasicApplication.mTencent.openId.take(6), u["nick"].asString)
        assertEquals(ForumActivity::class.java.name, a.next())
    }

    @Test
    fun forgotPasswordSetsANewOne() {
        signUp("me@example.com")
        val a = start(ForgetPswActivity::class.java)
        a.type(R.id.et_email, "me@example.com")
        a.tap(R.id.tv_get_code)
        waitFor { toast() == "验证码发送成功" }
        a.type(R.id.et_code, server.lastCode("me@example.com"))
        a.type(R.id.et_password, "newpw")
        a.tap(R.id.tv_confirm)
        waitFor { a.isFinishing }
        assertEquals("200", login("me@example.com", "newpw"))
        // After the reset, the old password is refused with 201 instead of 200.
        assertEquals("201", login("me@example.com", "secret1"))
    }

    @Test
    fun accountManagerBindsEmailAndChangesPassword() {
        // The account is made through qqlogin, so it has no email yet.
        val token = call("/api/account/qqlogin", null, "qqId" to "QQ1", "nick" to "Q")["data"].asJsonObject["token"].asString
        PreferencesUtil.saveToken(app, token)
        loadUser()
        val mc = Robolectric.buildActivity(AccountManagerActivity::class.java).setup()
        val m = mc.get()
        assertEquals("ID:${user(token)["userId"].asInt}", m.item(R.id.miv_user_id).tv_content.text.toString())
        // Without an email the change-password item is hidden.
        assertEquals(View.GONE, m.item(R.id.miv_change_psw).visibility)
        m.tap(R.id.miv_email)
        assertEquals(BindEmailActivity::class.java.name, m.next())
        val b = start(BindEmailActivity::class.java)
        b.type(R.id.et_email, "q@example.com")
        b.tap(R.id.tv_get_code)
        waitFor { toast() == "验证码发送成功" }
        b.type(R.id.et_code, server.lastCode("q@example.com"))
        b.type(R.id.et_password, "pw1")
        b.type(R.id.et_password2, "pw2")
        b.tap(R.id.tv_bind)
        // The mismatch is caught on the device, so the toast is there at once.
        assertEquals("两次输入的密码不一致", toast())
        b.type(R.id.et_password2, "pw1")
        b.tap(R.id.tv_bind)
        waitFor { b.isFinishing }
        // Only after this pause and resume does the new email show, so the manager screen must
        // refresh its items in onResume.
        mc.pause().resume()
        assertEquals("邮箱:q@example.com", m.item(R.id.miv_email).tv_content.text.toString())
        m.tap(R.id.miv_change_psw)
        assertEquals(ChangePswActivity::class.java.name, m.next())
        val c = start(ChangePswActivity::class.java)
        c.type(R.id.et_old_password, "wrong")
        c.type(R.id.et_new_password, "pw3")
        c.type(R.id.et_new_password2, "pw3")
        c.tap(R.id.tv_confirm)
        waitFor { toast() == "原密码错误" }
        // A wrong old password leaves the screen open so the user can retry.
        assertFalse(c.isFinishing)
        c.type(R.id.et_old_password, "pw1")
        c.tap(R.id.tv_confirm)
        waitFor { c.isFinishing }
        assertEquals("200", login("q@example.com", "pw3"))
    }

    @Test
    fun accountManagerBindsQQ() {
        val token = logIn()
        loadUser()
        val m = start(AccountManagerActivity::class.java)
        m.tap(R.id.miv_qq)
        // Binding runs asynchronously, so the test waits for the item's label to change.
        waitFor { m.item(R.id.miv_qq).tv_content.text == "QQ已绑定" }
        assertEquals(BasicApplication.mTencent.openId, user(token)["qqId"].asString)
    }

    @Test
    fun accountManagerBindsTheQQOfAValidSession() {
        val token = logIn()
        loadUser()
        // Gives the session an existing openId and access token, and the server must receive QQ9
        // rather than the default id.
        BasicApplication.mTencent.openId = "QQ9"
        BasicApplication.mTencent.setAccessToken("at", "60")
        val m = start(AccountManagerActivity::class.java)
        m.tap(R.id.miv_qq)
        waitFor { m.item(R.id.miv_qq).tv_content.text == "QQ已绑定" }
        assertEquals("QQ9", user(token)["qqId"].asString)
    }

    @Test
    fun editProfileUploadsCroppedAvatarAndSaves() {
        val token = logIn()
        val first = start(EditDataActivity::class.java) // the user's data has not come yet
        first.type(R.id.et_nick, "Early")
        first.tap(R.id.tv_confirm)
        // Saving works even before Global.userRes is filled, and the typed nick reaches the
        // server.
        waitFor { first.isFinishing }
        assertEquals("Early", user(token)["nick"].asString)
        loadUser()
        val e = start(EditDataActivity::class.java)
        // A nick of only whitespace counts as empty and is refused before any request.
        e.type(R.id.et_nick, " ")
        e.tap(R.id.tv_confirm)
        assertEquals("昵称不能为空", toast())
        // One tiny JPEG serves as both the picked and the cropped picture, so the uploaded bytes
        // can be compared exactly at the end.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        e.tap(R.id.iv_avatar)
        val pick = shadowOf(e).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(jpeg) }
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(e).nextStartedActivityForResult.intent
        // The crop request is fed the picked picture's Uri as its data.
        assertEquals(Uri.fromFile(picked), crop.data)
        // The system crop screen writes its picture where the app asked.
        File(e.cut_picture_path).apply { parentFile!!.mkdirs(); writeBytes(jpeg) }
        // The crop result carries no data; the screen reads the file at cut_picture_path itself.
        shadowOf(e).receiveResult(crop, Activity.RESULT_OK, Intent())
        // e.url turns into a server path under /files/ once the upload answers.
        waitFor { e.url!!.startsWith("/files/") }
        e.type(R.id.et_nick, "Neo")
        e.type(R.id.et_intro, "hi")
        e.tap(R.id.tv_confirm)
        waitFor { e.isFinishing }
        val u = user(token)
        assertEquals(listOf("Neo", "hi", e.url), listOf(u["nick"].asString, u["intro"].asString, u["avatar"].asString))
        // Fetching the saved avatar back from the server must give the same bytes that were
        // cropped.
        assertEquals(jpeg.toList(), URL(server.baseUrl() + e.url).readBytes().toList())
    }

    @Test
    fun personTabShowsUserOpensScreensAndLogsOut() {
        val token = logIn()
        // The profile is set on the server directly, so the tab must fetch it rather than reuse
        // Global.userRes, which is null.
        call("/api/user/setUserData", token, "nick" to "Neo", "intro" to "hello", "avatar" to "/files/banner-1.png")
        val f = start(ForumActivity::class.java)
        f.tap(R.id.ib_person)
        waitFor { f.findViewById<TextView>(R.id.tv_nick)!!.text == "Neo" }
        assertEquals("hello", f.findViewById<TextView>(R.id.tv_intro)!!.text.toString())
        // The avatar loads through Glide separately from the text, so it gets its own wait.
        waitFor { f.findViewById<ImageView>(R.id.iv_avatar)!!.drawable != null }
        // Empties the queue of already started Activities so each tap below is matched with the
        // intent it started.
        while (shadowOf(f).nextStartedActivity != null) Unit
        val opened = listOf(R.id.miv_edit, R.id.miv_account, R.id.miv_notice, R.id.miv_collect, R.id.miv_upload).map {
            f.tap(it)
            // -1 stands for no type extra, which only the two music list entries carry.
            shadowOf(f).nextStartedActivity.let { i -> i.component!!.className to i.getIntExtra("type", -1) }
        }
        assertEquals(listOf(EditDataActivity::class.java.name to -1, AccountManagerActivity::class.java.name to -1,
            NoticeActivity::class.java.name to -1, MusicListActivity::class.java.name to MusicListActivity.COLLECT,
            MusicListActivity::class.java.name to MusicListActivity.UPLOAD), opened)
        f.tap(R.id.miv_logout)
        waitFor { f.isFinishing }
        assertEquals(LoginActivity::class.java.name, f.next())
        // After logout the old token is refused with 202.
        assertEquals("202", call("/api/user/getUserData", token)["code"].asString)
        start(LoginActivity::class.java)
        // Opening the login screen clears the stored token, leaving an empty string.
        assertEquals("", PreferencesUtil.getToken(app))
    }
}
