/*
 * Lists the user's vouchers, fetched in the background. When launched with SHOULD_RETURN, it also
 * lets the user pick one and hands the choice back to the caller. TOTAL_COST, SHOULD_RETURN and
 * TO_USE_HONGID arrive as intent extras and are kept across recreation; they decide how each row
 * is drawn and whether it takes taps. Each row shows face value, title, expiry and spending
 * threshold, with an icon for the voucher in use or one whose lose flag is 1.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.entity.Hong;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.HongResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class HongActivity extends BaseActivity {
    private final String TAG = HongActivity.class.getSimpleName();
    /**
     * When false, rows are display-only and no click listener is attached.
     */
    private boolean shouldReturn = false;
    /**
     * Order total that each voucher's condition is compared against before the voucher may be
     * chosen.
     */
    private double TOTAL_COST;
    private Hong[] HONG_LIST;
    /**
     * Id of the voucher already applied. It defaults to 0 when the extra is absent, which marks no
     * row unless a voucher has id 0.
     */
    private long TO_USE_HONGID;
    /**
     * Formats expiry times as year.month.day; used only inside getView on the UI thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    // 控件
    private ListView listView;
    private ProgressBar progressBar;

    @Override
    protected boolean useImageLoader() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hong);
        // After recreation TOTAL_COST, SHOULD_RETURN and TO_USE_HONGID come from the state saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            TOTAL_COST = savedInstanceState.getDouble("TOTAL_COST", 0);
            shouldReturn = savedInstanceState.getBoolean("SHOULD_RETURN", false);
            TO_USE_HONGID = savedInstanceState.getLong("TO_USE_HONGID", 0);//已使用代金券id
        } else {
            Intent intent = getIntent();
            TOTAL_COST = intent.getDoubleExtra("TOTAL_COST", 0);
            shouldReturn = intent.getBooleanExtra("SHOULD_RETURN", false);
            TO_USE_HONGID = intent.getLongExtra("TO_USE_HONGID", 0);
        }
        initBackBtn();
        initCtrl();
        // Unlike the search screen, the list is loaded on every create, with no precondition.
        loadContents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("TOTAL_COST", TOTAL_COST);
        outState.putBoolean("SHOULD_RETURN", shouldReturn);
        outState.putLong("TO_USE_HONGID", TO_USE_HONGID);
    }

    private void initCtrl() {
        ((TextView) findViewById(R.id.title)).setText("代金券");
        listView = (ListView) findViewById(R.id.listview);
        listView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progess_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadContents() {
        runOnDataLoadingThread(new Runnable() {
            public void run() {
                // errMsg stays null only on success. Both the failed-response path and the
                // exception path set it, so a single UI post below covers both.
                String errMsg = null;
                try {
                    final GardaTraApplication application = (GardaTraApplication) getApplication();
                    // 获取代金券列表
                    HongResponse res = NetworkUtils.getHongList(application);
                    // A null or failed response hides the spinner and shows why, with no retry.
                    if (res != null && res.isOk()) {
                        HONG_LIST = res.getHongs();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                renderPage();
                            }
                        });
                    } else {
                        errMsg = res == null ? "网络错误，无数据" : res.getMessage();
                    }
                } catch (Throwable e) {
                    Log.e(TAG, null, e);
                    // Every Throwable that is not an IOException gets the server-response message,
                    // not only JSON errors.
                    errMsg = e instanceof IOException ? "网络错误" : "服务器响应错误";
                }
                if (errMsg != null) {
                    final String toDisplayErrorMsg = errMsg;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(HongActivity.this, toDisplayErrorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * The adapter reads HONG_LIST each time it is called, and getCount returns 0 for a null list.
     * Once it is set, the list is shown and the spinner hidden.
     */
    private void renderPage() {
        // 展示代金券列表
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return HONG_LIST == null ? 0 : HONG_LIST.length;
            }

            // Returns the position itself, not the voucher; getView indexes HONG_LIST directly.
            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HongRowViewHolder holder;
                // A reused row already carries its holder as its tag. A new row is inflated and
                // its views looked up once, then stored in the holder.
                if (convertView != null) {
                    holder = (HongRowViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(HongActivity.this).inflate(R.layout.layout_hong_row, parent, false);
                    holder = new HongRowViewHolder();
                    convertView.setTag(holder);
                    holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
                    holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tvCondition = (TextView) convertView.findViewById(R.id.tv_condition);
                    holder.ivCouponStatus = (ImageView) convertView.findViewById(R.id.coupon_status);
                }
                final Hong hong = HONG_LIST[position];
                // A recycled row may carry the icon and the click of the voucher it showed before.
                holder.ivCouponStatus.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
                // The int cast drops fractions from money and condition, so 9.9 shows as 9.
                holder.tvValue.setText(String.valueOf((int) hong.getMoney()));// 代金券面额
                holder.tvLabel.setText(String.valueOf(hong.getTitle())); // 代金券名字
                // getEnd is treated as seconds and multiplied by the long 1000l, giving the
                // milliseconds the formatter takes as a long product.
                holder.tvTime.setText("到期时间:" + sdf.format(hong.getEnd() * 1000l)); // 代金券到期时间
                holder.tvCondition.setText("订单金额满" + String.valueOf((int) hong.getCondition()) + "可用");// 代金券使用条件
                if (hong.getId() == TO_USE_HONGID) {
                    // 是当前使用代金券
                    holder.ivCouponStatus.setVisibility(View.VISIBLE);
                    holder.ivCouponStatus.setImageResource(R.mipmap.coupon_selected);
                }
                // Checked after the in-use mark, so a voucher that is both in use and lost shows
                // the over icon.
                if (hong.getLose() == 1) {
                    // 代金券状态判断：不可用
                    holder.ivCouponStatus.setVisibility(View.VISIBLE);
                    holder.ivCouponStatus.setImageResource(R.mipmap.coupon_over);
                }
                // A row takes taps only when choosing is allowed and the voucher's lose flag is 0.
                if (shouldReturn && hong.getLose() == 0) {
                    // 用户选中一个可用代金券
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With TOTAL_COST 80 and condition 100, a toast shows and the screen
                            // stays. With TOTAL_COST 120, the id and money are set on the result
                            // under code 222 and the screen finishes.
                            if (TOTAL_COST < hong.getCondition()) {
                                // 不满足代金券使用条件
                                Toast.makeText(HongActivity.this, "当前优惠券满" + hong.getCondition() + "才可用", Toast.LENGTH_SHORT).show();
                            } else {
                                // 设置代金券id和面额
                                Intent intent = new Intent();
                                intent.putExtra("TO_USE_HONGID", hong.getId());
                                intent.putExtra("USE_HONG_MONEY", hong.getMoney());
                                setResult(222, intent);
                                finish();
                            }
                        }
                    });
                }
                return convertView;
            }
        });
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Holds one row's views so that a recycled row skips findViewById.
     */
    private class HongRowViewHolder {
        public TextView tvValue;
        public TextView tvLabel;
        public TextView tvTime;
        public TextView tvCondition;
        public ImageView ivCouponStatus;
    }
}
