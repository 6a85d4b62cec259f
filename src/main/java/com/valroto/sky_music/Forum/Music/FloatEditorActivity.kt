package com.valroto.sky_music.Forum.Music

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.valroto.sky_music.Interface.CommonListener
import com.valroto.sky_music.R
import com.valroto.sky_music.View.MyTextView

class FloatEditorActivity : Activity() {
    companion object {
        var mInputCallback: CommonListener? = null
        fun startActivity(activity: Activity, commentNick: String?, inputCallback: CommonListener) {
            activity.startActivity(Intent(activity, FloatEditorActivity::class.java).putExtra("commentNick", commentNick))
            activity.overridePendingTransition(R.anim.bottom_in, 0)
            // Kept static because a lambda can't travel in the Intent, so each call replaces the
            // previous callback. Assigning it after startActivity still comes before any publish
            // click, because both run on the main thread. An editor that the system restores in a
            // new process has none, and closes without sending.
            mInputCallback = inputCallback;
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_float_editor)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        findViewById<EditText>(R.id.et_content).requestFocus()
        // A null nick means a top-level comment.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("commentNick")?.let { "回复@$it" } ?: "评论"
        findViewById<MyTextView>(R.id.tv_pub).setOnClickListener {
            mInputCallback?.OnInputCallback(findViewById<EditText>(R.id.et_content).text.toString());
            finish()
        }
    }

    /**
     * Overridden so that every close, not only publish, slides the sheet down. The callback is let
     * go, so it no longer holds the screen that opened the editor.
     */
    override fun finish() {
        mInputCallback = null
        super.finish()
        overridePendingTransition(0, R.anim.bottom_out)
    }
}
