/*
 * Wraps Gson for turning JSON strings into typed objects and maps. fromJson uses type to build
 * BasicResponseBody<clazz> at runtime, so Gson can fill the generic payload, which a plain Class
 * cannot describe because of erasure. fromJson and str2Obj throw on bad JSON, while jsonToMap and
 * jsonToObject swallow the error and return null.
 */
package com.valroto.sky_music.Utils;

import com.valroto.sky_music.NetWork.BasicResponseBody;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * <功能描述   Gson工具类>
 */
public class GsonUtil {
    /**
     * 解析为 BasicResponseBody，其泛型参数为 clazz
     */
    public static BasicResponseBody fromJson(String json, Class clazz) throws Exception {
        return new Gson().fromJson(json, type(BasicResponseBody.class, clazz));
    }

    public static Object str2Obj(String json, Class clazz) throws Exception {
        return new Gson().fromJson(json, clazz);
    }

    /**
     * Has no owner type, which matches a top-level class such as BasicResponseBody.
     */
    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    public static HashMap<String, Object> jsonToMap(String json) {
        Gson gson = new GsonBuilder().create();
        HashMap<String, Object> map = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic map type for Gson.
            map = gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Json为String类型，转为Object
     *
     * @param json
     * @return
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        // Stays null both on malformed JSON and on empty input.
        T result = null;
        try {
            result = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
        }
        return result;
    }
}
