/*
 * Turns the screen into a playable keyboard of fifteen keys, where touching a key plays its
 * preloaded clip through one shared SoundPool, and also lets the user show a gallery image behind
 * it. onCreate loads the clips into soundList in a fixed order and routes every key's touches to
 * onTouch. onTouch maps a key id to an index in that list. The pool is built when the activity is
 * constructed and released in onDestroy. Tapping the frame or the photo view starts chooseImage,
 * which loads the picked image and hides the tip.
 */
package com.valroto.sky_music.Forum.Home

import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.GlideImageEngine
import com.valroto.sky_music.Utils.Global
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.photoview.PhotoView
import com.luck.picture.lib.style.PictureSelectorStyle

//乐器界面
class PlayFreedomActivity : BasicActivity(), View.OnTouchListener {

    lateinit var ll_play: LinearLayout
    /**
     * Holds the sound IDs returned by SoundPool.load, in load order: indices 0 to 6 are a1 to a7,
     * 7 to 13 are b1 to b7, and 14 is c1. onTouch indexes into this list, so the order of the load
     * calls must match.
     */
    var soundList: MutableList<Int> = mutableListOf()

    var attr: AudioAttributes =
        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
    /**
     * Up to 32 streams can sound at once, so quick overlapping taps can ring together.
     */
    var soundPool: SoundPool =
        SoundPool.Builder().setMaxStreams(32).setAudioAttributes(attr).build();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_freedom)
        ll_play = findViewById(R.id.ll_play)

        // load returns an ID at once and decodes the clip in the background. Each add must keep
        // its position, because onTouch looks sounds up by index.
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

        // All fifteen keys share this activity as their touch listener, and onTouch tells them
        // apart by view id.
        findViewById<LinearLayout>(R.id.btn_a1).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a2).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a3).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a4).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a5).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a6).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_a7).setOnTouchListener(this)

        findViewById<LinearLayout>(R.id.btn_b1).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b2).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b3).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b4).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b5).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b6).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.btn_b7).setOnTouchListener(this)

        findViewById<LinearLayout>(R.id.btn_c1).setOnTouchListener(this)

        // Only when Global.format equals 2 are the labels rewritten; any other value keeps the
        // labels from the layout.
        if (Global.format == 2) {
            switchFormat2()
        }

        // The tip stays visible until an image has been picked.
        findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE

        // The empty frame and the photo view both open the picker, so an image already shown can
        // be replaced.
        findViewById<FrameLayout>(R.id.fl).setOnClickListener {
            chooseImage()
        }

        findViewById<PhotoView>(R.id.photoView).setOnClickListener {
            chooseImage()
        }

    }


    /**
     * A note sounds only on ACTION_DOWN, so it plays when the finger lands, not when it lifts. For
     * example, btn_b3 resolves to index 7 + 2 = 9, the b3 clip.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            when (v?.id) {
                R.id.btn_a1 -> {
                    // The play arguments are full left and right volume, priority 0, loop 0 (play
                    // once) and rate 1 (normal speed).
                    soundPool.play(soundList[0], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_a2 -> {
                    soundPool.play(soundList[1], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_a3 -> {
                    soundPool.play(soundList[2], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_a4 -> {
                    soundPool.play(soundList[3], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_a5 -> {
                    soundPool.play(soundList[4], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_a6 -> {
                    soundPool.play(soundList[5], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_a7 -> {
                    soundPool.play(soundList[6], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_b1 -> {
                    soundPool.play(soundList[7], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_b2 -> {
                    soundPool.play(soundList[8], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_b3 -> {
                    soundPool.play(soundList[9], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_b4 -> {
                    soundPool.play(soundList[10], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_b5 -> {
                    soundPool.play(soundList[11], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_b6 -> {
                    soundPool.play(soundList[12], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_b7 -> {
                    soundPool.play(soundList[13], 1f, 1f, 0, 0, 1f)
                }
                R.id.btn_c1 -> {
                    soundPool.play(soundList[14], 1f, 1f, 0, 0, 1f)
                }

            }
        }
        // Returning true consumes every event of the gesture, including moves and ups. The key
        // therefore keeps receiving the gesture, and no click handling runs for it.
        return true
    }

    override fun onDestroy() {
        // The pool is released before super, and no sound can play through it afterwards.
        soundPool.release()
        super.onDestroy()
    }

    /**
     * Only the text of ten labels in the second and third rows changes. The key ids and the sound
     * each key plays stay the same.
     */
    fun switchFormat2() {
        findViewById<TextView>(R.id.tv_btn_21).text = "B1"
        findViewById<TextView>(R.id.tv_btn_22).text = "B2"
        findViewById<TextView>(R.id.tv_btn_23).text = "B3"
        findViewById<TextView>(R.id.tv_btn_24).text = "B4"
        findViewById<TextView>(R.id.tv_btn_25).text = "B5"
        findViewById<TextView>(R.id.tv_btn_31).text = "C1"
        findViewById<TextView>(R.id.tv_btn_32).text = "C2"
        findViewById<TextView>(R.id.tv_btn_33).text = "C3"
        findViewById<TextView>(R.id.tv_btn_34).text = "C4"
        findViewById<TextView>(R.id.tv_btn_35).text = "C5"
    }

    /**
     * Opens the gallery for one image, with preview enabled and Glide as the image loader; the
     * result arrives in the callback below.
     */
    fun chooseImage() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideImageEngine.createGlideEngine())
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isPreviewImage(true)//是否可预览图片
            .setSelectorUIStyle(PictureSelectorStyle())//自定义选择器界面样式
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    // When the result is null or empty, the method returns early: the tip stays
                    // shown and any earlier image remains.
                    if (result == null) {
                        return
                    }
                    if (result.isEmpty()) {
                        return
                    }
                    // Only the first selected item is used, loaded by its realPath. The !! throws
                    // if that entry is null.
                    Glide.with(this@PlayFreedomActivity)
                        .load(result[0]!!.realPath)
                        .into(findViewById<PhotoView>(R.id.photoView))
                    // INVISIBLE hides the tip but keeps its space in the layout.
                    findViewById<TextView>(R.id.tv_tip).visibility = View.INVISIBLE
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Does nothing; the frame and the photo view use their own lambda listeners.
     */
    override fun onClick(v: View?) {
    }

}
