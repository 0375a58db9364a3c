package com.obbenix.base.pub;

import android.app.Activity;
import android.app.Application;

import com.obbenix.base.tool.UtilPub;

import java.util.ArrayList;
import java.util.List;

/**
 * The application of the base library: keeps the adapter the app configures and the live activities.
 */
public abstract class BaseApplication extends Application {
    private static BaseApplication application;
    private static ApplicationAdapter appAdapter;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appAdapter = initAdapter();
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static ApplicationAdapter getAppAdapter() {
        return appAdapter;
    }

    protected abstract ApplicationAdapter initAdapter();

    public abstract Class getMainActivity();

    protected abstract String regAppId();

    protected abstract void onAppExit();

    public void addActivity_(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity_(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every live activity, lets the app clean up, then ends the process, so that the next
     * start loads the app afresh.
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        onAppExit();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getAppId() {
        return getPackageName();
    }

    /**
     * The authority of the FileProvider that the manifest declares.
     */
    public String getProviderAuth() {
        return getPackageName() + ".fileprovider";
    }

    public boolean needEchoServer() {
        return UtilPub.isNotEmptyStr(appAdapter.getServerUrl());
    }
}
