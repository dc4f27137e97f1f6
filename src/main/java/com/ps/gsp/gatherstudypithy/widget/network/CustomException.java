/*
 * Maps any throwable from a request to an ApiException with one of the five codes below and a
 * user-facing message. The checks run in order, and the first match wins.
 */
package com.ps.gsp.gatherstudypithy.widget.network;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把网络请求的异常转换成ApiException
 */
public class CustomException {

    public static final String UNKNOWN = "1000";// 未知错误
    public static final String PARSE_ERROR = "1001";// 解析错误
    public static final String NETWORK_ERROR = "1002";// 网络连接失败
    public static final String TIMEOUT_ERROR = "1003";// 网络超时
    public static final String HTTP_ERROR = "1004";// 服务器错误

    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) {
            // An existing ApiException passes through unchanged, so its own code and message
            // survive.
            return (ApiException) e;
        }
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof MalformedJsonException) {
            return new ApiException(PARSE_ERROR, "数据解析错误");
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ApiException(NETWORK_ERROR, "网络连接失败，请检查网络");
        }
        if (e instanceof SocketTimeoutException) {
            return new ApiException(TIMEOUT_ERROR, "网络连接超时");
        }
        if (e instanceof HttpException) {
            // The HTTP status is kept in the message, so a 500 reply gives 服务器错误(500).
            return new ApiException(HTTP_ERROR, "服务器错误(" + ((HttpException) e).code() + ")");
        }
        // Anything unmatched ends here, including a null argument, since instanceof is false for
        // null.
        return new ApiException(UNKNOWN, "未知错误");
    }
}
