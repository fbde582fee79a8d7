/*
 * Sets up the main screen, but only after storage access is granted. The views are built either at
 * once, when write permission is already held, or later from the permission result callback.
 * Building them may first show a consent dialog that cannot be cancelled, depending on the
 * "showDialog" preference, and then fills a two-page pager that is tied to a two-tab bottom bar.
 * Tab selection drives the pager. An activity result with code 1002 moves both the pager and the
 * bar to the second page. After each initialise call on the bar, its tab layout is adjusted again
 * by reflection.
 */
package com.tv165.film;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.tv165.film.activity.WebActivity;
import com.tv165.film.adapter.ViewPagerAdapter;
import com.tv165.film.fragment.FragmentDownload;
import com.tv165.film.fragment.FragmentEpisode;
import com.tv165.film.utils.SPUtils;
import com.tv165.film.widget.NoScrollViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener, View.OnClickListener {

    /**
     * Swiping is disabled, so the page changes through onTabSelected and onActivityResult.
     */
    private NoScrollViewPager mMainNsvp;
    private BottomNavigationBar mMainBnb;
    /**
     * Order fixes the page index: 0 is the episode fragment and 1 is the download fragment,
     * matching tab positions 0 and 1.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Stays null when the preference holds anything other than null, empty or "true", so each use
     * checks it first.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSystemBarColor();
        // Views are not built here: this call runs initView at once when access is held, or leaves
        // it to onRequestPermissionsResult, and until then mMainNsvp and mMainBnb are null.
        verifyStoragePermissions(this);

    }

    /**
     * Builds the dialog without showing it, and initView shows it; both link texts and the button
     * report to this activity's onClick.
     */
    public void initDialog() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        View view=LayoutInflater.from(this).inflate(R.layout.dialog_layout,null);
        TextView mDialogYongHuXieYi=view.findViewById(R.id.dialogYongHuXieYi);
        TextView mDialogYinSiTiaoKuan=view.findViewById(R.id.dialogYinSiTiaoKuan);
        Button mDialogBtn=view.findViewById(R.id.dialogBtn);

        mDialogYongHuXieYi.setOnClickListener(this);
        mDialogYinSiTiaoKuan.setOnClickListener(this);
        mDialogBtn.setOnClickListener(this);
        mDialog = new Dialog(this, R.style.CustomDialog);
        // Together with setCancelable(false), neither an outside touch nor back closes it, so
        // dialogBtn is the way out.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        // The display is used only as a null check; the content view then wraps its content in
        // both directions.
        if (display != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,          //宽度自适应
                    ViewGroup.LayoutParams.WRAP_CONTENT);   //高度自适应
            view.setLayoutParams(params);
        }

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Undoes the 0.5 alpha applied when the dialog was shown, and storing "false"
                // makes initView skip the dialog on later runs.
                setBackground(1f);
                SPUtils.put("showDialog","false");

            }
        });
    }

    /**
     * Sets the window alpha, where 1f is opaque and 0.5f is half transparent, and keeps dimming
     * behind the window enabled.
     */
    public void setBackground(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Only write access is checked, but read and write are both requested under code 1; an
     * exception is printed and leaves the screen unbuilt.
     */
    public void verifyStoragePermissions(Activity activity) {

        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }else {
                initView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matched in onRequestPermissionsResult to recognise this request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private void initView() {

        // Null or empty (no choice stored yet) shows the dialog, "true" shows it, and any other
        // value, such as the "false" written on dismiss, skips it.
        String dialog= SPUtils.getString("showDialog");

        if (dialog==null||dialog.isEmpty()){
            initDialog();

        }else {
            if (dialog.equals("true")){
                initDialog();
            }
        }

        if (mDialog!=null&&!mDialog.isShowing()){
            mDialog.show();
            setBackground(0.5f);
        }

        mMainNsvp = findViewById(R.id.main_nsvp);
        mMainBnb = findViewById(R.id.main_bnb);
        // Must follow the two lookups, because initViewpager uses mMainNsvp and then initBottomBar
        // uses mMainBnb.
        initViewpager();
    }

    private void initViewpager() {
        mFragmentList.add(new FragmentEpisode());
        mFragmentList.add(new FragmentDownload());
        // The adapter pages through this list in order, so index 0 is shown first.
        mMainNsvp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList));
        //设置去哪个Fragment
        mMainNsvp.setCurrentItem(0);
        // 设置视图不可滑动
        mMainNsvp.setNoScroll(true);

        initBottomBar();
    }

    private void initBottomBar() {
        // The bar reports positions 0 and 1, which onTabSelected passes straight to the pager as
        // page numbers.
        mMainBnb.setTabSelectedListener(this)
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                //设置选中与未选中的颜色
                .setActiveColor(R.color.color338efc)
                .setInActiveColor(R.color.color202025)
                //添加导航项目
                .addItem(new BottomNavigationItem(R.mipmap.left_true, "剧集")
                        .setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.left_false)))
                .addItem(new BottomNavigationItem(R.mipmap.right_true, "下载")
                        .setInactiveIcon(ContextCompat.getDrawable(this, R.mipmap.right_false)))
                //设置初始选择项目
                .setFirstSelectedPosition(0)
                .initialise();

        //设置位置向上并且大小合理
        setBottomNavigationItem(11, 25, 17);
    }

    /**
     * 设置位置向上并且大小合理
     *
     * @param offset   图标到底部距离
     * @param iconSize 图标大小
     * @param textSize 文字大小
     */
    private void setBottomNavigationItem(final int offset, final int iconSize, final int textSize) {
        //拿到所有成员变量
        Field field[] = mMainBnb.getClass().getDeclaredFields();
        // Scans only the fields declared by the bar's own runtime class for one named
        // "mTabContainer"; if none matches, the tabs keep their default layout.
        for (int j = 0; j < field.length; j++) {
            field[j].setAccessible(true);
            //找到Tab容器
            if (field[j].getName().equals("mTabContainer")) {
                try {
                    //遍历各个Tab并更改其布局
                    LinearLayout mTabContainer = (LinearLayout) field[j].get(mMainBnb);
                    // Each child is one tab view, and the item ids below are looked up inside that
                    // tab.
                    for (int i = 0; i < mTabContainer.getChildCount(); i++) {
                        View view = mTabContainer.getChildAt(i);
                        //重新设置fixed_bottom_navigation_container的大小
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(56));
                        // Forces each tab container to full width and 56 dp height, with 12 dp of
                        // padding on the left and right.
                        FrameLayout frameLayout = view.findViewById(R.id.fixed_bottom_navigation_container);
                        frameLayout.setLayoutParams(layoutParams);
                        //设置左右内边距
                        frameLayout.setPadding(dip2px(12), dip2px(0), dip2px(12), dip2px(0));

                        //找到文字的容器，设置大小和边距
                        TextView textView = view.findViewById(R.id.fixed_bottom_navigation_title);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        //设置文字贴边后，在重新设置布局边距
                        textView.setIncludeFontPadding(false);
                        // offset / 2 is integer division, so 11 gives 5, and with text size 17 the
                        // value converted is 20 - 17 - 5 = -2 dp.
                        textView.setPadding(0, 0, 0, dip2px(20 - textSize - offset / 2));
                        //找到图标容器，设置大小和边距
                        ImageView imageView = view.findViewById(R.id.fixed_bottom_navigation_icon);
                        // The icon is a square of iconSize dp (25 dp is 50 px at density 2.0), and
                        // its bottom margin offset / 2 is passed as pixels without dip2px.
                        layoutParams = new FrameLayout.LayoutParams(dip2px(iconSize), dip2px(iconSize));
                        //设置边距
                        layoutParams.setMargins(0, 0, 0, offset / 2);
                        //设置相对位置
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        imageView.setLayoutParams(layoutParams);
                    }
                } catch (IllegalAccessException e) {
                    // A failed read is printed and leaves the remaining tabs as they were.
                    e.printStackTrace();
                }
            }
        }
    }

    public int dip2px(float dpValue) {
        float scale = getApplication().getResources().getDisplayMetrics().density;
        // Rounds by adding 0.5 before truncating: 25 dp at density 1.5 gives 37.5 + 0.5 = 38 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onTabSelected(int position) {
        // false switches pages without the scroll animation.
        mMainNsvp.setCurrentItem(position, false);
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VideoPlayActivity returns 1002 when its download button is pressed in its second state;
        // only the result code is examined, and it leads to page 1, the download list.
        if (resultCode==1002){
            mMainNsvp.setCurrentItem(1, false);
            // Rebuilds the tabs with the second one selected, so the bar matches the page just
            // set.
            mMainBnb
                    .setFirstSelectedPosition(1)
                    .initialise();
            // initialise rebuilds the tabs, so their sizes and offsets are set again.
            setBottomNavigationItem(11, 25, 17);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // 请求被中断时数组为空，按拒绝处理
                if (permissions.length > 1 && grantResults.length > 0 &&
                        (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Repeats the system bar setup from onCreate before building the views.
                    setSystemBarColor();
                    initView();
                } else {
                    // Any other outcome shows a long toast and closes the activity.
                    Toast.makeText(this,"请赋予读写权限，否则应用将无法使用！",Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two link texts open WebActivity with a title and page address as extras, and the
        // button closes the dialog.
        switch (v.getId()){
            case R.id.dialogYongHuXieYi:
                Intent intent=new Intent(this,WebActivity.class);
                intent.putExtra("webTitle","用户协议");
                intent.putExtra("webUrl","http://api.videosite.example:8099/userAgreement.html");
                startActivity(intent);
                break;
            case R.id.dialogYinSiTiaoKuan:
                Intent intent1=new Intent(this,WebActivity.class);
                intent1.putExtra("webTitle","隐私条款");
                intent1.putExtra("webUrl","http://api.videosite.example:8099/userAgreement.html");
                startActivity(intent1);
                break;
            case R.id.dialogBtn:
                if (mDialog != null) {
                    // Dismissing fires the listener set in initDialog, which restores the window
                    // alpha and stores "false".
                    mDialog.dismiss();
                }
                break;
        }
    }
}
