/*
 * Hosts the government-side app as five bottom tabs, each backed by a web view fragment that the
 * static initializer registers in the shared TabInfos singleton. onCreate builds the navigation
 * bar from TabInfos' parallel lists, but no page loads until the window first gains focus. Tab
 * switching is gated by canSelectTab, which EventBus messages turn on (code 101) and off (code
 * 102); code 109 puts a hint dot on the chat tab. The back key steps back in the current tab's
 * history, and on an empty history needs a second press within two seconds before the app exits.
 */
package com.obbenix.ywt.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.server.WsHelper;
import com.obbenix.h5.x5.webview.WebEventMessage;
import com.obbenix.ywt.BuildConfig;
import com.obbenix.ywt.R;
import com.next.easynavigation.view.EasyNavigationBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class GovMainActivity extends BaseActivity {

    private EasyNavigationBar navigationBar;
    /**
     * Static so that WebViewFragment can read the selected tab through getCurrentTab; the static
     * initializer sets it to 0 once per class load, and the first focus gain reselects whatever it
     * holds.
     */
    private static int currentTab;
    /**
     * Stays false until an event with code 101 arrives, so until then every tab click is swallowed
     * by the listener.
     */
    private boolean canSelectTab = false;
    /**
     * Guards the one-time initial load in onWindowFocusChanged, since focus is gained again on
     * every return to this screen.
     */
    private boolean initLoaded = false;

    public static int getCurrentTab() {
        return currentTab;
    }

    static {
        JSONArray jsonArray;
        String homeUrl = "";
        String workUrl = "";
        String queryUrl = "";
        String mineUrl = "";
        // If the constant is a plain address rather than an array, the four page tabs all open it;
        // all five tabs are added either way.
        try {
            jsonArray = new JSONArray(BuildConfig.H5_PAGE_URL);
            homeUrl = jsonArray.getString(0);
            workUrl = jsonArray.getString(1);
            queryUrl = jsonArray.getString(2);
            mineUrl = jsonArray.getString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            homeUrl = workUrl = queryUrl = mineUrl = BuildConfig.H5_PAGE_URL;
        }

        //将每个 Tab 的标题、图标和 Fragment 加入 TabInfos
        TabInfos
                .getInstance()
                .addTab("首页", R.mipmap.sy_one, R.mipmap.sy_two, homeUrl)
                .addTab("工作台", R.mipmap.zxsb_one, R.mipmap.zxsb_two, workUrl)
                .addTab("通讯", R.mipmap.gs_one, R.mipmap.gs_two)
                .addTab("查询", R.mipmap.gs_one, R.mipmap.gs_two, queryUrl)
                .addTab("我的", R.mipmap.grzx_one, R.mipmap.grzx_two, mineUrl);
        currentTab = 0;
    }

    private void logTimeDiff(String msg, long timeStart) {
        Log.e(msg, (System.currentTimeMillis() - timeStart) + " ms");
    }

    private boolean isExit = false;
    /**
     * Clears the exit flag when the message posted by exit is handled, closing the two-second
     * double-press window.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long timeTest = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.govactivity_main);
        logTimeDiff("图层绘制:", timeTest);

        //创建 bottom NavigationBar
        navigationBar = findViewById(R.id.navigationBar);
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#478edb"));

        //设置 tab, 点击事件 配置
        navigationBar.titleItems(TabInfos.getInstance().getTitles())// Tab文本
                .normalIconItems(TabInfos.getInstance().getIcons()) //正常状态下的图标
                .selectIconItems(TabInfos.getInstance().getSelectIcons()) //选中状态下的图标
                .fragmentList(TabInfos.getInstance().getFragments()) //Tab所加载的Fragment
                .canScroll(false) //是否可以滑动
                .smoothScroll(true) //点击Tab是否平滑切换
                .selectTextColor(Color.parseColor("#3C84D6")) //选中Tab的文字颜色
                .normalTextColor(Color.parseColor("#9D9D9D")) //默认Tab的文字颜色
                .fragmentManager(getSupportFragmentManager())//Fragment管理器
                .setOnTabClickListener(new EasyNavigationBar.OnTabClickListener() { //Tab切换监听

                    @Override
                    public boolean onTabSelectEvent(View v, int position) {
                        // Example: with canSelectTab true and currentTab 0, a click on position 3
                        // stores 3 and loads that tab's page, while another click on 0 changes
                        // nothing.
                        if (canSelectTab && currentTab != position) {
                            currentTab = position;
                            if (position != IM_TabPosition)
                                loadWebView(position);//跳转到对应webView界面
                            else if (position == IM_TabPosition) {
                                navigationBar.setHintPoint(IM_TabPosition, false);//通信点更改
                                //如果选择通讯页面，不管是否登录，都去刷新
                                TabInfos.getInstance().loadImWeb(WsHelper.buildH5Url());
                            }
                        }
                        return !canSelectTab; //不可切换时拦截事件
                    }

                    @Override
                    public boolean onTabReSelectEvent(View v, int position) {
                        return false;
                    }
                })
                .build();

        logTimeDiff("navigatinonbar绘制:", timeTest);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        logTimeDiff("EventBus注册:", timeTest);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        long timeTest = System.currentTimeMillis();
        // Loading waits for the first focus gain instead of onCreate; loadUrl uses the web view
        // that each fragment makes in onCreateView, and the chat page is loaded in the background
        // only when login info is stored.
        if (hasFocus && !initLoaded) {
            navigationBar.selectTab(currentTab, true);
            loadWebView(currentTab);
            //如果已经登录,打开聊天界面，不选中通讯页
            if (WsHelper.hasLoginInfo()) {
                TabInfos.getInstance().loadImWeb(WsHelper.buildH5Url());
            }
            initLoaded = true;
        }
        logTimeDiff("打开webView视图:", timeTest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment is looked up before the key is checked, so every key press casts the
        // fragment at currentTab.
        WebViewFragment mWeb = TabInfos.getInstance().getFragment(currentTab);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while the page has history; with no history exit() runs and false
            // is returned without calling super.
            if (mWeb.goBack()) {
                return true;
            } else {
                exit();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadWebView(int position) {
        TabInfos.getInstance().loadWeb(position);
    }

    private void exit() {
        if (!isExit) {
            // The first press sets the flag and posts message 0 delayed by 2000 ms; a second press
            // before it is handled exits the whole app. Example: presses at 0 ms and 1500 ms exit,
            // presses at 0 ms and 2500 ms show the toast twice.
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            BaseApplication.getApplication().exitApp();
        }
    }

    /**
     * Must match the index that TabInfos.loadImWeb hard-codes, which is the third tab added, the
     * chat tab.
     */
    private int IM_TabPosition = 2;

    /**
     * Delivered on the main thread, so the flag changes and the hint dot run on the UI thread; any
     * other event code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(WebEventMessage msg) {
        if (msg.getEventCode() == 101)
            canSelectTab = true;
        else if (msg.getEventCode() == 102)
            canSelectTab = false;
        else if (msg.getEventCode() == 109) {
            // The dot is shown only when the user is not already on the chat tab; selecting that
            // tab clears it again.
            if (currentTab != IM_TabPosition)
                navigationBar.setHintPoint(IM_TabPosition, true);
        }
    }

}
