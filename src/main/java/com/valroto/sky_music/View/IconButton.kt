/*
 * A compound button inflated from icon_button, taking its text, text color and icon from the
 * IconButton XML attributes. Setting iconRes or showDot runs refreshView, which reapplies the icon
 * when one was set in code and toggles the dot's visibility.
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

class IconButton : LinearLayout {

    private lateinit var iv_icon:ImageView
    private lateinit var tv_text: TextView
    private lateinit var dot:View

    /**
     * This constructor inflates nothing, so the lateinit child views stay unset on this path.
     */
    constructor(context: Context?) : super(context) {

    }


    constructor(context: Context?,attrs: AttributeSet?) : super(context,attrs){
        LayoutInflater.from(context).inflate(R.layout.icon_button,this,true)
        initViews(this)
        gravity = Gravity.CENTER

        var typeArray = context!!.obtainStyledAttributes(attrs, R.styleable.IconButton)
        tv_text.text = typeArray.getString(R.styleable.IconButton_ib_text)
        tv_text.setTextColor(typeArray.getColor(R.styleable.IconButton_ib_text_color,
            resources.getColor(R.color.color_33)
        ))
        iv_icon.setImageDrawable(context.getDrawable(typeArray.getResourceId(R.styleable.IconButton_ib_icon,R.mipmap.ic_theme)) )
        // All attributes are read before the TypedArray is recycled; it must not be used
        // afterwards.
        typeArray.recycle()
    }

    private fun initViews(view: View) {
        iv_icon = view.findViewById(R.id.iv_icon)
        tv_text = view.findViewById(R.id.tv_text)
        dot = view.findViewById(R.id.v_dot)
    }

    /**
     * refreshView reloads the icon from iconRes on every call once it is set; until then (-1) the
     * XML's icon stays.
     */
    var iconRes:Int = -1
    set(value) {
        field = value
        refreshView()
    }

    var showDot = false
    set(value) {
        field = value
        refreshView()
    }

    public fun refreshView(){
        if (iconRes != -1) iv_icon.setImageDrawable(context.getDrawable(iconRes))
        if (showDot){
            dot.visibility = View.VISIBLE
        }else {
            // INVISIBLE keeps the dot's space, so the layout does not shift when the dot toggles.
            dot.visibility = View.INVISIBLE
        }
    }
}
