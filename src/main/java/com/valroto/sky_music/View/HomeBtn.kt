/*
 * A compound home button inflated from view_home_btn, with its label and icon taken from the
 * HomeBtn XML attributes. Setting showDot calls refreshView, which shows the dot view or removes
 * it.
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

class HomeBtn : LinearLayout {

    private lateinit var image: ImageView
    private lateinit var text: TextView
    private lateinit var v_dot: View

    private fun initViews(view: View){
        this.image = view.findViewById(R.id.image)
        this.text = view.findViewById(R.id.text)
        this.v_dot = view.findViewById(R.id.v_dot)
    }

    /**
     * This constructor inflates nothing, so the lateinit child views stay unset on this path.
     */
    constructor(context: Context?): super(context)

    constructor(context:Context?, attrs: AttributeSet?): super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.view_home_btn,this,true)
        initViews(this)

        gravity = Gravity.CENTER

        var array = context!!.obtainStyledAttributes(attrs, R.styleable.HomeBtn)

        text.text = array.getString(R.styleable.HomeBtn_home_text)
        // Falls back to R.mipmap.ic_theme when home_icon is not given.
        var id = array.getResourceId(R.styleable.HomeBtn_home_icon,R.mipmap.ic_theme)
        image.setImageDrawable(context.getDrawable(id))

        array.recycle()

    }

    var showDot = false
    set(value) {
        field = value
        refreshView()
    }


    fun refreshView(){
        if (showDot){
            v_dot.visibility = View.VISIBLE
        }else {
            // GONE frees the dot's space in the layout rather than only hiding it.
            v_dot.visibility = View.GONE
        }
    }

}
