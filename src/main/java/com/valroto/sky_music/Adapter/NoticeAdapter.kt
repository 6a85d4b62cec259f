/*
 * Shows notices from a NoticeList, each with title, content, creation time, a type icon and an
 * unread dot. Tapping a notice that has a musicId opens MusicDetailActivity for that music. The
 * list and the activity both come from the caller, and nothing here changes a notice's read state.
 */
package com.valroto.sky_music.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Forum.Music.MusicDetailActivity
import com.valroto.sky_music.NetWork.Res.Notice
import com.valroto.sky_music.NetWork.Res.NoticeList
import com.valroto.sky_music.R
import com.makeramen.roundedimageview.RoundedImageView

class NoticeAdapter(var context: BasicActivity, var noticeList: NoticeList) :
    RecyclerView.Adapter<NoticeAdapter.ViewHolder?>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_notice, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notice = noticeList[position]
        holder.tv_title.text = notice.title
        holder.tv_content.text = notice.content
        holder.tv_time.text = notice.createDate
        // The collect and comment types get their own icons; a null type or any other value falls
        // back to the general notice icon.
        val icon = if (notice.type != null && notice.type == Notice.COLLECT) {
            R.mipmap.icon_collect
        } else if (notice.type != null && notice.type == Notice.COMMENT) {
            R.mipmap.icon_comment
        } else {
            R.mipmap.icon_notice
        }
        // Glide loads the local mipmap into iv_type, with the request tied to the activity passed
        // as context.
        Glide.with(context).load(icon).into(holder.iv_type)
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout stays the same
        // whether the notice is read or unread.
        holder.v_dot.visibility = if (notice.hasRead) View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // Notices with no musicId do nothing when tapped.
            notice.musicId?.let {
                MusicDetailActivity.startActivity(context, it)
            }
        }
    }

    override fun getItemCount(): Int {
        return noticeList.size
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val iv_type: RoundedImageView = view.findViewById(R.id.iv_type)
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_content: TextView = view.findViewById(R.id.tv_content)
        val v_dot: View = view.findViewById(R.id.v_dot)
    }
}
