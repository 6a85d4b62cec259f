/*
 * Shows forum music scores in a RecyclerView, one row per score with poster, date, name, an image
 * grid and collect and comment counts. The adapter builds PageHolder rows and hands bindTo three
 * click handlers for delete, edit and collect, while the holder itself opens other screens for
 * avatar, row and image taps. Delete and edit run through a dialog and a Music request, and only a
 * "200" reply changes the shared list and refreshes rows. A companion LiveData, shared by all
 * instances, carries EditMusicInfo values that each adapter applies to the row whose id matches.
 */
package com.valroto.sky_music.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.ForumMusic
import com.valroto.sky_music.Bean.ForumMusicList
import com.valroto.sky_music.Forum.Music.MusicDetailActivity
import com.valroto.sky_music.Forum.Music.ScanPictureActivity
import com.valroto.sky_music.Forum.User.UserCenterActivity
import com.valroto.sky_music.NetWork.Req.EditMusicReq
import com.valroto.sky_music.NetWork.module.Collect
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

/**
 * The list is the adapter's own model: deletes, renames and collect toggles mutate it in place, so
 * a caller holding the same list sees those changes.
 */
class ForumMusicAdapter(var context: FragmentActivity, var list: ForumMusicList) : RecyclerView.Adapter<ForumMusicAdapter.PageHolder>() {

    /**
     * Shared by every adapter instance. LiveData replays its last value to a new observer; a
     * freshly built adapter skips that earlier edit, which its list already has or has since lost.
     */
    companion object
    {
        var positionLiveData = MutableLiveData<EditMusicInfo>()
    }

    init {
        // Tied to the activity's lifecycle, so the observer is dropped when the activity is
        // destroyed. The row is found by the score's id; a list without it is left alone.
        val earlier = positionLiveData.value
        positionLiveData.observe(context)
        {
            if (it === earlier) return@observe
            // Rows are matched by score id rather than position, so the update lands on the right
            // row even after the list has been reordered or shrunk.
            val index = list.indexOfFirst { music -> music.id == it!!.id }
            if (index < 0) return@observe
            if (it.deleted) {
                // Removal shifts every later position, hence the full refresh instead of a
                // single-item notify.
                list.removeAt(index)
                notifyDataSetChanged()
                return@observe
            }
            // Only the name is copied from the posted value; every other field of the row keeps
            // its current data.
            list[index].name =   it.name
            notifyItemChanged(index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        return PageHolder(parent)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        var data = list[position]
        // The three lambdas capture the position and item seen at bind time; binding again
        // replaces them.
        holder.bindTo(data, {
            showDelDialog(position)
        }, {
            showEditDialog(position)
        })
        {
            (context as BasicActivity).showLoading()
            Collect(context).collectMusic(data.id) {
                if(it.code=="200")
                {
                    // The flag and count change only after the server accepts the toggle. For
                    // example, collect=false and collectNum=5 become true and 6, and a second
                    // success brings them back to false and 5.
                    data.collect=!data.collect
                    if(data.collect)data.collectNum++
                    else data.collectNum--
                    notifyItemChanged(position)
                }
                else
                {
                    ToastUtil.showToast(it.msg)
                }
                (context as BasicActivity).dismissLoading()
            }
        }
    }


    /**
     * Asks for confirmation first; the cancel button has no listener, so it only closes the
     * dialog.
     */
    fun showDelDialog(pos:Int)
    {
        MyDialog(context)
            .setTitle("确定要删除这张乐谱吗？")
            .setLeftBtn(context.getString(R.string.cancel),null)
            .setRightBtn(context.getString(R.string.confirm)){
                // The id is read when confirm is pressed, not when the dialog opens.
                var id = list[pos].id
                Music(context).DelMusicById(id)
                {
                    if (it.code == "200") {
                        ToastUtil.showToast(context, "删除成功")
                        list.removeAt(pos)
                        notifyDataSetChanged()
                    } else
                    {
                        ToastUtil.showToast(context, it.msg)
                    }
                }

            }
            .show()
    }

    /**
     * The dialog starts filled with the current name so the user edits it rather than retyping it.
     */
    fun showEditDialog(pos: Int)
    {
        var view = View.inflate(context, R.layout.activity_edit_music,null)
        var dialog = CustomDialog(context, view)
        var et_music_name = view.findViewById<EditText>(R.id.et_music_name)
        var tv_edit = view.findViewById<TextView>(R.id.tv_modify)
        et_music_name.setText(list[pos].name)

        tv_edit.setOnClickListener {
            var musicName = et_music_name.text.toString()
            // isNullOrBlank also rejects input made only of spaces, so no request is sent for it.
            if(musicName.isNullOrBlank())
            {
                ToastUtil.showToast("信息不能为空")
                return@setOnClickListener
            }

            Music(context).EditMusicById(EditMusicReq(list[pos].id,musicName))
            {
                if (it.code == "200") {
                    list[pos].apply {
                        name = musicName
                    }
                    // The dialog closes only on success; on failure it stays open with the typed
                    // name so the user can retry.
                    notifyItemChanged(pos)
                   dialog.dismiss()

                } else
                    ToastUtil.showToast(it.msg)
            }
        }

        dialog.show()
    }
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the view itself.
     */
    class PageHolder(parent:ViewGroup):RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
        .inflate(R.layout.item_forum_music, parent, false))
    {
        var tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        var tv_time = itemView.findViewById<TextView>(R.id.tv_time)
        var tv_music_name = itemView.findViewById<TextView>(R.id.tv_music_name)
        var fl_images = itemView.findViewById<FlexboxLayout>(R.id.fl_images)
        var iv_avatar = itemView.findViewById<RoundedImageView>(R.id.iv_avatar)
        var v_collect_music = itemView.findViewById<FMButton>(R.id.v_collect_music)
        var v_comment = itemView.findViewById<FMButton>(R.id.v_comment)
        var v_del_music = itemView.findViewById<View>(R.id.v_del_music)
        var v_edit_music = itemView.findViewById<View>(R.id.v_edit_music)
        /**
         * The parent's context must be a BasicActivity, since the screens opened from the row are
         * started with it.
         */
        var context = parent.context as BasicActivity



        /**
         * A holder is reused across rows, so every view state and listener is set on each call,
         * leaving nothing from a previous score.
         */
        fun bindTo(
            data:ForumMusic,
            onDelClick: View.OnClickListener,
            onEditClick: View.OnClickListener,
            onCollectClick:View.OnClickListener) {

            //是否已经收藏
            if(data.collect)    v_collect_music.iconRes = R.mipmap.ic_fm_collect_1
            else    v_collect_music.iconRes = R.mipmap.ic_fm_collect_0
            v_collect_music.tv_text.text = data.collectNum.toString()
            v_collect_music.setOnClickListener {
                onCollectClick.onClick(it)
            }
            v_comment.tv_text.text = data.commentNum.toString()

            iv_avatar.setOnClickListener{
                UserCenterActivity.startActivity(context, data)     //跳转用户空间
            }

            itemView.setOnClickListener{
                //跳转音乐详情
                MusicDetailActivity.startActivity(context, data)
            }

            //是否为我发表的乐谱
            val isMine = data.formUserId == (Global.userRes?.userId)
            // Edit and delete are shown only when the poster's id equals the logged-in user's id.
            v_edit_music.visibility = if(isMine) View.VISIBLE else View.GONE

            v_del_music.visibility = if(isMine) View.VISIBLE else View.GONE

            v_del_music.setOnClickListener {
                onDelClick.onClick(it)
            }

            v_edit_music.setOnClickListener {
                onEditClick.onClick(it)
            }


            var imageList:ArrayList<String>
            // A blank images field falls back to the single url, giving one image, or none when
            // url is null. Otherwise images is parsed as a JSON array of image strings.
            if(data.images.isNullOrBlank())
            {
                imageList = ArrayList()
                data.url?.let { imageList.add(it) }
            }
            else
            {
                imageList =  JsonUtil.str2Obj(data.images,ArrayList::class.java) as ArrayList<String>
            }
            // A recycled holder still holds the previous row's images, so they are cleared before
            // the new ones are added.
            fl_images.removeAllViews()
            val lp = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.setFlexBasisPercent(0.33f)        //设置一行可以显示3个view
            imageList.forEachIndexed { index, item ->
                MusicImage(context).apply {
                    layoutParams = lp

                    //加载图片
                    Glide.with(context).load(CommonUtils.getRealUrl(item)).into(iv_picture)

                    //进入查看大图模式
                    scanMode = true
                    setOnClickListener {
                        // The whole list and the tapped index are passed, so tapping the third
                        // image opens the viewer at index 2.
                        ScanPictureActivity.startActivity(context, imageList, index)
                    }
                    fl_images.addView(this)
                }

            }

            tv_music_name.text = data.name
            tv_time.text = data.date
            tv_name.text = data.nick

            //加载头像
            Glide.with(context).load(data.avatar).into(iv_avatar)
        }
    }



}
