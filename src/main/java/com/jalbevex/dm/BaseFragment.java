/*
 * Fragment base that, in onCreate, takes the host activity's application and context, sets 5000 ms
 * timeouts on the shared HttpUtils, and creates its own DbUtils handle.
 */
package com.jalbevex.dm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;

public class BaseFragment extends Fragment {

    protected HttpUtils http;
    protected BaseApplication app;
    protected DbUtils db;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here, because onCreate runs after the fragment is attached.
        // The cast needs the application class to be BaseApplication, or it throws
        // ClassCastException.
        app = (BaseApplication)getActivity().getApplication();
        context = getActivity();
        if (http == null) {
            http = app.getHttp();
            http.configCurrentHttpCacheExpiry(0);
            http.configDefaultHttpCacheExpiry(0);
            http.configSoTimeout(5000);
            http.configTimeout(5000);
        }

        if (db == null) {
            db = DbUtils.create(getActivity());
        }

    }


}
