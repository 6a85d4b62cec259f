/*
 * Banner tile that inflates its own layout and shows one image twice, sharp in front and heavily
 * blurred behind.
 */
package com.valroto.sky_music.View

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valroto.sky_music.R
import jp.wasabeef.glide.transformations.BlurTransformation

class BannerView : FrameLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_banner, this)
        mIvBg = findViewById(R.id.iv_bg)
        mIvPic = findViewById(R.id.iv_pic)
    }

    private lateinit var mIvBg: ImageView
    private lateinit var mIvPic: ImageView

    fun setUrl(url: String) {
        // Both requests load the same URL, and the background copy goes through a
        // BlurTransformation with radius 90.
        Glide.with(context).load(url).into(mIvPic)
        Glide.with(context).load(url)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(90))).into(mIvBg)
    }
}
