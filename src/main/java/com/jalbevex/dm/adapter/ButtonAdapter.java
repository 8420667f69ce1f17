/*
 * Feeds a RecyclerView with a row of text buttons built from a list of Open items, followed by one
 * extra footer slot at the end. getItemCount and getItemViewType reserve that last position,
 * onCreateViewHolder builds either an inflated button or an empty RelativeLayout for it, and
 * onBindViewHolder styles each button by whether its item is current. Clicks go through
 * ButtonItemClickListener, which reads the listener field at click time, so setOnItemClickListener
 * may be called before or after binding.
 */
package com.jalbevex.dm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbevex.dm.R;
import com.jalbevex.dm.model.Open;

import java.util.ArrayList;
import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Open> items = new ArrayList<Open>();
    private List<View> footerViews = new ArrayList<View>();
    /**
     * The layout set here or by the three-argument constructor must have a LinearLayout root
     * holding a TextView with id btn, because onCreateViewHolder casts to both.
     */
    private int layoutRes = R.layout.item_btn;
    private int normalBackground = R.drawable.selector_btn;
    private int currentBackground = R.drawable.background_btn_cur;
    /**
     * Both text colors are color resource ids, not color values; onBindViewHolder resolves them
     * through getColor.
     */
    private int normalTextColor = R.color.main;
    private int currentTextColor = R.color.white;
    private Context context;
    OnButtonItemClickListener listener;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout wrap;
        public TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView;
        }
    }

    public interface OnButtonItemClickListener {
        public void onItemClick(View item, int position);
    }

    public ButtonAdapter(Context context, List<Open> items) {
        this.items = items;
        this.context = context;
    }

    public ButtonAdapter(Context context, List<Open> items, int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        // One more than the item count, for the footer; an empty list still gives a count of 1,
        // the footer alone.
        return this.items.size() + 1;
    }


    @Override
    public int getItemViewType(final int position) {
        // Only the last position is type 1, the footer. With 3 items the count is 4, positions 0
        // to 2 are buttons and position 3 is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = View.inflate(viewGroup.getContext(), layoutRes, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            itemViewHolder.wrap = (LinearLayout) view;
            itemViewHolder.label = (TextView) view.findViewById(R.id.btn);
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
            // Positions reaching this branch are always below items.size(), since the footer
            // position is bound as a FooterViewHolder.
            Open item = this.items.get(position);
            ((ItemViewHolder) viewHolder).label.setText(item.getTxt());
            ((ItemViewHolder) viewHolder).label.setBackgroundResource(item.isCurrent() ? currentBackground : normalBackground);
            ((ItemViewHolder) viewHolder).label.setTextColor(context.getResources().getColor(item.isCurrent() ? currentTextColor : normalTextColor));
            // The position is captured at bind time; refresh rebinds every row, so the listeners
            // then carry the new positions.
            viewHolder.itemView.setOnClickListener(new ButtonItemClickListener(this, viewHolder, position));
        } else if (viewHolder instanceof FooterViewHolder) {
            for (View footerView : footerViews) {
                ((FooterViewHolder) viewHolder).container.addView(footerView);
            }
        }
    }

    public void setOnItemClickListener(OnButtonItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row, which is how a changed current item or changed list content gets shown.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The four style setters affect only rows bound afterward; call refresh to restyle rows
     * already on screen.
     */
    public void setNormalTextColor(int normalTextColor){
        this.normalTextColor = normalTextColor;
    }
    public void setCurrentTextColor(int currentTextColor){
        this.currentTextColor = currentTextColor;
    }
    public void setNormalBackground(int normalBackground){
        this.normalBackground = normalBackground;
    }
    public void setCurrentBackground(int currentBackground){
        this.currentBackground = currentBackground;
    }



}
