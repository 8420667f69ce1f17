/*
 * Shows Open entries as a three-column grid of square thumbnails with captions, plus one footer
 * row at the end. The count is the list size plus one, and the last position is view type 1. On
 * bind, each image is sized from the screen width, loaded through Glide from a formatted URL, and
 * given a click handler that reports the bound position. The context must be an Activity, because
 * binding casts it for the screen measurements.
 */
package com.jalbevex.appvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.g;
import com.bumptech.glide.load.resource.bitmap.t;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalbevex.appvideo.util.DensityUtils;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.List;

public class CateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Open> items = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    /**
     * Must be an Activity: onBindViewHolder casts it for DensityUtils, and any other context
     * throws ClassCastException on the first item bind.
     */
    private Context context;

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;

        public FooterViewHolder(View v) {
            super(v);
        }

    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView title;
        public ImageView image;

        public ItemViewHolder(View v) {
            super(v);
        }

    }

    public CateAdapter(Context context ,List<Open> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer; an empty list gives a count of 1, and its only position
        // is the footer.
        return items.size()+1;
    }

    public interface OnItemClickListener {

        public void onItemClick(View v, int curIndex);

    }

    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        int itemCount = getItemCount() ;

        // the last position holds the footer
        if( position+1 == itemCount ){

            return 1 ;

        }

        return 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {

        if (viewType == 0) {
            // The item_cate layout root must be a LinearLayout that contains item_cate_txt and
            // item_cate_pic, to match the casts below.
            View v = View.inflate( group.getContext(), R.layout.item_cate, null ) ;
            ItemViewHolder holder = new ItemViewHolder(v) ;
            holder.container = (LinearLayout) v;
            holder.title = (TextView)v.findViewById(R.id.item_cate_txt);
            holder.image = (ImageView)v.findViewById(R.id.item_cate_pic);

            return holder ;

        }else if(viewType == 1) {

            RelativeLayout layout = new RelativeLayout(context);

            return new FooterViewHolder(layout);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof ItemViewHolder) {

            Open item = items.get(position);
            ItemViewHolder holder = (ItemViewHolder)viewHolder;
            holder.title.setText(item.getTxt());

            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            // Subtracts 40 dp of total spacing from the screen width, splits the rest into three
            // and truncates. Example: on a 1080 px screen where 40 dp is 120 px, (1080 - 120) /
            // 3.0 = 320.
            int w = (int) ((DensityUtils.getScreenWidth((Activity)context) - DensityUtils.dip2px((Activity)context, 40)) / 3.0);
            // Width and height are set to the same value, so every thumbnail is square.
            params.width = params.height = w;


            // Any exception while building or starting the image load is discarded, so the caption
            // and click handler are still set.
            try{
                RequestOptions options = new RequestOptions()
                        .b()
                        .a(new g()
                                , new t(6));
                // The item's picture URL goes through StringUtils.formatUrl before loading.
                // Glide's into() ties the request to this ImageView, so a recycled holder's
                // earlier load is replaced.
                RequestBuilder<Drawable> request = Glide.with(context).load(StringUtils.formatUrl(item.getPic()));
                request.transition(new DrawableTransitionOptions().b());
                request.apply(options);
                request.into(holder.image);
            }catch (Exception e) {}

            // The listener is checked at bind time. Rows bound while it is null get no click
            // handler, and a listener set later reaches only rows bound after that.
            if(listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position);
                    }

                });
            }

        }else if(viewHolder instanceof FooterViewHolder) {


            for(View v : footers) {
                ((FooterViewHolder)viewHolder).container.addView(v);
            }

        }
    }
}
