/*
 * Title bar that inflates a back-button layout and fills its title from the bar_title XML
 * attribute.
 */
package com.valroto.sky_music.View

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valroto.sky_music.R

class BarView : RelativeLayout {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_back_bar2, this)
        // Views are bound before attributes are read because the title goes straight into
        // tv_title. The TypedArray is recycled once read, and a null context throws at context!!.
        initViews(this)
        gravity = Gravity.CENTER
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.BarView)
        tv_title.text = array.getString(R.styleable.BarView_bar_title)
        array.recycle()
    }

    lateinit var iv_back: ImageView
    lateinit var tv_title: TextView

    private fun initViews(view: View) {
        iv_back = view.findViewById(R.id.iv_back)
        tv_title = view.findViewById(R.id.tv_title)
    }

}
