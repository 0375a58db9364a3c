/*
 * Singleton registry of the bottom tabs, kept as four parallel lists whose index is the tab
 * position, so each title, icon pair and fragment must be added together and in order. The
 * navigation bar reads the lists through the getters, and loading is delegated to the
 * WebViewFragment at a position. It also listens on EventBus for chat login messages and reloads
 * the chat tab with the address they carry.
 */
package com.obbenix.ywt.activity;

import androidx.fragment.app.Fragment;

import com.obbenix.base.server.IMLoginMessage;
import com.obbenix.h5.x5.webview.WebViewTool;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabInfos {

    private List<String> title = new ArrayList<>();
    private List<Integer> icon = new ArrayList<>();
    private List<Integer> selectIcon = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Created eagerly when the class loads, and the constructor registers this single instance
     * with EventBus.
     */
    private static TabInfos instance = new TabInfos();
    WebViewTool mWebView = new WebViewTool();

    private TabInfos() {
        EventBus.getDefault().register(this);
    }

    public static TabInfos getInstance() {
        return instance;
    }

    /**
     * Returns this so calls can be chained; a tab added without a URL gets a fragment with no
     * address of its own.
     */
    public TabInfos addTab(String title, int iconId, int selectIconId, String url) {
        this.title.add(title);
        this.icon.add(iconId);
        this.selectIcon.add(selectIconId);
        this.fragments.add(new WebViewFragment(url));
        return this ;
    }


    public TabInfos addTab(String title, int iconId, int selectIconId) {
       this.title.add(title);
        this.icon.add(iconId);
        this.selectIcon.add(selectIconId);
        this.fragments.add(new WebViewFragment());
        return this;
    }

    public String[] getTitles() {
        // The bar takes arrays, so the lists are converted, while getFragments returns the live
        // list itself rather than a copy.
        return title.toArray(new String[0]);
    }

    public int[] getIcons() {
        int[] iconArray = new int[icon.size()];
        for (int i = 0; i < icon.size(); i++) {
            iconArray[i] = icon.get(i).intValue();
        }
        return iconArray;
    }

    public int[] getSelectIcons() {
        int[] iconArray = new int[selectIcon.size()];
        for (int i = 0; i < selectIcon.size(); i++) {
            iconArray[i] = selectIcon.get(i).intValue();
        }
        return iconArray;
    }

    public List<Fragment> getFragments() {
        return this.fragments;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(IMLoginMessage msg) {
        this.loadImWeb(msg.getUrl());
    }

    public void loadImWeb(String urlString) {
        WebViewFragment fragment = (WebViewFragment) fragments.get(2);//微聊在第三个fragment位置
        fragment.loadUrl(urlString);
    }

    public void loadWeb(int position) {
        WebViewFragment fragment = (WebViewFragment) fragments.get(position);
        // Passing null makes the fragment fall back to the address it was built with.
        fragment.loadUrl(null);
    }

    public WebViewFragment getFragment(int position) {
        return (WebViewFragment) fragments.get(position);
    }
}
