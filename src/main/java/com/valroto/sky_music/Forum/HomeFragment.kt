/*
 * Runs the home tab. Six buttons open other screens, share a download link, or pass a group key to
 * CommonUtils.joinQQGroup. When the view is created it fetches notices, attaches an empty banner
 * pager, then fetches banners. Notices go into Global.publishList, and refreshDot checks them
 * against per-id read flags in preferences to set the dots on the home tab and the publish button.
 * Banners are turned into views in bannerViewList, which the pager's adapter shares, and a handler
 * then moves the pager every five seconds until onDestroyView clears its queue.
 */
package com.valroto.sky_music.Forum

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.valroto.sky_music.Adapter.ViewPagerAdapter
import com.valroto.sky_music.Basic.BasicFragment
import com.valroto.sky_music.Forum.Home.AboutActivity
import com.valroto.sky_music.Forum.Home.PlayFreedomActivity
import com.valroto.sky_music.Forum.Home.PublishActivity
import com.valroto.sky_music.Forum.Home.SetLauncherActivity
import com.valroto.sky_music.NetWork.Res.BannerList
import com.valroto.sky_music.NetWork.module.Common
import com.valroto.sky_music.NetWork.module.Notice
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.CommonUtils
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.BannerView
import com.valroto.sky_music.View.HomeBtn
import com.valroto.sky_music.View.IconButton
import com.zhpan.indicator.IndicatorView

class HomeFragment : BasicFragment() {

    var bannerList = BannerList()
    /**
     * The ViewPagerAdapter built in initBanner holds this same list, so views added later appear
     * once the adapter is notified.
     */
    var bannerViewList = ArrayList<View>()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so its
     * posted banner steps run on that thread.
     */
    var handler = Handler()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view?.findViewById<HomeBtn>(R.id.ll_launcher)?.setOnClickListener {
            SetLauncherActivity.startActivity(requireContext())

        }

        view?.findViewById<HomeBtn>(R.id.ll_play)?.setOnClickListener {
            startActivity(Intent(context, PlayFreedomActivity::class.java))
        }

        view?.findViewById<HomeBtn>(R.id.ll_feedback)?.setOnClickListener {
            val key = "YOUR_QQ_GROUP_KEY"
            // The key from Global.commonInfo is used when present; the literal applies only when
            // that info or its key is null.
            CommonUtils.joinQQGroup(requireContext(),Global.commonInfo?.qqGroupKey?:key)
        }

        view?.findViewById<HomeBtn>(R.id.ll_share)?.setOnClickListener {
            shareText()
        }

        view?.findViewById<HomeBtn>(R.id.ll_publish)?.setOnClickListener {
            PublishActivity.startActivity(requireContext())
        }

        view?.findViewById<HomeBtn>(R.id.ll_info)?.setOnClickListener {
            AboutActivity.startActivity(requireContext())
        }

        // The adapter is attached before the banner request is sent, so loadBanner only has to
        // notify an adapter that already exists.
        getPublish()
        initBanner()
        getBanner()

    }

    /**
     * Sets only the about button's dot; refreshDot then copies that state onto the home tab's dot.
     */
    fun haveNewVersion(){
        view?.findViewById<HomeBtn>(R.id.ll_info)?.showDot = true
    }

    override fun onResume() {
        // Read flags may have changed while the fragment was away, so the dots are checked again
        // on every resume.
        refreshDot()
        super.onResume()
    }

    fun getPublish(){
        // Only a "200" answer replaces the global list and redraws the dots; any other code leaves
        // the previous notices and dots as they were.
        Notice(context).GetPublishList {
            if (it.code == "200") {
                Global.publishList.clear()
                Global.publishList.addAll(it.data)
                refreshDot()
            }
        }
    }


    fun refreshDot() {
        // The hosting activity must be a ForumActivity, or this cast throws; an answer that comes
        // after the fragment left its activity has nothing to mark.
        val activity = activity as ForumActivity? ?: return

        // A new version (the about button's dot) keeps the home tab's dot on.
        activity.findViewById<IconButton>(R.id.ib_home)?.showDot = view?.findViewById<HomeBtn>(R.id.ll_info)?.showDot == true
        view?.findViewById<HomeBtn>(R.id.ll_publish)?.showDot = false

        // The dot stays on while any notice lacks a true "publish"+id flag; for id 7, the key is
        // "publish7". Both dots are reset first so they turn off once every notice is read, and
        // the loop stops at the first unread one.
        for (notice in Global.publishList) {
            val key = "publish" + notice.id
            val isRead = PreferencesUtil.getBoolean(
                context,
                key,
                false
            )
            if (!isRead) {
                activity.findViewById<IconButton>(R.id.ib_home)?.showDot = true
                view?.findViewById<HomeBtn>(R.id.ll_publish)?.showDot = true
                break
            }
        }
    }

    fun shareText() {
        // Uses the version URL from the server when commonInfo and its URL are both present, and
        // otherwise the bundled download_url string.
        val url = Global.commonInfo?.versionUrl?:getString(R.string.download_url)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, "【光遇乐坛】下载地址：$url")
        intent.type = "text/plain"
        // The chooser lets the user pick the receiving app instead of going straight to a default
        // one.
        startActivity(Intent.createChooser(intent, "分享到"))
    }

    fun getBanner() {
        Common(context).getBanner {
            if (it.code == "200") {
                // New banners are added to the ones already held, and loadBanner then builds a
                // view for every entry in bannerList.
                bannerList.addAll(it.data)
                loadBanner()
            }
        }
    }

    fun initBanner() {
        val adapter = ViewPagerAdapter(context, bannerViewList)
        view?.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
        view?.findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = adapter.count//设置viewpager保留项
    }

    fun loadBanner() {
        for (banner in bannerList) {

            // When the fragment has no context, no view is made for that banner; a null image
            // becomes an empty URL.
            context?.let {
                val bannerView = BannerView(it)
                bannerView.setUrl(banner.img ?: "")
                bannerViewList.add(bannerView)
            }

        }
        // The indicator is bound and autoplay starts only if the pager view still exists.
        view?.findViewById<ViewPager>(R.id.viewPager)?.let {
            it.adapter?.notifyDataSetChanged()
            view?.findViewById<IndicatorView>(R.id.indicator_view)?.setupWithViewPager(it)
            startPlay()
        }
    }

    fun startPlay() {
        handler.postDelayed({
            // If the view or pager is gone, the step returns without posting again, which ends the
            // loop.
            var cur = view?.findViewById<ViewPager>(R.id.viewPager)?.currentItem ?: return@postDelayed
            cur++
            if (cur >= bannerViewList.size) {
                cur = 0
            }
            view?.findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(cur, true)
            // Each step posts the next one, so the pager keeps advancing every 5000 ms.
            startPlay()
        }, 5000)

    }

    override fun onDestroyView() {
        // A null token removes every pending callback, so no step runs against a destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun getResId(): Int {
        return R.layout.fragment_home
    }

}
