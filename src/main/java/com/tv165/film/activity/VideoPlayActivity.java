/*
 * Shows one video's details and plays it from the network. The "id" extra goes into a detail
 * request on an I/O thread. On the main thread the answer fills the name, episode, starring and
 * type labels, loads the poster with Glide and sets the player's source. The download button has
 * two states held in buttonFlag. In the first, a press posts the loaded detail bean to the default
 * EventBus and switches to the second state. In the second, a press returns result 1002 and
 * closes. When details arrive, the state is recomputed from the stored "data" list.
 */
package com.tv165.film.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.tv165.film.BaseActivity;
import com.tv165.film.R;
import com.tv165.film.bean.SPBean;
import com.tv165.film.bean.getVideoDetailBean;
import com.tv165.film.network.RetrofitUtils;
import com.tv165.film.utils.StorageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoPlayActivity extends BaseActivity {

    private JzvdStd jz_video;
    private ImageView finish;

    private TextView video_play_name;
    private TextView video_play_juji;
    private TextView video_play_download;
    private TextView video_play_zhuyan;
    private TextView video_play_type;


    /**
     * Null until onNext runs, so a press before the details arrive posts nothing and only logs.
     */
    private getVideoDetailBean getVideoDetailBean;

    private String videoUrl;

    /**
     * true means the "下载视频" state (post for download), and false means the "查看下载" state (return to
     * the download list).
     */
    private boolean buttonFlag = true;

    private String id;
    private Subscription detailSubscription;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color000000));  //设置状态栏颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            ViewGroup contentFrameLayout = findViewById(Window.ID_ANDROID_CONTENT);
            View parentView = contentFrameLayout.getChildAt(0);
            parentView.setFitsSystemWindows(true);
        }
        jz_video = findViewById(R.id.jz_video);

        finish = findViewById(R.id.finish);

        video_play_name = findViewById(R.id.video_play_name);
        video_play_juji = findViewById(R.id.video_play_juji);
        video_play_type = findViewById(R.id.video_play_type);
        video_play_zhuyan = findViewById(R.id.video_play_zhuyan);

        video_play_download = findViewById(R.id.video_play_download);


        if (buttonFlag) {
            video_play_download.setBackground(getResources().getDrawable(R.drawable.video_download_bg));
            video_play_download.setText("下载视频");
        } else {
            video_play_download.setBackground(getResources().getDrawable(R.drawable.video_download_bg_no));
            video_play_download.setText("查看下载");
        }

        video_play_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonFlag) {
                    video_play_download.setBackground(getResources().getDrawable(R.drawable.video_download_bg_no));
                    video_play_download.setText("查看下载");
                    if (getVideoDetailBean != null) {
                        EventBus.getDefault().post(getVideoDetailBean);
                    } else {
                        Log.i("ice", "onClick: 11");
                    }
                    // The state switches even when nothing was posted because the details had not
                    // arrived yet.
                    buttonFlag = false;
                } else {
                    // MainActivity.onActivityResult reacts to 1002 by showing its download page.
                    VideoPlayActivity.this.setResult(1002);
                    VideoPlayActivity.this.finish();

                }

            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // Without the extra, id stays null, and the request carries a null value under "id".
        if (intent.hasExtra("id")) {
            id = intent.getStringExtra("id");
        }

        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // Kept so that onDestroy can cancel the request.
        detailSubscription = RetrofitUtils.getInstance().getMyServer().getVideoDetail(map).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<getVideoDetailBean>() {


            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the labels keep their layout text, and the player gets
                // no source.
                Log.i("ice", "onError: " + e.getMessage());

            }

            @Override
            public void onNext(getVideoDetailBean getVideoDetailBean) {
                VideoPlayActivity.this.getVideoDetailBean = getVideoDetailBean;

                video_play_name.setText(getVideoDetailBean.getVideoDetails().getName());
                // An episode number of 3 is shown as "第3集".
                video_play_juji.setText("第" + getVideoDetailBean.getVideoDetails().getEpisodeNum() + "集");
                video_play_zhuyan.setText("主演：" + getVideoDetailBean.getVideoDetails().getStarring());
                video_play_type.setText("类型：" + getVideoDetailBean.getVideoDetails().getThemeNames());
                Glide.with(VideoPlayActivity.this).load(getVideoDetailBean.getVideoDetails().getImgUrl()).into(jz_video.posterImageView);
                videoUrl = getVideoDetailBean.getVideoDetails().getUrl();

                // The player gets the detail URL with an empty title.
                jz_video.setUp(videoUrl,
                        "");

                // 已下载过该视频时按钮改为“查看下载”
                List<SPBean> dataList = StorageUtils.get("data");
                // Counts stored entries whose video URL equals this one; for a list of two with
                // one match, count is 1 and the button shows "查看下载".
                if (dataList != null) {
                    int count = 0;
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getVideoUrl().equals(videoUrl)) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        buttonFlag = false;
                        video_play_download.setBackground(getResources().getDrawable(R.drawable.video_download_bg_no));
                        video_play_download.setText("查看下载");
                    } else {
                        buttonFlag = true;
                        video_play_download.setBackground(getResources().getDrawable(R.drawable.video_download_bg));
                        video_play_download.setText("下载视频");
                    }
                } else {
                    // No stored list counts as not downloaded yet.
                    buttonFlag = true;
                    video_play_download.setBackground(getResources().getDrawable(R.drawable.video_download_bg));
                    video_play_download.setText("下载视频");
                }
                Log.i("ice", "onNext: " + videoUrl);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player handled back itself, for example by leaving
        // full screen, and the activity then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A detail answer that comes after the screen has closed updates nothing.
        detailSubscription.unsubscribe();
    }
}
