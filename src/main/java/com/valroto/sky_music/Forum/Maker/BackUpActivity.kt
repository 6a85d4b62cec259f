/*
 * Lets the user upload the locally stored music list to the server, download it back, and toggle
 * an auto-backup preference. onCreate first shows the restore row as dimmed and disabled.
 * refreshUserRes then fetches the user record in the background, and refreshUI enables the row
 * once a non-empty jsonDate shows that a backup exists. The backup and restore rows each open a
 * confirmation dialog before calling backUp or restore. Both wrap a User network call between
 * showLoading and dismissLoading, and they share the global Global.userRes and Global.userData.
 */
package com.valroto.sky_music.Forum.Maker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.UserData
import com.valroto.sky_music.NetWork.module.User
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MyDialog
import com.google.gson.Gson

class BackUpActivity : BasicActivity() {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, BackUpActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_up)
        initBar()
        refreshUserRes()
        // The restore row must be disabled before refreshUI runs, because refreshUI only ever
        // enables it; without this the row would stay usable when no backup exists.
        findViewById<TextView>(R.id.tv_json_time).text = "暂无备份"
        findViewById<LinearLayout>(R.id.ll_restore).setAlpha(0.4f)
        findViewById<LinearLayout>(R.id.ll_restore).isEnabled = false
        // Runs now as well as after the fetch, so a Global.userRes kept from an earlier fetch
        // shows its backup time before the network reply arrives.
        refreshUI()
        findViewById<Switch>(R.id.sw_auto_backup).isChecked =
            PreferencesUtil.needAutoBackup(this)
        findViewById<TextView>(R.id.tv_auto_tip).text =
            if (findViewById<Switch>(R.id.sw_auto_backup).isChecked) "自动备份已开启"
            else "开启后，新增、编辑、删除乐谱时都会自动备份至云端"
        // The listener only saves the flag and updates the hint; this class never reads the flag
        // to trigger an upload.
        findViewById<Switch>(R.id.sw_auto_backup).setOnCheckedChangeListener { buttonView, isChecked ->
            PreferencesUtil.setAutoBackup(this, isChecked)
            findViewById<TextView>(R.id.tv_auto_tip).text =
                if (isChecked) "自动备份已开启"
                else "开启后，新增、编辑、删除乐谱时会自动备份至云端"
        }
        findViewById<LinearLayout>(R.id.ll_back_up).setOnClickListener {
            MyDialog(this)
                .setTitle("提示")
                .setMsg("将本地数据上传至云端，云端已有数据将会被覆盖，请确认是否继续？")
                .setLeftBtn("取消") {}
                .setRightBtn("继续") {
                    backUp()
                }.show()
        }
        findViewById<LinearLayout>(R.id.ll_restore).setOnClickListener {
            MyDialog(this)
                .setTitle("提示")
                .setMsg("将云端数据下载到本地，本地已有数据将会被覆盖，请确认是否继续？")
                .setLeftBtn("取消") {}
                .setRightBtn("继续") {
                    restore()
                }.show()
        }
    }

    /**
     * Sends the raw music list string from preferences. On code "200" the label reports a fresh
     * backup and the restore row is unlocked without fetching the user record again.
     * dismissLoading runs on both success and failure.
     */
    fun backUp() {
        var musicListJson = PreferencesUtil.getMusicList(this);
        showLoading();
        User(this).backUp(musicListJson) {
            if (it.code == "200") {
                showToast("数据已备份至云端")
                findViewById<TextView>(R.id.tv_json_time).text = "备份时间：刚刚"
                findViewById<LinearLayout>(R.id.ll_restore).setAlpha(1f)
                findViewById<LinearLayout>(R.id.ll_restore).isEnabled = true
            } else {
                showToast(it.msg)
            }
            dismissLoading();
        }

    }

    /**
     * On success, the response data is turned into a string, parsed as UserData into
     * Global.userData, stored as the local music list, and then the activity closes. Null data is
     * reported as an empty cloud backup and the screen stays open.
     */
    fun restore() {
        showLoading();
        User(this).restore() {
            if (it.code == "200") {
                if (it.data != null) {
                    val json = it.data!!.toString()
                    Global.userData = Gson().fromJson(json, UserData::class.java)
                    PreferencesUtil.putString(this, PreferencesUtil.MUSIC_LIST, json)
                    showToast("已从云端恢复数据")
                    finish();
                } else {
                    showToast("云端数据为空")
                }

            } else {
                showToast(it.msg)
            }
            dismissLoading();
        }
    }

    /**
     * Any code other than "200" is ignored, so the default label and the disabled restore row
     * remain.
     */
    fun refreshUserRes() {
        User(this).GetUserData {
            if (it.code == "200") {
                Global.userRes = it.data
                refreshUI()
            }
        }
    }

    fun refreshUI() {
        if (Global.userRes != null) {
            // Both null and empty jsonDate leave the screen unchanged, so the backup time and the
            // restore row appear only when a date is present.
            if (Global.userRes!!.jsonDate != null && Global.userRes!!.jsonDate!!.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_json_time).text =
                    "备份时间：" + Global.userRes!!.jsonDate
                findViewById<LinearLayout>(R.id.ll_restore).setAlpha(1f)
                findViewById<LinearLayout>(R.id.ll_restore).isEnabled = true
            }
        }
    }
}
