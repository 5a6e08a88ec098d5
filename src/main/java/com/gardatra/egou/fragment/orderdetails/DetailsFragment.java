/*
 * Shows one order's details and lets the user pay for it, reorder, delete it, or cancel it or
 * confirm its receipt. onCreateView resolves ORDER_ID from saved state or the host intent, then
 * loadOrderDetial fetches the order through NetworkUtils and, on success, posts
 * initOrderDetialView to the UI thread. That method fills the view and configures each action
 * button from the status fields of the shared orderDetial field. Paying opens a popup with two
 * choices: WeChat, which fetches signed pay data from the server and sends it through the WeChat
 * SDK, or Alipay, which runs PayTask on a new thread and reports back to mHandler. Network work is
 * passed to runOnDataLoadingThread, and the results come back through activity.runOnUiThread.
 */
package com.gardatra.egou.fragment.orderdetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.PaySuccessActivity;
import com.gardatra.egou.activity.UserOrderListActivity;
import com.gardatra.egou.alipay.AlipayUtils;
import com.gardatra.egou.alipay.PayResult;
import com.gardatra.egou.base.UserOrderBaseFragment;
import com.gardatra.egou.entity.ShoppingOrder;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.FalseOnTouchListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.OrderEntry;
import com.gardatra.egou.response.UserOrderViewResponse;
import com.gardatra.egou.response.WechatPayDataResponse;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The init methods below dereference orderDetial and entryList, so they run only after
 * loadOrderDetial has stored a successful response.
 */
public class DetailsFragment extends UserOrderBaseFragment {

	/**
	 * Latest order response. It is written inside the loading runnable and read by the UI-thread
	 * init methods and the payment click handlers.
	 */
	private UserOrderViewResponse orderDetial;
	/**
	 * Host activity, captured on first view creation. It is the context for dialogs, toasts and
	 * intents, and the target of runOnUiThread.
	 */
	private Activity activity;

	protected Handler dataLoadHandler;
	protected HandlerThread dataLoadThread;
	protected DisplayImageOptions imageOptions;

	/**
	 * Root view, inflated once. Later onCreateView calls detach it from its old parent and return
	 * it again, so the order is loaded only on the first call.
	 */
	private View view;

	/**
	 * Written inside the loading runnable in toWechatPay and read by the UI-thread runnable that
	 * builds the PayReq.
	 */
	private WechatPayDataResponse wechatPayDataResponse;

	private final List<ShoppingOrder> orderList = new ArrayList<ShoppingOrder>();

	/**
	 * Line items that back orderEntryAdapter. They are set only when the load succeeds, so the
	 * adapter must not be asked for its count before then.
	 */
	private List<OrderEntry> entryList;

	// 必须传递的参数
	private long ORDER_ID;

	private long CREATE_ORDER_ID = 0;

	/**
	 * Always prints two decimals and at least one integer digit. For example, 5.5 becomes 5.50 and
	 * 0.1 becomes 0.10.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("##0.00");

	private final String TAG = "UserOrderViewActivity";

	// 去支付
	private View.OnClickListener toPayOrderClickListener = new View.OnClickListener() {

		// The popup appears only when an order is loaded and its amount due is above zero. If
		// orderDetial is null or nothing is owed, the click has no visible effect.
		@Override
		public void onClick(View v) {
			runOnDataLoadingThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (orderDetial != null
								&& orderDetial.getNeedPayAmount() > 0) {
							// Inflating and showing the popup are handed to the UI thread, because
							// views must be created and shown there.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									LinearLayout linearLayout = (LinearLayout) LayoutInflater
											.from(activity)
											.inflate(
													R.layout.layout_pay_popupwindow,
													null, false);
									// The final true makes the popup focusable, so it receives key
									// input while it is shown.
									final PopupWindow popupWindow = new PopupWindow(
											linearLayout,
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT,
											true);
									popupWindow.setTouchable(true);
									popupWindow
											.setAnimationStyle(R.style.AnimationFade);
									popupWindow
											.setTouchInterceptor(new FalseOnTouchListener());
									popupWindow.setOutsideTouchable(true);
									// A background drawable is set so that setOutsideTouchable can
									// dismiss the popup on touches outside it. Without a
									// background, older platform versions ignore outside touches.
									popupWindow.setBackgroundDrawable(new BitmapDrawable());
									// The popup is anchored to the first child of the content
									// frame and placed at the bottom of the screen, centred
									// horizontally.
									popupWindow.showAtLocation(getRootView(),
											Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

									TextView tvPayPrice = (TextView) linearLayout
											.findViewById(R.id.pay_price);
									// The amount due is formatted with priceFormat, so 12.5 is
									// shown as 12.50.
									tvPayPrice.setText("应付金额: "
											+ priceFormat
													.format(orderDetial
															.getNeedPayAmount()));

									TextView tvWechatPay = (TextView) linearLayout
											.findViewById(R.id.pay_wechat);
									tvWechatPay
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													toWechatPay(orderDetial
															.getOrderId());
												}
											});

									TextView tvAlipay = (TextView) linearLayout
											.findViewById(R.id.pay_alipay);
									tvAlipay.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Alipay receives the order id as a string along with
											// the amount due. WeChat receives only the numeric id.
											toAliPay(String.valueOf(orderDetial
													.getOrderId()), orderDetial
													.getNeedPayAmount());
										}
									});
									return;
								}
							});
						}
					} catch (Exception e) {
						// Any exception while preparing the popup is reported to the user as a
						// generic network error.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "网络异常, 稍后重试",
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}
			});
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by PayTask.pay into a result text and a
				// status code.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

					Intent intent = new Intent(activity,
							PaySuccessActivity.class);
					// The success screen receives this fragment's ORDER_ID and a PAY_TYPE of 11.
					Bundle bundle = new Bundle();
					bundle.putLong("ORDER_ID", ORDER_ID);
					bundle.putInt("PAY_TYPE", 11);
					intent.putExtras(bundle);
					startActivity(intent);
					// The host activity is finished, so the back stack skips this details screen
					// after a successful payment.
					activity.finish();
					activity.overridePendingTransition(R.anim.right_in,
							R.anim.left_out);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(activity, "取消支付", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The saved state is checked first. A saved value of 0 counts as no id and falls through
		// to the intent.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("ORDER_ID")) {
			this.ORDER_ID = savedInstanceState.getLong("ORDER_ID", 0);
		}
		// Zero means no id has been found yet. The intent's ORDER_ID extra is the fallback, and it
		// also defaults to 0.
		if (this.ORDER_ID == 0) {
			this.ORDER_ID = getActivity().getIntent().getLongExtra("ORDER_ID", 0);
		}
		// Only the first call inflates the layout, wires the back button and starts loading. Later
		// calls reuse the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_order_view, null);
			activity = getActivity();
			initBackBtn();
			loadOrderDetial();
		} else {
			// A reused view may still be attached to its previous container, and adding a view
			// that already has a parent throws. So it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();

			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;

	}

	/**
	 * Finishes the host activity with a left-in/right-out transition. If the layout has no
	 * back_button, an error is logged instead.
	 */
	protected void initBackBtn() {
		ImageView backBtn = (ImageView) view.findViewById(R.id.back_button);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
					activity.overridePendingTransition(R.anim.left_in,
							R.anim.right_out);
				}
			});
		} else {
			Log.e(TAG,
					"try to init back button, but no id back_button was defined");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Requests the order, and repeats the request once if the first attempt returns null. If it is
	 * still null, a no-data toast is shown. If login is needed, the user is logged out and sent to
	 * LoginActivity with REDIRECT_TO set to order_view. A response that is not ok shows its own
	 * message. Otherwise the entries are stored and the view is filled on the UI thread.
	 */
	private void loadOrderDetial() {
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				String errMsg = null;
				try {
					final GardaTraApplication application = (GardaTraApplication) activity
							.getApplication();
					orderDetial = NetworkUtils.loadOrderDetail(application,
							ORDER_ID);

					if (orderDetial == null) {
						orderDetial = NetworkUtils.loadOrderDetail(application,
								ORDER_ID);
					}
					if (orderDetial == null) {
						errMsg = "网络错误，无数据!";
					} else if (orderDetial.needLogin()) {
						application.logout();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(activity,
												LoginActivity.class);
										intent.putExtra("REDIRECT_TO",
												"order_view");
										startActivity(intent);
										activity.overridePendingTransition(
												R.anim.left_in, R.anim.left_out);
										activity.finish();
									}
								});
							}
						});
						// Returning here skips the error-toast block at the end, so the login
						// redirect shows no toast.
						return;
					} else if (!orderDetial.isOk()) {
						errMsg = orderDetial.getMessage();
					} else {
						// entryList must be assigned before initOrderDetialView runs, because the
						// adapter's getCount reads it.
						entryList = orderDetial.getEntries();

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								initOrderDetialView(orderDetial);
							}
						});
					}
				}

				catch (Throwable throwable) {
					// The message depends on the throwable's type: IOException means a network
					// error, JSONException means a bad server response, and anything else is
					// reported as an unknown error.
					Log.e(TAG, null, throwable);
					if (throwable instanceof IOException) {
						errMsg = "网络错误";
					} else if (throwable instanceof JSONException) {
						errMsg = "服务器响应错误";
					} else {
						errMsg = "未知错误";
					}

				}

				// errMsg is set only on the failure branches, so a successful load shows no toast.
				if (errMsg != null) {
					final String toDisplayErrorMsg = errMsg;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, toDisplayErrorMsg,
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		});
	}

	/**
	 * The what code that mHandler uses to recognise Alipay results.
	 */
	private static final int SDK_PAY_FLAG = 1;

	// 填充数据
	private void initOrderDetialView(UserOrderViewResponse orderDetial) {

		// Each step reads the orderDetial field rather than the parameter. initQuxiao also sets
		// the shipping-status text as well as the cancel/confirm button.
		initXiangQing();

		initZaiLai();

		initShanChu();

		initQuxiao();

		initQuZhiFu();

	}

	/**
	 * The pay button is shown only when the status text equals 未付款 and payId is 100 or 11. In
	 * every other case it is hidden. getStatus must not return null, or the equals call throws.
	 */
	public void initQuZhiFu() {
		Button toPay = (Button) view.findViewById(R.id.three);
		if (orderDetial.getStatus().equals("未付款")
				&& (orderDetial.getPayId() == 100 || orderDetial.getPayId() == 11)) {
			toPay.setVisibility(View.VISIBLE);
			toPay.setOnClickListener(toPayOrderClickListener);
		} else {
			toPay.setVisibility(View.GONE);
		}
	}

	/**
	 * The order id is written to the WECHAT_PAY_ORDER preferences before the pay-data request
	 * starts. commit writes synchronously, so the id is stored before the WeChat client is
	 * launched.
	 */
	private void toWechatPay(long orderId) {
		SharedPreferences preferences = activity.getSharedPreferences(
				"WECHAT_PAY_ORDER", activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("WECHAT_PAY_ORDER_ID", orderId);
		editor.commit();

		runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				String errMsg = null;

				try {
					final GardaTraApplication application = (GardaTraApplication) activity
							.getApplication();
					// The server supplies the signed pay parameters. A null response or one that
					// is not ok produces the failure toast below.
					wechatPayDataResponse = NetworkUtils.getWechatPayData(
							application, orderId);

					if (wechatPayDataResponse == null
							|| !wechatPayDataResponse.isOk()) {
						errMsg = "获取订单支付数据失败";
					} else {
						// Creating, registering and checking the WeChat API object happen on the
						// UI thread, because a toast may be shown from here.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 创建微信接口对象
								IWXAPI api = WXAPIFactory.createWXAPI(activity,
										"WECHAT_APP_ID_PLACEHOLDER", false);
								// 注册微信
								api.registerApp("WECHAT_APP_ID_PLACEHOLDER");

								// 判断是否安装微信
								if (api == null || !api.isWXAppInstalled()) {
									// When no WeChat client is installed, a toast is shown and no
									// request is sent.
									Toast.makeText(activity, "未检测到微信客户端",
											Toast.LENGTH_SHORT).show();
								} else {
									// 赋值
									PayReq req = new PayReq();
									// Each PayReq field is copied unchanged from the server
									// response, because the sign value is computed over exactly
									// these fields.
									req.appId = wechatPayDataResponse
											.getAppid();
									req.partnerId = wechatPayDataResponse
											.getPartnerId();
									req.prepayId = wechatPayDataResponse
											.getPrepay();
									req.packageValue = wechatPayDataResponse
											.getPackageName();
									req.nonceStr = wechatPayDataResponse
											.getNoncestr();
									req.timeStamp = wechatPayDataResponse
											.getTimeStamp();
									req.sign = wechatPayDataResponse.getSign();
									// 发送请求
									api.sendReq(req);
								}
							}
						});

					}
				} catch (Exception e) {
					// Any exception while fetching the pay data gets the same message as a failed
					// response.
					errMsg = "获取订单支付数据失败";
				}

				if (errMsg != null) {
					final String msg = errMsg;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}

		});
	}

	/**
	 * Builds the order string through AlipayUtils. PayTask.pay then runs on a new thread, because
	 * it blocks until the payment flow ends. The raw result is posted to mHandler with what set to
	 * SDK_PAY_FLAG.
	 */
	private void toAliPay(String orderKey, double price) {
		String payInfo = AlipayUtils.getPayInfo(orderKey, price);

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Returns the first child of the activity's content frame, which serves as the popup's anchor.
	 */
	private View getRootView() {
		ViewGroup v = (ViewGroup) getActivity().findViewById(
				android.R.id.content);
		return v.getChildAt(0);
	}

	/**
	 * Holds the name, quantity and price views of one order-entry row.
	 */
	private class OrderEntryHolder {
		private TextView tvGoodsName;
		private TextView tvGoodsNum;
		private TextView tvAmount;
	}

	/**
	 * Adapter over entryList. Its count, and every row it builds, come straight from that list, so
	 * the list must be set first.
	 */
	private BaseAdapter orderEntryAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return entryList.size();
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
			View view = null;
			OrderEntryHolder oeh = null;
			if (convertView != null) {
				oeh = (OrderEntryHolder) convertView.getTag();
			}
			view = LayoutInflater.from(activity).inflate(
					R.layout.layout_order_view_item_row, parent, false);
			oeh = new OrderEntryHolder();
			oeh.tvGoodsName = (TextView) view.findViewById(R.id.product_name);
			oeh.tvGoodsNum = (TextView) view.findViewById(R.id.product_amount);
			oeh.tvAmount = (TextView) view.findViewById(R.id.product_price);

			// Each row shows the goods name, the quantity prefixed with x, and the amount prefixed
			// with ￥.
			OrderEntry entry = entryList.get(position);
			oeh.tvGoodsName.setText(entry.getGoodsName());
			oeh.tvGoodsNum.setText("x" + entry.getGoodsNumber());
			oeh.tvAmount.setText("￥" + entry.getAmount());
			return view;
		}
	};

	/*
	 * 详情
	 */
	public void initXiangQing() {

		// 订单条目
		ListView lvOrderEntry = (ListView) view.findViewById(R.id.listview);
		lvOrderEntry.setAdapter(orderEntryAdapter);
		// The ListView height is fixed so that every row fits. One row is built and measured, then
		// height = rowHeight × count + dividerHeight × (count − 1). For example, 3 rows of 120 px
		// with 2 px dividers give 364 px. Building row 0 requires at least one entry, and the row
		// layout's root must be a RelativeLayout.
		RelativeLayout layout = (RelativeLayout) orderEntryAdapter.getView(0,
				null, lvOrderEntry);
		// Passing 0 for both specs means UNSPECIFIED, so the row reports its natural height.
		layout.measure(0, 0);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lvOrderEntry
				.getLayoutParams();
		llp.height = (layout.getMeasuredHeight() * orderEntryAdapter
				.getCount())
				+ ((lvOrderEntry.getDividerHeight() * (orderEntryAdapter
						.getCount() - 1)));
		lvOrderEntry.setLayoutParams(llp);

		// 配送费
		TextView tvShippingFee = (TextView) view
				.findViewById(R.id.shipping_fee);
		// A positive fee is shown as ￥ plus the value. Zero or less shows the free-shipping text.
		if (orderDetial.getShippingFee() > 0) {
			tvShippingFee.setText("￥" + orderDetial.getShippingFee());
		} else {
			tvShippingFee.setText("免配送费");
		}

		TextView tvHongPrice = (TextView) view.findViewById(R.id.hong_price);
		// A hong value of zero or less shows 未使用. A positive value is shown as a deduction, for
		// example -￥5.0.
		if (orderDetial.getHong() <= 0) {
			tvHongPrice.setText("未使用");
		} else {
			tvHongPrice.setText("-￥" + orderDetial.getHong());
		}

		TextView tvTotalCost = (TextView) view.findViewById(R.id.total_cost);
		// The total shows the raw double value, not the priceFormat version used in the pay popup.
		tvTotalCost.setText("总  价:￥" + orderDetial.getNeedPayAmount());

		TextView tvOrderKey = (TextView) view.findViewById(R.id.order_key);
		tvOrderKey.setText(orderDetial.getOrderSn());

		TextView tvOrderUser = (TextView) view.findViewById(R.id.order_user);
		tvOrderUser.setText(orderDetial.getConsignee());

		TextView tvOrderCreateTime = (TextView) view
				.findViewById(R.id.order_create_time);
		tvOrderCreateTime.setText(orderDetial.getAddTime());

		TextView tvShippingAddress = (TextView) view
				.findViewById(R.id.shipping_address);
		// Province, city, district and address are joined with no separator.
		tvShippingAddress.setText(orderDetial.getProvince()
				+ orderDetial.getCity() + orderDetial.getDistrict()
				+ orderDetial.getAddress());

		TextView tvOrderRemark = (TextView) view
				.findViewById(R.id.order_reamrk);

		// The remark is set only when it is non-blank. Otherwise the layout's own text stays in
		// place.
		if (orderDetial.getNote() != null
				&& !orderDetial.getNote().trim().isEmpty()) {
			tvOrderRemark.setText(orderDetial.getNote());
		}

	}

	/**
	 * Reorder opens MainActivity and finishes the host activity.
	 */
	public void initZaiLai() {
		// 再来一单
		TextView oneMore = (TextView) view.findViewById(R.id.one);
		oneMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MainActivity.class);
				startActivity(intent);
				activity.finish();
				activity.overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});
	}

	public void initShanChu() {
		// 删除订单
		Button tvDelete = (Button) view.findViewById(R.id.tv_delete);
		// Delete is shown when shippingStatus is 2, orderStatus is 3, or the status text equals
		// 已取消. Otherwise its visibility stays as the layout defines it.
		if (orderDetial.getShippingStatus() == 2
				|| orderDetial.getOrderStatus() == 3
				|| orderDetial.getStatus().equals("已取消")) {
			tvDelete.setVisibility(View.VISIBLE);

			tvDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(activity)
							.setTitle("提示信息")
							.setMessage("是否确认删除订单?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// After confirmation, deleteOrder returns a flag. A
											// value of 1 means success and goes to
											// UserOrderListActivity, -1 and -2 each get their own
											// message, and any other value gets the generic
											// failure text.
											runOnDataLoadingThread(new Runnable() {
												@Override
												public void run() {
													try {
														final GardaTraApplication application = (GardaTraApplication) activity
																.getApplication();
														final int flag = NetworkUtils
																.deleteOrder(
																		application,
																		orderDetial
																				.getOrderId());
														if (flag == 1) { // 成功返回
															activity.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	Toast.makeText(
																			activity,
																			"订单删除成功",
																			Toast.LENGTH_SHORT)
																			.show();
																	Intent intent = new Intent(
																			activity,
																			UserOrderListActivity.class);
																	startActivity(intent);
																	activity.finish();
																	activity.overridePendingTransition(
																			R.anim.right_in,
																			R.anim.left_out);

																}
															});
														} else {
															activity.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	String msg = "订单删除失败";
																	if (flag == -1) {

																		msg = "订单不存在";
																	} else if (flag == -2) {
																		msg = "订单不可删除";
																	}

																	Toast.makeText(
																			activity,
																			msg,
																			Toast.LENGTH_SHORT)
																			.show();
																}
															});

														}

													} catch (Throwable throwable) {
														// Exceptions during deletion are only logged, so the
														// user sees no message.
														Log.e(TAG, null,
																throwable);
													}
												}
											});
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			});
		}
	}

	public void initQuxiao() {
		// 取消或者确认收货
		Button btnCancelOrder = (Button) view.findViewById(R.id.two);

		TextView tvShippingStatus = (TextView) view
				.findViewById(R.id.order_status);
		// Maps shippingStatus to label text: 0 is not shipped, 1 is shipped and relabels the
		// button as confirm receipt, and any other value is shown as received.
		if (orderDetial.getShippingStatus() == 0) { // 未发货
			tvShippingStatus.setText("未发货");
		} else if (orderDetial.getShippingStatus() == 1) { // 已发货
			tvShippingStatus.setText("已发货");
			btnCancelOrder.setText("确认收货");
		} else {
			tvShippingStatus.setText("已收货");
		}

		// With shippingStatus 1, the button confirms receipt. In every other case it may act as a
		// cancel button.
		if (orderDetial.getShippingStatus() == 1) { // 已发货
			btnCancelOrder.setVisibility(View.VISIBLE);
			// The id is copied into a final local when the listener is set, so the callback uses
			// the id of the order shown at that moment.
			final long cancelOrderId = orderDetial.getOrderId();
			btnCancelOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					new AlertDialog.Builder(activity)
							.setTitle("提示信息")
							.setMessage("是否确认收货?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											runOnDataLoadingThread(new Runnable() {
												@Override
												public void run() {
													try {
														final GardaTraApplication application = (GardaTraApplication) activity
																.getApplication();
														boolean result = NetworkUtils
																.confirmOrder(
																		application,
																		cancelOrderId);
														if (result) { // 成功返回
															activity.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	Toast.makeText(
																			activity,
																			"确认收货成功",
																			Toast.LENGTH_SHORT)
																			.show();
																	// v is the button that was clicked. It is hidden
																	// once receipt is confirmed, which prevents a second
																	// confirmation.
																	v
																			.setVisibility(View.GONE);
																}
															});
														} else {
															activity.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	Toast.makeText(
																			activity,
																			"确认收货失败",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															});

														}

													} catch (Throwable throwable) {
														Log.e(TAG, null,
																throwable);
													}
												}
											});

										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			});
		} else {
			// Cancel is hidden when payStatus is 1 or orderStatus is between 2 and 5. For example,
			// payStatus 0 with orderStatus 1 shows the cancel button.
			if (1 == orderDetial.getPayStatus()
					|| 2 == orderDetial.getOrderStatus()
					|| 3 == orderDetial.getOrderStatus()
					|| 4 == orderDetial.getOrderStatus()
					|| 5 == orderDetial.getOrderStatus()
					|| 1 == orderDetial.getPayStatus()) {
				btnCancelOrder.setVisibility(View.GONE);
			} else {
				final long cancelOrderId = orderDetial.getOrderId();
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnCancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(activity)
								.setTitle("提示信息")
								.setMessage("是否确认取消订单?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												runOnDataLoadingThread(new Runnable() {
													@Override
													public void run() {
														try {
															final GardaTraApplication application = (GardaTraApplication) activity
																	.getApplication();
															boolean result = NetworkUtils
																	.cancelOrder(
																			application,
																			cancelOrderId);
															if (result) { // 成功返回
																activity.runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		Toast.makeText(
																				activity,
																				"取消订单成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		// On success the cancel button is hidden, so the
																		// same order cannot be cancelled twice from this
																		// view.
																		btnCancelOrder
																				.setVisibility(View.GONE);
																	}
																});
															} else {
																activity.runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		Toast.makeText(
																				activity,
																				"取消订单失败",
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																});

															}

														} catch (Throwable throwable) {
															// Cancellation errors are only logged. No toast is
															// shown for them.
															Log.e(TAG, null,
																	throwable);
														}
													}
												});

											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				});
			}

		}

	}
}
