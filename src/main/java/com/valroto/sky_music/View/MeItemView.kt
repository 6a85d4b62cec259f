/*
 * A settings-style row inflated from view_me_item, with an icon, a text and an optional trailing
 * arrow taken from the MeItemView XML attributes; the child views stay public so callers can
 * change them later.
 */
package com.valroto.sky_music.View

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valroto.sky_music.R

class MeItemView:LinearLayout{


    constructor(context: Context?, attributeSet: AttributeSet?): super(context,attributeSet){
        LayoutInflater.from(context).inflate(R.layout.view_me_item,this,true)
        // initViews must run before the attributes are applied, because the attribute values are
        // written into these views.
        initViews(this)

        gravity = Gravity.CENTER_VERTICAL

        var array = context!!.obtainStyledAttributes(attributeSet,R.styleable.MeItemView)
        // An absent me_icon yields null, which leaves the image view empty.
        var drawable = array.getDrawable(R.styleable.MeItemView_me_icon)
        iv_icon.setImageDrawable(drawable)
        tv_content.text = array.getString(R.styleable.MeItemView_me_text)

        // The arrow shows unless me_show_arrow is false, and GONE frees its space.
        var isShowArrow = array.getBoolean(R.styleable.MeItemView_me_show_arrow,true)
        iv_arrow.visibility = if (isShowArrow) View.VISIBLE else View.GONE

        array.recycle()

    }

    lateinit var iv_icon: ImageView
    lateinit var tv_content: TextView
    lateinit var iv_arrow: ImageView
    private fun initViews(view: View) {
        this.iv_icon = view.findViewById(R.id.iv_icon)
        this.tv_content = view.findViewById(R.id.tv_content)
        this.iv_arrow = view.findViewById(R.id.iv_arrow)
    }
}
