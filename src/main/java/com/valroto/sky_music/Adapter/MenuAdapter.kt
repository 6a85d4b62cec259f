/*
 * Lists the strings in menus as rows and reports each tap to the listener with the row index and
 * the tapped view.
 */
package com.valroto.sky_music.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.R

class MenuAdapter(var context: Context, var menus: ArrayList<String>, var onItemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder?>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_menu, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.tv_item.text = menus[position]
        // position is captured when the row is bound, so any change to menus needs a notify call
        // before taps report the new indexes.
        viewHolder.itemView.setOnClickListener { view ->
            onItemClickListener.onClick(position, view)
        }
    }

    override fun getItemCount(): Int {
        return menus.size
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var tv_item: TextView

        init {
            // Looked up once per inflated view, so rebinding a recycled holder only sets text.
            tv_item = view.findViewById(R.id.tv_item)
        }
    }

    interface OnItemClickListener {
        fun onClick(pos: Int, view: View?)
    }
}
