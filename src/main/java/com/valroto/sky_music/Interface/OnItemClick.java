/*
 * Callback interface that reports a clicked position as an int.
 */
package com.valroto.sky_music.Interface;

public interface OnItemClick {
    void OnItemClickListener(int position);
}
