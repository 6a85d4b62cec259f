/*
 * Wraps a Dialog around a given view sized to the full real screen. The constructor measures the
 * screen, builds the dialog and makes it cancelable. The setters return this, so calls can be
 * chained before show.
 */
package com.valroto.sky_music.View

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.valroto.sky_music.R

class FullDialog(private val context: Context, view: View) {
    private var dialog: Dialog? = null
    var screenWidth: Int
    var screenHeight: Int

    /**
     * The screen is measured first because builder uses its size for the view's layout params;
     * getRealMetrics includes the system bars.
     */
    init {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        builder(view)
        setCancelable(true)
    }

    fun builder(view: View): FullDialog {
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(view)
        // 定义Dialog布局和参数
        view.layoutParams = FrameLayout.LayoutParams(screenWidth, screenHeight)
        return this
    }

    /**
     * Resizes the window to full width and content height and anchors it to the bottom of the
     * screen.
     */
    fun setBottom(): FullDialog {
        val dialogWindow: Window = dialog!!.window!!
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.width = screenWidth // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        lp.gravity = Gravity.BOTTOM
        dialogWindow.attributes = lp
        return this
    }

    fun setCancelable(cancelable: Boolean): FullDialog {
        dialog!!.setCancelable(cancelable)
        return this
    }

    fun show() {
        dialog!!.show()
    }

    val isShowing: Boolean
        get() = dialog != null && dialog!!.isShowing

    fun dismiss() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }
}
