/*
 * getInstance builds the client on first use, and every later caller shares its one MyServer
 * proxy, whose Observables carry beans parsed by Gson.
 */
package com.tv165.film.network;

import com.tv165.film.App;
import com.tv165.film.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app, sending to the base URL set by the api_base_url string.
 */
public class RetrofitUtils {

    private static RetrofitUtils instance;
    private final MyServer myServer;

    private RetrofitUtils() {
        // Reads the base URL through App.getContext, so the first getInstance must come after
        // Application.onCreate; Retrofit also rejects a base URL that lacks a trailing slash.
        myServer = new Retrofit.Builder()
                .baseUrl(App.getContext().getString(R.string.api_base_url))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MyServer.class);
    }

    /**
     * synchronized stops two first calls from building two clients.
     */
    public static synchronized RetrofitUtils getInstance() {
        if (instance == null) {
            instance = new RetrofitUtils();
        }
        return instance;
    }

    public MyServer getMyServer() {
        return myServer;
    }
}
