/*
 * Binds a list of video entries to grid cells, one cell per entry, each showing a cover image
 * loaded through Glide, a title and, for multi-episode entries, an episode badge. The Glide
 * options are built once in the constructor and reused for every bind. Clicks go to the ListEvent
 * callback with the adapter position captured when the cell was bound, so the callback's owner
 * maps that index back into the same list it passed in.
 */
package com.tv165.film.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tv165.film.R;
import com.tv165.film.bean.VideoListBean;
import com.tv165.film.utils.GlideRoundTransform;

import java.util.List;

public class VideoListAdater extends RecyclerView.Adapter<VideoListAdater.VideoListAdaterHolder> {
    /**
     * Receives the bound position of a tapped cell.
     */
    private LocationListAdater.ListEvent event;
    private final RequestOptions options;

    public VideoListAdater(Context context, List<VideoListBean.PageBean.ListBean> list, LocationListAdater.ListEvent event) {
        this.context = context;
        this.list = list;
        this.event = event;
        // One shared options object, so every bind applies the same rounded-corner transform and
        // falls back to loadimgerror when the image cannot be loaded.
        options = new RequestOptions();
        //用glide显示圆角
        options.transform(new GlideRoundTransform(10, 0));
        options.error(R.mipmap.loadimgerror);
    }

    private List<VideoListBean.PageBean.ListBean> list;
    private Context context;

    @NonNull
    @Override
    public VideoListAdaterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoListAdaterHolder(View.inflate(context, R.layout.videolist_item,null));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListAdaterHolder holder, int position) {
        // Items at positions 0, 3, 6 and so on get all four margins cleared. A recycled holder gets
        // the layout's margins back at any other position.
        if (position % 3 ==0){
            setMargins(holder.video_list_item_layout,0,0,0,0);
        } else {
            int margin = context.getResources().getDimensionPixelSize(R.dimen.video_list_item_margin);
            setMargins(holder.video_list_item_layout,margin,margin,margin,margin);
        }
        Glide.with(context).load(list.get(position).getImgUrl()).apply(options).into(holder.img);
        holder.title.setText(list.get(position).getName());
        // The badge and its translucent backdrop appear only for entries with more than one
        // episode; an entry with episodeNum 5 reads 第5集. Both are set GONE otherwise, so a
        // recycled holder does not keep the previous entry's badge.
        if (list.get(position).getEpisodeTotal() > 1){
            holder.num.setVisibility(View.VISIBLE);
            holder.numBackground.setVisibility(View.VISIBLE);
            holder.numBackground.setAlpha(0.25f);
            holder.num.setText("第" + list.get(position).getEpisodeNum() + "集");
        } else {
            holder.num.setVisibility(View.GONE);
            holder.numBackground.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on each bind. It passes the position from bind time,
        // so if items move without a rebind the callback gets the earlier index.
        holder.video_list_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.onClick(position);
            }
        });
    }

    /**
     * Changes margins only when the view's layout params support them; with any other params the
     * call does nothing. requestLayout makes the new margins take effect on the next layout pass.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid rather than throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the five child views once per holder, so each bind avoids repeating findViewById.
     */
    class VideoListAdaterHolder extends RecyclerView.ViewHolder {

        private final ImageView img;
        private final TextView title;
        private final RelativeLayout video_list_item_layout;
        private final TextView num;
        private final View numBackground;

        public VideoListAdaterHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.video_list_item_img);
            title = itemView.findViewById(R.id.video_list_item_title);
            video_list_item_layout = itemView.findViewById(R.id.video_list_item_layout);
            num = itemView.findViewById(R.id.video_list_item_num);
            numBackground = itemView.findViewById(R.id.video_list_item_numBackground);
        }
    }
}
