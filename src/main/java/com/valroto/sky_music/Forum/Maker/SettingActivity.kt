package com.valroto.sky_music.Forum.Maker

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.NoteLyricUtil
import com.valroto.sky_music.Utils.PreferencesUtil

class SettingActivity: BasicActivity() {
    lateinit var tv_format1: TextView
    lateinit var tv_format2: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initBar("默认样式")
        tv_format1 = findViewById(R.id.tv_format1)
        tv_format2 = findViewById(R.id.tv_format2)
        tv_format1.setOnClickListener(this)
        tv_format2.setOnClickListener(this)
        // The bars get their starting progress from Global before the shared listener is attached
        // further down, so these assignments do not trigger it and do not redraw the preview.
        findViewById<SeekBar>(R.id.sb_size).progress = Global.txtSizeDef.toInt()
        findViewById<SeekBar>(R.id.sb_distance).progress = Global.txtDistanceDef
        findViewById<SeekBar>(R.id.sb_line_space).progress = Global.txtLineSpaceDef
        // The size label shows the stored value plus 10, the same offset showLyric adds to the
        // preview text size; progress 6 shows 16 and draws at 16.
        findViewById<TextView>(R.id.tv_size).text = String.format(getString(R.string.txt_size),Global.txtSizeDef.toInt() + 10)
        findViewById<TextView>(R.id.tv_distance).text = String.format(getString(R.string.txt_distance),Global.txtDistanceDef)
        findViewById<TextView>(R.id.tv_line_space).text = String.format(getString(R.string.txt_line_space),Global.txtLineSpaceDef)
        // One listener serves all three bars. Whichever bar moved, it reads every bar back into
        // Global, rewrites all three labels and redraws the preview, so the three values always
        // stay in step.
        val onChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Global.txtSizeDef = findViewById<SeekBar>(R.id.sb_size).progress.toFloat()
                Global.txtDistanceDef = findViewById<SeekBar>(R.id.sb_distance).progress
                Global.txtLineSpaceDef = findViewById<SeekBar>(R.id.sb_line_space).progress
                findViewById<TextView>(R.id.tv_size).text = String.format(getString(R.string.txt_size),Global.txtSizeDef.toInt() + 10)
                findViewById<TextView>(R.id.tv_distance).text = String.format(getString(R.string.txt_distance),Global.txtDistanceDef)
                findViewById<TextView>(R.id.tv_line_space).text = String.format(getString(R.string.txt_line_space),Global.txtLineSpaceDef)
                showLyric()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        }
        findViewById<SeekBar>(R.id.sb_size).setOnSeekBarChangeListener(onChangeListener)
        findViewById<SeekBar>(R.id.sb_distance).setOnSeekBarChangeListener(onChangeListener)
        findViewById<SeekBar>(R.id.sb_line_space).setOnSeekBarChangeListener(onChangeListener)
        // This call sets the format button backgrounds and draws the first preview from the
        // current Global values.
        refreshUI()
    }

    /**
     * Builds a fixed two-row sample of note codes and lyric characters and styles it with the
     * current Global size, spacing, distance and format.
     */
    fun showLyric() {
        findViewById<TextView>(R.id.tv_lyric).textSize = Global.txtSizeDef + 10
        // The line spacing value is passed as extra space added to each line, with the multiplier
        // left at 1.
        findViewById<TextView>(R.id.tv_lyric).setLineSpacing(Global.txtLineSpaceDef.toFloat(),1f)
        var lyric = ""
        lyric += "A6\tB1\tB1\tB1\tA4\tA4"
        lyric += "\n"
        lyric += "把\t昨\t天\t都\t作\t废\t"
        lyric += "\n"
        lyric += "A5\tA5\tB3\tB2\tB2\tB1\tB1"
        lyric += "\n"
        lyric += "现\t在\t你\t在\t我\t眼\t前\t"
        // The distance value sets how many tabs separate tokens. A value of 0 removes them, and 2
        // to 4 repeat each tab, so at 3 "A6\tB1" becomes "A6\t\t\tB1". Any other value keeps
        // single tabs.
        when (Global.txtDistanceDef) {
            0 -> lyric = lyric.replace("\t","")
            2 -> lyric = lyric.replace("\t","\t\t")
            3 -> lyric = lyric.replace("\t","\t\t\t")
            4 -> lyric = lyric.replace("\t","\t\t\t\t")
        }
        // Formats other than 1 are rewritten by switchFormat2 before the substitutions below. The
        // sample itself has no '^', so the newline substitution only affects that rewritten text.
        if (Global.format != 1) lyric = NoteLyricUtil.switchFormat2(lyric)
        lyric = lyric.replace("A","Å")
        lyric = lyric.replace("^","\n")
        val spannableString = SpannableString(lyric)
        // Each marker letter starts a two-character span that covers the letter and the digit
        // after it. 'Å' stays normal, 'B' becomes bold and 'C' becomes bold italic, so "B1" at
        // index 3 is bolded over 3 to 5.
        for ((i,c) in lyric.withIndex()) {
            when (c) {
                'Å' -> spannableString.setSpan(StyleSpan(Typeface.NORMAL),i,i + 2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                'B' -> spannableString.setSpan(StyleSpan(Typeface.BOLD),i,i + 2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                'C' -> spannableString.setSpan(StyleSpan(Typeface.BOLD_ITALIC),i,i + 2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        findViewById<TextView>(R.id.tv_lyric).text = spannableString
    }

    /**
     * Either format button stores its format in Global and then redraws both the highlights and
     * the preview.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_format1 -> {
                Global.format = 1
                refreshUI()
            }
            R.id.tv_format2 -> {
                Global.format = 2
                refreshUI()
            }
        }
    }

    fun refreshUI() {
        // Only the button whose number matches Global.format gets the chosen border. The other
        // gets the plain one.
        tv_format1.background = if (Global.format == 1) getDrawable(R.drawable.border_choose_bg) else getDrawable(R.drawable.border_bg)
        tv_format2.background = if (Global.format == 2) getDrawable(R.drawable.border_choose_bg) else getDrawable(R.drawable.border_bg)
        showLyric()
    }

    override fun onDestroy() {
        // The settings are written to preferences only here, so until the activity is destroyed
        // the changes live only in Global.
        PreferencesUtil.putInt(this,"format",Global.format)
        PreferencesUtil.putFloat(this,"txtSizeDef", Global.txtSizeDef)
        PreferencesUtil.putInt(this,"txtDistanceDef",Global.txtDistanceDef)
        PreferencesUtil.putInt(this,"txtLineSpaceDef",Global.txtLineSpaceDef)
        super.onDestroy()
    }

}
