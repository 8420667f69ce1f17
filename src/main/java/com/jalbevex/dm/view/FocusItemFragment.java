/*
 * Displays one Open item as a full-width, clickable banner image. newInstance stores the Open in
 * the fragment arguments, onCreate reads it back, and onCreateView sizes the image from the screen
 * width, loads the item's picture with Glide and attaches FocusItemOpenListener.
 */
package com.jalbevex.dm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.download.DisplayUtil;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.Open;

public class FocusItemFragment extends BaseFragment {
    Open open;

    /**
     * Keeping the Open in the arguments instead of a field lets the fragment get it back when the
     * system recreates it.
     */
    public static FocusItemFragment newInstance(Open open) {
        Bundle args = new Bundle();
        args.putSerializable("open", open);
        FocusItemFragment fragment = new FocusItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the "open" argument that newInstance stores.
        open = (Open) getArguments().getSerializable("open");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_focus_item,
                container, false);
        ImageView view = (ImageView) rootView.findViewById(R.id.focus_item);
        int width = DisplayUtil.getScreenWidth(getActivity());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        // The height is 40% of the width, truncated: a 1080-pixel-wide screen gives a 1080 by 432
        // banner. The params object is changed in place before the view is first laid out.
        params.height = (int) (width * 0.4);

        // Relative picture paths are made absolute first; any exception while starting the load is
        // swallowed.
        try {
            Glide.with(this)
                    .load(StringUtil.toAbsoluteUrl(open.getPic()))
                .centerCrop()
                .into(view);
        } catch (Exception e) {
        }

        view.setOnClickListener(new FocusItemOpenListener(this));

        return rootView;
    }
}
