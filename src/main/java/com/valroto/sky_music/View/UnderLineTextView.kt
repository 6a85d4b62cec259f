/*
 * A text label with a colored bar under it, inflated from underline_textview. The XML attributes
 * set the text, its size in pixels, one color shared by the text and the bar, and the bar height;
 * the text property replaces the label later.
 */
package com.valroto.sky_music.View

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valroto.sky_music.R

class UnderLineTextView: ConstraintLayout {

    lateinit private var mUnderline: View
    lateinit private var mTextView: TextView

    /**
     * This constructor inflates nothing, so the child views stay unset.
     */
    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.underline_textview, this, true)
        initViews(this)

        val typeArray: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.UnderLineTextView
        )

        mTextView.text = typeArray.getString(R.styleable.UnderLineTextView_ul_text)
        val textSize = resources.getDimensionPixelSize(R.dimen.text_size)
        // Passing COMPLEX_UNIT_PX keeps the pixel value as it is; the default unit of setTextSize
        // is sp, which would scale the value again.
        mTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            typeArray.getDimensionPixelSize(R.styleable.UnderLineTextView_ul_text_size,textSize).toFloat()
        )
        val textColor = resources.getColor(R.color.black)
        mTextView.setTextColor(typeArray.getColor(R.styleable.UnderLineTextView_ul_text_color,textColor))
        mUnderline.setBackgroundColor(typeArray.getColor(R.styleable.UnderLineTextView_ul_text_color,textColor))


        val underlineHeight = typeArray.getDimensionPixelSize(R.styleable.UnderLineTextView_ul_line_height,
            resources.getDimensionPixelSize(R.dimen.underline_height)
        )

        //重新设置下划线高度
        val lp = mUnderline.layoutParams
        lp.height = underlineHeight
        // Assigning the params back is what makes the view lay out with the new height.
        mUnderline.layoutParams = lp

        typeArray.recycle()
    }

    private fun initViews(view: View){
        mTextView = view.findViewById(R.id.textView)
        mUnderline = view.findViewById(R.id.underline)
    }

    /**
     * The backing field starts empty and is not filled from ul_text, so the getter returns ""
     * until the property is assigned in code.
     */
    var text:String = ""
    set(value) {
        field = value
        mTextView.text = text
    }
}
