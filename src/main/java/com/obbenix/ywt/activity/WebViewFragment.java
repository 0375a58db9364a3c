/*
 * Fragment wrapping one web view per tab. onCreateView builds the view through WebViewTool and
 * installs a client that keeps navigation inside the view and dismisses the first-load progress
 * dialog when a page finishes or fails. loadUrl is the entry point used by TabInfos: it returns a
 * tab with history to its first entry, loads the page once, and otherwise only resumes the view.
 * goBack lets the activity route the back key into page history.
 */
package com.obbenix.ywt.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.x5.webview.WebViewTool;
import com.obbenix.h5.x5.webview.wendu.DWebView;
import com.obbenix.ywt.BuildConfig;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

public class WebViewFragment extends Fragment {

    private WebViewTool webViewTool;
    private DWebView realView;

    /**
     * Set when the first load with a URL starts. It is reset on error only when there is no
     * history, so the next loadUrl loads again.
     */
    private boolean isLoaded = false;

    private String webUrl;
    private long timeout = 60000L;// 1分钟超时
    private Timer timer;
    private final int TIME_OUT_CODE = 5011;
    /**
     * Counts the first two loadUrl calls; only the first can show the progress dialog, and after
     * reaching 2 it stops changing.
     */
    private int enterTimes = 0;

    public WebViewFragment() {
    }

    public WebViewFragment(String url) {
        this.webUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webViewTool = new WebViewTool();
        webViewTool.init((BaseActivity) getActivity(), container, null);
        // The cast relies on WebViewTool's real view being a DWebView; the client set below
        // replaces any client that init installed.
        realView = (DWebView) webViewTool.getRealView();
        realView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                try {
                    new JSONArray(BuildConfig.H5_PAGE_URL).getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true after loading the address here keeps every link inside this view,
                // so it enters the history that goBack and loadUrl walk.
                webView.loadUrl(url); //表示用当前webview打开
                return true;
            }

            @Override
            public void onPageFinished(WebView holder, String url) {
                super.onPageFinished(holder, url);

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                if (progressFirst != null && progressFirst.isShowing()) {
                    progressFirst.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!webViewTool.canGoBack()) {
                    isLoaded = false;
                }
                // The dialog is dismissed on error too, so a failed first page does not leave it
                // on screen.
                if (progressFirst != null && progressFirst.isShowing()){
                    progressFirst.dismiss();
                }
            }
        });

        // init added the view to container; the fragment manager adds the returned view itself.
        container.removeView(realView);
        return webViewTool.getRealView();
    }

    /**
     * Shown only when tab 0 is current at this fragment's first loadUrl call, and closed only by
     * the client callbacks.
     */
    ProgressDialog progressFirst;

    @Override
    public void onDestroy() {
        if (webViewTool != null)
            webViewTool.destroy();
        super.onDestroy();
    }

    /**
     * Called by the activity's back-key handler; false tells it to start the exit sequence.
     */
    public boolean goBack() {
        if (webViewTool.canGoBack()) {
            webViewTool.goBack();
            return true;
        }
        return false;
    }

    public void loadUrl(String urlStr) {
        long timeTest = System.currentTimeMillis();

        if (enterTimes == 0) {
            realView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            //第一个页面加载提示
            if (GovMainActivity.getCurrentTab() == 0)
                progressFirst = ProgressDialog.show(getContext(), null, "请稍后,正在加载.....");
            enterTimes++;
        } else if (enterTimes == 1) {
            enterTimes++;
            realView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        if (webViewTool.canGoBack()) {
            // Jumps to the first history entry: with 4 entries and the view at the last one, the
            // step is -4 + 1 = -3. The argument, even a new chat address, is then not used.
            realView.goBackOrForward(-realView.copyBackForwardList().getSize() + 1);
            return;
        }

        // The first load uses a non-empty argument, otherwise the constructor URL; once one has
        // loaded, later calls only resume the view.
        if (!isLoaded) {
            if (UtilPub.isNotEmpty(urlStr))
                webUrl = urlStr;
            // When both the argument and webUrl are empty, the flag stays false so a later call
            // can still supply an address.
            isLoaded = UtilPub.isNotEmpty(webUrl);
            webViewTool.loadUrl(webUrl);
        } else if (isLoaded) {
            // Only resumes the view; the page is not reloaded.
            realView.onResume();
        }
        Log.e("加载网页", urlStr + "   " + (System.currentTimeMillis() - timeTest) + "ms");
    }
}
