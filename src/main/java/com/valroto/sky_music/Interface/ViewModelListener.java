/*
 * Callback interface with one no-argument hook, OnInit, and no result.
 */
package com.valroto.sky_music.Interface;

public interface ViewModelListener {
    void OnInit();
}
