/*
 * Shows the first-run guide as swipeable pages. It colours the status bar and attaches an
 * UltraPagerAdapter to a horizontal UltraViewPager with a dot indicator at the bottom centre.
 * Leaving the guide is handled entirely by the adapter's buttons.
 */
package com.obbenix.base.common.active.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.obbenix.base.R;
import com.obbenix.base.common.active.BaseActivity;
import com.tmall.ultraviewpager.UltraViewPager;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // 一句话快速处理：状态栏颜色、布局写法
        UltimateBar ultimateBar = new UltimateBar(this);
        // UltimateBar first sets a white bar; the two window calls after it override the status
        // bar colour to #478edb, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
        // setStatusBarColor to take effect.
        ultimateBar.setColorBar(ContextCompat.getColor(this, R.color.white), 0);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#478edb"));
        UltraViewPager ultraViewPager = findViewById(R.id.ultra_viewpager);
        //设置滚动模式
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        // The adapter gets this activity as its Context because its doOver casts that Context to
        // Activity to start the next screen and finish this one.
        UltraPagerAdapter adapter = new UltraPagerAdapter(this);
        // initIndicator must follow setAdapter; the chain below sets a radius of 5 dp converted to
        // pixels (10 px at density 2.0) and a 20 px bottom margin.
        ultraViewPager.setAdapter(adapter);
        // UltraViewPager初始化
        ultraViewPager.initIndicator();
        // 设置indicator样式
        ultraViewPager.getIndicator().setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(getResources().getColor(R.color.colorPrimary))
                .setNormalColor(getResources().getColor(R.color.disable))
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        //设置indicator的位置
        ultraViewPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // 设置indicator根布局的margin边距。
        ultraViewPager.getIndicator().setMargin(0, 0, 0, 20);
        ultraViewPager.getIndicator().build();//必须执行build方法哦
    }
}
