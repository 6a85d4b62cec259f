/*
 * A spinner image: a Timer started at construction turns the view by 30 degrees every 100 ms until
 * the view is detached from the window.
 */
package com.valroto.sky_music.View

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import java.util.Timer
import java.util.TimerTask

class LoadingImageView: ImageView {
    var rotate:Float = 0F
    constructor(context: Context?, attributeSet: AttributeSet?): super(context,attributeSet){


        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Resetting at 360 keeps rotate cycling through 30, 60 … 360, so one full turn
                // takes 12 ticks, or 1.2 s.
                if (rotate==360F){
                    rotate = 0F
                }
                rotate+=30F
                // The view is turned on the main thread; not yet attached, it has no handler.
                handler?.post { rotation = rotate }
            }
        },0,100)

    }

    override fun onDetachedFromWindow() {
        timer.cancel()
        super.onDetachedFromWindow()
    }

    var timer: Timer
}
