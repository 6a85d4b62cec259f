package com.valroto.sky_music.Forum

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valroto.sky_music.Interface.ViewModelListener

/**
 * Makes the ForumViewModel that the tabs share through their activity.
 */
class MyViewModelFactory(private val viewModelListener: ViewModelListener) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ForumViewModel(viewModelListener) as T
    }
}
