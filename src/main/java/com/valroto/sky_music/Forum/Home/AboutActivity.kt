/*
 * Shows the installed version and compares it with the latest version number held in the shared
 * Global.commonInfo, which is filled by a network request started on creation. refreshUI runs once
 * right away against whatever is already cached, and again when that request succeeds. Each run
 * sets the new-version badge, the label text and whether the version row responds to taps. Tapping
 * an enabled row opens a dialog whose confirm button launches a view intent for the download link.
 */
package com.valroto.sky_music.Forum.Home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Forum.Common.WebActivity
import com.valroto.sky_music.NetWork.module.Common
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.View.MyDialog
import com.valroto.sky_music.View.MyTextView

/**
 * 关于软件
 */
class AboutActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)
        initBar()
        // The request is asynchronous, so the first refreshUI below still sees the previously
        // cached info, or none at all.
        getCommonInfo()
        // Set before refreshUI, as setting a listener makes the row clickable again.
        findViewById<LinearLayout>(R.id.ll_version_info).setOnClickListener {
            showUpdateDialog()
        }
        refreshUI()
        //隐私协议
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            // Without a cached privacy link the tap does nothing.
            if (Global.commonInfo?.privacyUrl != null) {
                WebActivity.startActivity(this, Global.commonInfo?.privacyUrl!!)
            }
        }
    }

    fun getCommonInfo() {
        Common(this@AboutActivity).getCommonInfo {
            if ("200" == it.code) {
                // A failed response leaves the cached info and the current UI unchanged.
                Global.commonInfo = it.data
                refreshUI()
            }
        }
    }

    fun refreshUI() {
        // 获取包的基本信息
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val appVersionCode = packageInfo.versionCode
        val appVersionName = packageInfo.versionName
        findViewById<TextView>(R.id.tv_version_name).text = "V $appVersionName"
        // A missing info or version counts as 0, so the app is then treated as current. For
        // example, installed code 5 against server version 6 enables the download row, while 6
        // against 6 disables it.
        if (appVersionCode < (Global.commonInfo?.version ?: 0)) {
            findViewById<MyTextView>(R.id.tv_new).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_new_version).text = "点击下载最新版本"
            findViewById<LinearLayout>(R.id.ll_version_info).isClickable = true
        } else {
            findViewById<MyTextView>(R.id.tv_new).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_new_version).text = "已是最新版本"
            findViewById<LinearLayout>(R.id.ll_version_info).isClickable = false

        }
    }

    fun showUpdateDialog() {
        MyDialog(this@AboutActivity)
            .setTitle("有新版本")
            .setMsg(Global.commonInfo?.versionInfo ?: "")
            .setLeftBtn(getString(R.string.wait)) {

            }.setRightBtn(getString(R.string.download_now)) {
                val intent = Intent()
                // Falls back to the download link stored in string resources when the server
                // supplied none.
                val url = Global.commonInfo?.versionUrl ?: getString(R.string.download_url)
                intent.data = Uri.parse(url)
                intent.action = Intent.ACTION_VIEW
                startActivity(intent)
            }
            .show()
    }


    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }
}
