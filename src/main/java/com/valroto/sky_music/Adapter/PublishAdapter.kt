/*
 * Binds notices to RecyclerView rows. getItemCount and onBindViewHolder both index the same
 * noticeList, and each row shows the notice's title, content and creation date. Each row then
 * styles itself from a per-notice read flag kept in preferences.
 */
package com.valroto.sky_music.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valroto.sky_music.NetWork.Res.NoticeList
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.PreferencesUtil

class PublishAdapter(var context: Context, var noticeList: NoticeList):
        RecyclerView.Adapter<PublishAdapter.ViewHolder>(){

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_publish, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notice = noticeList[position]
        holder.tv_title.text = notice.title
        holder.tv_content.text = notice.content
        holder.tv_time.text = notice.createDate

        // Read notices are dimmed and lose their unread dot
        val read = PreferencesUtil.getBoolean(context, "publish" + notice.id, false)

        // The flag key is "publish" followed by the notice id, and it defaults to false, so a
        // notice never marked read shows at full opacity with its dot. Both branches set alpha and
        // visibility because recycled holders keep the previous row's values.
        holder.itemView.alpha = if (read) 0.5f else 1f
        holder.v_dot.visibility = if (read) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int {
        return noticeList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_content: TextView = view.findViewById(R.id.tv_content)
        val v_dot: View = view.findViewById(R.id.v_dot)
    }
}
