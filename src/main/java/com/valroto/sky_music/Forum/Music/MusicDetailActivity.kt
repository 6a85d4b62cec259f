/*
 * Shows one forum music entry with its images, counts and comments, and lets its owner rename or
 * delete it while any viewer can comment or reply. onCreate either draws at once from a ForumMusic
 * passed in the Intent and then refreshes it by id without a spinner, or fetches by id alone.
 * Every successful fetch goes through initMusicDetail, which rebinds all views and calls
 * getComments. Comments live in the commentList field that the adapter reads. Rename and delete
 * report back to list screens through ForumMusicAdapter.positionLiveData.
 */
package com.valroto.sky_music.Forum.Music

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valroto.sky_music.Adapter.CommentAdapter
import com.valroto.sky_music.Adapter.EditMusicInfo
import com.valroto.sky_music.Adapter.ForumMusicAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.ForumMusic
import com.valroto.sky_music.Forum.User.UserCenterActivity
import com.valroto.sky_music.NetWork.Req.EditMusicReq
import com.valroto.sky_music.NetWork.Res.CommentList
import com.valroto.sky_music.NetWork.module.Comment
import com.valroto.sky_music.NetWork.module.Music
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.CommonUtils
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.JsonUtil
import com.valroto.sky_music.Utils.ToastUtil
import com.valroto.sky_music.View.CustomDialog
import com.valroto.sky_music.View.FMButton
import com.valroto.sky_music.View.MusicImage
import com.valroto.sky_music.View.MyDialog
import com.google.android.flexbox.FlexboxLayout
import com.makeramen.roundedimageview.RoundedImageView

class MusicDetailActivity : BasicActivity() {
    companion object {
        /**
         * Both starters open this screen for result with Global.REFRESH_REQUEST_CODE, so the
         * caller sees that code in onActivityResult when this screen closes.
         */
        fun startActivity(activity: BasicActivity, musicData: ForumMusic) {
            activity.startActivityForResult(
                Intent(activity, MusicDetailActivity::class.java).putExtra("musicData", musicData),
                Global.REFRESH_REQUEST_CODE
            )
        }

        /**
         * onCreate treats an id of 0 as absent, so only a nonzero id takes the fetch-by-id path.
         */
        fun startActivity(activity: BasicActivity, id: Int) {
            activity.startActivityForResult(
                Intent(activity, MusicDetailActivity::class.java).putExtra("id", id),
                Global.REFRESH_REQUEST_CODE
            )
        }
    }

    /**
     * Set either from the Intent extra or from the first successful fetch. On the id path nothing
     * may read it before getMusicData succeeds, or the lateinit read throws.
     */
    lateinit var musicData: ForumMusic
    /**
     * The adapter holds this same instance, so getComments clears and refills it in place rather
     * than assigning a new list.
     */
    var commentList = CommentList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_detail)
        initBar()
        // A missing "id" extra reads as 0, which selects the ForumMusic extra branch.
        intent.getIntExtra("id", 0).apply {
            if (this == 0) {
                musicData = intent.getSerializableExtra("musicData") as ForumMusic
                initMusicDetail()
                // The cached entry is already on screen, so the refresh runs without a loading
                // spinner.
                getMusicData(musicData.id, false)
            } else {
                getMusicData(this)
            }
        }

    }

    /**
     * dismissLoading runs on both outcomes, even when isShowLoad was false. If the fetch fails,
     * musicData keeps its previous value, or stays unset on the id path, and only a toast is
     * shown.
     */
    fun getMusicData(id: Int, isShowLoad: Boolean = true) {
        if (isShowLoad)
            showLoading()
        Music(this).getMusicData(id) {
            if (it.code == "200") {
                musicData = it.data
                initMusicDetail()
            } else {
                showToast(it.msg)
            }
            dismissLoading()
        }
    }

    /**
     * Runs again after every successful fetch, so it rebuilds the image views, replaces the
     * adapter and listeners, and reloads the comments each time. When opened with a ForumMusic, it
     * therefore runs twice.
     */
    fun initMusicDetail() {
        findViewById<FMButton>(R.id.v_collect_music).tv_text.text = musicData.collectNum.toString()
        findViewById<FMButton>(R.id.v_comment).tv_text.text = musicData.commentNum.toString()
        //如果是自己发布的音乐
        findViewById<FMButton>(R.id.v_edit_music).visibility =
            if (musicData.formUserId == Global.userRes?.userId) View.VISIBLE else View.GONE
        findViewById<FMButton>(R.id.v_del_music).visibility =
            if (musicData.formUserId == Global.userRes?.userId) View.VISIBLE else View.GONE
        findViewById<FMButton>(R.id.v_edit_music).setOnClickListener {
            showEditDialog()
        }
        findViewById<FMButton>(R.id.v_del_music).setOnClickListener {
            showDelDialog()
        }
        getComments()
        // A blank images field falls back to the single url, or to an empty list when url is null.
        // For example, images "" with url "a.png" gives ["a.png"], while a JSON array of two
        // strings gives two images.
        val images = if (musicData.images.isNullOrBlank()) {
            if (musicData.url != null) arrayListOf(musicData.url!!) else arrayListOf()
        } else JsonUtil.str2Obj(
            musicData.images,
            ArrayList<String>().javaClass
        ) as ArrayList<String>
        // Cleared first because this method reruns; without it, each refresh would append a second
        // set of images.
        findViewById<FlexboxLayout>(R.id.fl_images).removeAllViews()
        val layoutParams = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT,
            FlexboxLayout.LayoutParams.WRAP_CONTENT
        )
        // A basis of 0.33 puts three images in each row. All the images share this one params
        // object.
        layoutParams.setFlexBasisPercent(0.33f)
        images.forEachIndexed { index, s ->
            findViewById<FlexboxLayout>(R.id.fl_images).addView(MusicImage(this).apply {
                this.layoutParams = layoutParams
                Glide.with(context).load(CommonUtils.getRealUrl(s)).into(iv_picture)
                scanMode = true
                setOnClickListener {
                    // The whole list and the tapped index are passed, so the viewer opens at the
                    // image that was tapped.
                    ScanPictureActivity.startActivity(context, images, index)
                }
            })
        }
        findViewById<TextView>(R.id.tv_music_name).text = musicData.name
        findViewById<TextView>(R.id.tv_time).text = musicData.date
        findViewById<TextView>(R.id.tv_name).text = musicData.nick
        Glide.with(this).load(musicData.avatar).into(findViewById<RoundedImageView>(R.id.iv_avatar))
        findViewById<RecyclerView>(R.id.rv_comments).layoutManager = LinearLayoutManager(this)
        // Tapping a comment opens the editor titled with that comment's nick, and the reply is
        // sent with that comment's userId.
        findViewById<RecyclerView>(R.id.rv_comments).adapter = CommentAdapter(this, commentList) {
            FloatEditorActivity.startActivity(this, it.nick) { commentInput ->
                addComment(commentInput, it.userId)
            }
        }
        // The reply card posts a top-level comment, with no reply user.
        findViewById<CardView>(R.id.v_reply).setOnClickListener {
            FloatEditorActivity.startActivity(this, null) { commentInput ->
                addComment(commentInput, null)
            }
        }
        findViewById<RoundedImageView>(R.id.iv_avatar).setOnClickListener {
            UserCenterActivity.startActivity(this, musicData)
        }
    }

    fun showDelDialog() {
        MyDialog(this)
            .setTitle("确定要删除这张乐谱吗？")
            .setLeftBtn(getString(R.string.cancel), null)
            .setRightBtn(getString(R.string.confirm)) {
                // Runs only after confirmation. On success it publishes a deleted EditMusicInfo,
                // with an empty name, so list screens can drop the entry, and then it closes this
                // screen.
                Music(this).DelMusicById(musicData.id) {
                    if (it.code == "200") {
                        ToastUtil.showToast(this, "删除成功")
                        ForumMusicAdapter.positionLiveData.value = EditMusicInfo(musicData.id, "", deleted = true)
                        finish()
                    } else {
                        ToastUtil.showToast(this, it.msg)
                    }
                }

            }
            .show()
    }

    fun showEditDialog() {
        val view = View.inflate(this, R.layout.activity_edit_music, null)
        val dialog = CustomDialog(this, view)
        val etMusicName = view.findViewById<EditText>(R.id.et_music_name)
        val tvModify = view.findViewById<TextView>(R.id.tv_modify)
        etMusicName.setText(musicData.name)
        tvModify.setOnClickListener {
            val musicName = etMusicName.text.toString()
            // isNullOrBlank also rejects input made only of whitespace, and the dialog stays open.
            if (musicName.isNullOrBlank()) {
                ToastUtil.showToast("信息不能为空")
                return@setOnClickListener
            }
            Music(this).EditMusicById(
                EditMusicReq(
                    musicData.id,
                    musicName,
                )
            ) {
                if (it.code == "200") {
                    // The local name and title change only after the server confirms the rename,
                    // so a failed request leaves the old name showing.
                    musicData.name = musicName
                    findViewById<TextView>(R.id.tv_music_name).text = musicData.name
                    ForumMusicAdapter.positionLiveData.value = EditMusicInfo(musicData.id, musicName)
                    dialog.dismiss()
                } else {
                    ToastUtil.showToast(it.msg)
                }
            }
        }
        dialog.show()
    }

    fun getComments() {
        showLoading()
        // Also called from addComment while that method's own loader is showing. Each path calls
        // dismissLoading when its request returns.
        Comment(this).GetComment(musicData.id) {
            if (it.code == "200") {
                commentList.clear()
                commentList.addAll(it.data)
                findViewById<RecyclerView>(R.id.rv_comments).adapter?.notifyDataSetChanged()
            } else
                showToast(it.msg)
            dismissLoading()
        }
    }

    fun addComment(comment: String, replyUserId: Int?) {
        // An empty or whitespace-only submission from the editor is dropped silently, with no
        // request and no toast.
        if (comment.isNullOrBlank())
            return
        showLoading()
        Comment(this).AddComment(musicData.id, comment, replyUserId) {
            if (it.code == "200") {
                // A new comment appears only through a full reload from the server, not by
                // inserting it locally.
                getComments()
            } else {
                showToast(it.msg)
            }
            dismissLoading()
        }
    }
}
