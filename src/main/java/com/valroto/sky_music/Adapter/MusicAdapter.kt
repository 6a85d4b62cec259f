/*
 * Lists the music entries held in Global.userData.musicBeans, in stored order or reversed
 * depending on Global.sortType. Each row has a swipe-to-reveal delete area. Taps on the name and
 * on the delete area pass the listener the index into musicBeans, not the row position, so it can
 * use the index directly.
 */
package com.valroto.sky_music.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil

class MusicAdapter(var onItemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<MusicAdapter.ViewHolder?>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_music, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Global.userData.musicBeans.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Closes any swipe left open on a recycled row, without animation, before new data is
        // shown.
        holder.srl.close(false)
        var pos = position
        // 非旧到新排序时倒序显示
        if (Global.sortType != PreferencesUtil.old_to_new) {
            // Reverse mapping: with 5 entries, row 0 shows musicBeans[4] and row 4 shows
            // musicBeans[0].
            pos = itemCount - 1 - position
        }
        holder.tv_name.text = Global.userData.musicBeans[pos].musicName
        holder.tv_name.setOnClickListener {
            onItemClickListener.onClick(pos, it)
        }
        // ll_del is looked up on every bind because the holder does not keep it.
        holder.itemView.findViewById<View>(R.id.ll_del).setOnClickListener {
            onItemClickListener.onDelClick(pos, it)
        }
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var tv_name: TextView = view.findViewById(R.id.tv_name)
        var srl: SwipeRevealLayout = view.findViewById(R.id.srl)
    }

    interface OnItemClickListener {
        fun onClick(pos: Int, view: View?)
        fun onDelClick(pos: Int, view: View?)
    }
}
