/*
 * Lets the user pick a quantity of one cash coupon and exchange points for it. The coupon id,
 * name, price text and balance arrive as intent extras from IntegralActivity. The quantity lives
 * only as text in the hong_num view: the plus and minus buttons edit it, and the exchange button
 * parses it. NetworkUtils.exchangeHong runs through runOnDataLoadingThread. Result 1 opens
 * IntegralActivity and finishes this screen, and any other result shows a failure toast and
 * re-enables the button.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;

public class IntegralExchangeHongActivity extends BaseActivity {
	/**
	 * This field and the ones below are set once in onCreate. If the intent is null they keep
	 * their defaults of 0 and null.
	 */
	private int USER_INTEGRAL;
	
	private long HONG_ID;
	
	private String HONG_NAME;
	
	private String HONG_INTEGRAL;
	
	private final String TAG = "ExchangeHongActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the init calls below, since they all look up views in this layout.
		setContentView(R.layout.activity_exchange_hong);
		Intent intent = getIntent();
		if (intent != null) {
			USER_INTEGRAL = intent.getIntExtra("USER_INTEGRAL", 0);
			// Defaults to 0 when the extra is absent, and that value is sent to the server as is.
			HONG_ID = intent.getLongExtra("HONG_ID", 0);
			HONG_NAME = intent.getStringExtra("HONG_NAME");
			HONG_INTEGRAL = intent.getStringExtra("HONG_INTEGRAL");
		}
		
		initBackBtn();
		initContent();
		initAddOrSubBtn();
		initExchangeBtn();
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
	
	private void initContent() {
		TextView tvMyIntegral = (TextView) findViewById(R.id.my_integral);
		tvMyIntegral.setText(String.valueOf(USER_INTEGRAL));

		Button btnExchangeLog = (Button) findViewById(R.id.exchange_log);
		btnExchangeLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the balance received in the intent, not a refreshed one.
				Intent intent = new Intent(IntegralExchangeHongActivity.this, IntegralExchangeActivity.class);
				intent.putExtra("USER_INTEGRAL", USER_INTEGRAL);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		
		TextView tvHongName = (TextView) findViewById(R.id.integral_name);
		tvHongName.setText(HONG_NAME);
		
		TextView tvHongIntegral = (TextView) findViewById(R.id.integral_number);
		tvHongIntegral.setText(HONG_INTEGRAL);
	}
	
	private void initAddOrSubBtn() {
		ImageView btnAdd = (ImageView) findViewById(R.id.btn_add);
		ImageView btnSub = (ImageView) findViewById(R.id.btn_sub);
		
		final TextView tvNumber = (TextView) findViewById(R.id.hong_num);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity is parsed from the label on every click, so the layout's starting
				// text must be an integer. There is no upper bound: each tap adds one, taking 1 to
				// 2 and then 3.
				int hongNum = Integer.valueOf(tvNumber.getText().toString());
				hongNum = hongNum + 1;
				tvNumber.setText(String.valueOf(hongNum));
			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hongNum = Integer.valueOf(tvNumber.getText().toString());
				hongNum = hongNum - 1;
				// Sets the lower bound of 1: from 1, a minus tap gives 0, which is reset to 1.
				if (hongNum <= 0) {
					tvNumber.setText(String.valueOf(1));
				} else {
					tvNumber.setText(String.valueOf(hongNum));
				}
			}
		});
	}

	private void initExchangeBtn() {
		Button btnExchange = (Button) findViewById(R.id.btn_exchange);
		final TextView tvNumber = (TextView) findViewById(R.id.hong_num);
		
		btnExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Blocks repeat taps while the request runs. A failed exchange makes the button
				// clickable again.
				v.setClickable(false);
				// Read on the UI thread at tap time and held final, so the background runnable
				// sends the quantity shown when the user tapped.
				final int hongNum = Integer.valueOf(tvNumber.getText().toString());
				final GardaTraApplication application = (GardaTraApplication) getApplication();
				runOnDataLoadingThread(new Runnable() {
					@Override
					public void run() {
						String msg;
						try {
							int result = NetworkUtils.exchangeHong(application, HONG_ID, hongNum);
							// Result codes: 1 means success, and -1, -2 and -3 have their own
							// messages. Any other value, such as 0 or 2, falls into the last
							// branch.
							if (1 == result) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(IntegralExchangeHongActivity.this, "现金券兑换成功", Toast.LENGTH_SHORT).show();
										// The new IntegralActivity gets no USER_INTEGRAL extra, so
										// it shows 0 until its own fetch returns the server
										// points.
										Intent intent = new Intent(IntegralExchangeHongActivity.this,
												IntegralActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.right_in, R.anim.left_out);
										finish();
									}
								});
								// Skips the error toast, and the button stays unclickable while
								// this screen finishes.
								return;
							} else if (-1 == result) {
								msg = "兑换失败";
							} else if (-2 == result) {
								msg = "兑换失败, 现金券过期";
							} else if (-3 == result) {
								msg = "兑换失败, 现金券数量不足";
							} else {
								msg = "兑换失败, 您的积分余额不足";
							}
						} catch (Throwable t) {
							Log.e(TAG, null, t);
							msg = "兑换失败, 网络异常";
						}
						// Every path that reaches here has set msg, in one of the failure branches
						// or in the catch.
						if (msg != null) {
							final String errorMsg = msg;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(IntegralExchangeHongActivity.this, errorMsg, Toast.LENGTH_SHORT)
											.show();
									// Posted on the UI thread together with the toast, so a failed
									// exchange can be retried.
									v.setClickable(true);
								}
							});
						}
					}
				});
			}
		});
	}
	
	@Override
	protected boolean useImageLoader() {
		return false;
	}
}
