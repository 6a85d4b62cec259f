/*
 * Shows one saved score, picked by the "pos" extra as an index into Global.userData.musicBeans, as
 * a styled lyric sheet with a background, a dimming overlay, text controls and a tiled watermark,
 * and exports that sheet as an image. onCreate checks the index and restores the watermark, and
 * both onCreate and onResume rebuild the working musicBean from the stored entry. onResume then
 * pushes its values into the controls and views. The seek bars edit only musicBean, and onPause
 * writes it back into Global.userData and saves all user data as JSON. Watermark settings are
 * saved on their own through PreferencesUtil each time they change.
 */
package com.valroto.sky_music.Forum.Maker

import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.valroto.sky_music.Adapter.BgAdapter
import com.valroto.sky_music.Adapter.LyricAdapter
import com.valroto.sky_music.Adapter.MenuAdapter
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.Bean.MusicBean
import com.valroto.sky_music.Bean.WaterSetting
import com.valroto.sky_music.Forum.User.UploadMusicActivity
import com.valroto.sky_music.R
import com.valroto.sky_music.Utils.ChoosePictureUtils
import com.valroto.sky_music.Utils.Global
import com.valroto.sky_music.Utils.ImageUtil
import com.valroto.sky_music.Utils.NoteLyricUtil
import com.valroto.sky_music.Utils.PreferencesUtil
import com.valroto.sky_music.View.MenuDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_scan_music.*

class ScanMusicActivity : BasicActivity(), LyricAdapter.OnItemClickListener, MenuAdapter.OnItemClickListener {

    // Index of the score being shown; -1 until read from the intent, and checked against the list
    // size before any use.
    var pos: Int = -1
    // Working copy that the controls edit; it reaches Global.userData only in onPause.
    lateinit var musicBean: MusicBean
    lateinit var list: List<String>
    lateinit var shareDialog: MenuDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_music)
        initBar(getString(R.string.scan_music))
        setOnClick()
        // Maps progress to overlay alpha by dividing by 100, e.g. 40 gives 0.4; setting progress
        // in onResume also fires this.
        sb_bg_alpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tv_bg_alpha.text = getString(R.string.bg_light_value) + sb_bg_alpha.progress
                musicBean.blackBgAlpha = sb_bg_alpha.progress.toFloat() / 100
                v_black_bg.alpha = musicBean.blackBgAlpha
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        pos = intent.getIntExtra("pos", -1)
        // An out-of-range index closes the screen before any state loads, and onPause repeats the
        // check so nothing is written back.
        if (pos < 0 || pos >= Global.userData.musicBeans.size) {
            finish()
            return
        }

        initWaterSetting()
        refreshMusicBean()

        // Menu index 0 uploads and index 1 saves locally; onClick(pos, view) dispatches on that
        // index.
        shareDialog = MenuDialog(this)
            .setFilter(this, "上传到光遇论坛", "保存图片到本地")
    }

    // Builds a new MusicBean from the stored entry's fields, so edits here do not touch the global
    // entry until onPause; the lyrics list is passed on as it is.
    fun refreshMusicBean() {
        val musicName = Global.userData.musicBeans[pos].musicName
        val lyrics = Global.userData.musicBeans[pos].lyrics
        val bgPos = Global.userData.musicBeans[pos].bgPos
        val blackBgAlpha = Global.userData.musicBeans[pos].blackBgAlpha
        val imgPath = Global.userData.musicBeans[pos].imgPath
        val txtSize = Global.userData.musicBeans[pos].txtSize
        val txtDistance = Global.userData.musicBeans[pos].txtDistance
        val txtLineSpace = Global.userData.musicBeans[pos].txtLineSpace
        musicBean = MusicBean(
            musicName, lyrics, bgPos, blackBgAlpha,
            imgPath, txtSize, txtDistance, txtLineSpace
        )
    }

    // Runs again after returning from the editor or practice screen, which are started with the
    // same pos, so the bean and every view are rebuilt from the stored entry.
    override fun onResume() {
        super.onResume()
        refreshMusicBean()

        tv_bg_alpha.text = getString(R.string.bg_light_value) + (musicBean.blackBgAlpha * 100).toInt()
        sb_bg_alpha.progress = (musicBean.blackBgAlpha * 100).toInt()
        tv_music_name.text = musicBean.musicName
        list = musicBean.lyrics

        initChooseBgDialog()
        initTxtSetting()

        // An empty imgPath means a colour background chosen by bgPos; otherwise imgPath is an
        // image file from the album.
        if (TextUtils.isEmpty(musicBean.imgPath))
            setColorBg(musicBean.bgPos)
        else
            setBg(musicBean.imgPath)
    }

    /**
     * 按当前设置刷新歌词的字号、间距和行距
     */
    fun refreshTxtFormat() {
        // Stored size is an offset: txtSize 6 gives 16sp lyrics, an 18sp title and a size label of
        // 16.
        tv_lyric.textSize = musicBean.txtSize + 10
        tv_lyric.setLineSpacing(musicBean.txtLineSpace.toFloat(), 1.0f)
        tv_music_name.textSize = musicBean.txtSize + 12
        tv_size.setText(String.format(getString(R.string.txt_size), musicBean.txtSize.toInt() + 10))
        tv_distance.setText(String.format(getString(R.string.txt_distance), musicBean.txtDistance))
        tv_line_space.setText(String.format(getString(R.string.txt_line_space), musicBean.txtLineSpace))
        showLyric()
    }

    // Joins the lines with newlines, then scales each tab by txtDistance: 0 removes tabs, 2 to 4
    // repeat each tab that many times, and 1 or any other value keeps them, e.g. distance 3 turns
    // "x\ty" into "x\t\t\ty".
    fun showLyric() {
        var s = ""
        list.forEach { s += it + "\n" }
        s = when (musicBean.txtDistance) {
            0 -> s.replace("\t", "")
            2 -> s.replace("\t", "\t\t")
            3 -> s.replace("\t", "\t\t\t")
            4 -> s.replace("\t", "\t\t\t\t")
            else -> s
        }
        // Any format other than 1 is converted by NoteLyricUtil.switchFormat2 before styling.
        if (Global.format != 1)
            s = NoteLyricUtil.switchFormat2(s)
        // Each 'A' becomes 'Å' so it can be matched below, and each '^' becomes a line break; both
        // keep the length, so span indexes match the text.
        s = s.replace("A", "Å")
        val value = s.replace("^", "\n")
        val styledText = SpannableString(value)
        var i = 0
        // i is increased on read, so the matched char sits at i-1 and each span covers it and the
        // next char, e.g. "B1" at index 0 bolds 0..2; 'Å' gets normal style, 'B' bold, 'C' bold
        // italic.
        while (i < value.length) {
            when (value[i++]) {
                'Å' -> {
                    styledText.setSpan(
                        StyleSpan(Typeface.NORMAL),
                        i - 1,
                        i + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                'B' -> {
                    styledText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        i - 1,
                        i + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                'C' -> {
                    styledText.setSpan(
                        StyleSpan(Typeface.BOLD_ITALIC),
                        i - 1,
                        i + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        tv_lyric.text = styledText
    }

    // Puts the working copy back at pos and saves the whole user data, serialised by Gson, through
    // PreferencesUtil.
    override fun onPause() {
        super.onPause()
        if (pos < 0 || pos >= Global.userData.musicBeans.size) {
            return
        }
        Global.userData.musicBeans[pos] = musicBean
        val json = Gson().toJson(Global.userData)
        PreferencesUtil.saveMusicList(this, json)
    }

    // Only an OK album result is handled; the picked URI is resolved to a file path through the
    // MediaStore DATA column.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == ChoosePictureUtils.ALBUM) {
            if (data == null) return
            data.data ?: return
            val uri = data.data!!
            val filePathColumns = arrayOf(MediaStore.Images.Media.DATA)
            val c: Cursor? = contentResolver.query(uri, filePathColumns, null, null, null)
            if (c == null) return
            val columnIndex: Int = c.getColumnIndex(filePathColumns[0])
            // A provider may answer no row or no path; the background then stays as it was.
            val imagePath: String? = if (c.moveToFirst() && columnIndex >= 0) c.getString(columnIndex) else null
            c.close()
            if (imagePath == null) return
            // The path goes into the global entry too, because onResume runs after this and
            // rebuilds musicBean from that entry; without it the pick would be lost.
            musicBean.imgPath = imagePath
            Global.userData.musicBeans[pos].imgPath = imagePath
            setBg(imagePath)
        }
    }

    // The blank views and close or confirm buttons only hide the overlay panels; values are
    // applied while they are edited.
    fun setOnClick() {
        ib_share.setOnClickListener {
            shareDialog.show()
        }
        ib_theme.setOnClickListener {
            ll_txt_setting.visibility = View.VISIBLE
        }
        v_txt_bank.setOnClickListener {
            ll_txt_setting.visibility = View.GONE
        }
        tv_close.setOnClickListener {
            ll_txt_setting.visibility = View.GONE
        }
        // The editor and practice screens get the same index so they work on this score.
        ib_edit.setOnClickListener {
            val intent = Intent(this, CreateMusicActivity::class.java)
            intent.putExtra("pos", pos)
            startActivity(intent)
        }
        ib_practice.setOnClickListener {
            val intent = Intent(this, PracticeActivity::class.java)
            intent.putExtra("pos", pos)
            startActivity(intent)
        }
        ib_water.setOnClickListener {
            ll_water_setting.visibility = View.VISIBLE
        }
        v_water_blank.setOnClickListener {
            ll_water_setting.visibility = View.GONE
        }
        tv_confirm_water.setOnClickListener {
            ll_water_setting.visibility = View.GONE
        }
    }

    // The switch and text field apply the watermark at once; the seek bars apply it only when
    // released.
    fun initWaterController() {
        // Attached after initWaterSetting has filled the controls, so restoring them does not save
        // or redraw again.
        sw_water.setOnCheckedChangeListener { _, _ -> setWater() }
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                setWater()
            }

        }
        sb_water_size.setOnSeekBarChangeListener(listener)
        sb_water_alpha.setOnSeekBarChangeListener(listener)
        sb_water_num.setOnSeekBarChangeListener(listener)
        et_water.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setWater()
            }
        })

    }

    // Reads every watermark control into a new WaterSetting, saves it, then redraws.
    fun setWater() {
        val setting = WaterSetting()
        setting.size = sb_water_size.progress
        setting.num = sb_water_num.progress
        setting.alpha = sb_water_alpha.progress
        setting.text = et_water.text.toString()
        setting.open = sw_water.isChecked
        PreferencesUtil.saveWaterSetting(this, setting)
        loadWater(setting)
    }

    // Clears the layer, then adds num rotated labels at 10 plus size sp and alpha progress/100; a
    // blank text uses the default label, and num 0 or a closed switch leaves it empty.
    fun loadWater(waterSetting: WaterSetting) {
        fl_water.removeAllViews()
        if (!waterSetting.open) return
        for (i in 1..waterSetting.num) {
            val textView = TextView(this)
            textView.text = (waterSetting.text.ifBlank { "光遇乐谱APP" })
            textView.setTextColor(resources.getColor(R.color.black))
            textView.textSize = 10 + waterSetting.size.toFloat()
            textView.rotation = 45f
            textView.alpha = waterSetting.alpha.toFloat() / 100
            fl_water.addView(textView)
        }
    }

    // Fills the controls from the saved setting and draws it before any listener exists.
    fun initWaterSetting() {
        val waterSetting = PreferencesUtil.getWaterSetting(this)
        sb_water_size.progress = waterSetting.size
        sb_water_num.progress = waterSetting.num
        sb_water_alpha.progress = waterSetting.alpha
        et_water.setText(waterSetting.text)
        sw_water.isChecked = waterSetting.open
        loadWater(waterSetting)
        initWaterController()
    }

    /**
     * 初始化选择背景对话框
     */
    fun initChooseBgDialog() {
        Glide.with(this)
            .load("")
            .into(iv_bg)

        // Item 0 opens the album; every other item is a colour index used by setColorBg.
        rv_bg_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_bg_list.adapter = BgAdapter(this, object : BgAdapter.OnItemClickListener {
            override fun onClick(bgPos: Int) {
                //第一项从相册选择图片，其余为纯色背景
                if (bgPos == 0) {
                    ChoosePictureUtils.openAlbum(this@ScanMusicActivity)
                    return
                }
                // Clearing imgPath makes later resumes choose the colour background.
                musicBean.imgPath = ""
                musicBean.bgPos = bgPos
                setColorBg(bgPos)
            }

        })
        // Runs on each resume, so both panels start hidden.
        ll_txt_setting.visibility = View.GONE
        ll_water_setting.visibility = View.GONE
    }

    //初始化歌词样式设置
    fun initTxtSetting() {
        // Controls are filled before the shared listener is set; any bar's change reads all three
        // bars back into musicBean and redraws.
        sb_size.progress = musicBean.txtSize.toInt()
        sb_distance.progress = musicBean.txtDistance
        sb_line_space.progress = musicBean.txtLineSpace
        refreshTxtFormat()
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                musicBean.txtSize = sb_size.progress.toFloat()
                musicBean.txtDistance = sb_distance.progress
                musicBean.txtLineSpace = sb_line_space.progress
                refreshTxtFormat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        }
        sb_size.setOnSeekBarChangeListener(listener)
        sb_distance.setOnSeekBarChangeListener(listener)
        sb_line_space.setOnSeekBarChangeListener(listener)
    }

    // Image backgrounds use white text and a black overlay at the saved alpha; only a name ending
    // in "gif" or "GIF" is loaded as an animation.
    fun setBg(imgPath: String) {
        tv_music_name.setTextColor(resources.getColor(R.color.color_white_bg))
        tv_lyric.setTextColor(resources.getColor(R.color.color_white_bg))
        v_black_bg.setBackgroundColor(resources.getColor(R.color.black))
        v_black_bg.alpha = musicBean.blackBgAlpha
        if (imgPath.endsWith("gif") ||
            imgPath.endsWith("GIF")
        ) {
            Glide.with(this).asGif()
                .load(imgPath)
                .into(iv_bg)
        } else {
            Glide.with(this)
                .load(imgPath)
                .into(iv_bg)
        }
    }

    /**
     * 设置为纯色背景（非自定义）
     */
    fun setColorBg(bgPos: Int) {
        // bgPos must be valid for both Global.txtList and Global.bgList.
        tv_music_name.setTextColor(resources.getColor(Global.txtList[bgPos]))
        tv_lyric.setTextColor(resources.getColor(Global.txtList[bgPos]))
        v_black_bg.setBackgroundColor(resources.getColor(Global.bgList[bgPos]))
        // Colour backgrounds use a fixed 0.5 overlay with the colour from bgList, not
        // blackBgAlpha.
        v_black_bg.alpha = 0.5f
        Glide.with(this)
            .load(R.color.transparent)
            .into(iv_bg)
    }

    // Renders ll_music_and_code to a bitmap and saves it under the score name; a null file means
    // saving failed.
    fun saveImage() {
        var bitmap = ImageUtil.view2Bitmap(ll_music_and_code)
        var file = ImageUtil.saveImageToGallery(this, bitmap, musicBean.musicName)
        if (file == null) showToast("保存失败") else showToast("保存成功")
    }

    // The image is saved first, and its path is passed to UploadMusicActivity with the score name.
    fun shareImage() {
        var bitmap = ImageUtil.view2Bitmap(ll_music_and_code)
        var file = ImageUtil.saveImageToGallery(this, bitmap, musicBean.musicName)
        if (file == null) showToast("未知错误") else {
            UploadMusicActivity.startActivity(this, musicBean.musicName, file.absolutePath)
        }
    }

    // Here pos is the menu item index, not the score index field; the dialog closes after either
    // item.
    override fun onClick(pos: Int, view: View?) {
        when (pos) {
            0 -> {
                shareImage()
            }
            1 -> {
                saveImage()
            }
        }
        shareDialog.dismiss()
    }

    override fun onClick(v: View?) {
    }
    override fun onNoteClick(pos: Int) {
    }
}
