/*
 * Shows search results for one keyword, with a tab per category. loadData fetches categories
 * through CateLoader. onLoadSuccess builds a tab and a SearchListFragment with setLazyLoad(true)
 * for each category, puts them in the ViewPager and opens the tab matching the cid from the
 * intent. The search icon reopens the search screen and closes this one.
 */
package com.jalbevex.dm.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.main.fragment.BaseSearchFragment;
import com.app.main.fragment.SearchListFragment;
import com.app.main.util.CateLoader;
import com.app.main.util.Navigator;
import com.google.android.material.tabs.TabLayout;
import com.jalbevex.dm.R;
import com.lib.base.activity.BaseActivity;
import com.lib.base.activity.BaseLoaderActivity;
import com.lib.base.adapter.FragmentAdapter;
import com.lib.base.net.LoadResult;
import com.jalbevex.dm.model.Cate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wjk2813.base.widget.LoaderLayout;

import j.b.c_2;

import java.util.ArrayList;

public class SearchResultActivity extends BaseLoaderActivity {
    public int cid;
    public int currentIndex;
    public ArrayList<Cate> cates;
    public ArrayList<Fragment> fragments;
    public String keyWord;

    @BindView(2131231824)
    public TabLayout mTabLayout;
    @BindView(2131231719)
    public ImageButton rightIc;
    @BindView(R.id.title)
    public TextView title;
    @BindView(2131231008)
    public ViewPager viewPager;

    /**
     * The lists start empty, so onLoadSuccess can clear fragments before the first load fills it.
     */
    public SearchResultActivity() {
        fragments = new ArrayList<>();
        cid = 0;
        cates = new ArrayList<>();
    }

    @OnClick
    public void cancel() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return 2131427369;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return null;
    }

    @Override
    public LoaderLayout getLoaderLayout() {
        return findViewById(2131231583);
    }

    @Override
    public c_2 loadData(int requestCode) {
        return CateLoader.load((BaseActivity) mContext, false);
    }

    @Override
    public void onLoadSuccess(int requestCode, LoadResult result) {
        cates = (ArrayList) result.getList();
        ArrayList tabs = new ArrayList();
        // Clearing fragments and tabs first keeps a repeated load from adding duplicates.
        fragments.clear();
        mTabLayout.removeAllTabs();
        for (Cate cate : cates) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setText(cate.getName());
            mTabLayout.addTab(tab);
            tabs.add(cate.getName());
            SearchListFragment fragment = (SearchListFragment) BaseSearchFragment.newInstance(keyWord, cate.getCid(), SearchListFragment.class);
            fragment.setLazyLoad(true);
            fragments.add(fragment);
        }

        // With one category or none, the tab strip is hidden.
        mTabLayout.setVisibility(cates.size() <= 1 ? View.GONE : View.VISIBLE);
        currentIndex = Cate.getIndexByCid(cates, cid);
        // An index past the end falls back to the first tab. Example: with three categories, an
        // index of 3 becomes 0.
        if (currentIndex >= cates.size())
            currentIndex = 0;
        // Keeping every category page in memory means switching tabs does not recreate fragments.
        viewPager.setOffscreenPageLimit(cates.size());
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments, tabs));
        mTabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with the page the user swipes to.
                currentIndex = position;
            }
        });

        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // cid defaults to 0 here, unlike the search screen's 1. keyWord is shown after the string
        // resource in the title.
        cid = getIntent().getIntExtra("cid", 0);
        keyWord = getIntent().getStringExtra("keyWord");
        rightIc.setImageResource(2131558410);
        rightIc.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(2131689721) + keyWord);

    }

    @OnClick
    public void toSearch() {
        Navigator.toSearch(mContext, 0);
        finish();
    }
}
