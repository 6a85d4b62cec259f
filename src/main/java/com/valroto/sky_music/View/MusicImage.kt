/*
 * A picture tile inflated from view_music_image, with add and clear overlay icons. addMode shows
 * exactly one of the two icons, and setting scanMode to true hides both; setting scanMode back to
 * false changes nothing, so addMode must be assigned again to bring an icon back.
 */
package com.valroto.sky_music.View

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.valroto.sky_music.R

class MusicImage:FrameLayout{
    lateinit var iv_picture:ImageView
    lateinit var iv_clear:ImageView
    lateinit var iv_add:ImageView

    /**
     * The context must be non-null because of the !!; the overlay visibilities stay as the layout
     * defines them.
     */
    constructor(context: Context?) : super(context!!){
        LayoutInflater.from(context).inflate(R.layout.view_music_image,this,true)
        initViews(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!,attrs){
        LayoutInflater.from(context).inflate(R.layout.view_music_image,this,true)
        initViews(this)
        var array = context.obtainStyledAttributes(attrs, R.styleable.MusicImage)

        // This assignment goes through the setter, which needs initViews to have run first.
        addMode = array.getBoolean(R.styleable.MusicImage_add_mode,false)

        iv_add.visibility = if(addMode){ View.VISIBLE } else { View.INVISIBLE }
        iv_clear.visibility = if(addMode){ View.INVISIBLE } else { View.VISIBLE }

        array.recycle()
    }

    private fun initViews(view: View) {
        iv_picture = view.findViewById(R.id.iv_picture)
        iv_clear = view.findViewById(R.id.iv_clear)
        iv_add = view.findViewById(R.id.iv_add)
    }


    var addMode = false
    set(value) {
        field = value
        iv_add.visibility = if(addMode){ View.VISIBLE } else { View.INVISIBLE }
        iv_clear.visibility = if(addMode){ View.INVISIBLE } else { View.VISIBLE }
    }

    var scanMode = false
    set(value) {
        field = value
        if(value){
            iv_add.visibility = View.INVISIBLE
            iv_clear.visibility = View.INVISIBLE
        }
    }
}
