/*
 * Shows the category list as a three-column grid loaded from a remote cate.php address.
 * onCreateView inflates the layout, injects the click handler, builds an OpenLoader on the
 * inherited http client and handler, and wraps the root view in a CateView. CateView.loadData
 * shows a loading or refreshing state, cancels any request in progress, starts a new load of Open
 * objects and rebuilds the RecyclerView. OpenLoader.updatem replaces openList with the result;
 * onResume reloads only while that list is empty, and onDestroy cancels the pending request.
 */
package com.jalbevex.appvideo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.adapter.CateAdapter;
import com.jalbevex.appvideo.model.BaseEditBar;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.List;

public class CateFragment extends BaseFragment {
	/**
	 * The adapter is built on this same list, so updatem's clear and addAll change its data in
	 * place.
	 */
	List<Open> openList = new ArrayList<Open>();
	private CateAdapter adapter;
	Handler handler = new CateHandler(this);
	private HttpHandler httpHandler;
	OpenLoader loader;
	private RecyclerView recyclerView;
	private View rootView;
	private GridLayoutManager layoutManager;
	CateView view;

	public static CateFragment newInstance(Bundle args) {
		CateFragment fragment = new CateFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a request still running when the fragment is destroyed; any exception from
		// cancel is ignored.
		if (httpHandler != null) {
			try {
				httpHandler.cancel();
				httpHandler = null;
			} catch (Exception e) {
				;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// view is assigned in onCreateView, which runs before onResume; a non-empty list skips the
		// reload on return.
		if (openList.size() == 0)
			view.loadData();
	}

	@OnClick({ R.id.search })
	public void onSearchClick(View clickView) {
		// Opens the search page with an Open of TYPE_SEARCH and no key.
		Intent intent = new Intent(getActivity(), PageActivity.class);
		Open open = new Open();
		open.setType(Open.TYPE_SEARCH);
		intent.putExtra(Open.OPEN, open);
		getActivity().startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_cate, container, false);
		ViewUtils.inject(this, rootView);
		// loader and view must both be assigned before any loadData call, because loadData uses
		// both.
		loader = new OpenLoader(getActivity(), http, handler);
		view = new CateView(getActivity(), rootView);
		handler.sendEmptyMessage(9);
		return rootView;
	}

	class CateView extends BaseEditBar {

		public CateView(Context context, View view) {
			super(context, view);
			// Back and search clicks go to listener objects that receive both this bar and the
			// fragment.
			backView.setOnClickListener(new CateBackClickListener(this, CateFragment.this));
			searchView.setOnClickListener(new CateSearchClickListener(this, CateFragment.this));
		}

		/**
		 * Runs at the end of every loadData, so each load builds a new three-column
		 * GridLayoutManager and a new CateAdapter over openList; any exception, such as a missing
		 * list view, is swallowed.
		 */
		public void initRecyclerView() {
			try {
				recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
				layoutManager = new GridLayoutManager(context, 3);
				recyclerView.setLayoutManager(layoutManager);
				adapter = new CateAdapter(context, openList);
				adapter.setOnItemClickListener(new CateItemClickListener(this));
				recyclerView.setAdapter(adapter);
			} catch (Exception e) {
				;
			}

		}

		public void loadData() {
			// An empty list shows the full loading state; otherwise the current items stay visible
			// with the refresh indicator on.
			if (openList.size() == 0)
				CateFragment.this.view.showLoading();
			else{
				CateFragment.this.view.showContent();
				CateFragment.this.view.setRefreshing(true);
			}
			// Cancelling the earlier request keeps two loads from running at once.
			if (httpHandler != null) {
				httpHandler.cancel();
			}
			// Passes an empty parameter array and asks the loader to parse the response as Open
			// objects.
			httpHandler = loader.load(StringUtils.buildUrl("http://data.catalog.example/appdata/cate.php?from=google&", new String[0]), null,
					Open.class);
			initRecyclerView();
		}
	}

	class OpenLoader extends BaseLoader {
		public OpenLoader(Context context, HttpUtils http, Handler handler) {
			super(context, http, handler);
		}

		/**
		 * Replaces the list rather than appending to it, so repeated loads don't duplicate
		 * categories; an empty result empties the grid, and a null list makes addAll throw.
		 */
		public void updatem(List<Open> objects) {
			CateFragment.this.openList.clear();
			CateFragment.this.openList.addAll(objects);
		}
	}

}
