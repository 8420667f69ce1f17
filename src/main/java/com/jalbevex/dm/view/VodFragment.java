/*
 * Shows the detail screen for one Vod passed in the arguments: title, picture, tags, status, a
 * collect toggle, a resume-play button and a paged grid of episodes for each play list.
 * onCreateView injects the views, builds the loader and the view model, and sends message 9 to the
 * handler. initPage starts a request for the vod through the loader, which is given that same
 * handler. bindView fills the views from the vod and the local db. The tab builders and loadPage
 * share currentPlayListIndex and the openList held by the grid adapter, so they must run after
 * bindView has created that adapter.
 */
package com.jalbevex.dm.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.jalbevex.dm.download.DisplayUtil;
import com.jalbevex.dm.download.StringUtil;
import com.jalbevex.dm.model.BundleEx;
import com.jalbevex.dm.model.Constants;
import com.jalbevex.dm.model.LoaderModel;
import com.jalbevex.dm.model.Open;
import com.jalbevex.dm.model.Play;
import com.jalbevex.dm.model.PlayList;
import com.jalbevex.dm.model.ViewModel;
import com.jalbevex.dm.model.Vod;
import com.jalbevex.dm.widget.dialog.TipDialog;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VodFragment extends BaseFragment {

	private View rootView;

	@ViewInject(R.id.titlebar_edit)
	private Button editButton;

	@ViewInject(R.id.vod_pic)
	private ImageView picView;
	@ViewInject(R.id.vod_tag)
	private LinearLayout tagLayout;
	@ViewInject(R.id.vod_status)
	private TextView statusText;
	@ViewInject(R.id.vod_collect)
	private ImageView collectIcon;

	@ViewInject(R.id.vod_play)
	LinearLayout playLayout;
	@ViewInject(R.id.vod_play_flag)
	private TextView playFlagText;

	@ViewInject(R.id.vod_playlist_empty)
	private LinearLayout playlistEmpty;
	@ViewInject(R.id.vod_playlist_wrap)
	private LinearLayout playlistWrap;
	@ViewInject(R.id.vod_playlist)
	private LinearLayout playlistLayout;
	@ViewInject(R.id.vod_playlist_tab_wrap)
	private LinearLayout playlistTabWrap;
	@ViewInject(R.id.vod_playlist_tab)
	LinearLayout playlistTab;

	@ViewInject(R.id.vod_playlist_list)
	private RecyclerView playlistView;

	@ViewInject(R.id.titlebar_title)
	private TextView titleText;
	@ViewInject(R.id.titlebar_left)
	private LinearLayout backLayout;
	/**
	 * Read from the "isHideBack" argument; initPage uses it to hide the back area.
	 */
	private boolean hideBack=false;
	/**
	 * Position in vod.getPlayList(). It is set by buildPlayListTabs and read by buildPageTabs,
	 * loadPage and onReverseClick.
	 */
	private int currentPlayListIndex = 0;
	/**
	 * Episodes per page; with the 4-column grid, a full page is 4 rows.
	 */
	private int pageSize = 16;

	/**
	 * The request most recently started by initPage.
	 */
	private HttpHandler httpHandler;

	private GridLayoutManager layoutManager;

	private ButtonAdapter adapter;

	private VodLoader loaderModel;
	VodViewModel viewModel;

	Vod vod;

	/**
	 * This same list object is handed to the ButtonAdapter, so loadPage refills it in place
	 * instead of replacing it.
	 */
	List<Open> openList = new ArrayList<Open>();

	Handler handler = new VodHandler(this);

	/**
	 * The most recent Play row stored for this vod, or null when there is none; loadPage uses its
	 * id to mark the current episode.
	 */
	private Play lastPlay;

	private FragmentActivity activity;
	private SharedPreferences prefs;
	/**
	 * Loaded from the "setting_barAd" preference with a default of 1; only the value 1 shows the
	 * bar ad.
	 */
	private int barAdMode;

	@ViewInject(R.id.page_ad)
	private FrameLayout adContainer;

	public static VodFragment newInstance(Bundle args) {
		VodFragment vodFragment = new VodFragment();
		vodFragment.setArguments(args);
		return vodFragment;
	}
	
	/**
	 * Removes any fragment already in the ad container, then puts in one chosen by the
	 * "setting_adTypeBar" preference (default 0). Exceptions from this are ignored, so the
	 * container is left as it was.
	 */
	private void loadBarAd() {
		try {
			if (barAdMode == 1) {
				FragmentManager fragmentManager = activity
						.getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Fragment myFragment = fragmentManager.findFragmentById(R.id.page_ad);
				if (myFragment != null) {
					transaction.remove(myFragment);
				}
				Fragment barFragment = null;
				int typeBar = prefs.getInt("setting_adTypeBar", 0);
				if (typeBar == Constants.AD_TYPE_GDT) {
					barFragment = AdGDTBarFragment.newInstance();
				} else if (typeBar == Constants.AD_TYPE_WEB) {
					barFragment = AdWebFragment
							.newInstance("http://api.example/appdata/pageAd.php?type=adBar");
				} else if (typeBar == Constants.AD_TYPE_BD) {
					barFragment = AdBDBarFragment.newInstance();
				}

				transaction.replace(R.id.page_ad, barFragment);
				transaction.commit();
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Called from initPage on each load, so the ad follows the preference read in onCreateView.
	 */
	public void refreshAdVisibility() {
		if (barAdMode == 1) {
			adContainer.setVisibility(View.VISIBLE);
			loadBarAd();
		} else {
			adContainer.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.titlebar_left)
	public void onCloseClick(View view) {
		getActivity().finish();
	}

	/**
	 * Toggles the collected state using the Boolean that bindView stores in the icon's tag. It
	 * therefore needs bindView to have run first. The stored row is preferred over the in-memory
	 * vod so that the fields already saved are written back with the new flag.
	 */
	@OnClick(R.id.vod_collect)
	public void onCollectClick(View view) {
		Vod localVod = vod;
		try {
			Vod storedVod = db.findById(Vod.class,
					localVod.getId());
			if (storedVod != null)
				localVod = storedVod;
		} catch (DbException e) {
			e.printStackTrace();
		}

		// The tag holds the state currently shown, so true means the item is collected and this
		// click removes it.
		if ((boolean) collectIcon.getTag()) {
			localVod.setCollected(false);

			viewModel.showTip(R.drawable.ic_tip_collect_cancel,
					R.string.tip_collect_cancel, true);
			
			collectIcon.setTag(false);
			collectIcon
					.setImageResource(R.drawable.collect_dark);
		} else {
			localVod.setCollected(true);

			viewModel.showTip(R.drawable.ic_tip_collect,
					R.string.tip_collect, true);

			collectIcon.setTag(true);
			collectIcon.setImageResource(R.drawable.collect_cur);
		}
		try {
			db.saveOrUpdate(localVod);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.titlebar_edit)
	public void onCommentClick(View view) {
		// Opens a web page built from the vod id, titled with the vod title followed by the
		// comment string.
		Open open = new Open("", "web", StringUtil.format(
				"http://site.example/appdata/comment.php?id=%s",
				new String[]{String.valueOf(vod.getId())}), vod.getTitle()
				+ getActivity().getResources().getString(R.string.comment),
				false);

		Intent intent = new Intent(getActivity(), PageActivity.class);
		intent.putExtra("bundle", new BundleEx(open, BundleEx.TYPE_OPEN));
		getActivity().startActivity(intent);
	}

	@OnClick(R.id.page_vod_content)
	public void onContentClick(View view) {
		Open open = new Open("", "web", StringUtil.format(
				"http://site.example/appdata/appContent.php?id=%s",
				new String[]{String.valueOf(vod.getId())}), vod.getTitle()
				+ getActivity().getResources().getString(
						R.string.page_vod_description), false);

		Intent intent = new Intent(getActivity(), PageActivity.class);
		intent.putExtra("bundle", new BundleEx(open, BundleEx.TYPE_OPEN));
		getActivity().startActivity(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			hideBack=getArguments().getBoolean("isHideBack");
			// If the arguments are missing, the exception skips this line and vod stays null.
			vod = (Vod) getArguments().getSerializable("baseObject");
		} catch (Exception e) {
			hideBack=false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_vod, container, false);
		ViewUtils.inject(this, rootView);
		// The loader is given the handler, so its results arrive through that handler rather than
		// as a return value.
		loaderModel = new VodLoader(getActivity(), http, handler);
		viewModel = new VodViewModel(getActivity(), rootView);

		handler.sendEmptyMessage(9);
		
		
		activity=getActivity();

		prefs = getActivity().getSharedPreferences(
				"new_setting", Context.MODE_PRIVATE);
		// When no value is stored the default of 1 applies, so the bar ad shows.
		barAdMode = prefs.getInt("setting_barAd", 1);

		editButton.setText(getString(R.string.comment));

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the request last started by initPage so that it cannot finish after the fragment
		// is gone.
		if (httpHandler != null)
			try {
				httpHandler.cancel();
				httpHandler = null;
			} catch (Exception e) {
			}
	}

	@OnClick(R.id.vod_relative)
	public void onRelativeClick(View view) {
		// Opens a tag list whose argument is the vod's tags, split on runs of spaces and joined
		// with commas: "a  b c" becomes "a,b,c".
		Open open = new Open("", "list", "tag", getActivity().getResources()
				.getString(R.string.page_vod_relative), false);
		open.setArg1(StringUtils.join(vod.getTag().split(" +"), ","));
		Intent intent = new Intent(getActivity(), PageActivity.class);
		open.setHideBack(false);
		intent.putExtra("bundle", new BundleEx(open, BundleEx.TYPE_OPEN));
		getActivity().startActivity(intent);
	}

	@OnClick(R.id.vod_reverse)
	public void onReverseClick(View view) {
		// Reverses the episode list of the current play list in place on the vod, so the new order
		// lasts through later tab and page switches. Reselecting the list rebuilds the tabs and
		// goes back to page 0.
		Collections.reverse(vod.getPlayList().get(currentPlayListIndex)
				.getPlays());
		viewModel.selectPlayList(currentPlayListIndex);
	}

	@OnClick(R.id.vod_share)
	public void onShareClick(View view) {

		// Copies a share link with the vod id to the clipboard, then confirms with a tip.
		ClipboardManager cmb = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("",
				StringUtil.format(
						"http://api.example/appdata/share.php?id=%s",
						new String[]{String.valueOf(vod.getId())})));

		new TipDialog(getActivity()).showTip(R.drawable.ic_tip_success,
				R.string.page_vod_sharetip, true);

	}

	/**
	 * Adds nothing to LoaderModel; it only passes on the context, the http field and the handler.
	 */
	private class VodLoader extends LoaderModel {

		public VodLoader(Context context, HttpUtils http, Handler handler) {
			super(context, http, handler);
		}

	}

	class VodViewModel extends ViewModel {
		/**
		 * Keeps an explicit reference to the outer fragment, for code that receives the view
		 * model.
		 */
		final VodFragment fragment = VodFragment.this;

		public VodViewModel(Context context, View rootView) {
			super(context, rootView);
			// The failure view and the wifi view each get a listener that is handed this view
			// model.
			mViewFailure.setOnClickListener(new VodRetryClickListener(this));
			mViewWifi.setOnClickListener(new VodReloadClickListener(this));
		}

		public void bindView() {
			
			titleText.setText(vod.getTitle());

			try {
				Glide.with(VodFragment.this)
						.load(StringUtil.toAbsoluteUrl(vod.getPic())).centerCrop()
						.into(picView);
			} catch (Exception e1) {
			}

			// Clears the "new" flag on the stored copy only; a vod that was never stored is not
			// inserted here.
			try {
				Vod storedVod = db.findById(
						Vod.class, vod.getId());
				if (storedVod != null) {
					storedVod.setNew(false);
					db.saveOrUpdate(storedVod);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

			tagLayout.removeAllViews();
			String tags = vod.getTag();
			// The split is on runs of spaces, so a leading space produces an empty first tag view.
			for (String tag : tags.split(" +")) {

				TextView txt = new TextView(getActivity());
				txt.setText(tag);
				txt.setTextColor(getActivity().getResources().getColor(
						R.color.color));
				txt.setTextSize(15);
				// getLayoutParams() only returns params after the view has been added to a parent,
				// which is why the size is set after addView.
				tagLayout.addView(txt);
				txt.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				txt.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

				txt.setPadding(
						DisplayUtil.dpToPx(getActivity(), 5),
						0,
						DisplayUtil.dpToPx(getActivity(),
								5), 0);

				txt.setOnClickListener(new VodTagClickListener(this, tag));
			}

			statusText.setText(vod.getStatus());

			try {
				Vod storedVod = db.findById(
						Vod.class, vod.getId());
				collectIcon
						.setImageResource((storedVod != null && storedVod
								.isCollected()) ? R.drawable.collect_cur
								: R.drawable.collect_dark);

				// This Boolean is what onCollectClick reads to decide which way to toggle.
				collectIcon.setTag((storedVod != null && storedVod.isCollected()));
			} catch (Exception e1) {
			}

			// The play button and the grid appear only if the first play list has episodes; later
			// lists are not checked.
			if (vod.getPlayList() != null && vod.getPlayList().size() != 0
					&& vod.getPlayList().get(0).getPlays().size() != 0) {
				playLayout.setVisibility(View.VISIBLE);
				// The first play list has at least one episode.
				Play firstPlay = vod.getPlayList().get(0).getPlays().get(0);
				Play lastPlay;
				try {
					// most recently played episode of this vod, falling back to the first one
					lastPlay = db.findFirst(Selector.from(Play.class)
							.where("vodId", "=", vod.getId())
							.orderBy("playDate", true));
					// The raw query result is stored before the fallback, so the field stays null
					// when there is no history. That way loadPage highlights nothing, while the
					// button still offers the first episode.
					VodFragment.this.lastPlay = lastPlay;
					if(lastPlay == null)
						lastPlay = firstPlay;
				} catch (DbException e) {
					lastPlay = firstPlay;
				}
				// The play button's listener is given this view model; the tag carries the Play to
				// start.
				playLayout.setTag(lastPlay);
				playFlagText.setText(getActivity().getResources().getString(
						R.string.play_vod_prefix)
						+ lastPlay.getPlayTitle());

				playLayout.setOnClickListener(new VodPlayClickListener(
						this));

				try {
					// If setting up the grid throws, adapter stays unset; loadPage then catches
					// the failure when it calls refresh.
					layoutManager = new GridLayoutManager(mContext, 4);
					playlistView.setLayoutManager(layoutManager);

					adapter = new ButtonAdapter(mContext, openList);
					adapter.setOnItemClickListener(new VodPlayItemClickListener(this));
					playlistView.setAdapter(adapter);
					playlistView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}

				// Builds the tabs for the first play list and shows its first page.
				selectPlayList(0);
			} else {
				playlistEmpty.setVisibility(View.VISIBLE);
				playlistWrap.setVisibility(View.GONE);
			}
		}

		/**
		 * Always resets to page 0, because page counts differ between play lists.
		 */
		public void selectPlayList(int playListIndex) {
			buildPlayListTabs(playListIndex);
			buildPageTabs(0);
		}

		public void buildPlayListTabs(int playListIndex) {
			currentPlayListIndex = playListIndex;
			playlistLayout.removeAllViews();
			for (PlayList playList : vod.getPlayList()) {
				// indexOf returns the first element equal to playList, so each tab costs a scan of
				// the list.
				int index = vod.getPlayList().indexOf(playList);

				TextView txt = new TextView(getActivity());
				txt.setText(PlayList.getPlayName(playList.getPlayType()));
				txt.setTextColor(
						index == playListIndex ? getActivity().getResources()
								.getColor(R.color.color) : getActivity()
								.getResources().getColor(R.color.main));
				txt.setTextSize(15);
				playlistLayout.addView(txt);
				txt.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				txt.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				txt.setBackgroundResource(R.drawable.selector_item_click);
				txt.setGravity(Gravity.CENTER);
				txt.setClickable(true);

				txt.setPadding(
						DisplayUtil.dpToPx(getActivity(), 15),
						0,
						DisplayUtil.dpToPx(getActivity(), 15),
						0);
				// The tag stores the list index for the tab's click listener.
				txt.setTag(index);
				txt.setOnClickListener(new VodTabClickListener(this));
			}
		}

		/**
		 * Builds one tab per page of the current play list, marks pageIndex as selected and stores
		 * it in the tab row's tag, then loads that page.
		 */
		public void buildPageTabs(int pageIndex) {
			List<Play> plays = vod.getPlayList()
					.get(currentPlayListIndex).getPlays();

			// page tabs are only shown when the episodes fill at least one page
			if (plays.size() > pageSize - 1) {
				playlistTabWrap.setVisibility(View.VISIBLE);
				playlistTab.removeAllViews();

				playlistTab.setTag(pageIndex);
				// This is ceiling division: 37 episodes give 37/16 = 2 plus 1 for the remainder of
				// 5, so 3 pages.
				int countPage = plays.size()/pageSize + (plays.size() % pageSize==0?0:1);
				for (int i = 0; i < countPage; i++){
					
					int countMin = pageSize*i;
					// Clamps the last index to the end of the list: for page 2 of 37, countMin is
					// 32 and 32+15 = 47 is past 36, so countMax is 36.
					int countMax = ( pageSize*i+pageSize-1 >= plays.size()-1)?(plays.size()-1):(pageSize*i+pageSize-1);
					TextView txt = new TextView(getActivity());
					// The label is the first and last episode titles of the page joined by "-",
					// with every character in the bracketed class removed.
					txt.setText((plays.get(countMin).getPlayTitle() + "-" + plays.get(countMax).getPlayTitle()).replaceAll("[第集话]", ""));
					txt.setBackgroundResource(pageIndex == i ? R.drawable.background_btn_border_cur
							: R.drawable.background_btn);
					txt.setTextColor(getActivity().getResources().getColor(
							R.color.light));
					txt.setTextSize(13);
					txt.setSingleLine();
					txt.setEllipsize(TruncateAt.MIDDLE);
					txt.setMaxWidth(DisplayUtil.dpToPx(
							getActivity(), 120));
					txt.setMinWidth(DisplayUtil.dpToPx(
							getActivity(), 60));
					
					playlistTab.addView(txt);
					txt.setGravity(Gravity.CENTER);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							DisplayUtil.dpToPx(getActivity(), 28));
					layoutParams.leftMargin = DisplayUtil.dpToPx(
							getActivity(), 10);

					txt.setLayoutParams(layoutParams);
					txt.setClickable(true);
					
					txt.setPadding(
							DisplayUtil.dpToPx(getActivity(), 5),
							0,
							DisplayUtil.dpToPx(getActivity(),
									5), 0);
					txt.setTag(i);
					txt.setMaxLines(1);
					txt.setEllipsize(TruncateAt.MIDDLE);
					txt.setOnClickListener(new VodTabSelectClickListener(this));
				}
				
				// A blank 70dp view added after the last tab, which leaves space at the end of the
				// row.
				TextView txt = new TextView(getActivity());
				playlistTab.addView(txt);
				txt.getLayoutParams().width = DisplayUtil.dpToPx(getActivity(), 70);
			} else {
				playlistTabWrap.setVisibility(View.GONE);
			}
			// The page is loaded whether or not the tabs are shown; when they are hidden,
			// pageIndex is 0 and the one page holds every episode.
			loadPage(pageIndex);
		}

		/**
		 * Copies one page of episodes into openList as Open items and refreshes the adapter. A
		 * pageIndex past the end makes countMin greater than countMax, so the page comes out
		 * empty.
		 */
		public void loadPage(int pageIndex) {
			List<Play> plays = vod.getPlayList()
					.get(currentPlayListIndex).getPlays();
			try {
				// Filling a separate list first means an exception while reading the episodes
				// leaves the shown page unchanged.
				List<Open> newOpenList = new ArrayList<>();

				int countMin = pageSize*pageIndex;
				int countMax = ( pageSize*pageIndex+pageSize-1 >= plays.size()-1)?(plays.size()-1):(pageSize*pageIndex+pageSize-1);
				
				for (int i = countMin; i <= countMax; i++) {
					Play play = plays.get(i);
					Open open = new Open("", play.getPlayType(),
							play.getPlayKey(), play.getPlayTitle(),
							lastPlay == null ? false : lastPlay.getId() == play.getId());
					// The Play itself travels with the Open, for use when the item is clicked.
					open.setArg2(play);
					newOpenList.add(open);
				}
				openList.clear();
				openList.addAll(newOpenList);
				adapter.refresh();
			} catch (Exception e) {
			}
		}

		@Override
		public void initPage() {
			if(hideBack)
				backLayout.setVisibility(View.INVISIBLE);
			else
				backLayout.setVisibility(View.VISIBLE);
			viewModel.showLoading();
			// Cancelling here prevents an earlier request's result from arriving after a newer
			// one.
			if (httpHandler != null)
				httpHandler.cancel();
			
			try {
				titleText.setText(vod.getTitle());
			} catch (Exception e) {
			}
			

			refreshAdVisibility();
			// The handle is kept so that onDestroy or the next initPage can cancel it.
			httpHandler = loaderModel.LoadData(StringUtil.format(
					"http://api.example/appdata/vod.php?id=%s",
					new String[]{String.valueOf(vod.getId())}), null, Vod.class);
		}

	}

}
