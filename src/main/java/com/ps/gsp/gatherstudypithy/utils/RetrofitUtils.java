/*
 * Turns a parameter map into a JSON request body for the service methods that take one.
 */
package com.ps.gsp.gatherstudypithy.utils;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RetrofitUtils {

    /**
     * 把参数转成json请求体
     */
    public static RequestBody createRequestBody(Map<String, Object> map) {
        // Example: a map with parentName "abc" becomes {"parentName":"abc"}, sent as UTF-8 JSON.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map));
    }
}
