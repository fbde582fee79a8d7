/*
 * Asks the server for drama series details with a fixed id of 130 when it is created. The request
 * runs on an I/O thread, and its callbacks run on the main thread.
 */
package com.tv165.film.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tv165.film.R;
import com.tv165.film.bean.LieBiaoTouBean;
import com.tv165.film.network.RetrofitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TextActivity extends AppCompatActivity {

    private String TAG = "TextActivity";

    private List<LieBiaoTouBean.PageBean.ListBean> mList = new ArrayList<>();

    private int num=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        HashMap<String, Object> map = new HashMap<>();
        // The id is put in as a boxed Integer under the key "id".
        map.put("id", 130);
        // subscribeOn moves the network call off the main thread, and observeOn brings the
        // callbacks back to it.
        RetrofitUtils.getInstance().getMyServer().getDramaSeriesParticulars(map).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LieBiaoTouBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(LieBiaoTouBean lieBiaoTouBean) {

            }
        });
    }

}
