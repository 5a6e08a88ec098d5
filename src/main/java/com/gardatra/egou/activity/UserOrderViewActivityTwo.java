/*
 * Hosts two fragment pages, order details and order tracking, in a ViewPager linked to a
 * TabLayout, so tabs and swipes stay in step. onCreate reads the POSITION extra, creates the
 * fragments and then builds the pager, which opens on that page. The fragments must exist before
 * the adapter is set, because getItem hands out these pre-built instances.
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
import com.gardatra.egou.fragment.orderdetails.DetailsFragment;
import com.gardatra.egou.fragment.orderdetails.TrackFragment;
import com.gardatra.egou.response.WechatPayDataResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UserOrderViewActivityTwo extends BaseActivity {
    private final String TAG = "UserOrderListActivity";
    private final List<ShoppingOrder> orderList = new ArrayList<ShoppingOrder>();
    private long CREATE_ORDER_ID = 0;
    private DecimalFormat priceFormat = new DecimalFormat("##0.00");
    private TabLayout mTabLayout;
    private int position;
    private ViewPager mViewPager;
    /**
     * Tab titles; their count sets the page count, so it must match the length of mFragments.
     */
    private String[] mTitles = new String[]{"订单详情", "订单追踪"};
    private Fragment[] mFragments;
    private WechatPayDataResponse wechatPayDataResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_three);
        // Index of the page to open, 0 by default; ViewPager keeps any out-of-range value within
        // its pages.
        position = getIntent().getIntExtra("POSITION", 0);
        initFragment();
        initBackBtn();
        initViews();
    }

    private void initFragment() {
        mFragments = new Fragment[2];
        mFragments[0] = new DetailsFragment();
        mFragments[1] = new TrackFragment();
    }

    private void initViews() {
        mTabLayout = (TabLayout) findViewById(R.id.id_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same pre-built instance each time; FragmentPagerAdapter calls this
                // only when the fragment manager holds no fragment for that page.
                return mFragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }
        });
        // Creates one tab per page from getPageTitle and keeps tab selection and the current page
        // in step.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(position);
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
}
