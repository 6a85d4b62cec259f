/*
 * Shows a paged list of the signed-in user's collected or uploaded scores, chosen by the type
 * extra. onCreate binds a ForumMusicAdapter to musicList and then calls getMusicList for the page
 * held in page. The callback clears the list when page is 1, appends the results, advances page
 * only when a non-empty page arrives, toggles the empty-state view and notifies the adapter.
 * Pull-to-refresh resets page to 1 before fetching, while load-more reuses the current value, so
 * page always names the next page to request.
 */
package com.valroto.sky_music.Forum.User

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Adapter.ForumMusicAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.ForumMusicList
import com.valroto.sky_music.NetWork.BasicResponseBody
import com.valroto.sky_music.NetWork.HttpCallBack
import com.valroto.sky_music.NetWork.Req.GetMusicReq
import com.valroto.sky_music.NetWork.Req.LimitReq
import com.valroto.sky_music.NetWork.module.Collect
import com.valroto.sky_music.NetWork.module.Music
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class MusicListActivity: BasicActivity() {


    /**
     * COLLECT and UPLOAD are the two values of the type extra, and startActivity puts the chosen
     * one into the Intent.
     */
    companion object {
        val COLLECT: Int = 0
        val UPLOAD: Int = 1
        fun startActivity(context: Context, type: Int) {
            context.startActivity(Intent(context, MusicListActivity::class.java)
                .putExtra("type", type))
        }
    }

    var type: Int = 0
    var page: Int = 1
    var musicList: ForumMusicList = ForumMusicList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_me_upload)
        // A missing extra falls back to COLLECT, and any value other than COLLECT takes the upload
        // branch everywhere below.
        type = intent.getIntExtra("type", COLLECT)
        initBar(if (type == COLLECT) "我收藏的" else "我上传的")
        findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        // The adapter holds this same musicList instance, which is only mutated in place, so
        // notifyDataSetChanged in the callback is enough to show new rows.
        findViewById<RecyclerView>(R.id.rv_list).adapter = ForumMusicAdapter(this, musicList)

        showLoading()
        // The first load passes null because no refresh gesture is running, and only the loading
        // dialog has to be closed afterwards.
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
        val httpCallBack = HttpCallBack<BasicResponseBody<ForumMusicList>> {
            if (it.code == "200") {
                // 重置
                if (page == 1) musicList.clear()

                // 添加数据
                if (it.data.size > 0) {
                    // page advances only on a non-empty result. For example, after pages 1 and 2
                    // load, page is 3, and if page 3 comes back empty it stays 3 so the next
                    // load-more asks for it again.
                    page++
                    musicList.addAll(it.data)
                }

                // 如果有数据 把提示隐藏
                if (musicList.size > 0) {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                }else {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                }

                // 刷新UI
                findViewById<RecyclerView>(R.id.rv_list)?.adapter?.notifyDataSetChanged()
                // Finishing both the refresh and the load-more state covers whichever gesture
                // started this call.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(true)
                }
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore(true)
                }

                dismissLoading()
            }else {
                // On failure, musicList and page are left unchanged, so the same page is requested
                // on the next attempt.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false)
                }
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore(false)
                }
                showToast(it.msg)
                dismissLoading()
            }
        }
        if (type == COLLECT) {
            Collect(this).GetMyCollect(LimitReq(page, Global.LIMIT), httpCallBack)
        }else {
            // The uploaded list is filtered by userId, which is set through apply after the
            // request is built.
            Music(this).GetMusicById(GetMusicReq(page, Global.LIMIT, "").apply {
                this.userId = Global.userRes?.userId.toString()
            }, httpCallBack)
        }
    }

}
