/*
 * Starts payment for an order that already exists and sends the user to PaySuccessActivity with
 * the outcome. The constructor fixes the order id and pay method that every result screen later
 * receives. toWechatPay fetches prepay data through NetworkUtils, saves the order id in
 * SharedPreferences and hands a PayReq to the WeChat client. It routes every UI step through
 * runOnUiThread, so it can be called from a worker thread, and no WeChat outcome comes back
 * through this class. toAliPay runs PayTask on a new thread and posts the raw result string to
 * mHandler, which reads the status code and opens the result screen.
 */
package com.gardatra.egou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.activity.PaySuccessActivity;
import com.gardatra.egou.activity.ShopcartSettleActivity;
import com.gardatra.egou.alipay.AlipayUtils;
import com.gardatra.egou.alipay.PayResult;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.WechatPayDataResponse;

public class ShopcartSettlePay {
	ShopcartSettleActivity activity;
	/**
	 * Sent as the ORDER_ID extra on every result screen the handler opens.
	 */
	private long CREATE_ORDER_ID; //已生成订单ID
	private int PAY_METHOD; //购物车支付方式
	/**
	 * Message.what tag that the pay thread sets and mHandler matches; no other value is acted on.
	 */
	static final int SDK_PAY_FLAG = 1;
	private WechatPayDataResponse wechatPayDataResponse;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construction must happen on a thread that has one. Results from the pay thread are delivered
	 * back on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the raw string returned by PayTask.pay; PayResult extracts the
					// status code from it.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 支付宝支付完成，直接跳转到支付成功界面
						Intent intent = new Intent(ShopcartSettlePay.this.activity, PaySuccessActivity.class);
						// Success and failure open the same PaySuccessActivity with the order id
						// and pay type; only the PAY_CANCEL extra tells them apart.
						intent.putExtra("ORDER_ID", ShopcartSettlePay.this.CREATE_ORDER_ID);
						intent.putExtra("PAY_TYPE", ShopcartSettlePay.this.PAY_METHOD);
						ShopcartSettlePay.this.activity.startActivity(intent);
						// Finishing the settle activity removes it from the back stack, so
						// pressing back on the result screen does not return to it.
						ShopcartSettlePay.this.activity.finish();
						ShopcartSettlePay.this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						return ;
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(ShopcartSettlePay.this.activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							// Any status other than 9000 or 8000, including an empty one, is
							// reported as a cancel.
							Toast.makeText(ShopcartSettlePay.this.activity, "取消支付", Toast.LENGTH_SHORT).show();
						}
						Intent intent = new Intent(ShopcartSettlePay.this.activity, PaySuccessActivity.class);
						intent.putExtra("ORDER_ID", ShopcartSettlePay.this.CREATE_ORDER_ID);
						intent.putExtra("PAY_TYPE", ShopcartSettlePay.this.PAY_METHOD);
						//表示从支付页面返回支付失败
						intent.putExtra("PAY_CANCEL", true);
						ShopcartSettlePay.this.activity.startActivity(intent);
						ShopcartSettlePay.this.activity.finish();
						ShopcartSettlePay.this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				}
				break;
				default:
					break;
			}
		};
	};

	/**
	 * @Title: ShopcartSettlePay
	 * @Description: 结算界面支付
	 * @param activity
	 * @param CREATE_ORDER_ID
	 * @param PAY_METHOD
	 */
	public ShopcartSettlePay(ShopcartSettleActivity activity, final long CREATE_ORDER_ID,
							 final int PAY_METHOD) {
		// Only stores references; no payment starts until toWechatPay or toAliPay is called.
		this.activity = activity;
		this.CREATE_ORDER_ID = CREATE_ORDER_ID;
		this.PAY_METHOD = PAY_METHOD;
	}



	/**
	 * 功能：微信支付 获取预支付数据并调起微信客户端
	 * */
	public void toWechatPay(final long orderId) {
		// The order id is saved before any network call, so it is stored even when fetching fails;
		// commit writes synchronously.
		SharedPreferences sp = activity.
				getSharedPreferences("WECHAT_PAY_ORDER", ShopcartSettleActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("WECHAT_PAY_ORDER_ID", orderId);
		editor.commit();

		// errMsg stays null only when a PayReq has been queued for the UI thread; every other
		// outcome ends in one toast below.
		String errMsg = null;
		try {
			GardaTraApplication application = (GardaTraApplication)this.activity.getApplication();
			// Kept in a field because the runnable posted below reads it later on the UI thread.
			wechatPayDataResponse = NetworkUtils.getWechatPayData(application, orderId);
			if (wechatPayDataResponse == null || !wechatPayDataResponse.isOk()) {
				errMsg = "获取订单支付数据失败";
			} else {
				//调用微信接口支付
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IWXAPI api = WXAPIFactory.createWXAPI(ShopcartSettlePay.this.activity, "WECHAT_APP_ID_PLACEHOLDER",false);
						api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
						// Without an installed client no request is sent and only a toast is
						// shown.
						if(api != null && api.isWXAppInstalled()) {
							PayReq req = new PayReq();
							req.appId = wechatPayDataResponse.getAppid();
							req.partnerId = wechatPayDataResponse.getPartnerId();
							req.prepayId = wechatPayDataResponse.getPrepay();
							req.packageValue = wechatPayDataResponse.getPackageName();
							req.nonceStr = wechatPayDataResponse.getNoncestr();
							req.timeStamp = wechatPayDataResponse.getTimeStamp();
							req.sign = wechatPayDataResponse.getSign();
							// sendReq only launches the client; the payment result does not return
							// through this method.
							api.sendReq(req);
						} else {
							Toast.makeText(ShopcartSettlePay.this.activity, "未检测到微信客户端", Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		} catch(Exception ex) {
			errMsg = "获取订单支付数据失败";
		}

		if (errMsg != null) {
			final String msg = errMsg;
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShopcartSettlePay.this.activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	/**
	 * 功能：支付宝支付
	 * */
	public void toAliPay(final String orderKey, final double price) {
		// 组织快捷支付请求数据
		final String payInfo = AlipayUtils.getPayInfo(orderKey, price);

		// PayTask.pay runs here off the calling thread, and its result reaches the activity only
		// through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// sendMessage queues the result onto the handler's thread, where SDK_PAY_FLAG
				// selects the branch that reads the status.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		// Returns immediately; the caller sees the outcome only through the screen that mHandler
		// opens.
		payThread.start();
	}
}
