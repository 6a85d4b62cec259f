/*
 * Callback that BasicModule invokes with the parsed reply; the interface has no failure method.
 */
package com.valroto.sky_music.NetWork;

public interface HttpCallBack<T> {
    void onReqSuccess(T result);
}
