/*
 * Shows the user's points mall: the point total arrives as an intent extra and is shown at once in
 * a text view and the sesame-style gauge. A background request then replaces it with the server's
 * figure and fills the coupon list. The views are looked up in initView and held in fields, so
 * initView must run before initCoupons hands its result to them. The exchange-log button opens
 * IntegralExchangeActivity with the intent's value, which the server response never overwrites.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.adatper.LvCouponsAdapter;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.IntegralHong;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.IntegralMallResponse;
import com.gardatra.egou.view.NewCreditSesameView;

import java.util.List;

public class IntegralActivity extends BaseActivity {
	
	private final String TAG = "IntegralActivity";
	private int USER_INTEGRAL;
	private NewCreditSesameView newCreditSesameView;
	private TextView tvMyIntegral;
	private Button btnExchangeLog;
	private ListView lvCoupons;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		Intent intent = getIntent();
		// A missing extra gives 0, so the screen starts at 0 until the request returns.
		USER_INTEGRAL = intent.getIntExtra("USER_INTEGRAL", 0);
		initBackBtn();
		initView();
		initCoupons();
	}
	
	public void initView() {
		newCreditSesameView = (NewCreditSesameView)findViewById(R.id.sesame_view);
		tvMyIntegral = (TextView)findViewById(R.id.my_integral);
		tvMyIntegral.setText(String.valueOf(USER_INTEGRAL));
		btnExchangeLog = (Button)findViewById(R.id.exchange_log);
		btnExchangeLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralActivity.this, IntegralExchangeActivity.class);
				intent.putExtra("USER_INTEGRAL", USER_INTEGRAL);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		lvCoupons = (ListView)findViewById(R.id.listview);
		// The gauge gets the same starting value as the text, so both agree before the server
		// reply.
		newCreditSesameView.setSesameValues(USER_INTEGRAL);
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
	
	/**
	 * 获取虚拟现金券
	 */
	private void  initCoupons() {
		final GardaTraApplication application= (GardaTraApplication)getApplication();
		// The request runs through runOnDataLoadingThread; only the runOnUiThread block below
		// touches views.
		runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				try {
					final IntegralMallResponse integralMall = NetworkUtils.getIntegralHongs(application);
					// A null or not-ok response leaves the intent's value on screen and the list
					// without an adapter.
					if(integralMall != null && integralMall.isOk()) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tvMyIntegral.setText(String.valueOf(integralMall.getPoints()));
								newCreditSesameView.setSesameValues(integralMall.getPoints());
								List<IntegralHong> hongList = integralMall.getHongs();
								// With no coupons no adapter is set, so the list shows nothing.
								if(hongList != null && !hongList.isEmpty()) {
									// The adapter gets the server's points shown above.
									LvCouponsAdapter lvadapter = new LvCouponsAdapter(hongList, IntegralActivity.this, integralMall.getPoints());
									lvCoupons.setAdapter(lvadapter);
								}
							}
						});
					}
				} catch (Throwable e) {
					// Any Throwable is only logged; the screen keeps its starting values.
					Log.e(TAG, null, e);
				}
			}
			
		});
	}
	
	@Override
	protected boolean useImageLoader() {
		return false;
	}
}
