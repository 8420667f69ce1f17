/*
 * Shows Vod entries in a ListView, one row per entry with cover, title, tag, status, a new badge,
 * an optional day header and an optional checkbox. getView reuses rows through a VodViewHolder
 * kept in the view's tag and rebinds every field each time. In check mode the checkbox shows and
 * row taps toggle selection through VodClickListener and VodCheckListener, which report to
 * listener; otherwise a row tap opens the entry's page.
 */
package com.jalbevex.dm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbevex.dm.R;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.download.TimeUtils;
import com.jalbevex.dm.model.Vod;

import java.util.ArrayList;
import java.util.List;

public class VodAdapter extends ArrayAdapter<Vod> {
    class VodViewHolder {
        LinearLayout wrap;
        ImageView cover;
        TextView title;
        TextView tag;
        TextView status;
        TextView date;
        CheckBox checkBox;
        View newBadge;
    }

    public interface OnVodClickListener {
        public void onVodClick(View v);
    }

    /**
     * Read directly by VodClickListener at click time; set through the constructor or
     * setCheckMode, and rows show the change only when they are next bound.
     */
    boolean checkMode = false;
    Context context;
    /**
     * The same list handed to ArrayAdapter, so getItem and the day header lookup work on the same
     * entries.
     */
    private List<Vod> vods = new ArrayList<Vod>();
    private boolean showDate = false;
    public OnVodClickListener listener;

    public VodAdapter(Context context, List<Vod> vods) {
        super(context, 0, vods);
        this.vods = vods;
        this.context = context;
    }

    public void setListener(OnVodClickListener listener) {
        this.listener = listener;
    }

    public VodAdapter(Context context, List<Vod> vods, boolean checkable) {
        super(context, 0, vods);
        this.context = context;
        this.checkMode = checkable;
        this.vods = vods;
    }

    public void setCheckMode(boolean mode) {
        this.checkMode = mode;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Vod vod = this.getItem(position);
        // When no row is recycled, a new one is inflated and its child views are looked up once,
        // then kept in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vod,
                    null);
            VodViewHolder holder = new VodViewHolder();
            holder.wrap = (LinearLayout) convertView.findViewById(R.id.item_list_wrap);
            holder.cover = (ImageView) convertView.findViewById(R.id.item_list_img);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_list_check);
            holder.title = (TextView) convertView
                    .findViewById(R.id.item_list_title);
            holder.tag = (TextView) convertView.findViewById(R.id.item_list_txta);
            holder.status = (TextView) convertView
                    .findViewById(R.id.item_list_txtb);
            holder.date = (TextView) convertView
                    .findViewById(R.id.item_list_date);
            holder.newBadge = convertView
                    .findViewById(R.id.item_list_new);
            convertView.setTag(holder);
        }
        VodViewHolder holder = (VodViewHolder) convertView.getTag();
        if (showDate) {
            // indexOf finds the first equal Vod.
            int index = this.vods.indexOf(vod);
            // getDate must hold a number in text form; Long.valueOf throws on anything else.
            String date = TimeUtils.toRelativeTime(TimeUtils.toDate(Long.valueOf(vod.getDate())));
            // the date header is shown only for the first item of each day
            if (index != 0 && date.equals(TimeUtils.toRelativeTime(TimeUtils.toDate(Long.valueOf(this.vods.get(index - 1).getDate()))))) {

                holder.date.setVisibility(View.GONE);
            } else {
                holder.date.setVisibility(View.VISIBLE);

                holder.date.setText(date);
            }

        }
        // The listener is replaced on every bind, before setChecked, so that a recycled checkbox
        // writes to the Vod now shown.
        holder.checkBox.setOnCheckedChangeListener(new VodCheckListener(this, vod));
        if (checkMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // If the recycled box's state differs, setChecked runs the fresh VodCheckListener,
            // which stores the same value back and notifies listener.
            holder.checkBox.setChecked(vod.isChecked());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (vod.isNew()) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
        // Exceptions from building the URL or the Glide call are swallowed, and the row's text
        // fields are still filled in.
        try {
            Glide.with(context)
                    .load(StringUtil.toAbsoluteUrl(vod.getPic())).centerCrop()
                    .into(holder.cover);
        } catch (Exception e) {
        }
        holder.title.setText(vod.getTitle());
        holder.tag.setText(vod.getTag());
        holder.status.setText(vod.getStatus());
        // New entries get the color resource for their status text, all others the light one.
        holder.status.setTextColor(vod.isNew() ? context.getResources()
                .getColor(R.color.color) : context.getResources()
                .getColor(R.color.light));
        // A fresh click listener per bind ties the row to the Vod it shows now, not the one it
        // held before recycling.
        convertView.setOnClickListener(new VodClickListener(this, vod, holder));

        return convertView;
    }
}
