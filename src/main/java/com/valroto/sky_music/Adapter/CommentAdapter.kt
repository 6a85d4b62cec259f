/*
 * Lists the comments in commentList, one row per entry; each row shows the author's nick, update
 * date, comment text and an avatar loaded with Glide. Tapping a row hands that comment to
 * ReplyListener.onReply. The list is read directly by position, so changes to it need a matching
 * RecyclerView notify call before rows rebind.
 */
package com.valroto.sky_music.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valroto.sky_music.Interface.ReplyListener
import com.valroto.sky_music.NetWork.Res.CommentList
import com.valroto.sky_music.NetWork.Res.CommentRes
import com.valroto.sky_music.R
import com.makeramen.roundedimageview.RoundedImageView

/**
 *  description：评论列表
 */
class CommentAdapter(var context: Context,   var commentList: CommentList,var replyListener:ReplyListener)
    : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_comment_content: TextView = view.findViewById(R.id.tv_comment_content)
        val tv_time: TextView = view.findViewById<TextView>(R.id.tv_time)
        val tv_name: TextView = view.findViewById<TextView>(R.id.tv_name)
        val iv_avatar: RoundedImageView = view.findViewById(R.id.iv_avatar)

        /**
         * A comment with a replyUserId gets the replied-to nick as a prefix: replyUserNick "Ann"
         * with comment "hi" shows as "回复@Ann：hi". Without one, only the comment text is shown.
         */
        fun bind(comment: CommentRes) {
            tv_name.text = comment.nick
            tv_time.text = comment.updateDate
            if (comment.replyUserId != null){
                tv_comment_content.text="回复@${comment.replyUserNick}："+comment.comment
            } else{
                tv_comment_content.text = comment.comment
            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_comment, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        Glide.with(context).load(commentList[position].avatar).into(viewHolder.iv_avatar)
        viewHolder.iv_avatar.setOnClickListener {
        }
        // The bound position is captured, so the listener receives the comment that sat at that
        // index when the row was bound.
        viewHolder.itemView.setOnClickListener {
            replyListener.onReply(commentList[position])
        }
        viewHolder.bind(commentList[position])
    }

    override fun getItemCount(): Int {
        return commentList.size
    }
}
