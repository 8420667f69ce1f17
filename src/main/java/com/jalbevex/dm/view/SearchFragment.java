/*
 * Runs the search screen: a query box with a clear button, a hint list, and a result list whose
 * header shows past queries stored in the local database. onCreateView injects the views, creates
 * the loader and the view model, then posts message 9 to the handler. initPage schedules the end
 * of the pull refresh, binds the text listeners, sets up the hint list, and then the result list,
 * which loads the history and requests the first 15 "recommend" items. Submitting a query saves it
 * to history or updates its date, opens PageActivity with a search page, and finishes this
 * activity.
 */
package com.jalbevex.dm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.adapter.ButtonAdapter;
import com.jalbevex.dm.adapter.VodAdapter;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Search;
import com.jalbevex.dm.model.ViewModel;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.widget.XListView;
import com.jalbevex.dm.widget.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchFragment extends BaseFragment implements XListViewListener {

    @ViewInject(R.id.titlebar_search_txt)
    EditText searchInput;
    @ViewInject(R.id.titlebar_search_delete)
    LinearLayout clearButton;
    @ViewInject(R.id.list)
    XListView resultList;
    @ViewInject(R.id.list_hint)
    ListView hintList;

    VodAdapter resultAdapter;
    VodAdapter hintAdapter;

    SearchViewModel viewModel;
    SearchLoader loader;

    private View rootView;
    private List<Vod> resultItems = new ArrayList<Vod>();
    List<Vod> hintItems = new ArrayList<Vod>();
    /**
     * Filled from the database by loadHistory, newest first.
     */
    private List<Search> historyItems = new ArrayList<Search>();

    private XListViewListener listener;
    LinearLayout historyHeader;

    /**
     * Search and hint requests keep separate handles, so each kind can be cancelled without
     * touching the other.
     */
    private HttpHandler searchHandler;
    HttpHandler hintHandler;

    Handler handler = new SearchHandler(this);

    @OnClick(R.id.btn_cancel)
    public void onCloseClick(View view){
        getActivity().finish();
    }

    @OnClick(R.id.titlebar_search_delete)
    public void onClear(View view){
        // Only the text is cleared here; the attached text watcher reacts to the change like any
        // other edit.
        searchInput.setText("");
    }

    @OnClick(R.id.btn_submit)
    public void onSubmit(View view){
        // The submit button and the keyboard action both end up in doSearch.
        viewModel.doSearch();
    }

    public static SearchFragment newInstance(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        ViewUtils.inject(this, rootView);

        loader = new SearchLoader(getActivity(), http, handler);
        viewModel = new SearchViewModel(getActivity(), rootView);

        // The loader and the view model are created first, so both exist when message 9 is
        // handled.
        handler.sendEmptyMessage(9);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each request is cancelled in its own try block, so a failure on one does not stop the
        // other from being cancelled.
        if(searchHandler !=null) {
            try {
                searchHandler.cancel();
                searchHandler = null;
            }catch (Exception e){}
        }

        if(hintHandler !=null) {
            try {
                hintHandler.cancel();
                hintHandler = null;
            }catch (Exception e){}
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(11);
    }

    /**
     * Owns the view setup and the query submission for the search screen.
     */
    class SearchViewModel extends ViewModel {
        final SearchFragment fragment = SearchFragment.this;
        public SearchViewModel(Context context, View view) {
            super(context, view);
        }

        /**
         * One watcher is added per call, and initPage calls this once for each page setup.
         */
        public void bindTextWatcher(){
            SearchTextWatcher textWatcher = new SearchTextWatcher(this);
            searchInput.addTextChangedListener(textWatcher);
            searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        }

        /**
         * The history header is added before the adapter is set, and a new adapter over
         * resultItems replaces any earlier one.
         */
        public void initResultList(){
            resultList.setDivider(null);
            resultList.setVerticalScrollBarEnabled(false);
            listener = SearchFragment.this;
            resultList.setPullLoadEnable(false);
            resultList.setXListViewListener(listener);

            try {
                initHistoryHeader();
                resultAdapter = new VodAdapter(getActivity(), resultItems);
                resultList.setAdapter(resultAdapter);

                // Any pending result request is cancelled before the initial request starts, so
                // only one is active at a time.
                if(searchHandler != null){
                    searchHandler.cancel();
                }
                // Requests type "recommend" with an empty key, page 1 and a page size of 15,
                // parsed into Vod objects.
                searchHandler = loader.LoadData(0, StringUtil.format("http://api.example/appdata/search.php?type=%s&key=%s&page=%s&pagesize=%s",
                        new String[]{"recommend","","1","15"}),true,12,null, Vod.class);
            }catch (Exception e){}
        }

        /**
         * Reloads the history from the database on every call, so the chips match the rows that
         * are currently stored.
         */
        public void initHistoryHeader(){
            try{
                // The header is inflated only while the list has at most one header, so repeated
                // calls reuse the same historyHeader.
                if(resultList.getHeaderViewsCount()<=1) {
                    historyHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_search_header,null);
                    resultList.addHeaderView(historyHeader);
                }
                LinearLayout wrap = (LinearLayout)historyHeader.findViewById(R.id.page_search_history_wrap);
                LinearLayout toggle = (LinearLayout)historyHeader.findViewById(R.id.page_search_history_btn);
                loader.loadHistory();
                // With no history rows, the whole history area is hidden and no adapter is built.
                if(historyItems.size()>0) {
                    toggle.setOnClickListener(new SearchHideHistoryClickListener(this, wrap));
                    RecyclerView list = (RecyclerView)historyHeader.findViewById(R.id.search_history_list);
                    list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                    List<Open> buttons = new ArrayList<Open>();
                    for (Search history : historyItems) {
                        // Each past query becomes a "list"/"search" Open whose title and arg1 are
                        // both the query text, so tapping it runs the same search again.
                        Open button = new Open("", "list", "search", history.getTitle(), false);
                        button.setArg1(history.getTitle());
                        buttons.add(button);
                    }
                    ButtonAdapter adapter = new ButtonAdapter(mContext, buttons, R.layout.item_btn_search_history);
                    adapter.setOnItemClickListener(new SearchItemClickListener(this, buttons));
                    list.setAdapter(adapter);
                }else{
                    wrap.setVisibility(View.GONE);
                }
            }catch (Exception e){}
        }

        /**
         * Uses the trimmed text; for example, "  cats " is searched as "cats", and a query of only
         * spaces counts as empty.
         */
        public void doSearch(){
            String text = searchInput.getText().toString().trim();
            if(!text.equals("")){

                try {
                    // Looks up an existing history row with exactly the same title.
                    Search query = SearchFragment.this.db.findFirst(Selector.from(Search.class).where("title","=",text).orderBy("date"));
                    // A repeated query only has its date refreshed, so it moves to the front of
                    // the newest-first history instead of being saved twice.
                    if (query != null) {
                        query.setDate(new Date().getTime());
                        SearchFragment.this.db.update(query);

                    } else {
                        Search history = new Search();
                        history.setDate(new Date().getTime());
                        history.setTitle(text);
                        SearchFragment.this.db.save(history);
                    }
                } catch (DbException e) {
                    // A database error is only printed; the search still opens below.
                    e.printStackTrace();
                }

                // The page title is the localized search title followed by the query, while arg1
                // holds the plain query.
                Open page = new Open("",
                        "list",
                        "search",
                        getActivity().getResources().getString(R.string.page_search_title) + text,
                        false);
                page.setArg1(text);
                Intent intent = new Intent(getActivity(), PageActivity.class);
                page.setHideBack(false);
                // TYPE_OPEN is passed, so PageActivity turns the "list" Open into a search result page.
                intent.putExtra("bundle",new BundleEx(page, BundleEx.TYPE_OPEN));
                getActivity().startActivity(intent);
                // The search screen closes itself after it opens the results page.
                getActivity().finish();

            }else{
                // An empty query shows an alert tip and saves nothing.
                viewModel.showTip(R.drawable.tipdialog_alert, R.string.search_text_empty, true);
            }
        }

        public void initHintList(){
            hintList.setDivider(null);
            try {
                hintAdapter = new VodAdapter(getActivity(), hintItems);
                hintList.setAdapter(hintAdapter);
            }catch (Exception e){}
        }

        public void loadAfterDelay() {
            resultList.postDelayed(new SearchRefreshRunnable(this), 1000);
        }

        @Override
        public void initPage() {
            // Schedules the end of the pull refresh one second after the result list's message
            // queue runs it.
            viewModel.loadAfterDelay();
            viewModel.showPageContent();
            bindTextWatcher();
            initHintList();
            initResultList();
        }
    }

    class SearchLoader extends LoaderModel {
        /**
         * Creates the table first, so the query also works on the first run when no search has
         * been saved yet.
         */
        public void loadHistory(){
            List<Search> histories = new ArrayList<Search>();
            try {
                SearchFragment.this.db.createTableIfNotExist(Search.class);
                // orderBy with true sorts by date in descending order, so the most recent query
                // comes first.
                histories = SearchFragment.this.db.findAll(Selector.from(Search.class).orderBy("date",true));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // If the query fails, the empty list from above is used, so the history ends up empty
            // rather than stale.
            historyItems.clear();
            historyItems.addAll(histories);
        }

        /**
         * Clears and refills resultItems in place.
         */
        public void setResults(List<Vod> items){
            resultItems.clear();
            resultItems.addAll(items);
        }

        /**
         * Deletes every stored query and empties the in-memory list; the history header is not
         * rebuilt here.
         */
        public void clearHistory(){
            try {
                SearchFragment.this.db.deleteAll(Search.class);
            }catch(DbException e){
                e.printStackTrace();
            }
            historyItems.clear();
        }

        /**
         * Clears and refills hintItems in place.
         */
        public void setHints(List<Vod> items){
            hintItems.clear();
            hintItems.addAll(items);
        }

        public SearchLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }
    }
}
