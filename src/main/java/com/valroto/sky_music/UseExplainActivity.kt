/*
 * Shows usage instructions. Tapping either tv_copy or tv_tiktok_url copies the tiktok_url string
 * resource to the clipboard and confirms with a toast.
 */
package com.valroto.sky_music

import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import com.valroto.sky_music.Basic.BasicActivity

/**
 * 使用说明
 */
class UseExplainActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_explain)
        initBar()

        findViewById<View>(R.id.tv_copy).setOnClickListener(this)
        findViewById<View>(R.id.tv_tiktok_url).setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_copy || id == R.id.tv_tiktok_url){
            // Both views copy the same text, and setText replaces the current clip with plain
            // text.
            val clipboard=getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setText(getString(R.string.tiktok_url))
            showToast("复制成功")
        }
    }

}
