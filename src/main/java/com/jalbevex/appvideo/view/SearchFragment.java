/*
 * Shows the search page for one category id, cid, taken from the "_id" argument: a search box, a
 * header with stored search history, and a list of hot items for that category. onCreateView
 * builds the loader and view controller and posts ACTION_DATA_LOADING, whose handler wires the
 * box, the hint list and the result list. Pull-to-refresh posts ACTION_DATA_LOAD_REFRESH_REQUEST,
 * which rebuilds the result list and the history. The hot list is requested under message code 12,
 * and the handler copies the delivered list into resultItems. Submitting a non-empty query stores
 * or re-dates a Search row in the database, opens a result page and finishes this activity.
 */
package com.jalbevex.appvideo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.adapter.ButtonAdapter;
import com.jalbevex.appvideo.adapter.OpenListAdapter;
import com.jalbevex.appvideo.model.BaseEditBar;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.appvideo.model.Search;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.widget.XListView;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchFragment extends BaseFragment implements XListView.XListViewListener {

    private View rootView;

    @ViewInject(R.id.list)
    XListView listView;

    @OnClick(R.id.titlebar_search_delete)
    public void onClear(View v){
        // Clearing the text fires the text watcher, which then hides this clear button.
        searchInput.setText("");
    }

    @OnClick(R.id.titlebar_sure)
    public void onSubmit(View v){
        viewController.submitSearch();
    }

    @ViewInject(R.id.list_hint)
    ListView hintList;

    @ViewInject(R.id.titlebar_search_txt)
    EditText searchInput;

    @ViewInject(R.id.titlebar_search_delete)
    LinearLayout clearButton;

    LinearLayout historyHeader;

    private XListView.XListViewListener listViewListener;

    OpenListAdapter resultAdapter, hintAdapter;
    private List<Open> resultItems = new ArrayList<>();
    List<Open> hintItems = new ArrayList<>();
    /**
     * History rows loaded from the database by SearchLoader.loadHistory, latest search first.
     */
    private List<Search> historyItems = new ArrayList<>();

    /**
     * Tracks the pending hot-list request so that a new request or onDestroy can cancel it.
     */
    private HttpHandler resultHandler;
    HttpHandler httpHandler;
    int cid = 1;

    SearchLoader dataLoader;
    SearchViewController viewController;

    public static SearchFragment newInstance(Bundle bundle) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when "_id" is missing, so cid then becomes 0 rather than staying
        // 1.
        cid = getArguments().getInt("_id");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both pending requests are cancelled and dropped when the fragment is destroyed.
        if (resultHandler != null) {
            try {
                resultHandler.cancel();
                resultHandler = null;
            } catch (Exception e) {
            }
        }

        if (httpHandler != null) {
            try {
                httpHandler.cancel();
                httpHandler = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        ViewUtils.inject(this, rootView);

        //loader
        dataLoader = new SearchLoader(getActivity(), http, handler);
        viewController = new SearchViewController(getActivity(), rootView);

        //refresh action
        handler.sendEmptyMessage(ACTION_DATA_LOADING);

        return rootView;
    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(ACTION_DATA_LOAD_REFRESH_REQUEST);
    }

    @Override
    public void onLoadMore() {
    }

    //status
    public static final int ACTION_DATA_LOADING = 9;
    public static final int ACTION_DATA_LOAD_REFRESH_REQUEST = 11;

    Handler handler = new Handler() {
        // mainthread
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_DATA_LOADING:
                    // All setup runs once from the initial message. The refresh message only
                    // stops the header and reloads the history and hot list.
                    viewController.initAll();
                    break;

                case ACTION_DATA_LOAD_REFRESH_REQUEST:
                    // Stops the pull-to-refresh header first; initResultList then sets a new
                    // adapter and starts a new hot-list request.
                    listView.stopRefresh();
                    viewController.initResultList();
                    break;

                // 12 matches the message code given to requestList in initResultList, and the
                // loaded list is expected in msg.obj.
                case 12:
                    // The hot-list result requested in initResultList replaces the result items.
                    dataLoader.setResultItems((List<Open>) msg.obj);
                    resultAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * context and the loading and tip helpers come from BaseEditBar; the methods here work on the
     * fragment's views and lists directly.
     */
    class SearchViewController extends BaseEditBar {

        public SearchViewController(Context context, View rootView) {
            super(context, rootView);

        }

        /**
         * Listeners go on here so they catch every later text change, and initResultList sets up
         * resultAdapter, which message 12 later notifies.
         */
        public void initAll() {
            viewController.loadDelayed();

            viewController.hideLoading();

            addListeners();

            initHintList();
            initResultList();
        }

        public void addListeners() {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the clear button only while the box holds text: one typed letter shows
                    // it, and an empty box hides it.
                    clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search action submits the same way as the sure button;
                    // returning true marks the action as handled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        submitSearch();
                        return true;
                    }
                    return false;
                }
            });
        }


        public void submitSearch() {

            // The text is trimmed first, so "  cat " searches for "cat" and input made only of
            // spaces counts as empty.
            final String searchString = searchInput.getText().toString().trim();
            if (!searchString.equals("")) {
                //save history
                try {
                    // Looks for an existing history row with the same title; a repeated search
                    // moves that row's date forward instead of adding a duplicate row.
                    Search hisItem = db.findFirst(Selector
                            .from(Search.class)
                            .where("title", "=", searchString)
                            .orderBy("date"));
                    if (hisItem != null) {
                        hisItem.setDate(new Date().getTime());
                        db.update(hisItem);
                    } else {
                        hisItem = new Search();
                        hisItem.setDate(new Date().getTime());
                        hisItem.setTitle(searchString);
                        db.save(hisItem);
                    }
                } catch (DbException e) {
                    // A database error is only logged; the search still navigates to the results.
                    e.printStackTrace();
                }

                //navigate
                Open item = new Open("", Open.TYPE_SEARCH_RESULT, "search", searchString, searchString, cid + "", false);
                Intent newIntent = new Intent(SearchFragment.this.getActivity(), PageActivity.class);
                item.setHideBack(false);
                newIntent.putExtra("open", item);
                SearchFragment.this.getActivity().startActivity(newIntent);
                // Finishing the hosting activity removes the search page from the back stack, so
                // pressing Back on the results does not return here.
                SearchFragment.this.getActivity().finish();
            } else {
                viewController.showTip(R.drawable.tipdialog_alert, R.string.search_text_empty, true);
            }
        }

        public void initHintList() {
            hintList.setDivider(null);

            try {
                hintAdapter = new OpenListAdapter(SearchFragment.this.getActivity(), hintItems);
                hintList.setAdapter(hintAdapter);
            } catch (Exception ex) {
            }

        }

        /**
         * Runs from initAll and again on every refresh; each run reloads the history, sets a new
         * adapter over resultItems and replaces the pending hot-list request.
         */
        public void initResultList() {
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);

            listViewListener = SearchFragment.this;
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(listViewListener);

            try {

                //init history
                initHistory();

                //load data
                resultAdapter = new OpenListAdapter(SearchFragment.this.getActivity(), resultItems);
                listView.setAdapter(resultAdapter);

                // Requests page 1 of the hot list, 15 items per page, with an empty key and the
                // current cid.
                String url = StringUtils.format("http://data.video-app.example/appdata/search.php?from=google&type=%s&key=%s&page=%s&pagesize=%s&arg1=%s", new String[]{"hot", "", "1", "15", String.valueOf(cid)});
                if (resultHandler != null) {
                    resultHandler.cancel();
                }
                // The returned handler is kept so that the next call or onDestroy can cancel the
                // request.
                resultHandler = dataLoader.requestList(0, url, true, 12, null, Open.class);


            } catch (Exception ex) {
            }
        }

        public void initHistory() {
            try {
                // The history header is added only while the list holds at most one header, so
                // refreshes reuse the existing one.
                if (listView.getHeaderViewsCount() <= 1) {
                    historyHeader = (LinearLayout) SearchFragment.this.getActivity().getLayoutInflater().inflate(
                            R.layout.view_search_header, null);
                    listView.addHeaderView(historyHeader);
                }

                LinearLayout historyWrap = (LinearLayout) historyHeader.findViewById(R.id.page_search_history_wrap);
                LinearLayout historyClear = (LinearLayout) historyHeader.findViewById(R.id.page_search_history_btn);


                // historyItems is reloaded from the database before deciding whether to show the
                // section.
                dataLoader.loadHistory();

                if (historyItems.size() > 0) {

                    //add listeners
                    historyClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes every stored search and hides the whole history section.
                            dataLoader.clearHistory();
                            historyWrap.setVisibility(View.GONE);
                        }
                    });

                    RecyclerView historyList = (RecyclerView) historyHeader.findViewById(R.id.search_history_list);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    historyList.setLayoutManager(layoutManager);
                    List<Open> items = new ArrayList<>();
                    // Builds one button per history entry, each carrying that entry's title and
                    // the current cid.
                    for (Search histItem : historyItems) {
                        items.add(new Open("", Open.TYPE_SEARCH_RESULT, "search", histItem.getTitle(), histItem.getTitle(), String.valueOf(cid), false));
                    }
                    ButtonAdapter historyAdapter = new ButtonAdapter(context, items, R.layout.item_btn_search_history);

                    historyAdapter.setOnItemClickListener(new ButtonAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View v, Open data) {

                            String  buttonValue = data.getName();

                            // Fills the result list with every history entry, not only the tapped
                            // one, then writes the tapped entry's name into the search box without
                            // submitting it.
                            resultItems.clear();
                            for (int i = 0; i < items.size(); i++) {
                                Open item = items.get(i);
                                resultItems.add(item);
                            }
                            resultAdapter.notifyDataSetChanged();

                            searchInput.setText(buttonValue);



                        }
                    });

                    historyList.setAdapter(historyAdapter);
                } else {
                    // With no history, the section is hidden.
                    historyWrap.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

        }

        /**
         * Focuses the search box one second after setup, posted through the list view.
         */
        public void loadDelayed() {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchInput.requestFocus();
                }
            }, 1000L);
        }

    }

    class SearchLoader extends BaseLoader {

        public SearchLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        /**
         * Creates the Search table on first use, and sorting by date descending puts the latest
         * search first. On a database error the list stays empty, so historyItems ends up cleared.
         */
        public void loadHistory() {
            List<Search> list = new ArrayList<Search>();
            try {
                db.createTableIfNotExist(Search.class);
                list = db.findAll(
                        Selector
                                .from(Search.class)
                                .orderBy("date", true)
                );
            } catch (DbException e) {
                e.printStackTrace();
            }
            historyItems.clear();
            historyItems.addAll(list);
        }

        /**
         * historyItems is cleared even when the database delete fails.
         */
        public void clearHistory() {
            try {
                db.deleteAll(Search.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            historyItems.clear();
        }

        public void setHintItems(List<Open> list) {
            hintItems.clear();
            hintItems.addAll(list);

        }

        /**
         * Replaces the result rows in place; the caller then notifies the adapter.
         */
        public void setResultItems(List<Open> list) {
            resultItems.clear();
            resultItems.addAll(list);

        }
    }

}
