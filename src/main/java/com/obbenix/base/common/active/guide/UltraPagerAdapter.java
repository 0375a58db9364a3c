/*
 * Supplies one guide page per background resource from the app adapter. Each page shows its image,
 * with an enter button on the last page and a skip button on the others. Both buttons, and an
 * empty resource list, lead to doOver. doOver clears the first-run flag, opens
 * InitializationActivity and finishes the host activity, so the Context passed in must be an
 * Activity.
 */
package com.obbenix.base.common.active.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.obbenix.base.R;
import com.obbenix.base.common.Constant;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.SPUtils;

import java.util.List;

/**
 * 自定义的UltraViewPager适配器
 */
public class UltraPagerAdapter extends PagerAdapter {

    private Context mContext;

    public UltraPagerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // The page count follows the adapter's list, so it needs to match the list read again in
        // instantiateItem.
        return BaseApplication.getAppAdapter().getGuideBackgroundResource().size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // 通过LayoutInflater将自己定义的闪屏xml文件转换成view对象
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // Inflated without a parent; rl_ultrapager is what gets added to the container and
        // returned as the page key.
        View main = inflater.inflate(R.layout.item_ultrapager, null);
        final RelativeLayout rl_ultrapager = main.findViewById(R.id.rl_ultrapager);
        // 给自定义的闪屏ImageView进行赋值操作
        List<Integer> guideBackgroundResources = BaseApplication.getAppAdapter().getGuideBackgroundResource();
        // With no resources there is nothing to show, so the guide ends immediately.
        if(guideBackgroundResources.size()==0){
            // 进入APP
            doOver();
        }
        else{
        ImageView iv_ultrapager = main.findViewById(R.id.iv_ultrapager);
        iv_ultrapager.setBackgroundResource(guideBackgroundResources.get(position));
        // 只在最后一张背景开启按钮
        if (position == guideBackgroundResources.size() -1) {
            Button btn_enter = main.findViewById(R.id.btn_enter);
            btn_enter.setVisibility(View.VISIBLE);
            btn_enter.setOnClickListener(view1 -> {
                // 进入APP
                doOver();
            });
        } else {
            Button btn_pass = main.findViewById(R.id.btn_pass);
            btn_pass.setVisibility(View.VISIBLE);
            btn_pass.setOnClickListener(view12 -> {
                // 进入APP
                doOver();
            });
        }}

        // 此RelativeLayout中包含闪屏ImageView和按钮
        view.addView(rl_ultrapager);
        // Returning the same view that was added lets isViewFromObject match by identity and
        // destroyItem remove exactly this view.
        return rl_ultrapager;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    private void doOver() {
        // The cast fails for a non-Activity Context; GuideActivity passes itself.
        Activity activity = (Activity) mContext;
        // Writing false makes EnterActivity route later launches straight to
        // InitializationActivity.
        SPUtils.put("TB_SYS_PARAM", Constant.SK_IS_FIRST, false);
        Intent intent = new Intent();
        intent.setClass(activity, InitializationActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
