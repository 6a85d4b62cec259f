/*
 * Changes the password of the signed-in account. It checks three fields locally, sends the old and
 * new passwords to ChangePsw, and closes on success. AccountManagerActivity opens it only when the
 * account has a non-blank username.
 */
package com.valroto.sky_music.Forum.Account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.NetWork.Req.ChangePswReq
import com.valroto.sky_music.NetWork.module.User
import com.valroto.sky_music.R
import com.valroto.sky_music.View.MyTextView

class ChangePswActivity : BasicActivity() {
    override fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_psw)
        initBar("修改密码")
        findViewById<MyTextView>(R.id.tv_confirm).setOnClickListener {
            val oldPassword = findViewById<EditText>(R.id.et_old_password).text.toString()
            val newPassword = findViewById<EditText>(R.id.et_new_password).text.toString()
            val newPassword2 = findViewById<EditText>(R.id.et_new_password2).text.toString()
            // All three fields must be non-blank before any request is made. The repeat field is
            // also checked here, so the mismatch test below never compares against an empty
            // string.
            if (oldPassword.isBlank() || newPassword.isBlank() || newPassword2.isBlank()) {
                showToast("信息不完整")
                return@setOnClickListener
            }
            if (newPassword != newPassword2) {
                showToast("两次输入的密码不一致")
                return@setOnClickListener
            }
            showLoading()
            // The request carries only the old and new passwords; the repeat field is used only
            // for the local check.
            User(this).ChangePsw(ChangePswReq(oldPassword, newPassword)) {
                if (it.code == "200") {
                    // finish only schedules the close, so the toast after it still runs. On
                    // failure the screen stays open with its inputs so the user can retry, and
                    // dismissLoading runs in both branches.
                    finish()
                    showToast("密码修改成功")
                } else {
                    showToast(it.msg)
                }
                dismissLoading()
            }
        }
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, ChangePswActivity::class.java)
            context.startActivity(intent)
        }
    }
}
