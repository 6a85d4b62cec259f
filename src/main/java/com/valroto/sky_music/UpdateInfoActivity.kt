/*
 * Shows the update log screen and records in preferences that the current versionName has been
 * seen.
 */
package com.valroto.sky_music

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Utils.PreferencesUtil

@Deprecated("已经废弃")
class UpdateInfoActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_info)

        initBar("乐谱制作器-更新日志")

        PreferencesUtil.putBoolean(this, getVersion(), true)
    }

    /**
     * Returns the installed versionName, or "0" when the package lookup fails; that value becomes
     * the preference key.
     */
    fun getVersion(): String {
        return try {
            val packInfo = packageManager.getPackageInfo(packageName, 0)
            packInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "0"
        }
    }

    override fun onClick(v: View?) {

    }
}
