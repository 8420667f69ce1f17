/*
 * Feeds a RecyclerView with category tiles, each a title and a picture loaded by Glide, plus one
 * footer slot after the last item. The footer is the last position, typed 1 by getItemViewType;
 * every other position is a tile bound from the Open list. The context must be an Activity, since
 * binding casts it to one to measure the screen. Clicks reach the listener through
 * CateItemClickListener.
 */
package com.jalbevex.dm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbevex.dm.R;
import com.jalbevex.dm.download.DisplayUtil;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.Open;

import java.util.ArrayList;
import java.util.List;

public class CateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Open> items = new ArrayList<Open>();
    private List<View> footerViews = new ArrayList<View>();
    private Context context;
    OnCateItemClickListener listener;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout wrap;
        public TextView title;
        public ImageView picture;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnCateItemClickListener {
        public void onItemClick(View item, int position);
    }

    public CateAdapter(Context context, List<Open> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Item count plus the footer slot; an empty list yields just the footer.
        return this.items.size() + 1;
    }


    @Override
    public int getItemViewType(final int position) {
        // Example: 6 items give a count of 7, and only position 6 is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_cate, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            itemViewHolder.wrap = (LinearLayout) view;
            itemViewHolder.title = (TextView) view.findViewById(R.id.item_cate_txt);
            itemViewHolder.picture = (ImageView) view.findViewById(R.id.item_cate_pic);
            holder = itemViewHolder;
        } else if (viewType == 1) {
            RelativeLayout container = new RelativeLayout(context);
            holder = new FooterViewHolder(container);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            Open item = this.items.get(position);
            ((ItemViewHolder) viewHolder).title.setText(item.getTxt());
            ViewGroup.LayoutParams lp = ((ItemViewHolder) viewHolder).picture.getLayoutParams();
            // The square side is a third of the screen width minus 40dp. On a 1080 px screen with
            // density 3, 40dp is 120 px, leaving 960, so each picture is 320 by 320 px.
            double screenWidth = (DisplayUtil.getScreenWidth((Activity) context) - DisplayUtil.dpToPx((Activity) context, 40));
            lp.width = (int) (screenWidth / 3.0);
            lp.height = (int) (screenWidth / 3.0);
            // Any exception from building the image URL or starting the Glide load is swallowed,
            // and the tile is still bound with its title.
            try {
                Glide.with(context).load(StringUtil.toAbsoluteUrl(item.getPic())).fitCenter().into(((ItemViewHolder) viewHolder).picture);
            } catch (Exception e) {
            }
            // The click listener is attached only if one is set at bind time, which is why
            // CateItemClickListener can call it without a null check; set the listener before rows
            // are bound.
            if (this.listener != null)
                viewHolder.itemView.setOnClickListener(new CateItemClickListener(this, viewHolder, position));
        } else if (viewHolder instanceof FooterViewHolder) {
            for (View footerView : footerViews) {
                ((FooterViewHolder) viewHolder).container.addView(footerView);
            }
        }
    }

    public void setOnItemClickListener(OnCateItemClickListener listener) {
        this.listener = listener;
    }

}
