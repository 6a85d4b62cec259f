/*
 * Plain holder for the server's reply envelope: code and msg can be read and set, while the
 * payload data, of the caller's type T, only has a getter.
 */
package com.valroto.sky_music.NetWork;

/**
 * 服务器返回的统一结构：{"code": "...", "msg": "...", "data": ...}，"200" 为成功
 */
public class BasicResponseBody<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }
}
