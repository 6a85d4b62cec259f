/*
 * Tests the maker tab, where scores live on the device: the local list, the note keyboard that
 * writes a score, the viewer with its style, watermark and background, practice mode, default
 * style settings and cloud backup. MakerBase keeps Global.userData and the MUSIC_LIST preference
 * in step. store writes both, and stored reads the preference back, so a test can seed scores and
 * then check what a screen persisted. Screens find their score through the pos extra that open
 * passes. Album answers the viewer's album pick with a one-column cursor.
 */
package com.valroto.sky_music

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valroto.sky_music.Bean.MusicBean
import com.valroto.sky_music.Bean.UserData
import com.valroto.sky_music.Forum.ForumActivity
import com.valroto.sky_music.Forum.Maker.BackUpActivity
import com.valroto.sky_music.Forum.Maker.CreateMusicActivity
import com.valroto.sky_music.Forum.Maker.PracticeActivity
import com.valroto.sky_music.Forum.Maker.ScanMusicActivity
import com.valroto.sky_music.Forum.Maker.SettingActivity
import com.valroto.sky_music.Forum.MakerFragment
import com.valroto.sky_music.Forum.User.UploadMusicActivity
import com.valroto.sky_music.Utils.Constants
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Maker tab: store, screens and dialogs shared by the maker tests. */
abstract class MakerBase : AppTest() {
    @Before
    fun resetMaker() {
        // Every test starts with no scores, format 1, text size 6, distance 1 and line space 8,
        // because these globals outlive a test.
        Global.userData = UserData(ArrayList())
        Global.format = 1; Global.txtSizeDef = 6f; Global.txtDistanceDef = 1; Global.txtLineSpaceDef = 8
    }

    /**
     * Seeds the scores in memory and, as Gson JSON, in preferences, so a screen reading either one
     * sees the same list.
     */
    fun store(vararg beans: MusicBean) {
        Global.userData = UserData(beans.toMutableList())
        PreferencesUtil.putString(app, PreferencesUtil.MUSIC_LIST, Gson().toJson(Global.userData))
    }

    /**
     * Parses the list back from preferences, so it shows what a screen saved rather than what is
     * in memory.
     */
    fun stored(): List<MusicBean> = Gson().fromJson(PreferencesUtil.getMusicList(app), UserData::class.java).musicBeans

    /**
     * Builds the screen with the pos extra (-1 unless given) and settles posted work before
     * handing the screen back.
     */
    fun <T : Activity> open(c: Class<T>, pos: Int = -1): T =
        Robolectric.buildActivity(c, Intent(app, c).putExtra("pos", pos)).setup().get().also { settle() }

    /**
     * The latest dialog's decor view, read after settling. It throws when no dialog exists.
     */
    fun dialog(): View = ShadowDialog.getLatestDialog().also { settle() }.window!!.decorView

    fun clickIn(d: View, id: Int) { d.findViewById<View>(id)!!.performClick(); settle() }

    /**
     * Clicks row i of the menu list in the latest dialog.
     */
    fun clickMenu(i: Int) { dialog().at<RecyclerView>(R.id.rv_menu).getChildAt(i).performClick(); settle() }

    val Activity.root: View get() = window.decorView

    fun View.row(i: Int): View = (this as RecyclerView).getChildAt(i)

    /**
     * Sends only an ACTION_DOWN to each key, enough for the keys these tests press. It settles
     * after each key so their effects land in order.
     */
    fun View.press(vararg ids: Int) = ids.forEach {
        findViewById<View>(it)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        settle()
    }

    /**
     * Pops the next started intent and checks it targets c. It fails if nothing was started.
     */
    fun next(a: Activity, c: Class<*>): Intent =
        shadowOf(a).nextStartedActivity.also { assertEquals(c.name, it.component!!.className) }
}

class MakerJobsTest : MakerBase() {
    private fun names(rv: RecyclerView) =
        (0 until rv.childCount).map { rv.row(it).at<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun localScoresSortOpenDeleteAndPlaceholder() {
        // Stored order is old, new, and the list shows the same order until sorting.
        store(MusicBean("old", mutableListOf()), MusicBean("new", mutableListOf()))
        val forum = Robolectric.buildActivity(ForumActivity::class.java).setup().get()
        forum.at<View>(R.id.ib_maker).performClick(); settle()
        val root = forum.supportFragmentManager.fragments.first { it is MakerFragment }.requireView()
        val rv = root.at<RecyclerView>(R.id.rv_list)
        assertEquals(listOf("old", "new"), names(rv))
        // The add and setting icons only start their screens; the intents are checked and dropped.
        clickIn(root, R.id.iv_add); next(forum, CreateMusicActivity::class.java)
        clickIn(root, R.id.iv_setting); next(forum, SettingActivity::class.java)
        // Sort menu item 1 reverses the shown order to new, old.
        clickIn(root, R.id.iv_sort); clickMenu(1)
        assertEquals(listOf("new", "old"), names(rv))
        rv.row(0).at<View>(R.id.tv_name).performClick()
        // After the sort, the first row passes pos 1, the score's place in the stored list rather
        // than its place on screen.
        assertEquals(1, next(forum, ScanMusicActivity::class.java).getIntExtra("pos", -1))
        // The left dialog button cancels the delete. The right one removes the row both from the
        // list and from preferences.
        rv.row(1).at<View>(R.id.ll_del).performClick(); clickIn(dialog(), R.id.tv_left)
        assertEquals(2, rv.childCount)
        rv.row(1).at<View>(R.id.ll_del).performClick(); clickIn(dialog(), R.id.tv_right)
        assertEquals(listOf("new"), names(rv))
        assertEquals(listOf("new"), stored().map { it.musicName })
        assertEquals(View.GONE, root.at<View>(R.id.ll_no_music).visibility)
        rv.row(0).at<View>(R.id.ll_del).performClick(); clickIn(dialog(), R.id.tv_right)
        // Deleting the last score shows the empty-list placeholder.
        assertEquals(View.VISIBLE, root.at<View>(R.id.ll_no_music).visibility)
        assertTrue(stored().isEmpty())
    }

    @Test
    fun earlierMakerScreenShowsItsEmptyHint() {
        // With no stored scores, MakerActivity shows the same empty hint.
        val a = Robolectric.buildActivity(MakerActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, a.at<View>(R.id.ll_no_music).visibility)
    }

    @Test
    fun createScoreWithNoteKeyboardAndSave() {
        val a = open(CreateMusicActivity::class.java)
        // Saving without a name toasts input_music_name and keeps the screen open.
        clickIn(a.root, R.id.tv_right_btn)
        assertEquals(a.getString(R.string.input_music_name), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.at<EditText>(R.id.et_music_name).setText("Song")
        clickIn(a.root, R.id.tv_add_lyric)
        val d = dialog()
        // All fifteen keys pressed in order. Each adds its upper-case name plus a tab, and the
        // note line ends with the ｜ mark.
        val keys = "a1 a2 a3 a4 a5 a6 a7 b1 b2 b3 b4 b5 b6 b7 c1".split(" ")
        fun id(type: String, name: String) = a.resources.getIdentifier(name, type, a.packageName)
        d.press(*keys.map { id("id", "btn_$it") }.toIntArray())
        assertEquals(keys.joinToString("") { it.uppercase() + "\t" } + "｜", d.at<TextView>(R.id.tv_note).text.toString())
        // Each key also plays the raw tone with the same name.
        keys.forEach { assertTrue(it, shadowOf(a.soundPool).wasResourcePlayed(id("raw", it))) }
        // Clearing empties the note line. A1 then C1 with the lyric la make the one line that gets
        // saved.
        clickIn(d, R.id.btn_clear); d.press(R.id.btn_a1, R.id.btn_c1)
        d.at<EditText>(R.id.et_lyric).setText("la")
        clickIn(d, R.id.tv_ok)
        clickIn(a.root, R.id.tv_right_btn)
        // Saving a new score opens the viewer at pos 0 and finishes the editor. The line is kept
        // as notes, a caret, then the lyric: A1\tC1^la.
        assertEquals(0, next(a, ScanMusicActivity::class.java).getIntExtra("pos", -1))
        assertTrue(a.isFinishing)
        assertEquals(listOf("A1\tC1^la"), stored().single { it.musicName == "Song" }.lyrics)
    }

    @Test
    fun viewScoreStyleWatermarkImageUploadEditPractise() {
        store(MusicBean("Song", mutableListOf("A1\tB2^la")))
        val c = Robolectric.buildActivity(ScanMusicActivity::class.java,
            Intent(app, ScanMusicActivity::class.java).putExtra("pos", 0)).setup()
        val a = c.get(); settle()
        val root = a.root
        val lyric = a.at<TextView>(R.id.tv_lyric)
        // The stored line A1\tB2^la shows as the notes over the lyric, with A drawn as Å.
        assertEquals("Å1\tB2\nla\n", lyric.text.toString())
        clickIn(root, R.id.ib_theme)
        // Background item 2 sets the yellow backdrop and the yellow text colour.
        a.at<RecyclerView>(R.id.rv_bg_list).row(2).performClick()
        assertEquals(a.getColor(R.color.color_yellow_bg), (a.at<View>(R.id.v_black_bg).background as ColorDrawable).color)
        assertEquals(a.getColor(R.color.color_yellow_txt), lyric.currentTextColor)
        a.at<SeekBar>(R.id.sb_bg_alpha).progress = 30
        // Alpha progress 30 becomes 0.3 on the backdrop.
        assertEquals(0.3f, a.at<View>(R.id.v_black_bg).alpha, 0.001f)
        a.at<SeekBar>(R.id.sb_size).progress = 10
        a.at<SeekBar>(R.id.sb_distance).progress = 0
        a.at<SeekBar>(R.id.sb_line_space).progress = 20
        // Size progress 10 gives text size 20, and 8 gives 18 in the settings test, so size =
        // progress + 10 fits both. Line-space 20 adds 20, and distance 0 drops the tab between
        // notes.
        assertEquals(20f, lyric.textSize, 0.01f)
        assertEquals(20f, lyric.lineSpacingExtra, 0.01f)
        assertEquals("Å1B2\nla\n", lyric.text.toString())
        a.at<SeekBar>(R.id.sb_water_num).progress = 5
        a.at<SeekBar>(R.id.sb_water_size).progress = 4
        a.at<SeekBar>(R.id.sb_water_alpha).progress = 30
        a.at<Switch>(R.id.sw_water).isChecked = true
        a.at<EditText>(R.id.et_water).setText("mark")
        val water = a.at<ViewGroup>(R.id.fl_water)
        // Watermark count 5 puts five labels in fl_water. Size 4 gives text size 14, and alpha 30
        // gives 0.3.
        assertEquals(5, water.childCount)
        (water.getChildAt(0) as TextView).let {
            assertEquals(listOf("mark", 14f, 0.3f), listOf(it.text.toString(), it.textSize, it.alpha))
        }
        // Pausing saves the style into the score: bgPos 2, size 10, distance 0, line space 20.
        c.pause()
        stored().single().let { assertEquals(listOf(2, 10, 0, 20), listOf(it.bgPos, it.txtSize.toInt(), it.txtDistance, it.txtLineSpace)) }
        c.resume(); settle()
        clickIn(root, R.id.ib_theme)
        // Background item 0 asks for an album picture with ACTION_PICK.
        a.at<RecyclerView>(R.id.rv_bg_list).row(0).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Album is registered under the authority that the result URIs name, so the viewer's query
        // reaches it.
        Robolectric.buildContentProvider(Album::class.java).create(ProviderInfo().apply { authority = "album" })
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://album/0")))
        assertEquals("", Global.userData.musicBeans[0].imgPath) // a picture without a path leaves the background
        // Picture 1 has a row, so its path is stored and the backdrop colour turns black.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://album/1")))
        assertEquals("/pics/sky.png", Global.userData.musicBeans[0].imgPath)
        assertEquals(a.getColor(R.color.black), (a.at<View>(R.id.v_black_bg).background as ColorDrawable).color)

        // Share menu item 1 saves the rendered score as Song.jpg under Constants.storePath.
        clickIn(root, R.id.ib_share); clickMenu(1)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(File(Constants.storePath, "Song.jpg").exists())
        // Item 0 starts the upload screen. Once logged in, it opens with the score's name and the
        // saved picture as its only image.
        clickIn(root, R.id.ib_share); clickMenu(0)
        logIn()
        val up = Robolectric.buildActivity(UploadMusicActivity::class.java, next(a, UploadMusicActivity::class.java)).setup().get()
        assertEquals("Song", up.at<EditText>(R.id.et_music_name).text.toString())
        assertEquals(listOf(File(Constants.storePath, "Song.jpg").absolutePath), up.imagesPath)
        clickIn(root, R.id.ib_edit)
        assertEquals(0, next(a, CreateMusicActivity::class.java).getIntExtra("pos", -1))
        clickIn(root, R.id.ib_practice)
        assertEquals(0, next(a, PracticeActivity::class.java).getIntExtra("pos", -1))
        // After destroy, the picture path stays saved, and a reopened viewer restores the
        // watermark. Switching the watermark off removes every label.
        c.pause().stop().destroy()
        assertEquals("/pics/sky.png", stored().single().imgPath)
        val again = open(ScanMusicActivity::class.java, 0)
        assertEquals(5, again.at<ViewGroup>(R.id.fl_water).childCount)
        assertEquals("mark", again.at<EditText>(R.id.et_water).text.toString())
        again.at<Switch>(R.id.sw_water).isChecked = false
        assertEquals(0, again.at<ViewGroup>(R.id.fl_water).childCount)
    }

    @Test
    fun practiseFollowsNotesMarksLinesAndOffersGoOn() {
        // Two lines: A1 A2, then B1 and C1 with a line break among the notes. Format 2 is set
        // before the screen opens.
        store(MusicBean("Song", mutableListOf("A1\tA2^la", "B1\t\nC1^x")))
        Global.format = 2
        val a = open(PracticeActivity::class.java, 0)
        assertEquals("C1", a.at<TextView>(R.id.tv_c1).text.toString())
        val rv = a.at<RecyclerView>(R.id.rv_list)
        fun mark(i: Int) = shadowOf((rv.row(i).at<ImageView>(R.id.iv_status)).drawable).createdFromResId
        a.root.press(R.id.btn_a1, R.id.btn_a2)
        assertEquals(R.mipmap.ic_ok, mark(0))
        a.root.press(R.id.btn_a3)
        assertEquals(R.mipmap.ic_error, mark(1))
        a.root.press(R.id.btn_b1, R.id.btn_c1)
        val done = dialog()
        assertEquals(a.getString(R.string.practice_done), done.at<TextView>(R.id.tv_title).text.toString())
        clickIn(done, R.id.tv_right)
        assertEquals(0, a.adapter.playPos)
        a.root.press(R.id.btn_a1, R.id.btn_a2, R.id.btn_b1, R.id.btn_c1)
        // The second time, the left button ends practice and closes the screen.
        clickIn(dialog(), R.id.tv_left)
        assertTrue(a.isFinishing)
    }

    @Test
    fun defaultStyleSettingsAreKeptAndUsedByNewScores() {
        val c = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val a = c.get()
        // Format 2 with size 8, distance 0 and line space 12 gives a preview beginning
        // B1B3B3B3Å4Å4, with no tabs and size 18.
        clickIn(a.root, R.id.tv_format2)
        a.at<SeekBar>(R.id.sb_size).progress = 8
        a.at<SeekBar>(R.id.sb_distance).progress = 0
        a.at<SeekBar>(R.id.sb_line_space).progress = 12
        val preview = a.at<TextView>(R.id.tv_lyric)
        assertTrue(preview.text.startsWith("B1B3B3B3Å4Å4\n"))
        assertEquals(18f, preview.textSize, 0.01f)
        // The defaults outlive both the settings screen and resetMaker. Once the forum screen has
        // started, a new score takes size 8, distance 0 and line space 12, and Global.format is 2
        // again.
        c.pause().stop().destroy()
        resetMaker()
        val forum = Robolectric.buildActivity(ForumActivity::class.java).setup().get()
        forum.at<View>(R.id.ib_maker).performClick(); settle()
        val create = open(CreateMusicActivity::class.java)
        create.at<EditText>(R.id.et_music_name).setText("New")
        clickIn(create.root, R.id.tv_right_btn)
        stored().single().let { assertEquals(listOf(8, 0, 12), listOf(it.txtSize.toInt(), it.txtDistance, it.txtLineSpace)) }
        assertEquals(2, Global.format)
    }

    @Test
    fun cloudBackupRestoreAndAutoBackup() {
        val forum = Robolectric.buildActivity(ForumActivity::class.java).setup().get()
        forum.at<View>(R.id.ib_maker).performClick(); settle()
        // The cloud icon needs a login: logged out it toasts, logged in it opens BackUpActivity.
        clickIn(forum.root, R.id.iv_cloud)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        val token = logIn()
        clickIn(forum.root, R.id.iv_cloud)
        next(forum, BackUpActivity::class.java)

        val a = open(BackUpActivity::class.java)
        val time = a.at<TextView>(R.id.tv_json_time)
        // Before any backup, the time label shows its no-backup text.
        assertEquals("暂无备份", time.text.toString())
        clickIn(a.root, R.id.ll_back_up); clickIn(dialog(), R.id.tv_right) // nothing stored: an empty backup
        waitFor { ShadowToast.getTextOfLatestToast() == "数据已备份至云端" }
        // Restoring right after an empty backup reports that the cloud holds nothing.
        clickIn(a.root, R.id.ll_restore); clickIn(dialog(), R.id.tv_right)
        waitFor { ShadowToast.getTextOfLatestToast() == "云端数据为空" }
        store(MusicBean("mine", mutableListOf("A1^a")))
        clickIn(a.root, R.id.ll_back_up); clickIn(dialog(), R.id.tv_right)
        waitFor { ShadowToast.getTextOfLatestToast() == "数据已备份至云端" }
        // The time label updates, and the server holds exactly the local MUSIC_LIST string.
        assertEquals("备份时间：刚刚", time.text.toString())
        val cloud = PreferencesUtil.getMusicList(app)
        assertEquals(cloud, call("/api/user/getMusicJson", token).get("data").asString)

        store(MusicBean("other", mutableListOf()))
        // Restore replaces the local list holding other with the backed-up one, then finishes the
        // screen.
        clickIn(a.root, R.id.ll_restore); clickIn(dialog(), R.id.tv_right)
        waitFor { a.isFinishing }
        assertEquals(cloud, PreferencesUtil.getMusicList(app))
        assertEquals("mine", Global.userData.musicBeans.single().musicName)

        val b = open(BackUpActivity::class.java)
        assertTrue(b.at<TextView>(R.id.tv_json_time).text.startsWith("备份时间："))
        // With auto backup on, saving a new score sends it to the cloud with no manual backup.
        b.at<Switch>(R.id.sw_auto_backup).isChecked = true
        val create = open(CreateMusicActivity::class.java)
        create.at<EditText>(R.id.et_music_name).setText("auto")
        clickIn(create.root, R.id.tv_right_btn)
        waitFor { call("/api/user/getMusicJson", token).get("data").asString.contains("auto") }
    }
}

/** The album's picture, as the gallery's provider answers a pick; picture 0 has no row. */
class Album : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returns a cursor with the requested columns. Picture 0 gets no row; any other picture gets
     * one row holding /pics/sky.png, which needs a single requested column.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(p).apply { if (uri.lastPathSegment != "0") addRow(arrayOf<Any>("/pics/sky.png")) }
    /**
     * The pick only queries, so the remaining methods answer nothing and change nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
