/*
 * Shows the detail screen of one video entry. onCreate takes its id from the arguments,
 * DetailPanel.loadVod fetches the record through VodLoader, and bindVod fills the title, cover,
 * tags, collect state, play sources and related grid from the loaded Vod. Each source's plays are
 * split into pages of vod.getPlaysSize() items, with one tab per page, and the current page is
 * copied into openList, which backs the ButtonAdapter grid. playListIndex, playsPerPage,
 * currentPlay and openList are shared across these steps, so a page should be loaded only after
 * buildPlayTabs has set playsPerPage for the chosen source.
 */
package com.jalbevex.appvideo.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.adapter.ButtonAdapter;
import com.jalbevex.appvideo.adapter.ListGridAdapter;
import com.jalbevex.appvideo.model.BaseEditBar;
import com.jalbevex.appvideo.model.BaseLoader;
import com.jalbevex.appvideo.model.BaseObject;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.appvideo.model.Play;
import com.jalbevex.appvideo.model.PlayList;
import com.jalbevex.appvideo.model.Vod;
import com.jalbevex.appvideo.util.DensityUtils;
import com.jalbevex.appvideo.util.ListUtils;
import com.jalbevex.appvideo.util.ScreenUtils;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.widget.dialog.TipDialog;
import com.jalbevex.dm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VodFragment extends BaseFragment {

    /**
     * Row of play-source buttons rebuilt by buildPlayList; each child's tag holds its source
     * index, which the click handler parses back.
     */
    @ViewInject(R.id.vod_playlist)
    private LinearLayout playlistLayout;

    @ViewInject(R.id.vod_playlist_wrap)
    private LinearLayout playlistWrap;

    /**
     * Grid for the current page of plays; buildPlayGrid gives it a new layout manager and a new
     * adapter each time it runs.
     */
    @ViewInject(R.id.vod_playlist_list)
    private RecyclerView playlistList;

    /**
     * Shown in place of playlistWrap when the entry has no source or its first source has no
     * plays.
     */
    @ViewInject(R.id.vod_playlist_empty)
    private LinearLayout playlistEmpty;

    @ViewInject(R.id.vod_play_flag)
    private TextView playFlag;

    /**
     * Hidden when the selected source has fewer plays than one page, so no page tabs are needed.
     */
    @ViewInject(R.id.vod_playlist_tab_wrap)
    private LinearLayout playlistTabWrap;

    /**
     * Holds one tab per page plus a trailing spacer; its tag is set to the page that was selected
     * when the tabs were built.
     */
    @ViewInject(R.id.vod_playlist_tab)
    LinearLayout playlistTab;

    @ViewInject(R.id.titlebar_left)
    private LinearLayout titlebarLeft;

    @ViewInject(R.id.titlebar_title)
    TextView titlebarTitle;

    private View rootView;
    /**
     * Created in onCreateView with the inherited http client and this fragment's handler.
     */
    private VodLoader loader;
    /**
     * The in-flight detail request; it is cancelled before a new load starts and when the fragment
     * is destroyed.
     */
    private HttpHandler request;
    /**
     * Shared by the play grid and the related grid, so after bindVod it holds whichever of the two
     * was assigned last.
     */
    private GridLayoutManager gridLayoutManager;
    private ButtonAdapter buttonAdapter;

    /**
     * Latest Play stored for this entry, or null; loadPlayPage uses it to flag the matching item
     * as current.
     */
    private Play currentPlay;

    /**
     * Built in onCreate with only its id set; the loaded record is bound from it, and
     * onReverseClick reorders its plays in place.
     */
    Vod vod;
    DetailPanel panel;
    private SharedPreferences settings;

    /**
     * Read from the "new_setting" preferences, defaulting to 1 when the key is absent.
     */
    private int barAd;

    @ViewInject(R.id.page_ad)
    private FrameLayout adLayout;

    @ViewInject(R.id.scrollView)
    ScrollView scrollView;

    @ViewInject(R.id.vod_pic)
    private ImageView picView;

    @ViewInject(R.id.vod_tag)
    private LinearLayout tagLayout;

    @ViewInject(R.id.vod_title)
    TextView titleView;

    @ViewInject(R.id.titlebardiv)
    View titleBarDivider;

    @ViewInject(R.id.vod_status)
    private TextView statusView;

    @ViewInject(R.id.vod_desc)
    private TextView descView;

    @ViewInject(R.id.vod_content)
    TextView contentView;

    @ViewInject(R.id.vod_content_ic)
    View contentIcon;

    @ViewInject(R.id.vod_collect)
    private ImageView collectView;

    @ViewInject(R.id.vod_play)
    LinearLayout playView;

    /**
     * Hides the title bar's left area in loadVod; falls back to false whenever argument parsing
     * throws.
     */
    private boolean hideBack = false;
    /**
     * Index of the selected play source, shared by buildPlayList, buildPlayTabs, loadPlayPage and
     * buildPlayGrid.
     */
    private int playListIndex = 0;
    /**
     * Starts at 16 but is overwritten with vod.getPlaysSize() each time buildPlayTabs runs.
     */
    private int playsPerPage = 16;
    /**
     * Backing list of the play grid, cleared and refilled in place so that adapters built on it
     * see the current page.
     */
    List<Open> openList = new ArrayList<>();

    /**
     * Passed to VodLoader, and in onCreateView sent message 9 once the views and panel exist.
     */
    Handler handler = new CateHandler(this);

    /**
     * The arguments should carry "isHideBack" and a serializable Open under "baseObject" whose key
     * is the numeric entry id.
     */
    public static VodFragment newInstance(Bundle args) {
        VodFragment fragment = new VodFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling may throw, so any exception is ignored and the field is left as it is.
        if (request != null) {
            try {
                request.cancel();
                request = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_vod, container, false);
        // The @ViewInject fields are null until this injection runs, so the loader, panel and
        // handler message come after it.
        ViewUtils.inject(this, rootView);
        loader = new VodLoader(getActivity(), http, handler);
        panel = new DetailPanel(getActivity(), rootView);
        handler.sendEmptyMessage(9);
        settings = getActivity().getSharedPreferences("new_setting", Context.MODE_PRIVATE);
        barAd = settings.getInt("setting_barAd", 1);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception resets hideBack to false. If the key is not numeric, vod is left as a new
        // Vod whose id was not set here; if the arguments or the object are missing, vod stays
        // null.
        try {
            hideBack = getArguments().getBoolean("isHideBack");
            Open obj = (Open) getArguments().getSerializable("baseObject");
            vod = new Vod();
            vod.setId(Integer.valueOf(obj.getKey()));
        } catch (Exception e) {
            hideBack = false;
        }
    }

    /**
     * Called from loadVod, so the ad frame is hidden each time a load starts.
     */
    public void hideAd() {
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Wraps the loading and reload views inherited from BaseEditBar and holds the code that builds
     * the detail UI.
     */
    class DetailPanel extends BaseEditBar {

        public DetailPanel(Context context, View rootView) {
            super(context, rootView);
            // Reload starts the whole detail request again.
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVod();
                }
            });
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        /**
         * Switching source always returns to its first page.
         */
        public void selectPlayList(int index) {
            buildPlayList(index);
            buildPlayTabs(0);
        }

        /**
         * Rebuilds every source button, highlighting the one at index with the main colour, bold
         * text and a visible gap marker.
         */
        public void buildPlayList(int index) {
            playListIndex = index;
            playlistLayout.removeAllViews();
            for (PlayList item : vod.getPlayList()) {
                // The position is looked up with indexOf, so it is the first entry equal to item.
                int i = vod.getPlayList().indexOf(item);
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_vod_play, null);
                TextView btn = (TextView) viewGroup.findViewWithTag("btn");
                View gap = viewGroup.findViewWithTag("gap");
                btn.setText(item.getPlayName());
                if (i == index) {
                    btn.setTextColor(context.getResources().getColor(R.color.main));
                    btn.getPaint().setFakeBoldText(true);
                    gap.setVisibility(View.VISIBLE);
                } else {
                    btn.setTextColor(context.getResources().getColor(R.color.light));
                    btn.getPaint().setFakeBoldText(false);
                    gap.setVisibility(View.INVISIBLE);
                }
                playlistLayout.addView(viewGroup);
                // The tag stores the source index so that the shared click code can recover it.
                viewGroup.setTag(i);
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-highlights in place instead of rebuilding the row, then shows the new
                        // source from page 0.
                        int index = Integer.parseInt(v.getTag().toString());
                        for (int i = 0; i < playlistLayout.getChildCount(); i++) {
                            View gapView = playlistLayout.getChildAt(i).findViewWithTag("gap");
                            TextView buttonView = (TextView) playlistLayout.getChildAt(i).findViewWithTag("btn");
                            if (index == i) {
                                gapView.setVisibility(View.VISIBLE);
                                buttonView.setTextColor(context.getResources().getColor(R.color.main));
                                buttonView.getPaint().setFakeBoldText(true);
                            } else {
                                gapView.setVisibility(View.INVISIBLE);
                                buttonView.setTextColor(context.getResources().getColor(R.color.light));
                                buttonView.getPaint().setFakeBoldText(false);
                            }
                        }
                        playListIndex = index;
                        buildPlayTabs(0);
                    }
                });
            }
        }

        /**
         * Builds the page tabs for the selected source, then loads page. With 40 plays and 16 per
         * page it makes 3 tabs, for plays 0–15, 16–31 and 32–39.
         */
        public void buildPlayTabs(int page) {
            playsPerPage = vod.getPlaysSize();
            List<Play> plays = vod.getPlayList().get(playListIndex).getPlays();
            // Tabs appear only when there are at least playsPerPage plays: 15 of 16 hides them,
            // while exactly 16 shows a single tab.
            if (plays.size() <= playsPerPage - 1) {
                playlistTabWrap.setVisibility(View.GONE);
            } else {
                playlistTabWrap.setVisibility(View.VISIBLE);
                playlistTab.removeAllViews();
                playlistTab.setTag(page);
                // Rounds up, so 40 / 16 gives 2 full pages plus 1 for the remainder, making 3.
                int pages = plays.size() / playsPerPage + (plays.size() % playsPerPage == 0 ? 0 : 1);
                for (int i = 0; i < pages; i++) {
                    TextView tv = new TextView(getActivity());
                    // Exclusive end of page i, clamped to the list size: for i = 2 with 40 plays,
                    // 47 >= 39 gives 40, while for i = 0, 15 < 39 gives 16.
                    int end = i * playsPerPage + playsPerPage - 1 >= plays.size() - 1 ? plays.size() : i * playsPerPage + playsPerPage;
                    // The label joins the titles of the first and last play on the page.
                    String label = plays.get(i * playsPerPage).getPlayTitle() + "-" +
                            plays.get(end - 1).getPlayTitle();

                    // Strips every character in the bracket class from both titles before the
                    // length check.
                    label = label.replaceAll("[第集话]", "");
                    // A label over 15 characters is replaced by a fixed prefix plus the 1-based
                    // page number.
                    if (label.length() > 15) {
                        label = "合集" + (i + 1);
                    }

                    tv.setText(label);
                    tv.setBackgroundResource(page == i ? R.drawable.background_btn_pressed : R.drawable.background_none);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.light));
                    tv.setTextSize(13);
                    tv.setSingleLine();
                    tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    tv.setMaxWidth(DensityUtils.dip2px(getActivity(), 150));
                    tv.setMinWidth(DensityUtils.dip2px(getActivity(), 60));
                    playlistTab.addView(tv);
                    tv.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(getActivity(), 32));
                    params.leftMargin = DensityUtils.dip2px(getActivity(), 10);
                    tv.setLayoutParams(params);
                    tv.setClickable(true);
                    tv.setPadding(DensityUtils.dip2px(getActivity(), 5), 0, DensityUtils.dip2px(getActivity(), 5), 0);
                    // The tag holds the page number that the click handler parses back.
                    tv.setTag(i);
                    tv.setMaxLines(1);
                    tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = Integer.parseInt(v.getTag().toString());
                            for (int i = 0; i < playlistTab.getChildCount(); i++) {
                                TextView btn = (TextView) playlistTab.getChildAt(i);
                                if (index == i) {
                                    btn.setBackgroundResource(R.drawable.background_btn_pressed);
                                } else {
                                    btn.setBackgroundResource(R.drawable.background_none);
                                }
                            }
                            // Only the highlight and the grid change here; the tabs are not
                            // rebuilt.
                            loadPlayPage(index);
                        }
                    });
                }
                // An empty 70dp view after the last tab; its width is set after addView because
                // layout params exist only once it has a parent.
                TextView spacer = new TextView(getActivity());
                playlistTab.addView(spacer);
                spacer.getLayoutParams().width = DensityUtils.dip2px(getActivity(), 70);
            }
            loadPlayPage(page);
        }


        /**
         * Copies one page of the selected source's plays into openList as Open items. Each item
         * keeps the Play in arg2 and is flagged current when its id equals currentPlay's.
         */
        public void loadPlayPage(int page) {
            List<Play> plays = vod.getPlayList().get(playListIndex).getPlays();
            try {
                List<Open> loadList = new ArrayList<>();
                int start = page * playsPerPage;
                // Same clamping as the tab labels: with 10 plays and 16 per page, page 0 gives 15
                // >= 9, so end is 10 and all plays load. A page starting past the list gives an
                // empty grid.
                int end = page * playsPerPage + playsPerPage - 1 >= plays.size() - 1 ? plays.size() : page * playsPerPage + playsPerPage;
                for (int i = start; i <= end - 1; i++) {
                    Play data = plays.get(i);
                    Open dataItem = new Open();
                    dataItem.setTxt(data.getPlayTitle());
                    dataItem.setKey(data.getPlayKey());
                    dataItem.setCurrent(currentPlay != null && currentPlay.getId() == data.getId());
                    dataItem.setArg2(data);
                    loadList.add(dataItem);
                }
                // The list is cleared and refilled instead of replaced, because ButtonAdapter is
                // built over this same list instance.
                openList.clear();
                openList.addAll(loadList);
                // Rebuilds the grid so that the span count follows the selected source. Any
                // exception from here through the refresh is ignored.
                buildPlayGrid();
                buttonAdapter.refresh();
            } catch (Exception ex) {
            }
        }

        /**
         * Uses the selected source's grid count as the span count; a count of 1 switches to the
         * item_btn2 layout.
         */
        public void buildPlayGrid() {
            try {
                gridLayoutManager = new GridLayoutManager(context, vod.getPlayList().get(playListIndex).getPlayGridCount());
                playlistList.setLayoutManager(gridLayoutManager);
                playlistList.setHasFixedSize(true);
                playlistList.setNestedScrollingEnabled(false);
                buttonAdapter = new ButtonAdapter(context, openList);
                if (vod.getPlayList().get(playListIndex).getPlayGridCount() == 1) {
                    buttonAdapter.setItemLayout(R.layout.item_btn2);
                }
                // The listener gets the panel, so taps on a play are handled there.
                buttonAdapter.setOnItemClickListener(new PlayItemClickListener(this));
                playlistList.setAdapter(buttonAdapter);
                playlistList.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        /**
         * Fills every detail view from vod. It also clears the stored entry's new flag, restores
         * the collect state and picks the play shown on the play button before building the
         * sources and related grid.
         */
        public void bindVod() {
            titlebarTitle.setText(vod.getCate());
            titleView.setText(vod.getTitle());

            try {
                // A new scroll listener is added on each call.
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new VodScrollListener(this));
            } catch (Exception e) {
            }

            statusView.setText(vod.getStatus());
            statusView.setVisibility(ListUtils.isEmpty(vod.getStatus()) ? View.GONE : View.VISIBLE);
            descView.setText(vod.getDesc());

            contentView.setText(vod.getContent());
            // Line count is read in a posted runnable because it is valid only after the text has
            // been laid out. The expand icon shows when the text fills or reaches maxLines.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = contentView.getLineCount();
                    int maxLines = contentView.getMaxLines();
                    if (lineCount >= maxLines) {
                        contentIcon.setVisibility(View.VISIBLE);
                    } else {
                        contentIcon.setVisibility(View.GONE);
                    }
                }
            });

            try {
                // Errors while building or starting the cover request are ignored, leaving the
                // image view unchanged.
                RequestOptions options = new RequestOptions().b()
                        .a(new Transformation[]{
                                new com.bumptech.glide.load.resource.bitmap.g(),
                                new com.bumptech.glide.load.resource.bitmap.t(ScreenUtils.dp2px(context, 5))
                        });
                RequestBuilder<Drawable> imageRequest = Glide.with(context).load(StringUtils.getUrl(vod.getPic()));
                imageRequest.transition(new DrawableTransitionOptions().b());
                imageRequest.apply(options);
                imageRequest.into(picView);
            } catch (Exception e) {
            }
            try {
                // Only an entry already stored in the database is updated; an entry that is not
                // stored is not inserted here.
                Vod stored = db.findById(Vod.class, vod.getId());
                if (stored != null) {
                    stored.setNew(false);
                    db.saveOrUpdate(stored);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            tagLayout.removeAllViews();
            for (Open item : vod.getTag()) {
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_vod_tag, null);
                TextView btn = (TextView) viewGroup.findViewWithTag("btn");
                btn.setText(item.getTxt());
                tagLayout.addView(viewGroup);
                // Each tag view gets its own listener that holds the Open it was built from.
                viewGroup.setOnClickListener(new TagClickListener(this, item));
            }
            try {
                // The Boolean tag set here is what onCollectClick reads to decide which way to
                // toggle.
                Vod stored = db.findById(Vod.class, vod.getId());
                collectView.setImageResource(stored != null && stored.isCollected() ? R.drawable.bar_collect_cur : R.drawable.bar_collect);
                collectView.setTag(stored != null && stored.isCollected());
            } catch (Exception e) {
            }

            if (vod.getPlayList() == null || vod.getPlayList().size() == 0 || vod.getPlayList().get(0).getPlays().size() == 0) {
                playlistEmpty.setVisibility(View.VISIBLE);
                playlistWrap.setVisibility(View.GONE);
                playFlag.setVisibility(View.GONE);
            } else {
                playView.setVisibility(View.VISIBLE);
                playFlag.setVisibility(View.VISIBLE);
                // The default is the first play of the first source, which the check above ensures
                // holds at least one play.
                Play play = vod.getPlayList().get(0).getPlays().get(0);
                try {
                    // Takes this entry's stored plays ordered by playDate with the descending flag
                    // set, so the first row is the latest one; it may be null.
                    Play lastPlay = db.findFirst(Selector.from(Play.class).where("vodId", "=", vod.getId()).orderBy("playDate", true));
                    currentPlay = lastPlay;
                    if (lastPlay != null) {
                        play = lastPlay;
                    }
                } catch (DbException e) {
                }
                playView.setTag(play);
                // A title longer than 7 characters is dropped, leaving only the prefix.
                String title = play.getPlayTitle().length() > 7 ? "" : play.getPlayTitle();
                playFlag.setText(getActivity().getResources().getString(R.string.play_vod_prefix) + title);
                playView.setOnClickListener(new PlayClickListener(this));
                buildPlayGrid();
                // selectPlayList(0) selects the first source and its first page, which rebuilds
                // the grid again through loadPlayPage.
                selectPlayList(0);
            }

            // Runs on both branches, so related entries show even without plays.
            loadRelate();
        }

        /**
         * Shows loading, cancels any earlier request and starts a new one for vod's id; the
         * response goes through VodLoader.
         */
        public void loadVod() {
            if (hideBack) {
                titlebarLeft.setVisibility(View.INVISIBLE);
            } else {
                titlebarLeft.setVisibility(View.VISIBLE);
            }
            panel.showLoading();
            if (request != null) {
                request.cancel();
            }
            hideAd();

            request = loader.load(
                    StringUtils.format("http://data.vod.example/appdata/vod.php?from=google&id=%s",
                            new String[]{String.valueOf(vod.getId())}),
                    null,
                    Vod.class
            );
        }

        public void loadRelate() {
            try {
                // The related grid is looked up on the host Activity, not rootView, so a context
                // that is not an Activity or a missing view makes the whole block a no-op.
                RecyclerView relateView = (RecyclerView) ((Activity) context).findViewById(R.id.vod_relate);
                relateView.setHasFixedSize(true);
                relateView.setNestedScrollingEnabled(false);
                gridLayoutManager = new GridLayoutManager(context, 4);
                relateView.setLayoutManager(gridLayoutManager);
                ArrayList<Open> dataList = vod.getRelateList();
                relateView.setAdapter(new ListGridAdapter(context, dataList));
            } catch (Exception e) {
            }
        }
    }

    @OnClick(R.id.titlebar_close)
    public void onCloseClick(View v){
        getActivity().finish();
    }

    /**
     * Toggles the collect flag, preferring the stored row over vod so that the stored fields are
     * written back. The icon, the view tag and the tip change before the save, even if the save
     * then fails.
     */
    @OnClick(R.id.vod_collect)
    public void onCollectClick(View v){
        Vod target = vod;
        try {
            Vod stored = db.findById(Vod.class, target.getId());
            if (stored != null) {
                target = stored;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The tag is the Boolean written by bindVod or by an earlier click.
        if ((boolean) collectView.getTag()) {
            // 取消收藏
            target.setCollected(false);
            panel.showTip(R.drawable.ic_tip_collect_cancel, R.string.tip_collect_cancel, true);
            collectView.setTag(false);
            collectView.setImageResource(R.drawable.bar_collect);
        } else {
            target.setCollected(true);
            panel.showTip(R.drawable.ic_tip_collect, R.string.tip_collect, true);
            collectView.setTag(true);
            collectView.setImageResource(R.drawable.bar_collect_cur);
        }
        try {
            db.saveOrUpdate(target);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.vod_content_btn)
    public void onShowAll(View v){
        // Lifting maxLines to 100 shows the full text, so the expand icon is hidden.
        contentView.setMaxLines(100);
        contentIcon.setVisibility(View.GONE);
    }

    /**
     * Reverses the selected source's plays in place, so the order stays reversed for later tab and
     * page builds, and then rebuilds from page 0.
     */
    @OnClick(R.id.vod_playlist_reverse)
    public void onReverseClick(View v){
        Collections.reverse(vod.getPlayList().get(playListIndex).getPlays());
        panel.selectPlayList(playListIndex);
    }

    @OnClick(R.id.titlebar_right)
    public void onShareClick(View v){
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies a share link with the entry id to the clipboard as plain text with an empty
        // label.
        cmb.setPrimaryClip(ClipData.newPlainText("", StringUtils.format("http://vod.example/share.php?from=google&id=%s",
                new String[]{String.valueOf(vod.getId())})));
        new TipDialog(getActivity()).show(R.drawable.ic_tip_success, R.string.page_vod_sharetip, true);
    }

    @OnClick(R.id.vod_mod_relate_more)
    public void onRelativeClick(View v){
        // Opens PageActivity with an Open of type TAG that carries "relate", the related-page
        // title and the entry id as a string.
        BaseObject object = new Open("", Open.TYPE_TAG, "relate", getActivity().getResources().getString(R.string.page_vod_relative), vod.getId()+"", "", false);
        Intent intent = new Intent(getActivity(), PageActivity.class);
        object.setHideBack(false);
        intent.putExtra("open", object);
        getActivity().startActivity(intent);
    }

    /**
     * Thin subclass that only forwards the context, http client and handler to BaseLoader.
     */
    private class VodLoader extends BaseLoader {
        public VodLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }
    }
}
