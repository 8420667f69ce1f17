/*
 * The two-page home screen. A non-swipeable pager holds the home video fragment at index 0 and the
 * mine fragment at index 1, and the bottom navigation switches between them through showPage,
 * which also shows or hides the title bar. loadData resolves at once with an empty PageState, so
 * onDataLoaded runs straight away and triggers the update check. An event-bus TabEvent records the
 * current tab, which is passed on when opening search. The back key must be pressed twice within
 * five seconds to leave.
 */
package com.jalbevex.dm.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.jalbevex.dm.R;
import com.jalbevex.dm.ad.AdUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wjk2813.base.event.EventUtils;
import com.wjk2813.base.widget.CustomViewPager;
import com.wjk2813.base.widget.LoaderLayout;

import app.base.core.adapter.FragmentAdapter;
import app.base.core.net.ApiClient;
import app.base.core.net.PageState;
import app.base.core.ui.BaseActivity;
import app.base.core.ui.BaseFragment;
import app.base.core.ui.BasePageActivity;
import app.base.core.util.LogUtils;
import app.base.core.util.UpdateChecker;
import app.client.core.event.TabEvent;
import app.client.core.util.AppState;
import app.client.core.util.PageRouter;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

import startup.sdk.core.StartupInitializer;

public class MainActivity extends BasePageActivity {

    @BindView(R.id.titlebar)
    public View titlebar;
    @BindView(R.id.nav_view)
    public BottomNavigationView navView;
    @BindView(R.id.view_pager)
    public CustomViewPager viewPager;
    /**
     * Kept apart from the fragments list so the navigation listener can call scrollToTop on it
     * directly.
     */
    public HomeVideoFragment homeVideoFragment;
    @BindView(R.id.ad_wrap_main)
    public ViewGroup mAdWrapMain;

    /**
     * The position in this list is the pager page index, so page 0 is home video and page 1 is
     * mine.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Updated only by onTabEvent and passed to the search page. It starts at 0 until an event
     * arrives.
     */
    public int currentTab = 0;
    /**
     * 切换监听器
     */
    public BottomNavigationView.OnNavigationItemSelectedListener tabSelectListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true lets the bottom bar mark the item as selected. Returning false for an
            // unknown id leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_live:
                    // Tapping the home item while page 0 is already shown scrolls the list to the
                    // top instead of switching pages.
                    if (viewPager.getCurrentItem() == 0) {
                        homeVideoFragment.scrollToTop();
                    } else {
                        showPage(0);
                    }
                    return true;
                case R.id.navigation_mine:
                    showPage(1);
                    return true;
            }
            return false;
        }
    };

    @Override
    public LoaderLayout getLoaderLayout() {
        return (LoaderLayout) findViewById(R.id.page_loader);
    }

    @Override
    public Deferred loadData(int requestID) {
        // No request is made here. The deferred is resolved synchronously with an empty state so
        // the base page moves straight on to onDataLoaded.
        Deferred d = new DeferredObject<>();
        PageState success = new PageState(null);
        d.resolve(success);
        return d;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        // This screen supplies no refresh layout.
        return null;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StartupInitializer.init(this);

        navView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        // Passing null removes the tint, so the menu icons keep their own drawable colours.
        navView.setItemIconTintList(null);

        navView.setOnNavigationItemSelectedListener(tabSelectListener);
        // Registers this activity so onTabEvent receives TabEvent posts.
        EventUtils.getInstance().register(this);
    }

    @OnClick
    public void toSearch(){
        PageRouter.toSearch(mContext, currentTab);
    }


    @OnClick
    public void toHistory() {
        PageRouter.toHistory(mContext);
    }

    @OnClick
    public void toDownload() {
        PageRouter.toDownload(mContext);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabEvent(TabEvent e) {
        currentTab = e.getTab();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        homeVideoFragment = (HomeVideoFragment) BaseFragment.newInstance(HomeVideoFragment.class);
        fragments.add(homeVideoFragment);
        fragments.add(MineFragment.newInstance());

        // With paging disabled, only the bottom bar changes pages. The offscreen limit equals the
        // fragment count (2), so both pages stay loaded.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(fragments.size()); //预加载页面，
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments, null));
        // Selecting item 0 fires tabSelectListener. The pager is still on page 0 at that point, so
        // the listener calls homeVideoFragment.scrollToTop, which is why the fragment must be
        // assigned before this line.
        navView.setSelectedItemId(navView.getMenu().getItem(0).getItemId());

        AdUtils.getInstance().initBanner((BaseActivity)mContext, mAdWrapMain);
    }

    @Override
    public void onDataLoaded(int requestID, PageState resp) {
        // The update URL carries the shared request parameters appended by ApiClient.
        String url = "https://api.example/appdataV2/update.php?from=mumu" +  ApiClient.getCommonParams();
        UpdateChecker.check(mContext, url);
        AppState.setUpdateChecked(true);
    }

    /**
     * Time of the last back press that showed the toast, in milliseconds. A value of 0 means no
     * pending press.
     */
    public long lastBackPressTime = 0;


    @Override
    public void onBackPressed() {
        // Worked example: a press at t=1000 shows the toast and stores 1000. A press at t=4000
        // (3000 ms later) exits. A press at t=7000 instead (6000 ms later) shows the toast again
        // and stores 7000.
        if (lastBackPressTime == 0 || (new Date().getTime() - lastBackPressTime) > 5000) {
            lastBackPressTime = new Date().getTime();
            Toast.makeText(mContext, R.string.mumu_press_quit, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Switches pages without animation and shows the title bar, which holds the search, history
     * and download buttons, only on page 0. Any exception is only logged, so a bad page index does
     * not crash the screen.
     */
    public void showPage(int page) {
        try {
            viewPager.setCurrentItem(page , false);
            //设置搜索按钮显示
            if (page == 0) {
                titlebar.setVisibility(View.VISIBLE);
            } else {
                titlebar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
    }
}
