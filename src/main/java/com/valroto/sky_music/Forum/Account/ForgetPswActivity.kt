/*
 * Resets a forgotten password in two steps: the code button asks the server to send a verification
 * code to the entered account, and the confirm button submits the account, the new password and
 * that code through ResetPassword. Each request shows loading and dismisses it in both the success
 * and failure branches. A successful reset closes the screen.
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
import com.valroto.sky_music.View.MyTextView

class ForgetPswActivity : BasicActivity() {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, ForgetPswActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_psw)
        initBar("忘记密码")
        val activity = this
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            val email = findViewById<EditText>(R.id.et_email).text.toString()
            // Only the account is needed to request a code; a blank account gets a toast and no
            // request.
            if(email.isBlank()) {
                showToast("请输入账号")
                return@setOnClickListener
            }
            showLoading()
            Account(this).SendCode(SendCodeReq(email,2)) {
                if(it.code == "200") {
                    showToast("验证码发送成功")
                }else{
                    showToast(it.msg)
                }
                dismissLoading()
            }
        }
        findViewById<MyTextView>(R.id.tv_confirm).setOnClickListener {
            val email = findViewById<EditText>(R.id.et_email).text.toString()
            val code = findViewById<EditText>(R.id.et_code).text.toString()
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            // All three fields must be non-blank before the reset request is sent; the code is not
            // checked locally beyond that.
            if(email.isBlank() || password.isBlank() || code.isBlank()) {
                showToast("信息不完整")
                return@setOnClickListener
            }
            showLoading()
            // RegisterReq is reused for the reset, with its third argument left empty.
            Account(this).ResetPassword(RegisterReq(email, password, "", code)){
                if(it.code == "200") {
                    showToast("密码修改成功，请重新登录")
                    activity.finish()
                }else{
                    showToast(it.msg)
                }
                dismissLoading()
            }

        }
    }

}
