/*
 * Lists the videos the user has played, read from the local database, with an edit mode for
 * checking and removing entries. HistoryLoader reads and writes the Vod rows and refills the
 * shared vods list that VodAdapter displays; HistoryViewModel handles the page states, the edit
 * bar and the list setup. Work is also driven by messages to HistoryFragmentHandler: onCreateView
 * queues 9, pull-to-refresh queues 11, and check-all and entering edit mode queue 10. initPage
 * loads the local history and, when it is not empty, asks the server for the records of every
 * listed id.
 */
package com.jalbevex.dm.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.dm.R;
import com.jalbevex.dm.adapter.VodAdapter;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.ViewModel;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.widget.XListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements XListView.XListViewListener {
    private View rootView;
    VodAdapter adapter;
    private XListView.XListViewListener listListener;
    private HttpHandler httpHandler;
    HistoryLoader loader;
    HistoryViewModel viewModel;
    @ViewInject(R.id.list)
    XListView listView;
    @ViewInject(R.id.titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.titlebar_left)
    private LinearLayout titleLeft;
    @ViewInject(R.id.titlebar_edit)
    private Button titleEditButton;
    @ViewInject(R.id.list_btn_checkall)
    Button checkAllButton;
    @ViewInject(R.id.list_btn_delete_wrap)
    private LinearLayout deleteWrap;
    @ViewInject(R.id.list_btn_delete)
    private TextView deleteButton;
    @ViewInject(R.id.list_btn_checkcount)
    TextView checkCountText;
    @ViewInject(R.id.titlebar_edit)
    private Button editButton;
    @ViewInject(R.id.list_bar_edit)
    private RelativeLayout editBar;
    /**
     * True while the list shows check boxes; toggleEditMode flips it.
     */
    boolean editMode = false;
    /**
     * Shared by the loader, the view model and VodAdapter; loadLocalHistory refills this same list
     * object, so the adapter keeps a valid reference.
     */
    List<Vod> vods = new ArrayList<Vod>();
    private boolean hideBack = false;
    Handler handler = new HistoryFragmentHandler(this);

    public static HistoryFragment newInstance(Bundle args) {
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(11);
    }

    @Override
    public void onLoadMore() {
    }

    @OnClick(R.id.list_btn_checkall)
    public void onCheckAllClick(View view) {
        // The button's current label sets the direction: if it reads the check-all string every
        // entry is checked, otherwise every entry is unchecked.
        viewModel.setAllChecked(checkAllButton.getText().equals(getString(R.string.checkall)));
        handler.sendEmptyMessage(10);
    }

    @OnClick(R.id.titlebar_left)
    public void onCloseClick(View view) {
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Missing arguments make getArguments() return null and the exception lands in the
            // catch, so the back area shows by default.
            hideBack = getArguments().getBoolean("isHideBack");
        } catch (Exception ex) {
            hideBack = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_collect, container, false);
        ViewUtils.inject(this, rootView);

        // Both objects exist before message 9 is queued; a Handler message is handled only after
        // onCreateView has returned.
        loader = new HistoryLoader(getActivity(), http, handler);
        viewModel = new HistoryViewModel(getActivity(), rootView);
        handler.sendEmptyMessage(9);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpHandler != null) {
            try {
                // Stops the server request started by initPage if it is still running.
                httpHandler.cancel();
                httpHandler = null;
            } catch (Exception e) {
            }
        }
    }

    @OnClick(R.id.titlebar_edit)
    public void onEditClick(View view) {
        viewModel.toggleEditMode();
    }

    @OnClick(R.id.list_btn_delete_wrap)
    public void onListDeleteClick(View view) {
        // The tag is the Boolean stored by setDeleteEnabled; when it is false the click does
        // nothing.
        if ((Boolean) view.getTag()) {
            loader.deleteChecked();
            viewModel.showDeleteSuccess();
            // editMode is forced to true so that toggleEditMode flips it to false, hiding the edit
            // bar and restoring the edit label whatever the mode was; message 9 is queued 800 ms
            // later, after the success tip is shown.
            editMode = true;
            adapter.setCheckMode(false);
            viewModel.toggleEditMode();
            handler.sendEmptyMessageDelayed(9, 800);
        }
    }

    class HistoryLoader extends LoaderModel {
        public HistoryLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        public void loadLocalHistory() {
            List<Vod> temps = new ArrayList<Vod>();
            try {
                // Creating the table first lets the query run on a fresh database.
                HistoryFragment.this.db.createTableIfNotExist(Vod.class);
                // Only rows with isPlayed true come back, sorted on playDate with the descending
                // flag set. A DbException leaves temps empty, so the page then counts as having no
                // history.
                temps = HistoryFragment.this.db.findAll(Selector.from(Vod.class).where("isPlayed", "=", true).orderBy("playDate", true));
            } catch (DbException e) {
                e.printStackTrace();
            }

            for (Vod vod : temps) {
                // Tag and date are taken from the play fields, so the adapter, which is set to
                // show dates, shows when each video was played.
                vod.setTag(vod.getPlayStatus());
                vod.setDate(vod.getPlayDate());
            }
            vods.clear();
            vods.addAll(temps);
        }

        /**
         * The parameter shadows the vods field, hence the HistoryFragment.this prefix for the
         * local list. For each incoming Vod the first local entry with the same id takes its date
         * and, if the status string differs, its status plus the new flag; incoming Vods with no
         * local match are ignored.
         */
        public void mergeUpdates(List<Vod> vods) {
            for (Vod vod : vods) {
                for (Vod item : HistoryFragment.this.vods) {
                    if (item.getId() == vod.getId()) {
                        if (!item.getStatus().equals(vod.getStatus())) {
                            item.setNew(true);
                            item.setStatus(vod.getStatus());
                        }
                        item.setDate(vod.getDate());
                        break;
                    }
                }
            }
            try {
                // All local entries are written back and then read again, which rebuilds the list
                // and resets tag and date from the play fields.
                HistoryFragment.this.db.saveOrUpdateAll(HistoryFragment.this.vods);
                loadLocalHistory();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        /**
         * Nothing is deleted from the table: isPlayed is cleared, so loadLocalHistory no longer
         * selects these rows.
         */
        public void deleteChecked() {
            List<Vod> deleted = new ArrayList<Vod>();
            for (Vod vod : HistoryFragment.this.vods) {
                if (vod.isChecked()) {
                    vod.setPlayed(false);
                    deleted.add(vod);
                }
            }
            try {
                HistoryFragment.this.db.updateAll(deleted);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The entries leave the in-memory list even when the database update failed.
            HistoryFragment.this.vods.removeAll(deleted);
        }
    }

    class HistoryViewModel extends ViewModel {
        final HistoryFragment fragment = HistoryFragment.this;
        public HistoryViewModel(Context context, View rootView) {
            super(context, rootView);
            mViewFailure.setOnClickListener(new HistoryRetryListener(this));
            mViewWifi.setOnClickListener(new HistoryReloadListener(this));
        }

        final void setDeleteEnabled(boolean enabled) {
            // onListDeleteClick reads this tag, so the text color and the click behavior change
            // together.
            deleteWrap.setTag(enabled);
            if (enabled) {
                deleteButton.setTextColor(getResources().getColor(R.color.color));
            } else {
                deleteButton.setTextColor(getResources().getColor(R.color.light));
            }
        }

        private void setAllChecked(boolean checked) {
            for (int i = 0; i < vods.size(); i++) {
                Vod v = vods.get(i);
                v.setChecked(checked);
            }
            // notifyDataSetChanged redraws the check boxes; the list itself is not changed.
            adapter.notifyDataSetChanged();
        }

        final void toggleEditMode() {
            // Entering edit mode starts with nothing checked; leaving it hides the boxes without
            // clearing the check flags.
            editMode = !editMode;
            adapter.setCheckMode(editMode);
            if (editMode) {
                setAllChecked(false);
                HistoryFragment.this.handler.sendEmptyMessage(10);
                editBar.setVisibility(View.VISIBLE);
                editButton.setText(R.string.cancel);
            } else {
                editBar.setVisibility(View.GONE);
                editButton.setText(R.string.edit);
            }
        }

        private void showDeleteSuccess() {
            mTipDialog.setTipIconVisible(true);
            mTipDialog.setTipIcon(R.drawable.ic_tip_success);
            mTipDialog.setTipText(R.string.delete_success);
            mTipDialog.showTip();
        }

        public void setupList() {
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);
            listListener = HistoryFragment.this;
            // Pull-to-load is off, and pull-to-refresh reports to this fragment's onRefresh.
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(listListener);

            try {
                // The adapter is given the vods list itself; an exception while building it is
                // swallowed and the list is left without an adapter.
                adapter = new VodAdapter(getActivity(), vods, editMode);
                adapter.setShowDate(true);
                adapter.setListener(new HistoryCheckAllListener(this));
                listView.setAdapter(adapter);
            } catch (Exception e) {
            }
        }

        public void reloadDelayed() {
            // HistoryRefreshTask runs once, 1000 ms later, on the list view's thread.
            listView.postDelayed(new HistoryRefreshTask(this), 1000);
        }

        @Override
        public void initPage() {
            titleText.setText(R.string.page_history_title);
            ((TextView) viewModel.mViewEmpty.findViewById(R.id.viewloading_empty_txt)).setText(R.string.page_history_empty);
            // IndexActivity passes isHideBack true, which makes the back area invisible while it
            // still takes its space.
            if (hideBack) {
                titleLeft.setVisibility(View.INVISIBLE);
            } else {
                titleLeft.setVisibility(View.VISIBLE);
            }
            viewModel.reloadDelayed();
            loader.loadLocalHistory();
            // With no history the edit button is hidden, so edit mode cannot be entered on an
            // empty list.
            if (vods.size() == 0) {
                viewModel.setHasData(false);
                viewModel.showEmpty();
                titleEditButton.setVisibility(View.INVISIBLE);
            } else {
                viewModel.showPageContent();
                viewModel.setHasData(true);
                setupList();

                // A request still running from an earlier initPage is cancelled before the new one
                // starts.
                if (httpHandler != null) {
                    httpHandler.cancel();
                }
                List<String> vids = new ArrayList<String>();
                for (Vod vod : vods) {
                    vids.add(String.valueOf(vod.getId()));
                }
                // Ids 12 and 34 join to the key "12,34"; page 1 with page size 200 asks for up to
                // 200 records in one request.
                String params = StringUtils.join(vids, ",");

                String url = StringUtil.format("http://sdata.example/appdata/search.php?type=%s&key=%s&page=%s&pagesize=%s",
                        new String[]{"id", params, "1", "200"});
                // The returned HttpHandler is kept so onDestroy and the next initPage can cancel
                // this request.
                httpHandler = loader.LoadData(0, url, true, LoaderModel.LOAD_FLAG_NONE, null, Vod.class);
            }
        }
    }
}
