/*
 * Signs the user in either with account and password or through QQ, and both paths end in the
 * shared loginCallback. Opening the screen first clears the saved token, turns off auto backup and
 * drops Global.userRes, so any earlier session is gone. The QQ path runs as a chain: the SDK login
 * returns through onActivityResult to loginListener. parseLoginResult then stores the openid and
 * access token on BasicApplication.mTencent and asks for the QQ profile, and getUserInfoListener
 * sends the openid, nickname and avatar URL to QQLogin.
 */
package com.valroto.sky_music.Forum.Account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout

import com.feibi.heartwarming.NetWork.Req.LoginReq
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Basic.BasicApplication
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.NetWork.BasicResponseBody
import com.valroto.sky_music.NetWork.HttpCallBack
import com.valroto.sky_music.NetWork.Req.QQLoginReq
import com.valroto.sky_music.NetWork.Res.UserRes
import com.valroto.sky_music.NetWork.module.Account
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MyTextView
import com.valroto.sky_music.View.UnderLineTextView
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import org.json.JSONObject

class LoginActivity : BasicActivity() {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initBar()
        PreferencesUtil.saveToken(this@LoginActivity, "")
        PreferencesUtil.setAutoBackup(this@LoginActivity, false)
        Global.userRes = null
        val activity = this
        findViewById<MyTextView>(R.id.tv_login).setOnClickListener {
            val email = findViewById<EditText>(R.id.et_email).text.toString()
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            // Blank fields make the tap do nothing; no toast is shown here.
            if(email.isBlank() || password.isBlank()) {
                return@setOnClickListener
            }
            showLoading()
            Account(this).Login(LoginReq(email, password), this.loginCallback)
        }
        //QQ登录
        findViewById<LinearLayout>(R.id.ll_qq_login).setOnClickListener {
            showLoading()
            BasicApplication.mTencent.login(activity, "get_simple_userinfo", loginListener)
        }


        findViewById<UnderLineTextView>(R.id.tv_to_register).setOnClickListener {
            RegisterActivity.startActivity(this)
        }

        findViewById<UnderLineTextView>(R.id.tv_forget_psw).setOnClickListener {
            ForgetPswActivity.startActivity(this)
        }
    }

    /**
     * On code "200" the token is saved, the user is cached in Global.userRes, and the forum opens
     * in place of this screen; otherwise the server message is shown. Loading is dismissed either
     * way, which closes the spinner opened by either login path.
     */
    var loginCallback : HttpCallBack<BasicResponseBody<UserRes>> = HttpCallBack {
        if(it?.code == "200") {
            PreferencesUtil.saveToken(this, it?.data?.token)
            Global.userRes = it.data
            ForumActivity.startActivity(this)
            finish()
        }else{
            showToast(it.msg)
        }
        dismissLoading()
    }




    var loginListener: IUiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // Loading is dismissed right after parseLoginResult starts the profile request;
            // getUserInfoListener shows it again before calling the server.
            if(response != null) {
                this@LoginActivity.parseLoginResult(response)
            }
            dismissLoading()
        }

        override fun onError(error: UiError?) {
            this@LoginActivity.showToast("登录失败："+error?.errorMessage)
            dismissLoading()
        }

        override fun onCancel() {
            this@LoginActivity.showToast("登录取消")
            dismissLoading()
        }

        override fun onWarning(code: Int) {
            this@LoginActivity.dismissLoading()
        }
    }

    private fun parseLoginResult(response: Any) {
        var loginJson = response as JSONObject
        try {
            // Any missing key here throws, and the catch only prints the trace, so the user sees
            // no message and the flow stops.
            val openID = loginJson.getString("openid")
            val accessToken = loginJson.getString("access_token")
            val expires = loginJson.getString("expires_in")
            // The openid and token must be set on mTencent before qqToken is read for UserInfo,
            // and the openid is read again in getUserInfoListener.
            BasicApplication.mTencent.openId = openID
            BasicApplication.mTencent.setAccessToken(accessToken, expires)
            val info = UserInfo(this@LoginActivity, BasicApplication.mTencent.qqToken)
            info.getUserInfo(getUserInfoListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    var getUserInfoListener: IUiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            val jsonResponse = response as JSONObject
            val nickname = jsonResponse.getString("nickname")
            val figureurlQQ = jsonResponse.getString("figureurl_qq")
            showLoading()
            Account(this@LoginActivity).QQLogin(QQLoginReq(BasicApplication.mTencent.openId, nickname, figureurlQQ),loginCallback)
        }

        // Failures of the profile request only show a toast; the spinner was already closed by
        // loginListener.
        override fun onError(error: UiError?) {
            this@LoginActivity.showToast("登录失败："+error?.errorMessage)
        }

        override fun onCancel() {
            this@LoginActivity.showToast("登录取消")
        }

        override fun onWarning(code: Int) {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request code of the QQ login page
        if (requestCode == 11101) {
            // The SDK delivers the result of its login page to loginListener through this call;
            // without it onComplete would never run.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
