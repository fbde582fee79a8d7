/*
 * Covers the detail screen and its download button, the download list in MainActivity, playback of
 * a finished file, and the list's edit mode. Downloads are real FileDownloader transfers from the
 * ApiServer into the FileUtils folder. Stored entries are read back through StorageUtils under the
 * key data, and finished looks an entry up by the video id that ends its URL and by a finished
 * status.
 */
package com.tv165.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tv165.film.activity.DownloadActivity;
import com.tv165.film.activity.VideoPlayActivity;
import com.tv165.film.bean.SPBean;
import com.tv165.film.bean.getVideoDetailBean;
import com.tv165.film.network.RetrofitUtils;
import com.tv165.film.utils.FileUtils;
import com.tv165.film.utils.StorageUtils;
import com.tv165.film.widget.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import apistub.ApiServer;
import cn.jzvd.JzvdStd;

/** The detail screen, downloads, local playback and edit mode. */
public class DownloadTest extends AppTestBase {

    /**
     * The api_base_url string, which the stored video URLs start with.
     */
    private String base;

    /**
     * The host's part: Android binds FileDownloader's service, which runs in a process of its own
     * that outlives each test's app, and reports the storage's free space; Robolectric does
     * neither. One service serves every test, as that process would.
     */
    private static IBinder downloadService;

    @Before
    public void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        base = app.getString(R.string.api_base_url);
        if (downloadService == null) {
            // onBind on the created service yields the binder that bindService will hand to the
            // app.
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                    .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        }
        // Set again in each test, because each test gets a fresh Application and a fresh shadow of
        // it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService);
        // Reports 100000 free blocks at the download folder, so FileDownloader finds room to
        // write.
        ShadowStatFs.registerStats(FileUtils.getFilePath(), 100000, 100000, 100000);
    }

    private VideoPlayActivity openDetail(Intent intent) throws InterruptedException {
        VideoPlayActivity play = launch(VideoPlayActivity.class, intent);
        waitFor("the detail", () -> text(play, R.id.video_play_name).length() > 0);
        return play;
    }

    private Intent detailIntent(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("id", id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String status(RecyclerView rows, int position) {
        return ((TextView) row(rows, position).findViewById(R.id.itemMydownload_status)).getText().toString();
    }

    private static View row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out now, which binds new rows, without running the main looper. */
    private static void layOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
    }

    private getVideoDetailBean detail(String id) {
        // toBlocking().first() waits on the test thread for the parsed answer and throws if the
        // call fails.
        return RetrofitUtils.getInstance().getMyServer()
                .getVideoDetail(Collections.singletonMap("id", id)).toBlocking().first();
    }

    private static String finished(String id) {
        List<SPBean> stored = StorageUtils.get("data");
        for (SPBean bean : stored) {
            // Returns the stored file name, not a full path, so FileUtils.getFilePath must be
            // prefixed to open the file.
            if (bean.getVideoUrl().endsWith("/" + id + ".mp4") && bean.getStatus().equals("下载完成")) {
                return bean.getDownloadFileName();
            }
        }
        return null;
    }

    @Test
    public void detailShowsVideoAndStoredVideoShowsViewDownloads() throws Exception {
        VideoPlayActivity play = openDetail(detailIntent("130"));
        assertEquals("四季", text(play, R.id.video_play_name));
        assertEquals("第4集", text(play, R.id.video_play_juji));
        assertEquals("主演：刘洋,张伟", text(play, R.id.video_play_zhuyan));
        assertEquals("类型：爱情", text(play, R.id.video_play_type));
        // The player's source is the video's URL under the same base as the API.
        assertEquals(base + "video/130.mp4", ((JzvdStd) play.findViewById(R.id.jz_video)).jzDataSource.getCurrentUrl());
        assertEquals("下载视频", text(play, R.id.video_play_download));

        // A finished entry for the same URL, stored by hand, changes the button's text the next
        // time the screen opens.
        StorageUtils.put("data", "四季", "第4集", "", base + "video/130.mp4", "下载完成", "130.mp4");
        assertEquals("查看下载", text(openDetail(detailIntent("130")), R.id.video_play_download));
    }

    @Test
    public void unknownVideoShowsNothingAndItsButtonStoresNothing() throws Exception {
        launchMain();
        VideoPlayActivity play = launch(VideoPlayActivity.class, detailIntent("999"));
        // The body carries the id as a JSON string, just as the intent extra did.
        waitFor("the refusal", () -> server.received.contains("/getVideoDetail {\"id\":\"999\"}"));
        // The sleep lets the reply be posted from its network thread, and idle then delivers it.
        Thread.sleep(200);
        idle();
        assertEquals("", text(play, R.id.video_play_name));
        play.findViewById(R.id.video_play_download).performClick();
        assertEquals("查看下载", text(play, R.id.video_play_download));
        idle();
        // The button's text changed, yet after idle no list exists under data.
        assertEquals(null, StorageUtils.get("data"));
    }

    @Test
    public void downloadButtonStoresAndDownloadsOnceThenViewDownloadsShowsTheTab() throws Exception {
        MainActivity main = launchMain();
        waitFor("the catalogue", () -> ((RecyclerView) view(main, R.id.episode_video)).getChildCount() > 1);
        ((RecyclerView) view(main, R.id.episode_video)).getChildAt(1).findViewById(R.id.video_list_item_layout).performClick();
        // The request intent is kept so the result can be handed back to MainActivity later.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        VideoPlayActivity play = openDetail(request);
        // A second detail screen for the same video, opened before anything is stored, so a
        // duplicate can be tried later.
        VideoPlayActivity again = openDetail(detailIntent("102"));

        // The first click stores one entry, with the detail's name and episode text and the status
        // "暂停中", and changes the button's text at once.
        play.findViewById(R.id.video_play_download).performClick();
        assertEquals("查看下载", text(play, R.id.video_play_download));
        SPBean entry = StorageUtils.get("data").get(0);
        assertEquals("青春记", entry.getFrimName());
        assertEquals("第1集", entry.getNumber());
        assertEquals("暂停中", entry.getStatus());

        // finished turns non-null once completion has rewritten the stored status.
        waitFor("the download", () -> finished("102") != null);
        RecyclerView rows = view(main, R.id.download_recyclerview);
        // idle lets the list rebind; a finished row keeps its status text but hides the view that
        // shows it.
        idle();
        assertEquals("下载完成", status(rows, 0));
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.itemMydownload_status).getVisibility());
        // The file is as long as the server's VIDEO_BYTES, so the whole body was written.
        assertEquals(ApiServer.VIDEO_BYTES, new File(FileUtils.getFilePath() + finished("102")).length());

        // The URL is now stored, so this screen's click only shows a toast, and the list keeps one
        // entry.
        again.findViewById(R.id.video_play_download).performClick();
        assertEquals("该视频已存在于下载列表", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StorageUtils.get("data").size());

        // Clicked now, the first screen's button sets the result 1002 and finishes the activity.
        play.findViewById(R.id.video_play_download).performClick();
        assertEquals(1002, shadowOf(play).getResultCode());
        assertTrue(play.isFinishing());
        // Handing 1002 back with the original request moves both the pager and the bottom bar to
        // tab 1.
        shadowOf(main).receiveResult(request, 1002, null);
        assertEquals(1, ((NoScrollViewPager) view(main, R.id.main_nsvp)).getCurrentItem());
        assertEquals(1, ((BottomNavigationBar) view(main, R.id.main_bnb)).getCurrentSelectedPosition());
        // The tab rebinds the rows; neither it nor the duplicate restarts the finished download.
        layOut(rows);
        assertEquals("下载完成", status(rows, 0));
    }

    @Test
    public void rowClickPausesAndResumesAndAFourthDownloadWaits() throws Exception {
        MainActivity main = launchMain();
        RecyclerView rows = view(main, R.id.download_recyclerview);
        idle();
        // Posting a detail bean on the default EventBus adds a download without the detail screen;
        // its row reads 0% once laid out.
        EventBus.getDefault().post(detail("101"));
        layOut(rows);
        assertEquals("已下载0%", status(rows, 0));

        // As a user would, it pauses once the file is coming (after FileDownloader's trial
        // request) and resumes a moment later, when the paused download has stopped.
        waitFor("the download", () -> Collections.frequency(server.received, "/video/101.mp4 ") == 2);
        // Each click flips the row between running and paused, and the status text follows at
        // once.
        row(rows, 0).performClick();
        assertEquals("暂停中", status(rows, 0));
        Thread.sleep(500);
        row(rows, 0).performClick();
        assertEquals("已下载", status(rows, 0));

        // Three more downloads, each laid out after posting so that its row is bound.
        for (String id : new String[]{"104", "107", "110"}) {
            EventBus.getDefault().post(detail(id));
            layOut(rows);
        }
        // With three downloads running, the fourth is stored and shown as waiting, so at most
        // three run at once.
        assertEquals("等待中", StorageUtils.get("data").get(3).getStatus());
        assertEquals("等待中", status(rows, 3));
        // A click on the waiting row is refused with a toast, and the row stays waiting.
        row(rows, 3).performClick();
        assertEquals("超过同时下载的最大限制", ShadowToast.getTextOfLatestToast());
        assertEquals("等待中", status(rows, 3));

        waitFor("the three downloads", () -> finished("101") != null && finished("104") != null && finished("107") != null);
        assertEquals(ApiServer.VIDEO_BYTES, new File(FileUtils.getFilePath() + finished("101")).length());
    }

    @Test
    public void finishedRowPlaysItsFileFullScreen() throws Exception {
        // Stored before launch, so the list starts with this finished row.
        StorageUtils.put("data", "四季", "第4集", "", base + "video/130.mp4", "下载完成", "130.mp4");
        MainActivity main = launchMain();
        RecyclerView rows = view(main, R.id.download_recyclerview);
        idle();
        // A finished row opens DownloadActivity and passes the stored file name under firmName,
        // not the video's name.
        row(rows, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("130.mp4", intent.getStringExtra("firmName"));

        ActivityController<DownloadActivity> player = start(DownloadActivity.class, intent);
        JzvdStd jzvd = player.get().findViewById(R.id.download_jiaozi);
        // It plays the file in the download folder and titles it with the entry's name.
        assertEquals(FileUtils.getFilePath() + "130.mp4", jzvd.jzDataSource.getCurrentUrl());
        assertEquals("四季", jzvd.jzDataSource.title);

        // The manifest lets the player handle a rotation itself, and it closes.
        Configuration landscape = new Configuration(player.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.configurationChange(landscape);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void editModeSelectsAllAndDeletesTickedEntriesAndFiles() throws Exception {
        for (String id : new String[]{"101", "104", "107"}) {
            // Three finished entries, each with an empty file of the same name, so deletion can be
            // checked on disk.
            StorageUtils.put("data", "v" + id, "0", "", base + "video/" + id + ".mp4", "下载完成", id + ".mp4");
            new FileOutputStream(FileUtils.getFilePath() + id + ".mp4").close();
        }
        MainActivity main = launchMain();
        ((BottomNavigationBar) view(main, R.id.main_bnb)).selectTab(1);
        // Tab 1, just selected, holds the download list.
        RecyclerView rows = view(main, R.id.download_recyclerview);
        TextView compile = view(main, R.id.download_compile);
        // Edit mode changes the button's text and shows the select-all bar and a checkbox on each
        // row.
        compile.performClick();
        idle();
        assertEquals("取消", compile.getText().toString());
        assertEquals(View.VISIBLE, view(main, R.id.download_checkLayout).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.itemMydownload_checkbox).getVisibility());

        CheckBox all = view(main, R.id.download_checkbox);
        // setPressed around the click makes isPressed true while the click is handled, as it is
        // for a real tap.
        all.setPressed(true);
        all.performClick();
        all.setPressed(false);
        idle();
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) row(rows, i).findViewById(R.id.itemMydownload_checkbox)).isChecked());
        }
        // In edit mode a row click unticks that row, and select-all is cleared along with it.
        row(rows, 1).performClick();
        assertFalse(all.isChecked());
        // Row 0's holder rebound for row 1, as recycling does, leaves row 0 ticked.
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(rows.findViewHolderForAdapterPosition(0), 1);

        // Deletion follows the entries, not the holders: rows 0 and 2 go, while row 1 and its file
        // stay.
        view(main, R.id.download_delete).performClick();
        idle();
        List<SPBean> left = StorageUtils.get("data");
        assertEquals(1, left.size());
        assertEquals("v104", left.get(0).getFrimName());
        assertEquals(Collections.singletonList("104.mp4"), FileUtils.getFilesAllName(FileUtils.getFilePath()));
        assertEquals("编辑", compile.getText().toString());
        assertEquals(View.GONE, view(main, R.id.download_checkLayout).getVisibility());
    }
}
