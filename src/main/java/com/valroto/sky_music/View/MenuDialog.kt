/*
 * Wraps a CustomDialog around the inflated menu layout and fills its list with the given labels
 * through MenuAdapter. The lambda form of setFilter wraps the function in a
 * MenuAdapter.OnItemClickListener and calls the interface form, so both build the same adapter,
 * and a second call replaces the first. context must be non-null because CustomDialog receives
 * context!!. CustomDialog builds its Dialog in its init block, so show works as soon as the
 * constructor returns.
 */
package com.valroto.sky_music.View

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Adapter.MenuAdapter
import com.valroto.sky_music.R

/**
 * A list of labels. A click reports the label's position; the listener closes the dialog itself.
 */
class MenuDialog(private val context: Context?) {
    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_menu, null)
    private val dialog = CustomDialog(context!!, view)

    fun setFilter(listener: MenuAdapter.OnItemClickListener, vararg menus: String): MenuDialog {
        val rv = view.findViewById<RecyclerView>(R.id.rv_menu)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = MenuAdapter(context!!, arrayListOf(*menus), listener)
        return this
    }

    fun setFilter(listener: (Int, View?) -> Unit, vararg menus: String): MenuDialog {
        return setFilter(object : MenuAdapter.OnItemClickListener {
            override fun onClick(pos: Int, view: View?) = listener(pos, view)
        }, *menus)
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
