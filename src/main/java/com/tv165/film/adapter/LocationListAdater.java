/*
 * Single-choice list of filter options. index holds the highlighted position, and each bound row
 * compares against it to pick its background and text color. A click moves index, rebinds every
 * row and reports the position to the ListEvent given to the constructor.
 */
package com.tv165.film.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tv165.film.R;
import com.tv165.film.bean.LieBiaoTouItemBean;

import java.util.List;

public class LocationListAdater extends RecyclerView.Adapter<LocationListAdater.LocationListHolder> {

    private Context context;
    private List<LieBiaoTouItemBean.ListBean> list;
    private ListEvent event;

    /**
     * Selected position. It is 0 by default, so the first option starts highlighted. setIndex does
     * not rebind, so a new value shows only on the next bind.
     */
    private int index=0;

    public int getIndex() {
        return index;
    }

    public  void  setIndex(int index) {
        this.index = index;
    }

    public LocationListAdater(Context context, List<LieBiaoTouItemBean.ListBean> list,ListEvent event) {
        this.context = context;
        this.list = list;
        this.event=event;
    }

    @NonNull
    @Override
    public LocationListHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so layout params from the item XML's root are
        // not applied.
        return new LocationListHolder(View.inflate(context, R.layout.location_list_item, null));

    }

    @Override
    public void onBindViewHolder(@NonNull final LocationListHolder holder, final int position) {

        if (index == position) {
            holder.location_list_item_layou.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bg));
            holder.title.setTextColor(context.getResources().getColor(R.color.color338efc));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.color000000));
            holder.location_list_item_layou.setBackgroundDrawable(null);
        }
        // Entries whose dictionary code is "years" get "年代" appended to their value; other codes
        // show the value as is.
        if(list.get(position).getDictionaryCode().equals("years")){
            holder.title.setText(list.get(position).getValue()+"年代");
        }else{
            holder.title.setText(list.get(position).getValue());
        }


        holder.location_list_item_layou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is updated before notifyDataSetChanged so the rebind moves the highlight,
                // and the event fires afterwards. position is the value captured at bind time.
                index = position;
                notifyDataSetChanged();
                event.onClick(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class LocationListHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final LinearLayout location_list_item_layou;

        public LocationListHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.location_list_item_title);
            location_list_item_layou = itemView.findViewById(R.id.location_list_item_layou);
        }
    }

    public  interface ListEvent{
        void onClick(int position);
    }


}
