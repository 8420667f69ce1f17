/*
 * Hosts one fragment, chosen by the Open object passed as the "open" intent extra. onCreate reads
 * that extra and, only when the container is still empty, asks createFragment to map the Open's
 * type to a fragment, then adds it. createFragment packs the fragment's arguments into a Bundle:
 * the hide-back flag for every type, plus either the whole object or an integer id parsed from its
 * key for some types. Any exception on either path is caught and ignored, which leaves the
 * container without a fragment.
 */
package com.jalbevex.appvideo.view;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.jalbevex.dm.BaseActivity;
import com.jalbevex.dm.BaseFragment;
import com.jalbevex.appvideo.model.BaseObject;
import com.jalbevex.appvideo.model.Open;
import com.jalbevex.dm.R;

public class PageActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The translucent pixel format is set on the window before super.onCreate and before the
        // content view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page);
        ViewUtils.inject(this);

        try {
            Open open = (Open) getIntent().getSerializableExtra("open");
            int type = open.getType();
            FragmentManager fm = getSupportFragmentManager();
            // After a configuration change the fragment manager restores the fragment it already
            // held, so this null check keeps a second copy from being added when the activity is
            // recreated.
            Fragment fragment = fm.findFragmentById(R.id.fragment_container);
            if (fragment == null) {
                fragment = createFragment(type, open);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.fragment_container, fragment);
                transaction.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for TYPE_WEB, for any type not listed, and whenever something inside throws,
     * such as a key that does not parse as an integer or an object that is not an Open.
     */
    private BaseFragment createFragment(int type, BaseObject obj) {
        BaseFragment fragment = null;
        try {
            Bundle bundle = new Bundle();
            // Every type gets the hide-back flag; some cases below also add the whole object under
            // "baseObject" or an integer "_id".
            bundle.putBoolean("isHideBack", obj.isHideBack());

            switch (type) {
                case Open.TYPE_HISTORY:
                    fragment = HistoryFragment.newInstance(bundle);
                    break;

                case Open.TYPE_COLLECT:
                    fragment = CollectFragment.newInstance(bundle);
                    break;

                case Open.TYPE_SETTING:
                    fragment =  SettingFragment.newInstance(bundle);
                    break;

                case Open.TYPE_MINE:
                    fragment =  MineFragment.newInstance(bundle);
                    break;

                case Open.TYPE_TAG:
                    bundle.putSerializable("baseObject", obj);
                    fragment = ListFragment.newInstance(bundle);
                    break;

                case Open.TYPE_LIST:
                    bundle.putSerializable("baseObject", obj);
                    fragment = ListFilterFragment.newInstance(bundle);
                    break;

                case Open.TYPE_VOD:
                    bundle.putSerializable("baseObject", obj);
                    fragment =  VodFragment.newInstance(bundle);
                    break;

                case Open.TYPE_RECOMMEND:
                    // The key must hold a decimal integer, so "3" gives _id 3; a non-numeric key
                    // throws NumberFormatException, which the catch below absorbs, and the method
                    // then returns null.
                    bundle.putInt("_id", Integer.parseInt(((Open) obj).getKey()));
                    fragment = RecommendFragment.newInstance(bundle);
                    break;

                case Open.TYPE_CATE:
                    fragment = CateFragment.newInstance(bundle);
                    break;

                case Open.TYPE_SEARCH:
                    bundle.putInt("_id", Integer.parseInt(((Open) obj).getKey()));
                    fragment = SearchFragment.newInstance(bundle);
                    break;

                case Open.TYPE_SEARCH_RESULT:
                    bundle.putSerializable("baseObject", obj);
                    fragment =  SearchResultFragment.newInstance(bundle);
                    break;

                case Open.TYPE_WEB:
                    bundle.putSerializable("baseObject", obj);
                    break;

            }
        } catch (Exception e) {
        }
        return fragment;
    }



}
