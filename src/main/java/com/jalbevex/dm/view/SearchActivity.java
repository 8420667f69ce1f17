/*
 * Search entry screen: a hot-keyword fragment and a keyword hint fragment sit in two containers,
 * and the input field drives both. Typing goes to a SearchTextWatcher, and SearchHintRunnable
 * later calls cancelPendingSearch and updateHintVisibility on the UI thread to show or hide hints.
 * The search key, Enter, the submit button and a tapped hot keyword all end in doSearch. doSearch
 * saves the query, opens the result screen with cid and closes this one. onDestroy cancels any
 * pending timer.
 */
package com.jalbevex.dm.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.main.fragment.BaseSearchFragment;
import com.app.main.fragment.HotSearchFragment;
import com.app.main.fragment.SearchListFragment;
import com.app.main.util.FormatUtils;
import com.app.main.util.Navigator;
import com.app.main.util.SearchStore;
import com.lib.base.activity.BaseActivity;
import com.lib.base.net.Api;
import com.lib.base.util.AppUtils;
import com.lib.base.util.StringUtils;
import com.jalbevex.dm.model.Search;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity {
    /**
     * Category id from the launching intent, 1 when absent. It is passed to both fragments and to
     * the result screen.
     */
    public int cid;
    public SearchListFragment hintFragment;

    public HotSearchFragment hotFragment;
    public TimerTask searchTask;
    /**
     * 键盘输入延迟拉取提示框定时任务
     */
    public Timer searchTimer;
    @BindView(2131231006)
    public FrameLayout hintWrap;
    @BindView(2131231007)
    public FrameLayout recommendWrap;
    @BindView(2131231868)
    public EditText titlebarSearchInput;

    /**
     * A cancelled Timer cannot schedule again, so both fields are nulled and the next delayed hint
     * needs a new timer. Errors while cancelling are ignored.
     */
    public void cancelPendingSearch() {
        try {
            if (searchTask != null) {
                searchTask.cancel();
                searchTask = null;
            }
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
        } catch (Exception exception) {
        }
    }

    public void doSearch() {
        Search searchModel;
        String title = this.titlebarSearchInput.getText().toString();
        // Empty input does nothing: no record is saved and the screen stays open.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        // A failed save is only logged, and navigation below still runs. Example: 'abc' with cid 3
        // saves a record stamped with the current time and opens results for 'abc' in category 3.
        try {
            searchModel = new Search();
            searchModel.setDate(new Date().getTime());
            searchModel.setTitle(title);
            SearchStore.save(searchModel);
        } catch (Exception e) {
            AppUtils.log(e.getMessage());
        }
        Navigator.toSearchResult(mContext, title, cid);
        finish();
    }

    @Override
    public int getLayoutId() {
        return 2131427368;
    }


    @Override
    public void initPage() {
        Intent intent = getIntent();
        cid = intent.getIntExtra("cid", 1);
        loadFragments();
        setupListeners();
        // 300 ms after setup the soft input is toggled. This is skipped if the screen is already
        // closing by then.
        titlebarSearchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext != null && !mContext.isFinishing()) {
                    AppUtils.toggleSoftInput(mContext, titlebarSearchInput, false);
                }
            }
        }, 300L);
    }

    @OnClick
    public void cancel() {
        AppUtils.toggleSoftInput(mContext, titlebarSearchInput, true);
        finish();
    }

    public interface KeywordListener {
        void onKeyword(String keyword);
    }


    public void loadFragments() {
        FragmentManager supportFragmentManager;
        FragmentTransaction replace;
        // Each fragment is created only once: later calls skip it while the field is set. Any
        // exception here is swallowed.
        if (this.hotFragment == null) {
            try {
                supportFragmentManager = this.mContext.getSupportFragmentManager();
                // The hot list request uses type hot, an empty key and cid as arg1, plus the
                // common parameters.
                this.hotFragment = (HotSearchFragment) HotSearchFragment.newInstance(FormatUtils.format("https://api.example/appdataV2/search.php?from=mumu&type=%s&key=%s&arg1=%s", new String[]{"hot", "", String.valueOf(cid)}) + Api.getCommonParams());
                this.hotFragment.setOnKeywordListener(new KeywordListener() {
                    @Override
                    public void onKeyword(String keyword) {
                        // A tapped keyword fills the input with the caret at its end and is
                        // searched at once.
                        titlebarSearchInput.setText(keyword);
                        titlebarSearchInput.setSelection(keyword.length());
                        AppUtils.toggleSoftInput(mContext, titlebarSearchInput, true);
                        doSearch();
                    }
                });
                replace = supportFragmentManager.beginTransaction().replace(2131231007, this.hotFragment);
                // commitAllowingStateLoss does not throw if the activity state was already saved.
                replace.commitAllowingStateLoss();
                this.hotFragment.setUserVisibleHint(true);

            } catch (Exception e) {
            }
        }
        if (this.hintFragment == null) {
            try {
                supportFragmentManager = this.mContext.getSupportFragmentManager();
                this.hintFragment = (SearchListFragment) BaseSearchFragment.newInstance("", cid, SearchListFragment.class);
                replace = supportFragmentManager.beginTransaction().replace(2131231006, this.hintFragment);
                replace.commitAllowingStateLoss();
                this.hintFragment.setUserVisibleHint(true);

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPendingSearch();
    }

    public void setupListeners() {
        this.titlebarSearchInput.addTextChangedListener(new SearchTextWatcher(this));
        this.titlebarSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the IME search action, or an Enter press on key down only so that one
                // press does not search twice. event may be null for IME actions, hence the check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
    }


    @OnClick
    public void submit() {
        doSearch();
    }

    /**
     * Empty text hides the hint container. Otherwise the keyword goes to hintFragment, which must
     * already exist from loadFragments, and the container is shown.
     */
    public void updateHintVisibility(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            this.hintWrap.setVisibility(View.GONE);
            return;
        }
        this.hintFragment.setKeyword(keyword);
        this.hintWrap.setVisibility(View.VISIBLE);
    }
}
