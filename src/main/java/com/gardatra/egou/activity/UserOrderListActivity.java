/*
 * Fetches the signed-in user's orders and lists only those whose status is one of four fixed
 * values (cancelled, invalid, returned or return), one row per order. loadMyOrders makes the
 * network call on the BaseActivity loading thread, fills the shared orderList there, and then
 * posts to the UI thread to attach orderAdapter. A response that asks for login logs the user out
 * and sends them to the login screen, and other failures hide the list and show a toast. Tapping a
 * row's image strip opens the order detail screen, using the order id that getView stored in the
 * strip's tag.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.ShoppingOrder;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.UserOrdersResponse;
import com.gardatra.egou.response.WechatPayDataResponse;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserOrderListActivity extends BaseActivity {
    private final String TAG = "UserOrderListActivity";
    /**
     * Written on the loading thread in loadMyOrders before the adapter is attached on the UI
     * thread, then read by getCount and getView.
     */
    private final List<ShoppingOrder> orderList = new ArrayList<>();
    private long CREATE_ORDER_ID = 0;
    /**
     * At least one integer digit and exactly two decimals with no grouping, e.g. 1234.5 becomes
     * 1234.50 and 0.5 becomes 0.50.
     */
    private DecimalFormat priceFormat = new DecimalFormat("##0.00");
    private WechatPayDataResponse wechatPayDataResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initBackBtn and loadMyOrders, because both look up views
        // by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);
        initBackBtn();
        loadMyOrders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name, so the statistics service can
        // time each visit to this page.
        StatService.onPageStart(this, "订单列表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "订单列表");
    }

    @Override
    protected boolean useImageLoader() {
        // Overrides the BaseActivity hook with false, but rows still load thumbnails through the
        // shared ImageLoader instance in getView.
        return false;
    }

    private void loadMyOrders() {
        // Every view change is posted back to the UI thread. The load ends in a login redirect, a
        // shown list, or the error view with a toast. When the server's failure message is null,
        // nothing is posted and the progress bar stays visible.
        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                String errMsg = null;
                UserOrdersResponse response = null;
                try {
                    GardaTraApplication application = (GardaTraApplication) getApplication();
                    response = NetworkUtils.loadUserOrders(application);
                    // A null result is retried once with the same call, and a second null falls
                    // through to the network-error message.
                    if (response == null) {
                        response = NetworkUtils.loadUserOrders(application);
                    }
                    if (response == null) {
                        errMsg = "网络错误，无数据";
                    } else if (response.needLogin()) {
                        application.logout();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(UserOrderListActivity.this, LoginActivity.class);
                                        intent.putExtra("REDIRECT_TO", "usercenter");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                        finish();
                                    }
                                });
                            }
                        });
                        return;
                    } else if (response.isOk()) {
                        // Clearing first keeps results from an earlier run of this load from
                        // staying in the list.
                        orderList.clear();
                        ShoppingOrder[] orders = response.getOrders();
                        for (int i = 0; i < orders.length; i++) {
                            // Any other status text is dropped. A null status throws here and ends
                            // in the catch as the unknown-error message.
                            if (orders[i].getStatus().equals("已取消")||orders[i].getStatus().equals("已无效")||orders[i].getStatus().equals("已退货")||orders[i].getStatus().equals("退货")){
                                orderList.add(orders[i]);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is attached only after orderList is filled, so the
                                // first layout already sees the filtered orders. An empty result
                                // shows an empty list, not the empty view.
                                ListView lvOrders = (ListView) findViewById(R.id.listview);
                                findViewById(R.id.progess_bar).setVisibility(View.GONE);
                                lvOrders.setVisibility(View.VISIBLE);
                                lvOrders.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    } else {
                        errMsg = response.getMessage();
                    }
                } catch (Throwable t) {
                    // Any throwable is logged and mapped to a message: IOException to a network
                    // error, JSONException to a server-response error, and anything else to an
                    // unknown error.
                    Log.e(TAG, null, t);
                    if (t instanceof IOException) {
                        errMsg = "网络错误";
                    } else if (t instanceof JSONException) {
                        errMsg = "服务器响应错误";
                    } else {
                        errMsg = "未知错误";
                    }
                }
                // Non-null only on failure paths. The progress bar and list are hidden, and the
                // empty view is shown along with a short toast.
                if (errMsg != null) {
                    final String toDisplayErrorMsg = errMsg;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.progess_bar).setVisibility(View.GONE);
                            findViewById(R.id.listview).setVisibility(View.GONE);
                            findViewById(R.id.empty_address).setVisibility(View.VISIBLE);
                            Toast.makeText(UserOrderListActivity.this, toDisplayErrorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initBackBtn() {
        ImageView backBtn = (ImageView) findViewById(R.id.back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } else {
            Log.e(TAG, "try to init back button, but no id back_button was defined");
        }
    }

    /**
     * Binds each order in orderList to a row. getItem and getItemId both return the position
     * itself, so callers get no ShoppingOrder from getItem.
     */
    private final BaseAdapter orderAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return orderList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final OrderViewHolder viewHolder;
            // When the list recycles a row, the holder stored in its tag is reused. New rows are
            // inflated and their child views are looked up once, then cached in the tag.
            if (convertView != null) {
                viewHolder = (OrderViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(UserOrderListActivity.this).inflate(R.layout.layout_order_row, parent, false);
                viewHolder = new OrderViewHolder();
                viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.create_time);
                viewHolder.tvOrderStatus = (TextView) convertView.findViewById(R.id.order_status);
                viewHolder.tvOrderPay = (TextView) convertView.findViewById(R.id.order_pay);

                viewHolder.tvGoodsSize = (TextView) convertView.findViewById(R.id.goods_count);
                viewHolder.tvTotalCost = (TextView) convertView.findViewById(R.id.order_money);
                viewHolder.btnDelete = (Button) convertView.findViewById(R.id.delete_order);
                viewHolder.btnCancelPay = (Button) convertView.findViewById(R.id.cancel_order);
                viewHolder.btnToPay = (Button) convertView.findViewById(R.id.pay_order);
                viewHolder.btnConfirm = (Button) convertView.findViewById(R.id.confirm_order);
                viewHolder.imageBox = (LinearLayout) convertView.findViewById(R.id.image_box);
                viewHolder.orderView = (LinearLayout) convertView.findViewById(R.id.order_view);

                convertView.setTag(viewHolder);
            }
            final ShoppingOrder currentOrder = orderList.get(position);
            viewHolder.tvCreateTime.setText(currentOrder.getAddTime());
            viewHolder.tvOrderStatus.setText(currentOrder.getStatus());
            // Maps the payment id to a label: 100 is WeChat Pay, 10 is cash on delivery and 11 is
            // Alipay. Any other id sets no text, so a recycled row keeps the earlier row's label.
            if (currentOrder.getPayId() == 100) {
                viewHolder.tvOrderPay.setText("微信支付");
            } else if (currentOrder.getPayId() == 10) {
                viewHolder.tvOrderPay.setText("货到付款");
            } else if (currentOrder.getPayId() == 11) {
                viewHolder.tvOrderPay.setText("支付宝支付");
            }
            // For example, 3 goods with a total cost of 59.9 show the count 3 and ￥59.90.
            viewHolder.tvGoodsSize.setText("共" + currentOrder.getGoodsAmount() + "件商品");
            viewHolder.tvTotalCost.setText("￥" + priceFormat.format(currentOrder.getTotalCost()));
            // Each of these buttons carries the order id under tag_action, while the pay button
            // carries the whole order. No click listeners are set on these buttons here.
            viewHolder.btnDelete.setTag(R.id.tag_action, currentOrder.getOrderId());
            viewHolder.btnCancelPay.setTag(R.id.tag_action, currentOrder.getOrderId());
            viewHolder.btnConfirm.setTag(R.id.tag_action, currentOrder.getOrderId());
            viewHolder.btnToPay.setTag(R.id.tag_action, currentOrder);

            // orderViewClickListener reads this order id back when the strip is tapped.
            viewHolder.imageBox.setTag(R.id.tag_action, currentOrder.getOrderId());
            System.out.println(viewHolder.imageBox.getChildCount()+"viewHolder.imageBox.getChildCount()");
            // A recycled row still holds the earlier order's thumbnails, so they are removed
            // before this order's images are added.
            if (viewHolder.imageBox.getChildCount() != 0) {
                viewHolder.imageBox.removeAllViews();
            }
            System.out.println(viewHolder.imageBox.getChildCount()+"viewHolder.imageBox.getChildCount()+++++Two");

            // Adds one thumbnail per image URL. Each is inflated with the strip as parent for its
            // layout params but attached by addView. A null image list leaves the strip empty.
            if (currentOrder.getGoodsImages() != null) {
                for (String imgSrc : currentOrder.getGoodsImages()) {
                    ImageView newImg = (ImageView) LayoutInflater.from(UserOrderListActivity.this)
                            .inflate(R.layout.layout_order_image_row, viewHolder.imageBox, false);
                    ImageLoader.getInstance().displayImage(imgSrc, newImg, imageOptions);
                    viewHolder.imageBox.addView(newImg);
                }
            }
            viewHolder.imageBox.setOnClickListener(orderViewClickListener);
            return convertView;
        }
    };

    private View.OnClickListener orderViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on getView having stored the order id under tag_action as a boxed long. The
            // id is passed as the ORDER_ID extra to the detail screen.
            final long orderId = (long) v.getTag(R.id.tag_action);
            Intent intent = new Intent(UserOrderListActivity.this, UserOrderViewActivityTwo.class);
            intent.putExtra("ORDER_ID", orderId);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    private class OrderViewHolder {

        private TextView tvCreateTime;
        private TextView tvOrderStatus;
        private TextView tvOrderPay;
        private TextView tvGoodsSize;
        private TextView tvTotalCost;
        private Button btnDelete;
        private Button btnCancelPay;
        private Button btnToPay;
        private Button btnConfirm;
        private LinearLayout imageBox;
        private LinearLayout orderView;
    }
}
