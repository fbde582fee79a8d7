/*
 * Checks MainActivity's catalogue against the ApiServer: grid titles and badges, the three filter
 * rows, paging, and the getFirmList bodies received. The h1600dp qualifier makes the screen tall,
 * so the count of laid-out grid children, which the waits use, can reach the number of loaded
 * videos.
 */
package com.tv165.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv165.film.activity.TextActivity;
import com.tv165.film.activity.VideoPlayActivity;
import com.tv165.film.fragment.FragmentEpisode;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The catalogue, its filters and paging, and the series request, against the API stand-in. */
@Config(qualifiers = "h1600dp")
public class CatalogueTest extends AppTestBase {

    /**
     * Set by openCatalogue and read by the helpers, so the catalogue tests call openCatalogue
     * first.
     */
    private MainActivity main;

    private MainActivity openCatalogue() throws InterruptedException {
        main = launchMain();
        waitFor("the first page", () -> grid().getChildCount() == 10);
        return main;
    }

    private RecyclerView grid() {
        return view(main, R.id.episode_video);
    }

    private RecyclerView filterRow(int row) {
        RecyclerView rows = view(main, R.id.episode_shaixuanlist);
        // Each filter row is a RecyclerView nested in the outer list; a row that is not laid out
        // has no holder and fails here.
        return (RecyclerView) rows.findViewHolderForAdapterPosition(row).itemView;
    }

    private void clickFilter(int row, int position) {
        // An off-screen entry has no holder until idle lays out the scroll.
        filterRow(row).scrollToPosition(position);
        idle();
        filterRow(row).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            names.add(((TextView) grid().getChildAt(i).findViewById(R.id.video_list_item_title)).getText().toString());
        }
        return names;
    }

    private List<String> filterAndWait(int row, int position, int expected) throws InterruptedException {
        clickFilter(row, position);
        // Both counts must match, so views from the old page that are still on screen cannot
        // satisfy the wait.
        waitFor(expected + " videos", () -> grid().getChildCount() == expected && grid().getAdapter().getItemCount() == expected);
        return names();
    }

    private void pullUp() {
        View refresh = view(main, R.id.refresh);
        // All three events share one down time; the finger rises 600 px in two moves, which is the
        // gesture that asks for the next page.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 800, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 200, 0));
    }

    private List<String> firmListBodies() {
        List<String> bodies = new ArrayList<>();
        for (String request : server.received) {
            // Each received entry is the path, a space, then the body, so this prefix matches only
            // getFirmList.
            if (request.startsWith("/getFirmList ")) {
                bodies.add(request);
            }
        }
        return bodies;
    }

    @Test
    public void catalogueShowsFilterRowsAndFirstPageWithEpisodeBadges() throws Exception {
        openCatalogue();
        String[] firsts = {"全部年代", "全部区域", "全部类型"};
        for (int row = 0; row < 3; row++) {
            View entry = filterRow(row).findViewHolderForAdapterPosition(0).itemView;
            assertEquals(firsts[row], ((TextView) entry.findViewById(R.id.location_list_item_title)).getText().toString());
        }
        // The year row has five entries: the all-entry, then "1990年代".
        assertEquals(5, filterRow(0).getAdapter().getItemCount());
        View year = filterRow(0).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1990年代", ((TextView) year.findViewById(R.id.location_list_item_title)).getText().toString());

        assertEquals(Arrays.asList("长河", "青春记", "青春记", "夜航", "青春记", "青春记", "星海", "青春记", "青春记", "雪国"), names());
        View single = grid().getChildAt(0);
        View series = grid().getChildAt(1);
        // The badge follows the entry, not the position: it is hidden on the first video and shown
        // on the second.
        assertEquals(View.GONE, single.findViewById(R.id.video_list_item_num).getVisibility());
        assertEquals(View.VISIBLE, series.findViewById(R.id.video_list_item_num).getVisibility());
        assertEquals("第1集", ((TextView) series.findViewById(R.id.video_list_item_num)).getText().toString());

        // The stand-in's cover, cropped to the view by GlideRoundTransform.
        ImageView cover = single.findViewById(R.id.video_list_item_img);
        waitFor("the cover", () -> cover.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        assertEquals(cover.getWidth() + "x" + cover.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());

        // A re-created view asks for the groups again and still shows three rows.
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment episode = fragments.getFragments().stream().filter(f -> f instanceof FragmentEpisode).findFirst().get();
        // commitNow runs each step at once, so the view is rebuilt before the wait begins, while
        // the fragment itself survives.
        fragments.beginTransaction().detach(episode).commitNow();
        fragments.beginTransaction().attach(episode).commitNow();
        // Two bodies: the first page from launch and the request from the rebuilt view.
        waitFor("the groups again", () -> firmListBodies().size() == 2);
        idle();
        // Three, not six: the rebuilt view replaced the groups instead of adding to them.
        assertEquals(3, ((RecyclerView) view(main, R.id.episode_shaixuanlist)).getAdapter().getItemCount());
    }

    @Test
    public void filtersReloadFirstPageAndAllEntriesClearThem() throws Exception {
        openCatalogue();
        // Entry 2 of row 1 narrows the grid to seven videos.
        assertEquals(Arrays.asList("夜航", "江湖", "江湖", "江湖", "江湖", "回声", "旧梦"), filterAndWait(1, 2, 7));
        // Row 1's choice stays in force: the five videos left are the first five of those seven.
        assertEquals(Arrays.asList("夜航", "江湖", "江湖", "江湖", "江湖"), filterAndWait(2, 3, 5));

        clickFilter(0, 2);
        // That decade has no videos, and an empty grid gives no count to wait on, so the test
        // waits for the fourth request instead.
        waitFor("the empty decade", () -> firmListBodies().size() == 4);
        idle();
        assertEquals(0, grid().getChildCount());
        // A decade is sent as startYear and endYear, here 2000 and 2009.
        assertTrue(firmListBodies().get(3).contains("\"startYear\":\"2000\"") && firmListBodies().get(3).contains("\"endYear\":\"2009\""));

        // Entry 0 clears the year choice, which brings back the five videos that match rows 1 and
        // 2.
        assertEquals(5, filterAndWait(0, 0, 5).size());
        assertEquals(Arrays.asList("夜航", "江湖", "江湖", "江湖", "江湖", "海港", "归途"), filterAndWait(1, 0, 7));
    }

    @Test
    public void loadMoreAppendsNextPageAndAsksAgainAfterAnEmptyPage() throws Exception {
        openCatalogue();
        pullUp();
        // The adapter reaches 20 once page 2 is appended, and the second body names page 2.
        waitFor("page 2", () -> grid().getAdapter().getItemCount() == 20);
        assertTrue(firmListBodies().get(1).contains("\"currPage\":2"));

        // This gives nine videos, fewer than the ten of a full page, so the next page is empty.
        filterAndWait(2, 2, 9);
        pullUp();
        waitFor("the empty page", () -> firmListBodies().size() == 4);
        // The stand-in has the request; its empty answer lands a moment later.
        Thread.sleep(200);
        // The sleep is only a margin, so that the reply, posted from its network thread, is queued
        // before idle runs.
        idle();
        pullUp();
        // An empty page does not move the page counter on, so this pull-up asks for page 2 again.
        waitFor("the repeated page", () -> firmListBodies().size() == 5);
        assertTrue(firmListBodies().get(3).contains("\"currPage\":2"));
        assertTrue(firmListBodies().get(4).contains("\"currPage\":2"));
        assertEquals(9, grid().getAdapter().getItemCount());
    }

    @Test
    public void failedLoadMoreIsAskedAgainAndScrolledVideosKeepTheirSpacing() throws Exception {
        openCatalogue();
        // With the stand-in down the load-more fails; the next one asks for page 2 again.
        server.stop();
        // With the server stopped, this load-more fails, and the failure shows only in
        // FragmentEpisode's log.
        pullUp();
        waitFor("the failure", () -> ShadowLog.getLogsForTag("FragmentEpisode").stream().anyMatch(l -> l.msg.startsWith("视频列表")));
        // A new server on the same port also starts with an empty received list, so the retry is
        // body 0.
        server = null;
        startStandIn();
        pullUp();
        waitFor("page 2", () -> grid().getAdapter().getItemCount() == 20);
        assertTrue(firmListBodies().get(0).contains("\"currPage\":2"));

        // Scrolling to the end before each pull-up makes the grid reuse holders across positions.
        grid().scrollToPosition(19);
        idle();
        pullUp();
        waitFor("page 3", () -> grid().getAdapter().getItemCount() == 30);
        grid().scrollToPosition(29);
        idle();
        // Recycled holders: only the first column has its margins cleared.
        for (int i = 0; i < grid().getChildCount(); i++) {
            View item = grid().getChildAt(i).findViewById(R.id.video_list_item_layout);
            // position % 3 == 0 marks the first of three columns; the other columns must keep a
            // non-zero left margin, even in a reused holder.
            int position = grid().getChildAdapterPosition(grid().getChildAt(i));
            assertEquals("item " + position, position % 3 == 0, ((ViewGroup.MarginLayoutParams) item.getLayoutParams()).leftMargin == 0);
        }
    }

    @Test
    public void privacyIconShowsAgreementDialog() throws Exception {
        openCatalogue();
        view(main, R.id.yinsixieyi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The button dismisses the dialog, and idle runs the dismissal.
        dialog.findViewById(R.id.dialogBtn).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappingVideoOpensItsDetail() throws Exception {
        openCatalogue();
        // A click on the second video's layout must start VideoPlayActivity for a result, carrying
        // the video's id as a String extra.
        grid().getChildAt(1).findViewById(R.id.video_list_item_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("id"));
    }

    @Test
    public void textActivityRequestsSeries130() throws Exception {
        // Launching this activity alone sends the series request, with its id as a JSON number,
        // unlike the string id sent to getVideoDetail.
        launch(TextActivity.class, null);
        waitFor("the series request", () -> server.received.contains("/getDramaSeriesParticulars {\"id\":130}"));
    }
}
