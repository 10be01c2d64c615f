/*
 * Shows recommended widget items in a RecyclerView, each with an image loaded through Picasso, a
 * title, and either a download button or an installed marker. The adapter reads the installed
 * package list once, when it is built. After that, rows are checked only against that snapshot.
 * Nothing is bound until setListData supplies a list and triggers a refresh. Tapping the image or
 * the download button logs an event and opens the item's download URL with an ACTION_VIEW intent.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.EventLogger;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ViewHolder> {
    /**
     * Stays null until setListData is called, and getItemCount reports zero until then, so
     * onBindViewHolder never reads it while null.
     */
    List<WidgetsBean> listData = null;
    Context context;
    List<PackageInfo> installedPackages = null;

    public WidgetAdapter(Context context) {
       this.context=context;

        // Taken once with flags 0 and never refreshed, so an app installed later still shows its
        // download button.
        installedPackages=context.getPackageManager().getInstalledPackages(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        Picasso.with(context).load(listData.get(position).getImage()).placeholder(R.mipmap.tanchuang_default).into(holder.imageView);
        holder.textView.setText(listData.get(position).getTitle());
        // The image and the button get identical handlers that log the same event and hand the
        // parsed download URL to whichever activity handles ACTION_VIEW.
        holder.download.setOnClickListener(view -> {
            EventLogger.logEvent("点击推荐widget");
            Uri uri = Uri.parse(listData.get(position).getDownload_url());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        });
        holder.imageView.setOnClickListener(view -> {
            EventLogger.logEvent("点击推荐widget");
            Uri uri = Uri.parse(listData.get(position).getDownload_url());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        });
        // A case-insensitive package match hides the download button and shows the installed
        // marker instead. Both are reset first, as a recycled holder may show an installed item.
        holder.download.setVisibility(View.VISIBLE);
        holder.installedMarker.setVisibility(View.GONE);
        if(installedPackages!=null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                // The loop keeps scanning after a hit, which is harmless because every hit sets
                // the same state; "com.Example.Clock" matches an installed "com.example.clock".
                if (listData.get(position).getPackageX().equalsIgnoreCase(installedPackages.get(i).packageName)) {
                    holder.download.setVisibility(View.GONE);
                    holder.installedMarker.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setListData(List<WidgetsBean> listData) {
        this.listData = listData;
        // Every row is rebound, so the installed check reruns against the same snapshot.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,download,installedMarker;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fragment_item_img);
            download=itemView.findViewById(R.id.fragment_item_down);
            textView=itemView.findViewById(R.id.fragment_widget_title);
            installedMarker=itemView.findViewById(R.id.fragment_item_already_down);

            // Two items per row, image height is 3/4 of its width
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // On a 1080-pixel-wide screen the width is (1080 - 30) / 2 = 525. The height is then
            // (int)(525 * 0.75 + 1) = (int)394.75 = 394.
            int width = AppHelper.getScreenWidth(context) - 30;
            width = width / 2;
            layoutParams.width = width;
            layoutParams.height = (int) (layoutParams.width * 0.75f + 1);
            imageView.setLayoutParams(layoutParams);
        }
    }

}
