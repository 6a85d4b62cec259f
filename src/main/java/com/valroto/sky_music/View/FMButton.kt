/*
 * An icon-plus-label button. The attribute constructor inflates the layout, binds both views and
 * applies the icon, text and colour from XML. Setting iconRes or textColor later overrides those
 * values through refreshView.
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
import androidx.core.content.ContextCompat
import com.valroto.sky_music.R

class FMButton : LinearLayout {
    /**
     * This constructor neither inflates the layout nor binds iv_icon and tv_text, so those
     * lateinit views stay unset.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_fm_button, this)
        initViews(this)
        gravity = Gravity.CENTER
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.FMButton)
        tv_text.text = array.getString(R.styleable.FMButton_fm_text)
        // Missing attributes fall back to the colour color_33 and the icon ic_theme.
        tv_text.setTextColor(array.getColor(R.styleable.FMButton_fm_text_color, ContextCompat.getColor(context, R.color.color_33)))
        iv_icon.setImageDrawable(
            context.getDrawable(
                array.getResourceId(
                    R.styleable.FMButton_fm_icon,
                    R.mipmap.ic_theme
                )
            )
        )
        array.recycle()
    }

    lateinit var iv_icon: ImageView
    lateinit var tv_text: TextView

    /**
     * Each setter redraws both the icon and the text, so the other property's value is applied
     * again too once it has been set; until then (-1) the XML's icon or colour stays.
     */
    var iconRes = -1
        set(value) {
            field = value
            refreshView()
        }

    var textColor = -1
        set(value) {
            field = value
            refreshView()
        }

    private fun initViews(view: View) {
        iv_icon = view.findViewById(R.id.iv_icon)
        tv_text = view.findViewById(R.id.tv_text)
    }

    fun refreshView() {
        if (iconRes != -1) iv_icon.setImageDrawable(context.getDrawable(iconRes))
        // textColor holds a colour resource id, which ContextCompat resolves here. It is not a
        // packed colour value, and -1 means unset.
        if (textColor != -1) tv_text.setTextColor(ContextCompat.getColor(context, textColor))
    }
}
