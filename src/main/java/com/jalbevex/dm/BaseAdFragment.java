/*
 * Fragment base that repeats BaseFragment's setup into a second set of fields, after
 * super.onCreate has already filled the first set.
 */
package com.jalbevex.dm;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;

public class BaseAdFragment extends BaseFragment {

    protected HttpUtils http2;
    protected BaseApplication app2;
    protected DbUtils db2;
    protected Context context2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app2 = (BaseApplication)getActivity().getApplication();
        context2 = getActivity();
        if (http2 == null) {
            // Returns the same shared HttpUtils that BaseFragment stored in http, so these calls
            // configure that one object a second time.
            http2 = app2.getHttp();
            http2.configCurrentHttpCacheExpiry(0);
            http2.configDefaultHttpCacheExpiry(0);
            http2.configSoTimeout(5000);
            http2.configTimeout(5000);
        }

        if (db2 == null) {
            db2 = DbUtils.create(getActivity());
        }

    }
}
