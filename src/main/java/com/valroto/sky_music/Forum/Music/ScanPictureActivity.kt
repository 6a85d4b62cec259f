/*
 * Shows a swipeable full-screen gallery of image addresses passed in the launch intent, opening at
 * a given index. onCreate builds one PhotoView per address, loads it with Glide and hands the list
 * to a ViewPager adapter, while a counter label shows the selected page out of the total. Tapping
 * an image closes the screen. Long-pressing an image opens a save dialog that downloads that image
 * to a file. A usage tip dialog appears on each launch until the user dismisses it with its right
 * button, which stores a flag.
 */
package com.valroto.sky_music.Forum.Music

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.valroto.sky_music.Adapter.ViewPagerAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.NetWork.DownloadCallBack
import com.valroto.sky_music.NetWork.HttpRequestManager
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.CommonUtils
import com.valroto.sky_music.Utils.Constants
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.CustomDialog
import com.valroto.sky_music.View.MyDialog
import com.luck.picture.lib.photoview.PhotoView
import kotlinx.android.synthetic.main.activity_scan_picture.*

class ScanPictureActivity : BasicActivity() {

    companion object {
        /**
         * Puts the list under the "images" key and the start position under the "index" key, which
         * are the keys onCreate reads back.
         */
        fun startActivity(context: Context, images: ArrayList<String>, index: Int) {
            context.startActivity(Intent(context, ScanPictureActivity::class.java).putExtra("images", images).putExtra("index", index))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_picture)

        // The preference defaults to true, so the tip shows until the right button stores false.
        if (PreferencesUtil.getBoolean(this, "showScanPicTip", true)) {
            MyDialog(this)
                .setMsg("1、「双指捏合」或「双击」可放大缩小图片。\n2、长按图片可保存至本地。\n3、单击图片返回。")
                .setRightBtn("不再提示") {
                    PreferencesUtil.putBoolean(this, "showScanPicTip", false)
                }.show()
        }
        val images = intent.getStringArrayListExtra("images")
        val index = intent.getIntExtra("index", 0)

        val views = ArrayList<View>()
        // With no images there is nothing to page through, so the screen closes before any view or
        // listener is built.
        if (images == null || images.isEmpty()) {
            finish()
            return
        }
        for (image in images) {
            val photoView = PhotoView(this)
            // The resolved address is captured per image, so both the Glide load and the later
            // download use the same value.
            val url = CommonUtils.getRealUrl(image)
            Glide.with(this).load(url).into(photoView)
            photoView.setOnClickListener {
                finish()
            }
            photoView.setOnLongClickListener {
                val saveView = View.inflate(this, R.layout.dialog_save, null)
                val saveDialog = CustomDialog(this, saveView)
                saveDialog.show()
                saveView.findViewById<View>(R.id.tv_save).setOnClickListener {
                    // The save dialog is dismissed right after the download starts, without
                    // waiting for it to finish; the callbacks only show a toast.
                    HttpRequestManager.downloadFile(this, url, Constants.getPhotoName(), object : DownloadCallBack {
                        override fun onDownloadSuccess() {
                            showToast("保存成功")
                        }

                        override fun onDownloadFail(e: Exception?) {
                            showToast("保存失败：" + e?.message)
                        }
                    })
                    saveDialog.dismiss()
                }
                // Returning true consumes the long press, so the click listener that closes the
                // screen does not also fire.
                return@setOnLongClickListener true
            }
            views.add(photoView)
        }
        val adapter = ViewPagerAdapter(this, views)
        viewPager.adapter = adapter
        // Keeping as many offscreen pages as there are images means every PhotoView stays attached
        // and loaded while swiping.
        viewPager.offscreenPageLimit = adapter.count
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Position is zero-based, so the third of five images reads "3/5".
                tv_process.text = "${position + 1}/${images.size}"
            }

        })
        // Set after the listener is attached, so opening on a nonzero start page also updates the
        // counter; the start page 0 selects no page, so the counter is set here too.
        tv_process.text = "${index + 1}/${images.size}"
        viewPager.currentItem = index
    }

    override fun onClick(v: View?) {

    }
}
