/*
 * Lays out Open entries as a four-column grid of poster-shaped images with a title and
 * description, followed by one footer slot. The count is the list size plus one, and the last
 * position is type 1. Item rows are inflated from layoutRes, and the footer is a bare
 * RelativeLayout. Binding computes the poster size from the screen width, starts a Glide image
 * load from a formatted URL, and fills the text fields from the item.
 */
package com.jalbevex.appvideo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.g;
import com.bumptech.glide.load.resource.bitmap.t;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalbevex.appvideo.util.LogUtil;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.List;

public class ListGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Open> items = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    /**
     * The layout must contain views with ids wrap, pic_wrap, pic, desc and title, matching the
     * casts in onCreateViewHolder; pic_wrap is resized on every bind.
     */
    private int layoutRes = R.layout.item_vod_grid;
    Context context;

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public FooterViewHolder(View v) {
            super(v);
            // The footer view comes from onCreateViewHolder as a new RelativeLayout, so this cast
            // holds.
            container = (RelativeLayout)v;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup wrap;
        public TextView title;
        public ViewGroup picWrap;
        public ImageView pic;
        public TextView desc;

        public ItemViewHolder(View v) {
            super(v);
        }

    }

    public ListGridAdapter(Context context ,List<Open> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer; with an empty list the count is 1, and position 0 is the
        // footer.
        return items.size()+1;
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
        // Only types 0 and 1 come from getItemViewType, so the null return below is not reached
        // through it.
        if (viewType == 0) {
            View v = View.inflate( group.getContext(), layoutRes, null ) ;
            ItemViewHolder holder = new ItemViewHolder(v) ;
            holder.wrap = (ViewGroup) v.findViewById(R.id.wrap);
            holder.picWrap = (ViewGroup) v.findViewById(R.id.pic_wrap);
            holder.pic = (ImageView) v.findViewById(R.id.pic);
            holder.desc = (TextView) v.findViewById(R.id.desc);
            holder.title = (TextView) v.findViewById(R.id.title);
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
            // four columns with five gaps
            int w = (LogUtil.getScreenWidth(context) - LogUtil.dip2px(context, 12) * 5) / 4;
            holder.picWrap.getLayoutParams().width = w;
            // The height is the width divided by 0.71, a portrait frame about 1.41 times as tall
            // as it is wide. Example: if getScreenWidth returns 1080 and dip2px(context, 12)
            // returns 36, then w = (1080 - 180) / 4 = 225, and the height is (int)(225 / 0.71) =
            // 316.
            holder.picWrap.getLayoutParams().height = (int)(w / .71f);

            // Any exception while building or starting the load is discarded, so the text fields
            // below are still filled.
            try{
                RequestOptions options = new RequestOptions()
                        .b()
                        .a(new g()
                        , new t(LogUtil.dip2px(context, 4)));
                // The URL goes through StringUtils.formatUrl first. into() binds the request to
                // this ImageView, which replaces any load still pending from the holder's previous
                // item.
                RequestBuilder<Drawable> request = Glide.with(context).load(StringUtils.formatUrl(item.getPic()));
                request.transition(new DrawableTransitionOptions().b());
                request.apply(options);
                request.into(holder.pic);
            }catch (Exception e) {}

            // desc shows the item's arg1 value and title its txt value. Both are set on every
            // bind, so recycled rows never keep the previous item's text.
            holder.desc.setText(item.getArg1());
            holder.title.setText(item.getTxt());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        }else if(viewHolder instanceof FooterViewHolder) {


            for(View v : footers) {
                ((FooterViewHolder)viewHolder).container.addView(v);
            }

        }
    }
}
