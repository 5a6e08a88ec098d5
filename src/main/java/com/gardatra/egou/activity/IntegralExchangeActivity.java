/*
 * Lists the user's point-exchange history. The point total from the intent extra is shown first. A
 * background call to NetworkUtils.getIntegralUseLogs then replaces it with the server's figure
 * and, when logs come back, binds them to the list through an inline adapter that reuses row views
 * via LogHolder. Failures are only logged, leaving the intent's value and an empty list.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.IntegralLog;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.IntegralLogResponse;

import java.text.SimpleDateFormat;
import java.util.List;

public class IntegralExchangeActivity extends BaseActivity {
	
	private static final String TAG = "IntegralExchange";
	private int USER_INTEGRAL;
	/**
	 * Used only inside getView on the UI thread; times are formatted in the device's default time
	 * zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_exchange);
		Intent intent = getIntent();
		USER_INTEGRAL = intent.getIntExtra("USER_INTEGRAL", 0);
		// Shows the intent value before the request starts, so the screen has a number while it
		// loads.
		initIntegral();
		initBackBtn();
		initIntegralLog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "积分商城");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "积分商城");
	}

	private void initIntegral() {
		TextView tvMyIntegral = (TextView)findViewById(R.id.my_integral);
		tvMyIntegral.setText(String.valueOf(USER_INTEGRAL));
	}
	
	/**
	 * 我的积分兑换列表
	 */
	private void initIntegralLog() {
		
		final GardaTraApplication application = (GardaTraApplication)getApplication();
		runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				try {
					final IntegralLogResponse integralLogs = NetworkUtils.getIntegralUseLogs(application);
					if(integralLogs != null && integralLogs.isOk()) {
						// The list is read here on the loading thread and captured as final so the
						// UI block and the adapter share it.
						final List<IntegralLog> logs = integralLogs.getLogs();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Views are looked up again here rather than held in fields; this
								// block runs on the UI thread.
								TextView tvMyIntegral = (TextView)findViewById(R.id.my_integral);
								tvMyIntegral.setText(String.valueOf(integralLogs.getPoints()));
								if(logs != null && !logs.isEmpty()) {
									ListView lvLogs = (ListView)findViewById(R.id.listview);
									lvLogs.setAdapter(new BaseAdapter() {
										
										@Override
										public int getCount() {
											return logs.size();
										}

										@Override
										public Object getItem(int position) {
											// Both item and id are just the position; rows are
											// drawn straight from logs in getView.
											return position;
										}

										@Override
										public long getItemId(int position) {
											return position;
										}

										@Override
										public View getView(int position, View convertView,
												ViewGroup parent) {
											IntegralLog log = logs.get(position);
											LogHolder viewHolder; 
											// A recycled row already carries its LogHolder as its
											// tag, so the three findViewById lookups happen only
											// when a row is first inflated.
											if (convertView!= null) {
												viewHolder = (LogHolder)convertView.getTag();
											} else {
												convertView=LayoutInflater.from(IntegralExchangeActivity.this).inflate(R.layout.layout_integral_logs_row,parent, false);
												//初始化holder对象
												viewHolder=new LogHolder();
												viewHolder.tvName = (TextView)convertView.findViewById(R.id.integral_name);
												viewHolder.tvTime = (TextView)convertView.findViewById(R.id.integral_time);
												viewHolder.tvIntegral = (TextView)convertView.findViewById(R.id.integral);
												convertView.setTag(viewHolder);
											}
											viewHolder.tvName.setText(log.getName());
											if(log.getTime() != null) {
												viewHolder.tvTime.setText(sdf.format(Long.valueOf(log.getTime()) * 1000));
											}
											viewHolder.tvIntegral.setText(String.valueOf(log.getIntegral()));
											return convertView;
										
										}
									});
								}
							}
						});
					}
				} catch (Throwable e) {
					Log.e(TAG, null, e);
				}
			}
		
		});
	}
	
	/**
	 * Caches one row's three text views, stored as that row's tag.
	 */
	private class LogHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvIntegral;
	}
	
	@Override
	protected boolean useImageLoader() {
		return false;
	}
}
