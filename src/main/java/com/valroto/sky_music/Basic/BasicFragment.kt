/*
 * Base for the app's fragments. Subclasses name their layout through getResId, and once the view
 * exists a loading dialog is built for showLoading and dismissLoading, mirroring the activity
 * base.
 */
package com.valroto.sky_music.Basic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.valroto.sky_music.R
import com.valroto.sky_music.View.CustomDialog

abstract class BasicFragment : Fragment(){
    abstract fun getResId():Int
    var loadingDialog: CustomDialog? = null
    private lateinit var tv_loading: TextView
    var isLoading:Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null parent means attributes on the layout's root that depend on a
        // parent's LayoutParams are ignored.
        return inflater.inflate(getResId(),null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before super so that the dialog and tv_loading exist before any subclass code after
        // super.onViewCreated calls showLoading. context!! throws if the fragment is not attached.
        initLoadingDialog()
        super.onViewCreated(view, savedInstanceState)

    }

    protected fun initLoadingDialog(){
        var v =LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        tv_loading = v.findViewById(R.id.tv_loading)
        loadingDialog = CustomDialog(context!!,  v)
        loadingDialog!!.setCancelable(false)
    }



    open fun showLoading() {
        showLoading("")
    }

    open fun showLoading(text: String) {
        tv_loading.text = text
        tv_loading.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
        loadingDialog?.show()
    }

    fun dismissLoading(){
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }

    /**
     * Unlike the activity version, this does not switch to the UI thread.
     */
    fun showToast(msg:String, duration:Int=Toast.LENGTH_SHORT){
        Toast.makeText(context, msg, duration).show()
    }


    open fun getStatusBarHeight():Int{
        // Same lookup as the activity version, returning -1 when the dimen is missing. Reading
        // resources requires the fragment to be attached to a context.
        var statusBarHeight = -1
        //获取status_bar_height资源的ID
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }


}
