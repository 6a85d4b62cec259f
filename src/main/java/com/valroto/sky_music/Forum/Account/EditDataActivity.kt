/*
 * Lets the signed-in user edit their nickname, intro and avatar, starting from the values cached
 * in Global.userRes. Tapping the avatar opens the album, and the picked image comes back through
 * onActivityResult. That image goes to cropImage for a square system crop, and the cropped file is
 * then passed to uploadFile. A successful upload replaces url, which the confirm button sends
 * together with the nickname and intro; only a successful save copies all three back into
 * Global.userRes and closes the screen.
 */
package com.valroto.sky_music.Forum.Account

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText

import com.bumptech.glide.Glide
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.NetWork.Req.SetUserReq
import com.valroto.sky_music.NetWork.Req.UploadReq
import com.valroto.sky_music.NetWork.module.FileModule
import com.valroto.sky_music.NetWork.module.User
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.ChoosePictureUtils
import com.valroto.sky_music.Utils.CommonUtils
import com.valroto.sky_music.Utils.Constants
import com.valroto.sky_music.Utils.FileUtils
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.View.MyTextView
import com.makeramen.roundedimageview.RoundedImageView

import java.io.File

class EditDataActivity : BasicActivity() {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, EditDataActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Avatar address sent on save; it is read from Global.userRes when the activity is constructed
     * and replaced by the server URL after each successful upload.
     */
    var url : String? = Global.userRes?.avatar

    /**
     * Set by cropImage before the crop is launched and read when the CUT_PHOTO result arrives, so
     * cropImage must run first.
     */
    lateinit var cut_picture_path : String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_data)
        initBar("编辑资料")
        val etNick = findViewById<EditText>(R.id.et_nick)
        etNick.setText(Global.userRes?.nick)
        val etIntro = findViewById<EditText>(R.id.et_intro)
        etIntro.setText(Global.userRes?.intro)
        Glide.with(this).load(url).into(findViewById<RoundedImageView>(R.id.iv_avatar))
        val activity = this
        findViewById<RoundedImageView>(R.id.iv_avatar).setOnClickListener {
            ChoosePictureUtils.openAlbum(activity)
        }
        findViewById<MyTextView>(R.id.tv_confirm).setOnClickListener {
            val nick = findViewById<EditText>(R.id.et_nick).text.toString()
            val intro = findViewById<EditText>(R.id.et_intro).text.toString()
            // A blank nickname stops here with a toast and no request; the intro may be empty.
            if(nick.isBlank()) {
                showToast("昵称不能为空")
                return@setOnClickListener
            }
            showLoading()
            User(activity).SetUserData(SetUserReq(nick, intro, this.url ?: "")){
                // Global.userRes is updated only after the server answers with code "200", so a
                // failed save leaves the cached profile unchanged; loading is dismissed in both
                // branches.
                if(it?.code == "200") {
                    Global.userRes?.nick = nick
                    Global.userRes?.intro = intro
                    Global.userRes?.avatar = this.url
                    activity.finish()
                }else{
                    activity.showToast(it.msg)
                }
                dismissLoading()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled picker or crop, returns before the
        // request code is examined.
        when (resultCode) {
            RESULT_OK -> {

            }
            else -> return
        }
        when (requestCode) {
            ChoosePictureUtils.ALBUM -> {
                // An album result without a data URI is dropped silently.
                val uri = data?.data ?: return
                cropImage(uri)
            }
            ChoosePictureUtils.CUT_PHOTO -> {
                val file = File(cut_picture_path)
                uploadFile(file)
            }
            else -> return
        }
    }

    fun cropImage(srcUri: Uri) {
        // The same filename builds both the local path read back later and the album entry the
        // crop writes to.
        val filename: String = Constants.getPhotoName()
        cut_picture_path = FileUtils.picturePath + filename
        val targetUri: Uri = FileUtils.insert2Album(this, filename)
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(srcUri, "image/*")
        intent.putExtra("crop", "true")
        // An aspect of 1:1 with a 300 by 300 output gives a square avatar; return-data false keeps
        // the image out of the result intent, so the image is read from cut_picture_path instead.
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG)
        intent.putExtra("scale", true)
        intent.putExtra("scaleUpIfNeeded", true)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri)
        intent.putExtra("return-data", false)
        startActivityForResult(intent, ChoosePictureUtils.CUT_PHOTO)
    }

    fun uploadFile(file: File) {
        showLoading()
        val activity = this
        FileModule(this).Upload(UploadReq(file, "avatar")) {
            // On success the new url is kept for the next save, but Global.userRes is not touched
            // until confirm succeeds.
            if(it.code == "200"){
                activity.url = it.data.url
                Glide.with(activity).load(CommonUtils.getRealUrl(this.url)).into(findViewById<RoundedImageView>(R.id.iv_avatar))
            }else{
                showToast(it.msg)
            }
            dismissLoading()
        }
    }



}
