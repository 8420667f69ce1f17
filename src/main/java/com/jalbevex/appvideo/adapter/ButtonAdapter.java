/*
 * Renders a list of Open entries as text buttons in a RecyclerView, followed by one extra footer
 * row. getItemCount reports one more than the list size, and getItemViewType marks that last slot
 * as type 1. onCreateViewHolder inflates a button row for type 0 and creates a bare RelativeLayout
 * for type 1. onBindViewHolder styles each button by whether its item is current, and forwards
 * taps to the registered listener with the bound position. Call the resource setters before rows
 * are created or bound, or the change has no effect.
 */
package com.jalbevex.appvideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbevex.appvideo.model.Open;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructors replace this with the caller's list reference, so changes to that list show
     * only after the adapter is notified.
     */
    private List<Open> items = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    /**
     * Inflated for every button row; the three-argument constructor or setItemLayout replaces it.
     * The layout's root must be a LinearLayout holding a TextView with id btn, because
     * onCreateViewHolder casts both.
     */
    private int itemLayout = R.layout.item_btn;
    /**
     * Background for buttons whose item is not current.
     */
    private int selectorRes = R.drawable.selector_btn;
    /**
     * Background for the button whose item reports isCurrent.
     */
    private int curBackgroundRes = R.drawable.background_btn_cur;
    private int textColor = R.color.main;
    private int curTextColor = R.color.main;
    private Context context;

    public void setCurBackgroundRes(int curBackgroundRes) {
        this.curBackgroundRes = curBackgroundRes;
    }

    public void setSelectorRes(int selectorRes) {
        this.selectorRes = selectorRes;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;

        public FooterViewHolder(View v) {
            super(v);
            container = (RelativeLayout)v;
        }

    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView text;

        public ItemViewHolder(View v) {
            super(v);
        }

    }

    public ButtonAdapter(Context context ,List<Open> items) {
        this.items = items;
        this.context = context;
    }
    public ButtonAdapter(Context context ,List<Open> items, int itemLayout) {
        this.items = items;
        this.context = context;
        this.itemLayout = itemLayout;
    }


    @Override
    public int getItemCount() {
        // Adds one slot for the footer, so an empty list still gives a count of 1, and position 0
        // is then the footer.
        return items.size()+1;
    }


    public interface OnItemClickListener {

        /**
         * Receives the clicked row view and the adapter position that row was bound at.
         */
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType only returns 0 or 1, so the null return below is not reached through it.
        if (viewType == 0) {
            View v = View.inflate( viewGroup.getContext(), itemLayout, null ) ;
            ItemViewHolder holder = new ItemViewHolder(v) ;
            // The holder's fields are filled here, not in its constructor, so a holder built any
            // other way has null container and text.
            holder.container = (LinearLayout) v;
            holder.text = (TextView) v.findViewById(R.id.btn);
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
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.text.setText(item.getTxt());
            // Background, colour and bold are set on every bind in both branches, so a recycled
            // holder never keeps the highlight of the item it showed before.
            holder.text.setBackgroundResource(item.isCurrent() ? curBackgroundRes :selectorRes);
            holder.text.setTextColor(context.getResources().getColor(item.isCurrent() ? curTextColor : textColor));
            holder.text.getPaint().setFakeBoldText(item.isCurrent());
            // The listener field is read when the tap happens, so a listener set after binding
            // still gets taps; the position reported is the one captured at bind time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onItemClick(v, position);
                    }
                }

            });

        }else if(viewHolder instanceof FooterViewHolder) {


            for(View v : footers) {
                ((FooterViewHolder)viewHolder).container.addView(v);
            }

        }
    }
}
