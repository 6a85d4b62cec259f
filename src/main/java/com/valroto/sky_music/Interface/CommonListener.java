/*
 * Callback interface that passes a single string of content to its listener.
 */
package com.valroto.sky_music.Interface;

public interface CommonListener {
     void OnInputCallback(String content);
}
