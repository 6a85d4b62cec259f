/*
 * Shows each string in notes as one plain text row with no click handling; because it reads the
 * list it was given, changes show after a notify call.
 */
package com.valroto.sky_music.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.R

class NoteAdapter(var notes: ArrayList<String>) :
    RecyclerView.Adapter<NoteAdapter.ViewHolder?>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_note, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.tv_item.text = notes[position]
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_item: TextView = view.findViewById(R.id.tv_item)
    }
}
