/*
 * Shows the signed-in account's ID, email and QQ binding state from Global.userRes, and gives each
 * row the action that fits that state. refreshUI runs on every onResume, so a change made on
 * another screen shows when the user comes back, such as the email that BindEmailActivity stores.
 * Binding QQ uses the shared BasicApplication.mTencent client. bindQQ either starts a Tencent
 * login, whose result comes back through onActivityResult, or passes the existing open id straight
 * to loginListener. loginListener sends the id to the server and refreshes the screen on success.
 */
package com.valroto.sky_music.Forum.Account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Basic.BasicApplication
import com.valroto.sky_music.NetWork.Req.BindQQReq
import com.valroto.sky_music.NetWork.module.User
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.View.MeItemView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

class AccountManagerActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_manager)
        initBar()
    }

    override fun onResume() {
        // Reads Global.userRes again each time the screen comes to the front, so it reflects binds
        // done on screens opened from here.
        refreshUI()
        super.onResume()
    }

    /**
     * 刷新界面
     */
    fun refreshUI() {
        val idItemView = findViewById<MeItemView>(R.id.miv_user_id)
        val idTv = idItemView.tv_content
        idTv.text = "ID:${Global.userRes?.userId}"

        // A blank username means no email is bound, so the password row is hidden. Both branches
        // set the click listeners explicitly, null included, so a row's behavior switches when the
        // state changes between resumes. For example, after an email is bound, the email row loses
        // the listener that opened BindEmailActivity.
        if (Global.userRes?.username.isNullOrBlank()) {
            findViewById<MeItemView>(R.id.miv_change_psw).visibility = View.GONE
            findViewById<MeItemView>(R.id.miv_email).setOnClickListener {
                BindEmailActivity.startActivity(this)
            }
        } else {
            val emailTv = findViewById<MeItemView>(R.id.miv_email).tv_content
            emailTv.text = "邮箱:${Global.userRes?.username}"
            findViewById<MeItemView>(R.id.miv_email).setOnClickListener(null)
            findViewById<MeItemView>(R.id.miv_change_psw).visibility = View.VISIBLE
            findViewById<MeItemView>(R.id.miv_change_psw).setOnClickListener {
                ChangePswActivity.startActivity(this)
            }
        }
        // Same pattern for QQ: an unbound account gets a clickable row, while a bound one shows
        // the bound text and has its listener cleared.
        if (Global.userRes?.qqId.isNullOrBlank()) {
            findViewById<MeItemView>(R.id.miv_qq).setOnClickListener {
                bindQQ()
            }
        } else {
            findViewById<MeItemView>(R.id.miv_qq).tv_content.text = "QQ已绑定"
            findViewById<MeItemView>(R.id.miv_qq).setOnClickListener(null)
        }
    }

    /**
     * 绑定qq
     */
    fun bindQQ() {
        // When the Tencent session is already valid, its open id is bound without a new login.
        showLoading()
        if (!BasicApplication.mTencent.isSessionValid) {
            BasicApplication.mTencent.login(this, "get_simple_userinfo", loginListener)
        } else {
            // The open id is wrapped in a JSONObject shaped like a login response, so onComplete
            // handles both paths the same way.
            loginListener.onComplete(JSONObject().put("openid", BasicApplication.mTencent.openId))
        }
    }

    /**
     * Each callback ends in dismissLoading, which balances the showLoading in bindQQ. onComplete
     * dismisses only once the server replies.
     */
    var loginListener: IUiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            val jsonObject = response as JSONObject
            val qqId = jsonObject.getString("openid")
            User(this@AccountManagerActivity).BindQQ(BindQQReq(qqId)) {
                if (it.code == "200") {
                    // Updates the in-memory user so the refreshUI just below shows QQ as bound
                    // without reloading the account.
                    Global.userRes?.qqId = qqId
                    showToast("绑定成功，下次可以使用QQ登录了")
                    refreshUI()
                } else {
                    showToast(it.msg)
                }
                dismissLoading()
            }
        }

        override fun onError(error: UiError?) {
            showToast("绑定失败：${error?.errorMessage}")
            dismissLoading()
        }

        override fun onCancel() {
            showToast("绑定取消")
            dismissLoading()
        }

        override fun onWarning(code: Int) {
            dismissLoading()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // QQ login request code
        if (requestCode == 11101) {
            // The Tencent SDK parses the login result and delivers it to loginListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, AccountManagerActivity::class.java)
            context.startActivity(intent)
        }
    }
}
