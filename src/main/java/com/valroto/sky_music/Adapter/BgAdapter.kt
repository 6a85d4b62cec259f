/*
 * Shows one tile per entry of Global.bgList, each previewing that background colour with the
 * matching Global.txtList text colour, except position 0, which is an upload-picture button
 * instead. Taps report the tile's position to the OnItemClickListener, so txtList must hold at
 * least as many entries as bgList.
 */
package com.valroto.sky_music.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global

/**
 *  description：背景颜色展示
 */
class BgAdapter(var context: Context,private val onItemClickListener: OnItemClickListener):RecyclerView.Adapter<BgAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bg, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Global.bgList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       // Holders are recycled, so each branch undoes what the other sets; without the reset, a
       // recycled first tile would keep the upload icon and transparent background on a colour
       // tile.
       if (position == 0){
           holder.tv_preview.visibility = View.INVISIBLE
           holder.iv_border.setImageDrawable(context.getDrawable(R.mipmap.ic_upload_pic))
           holder.iv_border.setBackgroundColor(context.resources.getColor(R.color.transparent))
       }else{
           holder.tv_preview.visibility = View.VISIBLE
           holder.iv_border.setImageBitmap(null)
           holder.iv_border.background = context.getDrawable(R.drawable.border_bg)
       }
        // Colours are applied to position 0 too, even though its preview stays invisible there.
        holder.tv_preview.setBackgroundColor(context.resources.getColor(Global.bgList[position]))
        holder.tv_preview.setTextColor(context.resources.getColor(Global.txtList[position]))

        // The position is captured at bind time and passed on as bgPos.
        holder.itemView.setOnClickListener {
            onItemClickListener.onClick(position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var tv_preview:TextView = view.findViewById(R.id.tv_preview)
        var iv_border:ImageView=view.findViewById(R.id.iv_border)
    }
    interface OnItemClickListener{
        fun onClick(bgPos:Int)
    }
}
