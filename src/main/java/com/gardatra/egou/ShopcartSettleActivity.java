/*
 * Builds the order-confirmation screen for the selected cart records and submits the order.
 * onCreate wires the views and calls refreshData, which loads the settlement on the data-loading
 * thread, stores the address id and goods total in fields, and posts renderPage to the UI thread.
 * The submit listener reads those shared fields (SELECTED_RECIDS, TO_USE_ADDRESS, TO_USE_HONGID,
 * PAY_METHOD, TOTAL_COST, useHongMoney) to create the order in the background. It then opens
 * PaySuccessActivity directly or hands off to toWechatPay or toAliPay. Address and coupon choices
 * return through onActivityResult and update those fields before submit.
 */
package com.gardatra.egou;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.PaySuccessActivity;
import com.gardatra.egou.activity.UserAddressListActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.alipay.AlipayUtils;
import com.gardatra.egou.alipay.PayResult;
import com.gardatra.egou.entity.UserAddress;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.CreateOrderResponse;
import com.gardatra.egou.response.ShopcartSettlementResponse;
import com.gardatra.egou.response.UserAddressViewResponse;
import com.gardatra.egou.response.WechatPayDataResponse;
import com.gardatra.egou.wdget.SendTimeSelectListener;
import com.gardatra.egou.wdget.SendTimeSelectorPopupWindow;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;

public class ShopcartSettleActivity extends BaseActivity {

	private final String TAG = "ShopcartSettleActivity";
	
	/**
	 * Cart record ids to settle, taken from saved state first and otherwise from the launching
	 * intent's REC_IDS extra; the same array is sent to both the settlement and the create-order
	 * requests.
	 */
	private long[] SELECTED_RECIDS;
	
	private SendTimeSelectorPopupWindow sendTimeSelectorPopupWindow;
	/**
	 * Starting day and slot shown before the popup is used; the submit listener compares this day
	 * literal to decide which settlement date to prefix to the shipping time.
	 */
	private String selectCurrentDay = "\u4eca\u5929";
	private String selectCurrentTime = "\u95ea\u7535\u9001, 30\u5206\u949f\u8fbe";
	
	/**
	 * Address id used for the order: 0 until the settlement or the address picker supplies one,
	 * and -1 after onResume finds it no longer loads; submit refuses any value of 0 or less.
	 */
	private long TO_USE_ADDRESS;
	
	/**
	 * Coupon id, 0 when none is chosen; sent with both the settlement request and the order
	 * request.
	 */
	private long TO_USE_HONGID;
	
	/**
	 * Set just before a WeChat or Alipay payment starts, so that the Alipay result handler can
	 * pass the order id on to PaySuccessActivity.
	 */
	private long CREATE_ORDER_ID;
	
	/**
	 * Written on the data-loading thread by refreshData and read on the UI thread by the submit
	 * listener, which treats null or not-ok as not yet settled.
	 */
	private ShopcartSettlementResponse settlementResponse;
	
	private WechatPayDataResponse wechatPayDataResponse;
	
	/**
	 * Goods amount from the settlement; the amount still to pay is always computed as TOTAL_COST
	 * minus useHongMoney.
	 */
	private double TOTAL_COST;
	
	// Pay method codes: 100 WeChat pay, 11 Alipay, 10 cash on delivery
	private int PAY_METHOD = 100;
	
	private String ORDER_REMARK;
	
	private String SHIPPING_TIME;

	/**
	 * Grouped thousands with exactly two decimals, e.g. 1234.5 formats as "1,234.50" and 0.5 as
	 * "0.50".
	 */
	private DecimalFormat numberFormat = new DecimalFormat("###,##0.00");
	
	/**
	 * Coupon amount returned by the coupon picker; stays 0 when no coupon was chosen.
	 */
	private double useHongMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcart_settle);	
		
		// Only these three values are restored; the address, remark and settlement are reloaded by
		// refreshData instead.
		if (savedInstanceState != null) {
			SELECTED_RECIDS = savedInstanceState.getLongArray("REC_IDS");
			TO_USE_HONGID = savedInstanceState.getLong("TO_USE_HONGID");
			PAY_METHOD = savedInstanceState.getInt("PAY_METHOD", 100);
		}
		
		if (SELECTED_RECIDS == null) {
			SELECTED_RECIDS = getIntent().getLongArrayExtra("REC_IDS");
		}
		
		// A restored value of 0 is not a valid pay method code, so it falls back to the WeChat
		// default.
		if (PAY_METHOD == 0)
			PAY_METHOD = 100;	
		
		final TextView tvReceiveTime = (TextView) findViewById(R.id.tv_revice_time);	
		sendTimeSelectorPopupWindow = new SendTimeSelectorPopupWindow(this);
		// Only a confirmed selection (ok true) replaces the day and slot; the label shows them
		// joined by one space.
		sendTimeSelectorPopupWindow.setTimeSelectListener(new SendTimeSelectListener() {					
			@Override
			public void selected(boolean ok, String currentDay, String currentTime) {
				if (ok) {
					selectCurrentDay = currentDay;
					selectCurrentTime = currentTime;
					tvReceiveTime.setText(new StringBuilder(selectCurrentDay).append(" ").append(selectCurrentTime).toString());
				}
			}
		});		
		
		// refreshData only starts a background load, so renderPage runs later; the listeners set
		// up here must cope with settlementResponse still being null.
		initCtrl();
		
		backBtn();
		
		refreshData();
		
		initSelectSendTime();
		
		initSelectAddress();
		
		initSubmitOrder();
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Check that the chosen address still exists
		if (TO_USE_ADDRESS > 0) {
			runOnDataLoadingThread(new Runnable() {			
				@Override
				public void run() {
					
					GardaTraApplication application = (GardaTraApplication)getApplication();
					
					try {
						
						UserAddressViewResponse response = NetworkUtils.loadUserAddressDetial(application, TO_USE_ADDRESS);
						if (!response.isOk()) {
							// Setting -1 makes the submit check fail until a new address is
							// picked, and the label is reset to the empty-address prompt.
							TO_USE_ADDRESS = -1;
							runOnUiThread(new Runnable() {							
								@Override
								public void run() {
									TextView tvAddress = (TextView) findViewById(R.id.tv_empty_text);
									tvAddress.setTextColor(Color.parseColor("#cdcdcd"));
									tvAddress.setText("\u8bf7\u5b8c\u5584\u60a8\u7684\u6536\u8d27\u5730\u5740");
								}
							});
						}
					} catch (Exception e) {
					}								
				}
			});		
		}
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always reopens the cart screen and finishes this one, instead of just popping the
		// stack, with the same slide animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ShopCartActivity.class);
			startActivity(intent);
			finish();
			 overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
       }
       return super.onKeyDown(keyCode, event);
   }
	
	private void backBtn() {
				
		// Uses the same navigation as the hardware back key; a layout without back_button only
		// logs an error.
		ImageView backBtn = (ImageView)findViewById(R.id.back_button);

		if (backBtn != null) {

			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ShopcartSettleActivity.this,
							ShopCartActivity.class);
					startActivity(intent);

					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);

				}
			});

		} else {

			Log.e(TAG,
					"try to init back button, but no id back_button was defined");
		}

	}
	
	private void initSelectSendTime() {		
		
		LinearLayout lySelectTime = (LinearLayout) findViewById(R.id.select_revice_time);
		// The keyboard is closed before the popup is shown so it does not stay over the time
		// selector.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		lySelectTime.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				sendTimeSelectorPopupWindow.show();
			}
		});
	}
	
	private void initSubmitOrder() {
		
		TextView btnSubmit = (TextView) findViewById(R.id.tv_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				
				// Checked before anything else; a missing address shows a toast, while a missing
				// settlement just returns without a message.
				if (TO_USE_ADDRESS <= 0) {
					Toast.makeText(ShopcartSettleActivity.this, "\u8bf7\u6dfb\u52a0\u6536\u8d27\u5730\u5740", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The order's date and amount come from the settlement, so there is nothing to
				// submit while it is still loading or after it failed.
				if (settlementResponse == null || !settlementResponse.isOk()) {
					return;
				}
				
				// View values are read here on the UI thread and stored in fields, because the
				// order request below runs on the data-loading thread.
				EditText etRemark = (EditText) findViewById(R.id.tv_comment);
				ORDER_REMARK = etRemark.getText().toString();
				
				// Shipping time is the date for the selected day followed by the selected time slot
				if ("\u4eca\u5929".equals(selectCurrentDay)) {
					SHIPPING_TIME = settlementResponse.getTime1() + "  " + selectCurrentTime;
				} else if ("\u660e\u5929".equals(selectCurrentDay)) {
					SHIPPING_TIME = settlementResponse.getTime2() + "  " + selectCurrentTime;
				} else {
					SHIPPING_TIME = settlementResponse.getTime3() + "  " + selectCurrentTime;
				}
				
				runOnDataLoadingThread(new Runnable() {					
					@Override
					public void run() {
						
						String errMsg = null;
						try {
							
							GardaTraApplication application = (GardaTraApplication)getApplication();
							
							// A blocking network call, which is why it runs inside
							// runOnDataLoadingThread.
							final CreateOrderResponse orderResponse = NetworkUtils.createOrderResponse(application, SELECTED_RECIDS, 
									TO_USE_HONGID, TO_USE_ADDRESS, ORDER_REMARK, SHIPPING_TIME, PAY_METHOD);
							
							// A null response counts as a network failure and only produces a
							// toast.
							if (orderResponse == null) {
								errMsg = "\u7f51\u7edc\u9519\u8bef\uff0c\u8ba2\u5355\u63d0\u4ea4\u5931\u8d25";
							} else if (orderResponse.needLogin()) {
								application.logout();
								runOnUiThread(new Runnable() {									
									@Override
									public void run() {
										
										Intent intent = new Intent(ShopcartSettleActivity.this, LoginActivity.class);
										intent.putExtra("REDIRECT_TO", "shopcart");										
										startActivity(intent);
										overridePendingTransition(R.anim.right_in, R.anim.left_out);
									}
								});
								return;
							} else if (orderResponse.isOk()) {
								// Example: TOTAL_COST 50 with a 50 coupon leaves 0, so no payment
								// is started; with TOTAL_COST 80 and a 30 coupon, 50 is passed to
								// Alipay.
								if (TOTAL_COST - useHongMoney <= 0) {									
									// Nothing left to pay
									Intent intent = new Intent(ShopcartSettleActivity.this, PaySuccessActivity.class);
									
									Bundle result = new Bundle();
									result.putLong("ORDER_ID", orderResponse.getOrderId());
									result.putInt("PAY_TYPE", PAY_METHOD);
									
									intent.putExtras(result);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.right_in, R.anim.left_out);									 									
								} else {
									// Stored before either payment starts so mHandler can read it
									// later. Pay methods other than 100 and 11, such as 10, start
									// no payment here.
									CREATE_ORDER_ID = orderResponse.getOrderId();
									if (PAY_METHOD == 100) {
										toWechatPay(orderResponse.getOrderId());
									} else if (PAY_METHOD == 11) {
										toAliPay(String.valueOf(orderResponse.getOrderId()), TOTAL_COST - useHongMoney);
									}
								}
							} else {
								// Flag 2 leads to the same success screen as a paid order, flags
								// -1 and -2 get fixed messages, and any other flag shows the
								// server's message.
								if (orderResponse.getFlag() == 2) {
									Intent intent = new Intent(ShopcartSettleActivity.this, PaySuccessActivity.class);
									
									Bundle result = new Bundle();
									result.putLong("ORDER_ID", orderResponse.getOrderId());
									result.putInt("PAY_TYPE", PAY_METHOD);
									
									intent.putExtras(result);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.right_in, R.anim.left_out);
								} else if (orderResponse.getFlag() == -1) {
									errMsg = "\u5546\u54c1\u6570\u91cf\u8d85\u51fa\u9650\u8d2d\u6570\u91cf";
								} else if(orderResponse.getFlag() == -2){
									errMsg="\u8be5\u8ba2\u5355\u4e0d\u6ee1\u8db3\u4ee3\u91d1\u5238\u4f7f\u7528\u6761\u4ef6  ";
								} else {
									errMsg = orderResponse.getMessage();
								}
							}							
						} catch (Throwable throwable) {
							// IOException and any other unexpected throwable share the
							// network-error message; only JSONException gets the server-response
							// message.
							Log.e(TAG, null, throwable);
							if(throwable instanceof IOException){
								errMsg = "\u7f51\u7edc\u9519\u8bef";
							}else if(throwable instanceof JSONException){
								errMsg = "\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef";
							}else{
								errMsg = "\u7f51\u7edc\u9519\u8bef";
						}
						}
						
						// Toasts must be shown on the UI thread, so the message is copied into a
						// final local and posted.
						if (errMsg != null) {
							final String toDisplayMessage = errMsg;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(ShopcartSettleActivity.this, toDisplayMessage, Toast.LENGTH_SHORT).show();
								}
							});
						}
						
					}
				});
				
			}
		});
		
		
	}
	
	private void initCtrl() {
		
		((TextView) findViewById(R.id.title)).setText("\u786e\u8ba4\u8ba2\u5355");
		
		// All three pay icons share payMethodClickListener, which tells them apart by view id.
		findViewById(R.id.iv_select_huodaofukuan).setOnClickListener(payMethodClickListener);
		findViewById(R.id.iv_select_weixinpay).setOnClickListener(payMethodClickListener);
		findViewById(R.id.iv_select_zhifubaopay).setOnClickListener(payMethodClickListener);
		
	}
	
	private void initSelectAddress() {
		// Request code 1 is shared with the coupon picker; onActivityResult tells the two apart by
		// result code.
		RelativeLayout addressBtn = (RelativeLayout) findViewById(R.id.select_address);
		addressBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(ShopcartSettleActivity.this, UserAddressListActivity.class);
				intent.putExtra("TO_USE_ADDRESS", TO_USE_ADDRESS);
				intent.putExtra("SHOULD_RETURN", true);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Result code 333 carries an address choice and 222 a coupon choice; any other result code
		// leaves the state unchanged.
		switch(requestCode) {
		case 1:				
			if (resultCode == 333) {
				// An address was chosen
				TO_USE_ADDRESS = data.getLongExtra("TO_USE_ADDRESS", TO_USE_ADDRESS);
				String receiverName = data.getStringExtra("USER_NAME");
				String receiverMobile = data.getStringExtra("USER_MOBILE");
				String receiverAddress = data.getStringExtra("TO_USE_ADDRESS_STR");
				// The label is only updated for a positive id, using the name, mobile and address
				// string from the result.
				if (TO_USE_ADDRESS > 0) {
					TextView tvAddress = (TextView) findViewById(R.id.tv_empty_text);
					tvAddress.setTextColor(Color.parseColor("#333333"));
					StringBuilder text = new StringBuilder(receiverName).append("  ").append(receiverMobile);
					text.append('\n');
					text.append(receiverAddress);
					tvAddress.setText(text.toString());
				}
			} else if (resultCode == 222) {
				// A coupon was chosen
				TO_USE_HONGID = data.getLongExtra("TO_USE_HONGID", 0);
				useHongMoney = data.getDoubleExtra("USE_HONG_MONEY", 0);							
				
				// Only a positive amount refreshes the price labels.
				if (useHongMoney > 0) {
					priceChangedForUsedHong(useHongMoney);
				}
				
			}
			break;
		}		
	}
	
	/**
	 * Rewrites the coupon, discount and amount-due labels for the chosen coupon; amounts use
	 * Double string form, so 12.5 shows as "12.5" rather than through numberFormat.
	 */
	private void priceChangedForUsedHong(double useHongMoney) {
		TextView tvHongMoney = (TextView) findViewById(R.id.tv_hong);
		tvHongMoney.setText("-\uffe5" + useHongMoney);
		
		TextView tvHongPrice = (TextView) findViewById(R.id.tv_hong_price);
		tvHongPrice.setText("\uff0d\uffe5" + useHongMoney);
		
		TextView tvJieShengAll = (TextView) findViewById(R.id.tv_jiesheng_all);
		tvJieShengAll.setText("\u5df2\u4f18\u60e0\uff1a\uffe5" + useHongMoney + "\u5143");
		
		TextView tvMoneyEcho = (TextView) findViewById(R.id.tv_money_echo);
		// Clamped at zero, e.g. TOTAL_COST 20 with a 25 coupon displays 0.
		double tempTotalCost = TOTAL_COST - useHongMoney;
		if (tempTotalCost < 0) {
			tempTotalCost = 0;
		}
		tvMoneyEcho.setText("\u5e94\u4ed8\u91d1\u989d\uff1a\uffe5" + tempTotalCost + "\u5143");
				
	}
	
	private void refreshData() {
		
		runOnDataLoadingThread(new Runnable() {			
			@Override
			public void run() {
				
				String errMsg = null;
				try {
					GardaTraApplication application = (GardaTraApplication)getApplication();
					
					// One retry if the first request returned nothing
					settlementResponse = NetworkUtils.settleShopcart(application, SELECTED_RECIDS, TO_USE_HONGID);
					if (settlementResponse == null)
						settlementResponse = NetworkUtils.settleShopcart(application, SELECTED_RECIDS, TO_USE_HONGID);
					
					if (settlementResponse == null) {
						errMsg = "\u7f51\u7edc\u9519\u8bef\uff0c\u65e0\u4efb\u4f55\u6570\u636e\u8fd4\u56de";
					} else if (settlementResponse.needLogin()) {							
						// Session expired: log out, open login with REDIRECT_TO shopcart and
						// finish this screen; the return skips the error toast.
						application.logout();
						runOnUiThread(new Runnable() {								
							@Override
							public void run() {
								Intent intent = new Intent(ShopcartSettleActivity.this, LoginActivity.class);
								intent.putExtra("REDIRECT_TO", "shopcart");									
								startActivity(intent);
								overridePendingTransition(R.anim.right_in, R.anim.left_out);
								finish();
							}
						});
						return;
					} else if (settlementResponse.isOk()) {
						// A final local is captured for the UI runnable so renderPage sees the
						// response this load produced.
						final ShopcartSettlementResponse toDisplayResponse = settlementResponse;
						
						if (toDisplayResponse.getAddress() != null) {
							// The server's default address becomes the order address unless the
							// user later picks another one.
							TO_USE_ADDRESS = toDisplayResponse.getAddress().getId();
						}
						
						// Set on this thread before renderPage is posted, so renderPage and the
						// coupon picker read the loaded total.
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
				} catch (Throwable throwable) {
					Log.e(TAG, null, throwable);
					if(throwable instanceof IOException){
						errMsg = "\u7f51\u7edc\u9519\u8bef";
					}else if(throwable instanceof JSONException){
						errMsg = "\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef";
					}else{
						errMsg = "\u7f51\u7edc\u9519\u8bef";
					}
				}					
				
				if (errMsg != null) {
					final String toDisplayMessage = errMsg;
					runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							Toast.makeText(ShopcartSettleActivity.this, toDisplayMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	private void renderPage(ShopcartSettlementResponse response) {
		TextView tvAddress = (TextView) findViewById(R.id.tv_empty_text);
		// With no address the empty prompt is shown in grey; an address whose consignee is null or
		// the text "null" leaves the label unchanged.
		if (response.getAddress() == null) {
			tvAddress.setTextColor(Color.parseColor("#cdcdcd"));
			tvAddress.setText("\u8bf7\u5b8c\u5584\u60a8\u7684\u6536\u8d27\u5730\u5740");
		} else {
			UserAddress userAddress = response.getAddress();
			if (userAddress != null && userAddress.getConsignee() != null && !"null".equals(userAddress.getConsignee())) {
				
				tvAddress.setTextColor(Color.parseColor("#333333"));
				StringBuilder text = new StringBuilder(userAddress.getConsignee()).append("  ").append(userAddress.getTel());
				text.append('\n');
				text.append(userAddress.getProvince()).append(userAddress.getCity()).append(userAddress.getDistrict()).append(userAddress.getAddress());
				tvAddress.setText(text.toString());
			
			}
		}

		TextView tvReceiveTime = (TextView) findViewById(R.id.tv_revice_time);
		
			// Shipping codes 1 to 5 each choose a fixed delivery label; any other code leaves the
			// label as it was.
			if (response.getShipping() == 1) {
			
			tvReceiveTime.setText("\u95ea\u7535\u900130\u5206\u949f\u5230\u8fbe");
			
		}else if (response.getShipping() == 2) {
			
			tvReceiveTime.setText("\u95ea\u7535\u900190\u5206\u949f\u5230\u8fbe");
			
		}else if (response.getShipping() == 3) {
			
			tvReceiveTime.setText("\u95ea\u7535\u90012\u5c0f\u65f6\u5230\u8fbe");
			
		}else if (response.getShipping() == 4) {
			
			tvReceiveTime.setText("\u95ea\u7535\u9001\u6b21\u65e5\u5230\u8fbe");
			
		}else if (response.getShipping() == 5) {
			
			tvReceiveTime.setText("\u65e9\u9910\u6b21\u65e5\u5230\u8fbe");
			
		}
		
		TextView tvShippingAll = (TextView) findViewById(R.id.shipping_all);
		// Zero in getShippingAll shows the free-shipping label; any other value shows
		// getShippingFee, formatted to two decimals, in the remaining-amount text.
		if (response.getShippingAll() == 0) {
			
			tvShippingAll.setText("\u514d\u8fd0\u8d39");
			
		} else {
			
			tvShippingAll.setText("\u8fd8\u5dee" + numberFormat.format(response.getShippingFee()) + "\u5143\u514d\u8fd0\u8d39");
			
		}
	
		
		// Coupons can only be used with shipping type 1
		TextView tvHong = (TextView) findViewById(R.id.tv_hong);
		// Only shipping type 1 gets a click listener that opens HongActivity with the total, the
		// current coupon id and SHOULD_RETURN.
		if (response.getShipping() != 1) {
			tvHong.setText("\u4e0d\u53ef\u4f7f\u7528\u4f18\u60e0\u5238");
		} else {
			tvHong.setText("\u9009\u62e9\u4f7f\u7528\u4f18\u60e0\u5238");
			tvHong.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopcartSettleActivity.this, HongActivity.class);
					intent.putExtra("TOTAL_COST", TOTAL_COST);
					intent.putExtra("SHOULD_RETURN", true);
					intent.putExtra("TO_USE_HONGID", TO_USE_HONGID);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
		}
		
		// The cash-on-delivery row is hidden for any shipping type other than 1.
		if(response.getShipping() != 1){
			
			 findViewById(R.id.huodaofukuan).setVisibility(View.GONE);
			
		} 
	
		// Restores the icon selection from PAY_METHOD, which may come from saved state, so exactly
		// one of the three icons is selected.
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
		
		// Size the list to show all rows at once
		ListView listView = (ListView) findViewById(R.id.listview);
		if (response.getCartEntries() != null) {
			ListEntryAdapter adapter = new ListEntryAdapter(response.getCartEntries());
			
			// The first row is measured with unspecified specs (0, 0) and its height is used for
			// every row. Example: 120 px rows, 3 entries and a 2 px divider give 120*3 + 2*2 = 364
			// px.
			RelativeLayout layout = (RelativeLayout) adapter.getView(0, null, listView);
			layout.measure(0, 0);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) listView.getLayoutParams();
			llp.height = layout.getMeasuredHeight() * adapter.getCount()+ (listView.getDividerHeight() * (adapter.getCount()- 1));
			listView.setLayoutParams(llp);

			listView.setAdapter(adapter);
			listView.setVisibility(ListView.VISIBLE);
		} else {
			listView.setVisibility(ListView.GONE);
		}
		
		TextView tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
		tvGoodsPrice.setText("\uffe5" + response.getNewPrice());
		
		TextView tvShippingFee = (TextView) findViewById(R.id.tv_shipping_fee);
		// Zero or a negative value counts as free shipping here.
		if(response.getShippingAll() <= 0){
			
			tvShippingFee.setText("\u514d\u8fd0\u8d39");
		
		}else{
			
			tvShippingFee.setText("\uffe5" + response.getShippingAll());
			
		}
		
		TextView tvHongPrice = (TextView) findViewById(R.id.tv_hong_price);
		// A missing coupon or an amount of 0 or less shows the none label; otherwise the amount is
		// shown with a minus sign.
		if (response.getHong() == null || response.getHong().getMoney() <= 0) {
			tvHongPrice.setText("\u65e0");
		} else {
			if (response.getHong() != null)
				tvHongPrice.setText("\uff0d\uffe5" + response.getHong().getMoney());					
		}
		
		TextView tvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
		tvNeedPay.setText("\uffe5" + response.getGoodsAmount());		
		
		TextView tvSummary = (TextView) findViewById(R.id.tv_summary);
		tvSummary.setText("\u6b64\u6b21\u6d88\u8d39\u603b\u5df2\u8282\u7701\uff1a\uffe5" + response.getJieshengAll()+ "\u5143");	
		
		TextView tvMoneyEcho = (TextView) findViewById(R.id.tv_money_echo);
		// Clamped at zero like priceChangedForUsedHong; useHongMoney is 0 unless a coupon was
		// chosen before this render.
		double tempTotalCost = response.getGoodsAmount() - useHongMoney;
		if (tempTotalCost < 0) {
			tempTotalCost = 0;
		}
		tvMoneyEcho.setText("\u5e94\u4ed8\u91d1\u989d\uff1a\uffe5" + tempTotalCost + "\u5143");
		
		
		TextView tvJieShengAll = (TextView) findViewById(R.id.tv_jiesheng_all);
		tvJieShengAll.setText("\u5df2\u4f18\u60e0\uff1a\uffe5" + useHongMoney + "\u5143");
	}
	
	@Override
	protected boolean useImageLoader() {
		return false;
	}
	
	/**
	 * Caches the row's views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ListEntryViewHolder {
		public TextView tvTitle;
		public TextView tvPrice;
		public TextView tvMarketPrice;
		public TextView tvNumber;
	}
	
	private class ListEntryAdapter extends BaseAdapter {
		/**
		 * May be null; getCount then reports zero rows.
		 */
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
			// Item and id are both just the position; callers index entries directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ListEntryViewHolder viewHolder;
			// A recycled row already carries its holder as its tag; otherwise a new row is
			// inflated and its holder attached.
			if (convertView != null) {
				viewHolder = (ListEntryViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ShopcartSettleActivity.this).inflate(R.layout.layout_shopcart_settle_row, parent, false);
				
				viewHolder = new ListEntryViewHolder();
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_shop_price);
				viewHolder.tvMarketPrice = (TextView) convertView.findViewById(R.id.tv_market_price);
				// The market price gets its strike-through paint flag once, at inflation, and
				// recycled rows keep it.
				viewHolder.tvMarketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
				
				convertView.setTag(viewHolder);
			}
			
			ShopcartSettlementResponse.CartEntry entry = entries[position];
			
			viewHolder.tvTitle.setText(entry.getGoodsName());
			viewHolder.tvMarketPrice.setText("\uffe5" + String.valueOf(entry.getMarketPrice()));
			viewHolder.tvPrice.setText("\uffe5" + String.valueOf(entry.getGoodsPrice()));
			viewHolder.tvNumber.setText("\u6570\u91cf\uff1a" + String.valueOf(entry.getGoodsNumber()));
			
			return convertView;
		}
	}
	
	/**
	 * Sets PAY_METHOD to 100, 11 or 10 by view id and selects only the clicked icon; clicks from
	 * other views change nothing.
	 */
	private final View.OnClickListener payMethodClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.iv_select_weixinpay:
				PAY_METHOD = 100;								
				v.setSelected(true);
				findViewById(R.id.iv_select_zhifubaopay).setSelected(false);
				findViewById(R.id.iv_select_huodaofukuan).setSelected(false);
				break;
			case R.id.iv_select_zhifubaopay:
				PAY_METHOD = 11;								
				v.setSelected(true);
				findViewById(R.id.iv_select_weixinpay).setSelected(false);
				findViewById(R.id.iv_select_huodaofukuan).setSelected(false);
				break;
			case R.id.iv_select_huodaofukuan:
				PAY_METHOD = 10;								
				v.setSelected(true);
				findViewById(R.id.iv_select_weixinpay).setSelected(false);
				findViewById(R.id.iv_select_zhifubaopay).setSelected(false);
				break;
			}						
		}
	};

	
	/**
	 * Fetches the WeChat pay data for the order and starts the WeChat payment.
	 */
	private void toWechatPay(long orderId) {
		
		// The order id is written with commit, which saves synchronously before the WeChat request
		// goes out.
		SharedPreferences preferences = getSharedPreferences("WECHAT_PAY_ORDER", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putLong("WECHAT_PAY_ORDER_ID", orderId);
		editor.commit();
	                    
		String errMsg = null;
		try {
			
			GardaTraApplication application = (GardaTraApplication)getApplication();
			
			// Called from the submit runnable, so this blocking request runs on the data-loading
			// thread; the response is kept in a field for the UI runnable.
			wechatPayDataResponse = NetworkUtils.getWechatPayData(application, orderId);
			
			if (wechatPayDataResponse == null || !wechatPayDataResponse.isOk()) {
				errMsg = "\u83b7\u53d6\u8ba2\u5355\u652f\u4ed8\u6570\u636e\u5931\u8d25";
			} else {
			
				// The WeChat SDK request is built and sent on the UI thread; without the WeChat
				// app only a toast is shown.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						IWXAPI api = WXAPIFactory.createWXAPI(ShopcartSettleActivity.this, "YOUR_WECHAT_APP_ID", false);
						api.registerApp("YOUR_WECHAT_APP_ID");
						
						if (api != null && api.isWXAppInstalled()) {
							// Every PayReq field is copied from the server's pay data.
							PayReq req = new PayReq();
							req.appId = wechatPayDataResponse.getAppid();
							req.partnerId = wechatPayDataResponse.getPartnerId();
							req.prepayId = wechatPayDataResponse.getPrepay();
							req.packageValue = wechatPayDataResponse.getPackageName();
							req.nonceStr = wechatPayDataResponse.getNoncestr();
							req.timeStamp = wechatPayDataResponse.getTimeStamp();
							req.sign = wechatPayDataResponse.getSign();
							api.sendReq(req);
											
						} else {
							Toast.makeText(ShopcartSettleActivity.this, "\u672a\u68c0\u6d4b\u5230\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
		} catch (Exception e) {
			// Any failure while fetching gives the same message as a not-ok response.
			errMsg = "\u83b7\u53d6\u8ba2\u5355\u652f\u4ed8\u6570\u636e\u5931\u8d25";
		}
		
		if (errMsg != null) {
			final String msg = errMsg;
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					Toast.makeText(ShopcartSettleActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Message code for the Alipay result.
	 */
	private static final int SDK_ALIPAY_FLAG = 1;

	/**
	 * Runs the Alipay payment on a background thread and posts the result to mHandler.
	 */
	private void toAliPay(String orderKey, double price) {
		
		// The amount passed in is TOTAL_COST minus useHongMoney as computed by the submit
		// listener.
		final String payInfo = AlipayUtils.getPayInfo(orderKey, price);
		Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and
				// hands the raw result string to mHandler.
				PayTask alipay = new PayTask(ShopcartSettleActivity.this);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_ALIPAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
	
	/**
	 * Handles the Alipay result.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_ALIPAY_FLAG: {
					// The raw result string is parsed into PayResult, and only its status is
					// checked.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// "9000" means the payment succeeded
					if (TextUtils.equals(resultStatus, "9000")) {					
						Intent intent = new Intent(ShopcartSettleActivity.this, PaySuccessActivity.class);
						intent.putExtra("ORDER_ID", CREATE_ORDER_ID);
						intent.putExtra("PAY_TYPE", PAY_METHOD);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					} else {
						// "8000" means the result is still being confirmed
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(ShopcartSettleActivity.this, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ShopcartSettleActivity.this, "\u53d6\u6d88\u652f\u4ed8",
									Toast.LENGTH_SHORT).show();
						}
						
						// Any non-success status still finishes on PaySuccessActivity, with
						// PAY_CANCEL true; both paths pass CREATE_ORDER_ID and PAY_METHOD.
						Intent intent = new Intent(ShopcartSettleActivity.this, PaySuccessActivity.class);
						intent.putExtra("ORDER_ID", CREATE_ORDER_ID);
						intent.putExtra("PAY_TYPE", PAY_METHOD);
						intent.putExtra("PAY_CANCEL", true);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				break;
			}
			default:
				break;
			}
		};
	};
		

}
