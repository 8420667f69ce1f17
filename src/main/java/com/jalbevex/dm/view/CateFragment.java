/*
 * Shows categories (Open items) in a three-column grid, with the data fetched over HTTP. openList
 * is shared: CateLoader replaces its contents through setOpenList, and CateAdapter is built over
 * the same list. onCreateView builds the loader and view model and posts message 9 to the
 * CateHandler, and onResume calls initPage while the list is still empty. The latest HttpHandler
 * is kept so that a new request or onDestroy can cancel it.
 */
package com.jalbevex.dm.view;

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
import com.jalbevex.dm.R;
import com.jalbevex.dm.adapter.CateAdapter;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.BaseObject;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class CateFragment extends BaseFragment {
    private View rootView;

    CateLoader loader;
    CateViewModel viewModel;

    /**
     * The same instance is handed to CateAdapter, so it is changed in place (clear and addAll) and
     * never reassigned.
     */
    List<Open> openList = new ArrayList<Open>();

    /**
     * Created with the fragment, so it exists before onCreateView sends to it.
     */
    Handler handler = new CateHandler(this);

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_cate, container, false);
        // Binds the @OnClick method onSearchClick to titlebar_right in the inflated view.
        ViewUtils.inject(CateFragment.this, rootView);
        // The loader and view model need the activity and rootView, so they are built here; http
        // comes from BaseFragment.
        loader = new CateLoader(getActivity(), http, handler);
        viewModel = new CateViewModel(getActivity(), rootView);
        // sendEmptyMessage queues the message, so it is handled after onCreateView has returned
        // the view.
        handler.sendEmptyMessage(9);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpHandler != null) {
            try {
                httpHandler.cancel();
                httpHandler = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView has built viewModel. Once categories are present, resuming does
        // not request them again.
        if (openList.size() == 0) {
            viewModel.initPage();
        }
    }

    class CateLoader extends LoaderModel {

        public CateLoader(Context context, HttpUtils http, Handler mHandler) {
            super(context, http, mHandler);
        }

        public void setOpenList(List<Open> list) {
            // Clearing and refilling keeps the instance the adapter holds; a null list throws at
            // addAll, after the old items are already cleared.
            openList.clear();
            openList.addAll(list);
        }
    }

    class CateViewModel extends ViewModel {
        final CateFragment fragment = CateFragment.this;

        public CateViewModel(Context mContext, View rootView) {
            super(mContext, rootView);
            mViewFailure.setOnClickListener(new CateRetryClickListener(this));
            mViewWifi.setOnClickListener(new CateReloadClickListener(this));
        }


        /**
         * Each call creates a new three-column GridLayoutManager and a new CateAdapter over
         * openList. Any exception, such as a missing list view, is swallowed and leaves the grid
         * without an adapter.
         */
        public void initRecyclerView() {

            try {
                recyclerView = (RecyclerView) CateFragment.this.rootView.findViewById(R.id.list);

                layoutManager = new GridLayoutManager(this.mContext, 3);

                recyclerView.setLayoutManager(layoutManager);

                adapter = new CateAdapter(mContext, openList);
                adapter.setOnItemClickListener(new CateItemClickListener(this));

                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
            }
        }

        @Override
        public void initPage() {
            // An empty list shows the loading view; otherwise the existing content stays visible
            // while new data is requested.
            if (openList.size() == 0) {
                viewModel.showViewLoading();

            } else {
                viewModel.showPageContent();
                viewModel.setHasData(true);
            }

            // Cancelling the earlier request leaves only the newest one live.
            if (httpHandler != null) {
                httpHandler.cancel();
            }

            String url = StringUtil.format("http://api.example/appdata/cate.php", new String[0]);

            // The returned handler is kept so that a later initPage or onDestroy can cancel this
            // request.
            httpHandler = loader.LoadData(url, null, Open.class);
            initRecyclerView();

        }
    }

    private GridLayoutManager layoutManager;
    private HttpHandler httpHandler;
    private RecyclerView recyclerView;
    private CateAdapter adapter;

    @OnClick(R.id.titlebar_right)
    public void onSearchClick(View view) {
        // Opens PageActivity with a BundleEx of type TYPE_SEARCH around an empty BaseObject, under
        // the "bundle" extra.
        Intent intent = new Intent(getActivity(), PageActivity.class);
        BundleEx bundle = new BundleEx(new BaseObject(), BundleEx.TYPE_SEARCH);
        intent.putExtra("bundle", bundle);
        getActivity().startActivity(intent);
    }


}
