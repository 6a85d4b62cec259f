/*
 * Checks NoteLyricUtil's rules for lines and format 2, then drives the maker screens under
 * Robolectric. Screen tests put a MusicBean in place with store, set Global.format before opening
 * the activity, and work its views by id. Results are read from the views, from the activity's
 * list of lines and, after saving, from stored() or PreferencesUtil.
 */
package com.valroto.sky_music

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.widget.SeekBar
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valroto.sky_music.Bean.MusicBean
import com.valroto.sky_music.Forum.Maker.CreateMusicActivity
import com.valroto.sky_music.Forum.Maker.ScanMusicActivity
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.NoteLyricUtil
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.FMButton
import com.valroto.sky_music.View.IconButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** The rules the maker's screens rest on: lines, format 2, the note and lyric dialogs, the shown score. */
class MakerRulesTest : MakerBase() {
    @Test
    fun lineSplitsIntoNoteAndLyric() {
        val u = NoteLyricUtil
        fun parts(s: String) = listOf(u.getShowNote(s), u.getShowLyric(s))
        // The last caret splits note from lyric, so "a^b^c" keeps "a^b" as the note. Without a
        // caret the last newline splits. Text with neither is all lyric, so "la" has an empty
        // note.
        assertEquals(listOf("C1 A6", "la"), parts("C1 A6^la"))
        assertEquals(listOf("a^b", "c"), parts("a^b^c"))
        assertEquals(listOf("A1\nB2", "la"), parts("A1\nB2\nla"))
        assertEquals(listOf("", "la"), parts("la"))
        assertEquals(listOf("", ""), parts(""))
        // getNote and getLyric also drop every tab.
        assertEquals(listOf("A1B2", "你好"), listOf(u.getNote("A1\tB2^你\t好\t"), u.getLyric("A1\tB2^你\t好\t")))
    }

    @Test
    fun format2RenamesEachKeyOnce() {
        // Some outputs are also inputs: B1 becomes B3 while B3 becomes B5. Renaming one key after
        // another would therefore rename some keys twice. Here each key maps exactly once, for
        // example A6 to B1, B4 to C1 and C1 to C5.
        assertEquals("A1 A5 B1 B2 B3 B4 B5 C1 C2 C3 C4 C5",
            NoteLyricUtil.switchFormat2("A1 A5 A6 A7 B1 B2 B3 B4 B5 B6 B7 C1"))
    }

    @Test
    fun noteDialogEditsALineAndEditKeepsTheStyle() {
        // The values 4, 9f, 3 and 5 are checked after saving as bgPos, txtSize, txtDistance and
        // txtLineSpace.
        store(MusicBean("s", mutableListOf("A1\tB2^la", "x"), 4, 0.2f, "", 9f, 3, 5))
        Global.format = 2
        val a = open(CreateMusicActivity::class.java, 0)
        val rv = a.at<RecyclerView>(R.id.rv_list)
        rv.row(0).at<View>(R.id.tv_note).performClick(); settle()
        val d = dialog()
        val note = d.at<TextView>(R.id.tv_note)
        fun shown() = note.text.toString()
        // Format 2 shows B2 as B4. The trailing ｜ marks the place where btn_bank, btn_del and
        // btn_next act.
        assertEquals("A1\tB4\t｜", shown())
        assertEquals("C1", d.at<TextView>(R.id.b6).text.toString())
        assertEquals("la", d.at<EditText>(R.id.et_lyric).text.toString())
        clickIn(d, R.id.btn_bank); assertEquals("A1\tB4\t　\t｜", shown())
        clickIn(d, R.id.btn_del); assertEquals("A1\tB4\t｜", shown())
        clickIn(d, R.id.btn_del); assertEquals("A1\t｜", shown())
        // A second btn_next right after a line break adds nothing. btn_del removes the break
        // before it removes any key.
        clickIn(d, R.id.btn_next); clickIn(d, R.id.btn_next); assertEquals("A1\t\n｜", shown())
        clickIn(d, R.id.btn_del); assertEquals("A1\t｜", shown())
        clickIn(d, R.id.btn_next)
        d.press(R.id.btn_a6); assertEquals("A1\t\nB1\t｜", shown())
        d.at<EditText>(R.id.et_lyric).setText("你a")
        clickIn(d, R.id.tv_ok)
        // The key is saved under the format-1 name A6, although the dialog showed B1.
        assertEquals("A1\t\nA6^你\ta", a.list[0])
        rv.row(1).at<View>(R.id.tv_note).performClick(); settle()
        val d2 = dialog()
        clickIn(d2, R.id.btn_clear); clickIn(d2, R.id.iv_clear); clickIn(d2, R.id.tv_ok)
        assertEquals("", a.list[1])
        clickIn(a.root, R.id.tv_right_btn)
        // Saving drops the emptied second line and keeps the bean's style values unchanged.
        stored().single().let {
            assertEquals(listOf("A1\t\nA6^你\ta"), it.lyrics)
            assertEquals(listOf(4, 9, 3, 5), listOf(it.bgPos, it.txtSize.toInt(), it.txtDistance, it.txtLineSpace))
        }
    }

    @Test
    fun bulkLyricsLineMenuAndUnsavedExit() {
        val a = open(CreateMusicActivity::class.java)
        clickIn(a.root, R.id.tv_add_lyrics)
        val d = dialog()
        d.at<EditText>(R.id.et_lyric).setText(" ab cd，你好，，，C ")
        clickIn(d, R.id.tv_ok)
        assertEquals(listOf("ab　\tcd", "你\t好\t", "", "C"), a.list)
        val rv = a.at<RecyclerView>(R.id.rv_list)
        fun menu(row: Int, item: Int) {
            rv.row(row).at<View>(R.id.tv_note).performLongClick()
            val p = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(p).onMenuItemClickListener.onMenuItemClick(p.menu.findItem(item)); settle()
        }
        menu(3, R.id.add_up)
        menu(0, R.id.delete)
        menu(3, R.id.add_down)
        // The list starts as [ab, 你好, empty, C]. add_up on row 3 inserts a line above C, delete on
        // row 0 removes the first line, and add_down on row 3 then appends a line after C.
        assertEquals(listOf("你\t好\t", "", "", "C", ""), a.list)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Unsaved lines make back ask instead of finishing. tv_left then leaves without saving
        // anything.
        assertFalse(a.isFinishing)
        val ask = dialog()
        assertEquals(a.getString(R.string.warning_no_save), ask.at<TextView>(R.id.tv_title).text.toString())
        clickIn(ask, R.id.tv_left)
        assertTrue(a.isFinishing)
        assertEquals("", PreferencesUtil.getMusicList(app))
        val empty = open(CreateMusicActivity::class.java)
        clickIn(empty.root, R.id.iv_back)
        assertTrue(empty.isFinishing)
    }

    @Test
    fun buttonsWithTheirIconFromXmlTakeADotAndAColour() {
        store(MusicBean("s", mutableListOf("A1")))
        val share = open(ScanMusicActivity::class.java, 0).at<IconButton>(R.id.ib_share)
        share.showDot = true
        assertEquals(View.VISIBLE, share.at<View>(R.id.v_dot).visibility)
        val comment = View.inflate(app, R.layout.item_forum_music, null).at<FMButton>(R.id.v_comment)
        comment.textColor = R.color.black
        assertEquals(app.getColor(R.color.black), comment.tv_text.currentTextColor)
    }

    @Test
    fun shownScoreSpacingAndStyles() {
        store(MusicBean("s", mutableListOf("A1\tB2\tC1^la\t"), 1, 0.5f, "", 6f, 2, 8))
        Global.format = 2
        val a = open(ScanMusicActivity::class.java, 0)
        val tv = a.at<TextView>(R.id.tv_lyric)
        val text = tv.text as Spanned
        // txtDistance 2 puts two tabs after each key, and the lyric takes its own line. Format 2
        // shows B2 as B4 and C1 as C5.
        assertEquals("Å1\t\tB4\t\tC5\nla\t\t\n", text.toString())
        val styles = text.getSpans(0, text.length, StyleSpan::class.java)
            .map { listOf(text.getSpanStart(it), text.getSpanEnd(it), it.style) }.sortedBy { it[0] }
        // Offsets in "Å1\t\tB4\t\tC5": Å1 spans 0–2 and is plain, B4 spans 4–6 and is bold, C5
        // spans 8–10 and is bold italic. The tabs carry no style.
        assertEquals(listOf(listOf(0, 2, Typeface.NORMAL), listOf(4, 6, Typeface.BOLD), listOf(8, 10, Typeface.BOLD_ITALIC)), styles)
        assertEquals(listOf(16f, 18f), listOf(tv.textSize, a.at<TextView>(R.id.tv_music_name).textSize))
        assertEquals("字体大小：16", a.at<TextView>(R.id.tv_size).text.toString())
        // Moving the distance bar re-renders at once: four tabs now follow each key, and the label
        // follows too.
        a.at<SeekBar>(R.id.sb_distance).progress = 4
        assertEquals("Å1\t\t\t\tB4\t\t\t\tC5\nla\t\t\t\t\n", tv.text.toString())
        assertEquals("字间距：4", a.at<TextView>(R.id.tv_distance).text.toString())
    }
}
