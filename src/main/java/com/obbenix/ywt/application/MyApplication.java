/*
 * Configures the H5 application shell for this app. initAdapter builds the base adapter with the
 * server address, a guide image picked by build type and the location and audio permissions to
 * request. initH5Adapter supplies the web base address. getMainActivity picks the launch activity
 * from the same build type.
 */
package com.obbenix.ywt.application;

import android.Manifest;

import com.obbenix.base.pub.ApplicationAdapter;
import com.obbenix.h5.application.H5Application;
import com.obbenix.h5.application.H5ApplicationAdapter;
import com.obbenix.ywt.BuildConfig;
import com.obbenix.ywt.R;
import com.obbenix.ywt.YWTConsts;
import com.obbenix.ywt.activity.CusMainActivity;
import com.obbenix.ywt.activity.GovMainActivity;
import com.obbenix.ywt.activity.RzMainActivity;

public class MyApplication extends H5Application {
    @Override
    protected ApplicationAdapter initAdapter() {
        ApplicationAdapter adapter = new ApplicationAdapter();
        adapter.setServerUrl("portal.example/app");
        // Only the gov build type gets the gov image; every other type, rz included, gets the cus
        // image.
        if (BuildConfig.YWT_TYPE.equals(YWTConsts.APP_TYPE_TO_GOV)) {
            adapter.setBackgroundResource(R.mipmap.pic_guide_gov);
            adapter.setGuideBackgroundResource(R.mipmap.pic_guide_gov);
        } else {
            adapter.setBackgroundResource(R.mipmap.pic_guide_cus);
            adapter.setGuideBackgroundResource(R.mipmap.pic_guide_cus);
        }
        adapter.addPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter.addPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
        return adapter;
    }
    @Override
    protected H5ApplicationAdapter initH5Adapter() {
        return new H5ApplicationAdapter("http://portal.example/app/uapp/");
    }

    @Override
    public Class getMainActivity() {
        Class activityClass;
        // This is a three-way choice on the build type: gov, then rz, and anything else falls
        // through to CusMainActivity.
        if (BuildConfig.YWT_TYPE.equals(YWTConsts.APP_TYPE_TO_GOV)) {
            activityClass = GovMainActivity.class;
        } else if (BuildConfig.YWT_TYPE.equals(YWTConsts.APP_TYPE_TO_RZ)) {
            activityClass = RzMainActivity.class;
        } else {
            activityClass = CusMainActivity.class;
        }
        return activityClass;
    }

    @Override
    protected String regAppId() {
        return "YOUR_APP_ID";
    }
    @Override
    protected void onAppExit() {}
}
