/*
 * Builds one shared Retrofit service for the app's API on first use and returns it afterwards.
 * Every request goes through an OkHttp client with 15-second connect, read and write timeouts. An
 * interceptor adds the stored access token to each request that has one.
 */
package com.ps.gsp.gatherstudypithy.utils;

import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.api.IGSPithy;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    /**
     * Built lazily and then reused for the whole process.
     */
    private static IGSPithy igsPithy;

    /**
     * Synchronized so two threads calling first at the same time can't build two clients. The base
     * url is read only here, so changing gsp.baseUrl later has no effect.
     */
    public static synchronized IGSPithy getIGSPithy() {
        if (igsPithy == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // 登录后每个请求都带上accessToken
                            Request.Builder builder = chain.request().newBuilder();
                            // Read on every request, not when the client is built, so logging in
                            // or out applies to the next call without rebuilding anything. An
                            // empty token sends no header.
                            String token = SharedUtils.getAccessToken();
                            if (!token.isEmpty()) {
                                builder.header("accessToken", token);
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            // 系统属性gsp.baseUrl可指向其他服务器
            igsPithy = new Retrofit.Builder()
                    .baseUrl(System.getProperty("gsp.baseUrl", APIManage.BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(IGSPithy.class);
        }
        return igsPithy;
    }
}
