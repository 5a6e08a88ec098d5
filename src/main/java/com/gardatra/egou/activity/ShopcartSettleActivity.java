/*
 * Drives the cart checkout screen: it asks the server to settle the selected cart entries, shows
 * the address, delivery time, fees, coupon and pay options, then creates the order and hands off
 * to WeChat or Alipay. Network calls go through runOnDataLoadingThread, and view changes are
 * posted back with runOnUiThread. The background work writes fields such as settlementResponse,
 * TO_USE_ADDRESS and TOTAL_COST, which the click handlers read later. The address and coupon
 * pickers both return through onActivityResult with request code 1. Submitting needs a loaded
 * settlement, because the delivery time text is built from its day labels.
 */
package com.gardatra.egou.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.R;
import com.gardatra.egou.alipay.AlipayUtils;
import com.gardatra.egou.alipay.PayResult;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.UserAddress;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.CreateOrderResponse;
import com.gardatra.egou.response.ShopcartSettlementResponse;
import com.gardatra.egou.response.UserAddressViewResponse;
import com.gardatra.egou.response.WechatPayDataResponse;
import com.gardatra.egou.view.MyListView;
import com.gardatra.egou.wdget.SendTimeSelectListener;
import com.gardatra.egou.wdget.SendTimeSelectorPopupWindow;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;

/**
 * 购物车结算确认页面
 */
public class ShopcartSettleActivity extends BaseActivity {

	/**
	 * 要结算的cartEntry ids
	 */
	private long[] SELECTED_RECIDS;
	private final String TAG = "ShopcartSettleActivity";
	/**
	 * Coupon id sent with both the settlement request and the order request. It stays 0 until a
	 * saved state or the coupon screen supplies one.
	 */
	private long TO_USE_HONGID;
	private ShopcartSettlementResponse settlementResponse;
	/**
	 * Address id sent with the order. A value of 0 or below blocks submission, and onResume sets
	 * it to -1 when the server rejects the stored address.
	 */
	private long TO_USE_ADDRESS;
	/**
	 * Set only after a successful settlement. At submit time, TOTAL_COST minus useHongMoney
	 * decides between skipping payment and calling a payment SDK.
	 */
	private double TOTAL_COST;
	private String ORDER_REMARK;
	private String SHIPPING_TIME;
	/**
	 * Pay code: 100 for the iv_select_weixinpay view, 11 for iv_select_zhifubaopay and 10 for
	 * iv_select_huodaofukuan. The same codes go into the order request and the success screen
	 * extras.
	 */
	private int PAY_METHOD = 100;
	private SendTimeSelectorPopupWindow sendTimeSelectorPopupWindow;
	/**
	 * The submit handler compares this label with "今天" and "明天" to pick the settlement's time1,
	 * time2 or time3. The popup listener replaces it.
	 */
	private String selectCurrentDay = "今天";
	private String selectCurrentTime = "闪电送, 60分钟达";
	/**
	 * Always prints two decimals with thousands grouping: 1234.5 becomes "1,234.50" and 0 becomes
	 * "0.00".
	 */
	private DecimalFormat numberFormat = new DecimalFormat("###,##0.00");


	/**
	 * Amount returned by the coupon screen. It is subtracted from TOTAL_COST locally, and the
	 * result is clamped at zero for display.
	 */
	private double useHongMoney;
	/**
	 * Remembered when payment starts, so the Alipay result handler can pass it to the success
	 * screen.
	 */
	private long CREATE_ORDER_ID;
	/**
	 * Kept in a field because the UI-thread runnable that builds the WeChat PayReq reads it after
	 * the background fetch.
	 */
	private WechatPayDataResponse wechatPayDataResponse;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcart_settle);

		// Saved state comes first, so a recreated screen keeps its coupon and pay choice instead
		// of reverting to the intent's defaults.
		if (savedInstanceState != null) {
			SELECTED_RECIDS = savedInstanceState.getLongArray("REC_IDS");
			TO_USE_HONGID = savedInstanceState.getLong("TO_USE_HONGID");
			PAY_METHOD = savedInstanceState.getInt("PAY_METHOD", 100);
		}
		// The intent extra is used when there was no saved state or it held no id array.
		if (SELECTED_RECIDS == null) {
			SELECTED_RECIDS = getIntent().getLongArrayExtra("REC_IDS");
		}
		// A stored 0 matches none of the pay views, so it is mapped back to the WeChat default of
		// 100.
		if (PAY_METHOD == 0) {
			PAY_METHOD = 100;
		}
		initSendTimeView();
		initCtrl();
		initBackBtn();
		// This returns at once. renderPage runs later on the UI thread, after the listeners below
		// are already attached.
		refreshData();
		initSelectSendTime();
		initSelectAddress();
		initSubmitOrder();
	}

	/**
	 * Builds the delivery-time popup once for reuse. Its listener changes the stored day and time
	 * only when the popup reports ok, so a cancel keeps the previous choice.
	 */
	protected void initSendTimeView() {

		final TextView tvReceiveTime = (TextView) findViewById(R.id.tv_revice_time);

		sendTimeSelectorPopupWindow = new SendTimeSelectorPopupWindow(this);
		sendTimeSelectorPopupWindow
				.setTimeSelectListener(new SendTimeSelectListener() {

					@Override
					public void selected(boolean ok, String currentDay,
							String currentTime) {
						if (ok) {
							selectCurrentDay = currentDay;
							selectCurrentTime = currentTime;
							// The label becomes day, a space, then time, for example "今天 闪电送,
							// 60分钟达".
							tvReceiveTime.setText(new StringBuilder(
									selectCurrentDay).append(" ").append(
									selectCurrentTime).toString());
						}
					}
				});
	}

	/**
	 * Sets the title and attaches one shared listener to all three pay icons.
	 */
	private void initCtrl() {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("确认订单");
		findViewById(R.id.iv_select_huodaofukuan).setOnClickListener(
				payMethodClickListener);
		findViewById(R.id.iv_select_weixinpay).setOnClickListener(
				payMethodClickListener);
		findViewById(R.id.iv_select_zhifubaopay).setOnClickListener(
				payMethodClickListener);
	}

	/**
	 * Keeps the pay choice exclusive: each branch sets PAY_METHOD and marks only the tapped icon
	 * as selected. Taps on any other view change nothing.
	 */
	private final OnClickListener payMethodClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_select_weixinpay) {
				PAY_METHOD = 100;
				v.setSelected(true);
				findViewById(R.id.iv_select_zhifubaopay).setSelected(false);
				findViewById(R.id.iv_select_huodaofukuan).setSelected(false);
			} else if (id == R.id.iv_select_zhifubaopay) {
				PAY_METHOD = 11;
				v.setSelected(true);
				findViewById(R.id.iv_select_weixinpay).setSelected(false);
				findViewById(R.id.iv_select_huodaofukuan).setSelected(false);
			} else if (id == R.id.iv_select_huodaofukuan) {
				PAY_METHOD = 10;
				v.setSelected(true);
				findViewById(R.id.iv_select_weixinpay).setSelected(false);
				findViewById(R.id.iv_select_zhifubaopay).setSelected(false);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The check is skipped until a settlement or the address picker has set a positive id. It
		// reruns on every return to this screen, because the stored address may have been deleted
		// meanwhile.
		if (TO_USE_ADDRESS > 0) {
			// 检查该地址是否有效, 有可能使用了一个被删除了的地址
			runOnDataLoadingThread(new Runnable() {

				@Override
				public void run() {
					GardaTraApplication app = (GardaTraApplication) getApplication();
					try {
						UserAddressViewResponse response = NetworkUtils
								.loadUserAddressDetial(app, TO_USE_ADDRESS);
						if (!response.isOk()) {
							// Setting -1 makes the submit handler refuse the order until a new
							// address is chosen. A thrown exception leaves the id unchanged.
							TO_USE_ADDRESS = -1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									TextView tvAddress = (TextView) findViewById(R.id.tv_empty_text);
									tvAddress.setTextColor(Color
											.parseColor("#cdcdcd"));
									tvAddress.setText("请完善您的收货地址");
								}
							});
						}
					} catch (Exception e) {

					}
				}
			});
		}
	}

	/**
	 * Loads the settlement for SELECTED_RECIDS and TO_USE_HONGID on the data thread. The outcome
	 * is a login redirect, a render of the page, or a toast with an error text.
	 */
	private void refreshData() {
		runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				String errMsg = null;
				try {
					GardaTraApplication app = (GardaTraApplication) getApplication();
					settlementResponse = NetworkUtils.settleShopcart(app,
							SELECTED_RECIDS, TO_USE_HONGID);
					// A second request is made only when the first returns null. A thrown
					// exception goes straight to the catch block.
					if(settlementResponse==null){
						settlementResponse = NetworkUtils.settleShopcart(app,
								SELECTED_RECIDS, TO_USE_HONGID);
					}
					if (settlementResponse == null) {
						errMsg = "网络错误，无任何数据返回";
					} else {
						// The session has expired, so the user is logged out and sent to the login
						// screen with REDIRECT_TO "shopcart", and this screen finishes.
						if (settlementResponse.needLogin()) {
							app.logout();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(
											ShopcartSettleActivity.this,
											LoginActivity.class);
									intent.putExtra(
											"REDIRECT_TO",
											"shopcart");
									startActivity(intent);
									overridePendingTransition(R.anim.right_in,
											R.anim.left_out);
									finish();
								}
							});
							// Returning here skips the toast below, since errMsg is still null.
							return;
						}
						if (settlementResponse.isOk()) {
							final ShopcartSettlementResponse toDisplayResponse = settlementResponse;
							// 获取默认的收货地址
							if (toDisplayResponse.getAddress() != null) {
								// The server's default address becomes the one submitted, unless
								// the address picker or onResume changes it later.
								TO_USE_ADDRESS = toDisplayResponse.getAddress()
										.getId();
							}
							// Goods amount before any coupon. It is passed to the coupon screen
							// and used as the base for the coupon arithmetic.
							TOTAL_COST = toDisplayResponse.getGoodsAmount();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									renderPage(toDisplayResponse);
								}
							});
						} else {
							errMsg = settlementResponse.getMessage();
						}
					}
				} catch (Throwable e) {
					// Only JSONException gets its own text. IOException and every other throwable
					// show the same network message.
					Log.e(TAG, null, e);
					if (e instanceof IOException) {
						errMsg = "网络错误";
					} else if (e instanceof JSONException) {
						errMsg = "服务器响应错误";
					} else {
						errMsg = "网络错误";
					}
				}
				if (errMsg != null) {
					final String toDisplayMessage = errMsg;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ShopcartSettleActivity.this,
									toDisplayMessage, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		});
	}

	/**
	 * Runs on the UI thread with a successful settlement. It fills the address, delivery, fee,
	 * coupon, pay choice, item list and totals from that response.
	 */
	private void renderPage(ShopcartSettlementResponse response) {

		TextView tvAddress = (TextView) findViewById(R.id.tv_empty_text);
		if (response.getAddress() == null) {
			tvAddress.setTextColor(Color.parseColor("#cdcdcd"));
			tvAddress.setText("请完善您的收货地址");
		} else {
			// 设定地址
			UserAddress userAddress = response.getAddress();

			// A consignee that is null or the literal string "null" counts as missing. In that
			// case none of the address views are written, and they keep their layout text.
			if (userAddress != null && userAddress.getConsignee() != null && !"null".equals(userAddress.getConsignee())) {

				tvAddress.setTextColor(Color.parseColor("#333333"));

				System.out
						.println(userAddress.getConsignee() + "userAddress.getConsignee()");
				System.out
						.println(userAddress.getTel() + "userAddress.getTel()");
				System.out
						.println(userAddress.getProvince() + "userAddress.getProvince()");
				System.out.println(userAddress.getCity() + "userAddress.getCity()");
				System.out.println(userAddress.getDistrict() + "userAddress.getDistrict()");
				System.out.println(userAddress.getAddress() + "userAddress.getAddress()");
				// Fills both the separate name, tel and address rows and the combined tvAddress
				// block below.
				StringBuilder name=new StringBuilder("姓名").append("  ").append(userAddress.getConsignee());

				TextView tv_name=(TextView)findViewById(R.id.name);

				tv_name.setText(name);

				StringBuilder tel=new StringBuilder("电话").append("  ").append(userAddress.getTel());

				TextView tv_tel=(TextView)findViewById(R.id.tel);

				tv_tel.setText(tel);

				StringBuilder address=new StringBuilder("地址").append("  ").append(userAddress.getProvince())
						.append(userAddress.getCity())
						.append(userAddress.getDistrict())
						.append(userAddress.getAddress());

				TextView tv_address=(TextView)findViewById(R.id.address);

				tv_address.setText(address);

				// 收件人 + 电话
				// 地址 +门牌号
				StringBuilder text = new StringBuilder(userAddress.getConsignee())
						.append("  ").append(userAddress.getTel());
				// The combined block has two lines: consignee and tel, then province, city,
				// district and street joined with no separator.
				text.append('\n');
				text.append(userAddress.getProvince()).append(userAddress.getCity())
						.append(userAddress.getDistrict())
						.append(userAddress.getAddress());
				tvAddress.setText(text.toString());
			}
		}
		// 收货时间

		TextView tvReceiveTime = (TextView) findViewById(R.id.tv_revice_time);
		// Shipping codes 1 to 5 map to fixed texts and override any label the time popup set
		// earlier. Any other code leaves the current text alone.
		if(response.getShipping() == 1){
			tvReceiveTime.setText("闪电送60分钟到达");
		}else if(response.getShipping() == 2){
			tvReceiveTime.setText("闪电送90分钟到达");
		}else if(response.getShipping() == 3){
			tvReceiveTime.setText("闪电送2小时到达");
		}else if(response.getShipping() == 4){
			tvReceiveTime.setText("闪电送次日到达");
		}else if(response.getShipping() == 5){
			tvReceiveTime.setText("明天 6:00 到 6:30");
		}

		TextView tvShippingAll = (TextView)findViewById(R.id.shipping_all);
		// A shippingAll of 0 shows free shipping. Any other value shows the formatted shippingFee
		// as the shortfall, so 5 gives "还差5.00元免运费".
		if(response.getShippingAll()==0){
			tvShippingAll.setText("免运费");
		}else{
			tvShippingAll.setText("还差"+numberFormat.format(response.getShippingFee())+"元免运费");
		}


		TextView tvHong = (TextView) findViewById(R.id.tv_hong);
		// The coupon row gets a click listener only when shipping is 1. For other codes, tapping
		// it does nothing.
		if ( response.getShipping()!= 1 ) {
			tvHong.setText("不可使用优惠券");
		} else {
			// 使用优惠券
			tvHong.setText("选择使用优惠券");
			tvHong.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到选择红币界面
					Intent intent = new Intent(ShopcartSettleActivity.this,
							HongActivity.class);
					// The coupon screen receives the current goods amount and coupon id, and
					// replies with result code 222.
					intent.putExtra("TOTAL_COST", TOTAL_COST);
					intent.putExtra("SHOULD_RETURN", true);
					intent.putExtra("TO_USE_HONGID", TO_USE_HONGID);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
		}
		// 配送方式不是1时去掉货到付款一项
		if (response.getShipping() != 1) {
			findViewById(R.id.huodaofukuan).setVisibility(View.GONE);
		}
		// 根据情况设定选中项
		if (PAY_METHOD == 100) {
			findViewById(R.id.iv_select_weixinpay).setSelected(true);
			findViewById(R.id.iv_select_zhifubaopay).setSelected(false);
			findViewById(R.id.iv_select_huodaofukuan).setSelected(false);
		} else if (PAY_METHOD == 11) {
			findViewById(R.id.iv_select_zhifubaopay).setSelected(true);
			findViewById(R.id.iv_select_weixinpay).setSelected(false);
			findViewById(R.id.iv_select_huodaofukuan).setSelected(false);
		} else if (PAY_METHOD == 10) {
			findViewById(R.id.iv_select_zhifubaopay).setSelected(false);
			findViewById(R.id.iv_select_weixinpay).setSelected(false);
			findViewById(R.id.iv_select_huodaofukuan).setSelected(true);
		}

		// 购物车项目列表
		
		MyListView listView = (MyListView) findViewById(R.id.listview);
		// A null entry array hides the list entirely. An empty array shows an empty list.
		if (response.getCartEntries() != null) {
			ListEntryAdapter adapter = new ListEntryAdapter(
					response.getCartEntries());
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
		}

		// 购物价钱
		TextView tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
		// The price is concatenated as a raw double rather than through numberFormat, so 12.5
		// shows as "￥12.5".
		tvGoodsPrice.setText("￥" + response.getNewPrice());

		// 运费
		TextView tvShippingFee = (TextView) findViewById(R.id.tv_shipping_fee);
		// A fee of zero or below shows as free. Otherwise the raw double is shown.
		if (response.getShippingAll() <= 0)
			tvShippingFee.setText("免运费");
		else
			tvShippingFee.setText("￥" + response.getShippingAll());

		// 优惠
		TextView tvHongPrice = (TextView) findViewById(R.id.tv_hong_price);
		// With no coupon, or a coupon amount of zero or below, the discount row shows "无".
		if (response.getHong() == null || response.getHong().getMoney() <= 0) {
			tvHongPrice.setText("无");
		} else {
			if (response.getHong() != null) {
				tvHongPrice.setText("－￥" + response.getHong().getMoney());
			}
		}

		// 实付款
		TextView tvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
		tvNeedPay.setText("￥" + response.getGoodsAmount());

		// 此次消费合计省
		TextView tvSummary = (TextView) findViewById(R.id.tv_summary);
		tvSummary.setText("此次消费总已节省：￥" + response.getJieshengAll() + "元");

		TextView tvMoneyEcho = (TextView) findViewById(R.id.tv_money_echo);
		// Subtracts any coupon already picked and clamps at zero: 20 minus 25 shows "应付金额：￥0.0元".
		// This is unformatted, unlike priceChangedForUsedHong.
		double tempTotalCost = response.getGoodsAmount() - useHongMoney;
		if(tempTotalCost < 0){
			tempTotalCost = 0;
		}
		tvMoneyEcho.setText(new StringBuilder("应付金额：￥")
		.append(tempTotalCost)
		.append("元").toString());
		
		TextView tvJieShengAll = (TextView)findViewById(R.id.tv_jiesheng_all);
		tvJieShengAll.setText("已优惠：￥" + response.getJieshengAll()+"元");
	}

	/**
	 * Any open soft keyboard is hidden before the popup appears.
	 */
	private void initSelectSendTime() {
		LinearLayout lySelectTime = (LinearLayout) findViewById(R.id.select_revice_time);

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		lySelectTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				sendTimeSelectorPopupWindow.show();
			}
		});
	}

	/**
	 * Validation on the UI thread checks for an address, then for a loaded settlement. Then it
	 * reads the remark, builds SHIPPING_TIME and sends the order on the data thread.
	 */
	private void initSubmitOrder() {
		TextView btnSubmit = (TextView) findViewById(R.id.tv_submit);
		// 提交订单
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TO_USE_ADDRESS <= 0) {
					Toast.makeText(ShopcartSettleActivity.this, "请添加收货地址",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The delivery days come from the settlement, which is null when its load failed.
				if (settlementResponse == null) {
					Toast.makeText(ShopcartSettleActivity.this, "网络错误，订单提交失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				EditText etRemark = (EditText) findViewById(R.id.tv_comment);
				ORDER_REMARK = etRemark.getText().toString();
				// 送货时间
				if ("今天".equals(selectCurrentDay)) {
					SHIPPING_TIME = settlementResponse.getTime1() + "  "
							+ selectCurrentTime;
				} else if ("明天".equals(selectCurrentDay)) {
					SHIPPING_TIME = settlementResponse.getTime2() + "  "
							+ selectCurrentTime;
				} else {
					SHIPPING_TIME = settlementResponse.getTime3() + "  "
							+ selectCurrentTime;
				}
				
				runOnDataLoadingThread(new Runnable() {

					@Override
					public void run() {
						String errMsg = null;
						try {
							GardaTraApplication app = (GardaTraApplication) getApplication();

							// Every argument is read from fields at send time, so a change made
							// while the request runs is not included.
							CreateOrderResponse response = NetworkUtils.createOrderResponse(app, SELECTED_RECIDS, TO_USE_HONGID, TO_USE_ADDRESS, ORDER_REMARK, SHIPPING_TIME, PAY_METHOD);
							if (response == null) {
								errMsg = "网络错误，订单提交失败";
							} else {
								// The user is logged out and sent to login. Unlike refreshData,
								// this screen is not finished here.
								if (response.needLogin()) {
									app.logout();
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent(ShopcartSettleActivity.this,
													LoginActivity.class);
											intent.putExtra(
													"REDIRECT_TO",
													"shopcart");
											startActivity(intent);
											overridePendingTransition(R.anim.right_in,
													R.anim.left_out);
										}
									});
									return;
								}
								if (response.isOk()) { // 如果使用代金卷后实际支付金额为0 转到支付成功界面 否则调用支付宝或者微信
									// The payable amount is worked out locally. For example,
									// TOTAL_COST 30 with useHongMoney 30 gives 0, which skips
									// payment and opens the success screen with the new order id.
									if((TOTAL_COST - useHongMoney) <= 0){
										Intent intent = new Intent(ShopcartSettleActivity.this,PaySuccessActivity.class);
										Bundle bundle = new Bundle();
										bundle.putLong("ORDER_ID", response.getOrderId());
										bundle.putInt("PAY_TYPE", PAY_METHOD);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
										overridePendingTransition(R.anim.right_in, R.anim.left_out);
									}else{
										// Stored before either SDK is called, because the Alipay
										// result handler reads it later.
										CREATE_ORDER_ID = response.getOrderId();
										// PAY_METHOD 10 matches neither branch, so for that choice
										// no payment screen opens and no message is shown.
										if (PAY_METHOD == 100) {
											toWechatPay(response.getOrderId());
										} else if (PAY_METHOD == 11) {
											toAliPay(String.valueOf(response.getOrderId()),TOTAL_COST - useHongMoney);
										}
									}

								} else if(response.getFlag() == 2){
									Intent intent = new Intent(ShopcartSettleActivity.this,PaySuccessActivity.class);
									Bundle bundle = new Bundle();
									bundle.putLong("ORDER_ID", response.getOrderId());
									bundle.putInt("PAY_TYPE", PAY_METHOD);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.right_in, R.anim.left_out);
								}else if(response.getFlag() == -1){
									errMsg= "商品数量超出限购数量";
								} else if (response.getFlag() == -2) {
									errMsg = "该订单不满足代金券使用条件  ";
								} else {
									errMsg = response.getMessage();
								}
							}
						} catch (Throwable e) {
							Log.e(TAG, null, e);
							if (e instanceof IOException) {
								errMsg = "网络错误";
							} else if (e instanceof JSONException) {
								errMsg = "服务器响应错误";
							} else {
								errMsg = "网络错误";
							}
						}
						if (errMsg != null) {
							final String toDisplayMessage = errMsg;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(ShopcartSettleActivity.this,
											toDisplayMessage, Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				});

			}
		});
	}

	/**
	 * Opens the address list with the current id. A pick comes back with result code 333.
	 */
	private void initSelectAddress() {
		RelativeLayout addressBtn = (RelativeLayout) findViewById(R.id.select_address);
		addressBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入地址列表页面
				Intent intent = new Intent(ShopcartSettleActivity.this,
						UserAddressListActivity.class);
				intent.putExtra("TO_USE_ADDRESS", TO_USE_ADDRESS);
				intent.putExtra("SHOULD_RETURN", true);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pickers use request code 1, so the result code tells them apart: 333 for an
		// address, 222 for a coupon.
		if (requestCode == 1) {
			if (resultCode == 333) {
				// 收获地址信息
				TO_USE_ADDRESS = data.getLongExtra("TO_USE_ADDRESS",
						TO_USE_ADDRESS);
				String receiverName = data.getStringExtra("USER_NAME");
				String receiverMobile = data.getStringExtra("USER_MOBILE");
				String receiverAddress = data
						.getStringExtra("TO_USE_ADDRESS_STR");
				if (TO_USE_ADDRESS > 0) {
					TextView tvAddress = (TextView) findViewById(R.id.tv_empty_text);
					tvAddress.setTextColor(Color.parseColor("#333333"));
					StringBuilder text = new StringBuilder(receiverName)
							.append("  ").append(receiverMobile);
					text.append('\n');
					text.append(receiverAddress);
					tvAddress.setText(text.toString());
				}
			} else if (resultCode == 222) {
				// 使用红币
				TO_USE_HONGID = (data.getLongExtra("TO_USE_HONGID", 0L));
				useHongMoney = (data.getDoubleExtra("USE_HONG_MONEY", 0.0));
				if (useHongMoney> 0) {

					// 改变控件的显示
					priceChangedForUsedHong(useHongMoney);
				}
			}
		}
	}

	/**
	 * Recomputes the coupon-related labels locally from TOTAL_COST and settlementResponse, which
	 * must already be loaded. With TOTAL_COST 50, hongi 8 and jieshengAll 3, it shows
	 * "应付金额：￥42.00元", "42.00" and savings of 11.0.
	 */
	private void priceChangedForUsedHong(double hongi) {
		// 使用的预申请优惠卷改为hongi
		TextView tvHongMoney = (TextView) findViewById(R.id.tv_hong);
		tvHongMoney.setText("-￥" + hongi);
		// 优惠 +hongi
		TextView tvHongPrice = (TextView) findViewById(R.id.tv_hong_price);
		tvHongPrice.setText("－￥" + hongi);
		// 已优惠+hongi

		TextView tvJieShengAll = (TextView)findViewById(R.id.tv_jiesheng_all);
		tvJieShengAll.setText("已优惠：￥" + (settlementResponse.getJieshengAll()+hongi)+"元");

		TextView tvMoneyEcho = (TextView)findViewById(R.id.tv_money_echo);
		double tempTotalCost = TOTAL_COST - hongi;
		if(tempTotalCost < 0){
			tempTotalCost = 0;
		}
		tvMoneyEcho.setText("应付金额：￥" + numberFormat.format(tempTotalCost)+"元");

		TextView tvNeedPay = (TextView)findViewById(R.id.tv_need_pay);
		tvNeedPay.setText(numberFormat.format(tempTotalCost));

		TextView tvSummary = (TextView) findViewById(R.id.tv_summary);
		tvSummary.setText("此次消费总已节省：￥" + (settlementResponse.getJieshengAll()
				+ hongi) + "元");


	}

	@Override
	protected boolean useImageLoader() {
		return false;
	}

	/**
	 * Shows each settled cart entry as one row. getItem and getItemId both return the position,
	 * not the entry.
	 */
	private class ListEntryAdapter extends BaseAdapter {

		private ShopcartSettlementResponse.CartEntry[] entries;

		ListEntryAdapter(ShopcartSettlementResponse.CartEntry[] entries) {
			this.entries = entries;
		}

		@Override
		public int getCount() {
			return entries == null ? 0 : entries.length;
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
			ListEntryViewHolder viewHoler = null;
			// A recycled row reuses its cached holder. The strike-through flag is set only once,
			// when the row is inflated.
			if (convertView != null){
				viewHoler = (ListEntryViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ShopcartSettleActivity.this)
						.inflate(R.layout.layout_shopcart_settle_row, parent,
								false);
				viewHoler = new ListEntryViewHolder();
				viewHoler.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHoler.tvPrice= (TextView) convertView.findViewById(R.id.tv_shop_price);
				viewHoler.icGoods = (ImageView) convertView
						.findViewById(R.id.ic);
				viewHoler.tvMarketPrice = (TextView) convertView
						.findViewById(R.id.tv_market_price);
				// 删除线
				viewHoler.tvMarketPrice.setPaintFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				viewHoler.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);

				convertView.setTag(viewHoler);
			}

			// The image URL is a fixed host followed by the entry's original_img path.
			ShopcartSettlementResponse.CartEntry entry = entries[position];
			// 加载图片
			ImageLoader.getInstance().displayImage(
					"http://www.shop.example"
							+ entry.getOriginal_img(),
					viewHoler.icGoods, imageOptions);
			viewHoler.tvTitle.setText(entry.getGoodsName());
			viewHoler.tvMarketPrice.setText("￥"
					+ String.valueOf(entry.getMarketPrice()));
			viewHoler.tvPrice.setText("￥"
					+ String.valueOf(entry.getGoodsPrice()));
			viewHoler.tvNumber.setText("数量："
					+ String.valueOf(entry.getGoodsNumber()));
			return convertView;
		}

	}

	/**
	 * Holds one row's child views, so getView skips repeated findViewById calls.
	 */
	private class ListEntryViewHolder {
		public TextView tvTitle;
		public TextView tvMarketPrice;
		public TextView tvPrice;
		public TextView tvNumber;
		public ImageView icGoods;
	}



	/**
	 * 前往微信支付
	 */
	private void toWechatPay(long orderId) {
		// 记录微信支付的订单号
		SharedPreferences sp = ShopcartSettleActivity.this
				.getSharedPreferences("WECHAT_PAY_ORDER",
						Context.MODE_PRIVATE);
		// The order id is written synchronously with commit under WECHAT_PAY_ORDER_ID, before the
		// pay data is fetched. It is therefore stored even when that fetch fails.
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("WECHAT_PAY_ORDER_ID", orderId);
		editor.commit();

		// 前往支付
		String errMsg = null;
		try {
			GardaTraApplication app = (GardaTraApplication) getApplication();
			// This runs on the data thread of the submit handler, so the blocking fetch happens
			// here. Only the SDK call is posted to the UI thread.
			wechatPayDataResponse = NetworkUtils.getWechatPayData(app,
					orderId);
			if (wechatPayDataResponse == null
					|| !wechatPayDataResponse.isOk()) {
				errMsg = "获取订单支付数据失败";
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						IWXAPI api = WXAPIFactory.createWXAPI(
								ShopcartSettleActivity.this,
								"YOUR_WECHAT_APP_ID", false);
						api.registerApp("YOUR_WECHAT_APP_ID");
						// Without an installed WeChat client, the user gets a toast and no request
						// is sent.
						if (api == null || !api.isWXAppInstalled()) {
							Toast.makeText(ShopcartSettleActivity.this,
									"未检测到微信客户端", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						// Every PayReq field, including the signature, is copied unchanged from
						// the server's pay data.
						PayReq req = new PayReq();
						req.appId = wechatPayDataResponse.getAppid();
						req.partnerId = wechatPayDataResponse
								.getPartnerId();
						req.prepayId = wechatPayDataResponse.getPrepay();
						req.packageValue = wechatPayDataResponse
								.getPackageName();
						req.nonceStr = wechatPayDataResponse.getNoncestr();
						req.timeStamp = wechatPayDataResponse
								.getTimeStamp();
						req.sign = wechatPayDataResponse.getSign();
						api.sendReq(req);
					}
				});
			}
		} catch (Exception e) {
			// Any exception during the fetch produces the same toast as a failed response.
			errMsg = "获取订单支付数据失败";
		}
		if (errMsg != null) {
			final String msg = errMsg;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ShopcartSettleActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}



	/**
	 * 前往支付宝支付
	 */
	private void toAliPay(final String orderId,final double totalPrice) {
		// The Alipay order string is built from the order id and the amount after the coupon.
		// PayTask.pay blocks, so it runs on a new thread.
		final String orderInfo = AlipayUtils.getPayInfo(orderId, totalPrice);

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ShopcartSettleActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo,true);

				// The raw result travels to mHandler as msg.obj under what 1.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在新线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created when the activity is constructed, so handleMessage runs on the main thread and may
	 * start activities.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// PayResult parses the raw string. Only its status is used for the branches below.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Intent intent = new Intent(ShopcartSettleActivity.this,PaySuccessActivity.class);
					intent.putExtra("ORDER_ID", CREATE_ORDER_ID);
					intent.putExtra("PAY_TYPE", PAY_METHOD);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ShopcartSettleActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ShopcartSettleActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
					}

                    // Every non-success status, after its toast, still opens the success screen
                    // with PAY_CANCEL true, and this screen finishes either way.
                    Intent intent = new Intent(ShopcartSettleActivity.this,PaySuccessActivity.class);
                    intent.putExtra("ORDER_ID", CREATE_ORDER_ID);
                    intent.putExtra("PAY_TYPE", PAY_METHOD);
					intent.putExtra("PAY_CANCEL",true);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);


				}
			}
				break;
			default:
				break;
			}
		};
	};
}
