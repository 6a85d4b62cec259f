/*
 * Builds a sign-up screen with two separate button flows that share the email field. One requests
 * a verification code for the entered address. The other submits nickname, email, code and
 * password together. Each flow checks its input locally, shows a loading indicator, then waits for
 * an asynchronous callback. A response code string of "200" counts as success, and any other code
 * shows the server message as a toast.
 */
package com.valroto.sky_music.Forum.Account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.NetWork.Req.RegisterReq
import com.valroto.sky_music.NetWork.Req.SendCodeReq
import com.valroto.sky_music.NetWork.module.Account
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.RegexMatches
import com.valroto.sky_music.View.MyTextView

/**
 * 注册界面
 */
class RegisterActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        initBar("注册")
        // Requesting a code needs only the email; the other fields are read only when registering.
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            val email = findViewById<EditText>(R.id.et_email).text.toString()
            if (email.isBlank()) {
                showToast("请输入账号")
                return@setOnClickListener
            }
            // The email format is checked only here; the register button below checks for blank
            // fields but never runs this email check again.
            if (!RegexMatches.checkEmail(email)) {
                showToast("请输入有效的邮箱账号")
                return@setOnClickListener
            }
            showLoading()
            Account(this@RegisterActivity).SendCode(SendCodeReq(email, 1)) {
                if ("200" == it.code) {
                    showToast("验证码发送成功")
                } else {
                    showToast(it.msg)
                }
                // Loading is dismissed in both branches, so each request that starts the indicator
                // clears it once its callback runs.
                dismissLoading()
            }
        }
        findViewById<MyTextView>(R.id.tv_register).setOnClickListener {
            val nickname = findViewById<EditText>(R.id.et_nick).text.toString()
            val email = findViewById<EditText>(R.id.et_email).text.toString()
            val code = findViewById<EditText>(R.id.et_code).text.toString()
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            if (email.isBlank() || password.isBlank() || nickname.isBlank() || code.isBlank()) {
                showToast("信息不完整")
                return@setOnClickListener
            }
            showLoading()
            Account(this@RegisterActivity).Register(RegisterReq(email, password, nickname, code)) {
                if ("200" == it.code) {
                    showToast("注册成功，您现在可以登录了")
                    // On success the screen closes and control returns to whichever screen
                    // launched it.
                    finish()
                } else {
                    showToast(it.msg)
                }
                dismissLoading()
            }
        }

    }


    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, RegisterActivity::class.java)
            context.startActivity(intent)
        }
    }
}
