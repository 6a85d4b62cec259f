/*
 * Lets a user attach an email login: first request a code sent to the address, then submit the
 * email, code and a password. The two click handlers are independent. The code request checks the
 * email format with RegexMatches. The bind only checks that fields are filled and that the
 * passwords match. On success the email is stored as Global.userRes's username and the screen
 * closes, so AccountManagerActivity's refreshUI on resume shows it.
 */
package com.valroto.sky_music.Forum.Account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.NetWork.Req.BindEmailReq
import com.valroto.sky_music.NetWork.Req.SendCodeReq
import com.valroto.sky_music.NetWork.module.Account
import com.valroto.sky_music.NetWork.module.User
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.RegexMatches
import com.valroto.sky_music.View.MyTextView

class BindEmailActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_email)
        initBar()
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            val email = findViewById<EditText>(R.id.et_email).text.toString()
            // The blank check comes before the regex, so empty input gets its own message.
            if (email.isBlank()) {
                showToast("请输入邮箱账号")
                return@setOnClickListener
            }
            if (!RegexMatches.checkEmail(email)) {
                showToast("请输入有效的邮箱账号")
                return@setOnClickListener
            }
            showLoading()
            // The loading indicator stays up until the server answers; the callback dismisses it
            // after both success and failure.
            Account(this).SendCode(
                SendCodeReq(
                    email,
                    3
                ), {
                    if (it.code == "200") {
                        showToast("验证码发送成功")
                    } else {
                        showToast(it.msg)
                    }
                    dismissLoading()
                })
        }

        findViewById<MyTextView>(R.id.tv_bind).setOnClickListener {
            // Every field is read at click time. The email is read again here rather than kept
            // from the code request, and it is not format-checked here.
            val email = findViewById<EditText>(R.id.et_email).text.toString()
            val code = findViewById<EditText>(R.id.et_code).text.toString()
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            val password2 = findViewById<EditText>(R.id.et_password2).text.toString()
            if (email.isBlank() || password.isBlank() || code.isBlank()) {
                showToast("信息不完整")
                return@setOnClickListener
            }
            // An exact string compare, so "abc" and "abc " count as a mismatch even though neither
            // is blank.
            if (password != password2) {
                showToast("两次输入的密码不一致")
                return@setOnClickListener
            }
            showLoading()
            User(this).BindEmail(
                BindEmailReq(
                    email,
                    password,
                    code,
                ),
                {
                    if (it.code == "200") {
                        showToast("绑定成功，下次可以使用邮箱登录了")
                        // Records the email locally, which turns the account screen's
                        // blank-username branch off on its next refresh.
                        Global.userRes?.username = email
                        finish()
                    } else {
                        showToast(it.msg)
                    }
                    dismissLoading()
                },
            )
        }
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, BindEmailActivity::class.java)
            context.startActivity(intent)
        }
    }
}
