/*
 * Lets the user exchange points for a chosen cash coupon. The coupon id, name and point price,
 * plus the user's points, come in as intent extras and are shown as they are. The quantity lives
 * only in the hong_num text view, which the plus and minus buttons rewrite and the exchange button
 * parses. Exchanging sends the id and quantity to NetworkUtils.exchangeHong off the UI thread and
 * maps its integer result to a toast, returning to IntegralActivity on success.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;

/**
 * 现金券兑换详情页
 */
public class IntegralExchangeHongActivity extends BaseActivity {
	
	private final String TAG = "ExchangeHongActivity";
	private int USER_INTEGRAL;
	private long HONG_ID;
	private String HONG_NAME;
	private String HONG_INTEGRAL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_hong);
		Intent intent = getIntent();
		// With no intent every field keeps its default, 0 for the numbers and null for the
		// strings, so an exchange would send HONG_ID 0.
		if(intent != null) {
			USER_INTEGRAL = intent.getIntExtra("USER_INTEGRAL", 0);
			HONG_ID = intent.getLongExtra("HONG_ID", 0);
			HONG_NAME = intent.getStringExtra("HONG_NAME");
			// The point price arrives as a string and is only displayed, never used in arithmetic.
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
		TextView tvMyIntegral = (TextView)findViewById(R.id.my_integral);
		tvMyIntegral.setText(String.valueOf(USER_INTEGRAL));
		Button btnExchangeLog = (Button)findViewById(R.id.exchange_log);
		btnExchangeLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralExchangeHongActivity.this, IntegralExchangeActivity.class);
				intent.putExtra("USER_INTEGRAL", USER_INTEGRAL);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		TextView tvHongName = (TextView)findViewById(R.id.integral_name);
		tvHongName.setText(HONG_NAME);
		TextView tvHongIntegral = (TextView)findViewById(R.id.integral_number);
		tvHongIntegral.setText(HONG_INTEGRAL);
	}
	
	/**
	 * 初始化增加或减少按钮
	 */
	private void initAddOrSubBtn() {
		ImageView btnAdd = (ImageView)findViewById(R.id.btn_add);
		ImageView btnSub = (ImageView)findViewById(R.id.btn_sub);
		final TextView tvNumber = (TextView)findViewById(R.id.hong_num);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count is parsed from the text on each tap, so the view must hold an integer;
				// there is no upper limit here.
				int hongNum = Integer.valueOf(tvNumber.getText().toString()) + 1;
				tvNumber.setText(String.valueOf(hongNum));
			}
		});
		
		btnSub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int hongNum = Integer.valueOf(tvNumber.getText().toString()) - 1;
				// Clamps at 1: text 1 gives 0 and is reset to 1, while 3 becomes 2.
				if(hongNum <= 0) {
					tvNumber.setText("1");
				} else {
					tvNumber.setText(String.valueOf(hongNum));
				}
			}
		});
	}
	
	/**
	 * 初始化兑换按钮
	 */
	private void initExchangeBtn() {
		Button btnExchange = (Button)findViewById(R.id.btn_exchange);
		final TextView tvNumber = (TextView)findViewById(R.id.hong_num);
		btnExchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Disabled before the request so a second tap cannot send another exchange. A
				// failed exchange makes it clickable again, so the user can retry.
				v.setClickable(false);
				// The quantity is read on the UI thread before the background task starts, since
				// the view is not read from the loading thread.
				final int hongNum = Integer.valueOf(tvNumber.getText().toString());
				final GardaTraApplication application = (GardaTraApplication) getApplication();
				runOnDataLoadingThread(new Runnable() {

					@Override
					public void run() {
						String msg = null;
						try {
							int result = NetworkUtils.exchangeHong(application, HONG_ID, hongNum);
							// Only 1 means success; -1, -2 and -3 have their own messages, and
							// every other value is reported as too few points.
							if(result == 1) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(IntegralExchangeHongActivity.this, "现金券兑换成功", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(IntegralExchangeHongActivity.this, IntegralActivity.class);
										// This intent carries no USER_INTEGRAL, so the new points
										// screen starts at 0 until its own request returns.
										// Finishing leaves the button disabled, as this page is
										// gone.
										startActivity(intent);
										overridePendingTransition(R.anim.right_in, R.anim.left_out);
										finish();
									}
								});
								// Returning skips the failure block below, which would otherwise
								// toast a message and re-enable the button.
								return;
							} else if(result == -1){
								msg = "兑换失败";
							} else if(result == -2){
								msg = "兑换失败, 现金券过期";
							} else if(result == -3) {
								msg = "兑换失败, 现金券数量不足";
							} else {
								msg = "兑换失败, 您的积分余额不足";
							}
						} catch (Throwable e) {
							Log.e(TAG, null, e);
							// Any Throwable from the call is shown to the user as a network
							// failure.
							msg = "兑换失败, 网络异常";
						}
						if(msg != null) {
							final String errorMsg = msg;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(IntegralExchangeHongActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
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
