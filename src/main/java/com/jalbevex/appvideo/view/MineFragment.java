/*
 * Shows the profile page: a title bar and rows that open other screens or copy a share link.
 * hideBack is read in onCreate, which runs before onCreateView, where it decides whether the back
 * area shows. The about, collect and history rows each build an Open and pass it under the open
 * extra to PageActivity; about carries a web URL with the app version, while collect and history
 * carry only a type. The share row copies a link to the clipboard and shows a success tip.
 */
package com.jalbevex.appvideo.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.util.StringUtils;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.appvideo.widget.dialog.TipDialog;
import com.jalbevex.dm.R;

/**
 * 我的Fragment
 */
public class MineFragment extends BaseFragment {
    private View rootView;
    @ViewInject(R.id.titlebar_left)
    private LinearLayout titleLeft;
    @ViewInject(R.id.titlebar_title)
    private TextView titleText;
    private boolean hideBack = false;

    /**
     * The arguments may carry isHideBack; onCreate reads it.
     */
    public static MineFragment newInstance(Bundle args) {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        ViewUtils.inject(this, rootView);

        titleText.setText(R.string.page_mine_title);
        // INVISIBLE hides the back area but keeps its space in the title bar.
        if (hideBack) {
            titleLeft.setVisibility(View.INVISIBLE);
        } else {
            titleLeft.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing arguments bundle throws, and hideBack then stays false, so the back area
            // shows.
            hideBack = getArguments().getBoolean("isHideBack");
        } catch (Exception e) {
            hideBack = false;
        }
    }

    /**
     * Parses the package versionName as a number, so 1.5 gives 1.5. A name like 1.5.2 fails to
     * parse, and the method then logs the exception and returns null.
     */
    public Double getVersion() {
        try {
            String packageName = getActivity().getPackageName();
            String versionName = getActivity().getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
            return Double.valueOf(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @OnClick(R.id.mine_about)
    public void onAboutClick(View view) {
        // When getVersion returns null, String.valueOf of that Double yields the text null, which
        // becomes the version in the URL. The page title comes from the page_about_title string.
        Open open = new Open("", Open.TYPE_WEB, StringUtils.format("http://video.example/about.php?from=google&version=%s", new String[]{String.valueOf(getVersion())}), getActivity().getResources().getString(R.string.page_about_title), false);
        Intent aboutIntent = new Intent(getActivity(), PageActivity.class);
        aboutIntent.putExtra("open", open);
        getActivity().startActivity(aboutIntent);
    }

    @OnClick(R.id.titlebar_close)
    public void onCloseClick(View view) {
        getActivity().finish();
    }

    @OnClick(R.id.mine_collect)
    public void onCollectClick(View view) {
        // The collect and history rows differ only in the type set on an otherwise empty Open;
        // PageActivity gets that Open as its open extra.
        Intent collectIntent = new Intent(getActivity(), PageActivity.class);
        Open open = new Open();
        open.setType(Open.TYPE_COLLECT);
        collectIntent.putExtra("open", open);
        getActivity().startActivity(collectIntent);
    }

    @OnClick(R.id.mine_history)
    public void onHistoryClick(View view) {
        Intent historyIntent = new Intent(getActivity(), PageActivity.class);

        Open open = new Open();
        open.setType(Open.TYPE_HISTORY);
        historyIntent.putExtra("open", open);
        getActivity().startActivity(historyIntent);
    }

    @OnClick(R.id.mine_share)
    public void onShareClick(View view) {
        // uid is -1 here, so the copied link always carries id -1.
        int uid = -1;
        // The literal clipboard is the service name that Context.CLIPBOARD_SERVICE holds.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService("clipboard");
        ClipData clipData = ClipData.newPlainText("", StringUtils.format("http://video.example/share.php?from=google&id=%s", new String[]{String.valueOf(uid)}));
        // The link replaces the current clipboard content, and a success tip then confirms the
        // copy.
        clipboard.setPrimaryClip(clipData);
        final TipDialog shareDialog = new TipDialog(getActivity());
        shareDialog.show(R.drawable.ic_tip_success, R.string.page_vod_sharetip, true);
    }
}
