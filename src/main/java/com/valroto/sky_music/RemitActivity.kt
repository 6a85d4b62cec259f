/*
 * Shows two payment images inside a SwipeRevealLayout, keeping the one in focus at full opacity
 * and dimming the other to 0.4. Taps on either image and the layout's open and close callbacks
 * both lead to showWeChat or showAlipay, so the highlight follows the layout: open means
 * iv_we_chat and closed means iv_alipay. Each switch resets the tap counter that flips the
 * "showCode" preference after repeated taps on iv_thanks.
 */
package com.valroto.sky_music

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Utils.PreferencesUtil

/**
 * 打赏作者
 * 默认显示支付宝
 */
class RemitActivity : BasicActivity(), SwipeRevealLayout.SwipeListener {
    lateinit var srl:SwipeRevealLayout
    lateinit var iv_alipay:ImageView
    lateinit var iv_we_chat:ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remit)

        initBar()

        srl=findViewById<SwipeRevealLayout>(R.id.srl)
        iv_alipay=findViewById<ImageView>(R.id.iv_alipay)
        iv_we_chat=findViewById<ImageView>(R.id.iv_we_chat)
        iv_alipay.setOnClickListener(this)
        iv_we_chat.setOnClickListener(this)
        findViewById<View>(R.id.iv_thanks).setOnClickListener(this)

        // Sets the initial closed-state highlight before the swipe listener is registered.
        showAlipay()
        srl.setSwipeListener(this)
    }
    /**
     * Counts taps on iv_thanks; it is reset to zero by every highlight switch and after each
     * toggle.
     */
    var times=0//当前页点击次数
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.iv_alipay){
            srl.close(true)
            showAlipay()
        }else if(id == R.id.iv_we_chat){
            srl.open(true)
            showWeChat()
        }else if(id == R.id.iv_thanks){
            times++
            if(times>10){//点击超过10次时切换隐藏开关
                if(PreferencesUtil.getBoolean(this,"showCode",true)){
                    PreferencesUtil.putBoolean(this,"showCode",false)
                    showToast("一个隐藏开关被开启了！")
                    times=0
                }else{
                    PreferencesUtil.putBoolean(this,"showCode",true)
                    showToast("一个隐藏开关被关闭了！")
                    times=0
                }
            }
        }
    }
    override fun onSlide(view: SwipeRevealLayout, slideOffset: Float) {

    }
    override fun onOpened(view: SwipeRevealLayout) {
        showWeChat()
    }

    override fun onClosed(view: SwipeRevealLayout) {
        showAlipay()
    }
    fun showWeChat(){
        times=0
        iv_alipay.alpha=0.4f
        iv_we_chat.alpha=1.0f
    }
    fun showAlipay(){
        times=0
        iv_alipay.alpha=1.0f
        iv_we_chat.alpha=0.4f
    }

}
