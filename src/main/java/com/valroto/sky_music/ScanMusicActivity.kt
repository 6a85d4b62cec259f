/*
 * Shows one saved score from Global.userData.musicBeans, picked by the "pos" intent extra, and
 * lets the user restyle, share, save, edit, delete or practise it. onResume copies the stored
 * entry into musicBean, applies its background and text settings, and draws the lyrics through
 * showLyric. The seek bars, background list, album picker and menu dialog then change only
 * musicBean and the views. onPause writes musicBean back at pos and saves the whole user data as
 * JSON, so changes made on this screen are kept once it leaves the foreground. Drawer buttons
 * arrive in onClick(View), and the share dialog's rows arrive in onClick(Int, View).
 */
package com.valroto.sky_music

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valroto.sky_music.Adapter.BgAdapter
import com.valroto.sky_music.Adapter.LyricAdapter
import com.valroto.sky_music.Adapter.MenuAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.MusicBean
import com.valroto.sky_music.Utils.ChoosePictureUtils
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.ImageUtil
import com.valroto.sky_music.Utils.KeyBoard
import com.valroto.sky_music.Utils.NoteLyricUtil
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.CustomDialog
import com.valroto.sky_music.View.MenuDialog
import com.valroto.sky_music.View.MyDialog
import com.google.gson.Gson

/**
 * Listens to both adapters. Share-dialog rows arrive in onClick(Int, View), and note clicks are
 * ignored because onNoteClick is empty.
 */
class ScanMusicActivity : BasicActivity(), LyricAdapter.OnItemClickListener, MenuAdapter.OnItemClickListener {
    /**
     * Index into Global.userData.musicBeans for the score being shown. It is -1 before onCreate
     * reads the extra and again after delete(), which is the state onPause checks.
     */
    var pos = -1
    lateinit var tv_music_name: TextView
    lateinit var tv_lyric: TextView
    lateinit var ll_music: LinearLayout
    lateinit var ll_code: LinearLayout
    lateinit var ll_music_and_code: LinearLayout
    lateinit var cl_music: ConstraintLayout
    lateinit var dl_main: DrawerLayout
    lateinit var v_black_bg: View
    lateinit var iv_bg: ImageView
    lateinit var iv_water_note: ImageView
    lateinit var sb_bg_alpha: SeekBar
    lateinit var tv_bg_alpha: TextView
    lateinit var ll_theme_choose: LinearLayout
    lateinit var ll_txt_setting: LinearLayout
    lateinit var rv_bg_list: RecyclerView
    /**
     * Working copy of the stored entry, rebuilt in every onResume. Every setting change lands here
     * first and reaches Global.userData only in onPause.
     */
    lateinit var musicBean: MusicBean
    /**
     * Lyric lines taken from musicBean.lyrics in onResume. showLyric, shareText and inputCatalog
     * all read this list rather than the bean.
     */
    lateinit var list: MutableList<String>
    lateinit var shareDialog: MenuDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_music)
        addSystemBar()
        initBar(getString(R.string.scan_music))
        tv_music_name = findViewById(R.id.tv_music_name)
        tv_lyric = findViewById(R.id.tv_lyric)
        ll_music = findViewById(R.id.ll_music)
        ll_code = findViewById(R.id.ll_code)
        ll_music_and_code = findViewById(R.id.ll_music_and_code)
        cl_music = findViewById(R.id.cl_music)
        dl_main = findViewById(R.id.dl_main)
        iv_bg = findViewById(R.id.iv_bg)
        v_black_bg = findViewById(R.id.v_black_bg)
        iv_water_note = findViewById(R.id.iv_water_note)
        tv_bg_alpha = findViewById(R.id.tv_bg_alpha)
        sb_bg_alpha = findViewById(R.id.sb_bg_alpha)
        // Progress is read as a percentage of black overlay opacity. For example, progress 40
        // stores blackBgAlpha 0.4 and dims the background to 40%, while the label shows the raw
        // 40.
        sb_bg_alpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_bg_alpha.text = getString(R.string.bg_light_value) + sb_bg_alpha.progress
                musicBean.blackBgAlpha = sb_bg_alpha.progress.toFloat() / 100
                v_black_bg.alpha = musicBean.blackBgAlpha
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Applied before the pos check, from the "showCode" preference, which defaults to true.
        showCode(PreferencesUtil.getBoolean(this, "showCode", true))
        pos = intent.getIntExtra("pos", -1)
        // An out-of-range or missing pos closes the screen at once. The return keeps the listeners
        // and dialog from being set up, and onResume, which indexes the list with pos, is not
        // reached after finish() in onCreate.
        if (pos < 0 || pos >= Global.userData.musicBeans.size) {
            finish()
            return
        }
        findViewById<View>(R.id.iv_menu).setOnClickListener(this)
        findViewById<View>(R.id.ll_share).setOnClickListener(this)
        findViewById<View>(R.id.ll_txt).setOnClickListener(this)
        findViewById<View>(R.id.ll_theme).setOnClickListener(this)
        findViewById<View>(R.id.ll_picture).setOnClickListener(this)
        findViewById<View>(R.id.ll_edit).setOnClickListener(this)
        findViewById<View>(R.id.ll_delete).setOnClickListener(this)
        findViewById<View>(R.id.ll_practice).setOnClickListener(this)
        findViewById<View>(R.id.v_theme_bank).setOnClickListener(this)
        findViewById<View>(R.id.v_txt_bank).setOnClickListener(this)
        checkPermission()
        ll_theme_choose = findViewById(R.id.ll_theme_choose)
        ll_txt_setting = findViewById(R.id.ll_txt_setting)
        rv_bg_list = findViewById(R.id.rv_bg_list)
        // The three rows, in order, are text share, image share and save image. onClick(Int, View)
        // maps their positions 0, 1 and 2 to those actions.
        shareDialog = MenuDialog(this).setFilter(this, "以文字的形式分享", "以图片的形式分享", "保存为图片")
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt from the stored entry on every resume, so the screen shows whatever that entry
        // holds when the activity comes back, for example after CreateMusicActivity.
        musicBean = MusicBean(Global.userData.musicBeans[pos].musicName, Global.userData.musicBeans[pos].lyrics, Global.userData.musicBeans[pos].bgPos, Global.userData.musicBeans[pos].blackBgAlpha, Global.userData.musicBeans[pos].imgPath, Global.userData.musicBeans[pos].txtSize, Global.userData.musicBeans[pos].txtDistance, Global.userData.musicBeans[pos].txtLineSpace)
        // musicBean must be assigned before the seek bar's progress is set, because its change
        // listener writes into musicBean. A stored alpha of 0.35 shows as 35.
        tv_bg_alpha.text = getString(R.string.bg_light_value) + (musicBean.blackBgAlpha * 100).toInt()
        sb_bg_alpha.progress = (musicBean.blackBgAlpha * 100).toInt()
        tv_music_name.text = musicBean.musicName
        list = musicBean.lyrics
        initChooseBgDialog()
        initTxtSetting()
        // With no image path, the preset theme at bgPos supplies both text and background colours
        // and the black overlay is hidden. With an image, text turns white over a transparent
        // panel and the overlay takes the stored alpha.
        if (TextUtils.isEmpty(musicBean.imgPath)) {
            val bgPos = musicBean.bgPos
            tv_music_name.setTextColor(resources.getColor(Global.txtList[bgPos]))
            tv_lyric.setTextColor(resources.getColor(Global.txtList[bgPos]))
            ll_music.setBackgroundColor(resources.getColor(Global.bgList[bgPos]))
            v_black_bg.alpha = 0f
        } else {
            setBg(musicBean.imgPath)
            tv_music_name.setTextColor(resources.getColor(R.color.color_white_bg))
            tv_lyric.setTextColor(resources.getColor(R.color.color_white_bg))
            ll_music.setBackgroundColor(resources.getColor(R.color.transparent))
            v_black_bg.alpha = musicBean.blackBgAlpha
        }
    }

    /**
     * Sizes are offsets from fixed bases. txtSize 4 gives 14sp lyrics and a 16sp title, and line
     * spacing adds txtLineSpace as extra space with multiplier 1. The lyrics are redrawn
     * afterwards because txtDistance changes how tabs are expanded.
     */
    fun refreshTxtFormat() {
        tv_lyric.textSize = 10 + musicBean.txtSize
        tv_lyric.setLineSpacing(musicBean.txtLineSpace.toFloat(), 1f)
        tv_music_name.textSize = 12 + musicBean.txtSize
        findViewById<TextView>(R.id.tv_size).text = java.lang.String.format(getString(R.string.txt_size), 10 + musicBean.txtSize.toInt())
        findViewById<TextView>(R.id.tv_distance).text = java.lang.String.format(getString(R.string.txt_distance), musicBean.txtDistance)
        findViewById<TextView>(R.id.tv_line_space).text = java.lang.String.format(getString(R.string.txt_line_space), musicBean.txtLineSpace)
        showLyric()
    }

    /**
     * Joins every line with a trailing newline, then sets tab width from txtDistance. 0 removes
     * tabs, 2 to 4 repeat each tab that many times, and 1 or any other value leaves single tabs.
     * For example, "1\t2" with distance 3 becomes "1\t\t\t2".
     */
    fun showLyric() {
        var lyrics = ""
        for (lyric in list) {
            lyrics += lyric + "\n"
        }
        when (musicBean.txtDistance) {
            0 -> {
                lyrics = lyrics.replace("\t", "")
            }
            2 -> {
                lyrics = lyrics.replace("\t", "\t\t")
            }
            3 -> {
                lyrics = lyrics.replace("\t", "\t\t\t")
            }
            4 -> {
                lyrics = lyrics.replace("\t", "\t\t\t\t")
            }
        }
        // Any Global.format other than 1 sends the text through NoteLyricUtil.switchFormat2 before
        // styling.
        if (Global.format != 1) {
            lyrics = NoteLyricUtil.switchFormat2(lyrics)
        }
        // 'A' becomes 'Å' after the format switch, so that every A, including ones produced by
        // switchFormat2, is matched by the 'Å' case below. '^' marks an extra line break inside a
        // stored line.
        lyrics = lyrics.replace("A", "Å").replace("^", "\n")
        val noteLyrics = SpannableString(lyrics)
        // Each 'B', 'C' or 'Å' starts a two-character span covering itself and the character after
        // it: bold, bold italic and normal respectively. For example, "B3" renders both characters
        // bold.
        for (i in 0 until lyrics.length) {
            when (lyrics[i]) {
                'B' -> {
                    noteLyrics.setSpan(StyleSpan(Typeface.BOLD), i, i + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                'C' -> {
                    noteLyrics.setSpan(StyleSpan(Typeface.BOLD_ITALIC), i, i + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                'Å' -> {
                    noteLyrics.setSpan(StyleSpan(Typeface.NORMAL), i, i + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                '〇' -> { // 占位字符显示为透明
                    noteLyrics.setSpan(ForegroundColorSpan(resources.getColor(R.color.transparent)), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
        tv_lyric.text = noteLyrics
    }

    /**
     * Runs on every trip to the background, so edits are stored even if the activity is later
     * destroyed without another callback.
     */
    override fun onPause() {
        //保存数据
        // After delete() pos is -1: there is no entry left to write back.
        if (pos >= 0) Global.userData.musicBeans.set(pos, musicBean)
        // The whole user data is serialised, not just this entry, and replaces the saved music
        // list.
        val json = Gson().toJson(Global.userData)
        PreferencesUtil.saveMusicList(this, json)
        super.onPause()
    }

    /**
     * Handles only a successful album pick. The picked URI is turned into a file path through
     * MediaStore's DATA column.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == ChoosePictureUtils.ALBUM) {
            if (data == null) return
            val dataUri = data.data ?: return
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(dataUri, projection, null, null, null)
            if (cursor != null) {
                val columnIndex = cursor.getColumnIndex(projection[0])
                // If there is no row, the column is absent or the path is null, the method returns
                // and the current background stays unchanged.
                val imagePath: String? = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null
                cursor.close()
                if (imagePath == null) return
                musicBean.imgPath = imagePath
                // The stored entry gets the path at once as well. onPause later overwrites that
                // entry with musicBean, which holds the same path.
                Global.userData.musicBeans[pos].imgPath = imagePath
                setBg(imagePath)
                // Same styling as the image branch of onResume: white text, transparent panel,
                // overlay at the saved alpha.
                tv_music_name.setTextColor(resources.getColor(R.color.color_white_bg))
                tv_lyric.setTextColor(resources.getColor(R.color.color_white_bg))
                ll_music.setBackgroundColor(resources.getColor(R.color.transparent))
                v_black_bg.alpha = musicBean.blackBgAlpha
            }
        }
    }

    /**
     * Drawer and panel clicks. Each drawer action closes the drawer after starting its work.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_menu -> dl_main.openDrawer(Gravity.RIGHT)
            R.id.ll_share -> {
                shareDialog.show()
                dl_main.closeDrawers()
            }
            R.id.ll_txt -> {
                ll_txt_setting.visibility = View.VISIBLE
                dl_main.closeDrawers()
            }
            R.id.ll_theme -> {
                ll_theme_choose.visibility = View.VISIBLE
                dl_main.closeDrawers()
            }
            R.id.ll_picture -> {
                ChoosePictureUtils.openAlbum(this)
                dl_main.closeDrawers()
            }
            // Tapping the blank area behind either panel hides both the theme and text panels.
            R.id.v_theme_bank, R.id.v_txt_bank -> {
                ll_theme_choose.visibility = View.GONE
                ll_txt_setting.visibility = View.GONE
            }
            R.id.ll_edit -> {
                dl_main.closeDrawers()
                // The first entry named "目录" is edited in place as a single text block through
                // inputCatalog. Every other entry opens CreateMusicActivity with the same pos.
                if (pos == 0 && musicBean.musicName == "目录") {
                    inputCatalog()
                } else startActivity(Intent(this, CreateMusicActivity::class.java).putExtra("pos", pos))
            }
            R.id.ll_delete -> {
                // Deletion runs only from the dialog's confirm button. Cancel just closes the
                // dialog.
                MyDialog(this).setTitle(getString(R.string.warning_to_del)).setLeftBtn(getString(R.string.cancel), null).setRightBtn(getString(R.string.confirm)) { delete() }.show()
                dl_main.closeDrawers()
            }
            R.id.ll_practice -> {
                val intent = Intent(this, PracticeActivity::class.java)
                intent.putExtra("pos", pos)
                startActivity(intent)
                dl_main.closeDrawers()
            }
        }
    }

    /**
     * Sets up the horizontal background picker, and runs on each resume. In the callback, the pos
     * parameter is the list position and hides the activity's pos field.
     */
    fun initChooseBgDialog() {
        Glide.with(this).load("").into(iv_bg)
        rv_bg_list.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_bg_list.adapter = BgAdapter(this, object : BgAdapter.OnItemClickListener {
            override fun onClick(pos: Int) {
                // Position 0 opens the album. Any other position is a preset theme: clearing
                // imgPath makes the next onResume take the theme branch, and the overlay is hidden
                // because themes use flat colours.
                if (pos == 0) {
                    ChoosePictureUtils.openAlbum(this@ScanMusicActivity)
                    dl_main.closeDrawers()
                } else {
                    musicBean.imgPath = ""
                    musicBean.bgPos = pos
                    tv_music_name.setTextColor(resources.getColor(Global.txtList[pos]))
                    tv_lyric.setTextColor(resources.getColor(Global.txtList[pos]))
                    ll_music.setBackgroundColor(resources.getColor(Global.bgList[pos]))
                    v_black_bg.alpha = 0f
                }
            }
        })
        // Both panels start hidden every time the screen resumes.
        ll_theme_choose.visibility = View.GONE
        ll_txt_setting.visibility = View.GONE
    }

    /**
     * Moves the three bars to the bean's values, draws once through refreshTxtFormat, and then
     * attaches one shared listener.
     */
    fun initTxtSetting() {
        val sbSize = findViewById<SeekBar>(R.id.sb_size)
        sbSize.progress = musicBean.txtSize.toInt()
        val sbDistance = findViewById<SeekBar>(R.id.sb_distance)
        sbDistance.progress = musicBean.txtDistance
        val sbLineSpace = findViewById<SeekBar>(R.id.sb_line_space)
        sbLineSpace.progress = musicBean.txtLineSpace
        refreshTxtFormat()
        val listener = object : SeekBar.OnSeekBarChangeListener {
            // Every change reads all three bars, so moving any one bar rewrites size, tab width
            // and line spacing together, then redraws.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                musicBean.txtSize = findViewById<SeekBar>(R.id.sb_size).progress.toFloat()
                musicBean.txtDistance = findViewById<SeekBar>(R.id.sb_distance).progress
                musicBean.txtLineSpace = findViewById<SeekBar>(R.id.sb_line_space).progress
                refreshTxtFormat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        findViewById<SeekBar>(R.id.sb_size).setOnSeekBarChangeListener(listener)
        findViewById<SeekBar>(R.id.sb_distance).setOnSeekBarChangeListener(listener)
        findViewById<SeekBar>(R.id.sb_line_space).setOnSeekBarChangeListener(listener)
    }

    fun setBg(imgPath: String) {
        // Only the suffixes "gif" and "GIF" load as animated GIFs. Any other case, such as "Gif",
        // goes through the plain image load.
        if (imgPath.endsWith("gif") || imgPath.endsWith("GIF")) {
            Glide.with(this).asGif().load(imgPath).into(iv_bg)
        } else {
            Glide.with(this).load(imgPath).into(iv_bg)
        }
    }

    /**
     * Entries after pos shift down by one. pos is set to -1 before saving so that onPause skips
     * writing musicBean back into the shortened list, and the data is saved here because the
     * screen closes immediately.
     */
    fun delete() {
        Global.userData.musicBeans.removeAt(pos)
        pos = -1
        val json = Gson().toJson(Global.userData)
        PreferencesUtil.saveMusicList(this, json)
        finish()
    }

    override fun onNoteClick(pos: Int) {}
    /**
     * Builds plain text from the title and the raw lines, with '^' turned into newlines and the
     * download note appended. Tab width, format switching and note styling from showLyric are not
     * applied.
     */
    fun shareText() {
        var lyrics: String = tv_music_name.text.toString() + "\n"
        for (lyric in list) {
            lyrics += lyric + "\n"
        }
        lyrics = lyrics.replace("^", "\n") + "\n" + getString(R.string.download_info)
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享乐谱")
        sendIntent.putExtra(Intent.EXTRA_TEXT, lyrics)
        val chooser = Intent.createChooser(sendIntent, "分享乐谱")
        startActivity(chooser)
    }

    /**
     * Renders the container holding both the score and the code block to a bitmap. A null result
     * from the gallery save shows the failure toast.
     */
    fun saveImage() {
        val bitmap = ImageUtil.view2Bitmap(ll_music_and_code)
        val result = ImageUtil.saveImageToGallery(this, bitmap, musicBean.musicName)
        if (result == null) showToast("保存失败") else showToast("保存成功")
    }

    /**
     * Shares the same rendered bitmap as saveImage, saving it to the gallery first.
     */
    fun shareImage() {
        val bitmap = ImageUtil.view2Bitmap(ll_music_and_code)
        val file = ImageUtil.saveImageToGallery(this, bitmap, musicBean.musicName)
        val uri = if (file != null) {
            // From API 24 on, plain file URIs cannot be handed to other apps, so the FileProvider
            // authority named in resources is used there instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //生成文件URI
                FileProvider.getUriForFile(this, getString(R.string.FILE_PROVIDER), file)
            } else {
                Uri.fromFile(file) //生成文件URI
            }
        } else {
            // If the gallery save returned no file, the bitmap is inserted through MediaStore and
            // its returned URI is shared; when that fails too, nothing is shared.
            Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, bitmap, musicBean.musicName, null)
                ?: return showToast("分享失败"))
        }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/*"
        startActivity(Intent.createChooser(shareIntent, "分享到"))
    }

    /**
     * The code block and the watermark swap visibility. A shown block hides the watermark (alpha
     * 0), and a hidden block shows it faintly at 0.15.
     */
    fun showCode(show: Boolean) {
        iv_water_note.alpha = if (show) 0f else 0.15f
        ll_code.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Row positions follow the order given to setFilter in onCreate. The dialog is dismissed
     * whatever row is tapped.
     */
    override fun onClick(pos: Int, view: View?) {
        when (pos) {
            0 -> {
                shareText() //文字分享
            }
            1 -> {
                shareImage() //图片分享
            }
            2 -> {
                saveImage() //保存图片
            }
        }
        shareDialog.dismiss()
    }

    /**
     * Edits the catalog as one text line. Spaces stored as '〇' are shown as spaces in the editor,
     * and on OK they are stored as '〇' again so that showLyric keeps the gap as a transparent
     * glyph. For example, "a b" is stored as "a〇b".
     */
    fun inputCatalog() {
        // Guarantees that list[0] exists for the editor to read, even for an empty score.
        if (list.size < 1) list.add("")
        val dialogView = View.inflate(this, R.layout.dialog_input_lyric, null)
        val lyricDialog = CustomDialog(this, dialogView)
        val etLyric = dialogView.findViewById<EditText>(R.id.et_lyric)
        etLyric.hint = "输入目录内容"
        etLyric.setText(list[0].replace("〇", " "))
        dialogView.findViewById<TextView>(R.id.tv_ok).setOnClickListener { v: View ->
            if (v.id == R.id.tv_ok) {
                // OK replaces all lines with the single edited one and redraws. musicBean is then
                // saved by onPause.
                list.clear()
                list.add(etLyric.text.toString().replace(" ", "〇"))
                showLyric()
                lyricDialog.dismiss()
                KeyBoard.hideKeyboard(dialogView)
            }
        }
        lyricDialog.show()
    }

    /**
     * Asks for storage access only when both the device and the app's target SDK are at least API
     * 23. If the package lookup fails, target stays 0 and nothing is requested.
     */
    fun checkPermission() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        var target = 0
        try {
            target = packageManager.getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && target >= Build.VERSION_CODES.M) {
            if (checkPermissionAllGranted(permissions)) return
            // Request code 1 is the one onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this,
                    permissions, 1)
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        // Returns false at the first permission not granted, and true for an empty array.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled. An empty grantResults array leaves allGranted true.
        if (requestCode == 1) {
            var allGranted = true
            for (grantResult in grantResults) {
                // The outcome is only logged, and nothing else depends on it.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) Log.e("err", "权限都授权了")
        }
    }
}
