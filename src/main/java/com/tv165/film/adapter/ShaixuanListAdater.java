/*
 * Shows one row for each inner list of filter options, and each row holds a horizontal
 * RecyclerView driven by its own LocationListAdater. A click inside a row reaches ClickEvent with
 * both the row index and the option's position.
 */
package com.tv165.film.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv165.film.R;
import com.tv165.film.bean.LieBiaoTouItemBean;

import java.util.List;

public class ShaixuanListAdater extends RecyclerView.Adapter<ShaixuanListAdater.ShaixuanListHolder> {

    /**
     * Holds only the adapter created by the latest bind; each row's RecyclerView keeps its own
     * adapter.
     */
    private LocationListAdater locationListAdater;
    private Context context;
    private List<List<LieBiaoTouItemBean.ListBean>> twolist;

    private ClickEvent clickEvent;

    public ShaixuanListAdater(Context context,List<List<LieBiaoTouItemBean.ListBean>> twolist,ClickEvent clickEvent) {
        this.context = context;
        this.twolist = twolist;
        this.clickEvent=clickEvent;
    }


    @NonNull
    @Override
    public ShaixuanListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShaixuanListHolder(View.inflate(context,R.layout.shaixuanitem,null));
    }

    @Override
    public void onBindViewHolder(@NonNull ShaixuanListHolder holder, final int index) {
        // Every bind creates a new layout manager and a new adapter, so a rebind resets the row's
        // selection to LocationListAdater's default index 0.
        holder.rxlist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        Log.i("ice", "onBindViewHolder: "+twolist.toString());
        locationListAdater = new LocationListAdater(context, twolist.get(index), new LocationListAdater.ListEvent() {
            @Override
            public void onClick(int position) {
                // index is captured from this bind, so clicks report the outer row this adapter
                // was bound for.
                clickEvent.onclick(index,position);
                //列表点击事件

            }
        });
        holder.rxlist.setAdapter(locationListAdater);

    }

    @Override
    public int getItemCount() {
        return twolist!=null?twolist.size():0;
    }

    class ShaixuanListHolder extends RecyclerView.ViewHolder{

        private final RecyclerView rxlist;

        public ShaixuanListHolder(@NonNull View itemView) {
            super(itemView);
            rxlist = itemView.findViewById(R.id.shaixuanitem_list);
        }
    }
    public interface ClickEvent{
        void onclick(int index,int position);
    }


}
