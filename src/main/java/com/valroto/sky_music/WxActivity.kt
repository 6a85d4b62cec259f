/*
 * Displays the activity_wx layout with the shared title bar; clicks are accepted but do nothing.
 */
package com.valroto.sky_music

import android.os.Bundle
import android.view.View
import com.valroto.sky_music.Basic.BasicActivity

class WxActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx)
        initBar()

    }
    override fun onClick(v: View?) {

    }

}
