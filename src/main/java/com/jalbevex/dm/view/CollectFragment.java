/*
 * Lists the user's collected videos (Vod rows with isCollected true) from the local database, lets
 * the user check and remove them in an edit mode, and requests their current data from the server.
 * initPage reloads vodList from the database, shows either the empty view or the list, and then
 * sends one request for all collected ids. syncWithServer merges server rows into vodList, saves
 * them and reloads. vodList is shared by the loader, the view model and VodAdapter, and editMode
 * drives the adapter's check mode, the edit bar and the title button. Work is also posted to
 * CollectFragmentHandler as messages 9, 10 and 11.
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

public class CollectFragment extends BaseFragment implements XListView.XListViewListener {
    private View rootView;

    CollectLoader loader;
    CollectViewModel viewModel;
    VodAdapter adapter;
    @ViewInject(R.id.list)
    XListView listView;
    @ViewInject(R.id.titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.titlebar_left)
    private LinearLayout titleLeft;
    @ViewInject(R.id.titlebar_edit)
    private Button titleEdit;

    @ViewInject(R.id.list_btn_checkall)
    Button checkAllButton;
    @ViewInject(R.id.list_btn_delete_wrap)
    private LinearLayout deleteWrap;
    @ViewInject(R.id.list_btn_delete)
    private TextView deleteButton;
    @ViewInject(R.id.list_btn_checkcount)
    TextView checkCountView;

    /**
     * Injected from the same titlebar_edit id as titleEdit, so both fields refer to one button.
     */
    @ViewInject(R.id.titlebar_edit)
    private Button editToggleButton;
    @ViewInject(R.id.list_bar_edit)
    private RelativeLayout editBar;

    /**
     * Changed only by toggleEditMode, except in onListDeleteClick, which sets it to true right
     * before a toggle so that the toggle lands on false.
     */
    boolean editMode = false;

    /**
     * The same instance is passed to VodAdapter; the loader clears and refills it in place.
     */
    List<Vod> vodList = new ArrayList<Vod>();
    private XListView.XListViewListener xListViewListener;
    private HttpHandler httpHandler;
    /**
     * Read from the "isHideBack" argument; initPage hides the back area when it is true.
     */
    private boolean hideBack = false;

    Handler handler = new CollectFragmentHandler(this);

    public static CollectFragment newInstance(Bundle args) {
        CollectFragment fragment = new CollectFragment();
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
        // The button's current text picks the action. If it shows the checkall string, every row
        // is checked; any other text unchecks all. Message 10 is posted after either case.
        boolean checked = checkAllButton.getText().equals(getString(R.string.checkall));
        viewModel.setAllChecked(checked);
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
            // With no arguments getArguments() is null and the exception falls back to false; a
            // missing key also gives false.
            hideBack = getArguments().getBoolean("isHideBack");
        } catch (Exception e) {
            hideBack = false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_collect, container, false);
        // Injection must come before the view model is built, since its methods use the injected
        // views.
        ViewUtils.inject(CollectFragment.this, rootView);
        loader = new CollectLoader(getActivity(), http, handler);
        viewModel = new CollectViewModel(getActivity(), rootView);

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

    @OnClick(R.id.titlebar_edit)
    public void onEditClick(View view) {
        viewModel.toggleEditMode();
    }

    @OnClick(R.id.list_btn_delete_wrap)
    public void onListDeleteClick(View view) {
        // The tag holds the enabled state set by updateDeleteButton; it must be set before the
        // first click, or unboxing a null tag throws.
        boolean clickable = (Boolean) view.getTag();
        if (clickable) {
            // Checked rows are removed from vodList and the database before the view leaves edit
            // mode.
            loader.removeCheckedFromCollection();
            viewModel.showDeleteSuccess();
            // Forcing true means the toggle below always turns edit mode off, whatever the state
            // was.
            editMode = true;
            adapter.setCheckMode(false);
            viewModel.toggleEditMode();
            // Message 9 is posted 800 ms later, after the success tip has been shown.
            handler.sendEmptyMessageDelayed(9, 800);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the database and requests server data again.
        viewModel.initPage();
    }

    class CollectLoader extends LoaderModel {

        public CollectLoader(Context context, HttpUtils http, Handler mHandler) {
            super(context, http, mHandler);
        }

        /**
         * Reads collected rows ordered by date, creating the table first if needed. On DbException
         * the list stays empty, so vodList ends up cleared. Each row's tag is set to its play
         * status.
         */
        public void loadCollectedFromDb() {
            List<Vod> list = new ArrayList<Vod>();

            try {
                CollectFragment.this.db.createTableIfNotExist(Vod.class);
                list = CollectFragment.this.db.findAll(Selector.from(Vod.class).where("isCollected", "=", true).orderBy("date", true));
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (Vod vod : list) {
                vod.setTag(vod.getPlayStatus());
            }
            vodList.clear();
            vodList.addAll(list);

        }

        /**
         * For each server Vod, finds the row in vodList with the same id. A differing status marks
         * the row new and copies the status, and the date is copied in every match. For example, a
         * stored status "A" with a server status "B" becomes "B" with isNew true. Server rows with
         * no matching id are ignored. The merged list is saved and then reloaded from the
         * database.
         */
        public void syncWithServer(List<Vod> list) {

            for (Vod vod : list) {
                for (Vod db_vod : vodList) {

                    if (db_vod.getId() == vod.getId()) {
                        if (!db_vod.getStatus().equals(vod.getStatus())) {
                            db_vod.setNew(true);
                            db_vod.setStatus(vod.getStatus());

                        }
                        db_vod.setDate(vod.getDate());
                        break;
                    }
                }
            }

            try {
                CollectFragment.this.db.saveOrUpdateAll(vodList);
                loadCollectedFromDb();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        /**
         * Checked rows are updated with isCollected false rather than deleted from the table. They
         * leave vodList even when the update throws, because the exception is only printed.
         */
        public void removeCheckedFromCollection() {
            List<Vod> delete_vod_list = new ArrayList<Vod>();
            for (Vod vod : vodList) {
                if (vod.isChecked()) {
                    vod.setCollected(false);
                    delete_vod_list.add(vod);
                }
            }
            try {
                CollectFragment.this.db.updateAll(delete_vod_list);
            } catch (DbException e) {
                e.printStackTrace();
            }
            vodList.removeAll(delete_vod_list);
        }
    }

    class CollectViewModel extends ViewModel {
        final CollectFragment fragment = CollectFragment.this;

        public CollectViewModel(Context mContext, View rootView) {
            super(mContext, rootView);
            mViewFailure.setOnClickListener(new CollectRetryListener(this));
            mViewWifi.setOnClickListener(new CollectReloadListener(this));

        }

        /**
         * Entering edit mode unchecks every row and posts message 10; leaving it hides the edit
         * bar. adapter must already exist, which initListView ensures only when vodList is
         * non-empty.
         */
        final void toggleEditMode() {
            editMode = !editMode;
            adapter.setCheckMode(editMode);
            if (editMode) {
                setAllChecked(false);
                handler.sendEmptyMessage(10);
                editBar.setVisibility(View.VISIBLE);
                editToggleButton.setText(R.string.cancel);
            } else {
                editBar.setVisibility(View.GONE);
                editToggleButton.setText(R.string.edit);
            }
        }

        /**
         * The tag stores the enabled state that onListDeleteClick reads; the text color switches
         * between color and light.
         */
        final void updateDeleteButton(boolean clickable) {
            deleteWrap.setTag(clickable);

            if (clickable) {
                deleteButton.setTextColor(CollectFragment.this.getResources().getColor(R.color.color));
            } else {

                deleteButton.setTextColor(CollectFragment.this.getResources().getColor(R.color.light));
            }
        }

        /**
         * Sets every row, then notifies the adapter once.
         */
        private void setAllChecked(boolean checked) {
            for (int i = 0; i < vodList.size(); i++) {
                vodList.get(i).setChecked(checked);
            }
            adapter.notifyDataSetChanged();
        }

        private void showDeleteSuccess() {
            mTipDialog.setTipIconVisible(true);
            mTipDialog.setTipIcon(R.drawable.ic_tip_success);
            mTipDialog.setTipText(R.string.delete_success);
            mTipDialog.showTip();
        }

        /**
         * Recreates the adapter on each call with the current editMode. Pull-to-load is disabled,
         * and pull refresh calls back to this fragment's onRefresh.
         */
        public void initListView() {

            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);
            xListViewListener = CollectFragment.this;
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(xListViewListener);
            try {
                adapter = new VodAdapter(CollectFragment.this.getActivity(), vodList, editMode);
                adapter.setListener(new CollectCheckAllListener(this));
                listView.setAdapter(adapter);
            } catch (Exception e) {

            }
        }

        public void refreshDelayed() {
            // CollectRefreshTask runs on the list view one second later.
            listView.postDelayed(new CollectRefreshTask(this), 1000);
        }

        @Override
        public void initPage() {
            titleView.setText(R.string.page_collect_title);
            TextView empty_text = (TextView) viewModel.mViewEmpty.findViewById(R.id.viewloading_empty_txt);
            empty_text.setText(R.string.page_collect_empty);

            if (hideBack) {
                titleLeft.setVisibility(View.INVISIBLE);
            } else {
                titleLeft.setVisibility(View.VISIBLE);
            }

            // Scheduled before the database load below, so it runs after this initPage has
            // finished.
            viewModel.refreshDelayed();

            loader.loadCollectedFromDb();

            // With no rows, the edit button is hidden and no list or request is set up.
            if (vodList.size() == 0) {
                viewModel.setHasData(false);
                viewModel.showEmpty();
                titleEdit.setVisibility(View.INVISIBLE);
            } else {

                viewModel.showPageContent();
                viewModel.setHasData(true);
                titleEdit.setVisibility(View.VISIBLE);

                initListView();

                if (httpHandler != null) {
                    httpHandler.cancel();
                }

                List<String> ids = new ArrayList<String>();
                for (Vod vod : vodList) {
                    ids.add(String.valueOf(vod.getId()));
                }
                // Ids become one comma-joined string; for example, ids 3 and 7 give "3,7".
                String joinedId = StringUtils.join(ids, ",");

                String url = StringUtil.format("http://api.example/appdata/search.php?type=%s&key=%s&page=%s&pagesize=%s",
                        new String[]{"id", joinedId, "1", "200"});
                // The handler is kept so that the next initPage or onDestroy can cancel this
                // request.
                httpHandler = loader.LoadData(0, url, true, LoaderModel.LOAD_FLAG_NONE, null, Vod.class);

            }
        }
    }
}
