/*
 * Each method names a path relative to the Retrofit base URL and returns a cold RxJava Observable.
 * Nothing is sent until it is subscribed, each subscription sends the request again, and the
 * Observable emits the parsed bean once or an error.
 */
package com.tv165.film.network;

import com.tv165.film.bean.LieBiaoTouBean;
import com.tv165.film.bean.LieBiaoTouItemBean;
import com.tv165.film.bean.VideoListBean;
import com.tv165.film.bean.getVideoDetailBean;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The video site's API. Each call posts its parameter map as a JSON body, which leaves null
 * values out.
 */
public interface MyServer {

    @POST("getTypeListItem")
    Observable<LieBiaoTouItemBean> getTypeListItem(@Body Map<String, Object> map);

    @POST("getFirmList")
    Observable<VideoListBean> getFirmList(@Body Map<String, Object> map);

    @POST("getVideoDetail")
    Observable<getVideoDetailBean> getVideoDetail(@Body Map<String, Object> map);

    @POST("getDramaSeriesParticulars")
    Observable<LieBiaoTouBean> getDramaSeriesParticulars(@Body Map<String, Object> map);
}
