/*
 * Plays a downloaded video in full screen. The local path is the FileUtils.getFilePath() string
 * joined with the "firmName" extra, and it goes to the JzvdStd player with the "firmTitle" extra
 * as title; playback starts right away. The status bar and navigation bar are hidden in sticky
 * immersive mode. Playback is released on pause, and a configuration change closes the activity.
 */
package com.tv165.film.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

import com.tv165.film.BaseActivity;
import com.tv165.film.R;
import com.tv165.film.utils.FileUtils;

public class DownloadActivity extends BaseActivity {

    private JzvdStd jzvdStd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // On API 23 and above the status bar turns black and content is laid out beneath it, while
        // fitsSystemWindows on the root view pads it back; hideBottomNav then replaces these UI
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color000000));  //设置状态栏颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            ViewGroup contentFrameLayout = findViewById(Window.ID_ANDROID_CONTENT);
            View parentView = contentFrameLayout.getChildAt(0);
            parentView.setFitsSystemWindows(true);
        }

        hideBottomNav(this);
        Intent intent=getIntent();
        String firmName=intent.getStringExtra("firmName");
        String firmTitle=intent.getStringExtra("firmTitle");

        jzvdStd= findViewById(R.id.download_jiaozi);
        jzvdStd.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        JzvdStd.setVideoImageDisplayType(JzvdStd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        // The path is plain string concatenation with nothing inserted between the two parts.
        jzvdStd.setUp(FileUtils.getFilePath()+firmName,firmTitle, JzvdStd.SCREEN_FULLSCREEN);
        jzvdStd.startVideo();
    }

    // 隐藏虚拟按键
    public void hideBottomNav(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Clears the flags first, then hides both bars; with sticky immersive mode a swipe shows
        // the bars briefly, and they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases the player whenever the screen leaves the foreground.
        jzvdStd.releaseAllVideos();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Whenever this callback runs, the activity closes instead of adapting to the new
        // configuration.
        finish();
    }
}
