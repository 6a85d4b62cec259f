/*
 * Runs a practice screen for one saved song: it shows the song's name and lyric lines in a list,
 * and plays a note on each of fifteen on-screen keys. Each key press plays a preloaded sound and
 * appends the key's note name to the adapter's playNote string, then redraws the list so the
 * adapter can compare it with the lyrics. When the adapter reports an index past the last lyric
 * line, a dialog offers to leave or to start over. The layout, the adapter and the sound IDs must
 * all be set up in onCreate before any touch arrives.
 */
package com.valroto.sky_music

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
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.View.MyDialog

class PracticeActivity : BasicActivity(), View.OnTouchListener {
    lateinit var tv_music_name: TextView
    lateinit var rv_list: RecyclerView
    lateinit var list: MutableList<String>
    lateinit var adapter: LyricAdapter
    /**
     * Index into Global.userData.musicBeans taken from the launching intent; -1 means no song was
     * passed.
     */
    var pos = -1
    /**
     * Sound IDs in load order, so index 0 is A1, index 7 is B1 and index 14 is C1; onTouch relies
     * on this order.
     */
    var soundList: MutableList<Int> = mutableListOf()
    var attr: AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build()
    /**
     * Up to 32 notes can sound at once, so fast repeated presses overlap instead of cutting each
     * other off.
     */
    var soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(32)
        .setAudioAttributes(attr)
        .build()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice)
        initBar("练习")

        tv_music_name = findViewById(R.id.tv_music_name)
        rv_list = findViewById(R.id.rv_list)

        pos = intent.getIntExtra("pos", -1)
        // Without a valid index there is no song to read, so the screen closes before any
        // musicBeans lookup can fail.
        if (pos < 0) {
            finish()
            return
        }
        tv_music_name.text = Global.userData.musicBeans[pos].musicName
        list = Global.userData.musicBeans[pos].lyrics
        adapter = LyricAdapter(this, list, object : LyricAdapter.OnItemClickListener {
            // This pos is the adapter's index and shadows the activity's pos field. An index below
            // list.size scrolls that line into view; for a song with 5 lines, index 5 means every
            // line is done.
            override fun onNoteClick(pos: Int) {
                if (pos < list.size) {
                    rv_list.smoothScrollToPosition(pos)
                } else {
                    MyDialog(this@PracticeActivity)
                        .setTitle(getString(R.string.practice_done))
                        .setLeftBtn(getString(R.string.practice_exit)) {
                            finish()
                        }
                        .setRightBtn(getString(R.string.practice_go_on)) {
                            // Clearing playNote and playPos and redrawing restarts the practice
                            // from the first line without reloading the song.
                            adapter.playNote = ""
                            adapter.playPos = 0
                            adapter.notifyDataSetChanged()
                        }.show()
                }
            }
        })
        // Starts the comparison state empty before the list is first drawn.
        adapter.playNote = ""
        adapter.playPos = 0
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter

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

        // Format 2 only changes the text on the second and third key rows; the sounds and appended
        // note names stay the same.
        if (Global.format == 2) {
            switchFormat2()
        }

        // load returns the sound ID right away while decoding goes on in the background, so the
        // add order here fixes the index each key uses in onTouch.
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
    }

    override fun onDestroy() {
        // Frees the loaded sounds and playing streams before the activity is torn down.
        soundPool.release()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only the finger-down event plays a note, so holding or releasing a key adds nothing.
        // Pressing A1 and then B2 leaves playNote ending in "A1B2".
        if (event?.action == MotionEvent.ACTION_DOWN) {
            when (v?.id) {
                R.id.btn_a1 -> {
                    // Full volume on both channels, priority 0, no looping and normal playback
                    // rate.
                    soundPool.play(soundList[0], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "A1"
                }
                R.id.btn_a2 -> {
                    soundPool.play(soundList[1], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "A2"
                }
                R.id.btn_a3 -> {
                    soundPool.play(soundList[2], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "A3"
                }
                R.id.btn_a4 -> {
                    soundPool.play(soundList[3], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "A4"
                }
                R.id.btn_a5 -> {
                    soundPool.play(soundList[4], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "A5"
                }
                R.id.btn_a6 -> {
                    soundPool.play(soundList[5], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "A6"
                }
                R.id.btn_a7 -> {
                    soundPool.play(soundList[6], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "A7"
                }
                R.id.btn_b1 -> {
                    soundPool.play(soundList[7], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "B1"
                }
                R.id.btn_b2 -> {
                    soundPool.play(soundList[8], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "B2"
                }
                R.id.btn_b3 -> {
                    soundPool.play(soundList[9], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "B3"
                }
                R.id.btn_b4 -> {
                    soundPool.play(soundList[10], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "B4"
                }
                R.id.btn_b5 -> {
                    soundPool.play(soundList[11], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "B5"
                }
                R.id.btn_b6 -> {
                    soundPool.play(soundList[12], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "B6"
                }
                R.id.btn_b7 -> {
                    soundPool.play(soundList[13], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "B7"
                }
                R.id.btn_c1 -> {
                    soundPool.play(soundList[14], 1f, 1f, 0, 0, 1f)
                    adapter.playNote += "C1"
                }
            }
        }
        // Runs for every touch event, including move and up, not only when a note was added.
        adapter.notifyDataSetChanged()
        // Returning true consumes the touch, so this view keeps receiving the rest of the gesture.
        return true
    }

    /**
     * Relabels the middle row as B1 to B5 and the bottom row as C1 to C5 by text only; the IDs
     * checked in onTouch and the note names it appends are unchanged.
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
}
