/*
 * Shows one user's profile and a paged list of that user's items, starting from the ForumMusic
 * passed in the "data" extra. onCreate fills the header views, gives the adapter the musicList it
 * will keep filling, loads the first page, and then connects pull-to-refresh and load-more to
 * getMusicList. getMusicList asks for the current page for the user's formUserId, merges the
 * result into musicList, and closes both the refresh layout and the loading indicator.
 */
package com.valroto.sky_music.Forum.User

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valroto.sky_music.Adapter.ForumMusicAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.ForumMusic
import com.valroto.sky_music.Bean.ForumMusicList
import com.valroto.sky_music.NetWork.Req.GetMusicReq
import com.valroto.sky_music.NetWork.module.Music
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class UserCenterActivity : BasicActivity() {
    lateinit var data: ForumMusic
    /**
     * Next page to request, starting at 1; it only goes up when a response returns items, so
     * load-more after an empty page asks for the same page again.
     */
    var page = 1

    /**
     * The same list object the adapter holds; it is changed in place and never reassigned.
     */
    var musicList = ForumMusicList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_center)

        initBar()

        // The cast throws if the extra is absent; the companion startActivity always supplies it.
        data = intent.getSerializableExtra("data") as ForumMusic

        Glide.with(this).load(data.avatar).into(findViewById<RoundedImageView>(R.id.iv_avatar))
        findViewById<TextView>(R.id.tv_user_name).text = data.nick
        findViewById<TextView>(R.id.tv_user_intro).text = data.intro

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = ForumMusicAdapter(this, musicList)

        showLoading()
        // Null because no refresh gesture needs finishing; the callback dismisses the loading
        // indicator.
        getMusicList(null)

        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            page = 1
            getMusicList(it)
        }

        findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener {
            getMusicList(it)
        }
    }

    fun getMusicList(refreshLayout: RefreshLayout?) {
        val httpApi = Music(this)
        val req = GetMusicReq(page, Global.LIMIT, "")
        req.userId = data.formUserId.toString()
        httpApi.GetMusicById(req) {
            if (it.code == "200") {
                // Example: a refresh sets page to 1, the old list is cleared, 10 returned items
                // are added, and page becomes 2.
                if (page == 1) {
                    musicList.clear()
                }

                if (it.data!!.size > 0) {
                    page++
                    musicList.addAll(it.data!!)
                }

                findViewById<RecyclerView>(R.id.rv_list)?.adapter?.notifyDataSetChanged()
                // Both finish calls run whichever gesture started the request.
                refreshLayout?.finishRefresh(true)
                refreshLayout?.finishLoadMore(true)

                dismissLoading()
            } else {
                refreshLayout?.finishRefresh(false)
                refreshLayout?.finishLoadMore(false)
                showToast(it.msg)
                dismissLoading()
            }
        }
    }

    companion object {
        fun startActivity(context: Context, data: ForumMusic) {
            context.startActivity(Intent(context, UserCenterActivity::class.java).putExtra("data", data))
        }
    }
}
