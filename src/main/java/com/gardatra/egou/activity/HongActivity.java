/*
 * Lists the user's vouchers and, when opened for picking, returns the chosen one to the caller. On
 * first start the order total, the applied voucher id and the SHOULD_RETURN flag come from the
 * intent; after recreation they come from saved state, and all three are saved back. loadContents
 * fetches the list on the data-loading thread and posts renderPage. The adapter marks the applied
 * voucher or a lost one, and in pick mode makes still-valid rows clickable. A click compares the
 * order total with the voucher's threshold and either shows a toast or finishes with result code
 * 222, carrying the voucher's id and money.
 */
package com.gardatra.egou.activity;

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

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.Hong;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.HongResponse;

import java.text.SimpleDateFormat;

public class HongActivity extends BaseActivity {
    private final String TAG = HongActivity.class.getSimpleName();
    
    /**
     * Set once by the worker before renderPage is posted; null until the fetch succeeds.
     */
    private Hong[] HONG_LIST;
    
    /**
     * Id of the voucher already applied. It defaults to 0 and gets the selected mark in the list.
     */
    private long TO_USE_HONGID; 
    
    /**
     * Order total compared against each voucher's condition when a row is picked.
     */
    private double TOTAL_COST;
    
    /**
     * Read from the intent, and from the saved state when recreated, so rows stay pickable.
     */
    private boolean shouldReturn = false;
    
    private ProgressBar progressBar;

    private ListView listView;
    
    /**
     * Used only in getView, on the UI thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hong);
        if(savedInstanceState != null){
            TOTAL_COST = savedInstanceState.getDouble("TOTAL_COST", 0d);
            TO_USE_HONGID = savedInstanceState.getLong("TO_USE_HONGID", 0l);
            shouldReturn = savedInstanceState.getBoolean("SHOULD_RETURN", false);
        }else{
            Intent intent = getIntent();
            TOTAL_COST = intent.getDoubleExtra("TOTAL_COST", 0d);
            shouldReturn = intent.getBooleanExtra("SHOULD_RETURN", false);
            TO_USE_HONGID = intent.getLongExtra("TO_USE_HONGID", 0l);
            
        }

        initBackBtn();
        initCtrl();
        // Only a present, ok response renders the list; in any other case the spinner stays up.
        loadContents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("TOTAL_COST", TOTAL_COST);
        outState.putLong("TO_USE_HONGID", TO_USE_HONGID);
        outState.putBoolean("SHOULD_RETURN", shouldReturn);
    }

    private void initCtrl() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("代金券");
        listView = (ListView) findViewById(R.id.listview);
        listView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progess_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadContents(){
        runOnDataLoadingThread(new Runnable(){
            @Override
            public void run() {
                try {
                    GardaTraApplication application = (GardaTraApplication) HongActivity.this.getApplication();
                    HongResponse response = NetworkUtils.getHongList(application);
                    if(response != null){
                        if(response.isOk()){
                            HONG_LIST = response.getHongs();
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    renderPage();
                                }
                            });
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, null, e);
                }
            }
        });
    }
    
    private void renderPage(){
        listView.setAdapter(new BaseAdapter(){

            @Override
            public int getCount() {
                // The null guard keeps the count at 0 if the list is asked before HONG_LIST is
                // set.
                return HONG_LIST == null ? 0 : HONG_LIST.length;
            }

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
                HongRowViewHolder viewHolder;
                // Rows are recycled with the holder stored in the tag, so every field below must
                // be set again for each position.
                if(convertView != null){
                    viewHolder = (HongRowViewHolder) convertView.getTag();
                }else{
                    convertView = LayoutInflater.from(
                            HongActivity.this).inflate(R.layout.layout_hong_row, parent, false);
                    viewHolder = new HongRowViewHolder();
                    viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
                    viewHolder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                    viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    viewHolder.tvCondition = (TextView) convertView.findViewById(R.id.tv_condition);
                    viewHolder.ivCouponStatus = (ImageView) convertView.findViewById(R.id.coupon_status);
                    convertView.setTag(viewHolder);
                }
                final Hong hong = HONG_LIST[position];
                
                // The money is cast to int for display, e.g. 9.9 shows as 9.
                viewHolder.tvValue.setText(String.valueOf((int)hong.getMoney()));
                viewHolder.tvLabel.setText(String.valueOf(hong.getTitle()));
                // end time is in seconds
                viewHolder.tvTime.setText("到期时间:" + sdf.format(hong.getEnd()*1000L));
                
                viewHolder.tvCondition.setText("订单金额满" + 
                        String.valueOf((int)hong.getCondition()) + "可用");
                // A recycled row may still show another voucher's mark.
                viewHolder.ivCouponStatus.setVisibility(View.GONE);
                if(hong.getId() == TO_USE_HONGID){
                    viewHolder.ivCouponStatus.setVisibility(View.VISIBLE);
                    viewHolder.ivCouponStatus.setImageResource(R.mipmap.coupon_selected);
                }
                // Checked after the selection check, so a voucher that is both applied and lost
                // shows the lost mark.
                if(hong.getLose() == 1){
                    viewHolder.ivCouponStatus.setVisibility(View.VISIBLE);
                    viewHolder.ivCouponStatus.setImageResource(R.mipmap.coupon_over);
                }
                // Only in pick mode, and only for vouchers whose lose flag is 0, does a row get a
                // listener.
                if(shouldReturn && hong.getLose() == 0){
                    convertView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The check is strict: with a total of 80 and a condition of 100 the
                            // toast shows, while a total of exactly 100 passes.
                            if(HongActivity.this.TOTAL_COST < hong.getCondition()){
                                Toast.makeText(HongActivity.this, 
                                        "当前优惠券满" + hong.getCondition() + "才可用",
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                Intent intent = new Intent();
                                intent.putExtra("TO_USE_HONGID", hong.getId());
                                intent.putExtra("USE_HONG_MONEY", hong.getMoney());
                                // The caller matches result code 222 and reads the voucher's id
                                // and money from the extras.
                                HongActivity.this.setResult(222, intent);
                                HongActivity.this.finish();
                            }
                        }
                    });
                }else{
                    // A recycled row must not keep the previous voucher's listener.
                    convertView.setOnClickListener(null);
                }
                return convertView;
            }
        });
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    
    @Override
    protected boolean useImageLoader() {
        return false;
    }
    
    
    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class HongRowViewHolder{
        public TextView tvValue;
        public TextView tvLabel;
        public TextView tvTime;
        public TextView tvCondition;
        public ImageView ivCouponStatus;

    }

}
