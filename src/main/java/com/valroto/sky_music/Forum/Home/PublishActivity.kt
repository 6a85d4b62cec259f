/*
 * Lists notices from the shared Global.publishList and refreshes them from the network when the
 * screen opens. Any items already in the list show at once. When the reply code is "200", the
 * list's contents are replaced in place and the adapter is told to redraw. Any other code shows
 * the reply's message. Each time the screen pauses, every notice then held is flagged as read in
 * preferences.
 */
package com.valroto.sky_music.Forum.Home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valroto.sky_music.Adapter.PublishAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.NetWork.module.Notice
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil

class PublishActivity : BasicActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PublishActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)
        initBar()

        findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(this)
        // The adapter holds the Global list object itself. getPublish must therefore change it in
        // place with clear and addAll rather than assign a new list.
        findViewById<RecyclerView>(R.id.rv_list).adapter =
            PublishAdapter(this, Global.publishList)
        getPublish()
    }

    fun getPublish() {
        Notice(this).GetPublishList {
            if (it.code == "200") {
                Global.publishList.clear()
                Global.publishList.addAll(it.data)
                findViewById<RecyclerView>(R.id.rv_list).adapter?.notifyDataSetChanged()
            } else {
                showToast(it.msg)
            }
        }
    }
    // Marks every loaded notice as read
    fun readAll() {
        for (n in Global.publishList) {
            PreferencesUtil.putBoolean(this, "publish" + n.id, true)
        }
    }

    /**
     * This runs on every pause, even before the fetch returns, so it flags whatever the list holds
     * at that moment.
     */
    override fun onPause() {
        readAll()
        super.onPause()
    }
}
