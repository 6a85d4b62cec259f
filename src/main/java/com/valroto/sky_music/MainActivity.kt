/*
 * Serves as a home screen whose three buttons open launcher settings, the forum and the music
 * maker. On creation it fetches common server info and requests storage permissions. The fetch
 * stores its payload in Global.commonInfo before checkUpdate reads it, so the version check runs
 * only after a successful response. Permission requests use request code 1, which
 * onRequestPermissionsResult matches, and the companion Exit call sends an "exit" flag that
 * onNewIntent turns into a jump to the login screen.
 */
package com.valroto.sky_music

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Forum.Home.SetLauncherActivity
import com.valroto.sky_music.NetWork.module.Common
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MyDialog

import kotlinx.android.synthetic.main.activity_main.*

@Deprecated("已经废弃")
class MainActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        getCommonInfo()
        checkPermission()

        iv_setting.setOnClickListener {
            SetLauncherActivity.startActivity(this)
        }

        iv_forum.setOnClickListener {
            startActivity(Intent(this, ForumActivity::class.java))
        }

        iv_maker.setOnClickListener {
            startActivity(Intent(this, MakerActivity::class.java))
        }

    }

    fun getCommonInfo(){
        // Only a response whose code is the string "200" updates Global.commonInfo and triggers
        // the version check; any other code leaves the previous global value in place.
        Common(this).getCommonInfo { body ->
            if ("200" == body!!.code) {
                Global.commonInfo = body!!.data
                checkUpdate()
            }
        }
    }

    fun checkUpdate(){
        // Compares the installed versionCode with the server's version: installed 5 against server
        // 7 shows the dialog, while missing common info makes the threshold 0, so no dialog
        // appears.
        if (packageManager.getPackageInfo(this.packageName, 0).versionCode < (Global.commonInfo?.version ?: 0)) {
            MyDialog(this).setTitle("有新版本")
                .setMsg(Global.commonInfo?.versionInfo ?: "")
                .setLeftBtn(getString(R.string.wait), {
                }).setRightBtn(
                    getString(R.string.download_now), { view ->
                        val intent = Intent()
                        // Uses the bundled download_url string when the server gave no versionUrl,
                        // and ACTION_VIEW hands the link to an external handler such as a browser.
                        intent.data = Uri.parse(Global.commonInfo?.versionUrl ?: getString(R.string.download_url))
                        intent.action = Intent.ACTION_VIEW
                        startActivity(intent)
                    })
                .show()
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun showUpdateInfo() {
        // The versionCode as text is the preference key, so this dialog appears once per installed
        // version code; the flag is stored right after show() is called.
        val versionCode = packageManager.getPackageInfo(this.packageName, 0).versionCode.toString()
        if (PreferencesUtil.getBoolean(this, versionCode, false))
            return
        MyDialog(this).setTitle("此版本更新内容")
                .setMsg(Global.commonInfo?.versionInfo?:"")
                .setLeftBtn(getString(R.string.confirm), {
                })
                .show()
        PreferencesUtil.putBoolean(this, versionCode, true)
    }

    fun checkPermission() {
        // 开始授权
        // 需要的权限
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Stays 0 if the package lookup fails, which skips the runtime request below.
        var targetSDKVersion = 0
        try {

            val info = packageManager.getPackageInfo(packageName, 0)
            targetSDKVersion = info.applicationInfo.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Runtime requests apply only when both the device and the target SDK are at least API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSDKVersion >= Build.VERSION_CODES.M) {
            if (checkPermissionAllGranted(permissions)) {
                return
            }
            //没有授权则开始授权
            ActivityCompat.requestPermissions(this, permissions, 1)
        }
    }

    /**
     * 验证是否拥有权限
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        // Returns false on the first missing permission; an empty array counts as all granted.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //如果没有授权
                return false
            }
        }
        return true
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> {
                var hasAllGranted = true
                // The return inside forEach leaves onRequestPermissionsResult on the first denied
                // entry, so the log runs only when every result is granted, including an empty
                // grantResults.
                grantResults.forEach {
                    //只要有一个权限没有被授予, 则直接返回
                    if (it != PackageManager.PERMISSION_GRANTED) {
                        hasAllGranted = false;
                        return
                    }
                }

                if (hasAllGranted) {
                    //所有权限都同意了
                    Log.e("err", "权限都授权了")
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // A null intent or an absent extra reads as false and falls through to normal handling.
        if (intent?.getBooleanExtra("exit", false) == true) {
            LoginActivity.startActivity(this)
            return
        }
        super.onNewIntent(intent)

    }

    companion object {
        fun Exit(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java).putExtra("exit", true))
        }
    }
}
