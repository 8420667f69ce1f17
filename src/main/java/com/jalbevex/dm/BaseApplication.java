/*
 * Creates the process-wide HttpUtils and DbUtils once at application start and exposes them
 * through getters and setters; activities and fragments fetch the HttpUtils from here.
 */
package com.jalbevex.dm;

import android.app.Application;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;

public class BaseApplication extends Application{

    private HttpUtils http;
    private DbUtils db;

    public DbUtils getDb() {
        return db;
    }

    /**
     * Returns null until onCreate has run, and returns whatever a later setHttp call stored.
     */
    public HttpUtils getHttp() {
        return http;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Sets 0 ms cache expiry, a pool of 10 request threads, and 3000 ms connect and socket
        // timeouts; other classes may later change the timeouts on this shared object.
        if (http == null) {
            http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(0);
            http.configDefaultHttpCacheExpiry(0);
            http.configRequestThreadPoolSize(10);
            http.configTimeout(3000);
            http.configSoTimeout(3000);
        }
        if (db == null) {
            db = DbUtils.create(this);
        }
    }

    public void setDb(DbUtils db) {
        this.db = db;
    }

    public void setHttp(HttpUtils http) {
        this.http = http;
    }

}
