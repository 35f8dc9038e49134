/*
 * Shows a list of AppInfo entries as a RecyclerView of tiles, each with an icon loaded through
 * Glide and a name label. Every tile is forced to the same height. The adapter keeps the list it
 * is given by reference and reads it on every bind and count, so the way to refresh the grid is to
 * swap the list through updateData, which then calls notifyDataSetChanged. Clicks are reported
 * only from the icon view, through an optional listener that receives the bound position and
 * AppInfo.
 */
package com.valsato.cotf.hycotfhome.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsato.cotf.hycotfhome.R;
import com.valsato.cotf.hycotfhome.bean.AppInfo;
import com.valsato.cotf.hycotfhome.utils.LogUtils;

import java.util.List;

public class RecyclerDetailAdapter extends RecyclerView.Adapter<RecyclerDetailAdapter.MyViewHolder> {

    private List<AppInfo> appInfos;

    /**
     * Height in pixels written onto every inflated item view, replacing the height from the item
     * layout.
     */
    private int height;

    /**
     * Stored raw and null until setOnItemClickListener runs; the click handler checks for null, so
     * taps before a listener is set do nothing.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * appInfos must not be null, because its size is read here for the log line.
     */
    public RecyclerDetailAdapter(List<AppInfo> appInfos, int height) {
        this.appInfos = appInfos;
        this.height= height;
        LogUtils.d("FirstAdapter ", "  RecyclerFirstAdapter ==> shopAccounts  ==> "+appInfos.size());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LogUtils.d("FirstAdapter ", "  onCreateViewHolder ==>   "+viewType);
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_apps_item_layout, parent, false);
        // Because the view is inflated with a parent but attachToRoot is false, it gets
        // LayoutParams from that parent, so getLayoutParams is non-null and the height can be set
        // before the view is attached.
        view.getLayoutParams().height =height;
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LogUtils.d("FirstAdapter ", "  onBindViewHolder ==> onBindViewHolder  ==> "+position);
        AppInfo itemAppInfo = appInfos.get(position);
        Glide.with(holder.itemView.getContext()).load(itemAppInfo.ico).into(holder.appIcon);
        holder.appName.setText(itemAppInfo.Name);
        // The listener field is read when the click happens, not at bind time, so a listener set
        // after binding still receives clicks from tiles already on screen.
        holder.appIcon.setOnClickListener(v->{ if(onItemClickListener != null) onItemClickListener.onClick(position,itemAppInfo);});
    }


    /**
     * Replaces the backing list and redraws every item. The new list must not be null, because its
     * size is logged before notifyDataSetChanged.
     */
    public void updateData(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
        LogUtils.d("FirstAdapter ", " updateData  ==> shopAccounts size  ==> "+appInfos.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appInfos.size();
    }



    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView appName;
        protected ImageView appIcon;
        protected RelativeLayout appItem;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.text_apps_name);
            appIcon = itemView.findViewById(R.id.image_apps_icon);
            appItem = itemView.findViewById(R.id.constraint_apps_item);

        }
    }
    /**
     * The type parameter is not kept: the listener is stored raw and onBindViewHolder always
     * passes an AppInfo, so a listener typed for anything else fails with a cast error when it is
     * called.
     */
    public <T> void setOnItemClickListener(OnItemClickListener<T> onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        public void onClick(int position, T t);
    }
}
