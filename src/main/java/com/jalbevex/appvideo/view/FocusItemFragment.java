/*
 * Shows one featured Open as a full-width picture loaded with Glide, sized in proportion to the
 * screen width, with taps handled by FocusItemClickListener. newInstance packs the Open into the
 * arguments, and onCreate unpacks it before onCreateView uses it.
 */
package com.jalbevex.appvideo.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.appvideo.util.DensityUtils;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.dm.R;

public class FocusItemFragment extends BaseFragment {
    Open open;

	/**
	 * The article is stored in the arguments under "open", which onCreate reads back.
	 */
	public static FocusItemFragment newInstance(Open article) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("open", article);
		FocusItemFragment fragment = new FocusItemFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_focus_item, container, false);
        ImageView pic = (ImageView) rootView.findViewById(R.id.focus_item);
        
        int pageWidth = DensityUtils.getScreenWidth(getActivity());
        
        ViewGroup.LayoutParams params = pic.getLayoutParams();
        params.width = pageWidth;
        // The height is 40% of the width, so a 1080 px wide screen gives 432 px.
        params.height = (int) ((float) pageWidth * 0.4);
        
        // Any exception while building the Glide request is swallowed, which leaves the view
        // without an image.
        try {
            RequestOptions requestOptions = new RequestOptions().b();
            RequestBuilder<Drawable> request = Glide.with(this)
                    .load(StringUtils.toUrl(open.getPic()));
                    request.transition(new DrawableTransitionOptions().b());
                    request.apply(requestOptions)
                    .into(pic);
        } catch (Exception e) {
        }
        
        pic.setOnClickListener(new FocusItemClickListener(this));
        
        return rootView;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		// onCreate runs before onCreateView, so open is set by the time the picture URL is read.
		open = (Open) bundle.getSerializable("open");
	}
}
