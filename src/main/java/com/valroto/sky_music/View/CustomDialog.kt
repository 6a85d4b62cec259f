/*
 * Wraps an Android Dialog around a caller-supplied view, sized against the default display.
 * Construction reads the display, then builder creates the dialog at 80% of the display width,
 * wrap-content height and centered, and makes it cancelable. The chaining setters change only the
 * window's layout attributes or animation, while show and dismiss return early when the host
 * activity is finishing or destroyed.
 */
package com.valroto.sky_music.View

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.valroto.sky_music.R

/**
 * The context must be an Activity, because show and dismiss cast it.
 */
class CustomDialog(context: Context, view: View) {
    private val context: Context = context
    /**
     * This null initializer runs before the init block, so the dialog that builder assigns there
     * is kept.
     */
    private var dialog: Dialog? = null
    private val display: Display

    fun setCancelable(cancelable: Boolean): CustomDialog? {
        dialog!!.setCancelable(cancelable)
        return this
    }

    fun show() {
        if ((context as Activity).isFinishing) {
            return
        }
        dialog!!.show()
    }

    val isShowing: Boolean
        get() = if (dialog != null) dialog!!.isShowing else false

    fun dismiss() {
        if ((context as Activity).isDestroyed) {
            return
        }
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    fun builder(view: View): CustomDialog {
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(view)
        val window: Window = dialog!!.getWindow()!!
        val lParams = window.attributes
        // For a 1080-px-wide display this gives (1080 * 0.8).toInt() = 864 px.
        lParams.width = (display.width*0.8).toInt()
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lParams.gravity = Gravity.CENTER
        return this
    }

    fun setWidthScale(widthScale: Float): CustomDialog? {
        val window = dialog?.window
        val lp = window?.attributes
        // A scale of 0.9 on a 1080-px display gives 972 px.
        lp?.width = (display.width * widthScale).toInt()
        return this
    }

    fun setHeightMode(heightMode: Int): CustomDialog? {
        val window = dialog?.window
        val lp = window?.attributes
        lp?.height = heightMode
        return this
    }

    fun setGravity(gravityIn: Int): CustomDialog? {
        val window = dialog?.window
        val lp = window?.attributes
        lp?.gravity = gravityIn
        return this
    }

    fun setAnim(styleId: Int): CustomDialog? {
        dialog?.getWindow()?.setWindowAnimations(styleId)
        return this
    }

    companion object {
        val WRAP = WindowManager.LayoutParams.WRAP_CONTENT
        val MATCH = WindowManager.LayoutParams.MATCH_PARENT
    }

    init {
        val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // This must be set before builder runs, since builder reads its width.
        display = windowManager.getDefaultDisplay()
        builder(view)
        setCancelable(true)
    }
}
