/*
 * Robolectric tests that launch MainActivity and WebActivity through the launch, view and idle
 * helpers of AppTestBase and then check them through shadows. They cover the two-page pager with
 * its two bottom tabs, the path taken when storage permission is denied, the agreement dialog with
 * its two links, and the web screen's title, URL and back button. The dialog test also relies on
 * the stored "showDialog" value carrying over from one launch to the next within that test.
 */
package com.tv165.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.tv165.film.activity.WebActivity;
import com.tv165.film.utils.SPUtils;
import com.tv165.film.widget.NoScrollViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch, the agreement dialog and the web page screen. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void grantedLaunchShowsPagerAndTabsSwitchPages() {
        MainActivity main = launchMain();
        NoScrollViewPager pager = view(main, R.id.main_nsvp);
        BottomNavigationBar bar = view(main, R.id.main_bnb);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) bar.findViewById(R.id.bottom_navigation_bar_item_container)).getChildCount());
        assertEquals(0, pager.getCurrentItem());

        // The drag goes down at x 300, then moves through x 280, 240 and on down to 0 in eight
        // steps, and goes up at x 0 after 320 ms. That is a 300-pixel leftward swipe, which would
        // turn an ordinary ViewPager to page 1, so the assertion shows this pager ignores touch
        // paging.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 0; x -= 40) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 0, 200, 0));
        idle();
        assertEquals("a swipe does not turn the page", 0, pager.getCurrentItem());

        // Tabs are the only way to change page. The pager has to follow the bar, and a view that
        // belongs to page 1 must then be on screen.
        bar.selectTab(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(view(main, R.id.download_compile).isShown());
    }

    @Test
    public void refusedPermissionToastsAndFinishes() {
        MainActivity main = launch(MainActivity.class, null);
        // The names the activity last asked for are reused so the result matches its own request.
        // Each of the two names gets a denial.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        main.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请赋予读写权限，否则应用将无法使用！", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void agreementDialogShowsUntilAcceptedAndLinksOpenWebPages() {
        // Both storage permissions are granted before launch, the opposite of the refused test,
        // which grants none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = launch(MainActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialogYongHuXieYi).performClick();
        // getNextStartedActivity removes each intent it returns from the queue, so each link's
        // intent is read in the order of the clicks.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("用户协议", web.getStringExtra("webTitle"));
        dialog.findViewById(R.id.dialogYinSiTiaoKuan).performClick();
        assertEquals("隐私条款", shadowOf(main).getNextStartedActivity().getStringExtra("webTitle"));

        dialog.findViewById(R.id.dialogBtn).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("false", SPUtils.getString("showDialog"));

        // After reset the latest dialog is cleared, so null at the next check means the second
        // launch opened no dialog while the stored value was "false".
        ShadowDialog.reset();
        launch(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
        // Putting "true" back brings the dialog back on the next launch, so the stored value is
        // read again at each launch.
        SPUtils.put("showDialog", "true");
        launch(MainActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webPageShowsTitleAndUrlAndReturnCloses() {
        // The shadow WebView only records the URL passed to it, so this address is never reached.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("webTitle", "用户协议").putExtra("webUrl", "http://127.0.0.1:1/userAgreement.html");
        WebActivity web = launch(WebActivity.class, intent);
        assertEquals("用户协议", ((TextView) view(web, R.id.web_title)).getText().toString());
        assertEquals("http://127.0.0.1:1/userAgreement.html",
                shadowOf((WebView) view(web, R.id.web_webView)).getLastLoadedUrl());

        View back = view(web, R.id.web_return);
        back.performClick();
        assertTrue(web.isFinishing());

        // Launched with no extras, the screen is expected to load no URL at all.
        WebActivity blank = launch(WebActivity.class, null);
        assertNull(shadowOf((WebView) view(blank, R.id.web_webView)).getLastLoadedUrl());
    }
}
