/*
 * Lists the user's saved music entries, loading them from a JSON string in preferences into
 * Global.userData on each resume and writing the whole object back after a deletion. onCreate also
 * copies display settings and the sort order from preferences into Global fields. A side drawer
 * leads to sort, settings, update log and free-play screens. The adapter reads from Global, so
 * every change to the list or sort type is followed by notifyDataSetChanged.
 */
package com.valroto.sky_music

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.valroto.sky_music.Adapter.MusicAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.UserData
import com.valroto.sky_music.Forum.Home.PlayFreedomActivity
import com.valroto.sky_music.Forum.Maker.CreateMusicActivity
import com.valroto.sky_music.Forum.Maker.ScanMusicActivity
import com.valroto.sky_music.Forum.Maker.SettingActivity
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MenuDialog
import com.valroto.sky_music.View.MyDialog
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_maker.*

@Deprecated("已经废弃")
class MakerActivity : BasicActivity(), MusicAdapter.OnItemClickListener {
    lateinit var adapter: MusicAdapter
    lateinit var sortDialog: MenuDialog
    var times = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maker)
        addSystemBar()

        adapter = MusicAdapter(this)
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        // Copies stored settings into Global, with defaults of format 1, text size 6.0, distance 1
        // and line space 8 when nothing has been saved.
        Global.format = PreferencesUtil.getInt(this, "format", 1)
        Global.txtSizeDef = PreferencesUtil.getFloat(this,"txtSizeDef",6.0f)
        Global.txtDistanceDef = PreferencesUtil.getInt(this,"txtDistanceDef",1)
        Global.txtLineSpaceDef = PreferencesUtil.getInt(this,"txtLineSpaceDef",8)

        // Menu index 0 stores old_to_new and 1 stores new_to_old; sort() then copies that value
        // into Global.sortType before the list is redrawn. sortDialog is used inside its own
        // lambda, which works because the lambda only runs after the assignment.
        sortDialog = MenuDialog(this).setFilter({ i, v ->
            when (i) {
                0 -> PreferencesUtil.putInt(this, PreferencesUtil.SORT, PreferencesUtil.old_to_new)
                1 -> PreferencesUtil.putInt(this, PreferencesUtil.SORT, PreferencesUtil.new_to_old)
            }
            sort()
            adapter.notifyDataSetChanged()
            sortDialog.dismiss()
        }, "从旧到新排序", "从新到旧排序")

        sort()

        iv_back.setOnClickListener { finish() }
        iv_menu_back.setOnClickListener { dl_main.closeDrawers() }
        iv_menu.setOnClickListener { dl_main.openDrawer(Gravity.RIGHT) }
        ll_sort.setOnClickListener {
            dl_main.closeDrawers()
            sortDialog.show()
        }
        ll_setting.setOnClickListener {
            dl_main.closeDrawers()
            startActivity(Intent(this, SettingActivity::class.java))
        }
        ll_update_log.setOnClickListener {
            dl_main.closeDrawers()
            startActivity(Intent(this, UpdateInfoActivity::class.java))
        }
        ll_play_freedom.setOnClickListener {
            dl_main.closeDrawers()
            startActivity(Intent(this, PlayFreedomActivity::class.java))
        }

        iv_add.setOnClickListener {
            startActivity(Intent(this, CreateMusicActivity::class.java))
        }
    }

    fun sort() {
        Global.sortType = PreferencesUtil.getInt(this, PreferencesUtil.SORT, PreferencesUtil.old_to_new)
    }

    override fun onResume() {
        super.onResume()

        val musicListJson = PreferencesUtil.getMusicList(this)
        // An empty stored string returns early, leaving Global.userData, the list and the
        // empty-list view as they were.
        if (musicListJson.isEmpty()) return
        Global.userData = Gson().fromJson(musicListJson, UserData::class.java)
        adapter.notifyDataSetChanged()

        // Shows the empty-list placeholder only when no music entries remain.
        ll_no_music.visibility = if (Global.userData.musicBeans.size > 0) View.GONE else View.VISIBLE
        cd_dot.visibility = View.GONE
    }

    override fun onClick(pos: Int, v: View?) {
        // Passes the tapped row index as the "pos" extra.
        startActivity(Intent(this, ScanMusicActivity::class.java).putExtra("pos", pos))
    }

    override fun onDelClick(pos: Int, v: View?) {
        MyDialog(this).setTitle(getString(R.string.warning_to_del))
            .setLeftBtn(getString(R.string.cancel), null)
            .setRightBtn(getString(R.string.confirm), { view -> remove(pos) })
            .show()
    }

    fun remove(pos: Int) {
        // Removes the entry in memory, then serializes the whole Global.userData so the next
        // onResume reload sees the deletion.
        Global.userData.musicBeans.removeAt(pos)
        adapter.notifyDataSetChanged()

        ll_no_music.visibility = if (Global.userData.musicBeans.size > 0) View.GONE else View.VISIBLE

        val json = Gson().toJson(Global.userData)
        PreferencesUtil.saveMusicList(this, json)
    }

    override fun onClick(v: View?) {

    }
}
