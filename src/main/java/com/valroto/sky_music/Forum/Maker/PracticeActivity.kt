/*
 * Runs a practice screen for one saved song: it looks up a song by the "pos" index in
 * Global.userData, shows its name, and lists its lyrics through LyricAdapter. Fifteen key views
 * share one touch listener, and each press plays a preloaded SoundPool sample and appends that
 * key's note label to adapter.playNote. The adapter reports progress through onNoteClick, which
 * either scrolls the list or, past the last line, offers to exit or restart. soundList must be
 * filled in the same key order that onTouch indexes, and the pool is released in onDestroy.
 */
package com.valroto.sky_music.Forum.Maker

import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Adapter.LyricAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.View.MyDialog

class PracticeActivity : BasicActivity(),View.OnTouchListener {

    lateinit var tv_music_name : TextView
    lateinit var rv_list : RecyclerView

    lateinit var adapter: LyricAdapter
    lateinit var list : MutableList<String>

    /**
     * Song index taken from the intent; -1 marks a missing extra and makes onCreate close the
     * screen.
     */
    var pos = -1

    /**
     * Order matters: index 0..6 are A1..A7, 7..13 are B1..B7, 14 is C1, matching the indices used
     * in onTouch.
     */
    var soundList : MutableList<Int> = mutableListOf()    //所有按键对应音效表

    var attr : AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build()

    /**
     * Up to 32 samples can sound at once, so fast or overlapping presses do not cut each other off
     * until that limit is reached.
     */
    var soundPool : SoundPool = SoundPool.Builder()
        .setMaxStreams(32)
        .setAudioAttributes(attr)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice)
        initBar("练习")

        tv_music_name = findViewById(R.id.tv_music_name)
        rv_list = findViewById(R.id.rv_list)

        pos = intent.getIntExtra("pos",-1)
        // Rejects both the -1 default and an index beyond the saved songs, so the musicBeans[pos]
        // reads below cannot go out of range.
        if(pos<0 || pos >= Global.userData.musicBeans.size){
            finish()
            return
        }

        tv_music_name.text = Global.userData.musicBeans[pos].musicName

        list = Global.userData.musicBeans[pos].lyrics

        adapter = LyricAdapter(this,list,object : LyricAdapter.OnItemClickListener {
            // This pos is the adapter's line index and shadows the activity's song index field.
            override fun onNoteClick(pos: Int) {
                // A value equal to list.size means the player has gone past the last lyric line,
                // so the finished dialog is shown instead of scrolling.
                if(pos < list.size) {
                    rv_list.smoothScrollToPosition(pos)
                }
                else{
                    MyDialog(this@PracticeActivity)
                        .setTitle(getString(R.string.practice_done))
                        .setLeftBtn(getString(R.string.practice_exit)) {
                            finish()
                        }
                        .setRightBtn(getString(R.string.practice_go_on)) {
                            adapter.playNote = ""
                            adapter.playPos = 0
                            adapter.notifyDataSetChanged()
                        }
                        .show()

                }
            }
        })

        // Starts each session with no notes entered and at the first line, before the adapter is
        // attached.
        adapter.playNote = ""
        adapter.playPos = 0
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter

        // All keys use this activity as their listener; onTouch tells them apart by view id.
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

        // Only key labels change in format 2; the sounds and the note strings added to playNote
        // stay the same.
        if(Global.format == 2){
            switchFormat2()
        }

        // load returns a sound id (the last argument is priority 1), and that id is what
        // soundPool.play takes later.
        soundList.add(soundPool.load(this, R.raw.a1,1))
        soundList.add(soundPool.load(this, R.raw.a2,1))
        soundList.add(soundPool.load(this, R.raw.a3,1))
        soundList.add(soundPool.load(this, R.raw.a4,1))
        soundList.add(soundPool.load(this, R.raw.a5,1))
        soundList.add(soundPool.load(this, R.raw.a6,1))
        soundList.add(soundPool.load(this, R.raw.a7,1))
        soundList.add(soundPool.load(this, R.raw.b1,1))
        soundList.add(soundPool.load(this, R.raw.b2,1))
        soundList.add(soundPool.load(this, R.raw.b3,1))
        soundList.add(soundPool.load(this, R.raw.b4,1))
        soundList.add(soundPool.load(this, R.raw.b5,1))
        soundList.add(soundPool.load(this, R.raw.b6,1))
        soundList.add(soundPool.load(this, R.raw.b7,1))
        soundList.add(soundPool.load(this, R.raw.c1,1))

    }

    /**
     * Left empty because key input arrives through onTouch.
     */
    override fun onClick(v: View?) { }

    override fun onDestroy() {
        // Frees the loaded samples before the activity is torn down.
        soundPool.release()
        super.onDestroy()
    }

    /**
     * Returns true so that this listener keeps receiving the rest of each touch gesture.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                // Only the press plays a note, so holding, moving or lifting a finger adds
                // nothing. An id not listed below is ignored.
                MotionEvent.ACTION_DOWN -> {  //手指按下

                    when (v?.id) {
                        R.id.btn_a1 -> {
                            // Plays at full left and right volume (1f, 1f), priority 0, loop 0 (no
                            // repeat) and normal speed 1F.
                            soundPool.play(soundList[0], 1f, 1f, 0, 0, 1F)
                            // Notes build up as one string; pressing A1 then B3 gives "A1B3",
                            // which the adapter reads on the refresh below.
                            adapter.playNote += "A1"
                        }
                        R.id.btn_a2 -> {
                            soundPool.play(soundList[1], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "A2"
                        }
                        R.id.btn_a3 -> {
                            soundPool.play(soundList[2], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "A3"
                        }
                        R.id.btn_a4 -> {
                            soundPool.play(soundList[3], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "A4"
                        }
                        R.id.btn_a5 -> {
                            soundPool.play(soundList[4], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "A5"
                        }
                        R.id.btn_a6 -> {
                            soundPool.play(soundList[5], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "A6"
                        }
                        R.id.btn_a7 -> {
                            soundPool.play(soundList[6], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "A7"
                        }
                        R.id.btn_b1 -> {
                            soundPool.play(soundList[7], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "B1"
                        }
                        R.id.btn_b2 -> {
                            soundPool.play(soundList[8], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "B2"
                        }
                        R.id.btn_b3 -> {
                            soundPool.play(soundList[9], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "B3"
                        }
                        R.id.btn_b4 -> {
                            soundPool.play(soundList[10], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "B4"
                        }
                        R.id.btn_b5 -> {
                            soundPool.play(soundList[11], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "B5"
                        }
                        R.id.btn_b6 -> {
                            soundPool.play(soundList[12], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "B6"
                        }
                        R.id.btn_b7 -> {
                            soundPool.play(soundList[13], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "B7"
                        }
                        R.id.btn_c1 -> {
                            soundPool.play(soundList[14], 1f, 1f, 0, 0, 1F)
                            adapter.playNote += "C1"
                        }

                    }
                }
            }
        }
        // Runs after every touch event, not only presses, so each one rebinds the whole lyric
        // list.
        adapter.notifyDataSetChanged()
        return true
    }


    //切换成格式2
    fun switchFormat2(){
        val b1 = findViewById<TextView>(R.id.tv_b1)
        val b2 = findViewById<TextView>(R.id.tv_b2)
        val b3 = findViewById<TextView>(R.id.tv_b3)
        val b4 = findViewById<TextView>(R.id.tv_b4)
        val b5 = findViewById<TextView>(R.id.tv_b5)
        val c1 = findViewById<TextView>(R.id.tv_c1)
        val c2 = findViewById<TextView>(R.id.tv_c2)
        val c3 = findViewById<TextView>(R.id.tv_c3)
        val c4 = findViewById<TextView>(R.id.tv_c4)
        val c5 = findViewById<TextView>(R.id.tv_c5)

        b1.text = "B1"
        b2.text = "B2"
        b3.text = "B3"
        b4.text = "B4"
        b5.text = "B5"
        c1.text = "C1"
        c2.text = "C2"
        c3.text = "C3"
        c4.text = "C4"
        c5.text = "C5"

    }

}
