/*
 * Creates or edits one song entry in Global.userData.musicBeans. An entry holds a name and a list
 * of lines, where each line stores a note string and a lyric string joined by "^". The "pos" extra
 * picks the entry to edit, and a negative value starts a new entry. Lines are added one at a time
 * through a dialog with a 15-key pad, where each key appends a note token and plays a sample from
 * the SoundPool, or in bulk by pasting text that is split into lines. save() drops empty lines,
 * keeps the edited entry's display settings, writes all user data as JSON through PreferencesUtil
 * and opens ScanMusicActivity on the saved index.
 */
package com.valroto.sky_music.Forum.Maker

import android.content.Intent
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Adapter.LyricAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.MusicBean
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.KeyBoard
import com.valroto.sky_music.Utils.NoteLyricUtil
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.Utils.RegexMatches
import com.valroto.sky_music.View.CustomDialog
import com.valroto.sky_music.View.MyDialog
import com.google.gson.Gson

class CreateMusicActivity : BasicActivity(), LyricAdapter.OnItemClickListener,
    SoundPool.OnLoadCompleteListener  {
    /**
     * Index of the edited entry in Global.userData.musicBeans, or -1 for a new entry; it is read
     * from the intent before any other setup.
     */
    var pos = -1
    /**
     * Sample IDs returned by soundPool.load, in load order a1..a7, b1..b7, c1; the key touch
     * listener reads them by index 0..14, so the load order and those indices must stay in step.
     */
    var soundList = mutableListOf<Int>()
    lateinit var et_music_name: EditText
    lateinit var rv_list: RecyclerView
    /**
     * Working copy of the lines, shared with the adapter; the stored entry is only replaced when
     * save() runs.
     */
    lateinit var list: MutableList<String>
    lateinit var adapter: LyricAdapter
    var attr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).
        setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
    /**
     * Built with the activity and released in onDestroy; 32 streams let rapid key taps overlap
     * instead of cutting each other off.
     */
    var soundPool = SoundPool.Builder().setMaxStreams(32).setAudioAttributes(attr).build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_music)
        pos = intent.getIntExtra("pos",-1)
        // Only an index past the end is rejected, so with 3 entries pos 3 closes the screen while
        // any negative pos opens an empty editor.
        if (pos>=Global.userData.musicBeans.size){
            finish()
            return
        }
        var title = if(pos<0) R.string.create_music else R.string.edit_music
        // The title depends on pos, and the bar's done action runs save().
        initBar(getString(title), getString(R.string.done)){save()}
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_lyric).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_lyrics).setOnClickListener(this)
        et_music_name = findViewById(R.id.et_music_name)
        rv_list = findViewById(R.id.rv_list)
        et_music_name.setText(if (pos<0) "" else Global.userData.musicBeans[pos].musicName)
        list=ArrayList()
        // Elements are copied into a fresh ArrayList, so adding or editing lines does not touch
        // the stored entry's lyrics list.
        if (pos>=0)list.addAll(Global.userData.musicBeans[pos].lyrics)
        adapter= LyricAdapter(this,list,this)
        rv_list.layoutManager=LinearLayoutManager(this)
        rv_list.adapter=adapter

        // Load order below fixes each sample's position in soundList.
        soundPool.setOnLoadCompleteListener(this)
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
    /**
     * The pool is released before the superclass teardown.
     */
    override fun onDestroy() {
        soundPool.release()
        super.onDestroy()
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->{
                back()
            }
            // A blank line is appended and opened in the note editor at once; if it is confirmed
            // empty it stays "" and save() skips it.
            R.id.tv_add_lyric->{
                list.add("")
                adapter.notifyDataSetChanged()
                onNoteClick(list.size-1)
                rv_list.scrollToPosition(list.size-1)
            }
            R.id.tv_add_lyrics->{
                inputLyric()
            }
        }
    }
    /**
     * Bulk entry: pasted text becomes one new line per row, with no note part and no "^".
     */
    fun inputLyric() {
        val view = View.inflate(this, R.layout.dialog_input_lyric, null)
        val dialog = CustomDialog(this, view)
        val et_lyric = view.findViewById<EditText>(R.id.et_lyric)
        // A single typed ASCII space is swapped for a full-width space as it is entered.
        et_lyric.filters = arrayOf<InputFilter?>(InputFilter { source, start, end, dest, dstart, dend ->
            if (source == " ") {
                return@InputFilter "　"
            }
            return@InputFilter source
        })
        val clickListener =
            View.OnClickListener { v: View ->
                when (v.id) {
                    R.id.tv_ok -> {
                        // Trim, turn spaces into full-width spaces, turn full-width commas into
                        // line breaks, then collapse doubled breaks, so "ab，，cd" becomes "ab\ncd".
                        var content =
                            et_lyric.text.toString().trim().replace(" ", "　")
                                .replace("，", "\n").replace("\n\n","\n")
                        val sb = StringBuilder()
                        // Each character that is not a line break and fails
                        // RegexMatches.checkLetter gets a tab after it, the same separator the
                        // note keys put after their tokens.
                        for (c in content.toCharArray()) {
                            sb.append(c)
                            if (c!='\n'&&!RegexMatches.checkLetter(c)){
                                sb.append("\t")
                            }
                        }
                        content=sb.toString()
                        // Rows are appended in order after the existing lines; empty rows are kept
                        // here and only dropped in save().
                        val lines = content.split("\n")
                        for (s in lines) {
                            list.add(s)
                        }
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                        KeyBoard.hideKeyboard(view)
                    }
                    else -> {}
                }
            }
        view.findViewById<View>(R.id.tv_ok).setOnClickListener(clickListener)
        dialog.show()
    }

    /**
     * Back always goes through back(), which either finishes or shows the unsaved-changes prompt.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
        }
        return false
    }

    fun back() {
        // The screen closes with no prompt only when the name is empty and there are no lines;
        // even one blank line triggers the prompt.
        if (et_music_name.text.toString().isEmpty()&&list.size == 0)finish() else {
            MyDialog(this)
                .setTitle(getString(R.string.warning_no_save))
                .setLeftBtn(getString(R.string.exit)) { finish() }
                .setRightBtn(
                    getString(R.string.save)
                ) { save() }
                .show()
        }
    }

    /**
     * Builds a new MusicBean from the name and non-empty lines, stores it, persists all user data
     * and opens the viewer on it.
     */
    fun save(){
        val lyrics= mutableListOf<String>()
        for (s in list){
            if (s.isNotEmpty())lyrics.add(s)
        }
        val musicBean = MusicBean(et_music_name.text.toString(), lyrics)
        // The name check comes after the bean is built but before anything is stored, so an empty
        // name leaves the data unchanged.
        if (et_music_name.text.toString().isEmpty()){
            showToast(getString(R.string.input_music_name))
            return
        }
        // Display settings are carried over from the old entry so that editing its text does not
        // reset them.
        if (pos>=0){//编辑
            musicBean.imgPath = Global.userData.musicBeans[pos].imgPath
            musicBean.bgPos = Global.userData.musicBeans[pos].bgPos
            musicBean.blackBgAlpha = Global.userData.musicBeans[pos].blackBgAlpha
            musicBean.txtSize = Global.userData.musicBeans[pos].txtSize
            musicBean.txtDistance = Global.userData.musicBeans[pos].txtDistance
            musicBean.txtLineSpace = Global.userData.musicBeans[pos].txtLineSpace
            Global.userData.musicBeans[pos]= musicBean
            startActivity(Intent(this, ScanMusicActivity::class.java).putExtra("pos",pos))
        }else{//新建
            Global.userData.musicBeans.add(musicBean)
            // After add the new entry is last, so its index is size - 1.
            startActivity(Intent(this, ScanMusicActivity::class.java).putExtra("pos",Global.userData.musicBeans.size-1))
        }
        // The whole Global.userData object is serialised with Gson and saved in one piece, not
        // just the changed entry.
        val json = Gson().toJson(Global.userData)
        PreferencesUtil.saveMusicList(this,json)
        finish()
    }

    /**
     * The parameter pos shadows the activity's pos field: here it is the line index in list. The
     * locals note and lyric are captured by the listeners below, and every key press or button
     * changes them until tv_ok writes them back.
     */
    override fun onNoteClick(pos: Int) {
        var note: String = NoteLyricUtil.getShowNote(list[pos])
        var lyric: String = NoteLyricUtil.getLyric(list[pos])
        val view = View.inflate(this, R.layout.dialog_play, null)
        val dialog = CustomDialog(this, view)
        val tv_note = view.findViewById<TextView>(R.id.tv_note)
        val et_lyric = view.findViewById<EditText>(R.id.et_lyric)
        val nsl = view.findViewById<NestedScrollView>(R.id.nsl)
        et_lyric.filters = arrayOf<InputFilter?>(InputFilter { source, start, end, dest, dstart, dend ->
            if (source == " ") {
                return@InputFilter "　"
            }
            return@InputFilter source
        })
        et_lyric.setText(lyric)
        // Ensures a non-empty note ends with a tab so the next token stays separate, e.g. "A1\tB2"
        // becomes "A1\tB2\t".
        if (!note.endsWith("\t")&&note.isNotEmpty()){
            note+="\t"
        }
        // Format 1 shows the note as stored and any other value shows switchFormat2's conversion;
        // the "｜" is added to the shown text only, never to note.
        refreshNote(tv_note, (if (Global.format==1) note else NoteLyricUtil.switchFormat2(note)) +"｜")
        // Scrolls toward the bottom so the newest note row is in view.
        nsl.smoothScrollTo(0,9000)
        val clickListener =
            View.OnClickListener { v: View ->
                when (v.id) {
                    R.id.tv_ok -> {
                        // The line is cleared first and stays "" when both note and lyric are
                        // empty, which save() later drops.
                        list[pos]=""
                        lyric=et_lyric.text.toString()
                        // trim() strips leading and trailing whitespace, such as the trailing tab
                        // the keys add.
                        note=note.trim()
                        val sb=StringBuilder()
                        // Same per-character tab insertion as inputLyric, so lyrics from both
                        // paths share one layout.
                        for (c in lyric.toCharArray()){
                            sb.append(c)
                            if (c!='\n'&&!RegexMatches.checkLetter(c)){
                                sb.append("\t")
                            }
                        }
                        lyric = sb.toString()
                        if ("${note}${lyric}".isNotEmpty()){
                            // Stored as note + "^" + lyric, e.g. "A1\tB2" and "la\t" give
                            // "A1\tB2^la\t".
                            list[pos]="${note}^${lyric}"
                        }
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                    }
                    R.id.btn_bank->{
                        // A blank is one token: a full-width space followed by a tab.
                        note += "　\t"
                    }
                    R.id.btn_del->{
                        // The trailing tab is stripped first. Then a one-character token (blank, 〇
                        // or a line break) loses one character and anything else loses two, so
                        // "A1\tB2\t" becomes "A1\t" and "A1\t\n" becomes "A1\t".
                        if (note.endsWith("\t"))note=note.substring(0,note.length-1)
                        note = if (note.endsWith("　")||note.endsWith("〇")||note.endsWith("\n")){
                            note.substring(0,note.length-1)
                        }else{
                            // A note shorter than two characters is left as it is.
                            if (note.length>=2)note.substring(0,note.length-2)
                            else note
                        }
                    }
                    R.id.btn_clear->{
                        note=""
                    }
                    R.id.btn_next->{
                        // Only one line break is added at a time; pressing again on a note that
                        // already ends in one does nothing.
                        if (!note.endsWith("\n")) {
                            note += "\n"
                            nsl.smoothScrollTo(0,9000)
                        }
                    }
                    R.id.iv_clear->{
                        et_lyric.setText("")
                    }
                    else -> {}
                }
                // The display is refreshed after every click, including ones that only touch the
                // lyric field.
                refreshNote(tv_note, (if (Global.format==1) note else NoteLyricUtil.switchFormat2(note))+"｜")
            }
        val keyTouchListener =
            View.OnTouchListener { v: View, event: MotionEvent ->
                if (event.action==MotionEvent.ACTION_DOWN) {
                    when (v.id) {
                        // Each key appends its token plus a tab and plays the sample at the
                        // matching soundList index.
                        R.id.btn_a1->{
                            note += "A1\t"
                            soundPool.play(soundList[0], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_a2->{
                            note += "A2\t"
                            soundPool.play(soundList[1], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_a3->{
                            note += "A3\t"
                            soundPool.play(soundList[2], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_a4->{
                            note += "A4\t"
                            soundPool.play(soundList[3], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_a5->{
                            note += "A5\t"
                            soundPool.play(soundList[4], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_a6->{
                            note += "A6\t"
                            soundPool.play(soundList[5], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_a7->{
                            note += "A7\t"
                            soundPool.play(soundList[6], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_b1->{
                            note += "B1\t"
                            soundPool.play(soundList[7], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_b2->{
                            note += "B2\t"
                            soundPool.play(soundList[8], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_b3->{
                            note += "B3\t"
                            soundPool.play(soundList[9], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_b4->{
                            note += "B4\t"
                            soundPool.play(soundList[10], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_b5->{
                            note += "B5\t"
                            soundPool.play(soundList[11], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_b6->{
                            note += "B6\t"
                            soundPool.play(soundList[12], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_b7->{
                            note += "B7\t"
                            soundPool.play(soundList[13], 1F, 1F, 0, 0, 1F)
                        }
                        R.id.btn_c1->{
                            note += "C1\t"
                            soundPool.play(soundList[14], 1F, 1F, 0, 0, 1F)
                        }
                        else -> {}
                    }
                    // Refresh happens only on the press, not on move or release events.
                    refreshNote(tv_note, (if (Global.format==1) note else NoteLyricUtil.switchFormat2(note))+"｜")
                }
                true
            }
        view.findViewById<LinearLayout>(R.id.btn_a1).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_a2).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_a3).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_a4).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_a5).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_a6).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_a7).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_b1).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_b2).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_b3).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_b4).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_b5).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_b6).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_b7).setOnTouchListener(keyTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_c1).setOnTouchListener(keyTouchListener)
        // Format 2 only relabels key captions; the tokens the keys append are the same in both
        // formats.
        if (Global.format==2)switchFormat2(view)
        view.findViewById<View>(R.id.btn_bank).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_del).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_next).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.tv_ok).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.btn_clear).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.iv_clear).setOnClickListener(clickListener)
        dialog.show()
    }
    /**
     * Sets the given text as is, with no formatting of its own.
     */
    fun refreshNote(tv:TextView,note:String){
        tv.text=note
    }
    /**
     * No action is taken when a sample finishes loading.
     */
    override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {

    }
    /**
     * Rewrites ten captions: b1..b5 read B1..B5 and b6, b7, c1, c2, c3 read C1..C5. Only the
     * visible text changes, not the button IDs the touch listener matches.
     */
    fun switchFormat2(v: View) {
        val b1 = v.findViewById<TextView>(R.id.b1)
        val b2 = v.findViewById<TextView>(R.id.b2)
        val b3 = v.findViewById<TextView>(R.id.b3)
        val b4 = v.findViewById<TextView>(R.id.b4)
        val b5 = v.findViewById<TextView>(R.id.b5)
        val b6 = v.findViewById<TextView>(R.id.b6)
        val b7 = v.findViewById<TextView>(R.id.b7)
        val c1 = v.findViewById<TextView>(R.id.c1)
        val c2 = v.findViewById<TextView>(R.id.c2)
        val c3 = v.findViewById<TextView>(R.id.c3)
        b1.text="B1"
        b2.text="B2"
        b3.text="B3"
        b4.text="B4"
        b5.text="B5"
        b6.text="C1"
        b7.text="C2"
        c1.text="C3"
        c2.text="C4"
        c3.text="C5"
    }
}
