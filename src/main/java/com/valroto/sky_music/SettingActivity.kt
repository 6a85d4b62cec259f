/*
 * Lets the user tune lyric text size, cell spacing and line spacing with three SeekBars, and
 * choose between two note formats. Each change is written straight into Global, so a sample lyric
 * preview redraws at once. Any bar change copies all three bars into Global, updates the three
 * labels and calls showLyric. Format taps set Global.format and go through refreshUI, which
 * restyles both buttons and redraws the preview. Values reach preferences only in onDestroy, so
 * until then Global holds the unsaved state.
 */
package com.valroto.sky_music

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.NoteLyricUtil
import com.valroto.sky_music.Utils.PreferencesUtil

/**
 * 设置页面
 * 设置在页面销毁时保存，并实时预览效果
 */
class SettingActivity : BasicActivity() {
    lateinit var tv_format1:TextView
    lateinit var tv_format2:TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        initBar(getString(R.string.setting))
        tv_format1=findViewById<TextView>(R.id.tv_format1)
        tv_format2=findViewById<TextView>(R.id.tv_format2)
        tv_format1.setOnClickListener(this)
        tv_format2.setOnClickListener(this)

        val sb_size=findViewById<SeekBar>(R.id.sb_size)
        // The bars are seeded from Global before the listener is attached, so these assignments
        // are not written back through onProgressChanged.
        sb_size.progress=Global.txtSizeDef.toInt()
        val sb_distance=findViewById<SeekBar>(R.id.sb_distance)
        sb_distance.progress=Global.txtDistanceDef
        val sb_line_space=findViewById<SeekBar>(R.id.sb_line_space)
        sb_line_space.progress=Global.txtLineSpaceDef
        // The label shows progress plus 10, matching the +10 applied to the preview text size. For
        // example, progress 6 is shown and applied as 16.
        findViewById<TextView>(R.id.tv_size).text=String.format(getString(R.string.txt_size),Global.txtSizeDef.toInt()+10)
        findViewById<TextView>(R.id.tv_distance).text=String.format(getString(R.string.txt_distance),Global.txtDistanceDef)
        findViewById<TextView>(R.id.tv_line_space).text=String.format(getString(R.string.txt_line_space),Global.txtLineSpaceDef)

        val seekBarListener=object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // All three values are re-read from their bars whatever bar moved, so one shared
                // listener keeps Global in step with the whole screen.
                Global.txtSizeDef=findViewById<SeekBar>(R.id.sb_size).progress.toFloat()
                Global.txtDistanceDef=findViewById<SeekBar>(R.id.sb_distance).progress
                Global.txtLineSpaceDef=findViewById<SeekBar>(R.id.sb_line_space).progress
                findViewById<TextView>(R.id.tv_size).text=String.format(getString(R.string.txt_size),Global.txtSizeDef.toInt()+10)
                findViewById<TextView>(R.id.tv_distance).text=String.format(getString(R.string.txt_distance),Global.txtDistanceDef)
                findViewById<TextView>(R.id.tv_line_space).text=String.format(getString(R.string.txt_line_space),Global.txtLineSpaceDef)
                showLyric()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        }
        findViewById<SeekBar>(R.id.sb_size).setOnSeekBarChangeListener(seekBarListener)
        findViewById<SeekBar>(R.id.sb_distance).setOnSeekBarChangeListener(seekBarListener)
        findViewById<SeekBar>(R.id.sb_line_space).setOnSeekBarChangeListener(seekBarListener)

        refreshUI()
    }
    fun showLyric(){
        findViewById<TextView>(R.id.tv_lyric).setTextSize(Global.txtSizeDef+10)
        findViewById<TextView>(R.id.tv_lyric).setLineSpacing(Global.txtLineSpaceDef.toFloat(),1.0f)

        // A fixed preview sample: two tab-separated note rows, each followed by its lyric row.
        var lrcdata="A6\tB1\tB1\tB1\tA4\tA4\n把\t昨\t天\t都\t作\t废\t\nA5\tA5\tB3\tB2\tB2\tB1\tB1\n现\t在\t你\t在\t我\t眼\t前\t"

        // txtDistanceDef sets the number of tabs between cells. A value of 0 removes them, 2 to 4
        // repeat the tab that many times, and 1 or any other value leaves single tabs. For
        // example, 3 turns "A6\tB1" into "A6\t\t\tB1".
        when(Global.txtDistanceDef){
            0->{
                lrcdata=lrcdata.replace("\t","")
            }
            2->{
                lrcdata=lrcdata.replace("\t","\t\t")
            }
            3->{
                lrcdata=lrcdata.replace("\t","\t\t\t")
            }
            4->{
                lrcdata=lrcdata.replace("\t","\t\t\t\t")
            }
        }
        // Format 1 previews the raw sample; any other value converts it through
        // NoteLyricUtil.switchFormat2 first.
        if(Global.format!=1){
            lrcdata=NoteLyricUtil.switchFormat2(lrcdata)
        }
        // 'A' becomes 'Å' so the span loop below can match it, and '^' marks become line breaks.
        lrcdata=lrcdata
            .replace("A","Å")
            .replace("^","\n")
        val spannableString:SpannableString= SpannableString(lrcdata)
        //按音符前缀设置其与后一位的字体样式，〇设为透明
        for (i in 0 ..lrcdata.length-1){
            when(lrcdata[i]){
                'C'->{
                    spannableString.setSpan(StyleSpan(Typeface.BOLD_ITALIC), i,i+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                'B'->{
                    spannableString.setSpan(StyleSpan(Typeface.BOLD), i,i+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                'Å'->{
                    spannableString.setSpan(StyleSpan(Typeface.NORMAL), i,i+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                '〇'->{
                    spannableString.setSpan(ForegroundColorSpan(getResources().getColor(R.color.transparent)), i,i+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
        findViewById<TextView>(R.id.tv_lyric).text = spannableString
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_format1->{
                Global.format=1
                refreshUI()
            }
            R.id.tv_format2->{
                Global.format=2
                refreshUI()
            }
        }
    }
    fun refreshUI(){
        // Exactly one button gets the chosen border while format is 1 or 2; for any other value
        // both stay plain.
        tv_format1.background=if(Global.format==1){getDrawable(R.drawable.border_choose_bg)}else{getDrawable(R.drawable.border_bg)}
        tv_format2.background=if(Global.format==2){getDrawable(R.drawable.border_choose_bg)}else{getDrawable(R.drawable.border_bg)}
        showLyric()
    }
    override fun onDestroy() {
        // This is the only place the settings are saved, after all live edits, under keys named
        // after the Global fields.
        PreferencesUtil.putInt(this,"format",Global.format)
        PreferencesUtil.putFloat(this,"txtSizeDef",Global.txtSizeDef)
        PreferencesUtil.putInt(this,"txtDistanceDef",Global.txtDistanceDef)
        PreferencesUtil.putInt(this,"txtLineSpaceDef",Global.txtLineSpaceDef)
        super.onDestroy()
    }

}
