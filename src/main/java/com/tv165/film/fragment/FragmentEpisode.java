/*
 * Shows a paged three-column grid of videos with a year, region and theme filter bar, plus a modal
 * terms dialog opened from an icon. onActivityCreated builds the dialog, wires both RecyclerViews
 * to adapters that share this fragment's lists, and calls requestSmallList, which fetches filter
 * options, groups them into list, then loads page 1. Picking a filter (onclick) updates the shared
 * query fields and reloads page 1, while scrolling to the end (onLoadmore) appends further pages
 * using the same fields. currPage and onloadFlag are shared by all three fetch paths and decide
 * which page load-more asks for.
 */
package com.tv165.film.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.tv165.film.R;
import com.tv165.film.activity.VideoPlayActivity;
import com.tv165.film.activity.WebActivity;
import com.tv165.film.adapter.LocationListAdater;
import com.tv165.film.adapter.ShaixuanListAdater;
import com.tv165.film.adapter.VideoListAdater;
import com.tv165.film.bean.LieBiaoTouBean;
import com.tv165.film.bean.LieBiaoTouItemBean;
import com.tv165.film.bean.VideoListBean;
import com.tv165.film.network.RetrofitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own load-more listener, filter-click callback, and click listener for the terms icon
 * and dialog buttons.
 */
public class FragmentEpisode extends Fragment implements OnLoadmoreListener, ShaixuanListAdater.ClickEvent, View.OnClickListener {

    /**
     * Kept across view re-creation so the same inflated tree is reused while the fragment instance
     * lives.
     */
    private View mView;
    private List<String> episode_locationList = new ArrayList<>();
    private List<String> episode_videoTypeList = new ArrayList<>();
    private List<String> episode_themeList = new ArrayList<>();
    private List<String> episode_yearList = new ArrayList<>();
    /**
     * Handed to VideoListAdater by reference, so it is only mutated in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<VideoListBean.PageBean.ListBean> episode_videoList = new ArrayList<>();
    private List<LieBiaoTouBean.PageBean.ListBean> shaixuanList = new ArrayList<>();
    /**
     * Number of the last page requested, 1-based; every fresh query resets it to 1.
     */
    private int currPage = 1;
    /**
     * Turns false once a response comes back empty; while false, load-more asks for the same page
     * again instead of advancing. onclick turns it back on.
     */
    private Boolean onloadFlag = true;
    private static final String TAG = "FragmentEpisode";
    /**
     * An empty string means no region filter until one is picked; themeId works the same way.
     */
    private String locationId = "";
    private String themeId = "";
    private List<List<LieBiaoTouItemBean.ListBean>> twoList = new ArrayList<>();
    private List<LieBiaoTouBean.PageBean.ListBean> mList = new ArrayList<>();

    private int num = 0;
    RefreshLayout smartrefresh;
    private RecyclerView episode_location;
    private RecyclerView episode_shaixuanlist;
    private RecyclerView episode_video;
    private LieBiaoTouBean lieBiaoTouBean;
    private ShaixuanListAdater shaixuanListAdater;
    private VideoListAdater videoListAdater;
    /**
     * Null until the first year pick; after that, empty for all years or the start of a ten-year
     * span.
     */
    private String startYear;
    private String endYear;
    private ImageView yinsixieyi;
    private Dialog mDialog;
    private String yearId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment's view can be rebuilt while the instance survives; the old tree is detached
        // first because a View that still has a parent cannot be added to another.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_episode, container, false);
        }
        return mView;
    }

    public void initDialog() {

        // The display is only checked to decide whether wrap-content layout params are applied to
        // the dialog content.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
        TextView dialogYongHuXieYi = view.findViewById(R.id.dialogYongHuXieYi);
        TextView dialogYinSiTiaoKuan = view.findViewById(R.id.dialogYinSiTiaoKuan);
        Button dialogBtn = view.findViewById(R.id.dialogBtn);
        dialogYongHuXieYi.setOnClickListener(this);
        dialogYinSiTiaoKuan.setOnClickListener(this);
        dialogBtn.setOnClickListener(this);
        mDialog = new Dialog(getActivity(), R.style.CustomDialog);
        // With both off, neither an outside tap nor the back key closes the dialog, so only
        // dialogBtn dismisses it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        if (display != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }

        // Every dismissal restores the full window opacity that onClick lowered when showing the
        // dialog.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setBackground(1.0f);
            }
        });


    }


    /**
     * Sets the host window's alpha (0.5 to fade, 1.0 to restore) and needs the fragment to be
     * attached, since it goes through getActivity.
     */
    public void setBackground(float f) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the icon gets its listener, because onClick only shows mDialog when it is
        // non-null.
        initDialog();
        // Its results are observed on the main thread, so they are handled after this method has
        // created the adapters they notify.
        requestSmallList();
        smartrefresh = mView.findViewById(R.id.refresh);
        yinsixieyi = mView.findViewById(R.id.yinsixieyi);
        yinsixieyi.setOnClickListener(this);
        // Pull-to-refresh is off; new data comes only from load-more at the bottom or from a
        // filter pick.
        smartrefresh.setEnableRefresh(false);
        smartrefresh.setOnLoadmoreListener(this);
        episode_shaixuanlist = mView.findViewById(R.id.episode_shaixuanlist);
        episode_video = mView.findViewById(R.id.episode_video);
        episode_shaixuanlist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Receives list itself, which requestSmallList fills in place, so a notify is enough to
        // show the groups.
        shaixuanListAdater = new ShaixuanListAdater(getActivity(), list, this);
        episode_shaixuanlist.setAdapter(shaixuanListAdater);
        episode_video.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        videoListAdater = new VideoListAdater(getActivity(), episode_videoList, new LocationListAdater.ListEvent() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                Log.i(TAG, "onClick: ");
                // position indexes episode_videoList, the same list the adapter displays; the id
                // is sent as a String.
                intent.putExtra("id", episode_videoList.get(position).getId() + "");
                startActivityForResult(intent, 1001);
            }
        });
        episode_video.setAdapter(videoListAdater);


    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        Log.i(TAG, "onLoadmore: " + "加载了");

        // Example: with pages 1 and 2 loaded, currPage goes 2 to 3. After an empty answer the flag
        // is false, currPage stays put and the same page is requested again.
        if (onloadFlag) {
            currPage++;
        }
        // Captures the page being requested, so the error handler can tell whether currPage has
        // moved on since.
        final int page = currPage;
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 10);
        params.put("currPage", currPage);
        params.put("regionId", locationId);
        params.put("themeId", themeId);
        params.put("startYear", startYear);
        params.put("endYear", endYear);
        Log.i(TAG, "onclick: " + params.toString());
        RetrofitUtils.getInstance().getMyServer().getFirmList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VideoListBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "视频列表: " + e.getMessage());
                // A page that failed is asked for again by the next load-more, unless a filter
                // click has restarted paging meanwhile.
                if (onloadFlag && currPage == page) {
                    currPage--;
                }
            }

            @Override
            public void onNext(VideoListBean videoListBean) {
                // A non-empty page is appended below what is shown; an empty one stops paging from
                // advancing.
                if (videoListBean.getPage().getList().size() != 0) {
                    episode_videoList.addAll(videoListBean.getPage().getList());
                    videoListAdater.notifyDataSetChanged();
                } else {
                    onloadFlag = false;
                }
            }
        });

        // Ends the loading indicator right after subscribing, not when the response arrives.
        refreshLayout.finishLoadmore();
    }

    /**
     * Filter groups shared with ShaixuanListAdater: index 0 years, 1 regions, 2 themes, matching
     * the first argument of onclick.
     */
    List<List<LieBiaoTouItemBean.ListBean>> list = new ArrayList<>();

    /**
     * Fetches all filter options as one list tagged by dictionary code, splits it into the three
     * groups, and then loads the first page of videos.
     */
    public void requestSmallList() {
        Map<String, Object> params = new HashMap<>();
        RetrofitUtils.getInstance().getMyServer().getTypeListItem(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LieBiaoTouItemBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onNext(LieBiaoTouItemBean lieBiaoTouItemBean) {
                List<LieBiaoTouItemBean.ListBean> years = new ArrayList<>();
                List<LieBiaoTouItemBean.ListBean> regions = new ArrayList<>();
                List<LieBiaoTouItemBean.ListBean> themes = new ArrayList<>();
                // Each group starts with a catch-all entry at index 0, so the server's options
                // begin at index 1.
                themes.add(new LieBiaoTouItemBean.ListBean("", "", "全部类型", "", 0));
                years.add(new LieBiaoTouItemBean.ListBean("", "", "全部年代", "", 0));
                regions.add(new LieBiaoTouItemBean.ListBean("", "", "全部区域", "", 0));

                for (int i = 0; i < lieBiaoTouItemBean.getList().size(); i++) {
                    // Items whose code is not years, region or theme are left out of every group.
                    if (lieBiaoTouItemBean.getList().get(i).getDictionaryCode().equals("years")) {
                        years.add(lieBiaoTouItemBean.getList().get(i));
                    }
                    if (lieBiaoTouItemBean.getList().get(i).getDictionaryCode().equals("region")) {
                        regions.add(lieBiaoTouItemBean.getList().get(i));
                    }
                    if (lieBiaoTouItemBean.getList().get(i).getDictionaryCode().equals("theme")) {
                        themes.add(lieBiaoTouItemBean.getList().get(i));
                    }
                }
                // The order of these adds, not the order the lists were created in, fixes the
                // group indices used by onclick. A re-created view asks again, so the earlier
                // answer's groups are dropped first.
                list.clear();
                list.add(years);
                list.add(regions);
                list.add(themes);
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < list.get(i).size(); j++) {

                        Log.i(TAG, "onNext: " + list.get(i).get(j).getValue());
                    }
                }
                shaixuanListAdater.notifyDataSetChanged();


                Map<String, Object> params1 = new HashMap<>();
                // Loads page 1 with whatever filters are currently set; on a re-created view these
                // may be earlier picks.
                currPage = 1;
                params1.put("pageSize", 10);
                params1.put("currPage", currPage);
                params1.put("regionId", locationId);
                params1.put("themeId", themeId);
                params1.put("startYear", startYear);
                params1.put("endYear", endYear);
                Log.i(TAG, "onclick: " + params1.toString());
                RetrofitUtils.getInstance().getMyServer().getFirmList(params1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VideoListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "视频列表: " + e.getMessage());
                    }

                    @Override
                    public void onNext(VideoListBean videoListBean) {
                        if (videoListBean.getPage().getList().size() != 0) {
                            // Replaces rather than appends, since this is page 1.
                            episode_videoList.clear();
                            episode_videoList.addAll(videoListBean.getPage().getList());
                            videoListAdater.notifyDataSetChanged();
                        } else {
                            // An empty first page leaves the grid as it was and stops load-more
                            // from advancing.
                            onloadFlag = false;
                        }
                    }
                });


            }

        });
    }


    @Override
    public void onclick(int first, int second) {


        // A new filter restarts paging, so load-more may advance again.
        onloadFlag = true;
        Log.i(TAG, "onclick: " + list.get(first).get(second).getId());


        // Year items carry the start of a span. Example: value "1990" gives startYear "1990" and
        // endYear "1999" (1990 + 9). A value that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        if (first == 0) {

            // A null or empty value, or the catch-all at index 0, clears both bounds.
            if (list.get(first).get(second).getValue() == null || list.get(first).get(second).getValue().isEmpty()) {
                startYear = "";
                endYear = "";
            } else if (second == 0) {
                startYear = "";
                endYear = "";
            } else {
                startYear = list.get(first).get(second).getValue();
                endYear = (Integer.valueOf(list.get(first).get(second).getValue()) + 9) + "";
            }
        }
        // Region and theme send the chosen item's id as a string, including the id of the
        // catch-all entry.
        if (first == 1) {
            locationId = list.get(first).get(second).getId() + "";
        } else if (first == 2) {
            themeId = list.get(first).get(second).getId() + "";
        }

        // The grid is emptied at once so old results are not shown while the new query runs; if
        // the query returns nothing, it stays empty.
        episode_videoList.clear();
        videoListAdater.notifyDataSetChanged();

        Map<String, Object> params = new HashMap<>();
        // Each filter change starts again from the first page.
        currPage = 1;
        params.put("pageSize", 10);
        params.put("currPage", currPage);
        params.put("regionId", locationId);
        params.put("themeId", themeId);
        params.put("startYear", startYear);
        params.put("endYear", endYear);
        Log.i(TAG, "onclick: " + params.toString());
        // The observer is the same one requestSmallList uses for its first page: a non-empty
        // answer replaces the grid, and an empty one stops load-more from advancing.
        RetrofitUtils.getInstance().getMyServer().getFirmList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VideoListBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "视频列表: " + e.getMessage());
            }

            @Override
            public void onNext(VideoListBean videoListBean) {
                if (videoListBean.getPage().getList().size() != 0) {
                    episode_videoList.clear();
                    episode_videoList.addAll(videoListBean.getPage().getList());
                    videoListAdater.notifyDataSetChanged();
                } else {
                    onloadFlag = false;
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Handles the terms icon and the three controls inside the dialog.
        switch (v.getId()) {
            case R.id.yinsixieyi:
                if (mDialog != null) {
                    // Showing only when hidden keeps a repeat tap from showing the dialog and
                    // fading the window a second time.
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                        setBackground(0.5f);
                    }
                }
                break;
            case R.id.dialogYongHuXieYi:
                // Both dialog links open WebActivity with a title and an address passed as extras.
                Intent intent1 = new Intent(getActivity(), WebActivity.class);
                intent1.putExtra("webTitle", "用户协议");
                intent1.putExtra("webUrl", "http://api.site.example:8099/userAgreement.html");
                startActivity(intent1);
                break;
            case R.id.dialogYinSiTiaoKuan:
                Intent intent2 = new Intent(getActivity(), WebActivity.class);
                intent2.putExtra("webTitle", "隐私条款");
                intent2.putExtra("webUrl", "http://api.site.example:8099/userAgreement.html");
                startActivity(intent2);
                break;
            case R.id.dialogBtn:
                if (mDialog != null) {
                    // Dismissing triggers the listener set in initDialog, which restores window
                    // opacity.
                    mDialog.dismiss();
                }
                break;
        }
    }
}
