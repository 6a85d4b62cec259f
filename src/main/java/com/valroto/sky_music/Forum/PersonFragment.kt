package com.valroto.sky_music.Forum

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.valroto.sky_music.Basic.BasicFragment
import com.valroto.sky_music.Forum.Account.AccountManagerActivity
import com.valroto.sky_music.Forum.Account.EditDataActivity
import com.valroto.sky_music.Forum.Account.LoginActivity
import com.valroto.sky_music.Forum.Home.NoticeActivity
import com.valroto.sky_music.Forum.User.MusicListActivity
import com.valroto.sky_music.NetWork.module.User
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.View.MeItemView

/**
 * The person tab. ForumActivity shows it only after login; the user data is reloaded each time
 * it comes into view.
 */
class PersonFragment : BasicFragment() {
    companion object {
        val LOADING = 0 //加载状态
        val FAIL = 1 //失败状态
        val SUCCESS = 2 //成功状态
    }

    override fun getResId(): Int {
        return R.layout.fragment_person
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity draws under the status bar, so the page starts below it.
        view.setPadding(0, getStatusBarHeight(), 0, 0)
        view.findViewById<MeItemView>(R.id.miv_edit).setOnClickListener { EditDataActivity.startActivity(requireContext()) }
        view.findViewById<MeItemView>(R.id.miv_account).setOnClickListener { AccountManagerActivity.startActivity(requireContext()) }
        view.findViewById<MeItemView>(R.id.miv_notice).setOnClickListener { NoticeActivity.startActivity(requireContext()) }
        view.findViewById<MeItemView>(R.id.miv_collect).setOnClickListener {
            MusicListActivity.startActivity(requireContext(), MusicListActivity.COLLECT)
        }
        view.findViewById<MeItemView>(R.id.miv_upload).setOnClickListener {
            MusicListActivity.startActivity(requireContext(), MusicListActivity.UPLOAD)
        }
        view.findViewById<MeItemView>(R.id.miv_logout).setOnClickListener { logOut() }
        showUserData()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) getUserData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) getUserData()
    }

    /**
     * The answer also fills Global.userRes, which the profile and account screens read.
     */
    fun getUserData() {
        User(context).GetUserData {
            if (it.code == "200") {
                Global.userRes = it.data
                showUserData()
            } else {
                showToast(it.msg)
            }
        }
    }

    fun showUserData() {
        val userRes = Global.userRes ?: return
        val view = view ?: return
        Glide.with(this).load(userRes.avatar).into(view.findViewById<RoundedImageView>(R.id.iv_avatar))
        view.findViewById<TextView>(R.id.tv_nick).text = userRes.nick
        view.findViewById<TextView>(R.id.tv_intro).text = userRes.intro
    }

    /**
     * The login screen clears the stored token and starts a new ForumActivity after the next
     * login, so this one closes.
     */
    fun logOut() {
        showLoading()
        User(context).LogOut {
            dismissLoading()
            activity?.let {
                LoginActivity.startActivity(it)
                it.finish()
            }
        }
    }
}
