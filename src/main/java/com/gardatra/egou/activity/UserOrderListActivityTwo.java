/*
 * Shows the user's orders in four tabs (all, awaiting payment, awaiting receipt and completed),
 * each backed by its own fragment in a ViewPager linked to a TabLayout. onCreate reads the
 * starting tab from the POSITION extra, which defaults to 0. It builds the fragment array in
 * initFragment before initViews hands it to the pager adapter. Tab titles and page count both come
 * from mTitles.
 */
package com.gardatra.egou.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.ShoppingOrder;
import com.gardatra.egou.fragment.order.DaiFuKuanFragment;
import com.gardatra.egou.fragment.order.DaiShouHuoFragment;
import com.gardatra.egou.fragment.order.FestivalFragment;
import com.gardatra.egou.fragment.order.YiWanChengFragment;
import com.gardatra.egou.response.WechatPayDataResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UserOrderListActivityTwo extends BaseActivity {
    private final String TAG = "UserOrderListActivity";
    private final List<ShoppingOrder> orderList = new ArrayList<>();
    private long CREATE_ORDER_ID = 0;
    private DecimalFormat priceFormat = new DecimalFormat("##0.00");
    private WechatPayDataResponse wechatPayDataResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_two);
        // An index outside 0–3 goes straight to setCurrentItem, which the ViewPager clamps to the
        // nearest valid page.
        position = getIntent().getIntExtra("POSITION", 0);
        initFragment();
        initBackBtn();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "订单列表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "订单列表");
    }

    @Override
    protected boolean useImageLoader() {
        return false;
    }

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Fragment[] mFragments;
    private int position;

    private void initFragment() {
        // Index order must match mTitles, since the adapter uses the same position for both
        // arrays.
        mFragments = new Fragment[4];
        mFragments[0] = new FestivalFragment();
        mFragments[1] = new DaiFuKuanFragment();
        mFragments[2] = new DaiShouHuoFragment();
        mFragments[3] = new YiWanChengFragment();
    }

    private void initViews() {
        mTabLayout = (TabLayout) findViewById(R.id.id_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the fragment built up front. FragmentPagerAdapter calls this only when
                // the fragment manager holds no fragment for that page yet.
                return mFragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }

            @Override
            public int getCount() {
                // The count comes from mTitles, so both arrays must stay the same length or
                // getItem would index past mFragments.
                return mTitles.length;
            }
        });

        // Creates one tab per page from getPageTitle, then selects the requested start tab.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(position);
    }

    private String[] mTitles = new String[]{"全部", "待付款", "待收货", "已完成"};
}
