/*
 * Parses JSON in two ways. fromJson uses Gson with a hand-built generic type so a response
 * envelope carries a typed data field. str2Obj and jsonToMap use fastjson for plain objects and
 * maps.
 */
package com.valroto.sky_music.Utils;

import com.alibaba.fastjson.JSON;
import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

public class JsonUtil {
    /**
     * 将json字符串解析为指定对象
     *
     * @param json - json字符串
     * @param clazz - 对象的类
     * @return BasicResponseBody<T>
     */
    public static BasicResponseBody fromJson(String json, Class clazz) throws Exception {
        // Builds the type BasicResponseBody<clazz>; passing the raw class alone would leave Gson
        // to fill the generic field with its own map types instead of clazz.
        ParameterizedType type = type(BasicResponseBody.class, clazz);
        return new Gson().fromJson(json, type);
    }

    public static Object str2Obj(String json, Class clazz) throws Exception{return JSON.parseObject(json, clazz);}

    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                // A null owner marks BasicResponseBody as a top-level class, not a nested one.
                return null;
            }
        };
    }

    /**
     * Returns null when parsing throws, after printing the stack trace, so callers must null-check
     * the result.
     */
    public static HashMap<String, Object> jsonToMap(String json){
        HashMap<String, Object> out = null;
        try {
            out = (HashMap<String, Object>)str2Obj(json, HashMap.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return out;
    }
}
