/*
 * Lets a logged-in user whose isBlack flag is not set pick score images and publish them with a
 * name and a source note. onCreate turns away other users, pre-fills the name and an optional
 * first image path from the intent extras, and then draws the image grid and the self-made toggle.
 * imagesPath is the shared state: refreshUI rebuilds the FlexboxLayout from it, choosePicture
 * appends to it, and each tile's clear button removes from it. Confirming calls uploadFile, which
 * sends every path through FileModule and hands the returned strings to addMusicNew, which posts
 * the text and closes the screen on success.
 */
package com.valroto.sky_music.Forum.User

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import com.bumptech.glide.Glide
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.NetWork.Req.AddMusicNewReq
import com.valroto.sky_music.NetWork.Req.AddMusicReq
import com.valroto.sky_music.NetWork.module.FileModule
import com.valroto.sky_music.NetWork.module.Music
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.GlideImageEngine
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.View.MusicImage
import com.valroto.sky_music.View.MyTextView
import com.google.android.flexbox.FlexboxLayout
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import java.io.File

class UploadMusicActivity: BasicActivity() {

    /**
     * These are local file paths in display order, and the same order is used when the files are
     * uploaded.
     */
    var imagesPath: ArrayList<String> = ArrayList()

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, UploadMusicActivity::class.java))
        }
        // Both extras are optional, because onCreate handles either of them being null.
        fun startActivity(context: Context, name: String, filePath: String) {
            context.startActivity(Intent(context, UploadMusicActivity::class.java)
                    .putExtra("name", name)
                    .putExtra("filePath", filePath))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_music)
        initBar("上传乐谱")

        // Each check runs before any listener is wired, and finish followed by return stops
        // onCreate for a closing activity.
        if (!Global.isLogin()) {
            showToast("请先登录")
            LoginActivity.startActivity(this)
            finish()
            return
        }
        // The null test guards the !!, so without a userRes the screen stays open.
        if (Global.userRes != null && Global.userRes!!.isBlack) {
            showToast("您的账号因为违反规定，已被禁止使用上传功能")
            finish()
            return
        }
        val name = intent.getStringExtra("name")
        val filePath = intent.getStringExtra("filePath")
        findViewById<EditText>(R.id.et_music_name).setText(name)
        // A null filePath, as from the one-argument startActivity, leaves only the add tile in the
        // grid.
        if (filePath != null) imagesPath.add(filePath)

        // The property initializer does not run the selfMake setter, so refreshMake is called here
        // to apply the initial value of true.
        refreshUI()
        refreshMake()

        // 确认提交
        findViewById<MyTextView>(R.id.tv_confirm).setOnClickListener {
            // Only the name is validated, so an empty image list still goes on to upload.
            if (findViewById<EditText>(R.id.et_music_name).text.toString().isBlank()) {
                showToast("乐谱信息不能为空")
                return@setOnClickListener
            }
            uploadFile()
        }

        // 选择是否为自制
        findViewById<RadioButton>(R.id.rb_from).setOnClickListener { selfMake = false }
        // Each assignment goes through the selfMake setter, which keeps both radio buttons and the
        // source field in sync.
        findViewById<RadioButton>(R.id.rb_self).setOnClickListener { selfMake = true }
    }

    /**
     * 控制是否为自制标识
     */
    var selfMake: Boolean = true
        set(value) {
            // Writing to field avoids re-entering the setter, and the radio buttons and source
            // field are then redrawn.
            field = value
            refreshMake()
        }
    /**
     * The source field is visible only for non-self-made scores.
     */
    fun refreshMake() {
        findViewById<RadioButton>(R.id.rb_from).isChecked = !selfMake
        findViewById<RadioButton>(R.id.rb_self).isChecked = selfMake
        findViewById<EditText>(R.id.et_from).visibility = if (selfMake) View.GONE else View.VISIBLE
    }


    /**
     * 更新显示列表
     */
    fun refreshUI() {
        // The grid is rebuilt from scratch, so it always mirrors imagesPath.
        findViewById<FlexboxLayout>(R.id.fl_images).removeAllViews()

        // One LayoutParams instance is shared by every tile, and a flex basis of 0.33 gives each
        // tile about a third of the row.
        var params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            this.flexBasisPercent = 0.33f
        }
        for (path in imagesPath) {
            var image = MusicImage(this).apply {
                this.layoutParams = params
                Glide.with(this@UploadMusicActivity).load(path).into(this.iv_picture)
                this.addMode = false
                this.iv_clear.setOnClickListener {
                    imagesPath.remove(path)
                    this@UploadMusicActivity.findViewById<FlexboxLayout>(R.id.fl_images).removeView(this)
                    // The add tile exists only when fewer than nine images are shown. Going from
                    // nine to eight is the one case where it must be re-added, for example nine
                    // tiles, one cleared, size 8, add tile appended.
                    if (imagesPath.size == 8) addAddView(params)
                }
            }
            findViewById<FlexboxLayout>(R.id.fl_images).addView(image)
        }
        // With nine images, no add tile is drawn.
        if (imagesPath.size < 9) addAddView(params)
    }

    /**
     * 添加添加按钮
     */
    fun addAddView(params: FlexboxLayout.LayoutParams) {
        var image = MusicImage(this).apply {
            this.addMode = true
            this.layoutParams = params
            this.setOnClickListener { choosePicture() }
        }
        findViewById<FlexboxLayout>(R.id.fl_images).addView(image)
    }


    /**
     * 选择图片
     */
    fun choosePicture() {
        PictureSelector.create(this) // 启动
                .openGallery(SelectMimeType.ofImage()) // 模式选择
                .setImageEngine(GlideImageEngine.createGlideEngine()) // 引擎加载数据
                .setMaxSelectNum(9 - imagesPath.size) // 最大选择个数
                .isPreviewImage(true) // 支持预览
                .setFilterMaxFileSize(2040L) // 设置最大空间
                .setSelectorUIStyle(PictureSelectorStyle()) // 设置样式
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: ArrayList<LocalMedia?>?) {
                        if (result == null) return
                        for (localMedia in result) {
                            if (localMedia == null) continue
                            // Null entries are skipped, realPath is appended as it is, and the
                            // whole grid is then redrawn.
                            imagesPath.add(localMedia.realPath)
                        }

                        refreshUI()
                    }

                    override fun onCancel() {}
                })
    }

    fun choosePictureBySystem() {
        PictureSelector.create(this)
            .openSystemGallery(SelectMimeType.ofImage())
            .setSelectMaxFileSize(10)
            .forSystemResult(object : OnResultCallbackListener<LocalMedia?>{
                override fun onResult(result: ArrayList<LocalMedia?>?) {}

                override fun onCancel() {}

            })
    }

    /**
     * 上传文件
     */
    fun uploadFile() {
        // All paths become Files for a single batch upload.
        var files = ArrayList<File>()
        for (path in imagesPath) {
            files.add(File(path))
        }

        // The loading dialog stays up across both network calls and is closed on upload failure or
        // in addMusicNew's callback.
        showLoading()
        FileModule(this).UploadFiles(files) {
            if (it.code == "200") {
                // The response data is cast to a list of strings and passed on as the image list
                // of the new post.
                addMusicNew(it.data as ArrayList<String>)
            }else {
                showToast(it.msg)
                dismissLoading()
            }
        }
    }

    /**
     * 添加乐谱
     */
    fun addMusic(url: String, smallUrl: String) {
        // Posts the name with a single url and smallUrl, finishes on success, and dismisses the
        // loading dialog either way.
        Music(this).AddMusic(AddMusicReq(findViewById<EditText>(R.id.et_music_name).text.toString(), url, smallUrl)) {
            if (it.code == "200") {
                showToast("上传成功")
                finish()
            }else showToast(it.msg)
            dismissLoading()
        }
    }

    fun addMusicNew(images: ArrayList<String>) {
        var name = findViewById<EditText>(R.id.et_music_name).text.toString()
        var from = findViewById<EditText>(R.id.et_from).text.toString()
        // A blank source is replaced by a fixed placeholder label.
        if (from.isBlank()) from = "未知来源"
        // For example, name "A" with a source of "B" gives "A\n——转载于：B", and a self-made score
        // gives "A\n——自制".
        var text = name + "\n" + (if (selfMake) "——自制" else "——转载于：${from}")

        // The screen closes only on success, so on failure it stays for a retry, and the dialog is
        // dismissed in both cases.
        Music(this).AddMusic(AddMusicNewReq(text, images)) {
            if (it.code == "200") {
                showToast("上传成功")
                finish()
            }else showToast(it.msg)
            dismissLoading()
        }
    }

}
