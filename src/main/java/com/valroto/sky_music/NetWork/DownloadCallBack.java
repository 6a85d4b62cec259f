/*
 * Callback reporting how a download ended: success carries no data, and failure carries the
 * exception.
 */
package com.valroto.sky_music.NetWork;

public interface DownloadCallBack {
    void onDownloadSuccess();

    void onDownloadFail(Exception e);
}
