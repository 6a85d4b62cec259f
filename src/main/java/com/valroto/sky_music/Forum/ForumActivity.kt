/*
 * Hosts the forum screen: four tab fragments share one container, and a bottom bar of IconButtons
 * switches between them. onCreate builds and adds all fragments once, then restores the saved
 * page. It then fetches common server info, which leads to the update check, and then asks for
 * storage permissions. Switching only hides and shows fragments that were already added, so each
 * fragment's state survives tab changes. currentFragment tracks which fragment is visible, so the
 * next switch can hide it.
 */
package com.valroto.sky_music.Forum

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Basic.BasicFragment
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.User.UploadMusicActivity
import com.valroto.sky_music.NetWork.module.Common
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.IconButton
import com.valroto.sky_music.View.MyDialog

class ForumActivity : BasicActivity() {

    companion object {
        val HOME_FRAGMENT = 0
        val MUSIC_FRAGMENT = 1
        val MAKER_FRAGMENT = 2
        val PERSON_FRAGMENT = 3
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ForumActivity::class.java))
        }
    }

    /**
     * Indexed by the companion constants, so the add order in initFragment must match HOME=0,
     * MUSIC=1, MAKER=2, PERSON=3.
     */
    private val fragmentBeanList = ArrayList<BasicFragment>()
    private var currentFragment: BasicFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum)
        initFragment()
        findViewById<IconButton>(R.id.ib_home).setOnClickListener { switchFragment(HOME_FRAGMENT) }
        findViewById<IconButton>(R.id.ib_music).setOnClickListener { switchFragment(MUSIC_FRAGMENT) }
        findViewById<IconButton>(R.id.ib_maker).setOnClickListener { switchFragment(MAKER_FRAGMENT) }
        // The person tab needs a login. Without one, it opens LoginActivity and leaves the current
        // tab and icons unchanged.
        findViewById<IconButton>(R.id.ib_person).setOnClickListener { v: View? ->
            if (!Global.isLogin()) {
                LoginActivity.startActivity(this)
                return@setOnClickListener
            }
            switchFragment(PERSON_FRAGMENT)
        }
        findViewById<IconButton>(R.id.ib_upload).setOnClickListener { v: View? ->
            UploadMusicActivity.startActivity(
                this
            )
        }
        // getCommonInfo is asynchronous, so checkPermission runs without waiting for the server
        // reply.
        getCommonInfo()
        checkPermission()
    }

    /**
     * All four fragments are added in one transaction, and every one except home is hidden.
     * currentFragment is set to home before the switch, so the switch has a fragment to hide.
     */
    fun initFragment() {
        fragmentBeanList.add(HomeFragment())
        fragmentBeanList.add(MusicFragment())
        fragmentBeanList.add(MakerFragment())
        fragmentBeanList.add(PersonFragment())

        val fm = supportFragmentManager
        //开启事务
        fm.beginTransaction().apply {
            //添加默认的fragment
            add(R.id.fl_content, fragmentBeanList[HOME_FRAGMENT])
            //隐藏其他fragment
            add(R.id.fl_content, fragmentBeanList[PERSON_FRAGMENT]).hide(fragmentBeanList[PERSON_FRAGMENT])
            add(R.id.fl_content, fragmentBeanList[MUSIC_FRAGMENT]).hide(fragmentBeanList[MUSIC_FRAGMENT])
            add(R.id.fl_content, fragmentBeanList[MAKER_FRAGMENT]).hide(fragmentBeanList[MAKER_FRAGMENT])
        }.commit() //提交事务
        currentFragment = fragmentBeanList.get(HOME_FRAGMENT)

        // The saved page is used directly as a list index, so it must be 0 to 3, or
        // fragmentBeanList[position] throws.
        switchFragment(PreferencesUtil.getPage(this))
    }

    /**
     * Updates alpha and icon on all four buttons, fully opaque with the highlighted icon for the
     * chosen tab and 0.5 for the rest. It then swaps visibility. The icons are refreshed even when
     * the chosen tab is already showing.
     */
    fun switchFragment(position: Int) {
        val fragment = fragmentBeanList[position]

        findViewById<IconButton>(R.id.ib_home).alpha = if (HOME_FRAGMENT == position) 1f else 0.5f
        findViewById<IconButton>(R.id.ib_home).iconRes = if (HOME_FRAGMENT == position) R.mipmap.ic_forum_main_1 else R.mipmap.ic_forum_main

        findViewById<IconButton>(R.id.ib_music).alpha = if (MUSIC_FRAGMENT == position) 1f else 0.5f
        findViewById<IconButton>(R.id.ib_music).iconRes = if (MUSIC_FRAGMENT == position) R.mipmap.ic_forum_music_1 else R.mipmap.ic_forum_music

        findViewById<IconButton>(R.id.ib_maker).alpha = if (MAKER_FRAGMENT == position) 1f else 0.5f
        findViewById<IconButton>(R.id.ib_maker).iconRes = if (MAKER_FRAGMENT == position) R.mipmap.ic_forum_maker_1 else R.mipmap.ic_forum_maker

        findViewById<IconButton>(R.id.ib_person).alpha = if (PERSON_FRAGMENT == position) 1f else 0.5f
        findViewById<IconButton>(R.id.ib_person).iconRes = if (PERSON_FRAGMENT == position) R.mipmap.ic_forum_person_1 else R.mipmap.ic_forum_person

        if (currentFragment != null) {
            // Returning here avoids committing a transaction that would hide and then show the
            // same fragment.
            if (currentFragment == fragment) return
            supportFragmentManager.beginTransaction().hide(currentFragment!!).show(fragment).commit()
        }
        currentFragment = fragment
    }

    fun getCommonInfo(){
        // Only a response whose code is "200" stores its data in Global.commonInfo and starts the
        // update check. Any other code leaves the previous info in place.
        Common(this).getCommonInfo {
            if ("200" == it.code){
                Global.commonInfo = it.data
                checkUpdate()
            }
        }
    }

    fun checkUpdate(){
        val currentCode = packageManager.getPackageInfo(packageName,0).versionCode
        // With no common info or no version, forumCode is 0, so no update is reported. For
        // example, installed 5 and server 7 shows the home dot and the dialog.
        val forumCode = (Global.commonInfo?.version)?:0
        if (currentCode<forumCode){
            findViewById<IconButton>(R.id.ib_home).showDot = true
            (fragmentBeanList[HOME_FRAGMENT] as HomeFragment).haveNewVersion()
            MyDialog(this).setTitle("有新版本")
                .setMsg(Global.commonInfo?.versionInfo?:"")
                .setLeftBtn(getString(R.string.wait)){

                }
                .setRightBtn(getString(R.string.download_now)){
                    val intent = Intent()
                    val url = Global.commonInfo?.versionUrl
                    // Falls back to the packaged download_url string when the server gives no
                    // versionUrl.
                    intent.data = Uri.parse(
                        if (url == null)getString(R.string.download_url) else url
                    )
                    intent.action = Intent.ACTION_VIEW
                    startActivity(intent)
                }
                .show()
        }
    }


    @Throws(PackageManager.NameNotFoundException::class)
    fun showUpdateInfo() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)

        val versionCode = packageInfo.versionCode.toString()
        // The key is the version code as text, for example "12". The dialog shows once per
        // installed version, because the flag is stored right after it is shown.
        if (!PreferencesUtil.getBoolean(this, versionCode, false)) {
            MyDialog(this).setTitle("此版本更新内容")
                .setMsg(Global.commonInfo?.versionInfo?:"")
                .setLeftBtn(getString(R.string.confirm)){

                }
                .show()
            PreferencesUtil.putBoolean(this, versionCode, true)
        }
    }

    //申请sd卡读写权限
    fun checkPermission() {
        val PERMISSION_STORAGE = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // This must equal the case handled in onRequestPermissionsResult.
        val PERMISSION_REQUEST_CODE = 1
        var targetSdkVersion: Int = 0
        try {
            // If the lookup fails, targetSdkVersion stays 0, and the check below then skips the
            // permission request.
            targetSdkVersion = packageManager.getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // A runtime request is made only when both the device and the target SDK are API 23 or
        // higher, and only if any storage permission is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            if (checkPermissionAllGranted(PERMISSION_STORAGE)) {
                return
            }
            ActivityCompat.requestPermissions(
                this, PERMISSION_STORAGE,
                PERMISSION_REQUEST_CODE
            )
        }
    }

    //检测权限是否都已授予
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        for (perm in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    perm
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                var hasAllPermission = true
                // An empty grantResults array leaves hasAllPermission true, because the loop never
                // runs.
                for (grantResult in grantResults) {
                    //有未授权的权限
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasAllPermission = false
                        break
                    }
                }
                if (hasAllPermission) {
                    Log.e("err", "权限都授权了")
                }
            }
        }
    }
}
