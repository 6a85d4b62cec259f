/*
 * Searches forum music by a typed keyword and shows the results in a paged list that can be
 * refreshed. startSearch checks a cooldown and a non-blank term, stores the term in key and
 * fetches page 1. Pull-to-refresh and load-more call getMusicList with that same stored key.
 * getMusicList fills the shared musicList that the adapter displays, and advances page only when a
 * request returns results. The timestamp that the cooldown reads is saved only after a successful
 * search started from startSearch.
 */
package com.valroto.sky_music.Forum.Music

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.valroto.sky_music.Adapter.ForumMusicAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.ForumMusicList
import com.valroto.sky_music.NetWork.Req.GetMusicReq
import com.valroto.sky_music.NetWork.module.Music
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.KeyBoard
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MyDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_search.*

import java.util.Date

class SearchActivity:BasicActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    /**
     * This is the next page to request, starting at 1.
     */
    var page = 1
    var musicList = ForumMusicList()
    /**
     * This is the last submitted term, so refresh and load-more reuse it even if the text field
     * has been edited since.
     */
    var key = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initBar()

        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = ForumMusicAdapter(this, musicList)

        srl.setOnRefreshListener {
            // Resetting to page 1 makes a successful response clear the list before refilling it.
            page = 1
            getMusicList(it)
        }
        srl.setOnLoadMoreListener {
            getMusicList(it)
        }

        et_search.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                startSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        et_search.requestFocus()
        tv_search.setOnClickListener {
            startSearch()
        }
    }

    fun startSearch(){
        //控制频率
        val waitTime = Global.commonInfo?.waitTime ?: 30
        // The difference is whole seconds after integer division. For example, with waitTime 30
        // and the last search 12.7 s ago, elapsed is 12, so the search is blocked and the message
        // shows 18 seconds.
        val elapsed = (Date().time - PreferencesUtil.getSearchTime(this)) / 1000
        if (elapsed < waitTime) {
            MyDialog(this).setTitle("抱歉").setMsg(
                "为了减轻服务器压力，已限制每分钟只能搜索一次，希望您能理解。\n" +
                        "Tip：${waitTime - elapsed}秒后可进行下一次搜索"
            ).setLeftBtn("确认"){

            }.show()
            return;
        }
        key = et_search.text.toString()
        if(key.isBlank()){
            showToast("搜索词不能为空")
            return
        }
        showLoading()
        page = 1
        getMusicList(null)
        KeyBoard.hideKeyboard(et_search)
    }

    fun getMusicList(refreshLayout: RefreshLayout?){
        // The callback distinguishes a user-started search from a swipe by whether refreshLayout
        // is null.
        Music(this).GetMusic(GetMusicReq(page, Global.LIMIT, key)){
            if (it.code == "200") {
                if (page == 1) {
                    musicList.clear()
                }
                // An empty page leaves page unchanged, so the next load-more asks for the same
                // page again.
                if (it.data!!.size > 0) {
                    ++page
                    musicList.addAll(it.data!!)
                }
                if(musicList.size == 0){
                    ll_no_data.visibility = View.VISIBLE
                }else{
                    ll_no_data.visibility = View.GONE
                }
                rv_list?.adapter?.notifyDataSetChanged()
                // Both finish calls are made on the layout because the same callback serves both
                // refresh and load-more.
                refreshLayout?.finishRefresh(true)
                refreshLayout?.finishLoadMore(true)
                dismissLoading()
                // Only searches started through startSearch reset the cooldown; swipes do not.
                if(refreshLayout == null) {
                    PreferencesUtil.saveSearchTime(this)
                }
            } else {
                refreshLayout?.finishRefresh(false)
                refreshLayout?.finishLoadMore(false)
                showToast(it.msg)
                dismissLoading()
            }
        }
    }
}
