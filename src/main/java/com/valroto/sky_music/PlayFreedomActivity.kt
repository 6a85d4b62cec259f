/*
 * A free-play keyboard screen. onCreate loads fifteen sound clips into one SoundPool and makes the
 * activity the touch listener of fifteen key views. onTouch maps each key's view id to a position
 * in soundList and plays that clip when a finger goes down. switchScreen, reached through the
 * lambda given to initBar, turns the key panel between 0 and 90 degrees. onDestroy releases the
 * pool.
 */
package com.valroto.sky_music

import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Utils.Global

class PlayFreedomActivity : BasicActivity(), View.OnTouchListener {
    lateinit var ll_play: LinearLayout
    /**
     * Holds the sample ids returned by soundPool.load, in load order. onTouch reads them by
     * position, so index 0 is a1, 7 is b1 and 14 is c1; adding or reordering a load call shifts
     * every later index.
     */
    var soundList = mutableListOf<Int>()
    var attr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
    /**
     * Up to 32 streams can sound at once, so quick repeated presses overlap instead of waiting for
     * earlier notes to end.
     */
    var soundPool = SoundPool.Builder().setMaxStreams(32).setAudioAttributes(attr).build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_freedom)
        initBar(getString(R.string.play_free), "切换横竖屏") { switchScreen() }

        ll_play = findViewById(R.id.ll_play)
        //加载音效文件
        soundList.add(soundPool.load(this, R.raw.a1, 1))
        soundList.add(soundPool.load(this, R.raw.a2, 1))
        soundList.add(soundPool.load(this, R.raw.a3, 1))
        soundList.add(soundPool.load(this, R.raw.a4, 1))
        soundList.add(soundPool.load(this, R.raw.a5, 1))
        soundList.add(soundPool.load(this, R.raw.a6, 1))
        soundList.add(soundPool.load(this, R.raw.a7, 1))
        soundList.add(soundPool.load(this, R.raw.b1, 1))
        soundList.add(soundPool.load(this, R.raw.b2, 1))
        soundList.add(soundPool.load(this, R.raw.b3, 1))
        soundList.add(soundPool.load(this, R.raw.b4, 1))
        soundList.add(soundPool.load(this, R.raw.b5, 1))
        soundList.add(soundPool.load(this, R.raw.b6, 1))
        soundList.add(soundPool.load(this, R.raw.b7, 1))
        soundList.add(soundPool.load(this, R.raw.c1, 1))

        //第一行
        findViewById<LinearLayout>(R.id.btn_a1).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a2).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a3).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a4).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a5).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a6).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a7).setOnTouchListener(this)
        //第二行
        findViewById<LinearLayout>(R.id.btn_b1).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b2).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b3).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b4).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b5).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b6).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b7).setOnTouchListener(this)
        //第三行
        findViewById<LinearLayout>(R.id.btn_c1).setOnTouchListener(this)

        // Format 2 only changes key labels; the sounds and their indices stay the same.
        if (Global.format == 2) {
            switchFormat2()
        }
    }


    /**
     * Left empty: the keys respond through onTouch instead.
     */
    override fun onClick(v: View?) {

    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        // Only finger-down plays a note, so holding or moving a finger does not play it again; all
        // other actions are ignored.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            when (v?.id) {
                R.id.btn_a1 -> {
                    // Arguments: left and right volume 1, priority 0, loop 0 (play once), rate 1
                    // (normal pitch).
                    soundPool.play(soundList[0], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_a2 -> {
                    soundPool.play(soundList[1], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_a3 -> {
                    soundPool.play(soundList[2], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_a4 -> {
                    soundPool.play(soundList[3], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_a5 -> {
                    soundPool.play(soundList[4], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_a6 -> {
                    soundPool.play(soundList[5], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_a7 -> {
                    soundPool.play(soundList[6], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_b1 -> {
                    soundPool.play(soundList[7], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_b2 -> {
                    soundPool.play(soundList[8], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_b3 -> {
                    soundPool.play(soundList[9], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_b4 -> {
                    soundPool.play(soundList[10], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_b5 -> {
                    soundPool.play(soundList[11], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_b6 -> {
                    soundPool.play(soundList[12], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_b7 -> {
                    soundPool.play(soundList[13], 1F, 1F, 0, 0, 1F)
                }
                R.id.btn_c1 -> {
                    soundPool.play(soundList[14], 1F, 1F, 0, 0, 1F)
                }
            }
        }

        // Returning true consumes every event, including events on unmatched ids, so the views'
        // own touch handling, such as click detection, never runs.
        return true
    }

    fun switchScreen() {
        // Toggles the rotation: 90 becomes 0, and any other value becomes 90. The first call turns
        // 0 into 90, and the second turns it back to 0.
        ll_play.rotation = if (ll_play.rotation == 90F) 0F else 90F
    }

    override fun onDestroy() {
        // Frees the pool's native resources. After this, the ids in soundList can no longer be
        // played.
        soundPool.release()
        super.onDestroy()
    }

    //格式2下的按键名称
    fun switchFormat2(){
        // Text views 21 to 25 are labelled B1 to B5, and 31 to 35 are labelled C1 to C5.
        findViewById<TextView>(R.id.tv_btn_21).setText("B1")
        findViewById<TextView>(R.id.tv_btn_22).setText("B2")
        findViewById<TextView>(R.id.tv_btn_23).setText("B3")
        findViewById<TextView>(R.id.tv_btn_24).setText("B4")
        findViewById<TextView>(R.id.tv_btn_25).setText("B5")
        findViewById<TextView>(R.id.tv_btn_31).setText("C1")
        findViewById<TextView>(R.id.tv_btn_32).setText("C2")
        findViewById<TextView>(R.id.tv_btn_33).setText("C3")
        findViewById<TextView>(R.id.tv_btn_34).setText("C4")
        findViewById<TextView>(R.id.tv_btn_35).setText("C5")
    }
}
