/*
 * Shows the user's watch history as a list, lets them select and delete entries, and folds remote
 * status data into the stored records. HistoryLoader reads played Vod rows from the database into
 * two parallel lists: openList, which the adapter displays, and vodList, the matching database
 * rows, paired by id string. EditBar drives the screen. refreshView loads the local history, then
 * either shows the empty state or binds the adapter and requests remote records for every key.
 * Edit mode, selection changes and reloads are routed through numbered messages to the fragment's
 * handler.
 */
package com.jalbevex.appvideo.view;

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
import com.jalbevex.appvideo.adapter.OpenListAdapter;
import com.jalbevex.appvideo.model.BaseEditBar;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.appvideo.model.Vod;
import com.jalbevex.appvideo.util.ListUtils;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.widget.XListView;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener: setupList registers the fragment with the list view,
 * and a pull only queues message 11 on the handler.
 */
public class HistoryFragment extends BaseFragment implements XListView.XListViewListener {
	private XListView.XListViewListener listener;// 列表各种监听器
	@ViewInject(R.id.list)
	XListView listView;
	Handler handler = new HistoryHandler(this);// 处理事件的handler
	HistoryLoader historyLoader;// 读取观看历史的工具
	OpenListAdapter adapter;// 列表的数据适配器
	private HttpHandler requestHandler;// 请求列表时的异步请求句柄
	private View rootView;
	@ViewInject(R.id.titlebar_title)
	private TextView titleText;// 标题栏文字
	@ViewInject(R.id.titlebar_left)
	private LinearLayout titleLeft;
	@ViewInject(R.id.titlebar_edit)
	private Button titleEditButton;// 标题栏编辑按钮
	EditBar editBar;// 编辑工具栏
	@ViewInject(R.id.list_btn_checkall)
	Button checkAllButton;// 全选按钮
	@ViewInject(R.id.list_btn_delete_wrap)
	private LinearLayout deleteWrap;// 删除按钮容器
	@ViewInject(R.id.list_btn_delete)
	private TextView deleteText;// 删除按钮的文字
	@ViewInject(R.id.list_btn_checkcount)
	TextView checkCountText;// 选中数量的文字
	@ViewInject(R.id.titlebar_edit)
	private Button editToggleButton;// 点击切换编辑状态的按钮
	@ViewInject(R.id.list_bar_edit)
	private RelativeLayout editBarLayout;// 编辑按钮的容器

	/**
	 * Shared by the fragment and EditBar; toggleEditMode flips it and passes the new value to the
	 * adapter.
	 */
	boolean editMode = false;// 是否是编辑状态
	/**
	 * setupList hands this same list instance to the adapter, so loadHistory clears and refills it
	 * in place instead of replacing it.
	 */
	List<Open> openList = new ArrayList<Open>();// 观看记录
	/**
	 * Runs parallel to openList; an entry here matches an Open whose key equals this Vod's id as a
	 * string.
	 */
	private List<Vod> vodList = new ArrayList<Vod>();// 数据库中的观看记录
	private boolean hideBack = false;

	public static HistoryFragment newInstance(Bundle args) {
		HistoryFragment fragment = new HistoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 消除回调
		if (requestHandler != null) {
			try {
				requestHandler.cancel();
				requestHandler = null;
			} catch (Exception e) {

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_collect, container,
				false);
		// 绑定事件，若不用会无法触发点击等事件
		ViewUtils.inject(this, rootView);

		// The loader is given the fragment's handler and its http client.
		historyLoader = new HistoryLoader(getActivity(), http,
				handler);

		editBar = new EditBar(getActivity(), rootView);

		// The first load is queued rather than run inline, so it happens after onCreateView has
		// returned the inflated view.
		handler.sendEmptyMessage(9);

		return rootView;
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessage(11);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 重新获取传递过来的数据
		try {
			// When the fragment was built without arguments, getArguments gives null and the catch
			// falls back to showing the back button.
			hideBack = getArguments().getBoolean("isHideBack");
		} catch (Exception e) {
			hideBack = false;
		}
	}

	@Override
	public void onLoadMore() {

	}

	// 被点击全选按钮
	@OnClick(R.id.list_btn_checkall)
	public void onCheckAllClick(View clickView) {
		// The button's label picks the direction: while it reads the "check all" string every row
		// is checked, otherwise every row is cleared; message 10 follows so the handler can react
		// to the new selection.
		editBar.setAllChecked(checkAllButton.getText().equals(
				getString(R.string.checkall)));
		handler.sendEmptyMessage(10);
	}

	class HistoryLoader extends BaseLoader {
		public HistoryLoader(Context context, HttpUtils http, Handler handler) {
			super(context, http, handler);
		}

		/**
		 * 读取观看历史
		 */
		public void loadHistory() {
			List<Open> opens = new ArrayList<Open>();

			// 读数据库，获取已入库的记录
			List<Vod> vods = new ArrayList<Vod>();
			try {
				HistoryFragment.this.db.createTableIfNotExist(Vod.class);
				// Only rows still flagged isPlayed are returned, newest playDate first, since
				// xUtils treats the true flag as descending order.
				vods = HistoryFragment.this.db.findAll(Selector.from(Vod.class)
						.where("isPlayed", "=", true).orderBy("playDate", true));
			} catch (DbException e) {
				// On a database error vods stays empty, so both lists end up cleared and
				// refreshView shows the empty state.
				e.printStackTrace();
			}
			for (Vod vod : vods) {
				// The play date is copied into date before conversion.
				vod.setDate(vod.getPlayDate());
				opens.add(Vod.ParseToOpen(vod));
			}

			// Both lists are refilled in place so the adapter and any holder of these lists see
			// the new contents.
			openList.clear();
			openList.addAll(opens);
			vodList.clear();
			vodList.addAll(vods);
		}

		/**
		 * 合并远程的最近观看记录
		 * 
		 * @param recents
		 */
		public void mergeRemote(List<Open> recents) {
			// 从服务器获取最近观看记录，与本地进行合并
			for (Open recent : recents) {
				// Each remote record updates the first local entry with the same key. A changed
				// arg1 marks the entry new and copies the remote value, while the date is always
				// taken. Example: local arg1 "12" and remote arg1 "13" give isNew true and arg1
				// "13".
				for (Open local : openList) {
					if (local.getKey().equals(recent.getKey())) {
						if (!local.getArg1().equals(recent.getArg1())) {
							local.setNew(true);
							local.setArg1(recent.getArg1());
						}
						local.setDate(recent.getDate());
						break;
					}
				}
			}
			// 同步到本地记录
			for (Open open : openList) {
				for (Vod vod : vodList) {
					// Ids are compared as strings, so a Vod with id 42 matches key "42".
					if (("" + vod.getId()).equals(open.getKey())) {
						vod.setNew(open.isNew());
						vod.setStatus(open.getArg1());
						vod.setDate(open.getDate());
						break;
					}
				}
			}

			// 更新数据库
			try {
				// After a successful save, loadHistory replaces both lists with objects read back
				// from the database. If the save fails, the reload is skipped and the merged
				// values stay only in memory.
				HistoryFragment.this.db.saveOrUpdateAll(vodList);
				loadHistory();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 删除选中的记录
		 */
		public void deleteChecked() {
			List<Open> deleteOpens = new ArrayList<Open>();
			List<Vod> deleteVods = new ArrayList<Vod>();

			for (Open open : openList) {
				if (open.isChecked())
					deleteOpens.add(open);
			}
			for (Open open : deleteOpens) {
				for (Vod vod : vodList) {
					if (open.getKey().equals("" + vod.getId())) {
						// Deletion is soft: the row stays in the table with isPlayed false, so the
						// filter in loadHistory no longer returns it.
						vod.setPlayed(false);
						deleteVods.add(vod);
					}
				}
			}

			// 存入数据库
			try {
				// The checked entries are removed from openList below whether or not this update
				// succeeded.
				HistoryFragment.this.db.updateAll(deleteVods);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// 从列表移除被删除的项目
			openList.removeAll(deleteOpens);
		}
	}

	// 编辑工具的类
	class EditBar extends BaseEditBar {
		public EditBar(Context context, View rootView) {
			super(context, rootView);

			cancelButton
					.setOnClickListener(new HistoryCancelClickListener(
							this, HistoryFragment.this));
			retryButton
					.setOnClickListener(new HistoryRetryClickListener(this,
							HistoryFragment.this));
		}

		/**
		 * 更新删除按钮的状态
		 * 
		 * @param hasChecked
		 */
		final void updateDeleteState(boolean hasChecked) {
			// onListDeleteClick unboxes this tag as a Boolean, so it must be set before the delete
			// button can be clicked.
			deleteWrap.setTag(hasChecked);
			deleteText.setTextColor(hasChecked ? HistoryFragment.this.getResources().getColor(
					R.color.color) : HistoryFragment.this.getResources().getColor(
					R.color.light));
		}

		/**
		 * 全选或取消全选
		 * 
		 * @param check
		 */
		private void setAllChecked(boolean check) {
			for (int k = 0; k < openList.size(); k++) {
				Open open = openList.get(k);
				open.setChecked(check);
			}
			// Before setupList has run, adapter is null; the exception is swallowed, but the check
			// flags on the model are already set.
			try {
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
		}

		/**
		 * 显示删除成功的提示
		 */
		private void showDeleteSuccess() {
			tipView.setAutoDismiss(true);
			tipView
					.setIcon(R.drawable.ic_tip_success);
			tipView.setText(R.string.delete_success);
			tipView.show();
		}

		/**
		 * 在编辑和取消之间切换状态
		 */
		final void toggleEditMode() {
			// 取反状态，更新标签和按钮
			editMode = !editMode;
			adapter.setEditMode(editMode);
			// Entering edit mode starts with nothing selected and sends message 10 for the cleared
			// selection; leaving only hides the bar.
			if (editMode) {
				setAllChecked(false);
				handler.sendEmptyMessage(10);
				editBarLayout.setVisibility(View.VISIBLE);
				editToggleButton.setText(R.string.cancel);
			} else {
				editBarLayout.setVisibility(View.GONE);
				editToggleButton.setText(R.string.edit);
			}
		}

		/**
		 * 初始化列表
		 */
		public void setupList() {
			// 禁用划动效果
			listView.setDivider(null);
			listView.setVerticalScrollBarEnabled(false);
			// 定义监听器
			listener = HistoryFragment.this;
			// Only pull-down refresh is enabled; the empty onLoadMore is never triggered.
			listView.setPullLoadEnable(false);
			listView.setXListViewListener(listener);
			// 进行数据绑定
			try {
				// A new adapter is built on each refresh that finds rows, wrapping the shared
				// openList with the current editMode.
				adapter = new OpenListAdapter(getActivity(),
						openList, editMode);
				adapter.setHistoryMode(true);
				adapter
						.setOnCheckListener(new HistoryCheckListener(this));
				listView.setAdapter(adapter);
			} catch (Exception e) {

			}
		}

		/**
		 * 刷新列表
		 */
		public void refreshView() {
			// 标题栏处理
			titleText.setText(R.string.page_history_title);

			// 空列表的提示文字
			TextView emptyTxt = (TextView) editBar.loadingView
					.findViewById(R.id.viewloading_empty_txt);
			emptyTxt.setText(R.string.page_history_empty);

			if (hideBack) {
				titleLeft.setVisibility(View.INVISIBLE);
			} else {
				titleLeft.setVisibility(View.VISIBLE);
			}

			// Schedules HistoryRefreshRunnable about one second later, before the local history is
			// read.
			editBar.postRefresh();
			// 先读取本地剧集记录
			historyLoader.loadHistory();
			// With no local records the list and the edit button are hidden and no remote request
			// is made.
			if (openList.size() == 0) {
				editBar.setListVisible(false);
				editBar.showEmpty();
				titleEditButton.setVisibility(View.INVISIBLE);
			} else {// 再读取远程剧集记录
				editBar.hideLoading();

				editBar.setListVisible(true);
				setupList();

				// 消除回调
				if (requestHandler != null) {
					// Any earlier request still in flight is cancelled so only the newest response
					// is handled.
					requestHandler.cancel();
				}
				// 获取剧集的id
				List<String> opKeys = new ArrayList<String>();
				// Keys are joined with commas; keys "5" and "9" become "5,9".
				for (Open open : openList) {
					opKeys.add(String.valueOf(open.getKey()));
				}
				String keys = ListUtils.join(opKeys, ",");
				// 请求url
				String url = "http://data.app.example/appdata/search.php?from=google&type=%s&key=%s&page=%s&pagesize=%s&arg1=%s";
				// Fills the URL's five placeholders in order: type "id", the joined keys, page 1,
				// page size 200 and an empty arg1.
				String urlFormatted = StringUtils.format(url, new String[] { "id",
						keys, "1", "200", "" });
				// The handle is kept so the next refresh and onDestroy can cancel this request.
				requestHandler = historyLoader.request(
						0, urlFormatted, true, 0, null,
						Open.class);
			}
		}

		/**
		 * 延迟刷新函数
		 */
		public void postRefresh() {
			listView.postDelayed(new HistoryRefreshRunnable(this), 1000);
		}
	}

	/**
	 * 点击编辑按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.titlebar_edit)
	public void onEditClick(View v) {
		editBar.toggleEditMode();
	}

	/**
	 * 点击删除按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.list_btn_delete_wrap)
	public void onListDeleteClick(View v) {
		// Reads the flag stored by updateDeleteState; nothing happens when no row is checked.
		boolean hasChecked = (Boolean) v.getTag();
		if (hasChecked) {
			historyLoader.deleteChecked();
			editBar.showDeleteSuccess();
			// editMode is forced to true so that the following toggle flips it to false and runs
			// the leaving branch. The adapter is switched off first, and message 9 is queued 800
			// ms later.
			editMode = true;// 设为编辑状态，切换后即退出编辑
			adapter.setEditMode(false);
			editBar.toggleEditMode();
			handler.sendEmptyMessageDelayed(9, 800);
		}
	}

	// 点击关闭按钮
	@OnClick(R.id.titlebar_left)
	public void onCloseClick(View v) {
		getActivity().finish();
	}

}
