/*
 * Decides where an app launch goes and keeps the data another app passed in. It reads the
 * first-run flag from the "TB_SYS_PARAM" store and copies the launching intent's extras into
 * ACache. It then starts GuideActivity on a first run or InitializationActivity otherwise, and
 * finishes itself. When both className and packageName extras are present, getAppData computes an
 * MD5 over the extras and hands it to checkData. checkData may log and finish, or send the intent
 * back to the named activity with a "msg" extra. onNewIntent repeats the same extraction for a
 * reused instance.
 */
package com.obbenix.base.common.active.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.cache.ACache;
import com.obbenix.base.tool.Md5Util;
import com.obbenix.base.tool.SPUtils;
import com.obbenix.base.tool.UtilPub;

public class EnterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default true means a missing flag counts as a first run; UltraPagerAdapter.doOver writes
        // false here once the guide is left.
        Boolean isFirst = SPUtils.get("TB_SYS_PARAM", Constant.SK_IS_FIRST, true);
        // Runs before either screen is started, so the cache is filled before the next activity
        // reads it.
        getAppData();
        if(!isFirst){
            Intent it = new Intent();
            it.setClass(this, InitializationActivity.class);
            startActivity(it);
        }else{
            Intent it = new Intent();
            it.setClass(this, GuideActivity.class);
            startActivity(it);
        }
        // Finishing removes this routing screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }

    private void getAppData(){
        //获取跳转的数据信息

        Intent intent = getIntent();
        String name=intent.getStringExtra("name");
        String idCard=intent.getStringExtra("idCard");
        // ts and minScore default to 0 when absent and are always cached below, as strings such as
        // "0".
        Long ts = intent.getLongExtra("ts",0);
        String sign=intent.getStringExtra("sign");
        String id=intent.getStringExtra("id");
        String appKey=intent.getStringExtra("appKey");
        String packageName=intent.getStringExtra("packageName");
        String activityCls=intent.getStringExtra("className");
        int lastScore=intent.getIntExtra("minScore",0);
        //数据存储
        ACache mCache = ACache.get(this);
        // The string values are cached only when non-empty, so a value cached by an earlier launch
        // stays when this launch omits it.
        if(UtilPub.isNotEmptyStr(activityCls)){
            mCache.put("className",activityCls);
        }
        if(UtilPub.isNotEmptyStr(packageName)){
            mCache.put("packageName",packageName);
        }
        if(UtilPub.isNotEmptyStr(idCard)){
            mCache.put("idCard",idCard);
        }
        mCache.put("ts",ts+"");
        mCache.put("minScore",lastScore+"");
        if(UtilPub.isNotEmptyStr(sign)){
            mCache.put("sign",sign);
        }
        if(UtilPub.isNotEmptyStr(id)){
            mCache.put("id",id);
        }
        if(UtilPub.isNotEmptyStr(name)){
            mCache.put("name",name);
        }

        if(!UtilPub.isEmptyStr(activityCls) && !UtilPub.isEmptyStr(packageName)){
            // Fields are joined in this fixed order with "&"; a missing extra is concatenated as
            // the text "null", for example "name=null&idCard=...".
            String nowSign=Md5Util.md5("name="+name+"&idCard="+idCard+"&ts="+ts+"&id="+id
                    +"&appKey="+appKey+"&minScore="+lastScore+"&className="+activityCls
                    +"&packageName="+packageName);
            checkData(intent, sign, nowSign, appKey, ts, activityCls, packageName);
        }
    }
    /**
     * Problems with the target app or activity go to errorMsg2; the others go to errorMsg1. Each
     * later check overwrites errorMsg1, so only the last failing one is reported; the appKey check
     * wins over sign, then date, then className, then packageName.
     */
    public void checkData(Intent intent,String sign,String nowSign,String appKey,long ts,String className,String packageName){
        String errorMsg1="";
        String errorMsg2="";
        if(UtilPub.isEmptyStr(packageName)){
            errorMsg1="包名不能为空";
        }
        if(UtilPub.isEmptyStr(className)){
            errorMsg1="activity路径不能为空";
        }

        if(!checkApplication(packageName)){
            errorMsg2="当前app不存在";
        }
        // This changes the caller's own intent; the same object, still holding all its original
        // extras, is the one forwarded below.
        intent.setClassName(packageName, className);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
        if(resolveInfo == null){
            errorMsg2="系统中不存在这个activity";
        };
        // True only when ts is more than 120000 ms ahead of the device clock: with now = 1000000
        // and ts = 1130000, 1120000 < 1130000 sets the message, while any past ts passes.
        if ((System.currentTimeMillis() + 120000L) < ts) {
            errorMsg1="日期已失效";
        };

        if(!nowSign.equals(sign)){
            errorMsg1="签名校验失败";
        };
        // packageName must equal appKey exactly, including case.
        if(!packageName.equals(appKey)){
            errorMsg1="appKey错误";
        };
        // errorMsg2 takes precedence and only logs; when both messages are empty nothing is
        // started here and onCreate's own navigation stands.
        if(UtilPub.isNotEmptyStr(errorMsg2)){
            Log.e(className,errorMsg2);
            finish();
        }else if(UtilPub.isNotEmptyStr(errorMsg1)){
            intent.putExtra("msg",errorMsg1);
            intent.setClassName(packageName, className);
            startActivity(intent);
            finish();
        }
    }
    //重写此函数接收从别的页面信息
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because getAppData reads through getIntent().
        setIntent(intent);
        getAppData();
    }

    /**
     * Returns false for null or empty names without asking PackageManager; otherwise a lookup that
     * throws NameNotFoundException means the package is absent.
     */
    public boolean checkApplication(String packages){
        if(packages==null || "".equals(packages)){
            return false;
        }
        try {
            getPackageManager().getApplicationInfo(packages, PackageManager.GET_UNINSTALLED_PACKAGES); //获取到目标apk的配置信息
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
