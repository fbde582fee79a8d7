/*
 * Shows saved download entries in a RecyclerView and drives their FileDownloader downloads from
 * row clicks. onBindViewHolder tags each row's status TextView and center ImageView with the
 * entry's video URL; clicks call start_multi or stop_multi, which work on the shared tasks list
 * and start queues with a fresh listener from createLis. That listener's callbacks run on the UI
 * thread. They find the on-screen views by walking the whole activity window with getChilds and
 * matching tags against the task URL. They then update the matching entries' status in mList and
 * save mList through StorageUtils. mContext must be an Activity, since the callbacks cast it to
 * one.
 */
package com.tv165.film.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tv165.film.R;
import com.tv165.film.bean.SPBean;
import com.tv165.film.utils.FileUtils;
import com.tv165.film.utils.GlideRoundTransform;
import com.tv165.film.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder>{
    /**
     * Entries shown. The list is null until setData is called, and while it is null getItemCount
     * reports 0. The download callbacks change these entries' status in place and save the whole
     * list.
     */
    private List<SPBean> mList;
    private Context mContext;
    /**
     * Edit mode flag set by setCompile. It is read at bind time for checkbox visibility and again
     * at click time, so a click follows the current mode even if the row was not rebound.
     */
    private boolean mCompile;
    private boolean mAllCheck=false;
    private SetOnCheckboxChangeListener mSetOnCheckboxChangeListener;
    private SetOnItemOnClickListener mSetOnItemOnClickListener;
    /**
     * URL of an entry whose download should start automatically when that entry is next bound.
     * onBindViewHolder resets it to "" once it matches, so the auto-start happens only once.
     */
    private String mUrl="";
    /**
     * Tasks handed to every queue start. start_multi appends to it and refuses a new URL once it
     * holds 3 tasks; stop_multi and blockComplete remove entries by URL. setTasks can replace it
     * with another list or with null, and each null check then skips that work.
     */
    private List<BaseDownloadTask> tasks=new ArrayList<>();
    /**
     * Listener of the most recent start_multi call. Each callback in createLis returns early
     * unless the task's listener is this one, so queues started earlier are ignored once a newer
     * start replaces it.
     */
    private FileDownloadListener downloadListener;
    public DownloadAdapter(Context mContext) {
        this.mContext=mContext;
    }

    public void setData(List<SPBean> list){
        this.mList=list;
        notifyDataSetChanged();
    }
    public List<SPBean> getData(){
        return mList;
    }
    /**
     * Null is ignored, which keeps any pending URL.
     */
    public void setDownLoad(String url){
        if(url!=null){
            this.mUrl=url;
        }
    }

    /**
     * Stores the caller's list itself as the shared task list and rebinds all rows.
     */
    public void setTasks(List<BaseDownloadTask> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    public List<BaseDownloadTask> getTasks() {
        return tasks;
    }

    public void setSetOnCheckboxChangeListener(SetOnCheckboxChangeListener setOnCheckboxChangeListener ){
        this.mSetOnCheckboxChangeListener=setOnCheckboxChangeListener;
    }
    public interface SetOnCheckboxChangeListener{
        void setOnCheckboxChange(boolean checked,int position);
    }

    public void setSetOnItemOnClickListener(SetOnItemOnClickListener setOnItemOnClickListener){
        this.mSetOnItemOnClickListener=setOnItemOnClickListener;
    }
    public interface SetOnItemOnClickListener{
        void setOnItemOnClick(int position);
    }

    public void setAllCheck(boolean allCheck){
        this.mAllCheck=allCheck;
    }
    /**
     * compile switches edit mode, where checkboxes show and row clicks toggle them. notify decides
     * whether visible rows are rebound now or only on the next bind.
     */
    public void setCompile(boolean compile,boolean notify){
        this.mCompile=compile;
        if(notify){
            notifyDataSetChanged();
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mydownload_film,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Both tags hold the video URL, so the download callbacks, which search the window by tag,
        // can find this row's status text and center image.
        holder.item_status.setTag(mList.get(position).getVideoUrl());
        holder.item_centerImage.setTag(mList.get(position).getVideoUrl());
        // A number of "0" hides the number label and its backing view. Any other value is shown
        // over a background set to 25% opacity.
        if(mList.get(position).getNumber().equals("0")){
            holder.item_firmContent.setVisibility(View.GONE);
            holder.itemMydownload_numBackground.setVisibility(View.GONE);
        }else {
            holder.itemMydownload_numBackground.setAlpha(0.25f);
            holder.itemMydownload_numBackground.setVisibility(View.VISIBLE);
            holder.item_firmContent.setVisibility(View.VISIBLE);
            holder.item_firmContent.setText(mList.get(position).getNumber());

        }
        holder.itemMydownload_firmName.setText(mList.get(position).getFrimName());
        // Finished entries hide the status text and the center image. Every other status shows
        // both, so a recycled row that showed a finished entry becomes visible again.
        if(mList.get(position).getStatus().equals("下载完成")){
            holder.item_centerImage.setVisibility(View.GONE);
            holder.item_status.setVisibility(View.GONE);
        }else{
            holder.item_centerImage.setVisibility(View.VISIBLE);
            holder.item_status.setVisibility(View.VISIBLE);
        }
        holder.item_status.setText(mList.get(position).getStatus());
        final RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(10, 0)).placeholder(R.color.color000000)//加载中显示
                .error(R.mipmap.loadimgerror);//出错时显示的图片
            // A recycled holder still carries the listener of the row it showed before, which must
            // not hear this row's state.
            holder.item_checkbox.setOnCheckedChangeListener(null);
            // The checked state comes from the entry's download-status flag, which blockComplete
            // clears when a download finishes.
            holder.item_checkbox.setChecked(mList.get(position).getDownloadStatus());

            Glide.with(mContext).load(mList.get(position).getImageUrl()).apply(options).into(holder.item_backgroundImage);

        // The listener is attached only in edit mode. Outside it, the checkbox keeps no listener
        // after the null reset above, so its changes are not reported.
        if(mCompile){
            holder.item_checkbox.setVisibility(View.VISIBLE);
            holder.item_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //添加修改选中状态监听
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(mSetOnCheckboxChangeListener!=null){
                        // position is the value captured at bind time, so it is the entry's index
                        // in mList when this row was last bound.
                        mSetOnCheckboxChangeListener.setOnCheckboxChange(isChecked,position);
                    }
                }
            });
        }else {
            holder.item_checkbox.setVisibility(View.GONE);
        }

        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a click only toggles the checkbox. That fires the listener above,
                // which reports the change to mSetOnCheckboxChangeListener.
                if(mCompile){
                    holder.item_checkbox.setChecked(!holder.item_checkbox.isChecked());
                }else{
                    // Outside edit mode the action depends on the status text on screen, not on
                    // the entry. A finished row goes to the item listener, a row showing progress
                    // (the "已下载" prefix) is paused, and rows showing "暂停中" or "等待中" try to start.
                    if(holder.item_status.getText().toString().equals("下载完成")){
                        if(mSetOnItemOnClickListener!=null){

                            mSetOnItemOnClickListener.setOnItemOnClick(position);
                        }
                    }else{
                        // Progress texts look like "已下载42%", so the first three characters
                        // identify a running download.
                        if(holder.item_status.getText().toString().substring(0,3).equals("已下载")){
                            // stop_multi pauses and removes the matching task. The text is set
                            // here at once, and the paused callback sets the same text again
                            // later.
                            stop_multi(mList.get(position).getVideoUrl());
                            holder.item_status.setText("暂停中");
                        }else if(holder.item_status.getText().toString().equals("暂停中")){
                            // start_multi returns false when three tasks are already in the list.
                            // The row then shows "等待中", and a later click tries again.
                            boolean started=start_multi(mList.get(position).getVideoUrl());
                            if(started){
                                holder.item_status.setText("已下载");
                            }else {
                                holder.item_status.setText("等待中");
                            }

                        }else if(holder.item_status.getText().toString().equals("等待中")){
                            // Works like the paused case, except that a successful start shows 0%
                            // until the first progress callback overwrites it.
                            boolean started=start_multi(mList.get(position).getVideoUrl());
                            if(started){
                                holder.item_status.setText("已下载0%");
                            }else {
                                holder.item_status.setText("等待中");
                            }
                        }


                    }
                }
            }
        });
        // The row whose URL was passed to setDownLoad is set to "等待中" and clicked, which runs the
        // start branch above. A row already showing "等待中" is neither reset nor clicked. Only the
        // first bind does this, so later rebinds leave a started or finished download alone.
        if (mUrl.equals(mList.get(position).getVideoUrl())){
            mUrl="";
            if (!holder.item_status.getText().toString().equals("等待中")){
                holder.item_status.setText("等待中");
                holder.item_layout.performClick();
            }
        }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return mList!=null ? mList.size() : 0;
    }

    /**
     * Finds the row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox item_checkbox;
        private ImageView item_backgroundImage,item_centerImage;
        private LinearLayout item_layout;

        private TextView item_status,item_firmContent,itemMydownload_firmName;
        private View itemMydownload_numBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout=itemView.findViewById(R.id.itemMydownload_layout);
            item_backgroundImage=itemView.findViewById(R.id.itemMydownload_backgroundImage);
            item_checkbox=itemView.findViewById(R.id.itemMydownload_checkbox);
            item_centerImage=itemView.findViewById(R.id.itemMydownload_centerImage);
            item_status=itemView.findViewById(R.id.itemMydownload_status);
            item_firmContent=itemView.findViewById(R.id.itemMydownload_firmContent);
            itemMydownload_firmName=itemView.findViewById(R.id.itemMydownload_firmName);
            itemMydownload_numBackground=itemView.findViewById(R.id.itemMydownload_numBackground);
        }
    }

    /**
     * Builds the listener for one queue start. progress, blockComplete and paused post their UI
     * work with runOnUiThread. That work updates both the visible views, found by tag across the
     * whole window, and the matching entries in mList, then saves mList. pending, completed, error
     * and warn only log. Every callback first checks that the task belongs to the newest listener.
     */
    public FileDownloadListener createLis() {
        return new FileDownloadSampleListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (task.getListener() != downloadListener) {
                    return;
                }
                Log.d("feifei", "pending taskId:" + task.getId() + ",fileName:" + task.getFilename() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (task.getListener() != downloadListener) {
                    return;
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast to double comes before the division so integer division does
                        // not floor the ratio. For example, 512 of 2048 bytes gives 0.25, so
                        // percent is 25.
                        int percent = (int) (((double) soFarBytes / totalBytes) * 100);
                        // Walks the entire view tree of the activity window, not just this
                        // adapter's RecyclerView, so any TextView elsewhere tagged with the same
                        // URL is updated too.
                        List<View> listLayout = getChilds(((Activity)mContext));
                        //初始化集合
                        List<TextView> list = new ArrayList<>();
                        for (int j = 0; j < listLayout.size(); j++) {
                            if (listLayout.get(j) instanceof TextView) {
                                list.add((TextView) listLayout.get(j));
                            }
                        }
                        //进度文本-下载状态
                        for (int j = 0; j < list.size(); j++) {
                            // Only views whose tag equals the task URL match. onBindViewHolder
                            // sets that tag on visible rows' status text and center image; the
                            // image is not collected here because it is not a TextView.
                            if (task.getUrl().equals(list.get(j).getTag())) {
                                list.get(j).setText("已下载"+percent+"%");
                            }
                        }
                        // Each status change is saved under the key "data" through StorageUtils.
                        //更新进度条
                        for (int j=0;j<mList.size();j++){
                            if(mList.get(j).getVideoUrl().equals(task.getUrl())){
                                mList.get(j).setStatus("已下载"+percent+"%");
                                StorageUtils.put("data", mList);
                            }
                        }
                    }
                });
                Log.d("feifei", "progress taskId:" + task.getId() + ",fileName:" + task.getFilename() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes + ",speed:" + task.getSpeed());
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                if (task.getListener() != downloadListener) {
                    return;
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        List<View> listLayout = getChilds(((Activity)mContext));
                        //初始化集合
                        List<TextView> list = new ArrayList<>();
                        List<ImageView> listImg = new ArrayList<>();
                        for (int j = 0; j < listLayout.size(); j++) {
                            if (listLayout.get(j) instanceof TextView) {
                                list.add((TextView) listLayout.get(j));
                            }
                            if (listLayout.get(j) instanceof ImageView) {
                                listImg.add((ImageView) listLayout.get(j));
                            }
                        }
                        //进度文本-下载状态
                        for (int j = 0; j < list.size(); j++) {
                            if (task.getUrl().equals(list.get(j).getTag())) {
                                // The status text is hidden as well as changed, which matches how
                                // onBindViewHolder shows a finished row.
                                list.get(j).setVisibility(View.GONE);
                                list.get(j).setText("下载完成");
                            }
                        }
                        //更新按钮
                        for (int j=0;j<listImg.size();j++){
                            if (task.getUrl().equals(listImg.get(j).getTag())){
                                listImg.get(j).setVisibility(View.GONE);
                            }
                        }
                        for (int j=0;j<mList.size();j++){
                            if(mList.get(j).getVideoUrl().equals(task.getUrl())){
                                mList.get(j).setStatus("下载完成");
                                // Clearing the flag leaves the entry's checkbox unchecked on its
                                // next bind. The task's file name is stored on the entry.
                                mList.get(j).setDownloadStatus(false);
                                mList.get(j).setDownloadFileName(task.getFilename());
                                StorageUtils.put("data", mList);
                                if(tasks!=null){
                                    // The finished task leaves the shared list, which frees one of
                                    // the three slots start_multi allows. The index steps back
                                    // after each removal so the element shifted into slot i is
                                    // checked too.
                                    for (int i=0;i<tasks.size();i++){
                                        if(tasks.get(i).getUrl().equals(task.getUrl())){
                                            tasks.remove(i);
                                            i--;
                                        }
                                    }
                                }
                            }
                        }

                    }
                });
                Log.d("feifei", "blockComplete taskId:" + task.getId()+",filePath:"+task.getPath()+",fileName:"+task.getFilename() + ",speed:" + task.getSpeed() + ",isReuse:" + task.reuse());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (task.getListener() != downloadListener) {
                    return;
                }

                Log.d("feifei", "completed taskId:" + task.getId() + ",isReuse:" + task.reuse());

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                if (task.getListener() != downloadListener) {
                    return;
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<View> listLayout = getChilds(((Activity)mContext));
                        //初始化集合
                        List<TextView> list = new ArrayList<>();
                        for (int j = 0; j < listLayout.size(); j++) {
                            if (listLayout.get(j) instanceof TextView) {
                                list.add((TextView) listLayout.get(j));
                            }
                        }
                        //进度文本-下载状态
                        for (int j = 0; j < list.size(); j++) {
                            // Only the status text changes here; visibility is left as it was.
                            if (task.getUrl().equals(list.get(j).getTag())) {
                                list.get(j).setText("暂停中");
                            }
                        }
                        for (int j=0;j<mList.size();j++){
                            if(mList.get(j).getVideoUrl().equals(task.getUrl())){
                                mList.get(j).setStatus("暂停中");
                                StorageUtils.put("data", mList);
                            }
                        }
                    }
                });
                Log.d("feifei", "paused taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + soFarBytes * 1.0 / totalBytes);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (task.getListener() != downloadListener) {
                    return;
                }

                Log.d("feifei", "error taskId:" + task.getId() + ",e:" + e.getLocalizedMessage());
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (task.getListener() != downloadListener) {
                    return;
                }

                Log.d("feifei", "warn taskId:" + task.getId());
            }
        };
    }

    /**
     * Every call makes a new listener, which silences the callbacks of queues started before. It
     * then starts a queue over the whole shared task list, so tasks already in the list are handed
     * in again with it. With fewer than three tasks, a new task for the URL is appended and true
     * is returned. Its path is FileUtils.getFilePath(), treated as a directory. With three or more
     * tasks, the existing ones are still started, a toast is shown and false is returned without
     * adding the URL.
     */
    public boolean start_multi(String url) {
        downloadListener = createLis();
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);
        if (tasks!=null){
            if (tasks.size()>=3){
                // Allows up to 100 progress callbacks per task, at least 100 ms apart, and 3
                // automatic retries.
                queueSet.setCallbackProgressTimes(100);
                queueSet.setCallbackProgressMinInterval(100);
                queueSet.setAutoRetryTimes(3);
                FileDownloader.enableAvoidDropFrame();
                queueSet.downloadTogether(this.tasks);
                queueSet.start();
                Toast.makeText(mContext,"超过同时下载的最大限制",Toast.LENGTH_SHORT).show();
                return false;
            }
            BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(FileUtils.getFilePath(), true);
            tasks.add(task);
        }
        queueSet.setCallbackProgressTimes(100);
        queueSet.setCallbackProgressMinInterval(100);
        queueSet.setAutoRetryTimes(3);
        FileDownloader.enableAvoidDropFrame();
        queueSet.downloadTogether(tasks);
        queueSet.start();
        return true;
    }

    /**
     * Pauses through FileDownloader and removes every task whose URL matches. The index steps back
     * after each removal so consecutive matches are not skipped. The paused callback then updates
     * the row if the task's listener is still the current one.
     */
    public void stop_multi(String url){
        if(tasks!=null){
           for (int i=0;i<tasks.size();i++){
               if (tasks.get(i).getUrl().equals(url)){
                   FileDownloader.getImpl().pause(tasks.get(i).getId());
                   tasks.remove(i);
                   i--;
               }
           }

        }
    }

    /**
     * Returns the descendants of the window's decor view, without the decor view itself.
     */
    public static List<View> getChilds(Activity activity) {
        return getChilds(activity.getWindow().getDecorView(), false);
    }

    /**
     * Collects the view and its descendants depth first by recursing into each child. With
     * includeThis false the root is removed at the end, so the recursive calls pass true to keep
     * each child in their own results.
     */
    public static List<View> getChilds(View view, boolean includeThis) {
        List<View> results = new ArrayList<>();
        if (!results.contains(view)) {
            results.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!results.contains(child)) {
                    results.add(child);
                }
                List<View> childs = getChilds(child, true);
                for (View temp : childs) {
                    if (!results.contains(temp)) {
                        results.addAll(childs);
                    }
                }

            }
        }
        if (!includeThis) {
            results.remove(view);
        }
        return results;
    }

    /**
     * Deletes the file in FileUtils.getFilePath() whose name equals videoUrl exactly; null or
     * empty input does nothing. Names are compared without a directory part, and the full path is
     * built by appending the name to getFilePath().
     */
    public void removeFile(String videoUrl){
        if (videoUrl == null) {
            return;
        }
        if (videoUrl.isEmpty()) {
            return;
        }

        List<String> fileNames=FileUtils.getFilesAllName(FileUtils.getFilePath());//遍历filePath中的文件
        for (int i=0;i<fileNames.size();i++){
            Log.e("TAG",fileNames.get(i));
            if(videoUrl.equals(fileNames.get(i))){
                if(FileUtils.deleteFile(FileUtils.getFilePath()+fileNames.get(i))){
                    Log.e("fileName",videoUrl+"删除成功");
                }else {
                    Log.e("fileName",videoUrl+"删除失败");
                }
            }
        }
    }


}
