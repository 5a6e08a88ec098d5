/*
 * Shows the signed-in user's orders in a list that is fetched on a loader thread and drawn by an
 * inline adapter. Each row picks its buttons from the order's pay, order and shipping status
 * codes. Delete, cancel and confirm send the order id stored in the button's tag to the server,
 * then reload the whole list into the shared orderList and redraw it on the UI thread. Pay first
 * loads the order detail and shows a bottom popup. From there it hands off to the WeChat SDK, or
 * to an Alipay task on its own thread whose result returns through mHandler. CREATE_ORDER_ID must
 * be set before the Alipay call so the success screen receives the right order.
 */
package com.gardatra.egou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.PaySuccessActivity;
import com.gardatra.egou.activity.UserOrderViewActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.alipay.AlipayUtils;
import com.gardatra.egou.alipay.PayResult;
import com.gardatra.egou.entity.ShoppingOrder;
import com.gardatra.egou.listener.FalseOnTouchListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.UserOrderViewResponse;
import com.gardatra.egou.response.UserOrdersResponse;
import com.gardatra.egou.response.WechatPayDataResponse;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Work passed to runOnDataLoadingThread never touches views directly; every view change is posted
 * back with runOnUiThread.
 */
public class UserOrderListActivity extends BaseActivity {

	private final String TAG="UserOrderListActivity";
	
	/**
	 * Shared by the loader threads, which clear and refill it, and by the adapter, which reads it
	 * by position. It is always replaced as a whole on reload and never edited row by row.
	 */
	private final List<ShoppingOrder> orderList = new ArrayList<ShoppingOrder>();
	
	/**
	 * Order id that mHandler reads when an Alipay result arrives. It is zero until a pay click
	 * sets it, and it holds only the most recently clicked order.
	 */
	private long CREATE_ORDER_ID=0;
	
	/**
	 * Two fixed decimals with no grouping separator: 12.5 becomes "12.50" and 1234.5 becomes
	 * "1234.50". Used for row totals and for the popup's due amount.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("##0.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order);
		
		// Must come after setContentView, because it looks up the back button in the inflated
		// layout.
		initBackBtn();
		// Starts the fetch at once; the list stays hidden behind the progress bar until a result
		// or an error arrives.
		loadMyOrders();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the statistics service can
		// time the visit.
		StatService.onPageStart(this, "订单列表");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "订单列表");
	}
	
	
	/**
	 * Fetches the orders, then does one of three things: fills the list, sends the user to login,
	 * or shows the empty placeholder with a toast.
	 */
	private void loadMyOrders(){
    	runOnDataLoadingThread(new Runnable(){
			@Override
			public void run() {
				String errMsg = null;
				try{
					GardaTraApplication application=(GardaTraApplication) getApplication();
					UserOrdersResponse response=NetworkUtils.loadUserOrders(application);
					// Only a null response gets one more attempt; a thrown exception gets none and
					// drops straight to the catch block.
					if(response==null){
						//try second time;
						response=NetworkUtils.loadUserOrders(application);
					}
					if(response==null){
						errMsg = "网络错误，无数据";
					} else {
						// When the server asks for login, the session is logged out locally and
						// this screen is replaced by the login screen with a REDIRECT_TO extra.
						// The return skips the error handling below.
						if(response.needLogin()){
							application.logout();
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											Intent intent=new Intent(UserOrderListActivity.this, LoginActivity.class);
									    	intent.putExtra("REDIRECT_TO", "usercenter");
									    	startActivity(intent);
									    	overridePendingTransition(R.anim.left_in, R.anim.left_out);
									    	UserOrderListActivity.this.finish();
										}
									});

								}});
							return;
						}
						// The list is refilled before posting to the UI thread, so the adapter is
						// attached with the new rows already in place.
						if(response.isOk()){
							orderList.clear();
							orderList.addAll(Arrays.asList(response.getOrders()));
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									ListView lvOrders=(ListView) UserOrderListActivity.this.findViewById(R.id.listview);
									UserOrderListActivity.this.findViewById(R.id.progess_bar).setVisibility(View.GONE);
									lvOrders.setVisibility(View.VISIBLE);
									lvOrders.setAdapter(orderAdapter);
									orderAdapter.notifyDataSetChanged();
								}});
							return;
						} else {
							// A non-ok response that does not demand login shows the server's
							// message. If that message is null, errMsg stays null, no error view
							// appears and the progress bar keeps showing.
							errMsg = response.getMessage();
						}
					}
				}catch(Throwable t){
					// Maps the failure type to a toast text, in order: IOException, then
					// JSONException, then anything else.
					Log.e(TAG, null, t);
					if(t instanceof IOException){
						errMsg="网络错误";
					} else if (t instanceof JSONException){
						errMsg="服务器响应错误";
					} else {
						errMsg="未知错误";
					}
				}
				// Reached only when neither the login redirect nor the success path has returned.
				if(errMsg!=null){
					final String toDisplayErrorMsg=errMsg;
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Hides both the spinner and the list and shows the empty placeholder,
							// so a reported error never leaves the screen in its loading state.
							UserOrderListActivity.this.findViewById(R.id.progess_bar).setVisibility(View.GONE);
							UserOrderListActivity.this.findViewById(R.id.listview).setVisibility(View.GONE);
							UserOrderListActivity.this.findViewById(R.id.empty_address).setVisibility(View.VISIBLE);
							Toast.makeText(UserOrderListActivity.this, toDisplayErrorMsg, Toast.LENGTH_SHORT).show();
						}});
				}
			}});
    	
	}
	
	/**
	 * Reads orderList directly for its count and rows. getItem returns the position rather than
	 * the order.
	 */
	private final BaseAdapter orderAdapter=new BaseAdapter(){
		@Override
		public int getCount(){
			return orderList.size();
		}
		@Override
		public Object getItem(int position){
			return position;
		}
		@Override
		public long getItemId(int position){
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderViewHolder ovh;
			if(convertView!=null){
				ovh=(OrderViewHolder) convertView.getTag();
			}
			// a fresh row is always inflated
			LayoutInflater inflater = LayoutInflater.from(UserOrderListActivity.this);
			convertView=inflater.inflate(R.layout.layout_order_row, parent,false);
			ovh = new OrderViewHolder();
			ovh.tvCreateTime = (TextView) convertView.findViewById(R.id.create_time);
			ovh.tvOrderStatus = (TextView) convertView.findViewById(R.id.order_status);
			ovh.tvGoodsSize = (TextView) convertView.findViewById(R.id.goods_count);
			ovh.tvTotalCost = (TextView) convertView.findViewById(R.id.order_money);
			ovh.btnDelete = (Button) convertView.findViewById(R.id.delete_order);
			ovh.btnCancelPay = (Button) convertView.findViewById(R.id.cancel_order);
			ovh.btnToPay = (Button) convertView.findViewById(R.id.pay_order);
			ovh.btnConfirm = (Button) convertView.findViewById(R.id.confirm_order);
			ovh.imageBox = (LinearLayout) convertView.findViewById(R.id.image_box);
			ovh.orderView=(LinearLayout) convertView.findViewById(R.id.order_view);
			// The order is looked up by position in the shared list, so the row reflects the
			// list's contents at the moment it is drawn.
			final ShoppingOrder currentOrder=orderList.get(position);
			ovh.tvCreateTime.setText(currentOrder.getAddTime());
			ovh.tvOrderStatus.setText(currentOrder.getStatus());
			ovh.tvGoodsSize.setText("共"+currentOrder.getGoodsAmount()+"件商品");
			ovh.tvTotalCost.setText("￥"+priceFormat.format(currentOrder.getTotalCost()));
			
			// Delete, cancel, confirm and the image strip carry only the order id as a Long under
			// tag_action, and their listeners cast it back to Long. The pay button carries the
			// whole ShoppingOrder instead, and its listener casts to that type.
			ovh.btnDelete.setTag(R.id.tag_action, Long.valueOf(currentOrder.getOrderId()));
			ovh.btnCancelPay.setTag(R.id.tag_action, Long.valueOf(currentOrder.getOrderId()));
			ovh.btnConfirm.setTag(R.id.tag_action, Long.valueOf(currentOrder.getOrderId()));
		    ovh.btnToPay.setTag(R.id.tag_action, currentOrder);
			ovh.imageBox.setTag(R.id.tag_action, Long.valueOf(currentOrder.getOrderId()));
		    
			
			// Inflates one thumbnail per image URL into imageBox. An order with no images leaves
			// the strip empty but still clickable through the listener set below.
			for(String imgSrc: currentOrder.getGoodsImages()){
				ImageView newImg=(ImageView) LayoutInflater.from(UserOrderListActivity.this).inflate(R.layout.layout_order_image_row, ovh.imageBox, false);
				ImageLoader.getInstance().displayImage(imgSrc, newImg, imageOptions);
		    	ovh.imageBox.addView(newImg);
		    }
		    ovh.imageBox.setOnClickListener(orderViewClickListener);
			
	    	//根据不同的订单状态进行控件的显示与隐藏
		    if ("1".equals(currentOrder.getPayStatus())||
				"2".equals(currentOrder.getOrderStatus())||
				"4".equals(currentOrder.getOrderStatus())||
				"5".equals(currentOrder.getOrderStatus())||
				"1".equals(currentOrder.getShippingStatus())) {
				// Any of these tests hides the whole button box: pay status "1", order status "2",
				// "4" or "5", or shipping status "1". The tests run before the branches below, so
				// a row matching both this test and a later one takes this branch.
				convertView.findViewById(R.id.btn_box).setVisibility(View.GONE);
			} else if("3".equals(currentOrder.getOrderStatus())||"2".equals(currentOrder.getShippingStatus())){
				// Order status "3" or shipping status "2" leaves only the delete button visible.
				ovh.btnCancelPay.setVisibility(View.GONE);
				ovh.btnToPay.setVisibility(View.GONE);
				ovh.btnConfirm.setVisibility(View.GONE);
				ovh.btnDelete.setVisibility(View.VISIBLE);
				ovh.btnDelete.setOnClickListener(deleteOrderClickListener);
			} else {
	    		// With pay id 10 the pay button is hidden, and confirm appears only when the pay
	    		// status is "1". Any other pay id shows the pay button instead. Cancel is shown in
	    		// both cases.
	    		if (currentOrder.getPayId() == 10) {
	    			ovh.btnToPay.setVisibility(View.GONE);
	    			if ("1".equals(currentOrder.getPayStatus())){
	    				ovh.btnConfirm.setVisibility(View.VISIBLE);
	    				ovh.btnConfirm.setOnClickListener(confirmOrderClickListener);
	    			}
				} else {
					ovh.btnConfirm.setVisibility(View.GONE);
					ovh.btnToPay.setVisibility(View.VISIBLE);
					ovh.btnToPay.setOnClickListener(toPayOrderClickListener);
				}
	    		
				ovh.btnCancelPay.setVisibility(View.VISIBLE);
				ovh.btnCancelPay.setOnClickListener(cancelOrderClickListener);
			}
			return convertView;
		}
	};
	/**
	 * Bundles the views found in one inflated order row so getView can bind them together.
	 */
	private class OrderViewHolder {
		private TextView tvCreateTime;
		private TextView tvOrderStatus;
		private TextView tvGoodsSize;
		private TextView tvTotalCost;
		private Button btnDelete;
		private Button btnCancelPay;
		private Button btnToPay;
		private Button btnConfirm;
		private LinearLayout imageBox;
		private LinearLayout orderView;
	}
	/**
	 * Opens the detail screen for the id stored on the clicked view. The tag must be a Long, or
	 * the cast throws.
	 */
	private	OnClickListener orderViewClickListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			long orderId = (Long)v.getTag(R.id.tag_action);
			Intent intent = new Intent(UserOrderListActivity.this,UserOrderViewActivity.class );
			intent.putExtra("ORDER_ID", orderId);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	};
	
	/**
	 * Asks for confirmation, then deletes on the loader thread while the progress bar replaces the
	 * list. The id is read from the tag at click time, before the dialog opens.
	 */
	private OnClickListener deleteOrderClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final long deleteOrderId = (Long) v.getTag(R.id.tag_action);
			new AlertDialog.Builder(UserOrderListActivity.this).setTitle("提示信息")
			.setMessage("是否确认删除订单?")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							final ProgressBar pgb = (ProgressBar) findViewById(R.id.progess_bar);
							final ListView lvOrderList=(ListView) findViewById(R.id.listview);
							pgb.setVisibility(View.VISIBLE);
							lvOrderList.setVisibility(View.GONE);
							runOnDataLoadingThread(new Runnable() {
										public void run() {
											try {
												GardaTraApplication application=(GardaTraApplication) getApplication();
												// The delete call returns a code. 1 means success;
												// -1 and -2 get specific toasts; any other value
												// gets the generic failure toast.
												final int flag = NetworkUtils.deleteOrder(application, deleteOrderId);
												if (flag==1) {
													//删除成功
													UserOrdersResponse response=NetworkUtils.loadUserOrders(application);
													if(response==null){
														//try second time;
														response=NetworkUtils.loadUserOrders(application);
													}
													// If the reload fails after a successful delete, the
													// old rows stay and are redrawn as they are, while
													// the success toast still shows.
													if(response!=null && response.isOk()){
														orderList.clear();
														orderList.addAll(Arrays.asList(response.getOrders()));
													}
													runOnUiThread(new Runnable(){
														@Override
														public void run(){
															Toast.makeText(UserOrderListActivity.this, "订单删除成功", Toast.LENGTH_SHORT).show();
															orderAdapter.notifyDataSetChanged();
															pgb.setVisibility(View.GONE);
															lvOrderList.setVisibility(View.VISIBLE);
														}
													});
												} else {
													//删除失败
													runOnUiThread(new Runnable() {
														public void run() {
															String msg="订单删除失败";
															if(flag==-1){
																msg="订单不存在";
															} else if(flag==-2){
																msg="订单不可删除";
															}
															Toast.makeText(UserOrderListActivity.this,msg, Toast.LENGTH_SHORT).show();
															pgb.setVisibility(View.GONE);
															lvOrderList.setVisibility(View.VISIBLE);
														}});
													
												}
											} catch (Throwable t) {
												// Any exception, including one thrown by the reload,
												// is reported as a network error, and the list
												// becomes visible again.
												Log.e(TAG, null, t);
												runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(UserOrderListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
														pgb.setVisibility(View.GONE);
														lvOrderList.setVisibility(View.VISIBLE);
													}});
											}
										}});
							
							
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	};
	
	/**
	 * Follows the same confirm, spinner and reload flow as delete, but the server reports only
	 * success or failure, as a boolean.
	 */
	private OnClickListener cancelOrderClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final long cancelOrderId = (Long) v.getTag(R.id.tag_action);
			new AlertDialog.Builder(UserOrderListActivity.this).setTitle("提示信息")
			.setMessage("是否确认取消订单?")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							final ProgressBar pgb = (ProgressBar) findViewById(R.id.progess_bar);
							final ListView lvOrderList=(ListView) findViewById(R.id.listview);
							pgb.setVisibility(View.VISIBLE);
							lvOrderList.setVisibility(View.GONE);
							
							runOnDataLoadingThread(new Runnable() {
										public void run() {
											try {
												GardaTraApplication application=(GardaTraApplication) getApplication();
												final boolean result = NetworkUtils.cancelOrder(application, cancelOrderId);
												if (result) {
													//取消成功
													UserOrdersResponse response=NetworkUtils.loadUserOrders(application);
													if(response==null){
														//try second time;
														response=NetworkUtils.loadUserOrders(application);
													}
													// As in delete, the list is replaced only when the
													// reload succeeds; the adapter is notified either
													// way.
													if(response!=null && response.isOk()){
														orderList.clear();
														orderList.addAll(Arrays.asList(response.getOrders()));
													}
													runOnUiThread(new Runnable(){
														@Override
														public void run(){
															Toast.makeText(UserOrderListActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
															orderAdapter.notifyDataSetChanged();
															pgb.setVisibility(View.GONE);
															lvOrderList.setVisibility(View.VISIBLE);
														}
													});
												} else {
													//取消失败
													runOnUiThread(new Runnable() {
														public void run() {
															Toast.makeText(UserOrderListActivity.this,
																	"取消订单失败", Toast.LENGTH_SHORT).show();
															pgb.setVisibility(View.GONE);
															lvOrderList.setVisibility(View.VISIBLE);
														}});
												}
											} catch (Throwable t) {
												Log.e(TAG, null, t);
												runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(UserOrderListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
														pgb.setVisibility(View.GONE);
														lvOrderList.setVisibility(View.VISIBLE);
													}});
											}
										}});
							
							
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	};
	/**
	 * Runs with no dialog and no progress bar. On success it reloads and redraws the list; on
	 * failure it shows a toast. An exception is logged and shows no message.
	 */
	private OnClickListener confirmOrderClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final long confirmOrderId = (Long) v.getTag(R.id.tag_action);
			runOnDataLoadingThread(new Runnable() {
							public void run() {
								try {
									GardaTraApplication application=(GardaTraApplication) getApplication();
									final boolean result = NetworkUtils.confirmOrder(application, confirmOrderId);
									if (result) {
										//确认收货成功
										UserOrdersResponse response=NetworkUtils.loadUserOrders(application);
										if(response==null){
											//try second time;
											response=NetworkUtils.loadUserOrders(application);
										}
										if(response!=null && response.isOk()){
											orderList.clear();
											orderList.addAll(Arrays.asList(response.getOrders()));
										}
										runOnUiThread(new Runnable(){
											@Override
											public void run(){
												Toast.makeText(UserOrderListActivity.this, "确认收货成功", Toast.LENGTH_SHORT).show();
												orderAdapter.notifyDataSetChanged();
											}
										});
									} else {
										//确认收货失败
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(UserOrderListActivity.this,
														"确认收货失败", Toast.LENGTH_SHORT).show();
											}});
									}
								} catch (Throwable t) {
									Log.e(TAG, null, t);
								}
							}});
			
			
						}
					
	};
	
    /**
     * Fetches the order detail first, so the popup can show the amount still due. When the detail
     * is null, or the amount is zero or less, no popup appears.
     */
    private OnClickListener toPayOrderClickListener=new OnClickListener(){

    	@Override
    	public void onClick(View v) {
    		final ShoppingOrder currentOrder = (ShoppingOrder) v.getTag(R.id.tag_action);
    		runOnDataLoadingThread(new Runnable(){
    			@Override
    			public void run() {
    				GardaTraApplication application=(GardaTraApplication) getApplication();
    				try{
    					final UserOrderViewResponse orderDetail=NetworkUtils.loadOrderDetail(application, currentOrder.getOrderId());
    					if(orderDetail!=null&&orderDetail.getNeedPayAmount()>0){
    						runOnUiThread(new Runnable(){
    							@Override
    							public void run() {
    								LinearLayout linearLayout=(LinearLayout) LayoutInflater.from(UserOrderListActivity.this).inflate(R.layout.layout_pay_popupwindow, null,false);
    					    	   	// A focusable popup as wide as the screen and as tall as its
    					    	   	// content. Together with setOutsideTouchable, the background
    					    	   	// drawable set below lets touches outside reach the popup.
    					    	   	PopupWindow popupWindow=new PopupWindow(linearLayout,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
    					   	    	popupWindow.setTouchable(true);
    					   		    popupWindow.setAnimationStyle(R.style.AnimationFade);
    					   		    popupWindow.setTouchInterceptor(new FalseOnTouchListener());
    					   		    popupWindow.setOutsideTouchable(true);
    					   		    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    					   		    // Anchored at the bottom centre of the activity's root layout,
    					   		    // as returned by getRootView.
    					   		    popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    					   		    TextView tvPayPrice=(TextView)linearLayout.findViewById(R.id.pay_price);
    					   		    // Uses the same format as the rows: a due amount of 99.9 shows
    					   		    // as 99.90.
    					   		    tvPayPrice.setText("应付金额: "+priceFormat.format(orderDetail.getNeedPayAmount()));
    					   		    TextView tvWechatPay=(TextView)linearLayout.findViewById(R.id.pay_wechat);
    					   		    tvWechatPay.setOnClickListener(new OnClickListener(){
    					   		    	@Override
    					   		    	public void onClick(View v) {
    					   		    		// WeChat needs only the order id, because the amount
    					   		    		// comes from the server's pay data. Alipay also takes
    					   		    		// the due amount from the detail.
    					   		    		toWechatPay(currentOrder.getOrderId());
    					   		    	}
    					   		    	
    					   		    });
    					   		    TextView tvAlipay=(TextView)linearLayout.findViewById(R.id.pay_alipay);
    					   		    tvAlipay.setOnClickListener(new OnClickListener(){
    					   		    	@Override
    					   		    	public void onClick(View v) {
    					   		    		// the result handler tells the success screen which order was paid
    					   		    		CREATE_ORDER_ID = currentOrder.getOrderId();
    					   		    		toAliPay(String.valueOf(currentOrder.getOrderId()), orderDetail.getNeedPayAmount());
    					   		    	}
    					   		    	
    					   		    });
    							}});
    					}
    				}catch(Exception e){
    					// Any exception from the detail request shows a retry toast, and no popup
    					// is shown.
    					runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(UserOrderListActivity.this, "网络异常, 稍后重试", Toast.LENGTH_SHORT).show();
							}
    					});
    				}
    			}});
    		
    		
    	}
    };
    
    private View getRootView() {
		// Returns the view set by setContentView, which is the first child of the system content
		// frame.
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}
	
	@Override
	protected void initBackBtn() {
		ImageView backBtn = (ImageView) findViewById(R.id.back_button);
		if (backBtn != null) {
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserOrderListActivity.this.finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			});
		} else {
			Log.e(TAG,
					"try to init back button, but no id back_button was defined");
		}
	}
	@Override
	protected boolean useImageLoader(){
		return false;
	}
	
	
	//以下处理支付相关
	private WechatPayDataResponse	wechatPayDataResponse;
	/**
	 * Created as a field while the activity is built on the main thread, so it runs on that
	 * thread's looper. It turns the Alipay result string, posted with what set to 1, into
	 * navigation or a toast; other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler	mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// PayResult parses the raw string returned by PayTask.pay; the branching below
				// uses only its status.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success, the success screen receives the paid order id from
					// CREATE_ORDER_ID and pay type 11, and this list activity finishes.
					Intent intent=new Intent(UserOrderListActivity.this, PaySuccessActivity.class);
					Bundle bundle=new Bundle();
					bundle.putLong("ORDER_ID", CREATE_ORDER_ID);
					bundle.putInt("PAY_TYPE", 11);
					intent.putExtras(bundle);
					startActivity(intent);
					UserOrderListActivity.this.finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(UserOrderListActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// Every status other than the two checked above is reported as a cancelled
						// payment.
						Toast.makeText(UserOrderListActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Saves the order id under WECHAT_PAY_ORDER_ID in private preferences before requesting pay
	 * data. commit writes it synchronously on the calling thread.
	 */
	private void toWechatPay(final long orderId){
    	SharedPreferences preferences = getSharedPreferences("WECHAT_PAY_ORDER", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("WECHAT_PAY_ORDER_ID", orderId);
		editor.commit();
		
    	runOnDataLoadingThread(new Runnable(){
			@Override
			public void run() {
				String errMsg = null;
				try{
					GardaTraApplication application=(GardaTraApplication) getApplication();
					// Kept in a field because the UI runnable below reads it after this thread
					// posts.
					wechatPayDataResponse = NetworkUtils.getWechatPayData(application, orderId);
					if(wechatPayDataResponse!=null && wechatPayDataResponse.isOk()){
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								// Every request field, including the sign, is copied from the
								// server's response. If the WeChat app is not installed, only a
								// toast appears.
								IWXAPI api= WXAPIFactory.createWXAPI(UserOrderListActivity.this, "YOUR_WECHAT_APP_ID", false);
								api.registerApp("YOUR_WECHAT_APP_ID");
						    	if(api!=null&&api.isWXAppInstalled()){
						    		PayReq req = new PayReq();
						    		req.appId=wechatPayDataResponse.getAppid();
						    		req.partnerId=wechatPayDataResponse.getPartnerId();
						    		req.prepayId= wechatPayDataResponse.getPrepay();
						    		req.packageValue = wechatPayDataResponse.getPackageName();
						    		req.nonceStr = wechatPayDataResponse.getNoncestr();
						    		req.timeStamp = wechatPayDataResponse.getTimeStamp(); 
						    		req.sign = wechatPayDataResponse.getSign();
						    		api.sendReq(req);
						    	}else{
						    		Toast.makeText(UserOrderListActivity.this, "未检测到微信客户端", Toast.LENGTH_SHORT).show();
						    	}
						    	
							}});
					}else{
						errMsg = "获取订单支付数据失败";
					}
				}catch(Exception e){
					// An exception and a non-ok or null response all end in the same toast.
					errMsg = "获取订单支付数据失败";
				}
				
				if(errMsg!=null){
					final String msg = errMsg;
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(UserOrderListActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						
					});
				}
			}});
	}
    
	/**
	 * Builds the Alipay order string from the order key and price, then runs the blocking
	 * PayTask.pay on a new thread so the UI thread keeps responding.
	 */
	private void toAliPay(final String orderKey, final double price){
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = AlipayUtils.getPayInfo(orderKey, price);
			
		Runnable payRunnable = new Runnable(){
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(UserOrderListActivity.this);
				// 调用支付接口获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				// This value must match case 1 in mHandler, or the result is silently ignored.
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	

}
