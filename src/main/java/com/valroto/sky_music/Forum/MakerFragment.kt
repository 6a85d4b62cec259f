/*
 * Lists the user's saved songs and lets them sort, open, delete, back up or create songs. The list
 * itself lives in Global.userData, and the MusicAdapter is only told when it changes. On every
 * resume the fragment reloads that data from JSON in preferences, and after a delete it writes the
 * data back. When the view is created, the display defaults and the sort order are copied from
 * preferences into Global fields. Picking an entry in the sort dialog saves it, and sort() copies
 * it into Global.sortType before the list is redrawn.
 */
package com.valroto.sky_music.Forum

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valroto.sky_music.Adapter.MenuAdapter
import com.valroto.sky_music.Adapter.MusicAdapter
import com.valroto.sky_music.Basic.BasicFragment
import com.valroto.sky_music.Bean.UserData
import com.valroto.sky_music.Forum.Maker.BackUpActivity
import com.valroto.sky_music.Forum.Maker.CreateMusicActivity
import com.valroto.sky_music.Forum.Maker.ScanMusicActivity
import com.valroto.sky_music.Forum.Maker.SettingActivity
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MenuDialog
import com.valroto.sky_music.View.MyDialog
import com.google.gson.Gson

class MakerFragment : BasicFragment(), MusicAdapter.OnItemClickListener {

    /**
     * Both fields are set in onViewCreated, which runs before onResume, onClick or onDelClick can
     * use them.
     */
    lateinit var adapter: MusicAdapter
    lateinit var sortDialog: MenuDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = MusicAdapter(this)
        view?.findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter

        // Each saved value is copied into Global, and the given fallback applies only when nothing
        // has been stored under that key.
        Global.format = PreferencesUtil.getInt(context,"format",1)
        Global.txtSizeDef = PreferencesUtil.getFloat(context,"txtSizeDef",6f)
        Global.txtDistanceDef = PreferencesUtil.getInt(context,"txtDistanceDef",1)
        Global.txtLineSpaceDef = PreferencesUtil.getInt(context,"txtLineSpaceDef",8)

        sortDialog =
            MenuDialog(context).setFilter(object : MenuAdapter.OnItemClickListener {
                override fun onClick(pos: Int, view: View?) {
                    // Position 0 matches the first label (old to new) and 1 the second. Any other
                    // position saves nothing but still re-reads the order and redraws.
                    when (pos) {
                        0 -> PreferencesUtil.putInt(
                            context,
                            PreferencesUtil.SORT,
                            PreferencesUtil.old_to_new
                        )
                        1 -> PreferencesUtil.putInt(
                            context,
                            PreferencesUtil.SORT,
                            PreferencesUtil.new_to_old
                        )
                    }
                    sort()
                    adapter.notifyDataSetChanged()
                    sortDialog.dismiss()
                }
            }, "从旧到新排序", "从新到旧排序")
        // Reads the saved order before the list is first drawn, defaulting to old_to_new.
        sort()

        view?.findViewById<ImageView>(R.id.iv_cloud)?.setOnClickListener {
            // Backup opens only for a logged-in user; otherwise a login prompt is shown.
            if(Global.isLogin()){
                BackUpActivity.startActivity(requireContext())
            }else{
                showToast("请先登录")
            }
        }

        view?.findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener {
            sortDialog.show()
        }

        view?.findViewById<ImageView>(R.id.iv_setting)?.setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }

        view?.findViewById<ImageView>(R.id.iv_add)?.setOnClickListener {
            startActivity(Intent(context, CreateMusicActivity::class.java))
        }

    }

    fun sort() {
        Global.sortType = PreferencesUtil.getInt(
            context,
            PreferencesUtil.SORT,
            PreferencesUtil.old_to_new
        )
    }

    override fun onResume() {
        super.onResume()
        val js = PreferencesUtil.getMusicList(context)
        // With no saved JSON, Global.userData and the empty-state view are left as they were.
        if (js.isEmpty()) {
            return
        }

        // Replaces the whole Global.userData object with the parsed copy, dropping any in-memory
        // state not saved to preferences.
        Global.userData = Gson().fromJson(js, UserData::class.java)
        adapter.notifyDataSetChanged()
        view?.findViewById<LinearLayout>(R.id.ll_no_music)?.visibility =
            if (Global.userData.musicBeans.size > 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    override fun onClick(pos: Int, view: View?) {
        // The clicked list position is passed as the "pos" extra.
        startActivity(Intent(context, ScanMusicActivity::class.java).putExtra("pos", pos))
    }

    override fun onDelClick(pos: Int, view: View?) {
        // Nothing is deleted unless the confirm button is pressed; cancel has no listener and only
        // closes the dialog.
        MyDialog(context)
            .setTitle("警告")
            .setMsg(getString(R.string.warning_to_del))
            .setLeftBtn(getString(R.string.cancel), null)
            .setRightBtn(getString(R.string.confirm)) {
                remove(pos)
            }
            .show()
    }

    fun remove(pos: Int) {
        // removeAt throws if pos is outside the list.
        Global.userData.musicBeans.removeAt(pos)
        adapter.notifyDataSetChanged()
        view?.findViewById<LinearLayout>(R.id.ll_no_music)?.visibility =
            if (Global.userData.musicBeans.size > 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // The whole userData is written back so the next onResume reload still reflects the
        // deletion.
        val js = Gson().toJson(Global.userData)
        PreferencesUtil.saveMusicList(context, js)
    }

    override fun getResId(): Int {
        return R.layout.fragment_maker
    }
}
