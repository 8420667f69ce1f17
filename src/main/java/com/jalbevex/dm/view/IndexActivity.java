/*
 * Hosts the main screen: a ViewPager of four fragments (RecommendFragment, CateFragment,
 * CollectFragment, MineFragment) switched by a bottom tab bar. onCreate injects the views, builds
 * IndexLoader and IndexTabHelper, then queues ON_CREATE_VIEW for IndexActivityHandler. setupPager
 * fills the fragment list in tab order, attaches the adapter and the page-change listener and
 * keeps every page alive, while updateTabs moves the highlight from currentIndex to the new index.
 * The tab clicks compare against currentIndex, and back presses use lastBackTime as a double-press
 * timer.
 */
package com.jalbevex.dm.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.R;
import com.jalbevex.dm.adapter.FragmentAdapter;
import com.jalbevex.dm.model.LoaderModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexActivity extends BaseActivity {
    private Activity activity;
    private IndexLoader indexLoader;
    IndexTabHelper tabHelper;
    FragmentAdapter pagerAdapter;
    @ViewInject(R.id.bar_recommend_img)
    private ImageView recommendIcon;
    @ViewInject(R.id.bar_recommend_txt)
    private TextView recommendText;
    @ViewInject(R.id.bar_cate_img)
    private ImageView cateIcon;
    @ViewInject(R.id.bar_cate_txt)
    private TextView cateText;
    @ViewInject(R.id.bar_collect_img)
    private ImageView collectIcon;
    @ViewInject(R.id.bar_collect_txt)
    private TextView collectText;
    @ViewInject(R.id.bar_mine_img)
    private ImageView mineIcon;
    @ViewInject(R.id.bar_mine_txt)
    private TextView mineText;
    @ViewInject(R.id.index_viewpager)
    private ViewPager viewPager;
    /**
     * Index of the highlighted tab and page, 0 to 3 in the order loadFragments adds the fragments;
     * only updateTabs changes it.
     */
    private int currentIndex = 0;
    /**
     * Time in ms of the back press that showed the exit toast; 0 means there has been none.
     */
    private long lastBackTime = 0;
    /**
     * Message codes sent to IndexActivityHandler.
     */
    public static final int ON_CREATE_VIEW = 12;
    public static final int ON_CURRENT_CHANGE = 11;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    Handler handler = new IndexActivityHandler(this);

    @Override
    public void onBackPressed() {
        // A first press, or one more than 5000 ms after the last toast, shows the toast and
        // restarts the window; a second press inside it finishes. Presses at 0 s and 3 s exit,
        // presses at 0 s and 6 s show the toast twice.
        if (lastBackTime == 0 || new Date().getTime() - lastBackTime > 5 * 1000) {
            lastBackTime = new Date().getTime();
            Toast.makeText(activity, R.string.logout_confrim, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @OnClick(R.id.bar_cate)
    public void onCateClick(View view) {
        // Page 1 is CateFragment; the switch is instant, and a click on the current tab does
        // nothing.
        if (currentIndex != 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @OnClick(R.id.bar_collect)
    public void onCollectClick(View view) {
        if (currentIndex != 2) {
            viewPager.setCurrentItem(2, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        ViewUtils.inject(this);
        activity = this;
        // Both are ready before ON_CREATE_VIEW is handled; the queued message runs only after
        // onCreate returns.
        indexLoader = new IndexLoader(activity, http, handler);
        tabHelper = new IndexTabHelper(activity);
        handler.sendEmptyMessage(ON_CREATE_VIEW);
    }

    @OnClick(R.id.bar_mine)
    public void onMineClick(View view) {
        if (currentIndex != 3) {
            viewPager.setCurrentItem(3, false);
        }
    }

    @OnClick(R.id.bar_recommend)
    public void onRecommendClick(View view) {
        if (currentIndex != 0) {
            viewPager.setCurrentItem(0, false);
        }
    }

    private class IndexLoader extends LoaderModel {
        public IndexLoader(Context context, HttpUtils http, Handler handler) {
            super(context, http, handler);
        }

        public void loadFragments() {
            Bundle args;
            // Clearing first keeps exactly four fragments if this runs again.
            fragments.clear();

            args = new Bundle();
            // One Bundle is shared by all four fragments, so each gets isHideBack true.
            args.putBoolean("isHideBack", true);
            RecommendFragment fragmentRecommend = RecommendFragment.newInstance(args);
            fragments.add(fragmentRecommend);

            CateFragment fragmentCate = CateFragment.newInstance(args);
            fragments.add(fragmentCate);

            CollectFragment fragmentCollect = CollectFragment.newInstance(args);
            fragments.add(fragmentCollect);

            MineFragment fragmentMine = MineFragment.newInstance(args);
            fragments.add(fragmentMine);
        }
    }

    class IndexTabHelper {
        private Context context;
        final IndexActivity activity = IndexActivity.this;

        public IndexTabHelper(Context context) {
            this.context = context;
        }

        public void setupPager() {
            // The fragment list must be filled before the adapter takes it.
            indexLoader.loadFragments();
            pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new IndexPageChangeListener(this));
            // Opens on the page that currentIndex names, with no scroll animation.
            viewPager.setCurrentItem(currentIndex, false);
            // A limit of 4 with four pages keeps every fragment alive while the user switches
            // tabs.
            viewPager.setOffscreenPageLimit(4);
        }

        public void updateTabs(int index) {
            try {
                // The first switch reads the old currentIndex to give that tab its normal icon and
                // main color back, so currentIndex may only change after it.
                switch (currentIndex) {
                    case 0:
                        recommendIcon.setImageResource(R.drawable.bar_recommend);
                        recommendText.setTextColor(getResources().getColor(R.color.main));
                        break;
                    case 1:
                        cateIcon.setImageResource(R.drawable.bar_cate);
                        cateText.setTextColor(getResources().getColor(R.color.main));
                        break;
                    case 2:
                        collectIcon.setImageResource(R.drawable.bar_collect);
                        collectText.setTextColor(getResources().getColor(R.color.main));
                        break;
                    case 3:
                        mineIcon.setImageResource(R.drawable.bar_mine);
                        mineText.setTextColor(getResources().getColor(R.color.main));
                        break;
                }
                // The new tab gets its current icon and the highlight color.
                switch (index) {
                    case 0:
                        recommendIcon.setImageResource(R.drawable.bar_recommend_cur);
                        recommendText.setTextColor(getResources().getColor(R.color.color));
                        break;
                    case 1:
                        cateIcon.setImageResource(R.drawable.bar_cate_cur);
                        cateText.setTextColor(getResources().getColor(R.color.color));
                        break;
                    case 2:
                        collectIcon.setImageResource(R.drawable.bar_collect_cur);
                        collectText.setTextColor(getResources().getColor(R.color.color));
                        break;
                    case 3:
                        mineIcon.setImageResource(R.drawable.bar_mine_cur);
                        mineText.setTextColor(getResources().getColor(R.color.color));
                        break;
                }
                // An exception in either switch skips this line, leaving currentIndex on the old
                // tab.
                currentIndex = index;
            } catch (Exception e) {
            }
        }
    }
}
