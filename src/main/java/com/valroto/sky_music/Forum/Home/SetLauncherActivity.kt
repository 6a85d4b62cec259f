/*
 * Lets the user choose which of three ForumActivity pages opens at start. The saved page is read
 * into the local page variable, and check mirrors it on three radio buttons. Tapping a row only
 * changes page and the checks. The choice is written to preferences only when confirm is tapped,
 * which then shows a toast and finishes. Leaving by any other way keeps the old setting.
 */
package com.valroto.sky_music.Forum.Home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton

import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MyTextView

class SetLauncherActivity : BasicActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SetLauncherActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_launcher)
        initBar("启动页设置")

        // This var is captured by every click lambda below, so the rows and confirm share one
        // current choice.
        var page = PreferencesUtil.getPage(this)

        check(page)

        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener {
            page = ForumActivity.HOME_FRAGMENT
            check(page)
        }
        findViewById<LinearLayout>(R.id.ll_music).setOnClickListener {
            page = ForumActivity.MUSIC_FRAGMENT
            check(page)

        }
        findViewById<LinearLayout>(R.id.ll_maker).setOnClickListener {
            page = ForumActivity.MAKER_FRAGMENT
            check(page)
        }

        findViewById<MyTextView>(R.id.tv_confirm).setOnClickListener {
            // Whatever page holds is saved, which is the loaded value if no row was tapped.
            PreferencesUtil.savePage(this, page)
            showToast("设置成功，下次启动时会生效")
            finish()
        }
    }

    /**
     * All three buttons are cleared first, so at most one ends checked. A page matching none of
     * the three constants leaves all three unchecked.
     */
    fun check(page: Int) {
        findViewById<RadioButton>(R.id.rb_maker).isChecked = false
        findViewById<RadioButton>(R.id.rb_home).isChecked = false
        findViewById<RadioButton>(R.id.rb_music).isChecked = false
        if (page == ForumActivity.HOME_FRAGMENT) {
            findViewById<RadioButton>(R.id.rb_home).isChecked = true
        }
        if (page == ForumActivity.MUSIC_FRAGMENT) {
            findViewById<RadioButton>(R.id.rb_music).isChecked = true

        }
        if (page == ForumActivity.MAKER_FRAGMENT) {
            findViewById<RadioButton>(R.id.rb_maker).isChecked = true
        }

    }
}
