/*
 * Shows the stored download list in a three-column grid and lets the user select and delete
 * entries. Entries live under the StorageUtils key data: they are read when the view is first
 * built, appended when a getVideoDetailBean event arrives over EventBus, and written back after
 * each deletion. The compile button switches between normal mode and edit mode, with the mode held
 * in the button's own text, and edit mode shows the select-all checkbox and the delete button.
 * Item checkboxes and the select-all checkbox stay in step through each SPBean's download status
 * flag.
 */
package com.tv165.film.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tv165.film.R;
import com.tv165.film.activity.DownloadActivity;
import com.tv165.film.adapter.DownloadAdapter;
import com.tv165.film.bean.SPBean;
import com.tv165.film.bean.getVideoDetailBean;
import com.tv165.film.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDownload extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private String TAG = "FragmentDownload";
    private TextView mDownLoadCompile;
    private RecyclerView mDownLoadRecyclerView;
    private TextView mDownLoadDelete;
    private CheckBox mDownLoadCheckbox;
    private RelativeLayout mDownLoadCheckLayout;
    /**
     * Set once the view exists, so setUserVisibleHint touches views only after onCreateView has
     * run.
     */
    private boolean isCreated = false;
    private Gson mGson = new Gson();
    /**
     * Backing list handed to the adapter; it is replaced by the stored list whenever one is found
     * and otherwise stays an empty list.
     */
    private List<SPBean> mList = new ArrayList<>();
    private DownloadAdapter mDownloadAdapter;
    /**
     * Inflated once and reused on later onCreateView calls, so the grid and its adapter outlive
     * the first view creation.
     */
    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // lifetime, including while its view is detached.
        super.onCreate(savedInstanceState);
        // EventBus接收消息
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isCreated = true;

        // A reused view still attached to its previous container must be detached before it is
        // returned, since a view that already has a parent cannot be added to another one.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_download, container, false);
            List<SPBean> dataList = StorageUtils.get("data");
            // With nothing stored, mList keeps its empty list and the adapter never gets null.
            if (dataList!=null){
                mList = dataList;
            }
            initView();
        }

        return mView;
    }

    private void initView() {
        mDownLoadCompile = mView.findViewById(R.id.download_compile);
        mDownLoadRecyclerView = mView.findViewById(R.id.download_recyclerview);
        mDownLoadCheckLayout = mView.findViewById(R.id.download_checkLayout);
        mDownLoadCheckbox = mView.findViewById(R.id.download_checkbox);
        mDownLoadDelete = mView.findViewById(R.id.download_delete);

        mDownLoadCompile.setText(getResources().getString(R.string.compile));
        mDownLoadCheckbox.setText(getResources().getString(R.string.allCheckTrue));

        mDownLoadCompile.setOnClickListener(this);
        mDownLoadDelete.setOnClickListener(this);
        mDownLoadCheckbox.setOnCheckedChangeListener(this);
        initAdapter();
    }

    private void initAdapter() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mDownLoadRecyclerView.setLayoutManager(gridLayoutManager);
        mDownloadAdapter = new DownloadAdapter(getActivity());
        // Stable ids tell RecyclerView to match rows across data changes by item id rather than by
        // position.
        mDownloadAdapter.setHasStableIds(true);
        mDownLoadRecyclerView.setAdapter(mDownloadAdapter);
        mDownloadAdapter.setData(mList);
        //view缓存
        mDownLoadRecyclerView.setItemViewCacheSize(mList.size());
        initListener();
    }

    /**
     * Must run again for each new adapter, because the listeners belong to the adapter instance
     * and onClick replaces that instance when entering edit mode.
     */
    private void initListener() {
            mDownloadAdapter.setSetOnCheckboxChangeListener(new DownloadAdapter.SetOnCheckboxChangeListener() {
                @Override
                public void setOnCheckboxChange(boolean status, int position) {
                    try {
                        mDownloadAdapter.getData().get(position).setDownloadStatus(status);

                        // k counts checked items up and unchecked items down, so it equals the
                        // list size only when none are unchecked: with 3 items all checked k is 3,
                        // and with one unchecked it is 1, which leaves select-all off.
                        int k = 0;

                        for (int i = 0; i < mDownloadAdapter.getData().size(); i++) {
                            if (mDownloadAdapter.getData().get(i).getDownloadStatus()) {
                                k++;
                            } else {
                                k--;
                            }
                        }

                        if (k == mDownloadAdapter.getData().size()) {
                            // The isPressed check in onCheckedChanged keeps this programmatic
                            // change from rechecking or clearing every item.
                            mDownLoadCheckbox.setChecked(true);
                        } else {
                            mDownLoadCheckbox.setChecked(false);
                        }

                    } catch (Exception e) {

                    }
                }
            });

            // Opens DownloadActivity for the tapped entry, passing its stored file name as
            // firmName and its title as firmTitle.
            mDownloadAdapter.setSetOnItemOnClickListener(new DownloadAdapter.SetOnItemOnClickListener() {
                @Override
                public void setOnItemOnClick(int position) {
                    String downloadFileName = mDownloadAdapter.getData().get(position).getDownloadFileName();
                    String frimName = mDownloadAdapter.getData().get(position).getFrimName();

                    Intent intent = new Intent(getActivity(),DownloadActivity.class);
                    intent.putExtra("firmName",downloadFileName);
                    intent.putExtra("firmTitle",frimName);

                    startActivity(intent);
                }
            });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_compile:
                // The label doubles as the mode flag: showing the compile string means normal
                // mode, so this branch enters edit mode.
                if (mDownLoadCompile.getText().toString().equals(getResources().getString(R.string.compile))) {
                    mDownLoadCompile.setText(getResources().getString(R.string.cancel));
                    if (StorageUtils.get("data") != null) {
                        // Edit mode starts from a fresh read of the stored list and a new adapter,
                        // so the grid shows exactly what storage holds, and the listeners have to
                        // be attached to the new adapter again.
                        mList = StorageUtils.get("data");
                        mDownloadAdapter = new DownloadAdapter(getActivity());
                        mDownloadAdapter.setHasStableIds(true);
                        mDownLoadRecyclerView.setAdapter(mDownloadAdapter);
                        mDownloadAdapter.setData(mList);
                        mDownLoadRecyclerView.setItemViewCacheSize(mList.size());
                        mDownloadAdapter.setCompile(true,true);
                        initListener();
                    }

                    mDownLoadCheckLayout.setVisibility(View.VISIBLE);
                } else {
                    // Leaving edit mode keeps the current adapter and hides the selection
                    // controls.
                    mDownLoadCompile.setText(getResources().getString(R.string.compile));
                    mDownloadAdapter.setCompile(false,true);

                    mDownLoadCheckLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.download_delete:
                //更新ui界面
                for (int i=0; i < mDownloadAdapter.getData().size(); i++){
                    if (mDownloadAdapter.getData().get(i).getDownloadStatus()){

                        // The entry's file is removed through the adapter before the entry is
                        // dropped from the list, while its file name can still be read.
                        mDownloadAdapter.removeFile(mDownloadAdapter.getData().get(i).getDownloadFileName());
                        mDownloadAdapter.getData().remove(i);
                        StorageUtils.put("data",mDownloadAdapter.getData());
                        i--;
                    }
                }

                // After a delete the screen returns to normal mode with select-all cleared.
                mDownLoadCompile.setText(getResources().getString(R.string.compile));
                mDownLoadCheckbox.setChecked(false);
                mDownLoadCheckLayout.setVisibility(View.GONE);
                mDownloadAdapter.setCompile(false,true);

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean status) {
        // isPressed is true only for a user tap, so setChecked calls from the item checkbox
        // listener do not select or clear every item.
        if (buttonView.isPressed()){
            if (status){
                // Selecting all also sets the cancel label, which keeps edit mode; clearing all
                // leaves the label unchanged.
                for (int i=0; i < mList.size(); i++){
                    mDownloadAdapter.getData().get(i).setDownloadStatus(true);
                }
                mDownLoadCompile.setText(getResources().getString(R.string.cancel));
                mDownloadAdapter.setCompile(true,true);
            }else {
                for (int i=0;i < mList.size();i++){
                    mDownloadAdapter.getData().get(i).setDownloadStatus(false);
                }

                mDownloadAdapter.setCompile(true,true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(getVideoDetailBean bean) {
        // Counts stored entries whose video URL equals the incoming one; any match means the video
        // is already listed, and nothing new is stored.
        int duplicates = 0;
        getVideoDetailBean.VideoDetailsBean videoDetails = bean.getVideoDetails();
        List<SPBean> dataList = StorageUtils.get("data");

        if (dataList != null) {
            for (int i=0; i < dataList.size(); i++){

                if (dataList.get(i).getVideoUrl().equals(videoDetails.getUrl())){
                    duplicates++;
                }
            }

            if (duplicates > 0){
                Toast.makeText(getActivity(),"该视频已存在于下载列表",Toast.LENGTH_SHORT).show();
            }else {
                // With three or more adapter tasks the new entry is stored with status 等待中,
                // otherwise with 暂停中. Multi-episode videos get a label such as 第2集 for episode 2,
                // single-episode videos get 0, and the file name starts empty.
                if (mDownloadAdapter.getTasks().size() >= 3){

                    if (videoDetails.getEpisodeTotal()>1){
                        StorageUtils.put("data",videoDetails.getName(),"第"+videoDetails.getEpisodeNum()+"集",videoDetails.getImgUrl(),videoDetails.getUrl(),"等待中","");
                    }else {
                        StorageUtils.put("data",videoDetails.getName(),"0",videoDetails.getImgUrl(),videoDetails.getUrl(),"等待中","");
                    }

                }else {
                    if (videoDetails.getEpisodeTotal()>1){
                        StorageUtils.put("data",videoDetails.getName(),"第"+videoDetails.getEpisodeNum()+"集",videoDetails.getImgUrl(),videoDetails.getUrl(),"暂停中","");
                    }else {
                        StorageUtils.put("data",videoDetails.getName(),"0",videoDetails.getImgUrl(),videoDetails.getUrl(),"暂停中","");
                    }
                }

            }
        } else {
            // With no stored list there is nothing to check for duplicates, and the entry is
            // stored by the same rules as above.
            if (mDownloadAdapter.getTasks().size() >= 3){
                if (videoDetails.getEpisodeTotal()>1){
                    StorageUtils.put("data",videoDetails.getName(),"第"+videoDetails.getEpisodeNum()+"集",videoDetails.getImgUrl(),videoDetails.getUrl(),"等待中","");
                }else {
                    StorageUtils.put("data",videoDetails.getName(),"0",videoDetails.getImgUrl(),videoDetails.getUrl(),"等待中","");
                }
            }else {
                if (videoDetails.getEpisodeTotal()>1){
                    StorageUtils.put("data",videoDetails.getName(),"第"+videoDetails.getEpisodeNum()+"集",videoDetails.getImgUrl(),videoDetails.getUrl(),"暂停中","");
                }else {
                    StorageUtils.put("data",videoDetails.getName(),"0",videoDetails.getImgUrl(),videoDetails.getUrl(),"暂停中","");
                }
            }

        }
        Log.i(TAG, "onGetMessage: " + bean.getVideoDetails().getUrl());
        // Re-reading after the put picks up the entry just stored.
        dataList= StorageUtils.get("data");

        if (dataList !=null){
            mList=dataList;
        }
        //更新adapter和数据
        // Only a newly stored entry is started; a duplicate's row keeps its own state.
        if (duplicates == 0) {
            mDownloadAdapter.setDownLoad(bean.getVideoDetails().getUrl());
        }
        // setData runs even for a duplicate, so the grid reflects the current stored list either
        // way.
        mDownloadAdapter.setData(mList);
        mDownLoadRecyclerView.setItemViewCacheSize(mList.size());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // EventBus取消接收
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible after its view exists, it resets to normal mode with
        // the selection controls hidden.
        if (isVisibleToUser && isCreated) {
            mDownLoadCompile.setText(getResources().getString(R.string.compile));
            mDownloadAdapter.setCompile(false,true);
            mDownLoadCheckLayout.setVisibility(View.GONE);
        }
    }

}
