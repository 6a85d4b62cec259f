/*
 * Shows a paged list of forum music in a RecyclerView whose items live in the musicList of a
 * ForumViewModel shared with the host activity. A separate state LiveData switches the loading and
 * error panels. Retry and pull-to-refresh reset page to 1 and call getMusicList, while load-more
 * calls it with the current page. getMusicList adds each returned page to the shared list and
 * posts the list again, so the musicList observer tells the adapter to redraw.
 */
package com.valroto.sky_music.Forum

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Adapter.ForumMusicAdapter
import com.valroto.sky_music.Basic.BasicFragment
import com.valroto.sky_music.Bean.ForumMusicList
import com.valroto.sky_music.Forum.Music.SearchActivity
import com.valroto.sky_music.Interface.ViewModelListener
import com.valroto.sky_music.NetWork.Req.GetMusicReq
import com.valroto.sky_music.NetWork.module.Music
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.View.MyTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class MusicFragment: BasicFragment() {
    companion object {
        val LOADING = 0 //加载状态
        val FAIL = 1 //失败状态
        val SUCCESS = 2 //成功状态
    }
    lateinit var forumViewModel: ForumViewModel
    var state = MutableLiveData<Int>() //状态标识，0：加载中，1：错误，2：成功

    /**
     * The next page to request. It starts at 1 and rises only after a response that holds at least
     * one item.
     */
    var page = 1
    var adapter: ForumMusicAdapter? = null

    override fun getResId(): Int {
        return R.layout.fragment_music
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping the provider to requireActivity() gives this fragment the same ForumViewModel
        // instance as the activity and its other fragments.
        forumViewModel =
            ViewModelProvider(requireActivity(), MyViewModelFactory(ViewModelListener {

            })).get(ForumViewModel::class.java)

        forumViewModel.musicList.observe(viewLifecycleOwner){
            adapter?.notifyDataSetChanged()
        }

        state.observe(viewLifecycleOwner){
            // Both panels are hidden first, so a value that matches neither case, such as success,
            // leaves neither one shown.
            requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE

            // 状态值按 PersonFragment 的定义比较
            when (it){
                PersonFragment.LOADING -> requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
                PersonFragment.FAIL -> requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
            }
        }

        //初始化RecyclerView
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        // The !! throws if the ViewModel has not set musicList to a non-null list before this view
        // is created.
        adapter = ForumMusicAdapter(requireActivity(), forumViewModel.musicList.value!!)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        state.postValue(LOADING)

        // A null refreshLayout means there is no refresh header or footer to close, as on first
        // load and retry.
        getMusicList(null)

        //点击重试
        requireView().findViewById<MyTextView>(R.id.v_retry).setOnClickListener {
            page = 1
            state.postValue(LOADING)
            getMusicList(null)
        }

        // 使用SmartRefreshLayout的方式
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener{
            page = 1
            getMusicList(it)
            Log.d("MusicFragment", "刷新")
        }
        // 加载更多也是同样的方式
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener{
            getMusicList(it)
            Log.d("MusicFragment", "加载更多：${page}")
        }

        //点击搜索
        requireView().findViewById<CardView>(R.id.v_search).setOnClickListener {
            SearchActivity.startActivity(requireContext())
        }
    }

    /**
     * A code of "200" counts as success, and any other code counts as failure. For example, after
     * a refresh at page 3, page is set back to 1. Ten returned items then clear the list, refill
     * it, and set page to 2.
     */
    fun getMusicList(refreshLayout: RefreshLayout?){
        Music(activity).GetMusic(GetMusicReq(page, Global.LIMIT, "")){
            if (it.code == "200"){
                if (page == 1){
                    state.postValue(SUCCESS)
                    forumViewModel.musicList.value?.clear()
                }
                // 0 不加载
                if (it.data.size > 0){
                    page++
                    forumViewModel.musicList.value?.addAll(it.data)
                }
                // Re-posting the same list is what triggers the observer and its
                // notifyDataSetChanged, also after a first page that cleared the list.
                forumViewModel.musicList.postValue(forumViewModel.musicList.value)

                // Both finish calls run because one callback serves refresh and load-more alike.
                refreshLayout?.finishRefresh(true)
                refreshLayout?.finishLoadMore(true)
            } else {
                // The error panel appears only when the first page fails. A failed load-more keeps
                // the list already shown and just shows a toast.
                if (page == 1){
                    state.postValue(FAIL)
                }
                refreshLayout?.finishRefresh(false)
                refreshLayout?.finishLoadMore(false)

                showToast(it.msg)
            }
        }
    }

}
