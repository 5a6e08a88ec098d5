/*
 * Shows the point balance and the history of point use. The balance starts from the intent extra,
 * and the server total from NetworkUtils.getIntegralUseLogs then replaces it on the label. The
 * fetch runs through runOnDataLoadingThread. The label and the list adapter are then set inside
 * runOnUiThread. Each row shows the entry's name, its time formatted from epoch seconds, and its
 * point amount.
 */
package com.gardatra.egou;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.entity.IntegralLog;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.IntegralLogResponse;

import java.text.SimpleDateFormat;
import java.util.List;

public class IntegralExchangeActivity extends BaseActivity {
	/**
	 * Set only from the intent. The server total is written straight to the label and never stored
	 * here.
	 */
	private int USER_INTEGRAL;
	
	/**
	 * Used only from getView on the UI thread, so one shared instance is enough. It formats in the
	 * device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private static final String TAG = "IntegralExchange";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_integral_exchange);
		USER_INTEGRAL = getIntent().getIntExtra("USER_INTEGRAL", 0);
		
		// Fills the label before the load starts, so the intent value shows until the server
		// answers.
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
		TextView tvMyIntegral = (TextView) findViewById(R.id.my_integral);
		tvMyIntegral.setText(String.valueOf(USER_INTEGRAL));
	}
	
	private void initIntegralLog() {
		final GardaTraApplication application = (GardaTraApplication) getApplication();
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				IntegralLogResponse integralLogs;
				try {
					integralLogs = NetworkUtils.getIntegralUseLogs(application);
					// A null or not-ok response leaves the intent balance on the label and the
					// list empty.
					if (integralLogs != null && integralLogs.isOk()) {
						// The list is read on the background thread, and only views are touched
						// inside runOnUiThread.
						final List<IntegralLog> logs = integralLogs.getLogs();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TextView tvMyIntegral = (TextView) findViewById(R.id.my_integral);
								tvMyIntegral.setText(String.valueOf(integralLogs.getPoints()));
								// A null or empty log list leaves the adapter unset, so no rows
								// appear.
								if (logs != null && !logs.isEmpty()) {
									ListView lvLogs = (ListView) findViewById(R.id.listview);
									lvLogs.setAdapter(new BaseAdapter() {
										@Override
										public int getCount() {
											return logs.size();
										}

										@Override
										public Object getItem(int position) {
											// Returns the position rather than the log entry, and
											// getItemId does the same.
											return position;
										}

										@Override
										public long getItemId(int position) {
											return position;
										}

										@Override
										public View getView(int position, View convertView, ViewGroup parent) {
											IntegralLog log = logs.get(position);
											final LogHolder viewHolder;
											// Reuses the holder from a recycled row's tag. Only
											// new rows inflate and look up their views.
											if (convertView != null) {
												viewHolder = (LogHolder)convertView.getTag();
											} else {
												convertView = LayoutInflater.from(IntegralExchangeActivity.this).inflate(R.layout.layout_integral_logs_row, parent, false);
												viewHolder = new LogHolder();
												
												viewHolder.tvName = (TextView) convertView.findViewById(R.id.integral_name);
												viewHolder.tvTime = (TextView) convertView.findViewById(R.id.integral_time);
												viewHolder.tvIntegral = (TextView) convertView.findViewById(R.id.integral);
												
												convertView.setTag(viewHolder);
											}
											viewHolder.tvName.setText(log.getName());
											// The time arrives as a string of seconds.
											// Long.valueOf parses it, and the value is multiplied
											// by 1000 for the milliseconds that format expects. A
											// null time skips the update. A non-numeric string
											// throws from getView, which runs outside the try
											// below.
											if (log.getTime() != null) {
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
					// Only fetch failures thrown on this thread are caught here, and they are only
					// logged.
					Log.e(TAG, null, e);
				}
			}
		});
	}
	
	@Override
	protected boolean useImageLoader() {
		return false;
	}

	/**
	 * Per-row view cache stored in the row's tag.
	 */
	private class LogHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvIntegral;
	}
}
