package com.valroto.sky_music.View

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text button of the layouts; callers only set its click listener and visibility.
 */
class MyTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
