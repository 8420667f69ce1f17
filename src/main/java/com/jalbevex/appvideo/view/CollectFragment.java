/*
 * Shows the user's collected videos as a list. DataLoader reads the Vod rows flagged as collected
 * from the local database, turns each into an Open and keeps both lists in step. CollectView
 * switches between the empty and content states, builds the adapter and sends one search request
 * for the keys of all collected items. Loading is started by posting LOADING, INIT_LIST and
 * REFRESH_LIST messages to the handler, and onResume rebuilds the view each time. Edit mode, held
 * in the editMode field, shows a bar for checking all items and deleting the checked ones, which
 * clears their collected flag in the database.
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
import com.jalbevex.appvideo.util.LogUtil;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.widget.XListView;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends BaseFragment implements XListView.XListViewListener {
	public static CollectFragment newInstance(Bundle args) {
		CollectFragment fragment = new CollectFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	private View rootView;
	
	/**
	 * Created in onCreateView, which the fragment lifecycle runs before onResume uses it.
	 */
	CollectView collectView;
	
	private XListView.XListViewListener listener;
	@ViewInject(R.id.list)
	XListView listView;
	
	OpenListAdapter adapter;
	DataLoader loader;
	
	// titlebar
	@ViewInject(R.id.titlebar_title)
	private TextView titleText;
	@ViewInject(R.id.titlebar_left)
	private LinearLayout titleLeft;
	@ViewInject(R.id.titlebar_edit)
	private Button titleEditButton;
	
	// checkbar
	@ViewInject(R.id.list_btn_checkall)
	Button checkAllButton;
	
	// deletebar
	@ViewInject(R.id.list_btn_delete_wrap)
	private LinearLayout deleteWrap;
	@ViewInject(R.id.list_btn_delete)
	private TextView deleteText;
	@ViewInject(R.id.list_btn_checkcount)
	TextView checkCountText;
	
	// editbar
	@ViewInject(R.id.titlebar_edit)
	private Button editButton;
	@ViewInject(R.id.list_bar_edit)
	private RelativeLayout editBar;
	
	// option
	private HttpHandler httpHandler;
	
	/**
	 * Shared by the adapter, toggleEditMode and onListDeleteClick; toggleEditMode flips it rather
	 * than setting it.
	 */
	boolean editMode = false;
	
	/**
	 * opens and vods describe the same collected items, matched where an Open's key equals the Vod
	 * id as text; DataLoader refills both.
	 */
	List<Open> opens = new ArrayList<Open>();
	private List<Vod> vods = new ArrayList<Vod>();
	
	/**
	 * Read from the isHideBack argument; refreshView uses it to hide the title bar's left area.
	 */
	private boolean hideBack = false;
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops any search request still in flight when the fragment goes away.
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
		
		// Reloads from the database every time the screen returns to the foreground.
		collectView.refreshView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_collect, container, false);
		// Fills the @ViewInject fields from rootView; CollectView relies on those views, so
		// injection must come first.
		ViewUtils.inject(this, rootView);
		
		loader = new DataLoader(getActivity(), http, handler);
		collectView = new CollectView(getActivity(), rootView);
		
		// Posts the initial load; CollectHandler, built from this fragment, handles the message.
		handler.sendEmptyMessage(LOADING);
		
		return rootView;
	}

	final static int LOADING = 9;//加载中
	final static int INIT_LIST = 10;
	final static int REFRESH_LIST = 11;
	Handler handler = new CollectHandler(this);

	@Override
	public void onRefresh() {
		// Pull-down on the list arrives here because initList registers this fragment as the
		// XListView listener.
		handler.sendEmptyMessage(REFRESH_LIST);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// getArguments() is null when no Bundle was given; the exception this causes, like a
			// missing key, leaves hideBack false.
			hideBack = getArguments().getBoolean("isHideBack");
		} catch (Exception e) {
			hideBack = false;
		}
	}
	
	@OnClick(2131165300)
	public void onCheckAllClick(View view) {
		// Checks every item when the button shows the check-all label and unchecks them all
		// otherwise, then asks the handler to rebuild the list.
		collectView.setAllChecked(checkAllButton.getText().equals(getString(R.string.checkall)));
		handler.sendEmptyMessage(INIT_LIST);
	}
	
	@OnClick(2131165417)
	public void onCloseClick(View view) {
		getActivity().finish();
	}
	
	@OnClick(2131165416)
	public void onEditClick(View view) {
		collectView.toggleEditMode();
	}
	
	@OnClick(2131165303)
	public void onListDeleteClick(View view) {
		// the tag tells whether any item is checked
		if ((Boolean) view.getTag()) {
			// Clears the collected flag of the checked items in the database and drops them from
			// opens.
			loader.removeChecked();
			collectView.showDeleteSuccess();
			
			// Forcing editMode to true means the toggle below always ends in normal mode, hiding
			// the edit bar whatever the state was.
			editMode = true;
			adapter.setEditMode(false);
			collectView.toggleEditMode();
			
			handler.sendEmptyMessageDelayed(LOADING, 800L);
		}
	}
	
	class CollectView extends BaseEditBar {
		public CollectView(Context context, View itemView) {
			super(context, itemView);
			
			errorView.setOnClickListener(new ErrorClickListener(this, CollectFragment.this));
			emptyButton.setOnClickListener(new EmptyClickListener(this, CollectFragment.this));
		}
		
		/**
		 * Stores whether anything is checked as the delete area's tag, and picks the color or the
		 * light text color to match.
		 */
		final void updateDeleteButton(boolean hasChecked) {
			deleteWrap.setTag(hasChecked);
			deleteText.setTextColor(hasChecked ? CollectFragment.this.getResources().getColor(R.color.color) : CollectFragment.this.getResources().getColor(R.color.light));
		}
		
		/**
		 * adapter is null until initList has run; the try swallows the exception this causes, so
		 * the checked flags are still updated.
		 */
		private void setAllChecked(boolean isChecked) {
			for (int i = 0; i < opens.size(); i++) {
				opens.get(i).setChecked(isChecked);
			}
			try {
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
		
		private void showDeleteSuccess() {
			tip.setIconVisible(true);
			tip.setIcon(R.drawable.ic_tip_success);
			tip.setText(R.string.delete_success);
			tip.show();
		}

		/**
		 * Entering edit mode starts with nothing checked and rebuilds the list; leaving only hides
		 * the bar and relabels the button, so checks stay as they are.
		 */
		final void toggleEditMode() {
			editMode = !editMode;
			
			adapter.setEditMode(editMode);
			if (editMode) {
				setAllChecked(false);
				handler.sendEmptyMessage(INIT_LIST);
				
				editBar.setVisibility(View.VISIBLE);
				editButton.setText(R.string.cancel);
			} else {
				editBar.setVisibility(View.GONE);
				editButton.setText(R.string.edit);
			}
		}
		
		/**
		 * Builds a new adapter over opens on each call, in the current edit mode; load-more is
		 * off, so only pull-to-refresh reaches this fragment.
		 */
		public void initList() {
			listView.setDivider(null);
			listView.setVerticalScrollBarEnabled(false);
			
			listener = CollectFragment.this;
			listView.setPullLoadEnable(false);
			listView.setXListViewListener(listener);
			
			try {
				adapter = new OpenListAdapter(CollectFragment.this.getActivity(), opens, editMode);
				adapter.setOnCheckListener(new CollectCheckListener(this));
				listView.setAdapter(adapter);
			} catch (Exception e) {
			}
		}
		
		public void refreshView() {
			titleText.setText(R.string.page_collect_title);
			// emptyView comes from BaseEditBar; its text is set to this page's empty message.
			TextView emptyText = (TextView) collectView.emptyView.findViewById(R.id.viewloading_empty_txt);
			emptyText.setText(R.string.page_collect_empty);
			
			if (hideBack) {
				titleLeft.setVisibility(View.INVISIBLE);
			} else {
				titleLeft.setVisibility(View.VISIBLE);
			}
			
			collectView.finishRefreshDelayed();
			
			// Loads from the database synchronously, so opens is current for the size check below.
			loader.loadCollected();
			
			if (opens.size() == 0) {
				collectView.setContentVisible(false);
				collectView.showEmpty();
				
				// titleEditButton and editButton are both bound to titlebar_edit, so this hides
				// the edit button too.
				titleEditButton.setVisibility(View.INVISIBLE);
			} else {
				collectView.hideEmpty();
				collectView.setContentVisible(true);
				
				initList();
				
				// A search that is still running is cancelled before a new one replaces it.
				if (httpHandler != null) {
					httpHandler.cancel();
				}
				
				// Keys are joined with commas, so keys 12 and 40 give "12,40"; the query asks for
				// page 1 with up to 200 results, and Open.class is passed as the result type.
				ArrayList<String> keys = new ArrayList<String>();
				for (Open c : opens) {
					keys.add(String.valueOf(c.getKey()));
				}
				String keysString = ListUtils.join(keys, ",");
				httpHandler = loader.request(0, StringUtils.format("http://data.example/appdata/search.php?from=google&type=%s&key=%s&page=%s&pagesize=%s&arg1=%s",
						new String[]{"id", keysString, "1", "200", ""}), true, 0, null, Open.class);
			}
		}
		
		public void finishRefreshDelayed() {
			listView.postDelayed(new FinishRefreshRunnable(this), 1000);
		}
		
	}
	
	class DataLoader extends BaseLoader {
		public DataLoader(Context context, HttpUtils http, Handler callback) {
			super(context, http, callback);
		}
		
		public void loadCollected() {
			// On a DbException collectVods stays empty, so both lists end up empty.
			List<Open> collectOpens = new ArrayList<Open>();
			List<Vod> collectVods = new ArrayList<Vod>();
			
			try {
				CollectFragment.this.db.createTableIfNotExist(Vod.class);
				// Only rows with isCollected true are read, ordered by date with the descending
				// flag set.
				collectVods = CollectFragment.this.db.findAll(Selector.from(Vod.class).where("isCollected", "=", true).orderBy("date", true));
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			for (Vod vod : collectVods) {
				collectOpens.add(Vod.ParseToOpen(vod));
			}
			
			// The lists are cleared and refilled rather than reassigned, so anything holding these
			// list objects sees the new contents.
			opens.clear();
			opens.addAll(collectOpens);
			
			vods.clear();
			vods.addAll(collectVods);
		}
		
		/**
		 * 合并未读状态、最后更新时间
		 */
		public void mergeOpens(List<Open> unUsedOpens) {
			// For each fetched Open, finds the collected one with the same key. A changed arg1
			// marks it new and copies arg1, and the date is copied either way. For example,
			// collected key "12" with arg1 "A" and fetched key "12" with arg1 "B" becomes new with
			// arg1 "B".
			for (Open unUsedOpen : unUsedOpens) {
				for (Open collectOpen : opens) {
					if (collectOpen.getKey().equals(unUsedOpen.getKey())) {
						LogUtil.log("equals:" + !collectOpen.getArg1().equals(unUsedOpen.getArg1()));
						if (!collectOpen.getArg1().equals(unUsedOpen.getArg1())) {
							collectOpen.setNew(true);
							collectOpen.setArg1(unUsedOpen.getArg1());
						}
						collectOpen.setDate(unUsedOpen.getDate());
						break;
					}
				}
			}
			
			// Copies the merged values onto the matching Vod, matched by id as text, storing arg1
			// as the status.
			for (Open openItem : opens) {
				for (Vod vod : vods) {
					if (("" + vod.getId()).equals(openItem.getKey())) {
						vod.setNew(openItem.isNew());
						vod.setStatus(openItem.getArg1());
						vod.setDate(openItem.getDate());
						break;
					}
				}
			}

			try {
				// Vod merge date/arg1/new
				CollectFragment.this.db.saveOrUpdateAll(vods);
				
				// After saving, rereads from the database so both lists are rebuilt from the
				// stored rows; this is skipped when the save throws.
				loadCollected();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		public void removeChecked() {
			// 去除被选中
			List<Open> checkedOpens = new ArrayList<Open>();
			List<Vod> checkedVods = new ArrayList<Vod>();
			
			// Checked items are collected first so that opens is not modified while it is being
			// iterated.
			for (Open open : opens) {
				if (open.isChecked()) {
					checkedOpens.add(open);
				}
			}
			
			// 去除被选中之后的 Vod
			for (Open open : checkedOpens) {
				// Each Vod whose id as text equals a checked key is marked uncollected, and all
				// such rows are written in one updateAll.
				for (Vod vod : vods) {
					if (open.getKey().equals("" + vod.getId())) {
						vod.setCollected(false);
						checkedVods.add(vod);
					}
				}
			}
			
			try {
				CollectFragment.this.db.updateAll(checkedVods);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			// Only opens is pruned; vods keeps the uncollected entries until loadCollected runs
			// again, and the items leave opens even if updateAll threw.
			opens.removeAll(checkedOpens);
		}
	}
}
