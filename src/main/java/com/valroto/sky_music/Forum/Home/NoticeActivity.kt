/*
 * Displays a paged list of notices with pull-to-refresh, using one noticeList that is changed in
 * place and rendered by the adapter set up on creation. The field page holds the next page to
 * request: refresh resets it to 1, load-more reuses it, and each successful non-empty response
 * appends items and advances it. The initial load is marked by a null refresh layout. It uses the
 * full-screen loader and, once it succeeds, asks the server to mark all notices as read.
 */
package com.valroto.sky_music.Forum.Home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Adapter.NoticeAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.NetWork.Req.LimitReq
import com.valroto.sky_music.NetWork.Res.NoticeList
import com.valroto.sky_music.NetWork.module.Notice
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 通知界面
 */
class NoticeActivity : BasicActivity() {

    /**
     * This advances only after a non-empty page arrives. For example, a first load of page 1 with
     * items moves it to 2, and an empty load-more leaves it at 2, so the next pull asks for that
     * page again.
     */
    var page = 1
    /**
     * This is passed to the adapter on creation; the response handler clears and refills it in
     * place, then notifies the adapter.
     */
    var noticeList = NoticeList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notice)
        initBar()
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = NoticeAdapter(this, noticeList)
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            page = 1
            getNoticeList(it)
        }
        findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener {
            getNoticeList(it)
        }
        getNoticeList(null)
    }

    fun getNoticeList(refreshLayout: RefreshLayout?) {
        if (refreshLayout == null) {
            showLoading()
        }
        Notice(this@NoticeActivity).GetNoticeList(LimitReq(page, Global.LIMIT)) {
            if ("200" == it.code) {
                if (page == 1) {
                    // Clearing only on page 1 makes a refresh replace the list while a load-more
                    // appends to it.
                    noticeList.clear()
                }
                if (it.data.size > 0) {
                    page++;
                    noticeList.addAll(it.data)
                }
                if (noticeList.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                }
                findViewById<RecyclerView>(R.id.rv_list)?.adapter?.notifyDataSetChanged()
                // Both finish calls are made whether a refresh or a load-more started the request.
                refreshLayout?.finishRefresh(true)
                refreshLayout?.finishLoadMore(true)
                if (refreshLayout == null) {
                    readAllNotice()
                }
            } else {
                refreshLayout?.finishRefresh(false)
                refreshLayout?.finishLoadMore(false)
                showToast(it.msg)
            }
            dismissLoading()
        }
    }

    fun readAllNotice() {
        Notice(this@NoticeActivity).ReadAllNotice {

        }
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, NoticeActivity::class.java)
            context.startActivity(intent)
        }
    }
}
