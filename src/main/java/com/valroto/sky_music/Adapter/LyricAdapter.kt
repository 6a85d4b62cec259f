/*
 * Shows each line of a score as a row, styles its note markers, and tracks play progress by
 * checking what has been played against the line being played. playPos selects the line being
 * played, and playNote holds the notes played so far on it. When the row at playPos is rebound,
 * its notes are compared with playNote. A full match moves playPos on and calls onNoteClick with
 * the next index; a mismatch clears playNote. While playPos is -1, a long press opens a menu that
 * inserts blank lines or deletes a line, editing list in place.
 */
package com.valroto.sky_music.Adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.NoteLyricUtil

class LyricAdapter(
    var context: Context,
    var list: MutableList<String>,
    var onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<LyricAdapter.ViewHolder?>() {
    /**
     * At -1 no row is compared and long-press editing is allowed; rows with a lower index show the
     * done icon.
     */
    var playPos = -1 // 正在演奏的音符序号
    /**
     * Notes played so far on the playPos line; it is cleared on a mismatch and after a full match.
     */
    var playNote: String = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_lyric, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Global.format 1 shows the stored text as it is; any other value converts it through
        // NoteLyricUtil.switchFormat2 before display.
        val note = if (Global.format == 1) list[position] else NoteLyricUtil.switchFormat2(list[position])

        // A is swapped for Å, which the loop below styles as normal weight, and ^ becomes a real
        // line break inside one row.
        val ss = note.replace("A", "Å")
            .replace("^", "\n")

        val spannableString = SpannableString(ss)
        // Each B, Å or C marker styles itself and the one character after it, so the span is i to
        // i + 2, cut at the end of the line.
        for (i in ss.indices) {
            if (ss[i] == 'B') {
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    i,
                    minOf(i + 2, ss.length),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } else if (ss[i] == 'Å') {
                spannableString.setSpan(
                    StyleSpan(Typeface.NORMAL),
                    i,
                    minOf(i + 2, ss.length),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } else if (ss[i] == 'C') {
                // 设置粗体和斜体
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD_ITALIC),
                    i,
                    minOf(i + 2, ss.length),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        holder.tv_note.text = spannableString
        // The TextView.textSize setter takes sp, so rows are 10sp larger than Global.txtSizeDef.
        holder.tv_note.textSize = Global.txtSizeDef + 10f
        holder.tv_note.setOnClickListener {
            // position is captured at bind time; after list edits, notifyDataSetChanged rebinds
            // every row so these listeners get current indexes.
            onItemClickListener.onNoteClick(position)
        }
        holder.tv_note.setOnLongClickListener {
            // The menu is offered only when playPos is -1; the long press is consumed either way
            // by returning true.
            if (playPos == -1) {
                val popupMenu = PopupMenu(context, it)
                popupMenu.menuInflater.inflate(R.menu.control_menu, popupMenu.menu)
                popupMenu.show()
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.add_up -> {
                            // Inserting at position puts a blank line above this one, and
                            // add_down's position + 1 puts it below.
                            list.add(position, "")
                            notifyDataSetChanged()
                        }

                        R.id.add_down -> {
                            list.add(position + 1, "")
                            notifyDataSetChanged()
                        }

                        R.id.delete -> {
                            // Removing shifts every later line up by one, and the full rebind
                            // updates their captured positions.
                            list.removeAt(position)
                            notifyDataSetChanged()
                        }
                    }
                    true
                }
            }
            true
        }

        // Rows already passed show the done icon. The rest get dialog_bg, which also replaces an
        // icon left on a recycled view.
        if (position < playPos) {
            holder.iv_status.setImageDrawable(context.getDrawable(R.mipmap.ic_ok))
        } else {
            holder.iv_status.setImageDrawable(context.getDrawable(R.drawable.dialog_bg))
        }
        if (playPos == position) {
            // Full-width spaces and line breaks are dropped before comparing. For example, line
            // notes "ABC" with playNote "AB" keeps waiting, "ABC" passes, and "AC" marks an error.
            val lineNotes = NoteLyricUtil.getNote(list[position]).replace("　", "").replace("\n", "")
            if (!lineNotes.startsWith(playNote)) {
                holder.iv_status.setImageDrawable(context.getDrawable(R.mipmap.ic_error))
                // After a wrong note, playNote starts empty, so the line must be played again from
                // its first note.
                playNote = ""
            } else if (lineNotes == playNote) {
                holder.iv_status.setImageDrawable(context.getDrawable(R.mipmap.ic_ok))
                // Moving playPos on and reporting it through onNoteClick lets the listener move to
                // the next line, which is checked when its row is rebound.
                playPos += 1
                playNote = ""
                onItemClickListener.onNoteClick(playPos)
            } else {
                holder.iv_status.setImageDrawable(context.getDrawable(R.drawable.dialog_bg))
            }
        }
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var tv_note: TextView = view.findViewById(R.id.tv_note)
        var iv_status: ImageView = view.findViewById(R.id.iv_status)
    }

    interface OnItemClickListener {
        fun onNoteClick(pos: Int)
    }
}
