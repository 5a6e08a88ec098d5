/*
 * Shows the user's point balance and a list of cash coupons that can be bought with points. The
 * balance starts from the "USER_INTEGRAL" intent extra and is replaced by the server value once
 * the background fetch through NetworkUtils.getIntegralHongs returns. The fetch runs through
 * runOnDataLoadingThread, and every view change is posted back with runOnUiThread. Tapping a row's
 * exchange button opens IntegralExchangeHongActivity with that coupon's id, label, price text and
 * the current balance. The log button opens IntegralExchangeActivity with the balance.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.entity.IntegralHong;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.IntegralMallResponse;

import java.util.List;

public class IntegralActivity extends BaseActivity {

	/**
	 * Holds the balance that is shown and handed to the next screens. The load callback writes it
	 * on the UI thread and the click listeners read it there, so a tap after the load passes the
	 * server value.
	 */
	private int USER_INTEGRAL;
	
	private final String TAG = "IntegralActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		// getIntExtra gives 0 when the extra is absent, so the label shows 0 until the server
		// answers.
		USER_INTEGRAL = getIntent().getIntExtra("USER_INTEGRAL", 0);

		initBackBtn();
		// Fills the label from the intent value at once. initCoupons may overwrite it later if the
		// server answers.
		initMyIntegral();
		initCoupons();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the time spent on this
		// screen is recorded. All three points screens use this same name.
		StatService.onPageStart(this, "积分商城");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "积分商城");
	}

	private void initMyIntegral() {
		TextView tvMyIntegral = (TextView) findViewById(R.id.my_integral);
		tvMyIntegral.setText(String.valueOf(USER_INTEGRAL));

		Button btnExchangeLog = (Button) findViewById(R.id.exchange_log);
		btnExchangeLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralActivity.this, IntegralExchangeActivity.class);
				// Reads the field at click time rather than capturing it, so the balance sent is
				// the latest one.
				intent.putExtra("USER_INTEGRAL", USER_INTEGRAL);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}

	private void initCoupons() {
		final ListView lvCoupons = (ListView) findViewById(R.id.listview);
		final GardaTraApplication application = (GardaTraApplication) getApplication();
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				IntegralMallResponse integralMall;
				try {
					integralMall = NetworkUtils.getIntegralHongs(application);
					// A null or not-ok response changes nothing: the label keeps the intent value
					// and the list stays empty.
					if (integralMall != null && integralMall.isOk()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TextView tvMyIntegral = (TextView) findViewById(R.id.my_integral);
								// The server points replace the intent value, on the label and
								// for the next screens.
								USER_INTEGRAL = integralMall.getPoints();
								tvMyIntegral.setText(String.valueOf(USER_INTEGRAL));
								
								final List<IntegralHong> hongList = integralMall.getHongs();
								// A null or empty coupon list leaves the adapter unset, so the
								// ListView shows no rows.
								if (hongList != null && !hongList.isEmpty()) {
									lvCoupons.setAdapter(new BaseAdapter() {
										@Override
										public int getCount() {
											return hongList.size();
										}
									
										@Override
										public Object getItem(int position) {
											// Returns the position rather than the coupon, and
											// getItemId does the same.
											return position;
										}

										@Override
										public long getItemId(int position) {
											return position;
										}

										@Override
										public View getView(final int position, View convertView, ViewGroup parent) {
											final IntegralHong hong = hongList.get(position);
											final HongHolder viewHolder;
											// A recycled row reuses the holder stored in its tag.
											// Only a newly inflated row looks up its child views.
											if (convertView != null) {
												viewHolder = (HongHolder)convertView.getTag();
											} else {
												convertView = LayoutInflater.from(IntegralActivity.this).inflate(R.layout.layout_integral_row, parent, false);
												viewHolder = new HongHolder();
												
												viewHolder.hongId = hong.getHongId();
												viewHolder.tvHongName = (TextView) convertView.findViewById(R.id.integral_name);
												viewHolder.tvHongIntegral = (TextView) convertView.findViewById(R.id.integral_number);
												viewHolder.btnExchange = convertView.findViewById(R.id.point_right);
												
												convertView.setTag(viewHolder);
											}
											// The (int) cast drops any fraction, so a money value
											// of 10.5 displays as 10.
											viewHolder.tvHongName.setText("¥" + (int) hong.getMoney() + " 现金券");
											viewHolder.tvHongIntegral.setText(hong.getPoints() + "积分");
											// The listener is replaced on every bind so that a
											// recycled row's button acts on the coupon now at this
											// position, not the one the row was first inflated
											// for.
											viewHolder.btnExchange.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(IntegralActivity.this, IntegralExchangeHongActivity.class);
													intent.putExtra("USER_INTEGRAL", USER_INTEGRAL);
													intent.putExtra("HONG_ID", hong.getHongId());
													// The name and price are sent as preformatted text
													// that the next screen shows as is, so they match
													// the row labels.
													intent.putExtra("HONG_NAME", "¥" + (int) hong.getMoney() + " 现金券");
													intent.putExtra("HONG_INTEGRAL", hong.getPoints() +"积分");
													startActivity(intent);
													overridePendingTransition(R.anim.right_in, R.anim.left_out);
												}
											});
											
											return convertView;
										}
									});
								}
							}
						});
					}
				} catch (Throwable e) {
					// Any throwable from the fetch on this thread is only logged. The screen keeps
					// the intent balance and an empty list.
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
	 * Per-row view cache kept in the row's tag, so getView skips findViewById when a row is
	 * reused.
	 */
	private class HongHolder {
		public long hongId;
		public TextView tvHongName;
		public TextView tvHongIntegral;
		private View btnExchange;
	}
}
