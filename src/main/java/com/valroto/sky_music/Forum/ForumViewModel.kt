/*
 * Holds the forum's music list as observable data, starting from an empty ForumMusicList, and
 * calls the listener's OnInit once when the view model is built.
 */
package com.valroto.sky_music.Forum

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valroto.sky_music.Bean.ForumMusicList
import com.valroto.sky_music.Interface.ViewModelListener

class ForumViewModel(viewModelListener: ViewModelListener) : ViewModel() {

    var musicList = MutableLiveData(ForumMusicList())

    init {
        viewModelListener.OnInit()
    }

}
