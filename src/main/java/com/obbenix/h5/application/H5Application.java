/*
 * Application base that, after the platform runs onCreate, keeps the subclass's adapter in a
 * static field that any code can reach, and names MainH5Activity as the main screen.
 */
package com.obbenix.h5.application;

import com.obbenix.base.pub.BaseApplication;
import com.obbenix.h5.activity.MainH5Activity;

public abstract class H5Application extends BaseApplication {

    private static H5ApplicationAdapter h5ApplicationAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        h5ApplicationAdapter = initH5Adapter();
    }

    protected abstract H5ApplicationAdapter initH5Adapter();

    /**
     * Returns null until onCreate has run.
     */
    public static H5ApplicationAdapter getH5Adapter() {
        return h5ApplicationAdapter;
    }

    @Override
    protected void onAppExit() {

    }

    @Override
    public Class getMainActivity() {
        return MainH5Activity.class;
    }
}
