/*
 * getContext returns whatever onCreate stored, so it is null until the Application has been
 * created, and the static helpers that call it only work after that point.
 */
package com.tv165.film;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Readies what the static helpers need before any screen runs: the context that SPUtils,
 * StorageUtils, FileUtils and RetrofitUtils read, and FileDownloader.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setup(this);
    }

    public static Context getContext() {
        return instance;
    }
}
