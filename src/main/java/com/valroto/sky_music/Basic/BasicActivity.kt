/*
 * Base for the app's activities. onCreate locks portrait, lays content under a transparent status
 * bar, switches to dark status-bar icons and builds the loading dialog that showLoading and
 * dismissLoading drive. Subclasses also get toast helpers, title-bar wiring for a back button,
 * title and optional right button, and a status-bar height lookup for sizing a placeholder view.
 * showLoading only works once onCreate has run, so subclasses must call super.onCreate first.
 */
package com.valroto.sky_music.Basic

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valroto.sky_music.R
import com.valroto.sky_music.View.CustomDialog

@SuppressLint("Registered")
abstract class BasicActivity : AppCompatActivity(), View.OnClickListener  {
    var loadingDialog: CustomDialog? = null
    private lateinit var tv_loading:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or  WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility =    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or     View.SYSTEM_UI_FLAG_LAYOUT_STABLE or     View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.WHITE
        }
        // On API 23 and up this assignment replaces the systemUiVisibility set above, leaving only
        // LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR. Below 23 the Lollipop flags stay.
        setBlackTextStatusBar( true)
        initLoadingDialog()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when(newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE-> {

            }
            else->{

            }
        }
    }

    /**
     * Inflates the loading layout without a parent and keeps its text view in tv_loading, the
     * lateinit that showLoading writes. Calling showLoading before this throws
     * UninitializedPropertyAccessException.
     */
    protected fun initLoadingDialog(){
        var v =LayoutInflater.from(this).inflate(R.layout.dialog_loading, null)
        tv_loading = v.findViewById(R.id.tv_loading)
        loadingDialog = CustomDialog(this,  v)
        loadingDialog!!.setCancelable(false)
    }

    override fun onClick(v: View?) {

    }

    open fun showLoading(){
        showLoading("")
    }
    /**
     * A blank text hides the label entirely, so showLoading() shows the dialog without any label.
     * Non-blank text is set and made visible.
     */
    open fun showLoading( text:String){
        tv_loading.text = text
        tv_loading.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
        loadingDialog?.show()
    }

    fun dismissLoading(){
        loadingDialog?.dismiss()
    }

    private fun setTranslucentStatus(on: Boolean) {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving the window it is
        // attached to.
        dismissLoading()
        super.onDestroy()
    }

    protected fun getResourcesString(id:Int):String{
        return resources.getString(id)
    }

    fun showToast(msg:String,duration:Int){
        Toast.makeText(this, msg, duration).show()
    }
    /**
     * Posts through runOnUiThread so it can be called from worker threads. The two-argument
     * overload must already be on the UI thread.
     */
    fun showToast(msg:String){
        runOnUiThread { showToast(msg, Toast.LENGTH_SHORT) }

    }
    protected fun initBar(){
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }
    }

    protected fun initBar(title: String){
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }

    }
    /**
     * All initBar variants expect the layout to contain iv_left, plus tv_title and tv_right_btn
     * where they are used. A missing id makes findViewById return null, and the call then throws.
     * The back arrow just finishes the activity.
     */
    protected open fun initBar(title:String,rightBtn:String,rightBtnOnClickListener:View.OnClickListener){
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_right_btn).text = rightBtn
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_right_btn).setOnClickListener(rightBtnOnClickListener)
    }

    protected fun setBlackTextStatusBar(dark:Boolean){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            if (dark) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    /**
     * Requires a system_bar view whose parent is a LinearLayout, since its params are cast. Its
     * height becomes the status bar height, filling the space the transparent status bar overlays.
     */
    protected fun addSystemBar(){
        val systembar = findViewById<View>(R.id.system_bar)
        val systembarParams =   systembar.layoutParams as LinearLayout.LayoutParams
        systembarParams.height = getStatusBarHeight()
        systembar.layoutParams = systembarParams
    }

    /**
     * Looks up the platform dimen status_bar_height by name. getIdentifier returns 0 when the
     * dimen is absent, and the -1 fallback then reaches addSystemBar, where -1 as a height equals
     * MATCH_PARENT.
     */
    open fun getStatusBarHeight():Int{
        var statusBarHeight = -1
        //获取status_bar_height资源的ID
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }


}
