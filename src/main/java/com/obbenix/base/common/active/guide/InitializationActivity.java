/*
 * Runs the splash stage of startup. It shows the app adapter's background and requests the
 * adapter's permissions. If they are granted, it initialises the system database and records the
 * installed version into Constant. It then either fetches server parameters or goes straight to
 * the main activity. The server reply can raise an upgrade dialog; every other path starts the
 * main activity and finishes this one. The inner ServerTest task probes a heartbeat URL behind a
 * loading view and, on failure, shows a dialog for editing ip, port and path before retrying.
 */
package com.obbenix.base.common.active.guide;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbenix.base.R;
import com.obbenix.base.common.Constant;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.database.DbFactory;
import com.obbenix.base.common.file.FileHelper;
import com.obbenix.base.common.file.UpgradeAlertDialog;
import com.obbenix.base.common.http.OkJs;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.SPUtils;
import com.obbenix.base.tool.UtilPub;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 闪屏界面
 */
public class InitializationActivity extends BaseActivity {

    public static final int REQUEST_PERMISSION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialization);
        //添加启动图
        FrameLayout contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The launch image comes from the app adapter and is set on the window content frame
        // behind the inflated layout.
        contentView.setBackgroundResource(BaseApplication.getAppAdapter().getBackgroundResource());
        // 一句话快速处理：状态栏颜色、布局写法
        UltimateBar ultimateBar = new UltimateBar(this);
        ultimateBar.setImmersionBar();

        checkPermission();
    }
    private void checkPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single true only when every requested permission is granted, so
        // one denial sends the flow to the dialog.
        String[] permissions = BaseApplication.getAppAdapter().getPermissions().toArray(new String[0]);
        rxPermissions.request(permissions)
                .subscribe(granted -> {
                    if (granted) {
                        startApp();
                    } else {
                        // Both buttons exit the app; the positive one first opens the system
                        // details page for the package named by getAppId so the user can grant
                        // permissions there.
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setTitle("您没有授权该权限，请在设置中打开授权，重新进入APP登录")
                                .setPositiveButton("确定", (dialogInterface, i) -> {
                                    Uri packageURI = Uri.parse("package:" + BaseApplication.getApplication().getAppId());
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));
                                    BaseApplication.getApplication().exitApp();
                                })
                                .setNegativeButton("取消", (dialogInterface, i) -> BaseApplication.getApplication().exitApp())
                                .create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                            // Returning true for BACK consumes the key, so together with the
                            // outside-touch setting the dialog can only be left through its
                            // buttons.
                            return (keyCode == KeyEvent.KEYCODE_BACK);
                        });
                        dialog.show();}
                });
    }

    /**
     * The database must initialise first; a failure exits the app and returns before any version
     * or server work.
     */
    private void startApp() {
        try {
            DbFactory.getInstance().initSysDb(this);
        }catch(Exception ex){
            Log.e("", "初始化数据库失败！", ex);
            BaseApplication.getApplication().exitApp();
            return;
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // These version values are what loadServerParam compares against the server's version
            // code.
            Constant.VERSION_NAME = info.versionName;
            Constant.VERSION_CODE = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(BaseApplication.getApplication().needEchoServer()) {
            // The base URL is built from the adapter's server URL before loadServerParam, whose
            // request goes to a path under Constant.HOST_URL.
            Constant.buildURL(BaseApplication.getAppAdapter().getServerUrl());
            loadServerParam();
        }else{
            gotoAppMain();
        }

    }

    /**
     * The reply must be non-empty and start with "{". Its "data" field holds JSON as a string, so
     * it is parsed a second time. The version comparison runs even when "isOk" is false, using
     * whatever ServerParam already holds. Every branch ends in the main screen, an upgrade
     * followed by exit, or a dialog whose buttons lead to one of these.
     */
    private void loadServerParam(){
        OkJs okJs = new OkJs((result, tag) -> {
            if(!UtilPub.isEmpty(result) && result.startsWith("{")) {
                JsonObject obj = new JsonParser().parse(result).getAsJsonObject();
                if (obj.has("isOk") && obj.get("isOk").getAsBoolean()) {
                    String dataJson = obj.get("data").getAsString();
                    JsonObject data = new JsonParser().parse(dataJson).getAsJsonObject();
                    Constant.ServerParam.loadParam(data);
                }
                // For example, a server code of 12 against a local 11 shows the upgrade dialog,
                // while 11 or lower goes straight to the main activity.
                if (Constant.ServerParam.SERVER_VERSION_CODE.getValueAsInt() > Constant.VERSION_CODE) {
                    UpgradeAlertDialog.Builder builder = new UpgradeAlertDialog.Builder(this);
                    UpgradeAlertDialog upgradeDlg = builder.setTitle("")
                            .setMessage("   V" + Constant.ServerParam.SERVER_VERSION_NAME.getValue() + "\n" + "   立即升级，体验全新服务！")
                            .setPositiveButton("升级", (dialogInterface, i) -> {
                                // The download starts and the app exits at once; declining instead
                                // continues to the main activity.
                                FileHelper.downLoad(Constant.ServerParam.PARAM_DOWNLOAD_PATH.getValue(), this);
                                BaseApplication.getApplication().exitApp();
                            })
                            .setNegativeButton("暂不升级", (dialogInterface, i) -> gotoAppMain())
                            .create();
                    upgradeDlg.setCanceledOnTouchOutside(false);
                    upgradeDlg.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                        return (keyCode == KeyEvent.KEYCODE_BACK);
                    });
                    upgradeDlg.show();

                    //自定义统一的宽高
                    Window dialogWindow = upgradeDlg.getWindow();
                    Display d = getWindowManager().getDefaultDisplay(); //Activity objects
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    // The sizes are applied after show(): width is 80% of the display width and
                    // height is 90% of that, so a 1080 px display gives 864 x 777.
                    p.width = (int)(d.getWidth() * 0.8);
                    p.height =(int)(p.width * 0.9);
                    dialogWindow.setAttributes(p);

                } else {
                    gotoAppMain();
                }
            } else {
                gotoAppMain();
            }
        });

        // The request body is an empty map; the result arrives in the callback built above.
        okJs.post(Collections.EMPTY_MAP,Constant.HOST_URL + "/app/appc/sys/getAppParam.do");
    }

    private void gotoAppMain(){
        // The main activity class is supplied by the application; finishing afterwards keeps the
        // splash off the back stack.
        Class mainActivity = BaseApplication.getApplication().getMainActivity();
        startActivity(new Intent(this, mainActivity));
        finish();

    }

    /**
     * isManual is set by the activity's switchServer button while a probe runs; it forces a failed
     * result and changes the dialog's title and button text.
     */
    private class ServerTest extends AsyncTask<Void, Void, Boolean> {
        private boolean isManual = false;
        private View loading;
        private final EditText ipEdit;
        private final EditText portEdit;
        private final EditText pathEdit;
        private String serverUrl;
        private final AlertDialog dialog;
        /**
         * The dialog view is inflated once and prefilled from desc; the switchServer button is
         * looked up in the activity layout, not in the dialog.
         */
        private ServerTest(Constant.ServerDesc desc){
            View serverDlgView = LayoutInflater.from(InitializationActivity.this).inflate(R.layout.activity_initialization_dialog, null);
            ipEdit = serverDlgView.findViewById(R.id.ip);
            portEdit = serverDlgView.findViewById(R.id.port);
            pathEdit = serverDlgView.findViewById(R.id.path);
            Button switchServer = findViewById(R.id.switchServer);
            switchServer.setOnClickListener(view -> {
                isManual = true;
            });
            ipEdit.setText(desc.ip);
            portEdit.setText(String.valueOf(desc.port));
            pathEdit.setText(desc.getAppName());
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(InitializationActivity.this);
            dlgBuilder.setIcon(android.R.drawable.ic_dialog_info);
            dlgBuilder.setCancelable(false);
            dlgBuilder.setView(serverDlgView);
            dialog = dlgBuilder.create();
        }

        @Override
        protected void onPreExecute() {
            // The probe URL is built on the UI thread from the current field contents before
            // doInBackground uses serverUrl.
            String ip = ipEdit.getText().toString();
            int port = Integer.parseInt(portEdit.getText().toString());
            String path = pathEdit.getText().toString();
            Constant.ServerDesc serverDesc = new Constant.ServerDesc(ip, port, path);
            serverUrl = Constant.getServerUrl(serverDesc);
            loading= findViewById(R.id.loading);
            ImageView loadingView = findViewById(R.id.testConn);
            RequestOptions pictureOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // Glide loads the loading drawable into the testConn image, caching only the decoded
            // resource on disk.
            Glide.with(InitializationActivity.this).load(R.drawable.loading).apply(pictureOptions).into(loadingView);

            TextView testConn = findViewById(R.id.testConnInfo);
            // The status text uses getServerUrl with false, a second form of the same server
            // description.
            testConn.setText("连接服务器:"+Constant.getServerUrl(serverDesc,false));
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loading.setVisibility(View.INVISIBLE);
            if(result){
                // On success the URL becomes the base URL, is saved under SK_DEV_SERVER_URL in the
                // "TB_SYS_PARAM" store, and the parameter request follows.
                Constant.buildURL(serverUrl);
                SPUtils.putString("TB_SYS_PARAM",Constant.SK_DEV_SERVER_URL,serverUrl);
                loadServerParam();
            }else{
                dialog.setTitle(isManual ? "请选择服务器" : "连接不上服务器");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        isManual ? "确定" : "重试",
                        (dialogInterface, i) -> {
                            String ip = ipEdit.getText().toString();
                            int port = Integer.parseInt(portEdit.getText().toString());
                            String path = pathEdit.getText().toString();
                            ServerTest serverTest = new ServerTest(new Constant.ServerDesc(ip, port, path));
                            serverTest.execute();
                        });
                dialog.show();
            }
            // Reset after every result, so a manual switch affects only the probe during which it
            // was pressed.
            isManual = false;
        }

        @Override
        protected Boolean doInBackground(Void... n) {
            // The POST uses 5 s connect and read timeouts, and the whole body is parsed with
            // fastjson to read "isOk". Any exception, including a body without that field, yields
            // false. The task then pads to a 2 s minimum: a 600 ms request sleeps 1400 ms.
            long startMs = System.currentTimeMillis();

            HttpURLConnection conn;
            boolean isOk = false;
            try {
                URL url = new URL(serverUrl+"/app/appc/sys/heartbeat.do?");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/Json; charset=UTF-8");
                conn.setUseCaches(false);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String str = "";
                while ((str = reader.readLine()) != null) {
                    sb.append(str).append("\r\n");
                }
                reader.close();
                JSONObject objRtn = JSONObject.parseObject(sb.toString());
                isOk = objRtn.getBoolean("isOk");

            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;
            }
            // 至少等待2秒，让加载动画可见
            long spareMs = 2000 - (System.currentTimeMillis() - startMs);
            if (spareMs > 0) {
                try {
                    Thread.sleep(spareMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A manual switch overrides even a successful heartbeat, so the server dialog is
            // shown.
            if(isManual){
                isOk=false;
            }
            return isOk;
        }
    }
}
