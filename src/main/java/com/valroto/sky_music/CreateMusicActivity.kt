/*
 * Lets the user create a new song or edit an existing one, stored as a title plus a list of lines
 * that each hold note tokens and lyric text. onCreate picks the mode from the "pos" extra, copies
 * any stored lines into a working list shown by LyricAdapter, and preloads fifteen samples into a
 * SoundPool. Tapping a line, or adding one, opens the note dialog in onNoteClick: its keys append
 * tokens such as "A1\t" and play the matching sample, and its OK button writes the line back as
 * "note^lyric". save() drops empty lines, stores the song in Global.userData, persists all of it
 * as JSON and opens ScanMusicActivity.
 */
package com.valroto.sky_music

import android.content.Intent
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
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
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.KeyBoard
import com.valroto.sky_music.Utils.NoteLyricUtil
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.Utils.RegexMatches
import com.valroto.sky_music.View.CustomDialog
import com.valroto.sky_music.View.MyDialog
import com.google.gson.Gson

/**
 * onNoteClick overrides the adapter listener, so a row tap reaches the note dialog with that row's
 * index. onClick handles the views that onCreate wires with setOnClickListener(this).
 */
class CreateMusicActivity:BasicActivity(),LyricAdapter.OnItemClickListener, SoundPool.OnLoadCompleteListener {
    lateinit var rv_list:RecyclerView
    lateinit var et_music_name: EditText
    lateinit var adapter:LyricAdapter
    /**
     * Working copy of the song's lines. save() copies it back into Global.userData, so edits reach
     * stored data only on save.
     */
    lateinit var list: MutableList<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_music)
        // -1 means a new song. Any other value is used directly as an index into
        // Global.userData.musicBeans, so the caller must pass a valid index.
        pos = intent.getIntExtra("pos", -1)
        // The title reflects the mode, and the trailing lambda runs save().
        initBar(getString(if(pos< 0) R.string.create_music else R.string.edit_music), getString(R.string.done)) { save() }
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_lyric).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_lyrics).setOnClickListener(this)
        et_music_name = findViewById(R.id.et_music_name)
        rv_list = findViewById(R.id.rv_list)
        et_music_name.setText(if(pos< 0) "" else Global.userData.musicBeans[pos].musicName)
        list = mutableListOf()
        // addAll copies the elements into a new list, so adding or removing rows does not change
        // the stored bean's lyrics list.
        if(pos >= 0) list.addAll(Global.userData.musicBeans[pos].lyrics)
        adapter = LyricAdapter(this,list,this)
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        // Load order fixes the ids in soundList: a1..a7 become indices 0..6, b1..b7 become 7..13
        // and c1 becomes 14. onTouch in onNoteClick relies on exactly these indices.
        soundPool.setOnLoadCompleteListener (this)
        soundList.add(soundPool.load(this,R.raw.a1, 1))
        soundList.add(soundPool.load(this,R.raw.a2, 1))
        soundList.add(soundPool.load(this,R.raw.a3, 1))
        soundList.add(soundPool.load(this,R.raw.a4, 1))
        soundList.add(soundPool.load(this,R.raw.a5, 1))
        soundList.add(soundPool.load(this,R.raw.a6, 1))
        soundList.add(soundPool.load(this,R.raw.a7, 1))
        soundList.add(soundPool.load(this,R.raw.b1, 1))
        soundList.add(soundPool.load(this,R.raw.b2, 1))
        soundList.add(soundPool.load(this,R.raw.b3, 1))
        soundList.add(soundPool.load(this,R.raw.b4, 1))
        soundList.add(soundPool.load(this,R.raw.b5, 1))
        soundList.add(soundPool.load(this,R.raw.b6, 1))
        soundList.add(soundPool.load(this,R.raw.b7, 1))
        soundList.add(soundPool.load(this,R.raw.c1, 1))
    }
    override fun onDestroy() {
        // The pool is created when the activity is constructed and released only here, so it is
        // not reused after destroy.
        soundPool.release()
        super.onDestroy()
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->back()
            // Appends an empty line, opens the note dialog on it at index size-1, and scrolls to
            // it.
            R.id.tv_add_lyric->{
                list.add("")
                adapter.notifyDataSetChanged()
                onNoteClick(list.size-1)
                rv_list.scrollToPosition(list.size-1)
            }
            R.id.tv_add_lyrics->inputLyric()
        }
    }
    /**
     * Mode flag and edit index, set from the intent in onCreate. onNoteClick's parameter of the
     * same name shadows it.
     */
    var pos = -1
    var soundList = mutableListOf<Int>()
    /**
     * Game usage with music content type, applied to every sample the pool plays.
     */
    var attr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
    /**
     * Up to 32 streams can sound at once, so rapid key presses overlap rather than cut each other
     * off.
     */
    var soundPool:SoundPool = SoundPool.Builder().setMaxStreams(32).setAudioAttributes(attr).build()

    /**
     * Bulk entry: pasted text is split into lines and appended to the list as lyric-only lines,
     * with no "^" note part.
     */
    fun inputLyric(){
        val v = View.inflate(this,R.layout.dialog_input_lyric,null)
        val lyricDialog:CustomDialog = CustomDialog(this,v)
        val et_lyric = v.findViewById<TextView>(R.id.et_lyric)
        val onClick=View.OnClickListener{
            if(it.id==R.id.tv_ok){
                // Spaces become "〇", full-width commas become line breaks, and one pass collapses
                // "\n\n" to "\n". Three breaks in a row still leave "\n\n", which yields one empty
                // line.
                var lyric = et_lyric.text.toString().trim().replace(" ", "〇").replace("，", "\n").replace("\n\n", "\n")
                val buffer = StringBuffer()
                for (element in lyric) {
                    buffer.append(element)
                    // Every character except line breaks and those accepted by
                    // RegexMatches.checkLetter is followed by a tab. Example: if checkLetter
                    // rejects both x and y, "xy" becomes "x\ty\t".
                    if (element == '\n' || RegexMatches.checkLetter(element)) continue
                    buffer.append("\t")
                }
                // Each piece becomes one row. Empty input still yields one empty row, which save()
                // later drops.
                val split = buffer.split("\n")
                for (t in split) {
                    list.add(t)
                }
                adapter.notifyDataSetChanged()
                lyricDialog.dismiss()
                KeyBoard.hideKeyboard(v)
            }
        }
        v.findViewById<TextView>(R.id.tv_ok).setOnClickListener(onClick)

        lyricDialog.show()
    }
    /**
     * Back goes through the same confirm logic as the back icon. The method returns false without
     * calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
       if(keyCode == KeyEvent.KEYCODE_BACK) back()
        return false
    }
    fun back(){

        // Exits silently only when both the title and the list are empty. A list holding only
        // empty rows still triggers the warning.
        if(et_music_name.text.toString().isEmpty()&&list.size==0) finish()
        else MyDialog(this)
            .setTitle(getString(R.string.warning_no_save))
            .setLeftBtn(getString(R.string.exit)){
                finish()
            }.setRightBtn(getString(R.string.save)){
                save()
            }
            .show()
    }
    fun save(){
        // Empty rows are left out, so blank lines added but never filled are not saved.
        val lyrics = mutableListOf<String>()
        for (s in list) {
            if(s.isNotEmpty()) lyrics.add(s)
        }
        val music = MusicBean(et_music_name.text.toString(), lyrics)
        // The bean is built before this check, but nothing is stored or started when the title is
        // empty.
        if(et_music_name.text.toString().isEmpty()){
            showToast(getString(R.string.input_music_name))
            return
        }
        // Editing keeps the old entry's image, background and text display settings, then replaces
        // it at the same index.
        if(pos>=0) {
            music.imgPath = Global.userData.musicBeans[pos].imgPath
            music.bgPos = Global.userData.musicBeans[pos].bgPos
            music.blackBgAlpha = Global.userData.musicBeans[pos].blackBgAlpha
         music.txtSize = Global.userData.musicBeans[pos].txtSize
            music.txtDistance  = Global.userData.musicBeans[pos].txtDistance
            Global.userData.musicBeans[pos] = music
            startActivity(Intent(this,ScanMusicActivity::class.java).putExtra("pos",pos))
        }
        else {
            Global.userData.musicBeans.add(music)
            // A new song is appended, so its index is the last one.
            startActivity(Intent(this,ScanMusicActivity::class.java).putExtra("pos",Global.userData.musicBeans.size-1))
        }
        // The whole userData, not just this song, is serialized and saved after the list is
        // updated.
        val json = Gson().toJson(Global.userData)
        PreferencesUtil.saveMusicList(this,json)
        finish()
    }
    /**
     * Here pos is the row index in list, not the activity field, and every handler below captures
     * it. The current row is split into its note and lyric parts by NoteLyricUtil.
     */
    override fun onNoteClick(pos: Int) {
        var note = NoteLyricUtil.getShowNote(list[pos])
        var lyric = NoteLyricUtil.getLyric(list[pos])
        val v = View.inflate(this,R.layout.dialog_play,null)
        val noteDialog:CustomDialog = CustomDialog(this,v)
        val tv_note = v.findViewById<TextView>(R.id.tv_note)
        val et_lyric = v.findViewById<EditText>(R.id.et_lyric)
        val nsl = v.findViewById<NestedScrollView>(R.id.nsl)
        et_lyric.setText(lyric)
        // Ensures a separator before the next token. Example: "A1" becomes "A1\t", while an empty
        // note stays empty.
        if(!note.endsWith("\t")&&note.isNotEmpty()) note+="\t"
        // Format 1 shows the raw tokens, and any other format shows NoteLyricUtil.switchFormat2's
        // rendering. The trailing "｜" marks the end of input.
        tv_note.text ="${if(Global.format==1) note else NoteLyricUtil.switchFormat2(note)}｜"
        nsl.smoothScrollTo(0,9000)
        val onClick=View.OnClickListener{
            when(it.id){
                R.id.v_add_line->{
                    // Inserts an empty row before the current one and closes the dialog. Unsaved
                    // note edits in the dialog are discarded.
                    list.add(pos,"")
                    adapter.notifyDataSetChanged()
                    noteDialog.dismiss()
                }
                R.id.btn_del-> {
                    note = note.trimEnd('\t')
                    // trimEnd removes the trailing tab, then either one "〇" or line break or a
                    // two-character token such as "A1" is cut. Example: "A1\tB2\t" becomes
                    // "A1\tB2", then "A1\t"; "A1\t\n" becomes "A1\t".
                    note = if (note.endsWith("〇") || note.endsWith("\n")) note.substring(0, note.length - 1) else if (note.length >= 2) note.substring(0, note.length - 2) else note
                }
                // "〇" marks a blank step and is followed by the same tab separator as a key token.
                R.id.btn_bank-> note+="〇\t"
                R.id.btn_clear-> note = ""
                R.id.btn_next-> {
                    // Adds at most one break in a row, so pressing next twice does not create an
                    // empty note line.
                    if(!note.endsWith("\n")){
                        note+="\n"
                        nsl.smoothScrollTo(0,9000)
                    }
                }
                R.id.iv_clear->et_lyric.setText("")
                R.id.tv_ok->{
                    // The row is cleared first and refilled only if there is content, so clearing
                    // both parts leaves "" for save() to drop.
                    list[pos] = ""
                    lyric = et_lyric.text.toString().replace(" ","〇")
                    // trim removes trailing tabs and breaks. Example: "A1\tB2\t" with an empty
                    // lyric is stored as "A1\tB2^".
                    note = note.trim()
                    val buffer = StringBuffer()
                    for (element in lyric) {
                        buffer.append(element)
                        // Uses the same tab rule as inputLyric, so lyrics typed here and pasted
                        // lyrics share one layout.
                        if(element!='\n'&&!RegexMatches.checkLetter(element)) buffer.append("\t")
                    }
                    if(note.isNotEmpty()||buffer.isNotEmpty()) list[pos] = "$note^$buffer"
                    adapter.notifyDataSetChanged()
                    noteDialog.dismiss()
                }
            }
            // Runs after every click, including after dismiss, so the display always matches the
            // current note.
            tv_note.text ="${if(Global.format==1) note else NoteLyricUtil.switchFormat2(note)}｜"
        }
        val onTouch = View.OnTouchListener{ key, event ->
            val action = event.action
            // Only the press is handled. Returning true consumes all events, so a key fires on
            // touch down and never as a click.
            if (action == MotionEvent.ACTION_DOWN) {
                when(key.id){
                    R.id.btn_a1->{
                        note += "A1\t"
                        // Arguments are left and right volume 1, priority 0, no loop and normal
                        // rate. The index must match the load order in onCreate.
                        soundPool.play(soundList[0], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_a2->{
                        note += "A2\t"
                        soundPool.play(soundList[1], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_a3->{
                        note += "A3\t"
                        soundPool.play(soundList[2], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_a4->{
                        note += "A4\t"
                        soundPool.play(soundList[3], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_a5->{
                        note += "A5\t"
                        soundPool.play(soundList[4], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_a6->{
                        note += "A6\t"
                        soundPool.play(soundList[5], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_a7->{
                        note += "A7\t"
                        soundPool.play(soundList[6], 1f, 1f, 0, 0, 1f)
                    }

                    R.id.btn_b1->{
                        note += "B1\t"
                        soundPool.play(soundList[7], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_b2->{
                        note += "B2\t"
                        soundPool.play(soundList[8], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_b3->{
                        note += "B3\t"
                        soundPool.play(soundList[9], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_b4->{
                        note += "B4\t"
                        soundPool.play(soundList[10], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_b5->{
                        note += "B5\t"
                        soundPool.play(soundList[11], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_b6->{
                        note += "B6\t"
                        soundPool.play(soundList[12], 1f, 1f, 0, 0, 1f)
                    }
                    R.id.btn_b7->{
                        note += "B7\t"
                        soundPool.play(soundList[13], 1f, 1f, 0, 0, 1f)
                    }

                    R.id.btn_c1->{
                        note += "C1\t"
                        soundPool.play(soundList[14], 1f, 1f, 0, 0, 1f)
                    }
                }
                // Refreshes the display after each key press, using the same format rule as the
                // initial text.
                tv_note.text ="${if(Global.format==1) note else NoteLyricUtil.switchFormat2(note)}｜"
            }
            true
        }
        v.findViewById<LinearLayout>(R.id.btn_a1).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_a2).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_a3).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_a4).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_a5).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_a6).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_a7).setOnTouchListener(onTouch)

        v.findViewById<LinearLayout>(R.id.btn_b1).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_b2).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_b3).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_b4).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_b5).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_b6).setOnTouchListener(onTouch)
        v.findViewById<LinearLayout>(R.id.btn_b7).setOnTouchListener(onTouch)

        v.findViewById<LinearLayout>(R.id.btn_c1).setOnTouchListener(onTouch)
        // Format 2 changes only the button labels. The buttons still append the same tokens, and
        // the display converts them with NoteLyricUtil.switchFormat2.
        if(Global.format==2) switchFormat2(v)
        v.findViewById<View>(R.id.btn_bank).setOnClickListener(onClick)
        v.findViewById<View>(R.id.btn_del).setOnClickListener(onClick)
        v.findViewById<View>(R.id.btn_next).setOnClickListener(onClick)
        v.findViewById<View>(R.id.tv_ok).setOnClickListener(onClick)
        v.findViewById<View>(R.id.btn_clear).setOnClickListener(onClick)
        v.findViewById<View>(R.id.v_add_line).setOnClickListener(onClick)
        v.findViewById<View>(R.id.iv_clear).setOnClickListener(onClick)

        noteDialog.show()
 
    }
    /**
     * Relabels the second and third button rows as B1..B5 and C1..C5. The listeners and tokens
     * tied to the button ids stay unchanged.
     */
    fun switchFormat2(v:View){
        v.findViewById<TextView>(R.id.tv_btn_21).text = "B1"
        v.findViewById<TextView>(R.id.tv_btn_22).text = "B2"
        v.findViewById<TextView>(R.id.tv_btn_23).text = "B3"
        v.findViewById<TextView>(R.id.tv_btn_24).text = "B4"
        v.findViewById<TextView>(R.id.tv_btn_25).text = "B5"
        v.findViewById<TextView>(R.id.tv_btn_31).text = "C1"
        v.findViewById<TextView>(R.id.tv_btn_32).text = "C2"
        v.findViewById<TextView>(R.id.tv_btn_33).text = "C3"
        v.findViewById<TextView>(R.id.tv_btn_34).text = "C4"
        v.findViewById<TextView>(R.id.tv_btn_35).text = "C5"
    }

    /**
     * No action is taken when a sample finishes loading. onTouch plays the ids returned by load in
     * onCreate without checking this status.
     */
    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
    }
}
