/*
 * Turns a stream of wrapped API Response objects into a stream of their payloads. handleResult
 * first converts any upstream error through CustomException.handleException, then flatMaps each
 * response by its code. Code "200" emits the data. Codes "401" and "402" clear stored shared data
 * and open LoginActivity, unless that activity is already current. Every code other than "200"
 * ends the stream with an ApiException that carries the code and message. Because the error
 * handler sits before flatMap, the ApiException raised here reaches subscribers unchanged rather
 * than passing through handleException.
 */
package com.ps.gsp.gatherstudypithy.widget.network;

import android.content.Intent;

import com.ps.gsp.gatherstudypithy.bean.Response;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.utils.MyActivityManager;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class ResponseTransformer {

    public static final String CODE_SUCCEED = "200";// 成功
    public static final String CODE_PARAMS_ERROR = "400";//参数错误
    public static final String CODE_LOGIN_DATE_ONE = "401";//登录过期，用户未登录
    public static final String CODE_LOGIN_DATE_TWO = "402";//登录过期,token过期

    public static <T> ObservableTransformer<Response<T>,T> handleResult(){
        return new ObservableTransformer<Response<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<Response<T>> observable) {
                // Order matters: swapping these two calls would feed the ApiException from
                // ResponseFunction into CustomException.handleException.
                return observable.onErrorResumeNext(new ErrorResumeFunction<T>())
                        .flatMap(new ResponseFunction<T>());
            }
        };
    }

    /**
     * 响应码统一处理，成功返回数据，失败返回异常
     * @param <T>
     */
    private static class ResponseFunction<T> implements Function<Response<T>,ObservableSource<T>> {

        @Override
        public ObservableSource<T> apply(@NonNull Response<T> tResponse) throws Exception {
            String code = tResponse.getCode();
            String msg = tResponse.getMessage();
            Observable<T> observable;

            // Codes are compared as strings. A null code throws here, and flatMap turns that into
            // an error on the stream.
            if(code.equals(CODE_SUCCEED)){
                // RxJava 2's just rejects null, so a success response whose data is null becomes
                // an error instead of an item.
                observable = Observable.just(tResponse.getData());
            } else if (code.equals(CODE_LOGIN_DATE_ONE) || code.equals(CODE_LOGIN_DATE_TWO)) {
                // Skipping this when LoginActivity is already in front stops repeated
                // expired-login replies from stacking login screens.
                if(!(MyActivityManager.getInstance().getCurrentActivity() instanceof LoginActivity)) {
                    SharedUtils.clear(MyActivityManager.getInstance().getCurrentActivity());
                    Intent intent = new Intent(MyActivityManager.getInstance().getCurrentActivity(), LoginActivity.class);
                    MyActivityManager.getInstance().getCurrentActivity().startActivity(intent);
                }
                observable = Observable.error(new ApiException(code, msg));
            } else {
                observable = Observable.error(new ApiException(code, msg));
            }
            return observable;
        }
    }

    /**
     * 将错误转换为统一的异常后继续下发
     * @param <T>
     */
    private static class ErrorResumeFunction<T> implements Function<Throwable,ObservableSource<? extends Response<T>>>{

        @Override
        public ObservableSource<? extends Response<T>> apply(@NonNull Throwable throwable) throws Exception {
            // Wraps every network or parse failure into the single exception type that
            // handleException returns.
            return Observable.error(CustomException.handleException(throwable));
        }
    }
}
