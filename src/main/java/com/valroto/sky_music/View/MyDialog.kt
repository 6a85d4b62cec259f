package com.valroto.sky_music.View

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.valroto.sky_music.R

/**
 * A title, a message and up to two buttons; only the parts that are set are shown. Either button
 * closes the dialog before its listener, which may be null, runs.
 */
class MyDialog(context: Context?) {
    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_my, null)
    private val dialog = CustomDialog(context!!, view)

    fun setTitle(title: String): MyDialog {
        return setText(R.id.tv_title, title)
    }

    fun setMsg(msg: String): MyDialog {
        return setText(R.id.tv_msg, msg)
    }

    fun setLeftBtn(text: String, listener: View.OnClickListener?): MyDialog {
        return setBtn(R.id.tv_left, text, listener)
    }

    fun setRightBtn(text: String, listener: View.OnClickListener?): MyDialog {
        return setBtn(R.id.tv_right, text, listener)
    }

    fun show() {
        dialog.show()
    }

    private fun setText(id: Int, text: String): MyDialog {
        val tv = view.findViewById<TextView>(id)
        tv.text = text
        tv.visibility = View.VISIBLE
        return this
    }

    private fun setBtn(id: Int, text: String, listener: View.OnClickListener?): MyDialog {
        setText(id, text)
        view.findViewById<View>(id).setOnClickListener {
            dialog.dismiss()
            listener?.onClick(it)
        }
        return this
    }
}
