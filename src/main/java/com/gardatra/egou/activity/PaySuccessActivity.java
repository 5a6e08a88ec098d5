/*
 * Shows the result of paying for an order. The order id, pay type and two flags are restored from
 * saved state or taken from the launching Intent. The order detail is then loaded through
 * NetworkUtils, and the order number and a pay-type label are filled in. When the wechat flag is
 * set, a separate task reads an order id kept in the WECHAT_PAY_ORDER preferences and asks
 * NetworkUtils for that pay result. Network work runs in runOnDataLoadingThread tasks, and every
 * view change is posted back with runOnUiThread.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.UserOrderViewResponse;

import java.io.IOException;

import org.json.JSONException;

public class PaySuccessActivity extends BaseActivity {

	private static String TAG = "PaySuccessActivity";
	private long ORDER_ID;
	private UserOrderViewResponse orderDetial;

	// 支付方式
	private int PAY_TYPE = 100;
	private boolean PAY_CANCEL = false;

	// 是微信支付
	private boolean WECAHT_PAY_RESULT = false;

	/** 前往首页继续购物 OnClickListener **/
	private View.OnClickListener goShoppingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PaySuccessActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	};

	/** 前往我的订单 OnClickListener **/
	private View.OnClickListener myOrdersOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PaySuccessActivity.this,
					UserOrderListActivityTwo.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	};

	@Override
	protected boolean useImageLoader() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);

		// A non-null bundle means the activity is being recreated, so the four values come from
		// onSaveInstanceState. Both paths use the same keys and the same defaults (0, 100, false,
		// false).
		if (savedInstanceState != null) {
			ORDER_ID = savedInstanceState.getLong("ORDER_ID", 0);
			PAY_TYPE = savedInstanceState.getInt("PAY_TYPE", 100);
			WECAHT_PAY_RESULT = savedInstanceState.getBoolean(
					"WECAHT_PAY_RESULT", false);
			PAY_CANCEL = savedInstanceState.getBoolean("PAY_CANCEL", false);
		} else {
			Intent intent = getIntent();
			ORDER_ID = intent.getLongExtra("ORDER_ID", 0);
			PAY_TYPE = intent.getIntExtra("PAY_TYPE", 100);
			WECAHT_PAY_RESULT = intent.getBooleanExtra("WECAHT_PAY_RESULT",
					false);
			PAY_CANCEL = intent.getBooleanExtra("PAY_CANCEL", false);
		}

		// This task and initContentView both use the ORDER_ID field. When the wechat flag is set,
		// this task replaces it with the id stored in preferences.
		wechatPayResult();

		initPayTitle();

		initContentView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that onCreate reads back, so a recreated screen shows the same order
		// and pay type.
		outState.putLong("ORDER_ID", ORDER_ID);
		outState.putInt("PAY_TYPE", PAY_TYPE);
		outState.putBoolean("WECAHT_PAY_RESULT", WECAHT_PAY_RESULT);
		outState.putBoolean("PAY_CANCEL", PAY_CANCEL);
	}

	private void initPayTitle() {
		// Only a cancelled payment changes the heading; otherwise the layout's own text stays.
		if (PAY_CANCEL) {
			TextView tvPayResult = (TextView) findViewById(R.id.pay_result);
			tvPayResult.setText("取消支付");
		}
	}

	private void wechatPayResult() {
		if (WECAHT_PAY_RESULT) {
			runOnDataLoadingThread(new Runnable() {

				@Override
				public void run() {
					try {
						SharedPreferences prefs = getSharedPreferences(
								"WECHAT_PAY_ORDER",
								MODE_PRIVATE);
						// Falls back to 0 when the key is absent.
						ORDER_ID = prefs.getLong(
								"WECHAT_PAY_ORDER_ID", 0);

						GardaTraApplication application = (GardaTraApplication) getApplication();
						NetworkUtils.getWechatPayResult(application, ORDER_ID);
					} catch (Exception ex) {
						// Failures here are only logged at debug level, and the order detail load
						// still goes ahead.
						Log.d(TAG, null, ex);
					}
				}

			});
		}
	}

	private void initContentView() {
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				String errMsg = null;
				try {
					GardaTraApplication application = (GardaTraApplication) getApplication();
					orderDetial = NetworkUtils.loadOrderDetail(application,
							ORDER_ID);
					// A null result gets exactly one retry; a second null ends in the no-data
					// toast.
					if (orderDetial == null) {
						orderDetial = NetworkUtils.loadOrderDetail(application,
								ORDER_ID);
					}
					if (orderDetial == null) {
						errMsg = "网络错误，无数据!";
					} else if (orderDetial.needLogin()) {
						// The session has lapsed. The user is logged out and sent to LoginActivity
						// with REDIRECT_TO set to order_pay_success, and this screen finishes. The
						// return skips the error toast.
						application.logout();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Intent intent = new Intent(
												PaySuccessActivity.this,
												LoginActivity.class);
										intent.putExtra("REDIRECT_TO",
												"order_pay_success");
										startActivity(intent);
										overridePendingTransition(
												R.anim.left_in, R.anim.left_out);
										finish();
									}
								});
							}
						});
						return;
					} else if (!orderDetial.isOk()) {
						errMsg = orderDetial.getMessage();
					} else {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TextView tvOrderKey = (TextView) findViewById(R.id.order_key);
								tvOrderKey.setText("订单号: "
										+ orderDetial.getOrderSn());

								TextView tvOrderPayType = (TextView) findViewById(R.id.order_pay_type);
								// PAY_TYPE 100 (also the default when nothing was passed), 11 and
								// 10 each pick a fixed label. Any other value leaves the layout's
								// text unchanged.
								if (PAY_TYPE == 100) {
									tvOrderPayType.setText("您的支付方式: 微信支付");
								} else if (PAY_TYPE == 11) {
									tvOrderPayType.setText("您的支付方式: 支付宝");
								} else if (PAY_TYPE == 10) {
									tvOrderPayType.setText("您的支付方式: 货到付款");
								}

								// The buttons get their listeners only after a successful load, so
								// they do nothing if loading failed.
								Button btnGoShopping = (Button) findViewById(R.id.go_shopping);
								btnGoShopping
										.setOnClickListener(goShoppingOnClickListener);

								Button btnMyOrders = (Button) findViewById(R.id.my_orders);
								btnMyOrders
										.setOnClickListener(myOrdersOnClickListener);

							}
						});
					}
				} catch (Throwable ex) {
					Log.e(TAG, null, ex);
					// IOException and every other throwable give the same network message; only
					// JSONException gets the server-response message.
					if (ex instanceof IOException) {
						errMsg = "网络错误";
					} else if (ex instanceof JSONException) {
						errMsg = "服务器响应错误";
					} else {
						errMsg = "网络错误";
					}

				}
				// errMsg stays null on success and on the login redirect, so a toast appears only
				// on the failure paths.
				if (errMsg != null) {
					final String toDisplayErrorMsg = errMsg;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(PaySuccessActivity.this,
									toDisplayErrorMsg, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key code, not only Back. It opens MainActivity, finishes this screen and
		// still passes the event to the superclass.
		Intent intent = new Intent(PaySuccessActivity.this,
				MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		return super.onKeyDown(keyCode, event);
	}

}
