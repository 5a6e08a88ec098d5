/*
 * Lists the user's orders whose status is "未发货" or "已发货". The first onCreateView inflates the view
 * and calls loadMyOrders; later calls detach and return the cached view without fetching again.
 * loadMyOrders gives a Runnable to the inherited runOnDataLoadingThread. The Runnable requests all
 * orders through NetworkUtils, copies the two matching statuses into orderList, and changes views
 * only through runOnUiThread. orderAdapter renders orderList, and each row's image strip is tagged
 * with its order id, which orderViewClickListener uses to open the detail screen.
 */
package com.gardatra.egou.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.UserOrderViewActivityTwo;
import com.gardatra.egou.base.UserOrderBaseFragment;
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

public class DaiShouHuoFragment extends UserOrderBaseFragment {


    /**
     * Cached root view; being non-null on entry to onCreateView means the layout exists and the
     * load was already started.
     */
    private View view;

    /**
     * Set on first view creation and used by the loader and adapter for the application object,
     * inflation and UI-thread posting, so it must be set before loadMyOrders.
     */
    private Activity activity;

    protected Handler dataLoadHandler;
    protected HandlerThread dataLoadThread;

    protected DisplayImageOptions imageOptions;

    private final String TAG = "UserOrderListActivity";

    /**
     * Filtered orders shared between the loader Runnable, which clears and refills it, and the
     * adapter, which reads it by position.
     */
    private final List<ShoppingOrder> orderList = new ArrayList<ShoppingOrder>();

    private WechatPayDataResponse wechatPayDataResponse;

    private long CREATE_ORDER_ID = 0L;

    /**
     * Always two decimals, no grouping and at least one integer digit, e.g. 0.5 becomes 0.50 and
     * 2000 becomes 2000.00.
     */
    private DecimalFormat priceFormat = new DecimalFormat("##0.00");


    /**
     * Holds the row's child views; stored as the row's tag so recycled rows avoid repeated
     * lookups.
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

    /**
     * OnCreateView fragment被创建时调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root so the view has no parent; loading starts only on this first
        // pass.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_user_orde_one,
                    null);
            activity = this.getActivity();
            loadMyOrders();
        } else {
            // Returning a view that is still inside its old container would make the framework's
            // addView fail, so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void loadMyOrders() {
        // The fetch runs inside the Runnable handed to runOnDataLoadingThread; every UI update
        // inside it is posted through runOnUiThread.
        runOnDataLoadingThread(new Runnable() {
            public void run() {
                String errMsg = null;
                try {
                    GardaTraApplication app = (GardaTraApplication) activity.getApplication();
                    UserOrdersResponse response = NetworkUtils.loadUserOrders(app);
                    // 无响应时重试一次
                    if (response == null) {
                        response = NetworkUtils.loadUserOrders(app);
                    }
                    // Still null after the retry means an error message; needLogin comes before
                    // isOk so an expired session redirects instead of showing a toast.
                    if (response == null) {
                        errMsg = "网络错误，无数据";
                    } else if (response.needLogin()) {
                        // Clears the login state, opens LoginActivity with REDIRECT_TO set to
                        // usercenter, then finishes the host activity; the return prevents the
                        // error block from also running.
                        app.logout();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        intent.putExtra("REDIRECT_TO", "usercenter");
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                        activity.finish();
                                    }
                                });
                            }
                        });
                        return;
                    } else if (response.isOk()) {
                        // Reset before filtering so a repeated load does not append duplicates;
                        // e.g. statuses [未付款, 未发货, 已发货, 已完成] leave the middle two.
                        orderList.clear();
                        ShoppingOrder[] userOrders = response.getOrders();
                        // 只保留未发货和已发货的订单
                        for(int i = 0; i<userOrders.length; i++){
                            // getStatus() is dereferenced for each order, so a null status throws
                            // and is reported by the catch block as "未知错误".
                            if(userOrders[i].getStatus().equals("未发货")||userOrders[i].getStatus().equals("已发货")) {
                                orderList.add(userOrders[i]);
                            }
                        }

                        // The list is shown and the adapter attached only once orderList holds the
                        // filtered orders, hiding the progress bar in the same UI step.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ListView lvOrders = ( ListView) view
                                        .findViewById(R.id.listview);
                                view.findViewById(R.id.progess_bar)
                                        .setVisibility(View.GONE);
                                lvOrders.setVisibility(View.VISIBLE);
                                lvOrders.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    } else {
                        errMsg = response.getMessage();
                    }
                } catch (Throwable err) {
                    Log.e(TAG, null, err);
                    if (err instanceof IOException) {
                        errMsg = "网络错误";
                    } else if (err instanceof JSONException) {
                        errMsg = "服务器响应错误";
                    } else {
                        errMsg = "未知错误";
                    }
                }

                // Only failure paths reach this, since success and the login redirect return; a
                // null message from getMessage shows nothing and leaves the progress bar visible.
                if (errMsg != null) {
                    final String toDisplayErrorMsg = errMsg;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            view.findViewById(R.id.progess_bar).setVisibility(
                                    View.GONE);
                            view.findViewById(R.id.listview).setVisibility(
                                    View.GONE);
                            view.findViewById(R.id.empty_address)
                                    .setVisibility(View.VISIBLE);
                            Toast.makeText(activity, toDisplayErrorMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * One row per orderList entry; getItem and getItemId return the position itself rather than
     * the order.
     */
    private BaseAdapter orderAdapter = new BaseAdapter() {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder vh;
            // A recycled row reuses its tagged holder; otherwise layout_order_row is inflated
            // against the parent without attaching it, and a new holder is filled and tagged.
            if (convertView != null) {
                vh = (OrderViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.layout_order_row, parent, false);
                vh = new OrderViewHolder();
                vh.tvCreateTime = (TextView) convertView
                        .findViewById(R.id.create_time);
                vh.tvOrderStatus = (TextView) convertView
                        .findViewById(R.id.order_status);
                vh.tvOrderPay = (TextView) convertView
                        .findViewById(R.id.order_pay);
                vh.tvGoodsSize = (TextView) convertView
                        .findViewById(R.id.goods_count);
                vh.tvTotalCost = (TextView) convertView
                        .findViewById(R.id.order_money);
                vh.btnDelete = (Button) convertView
                        .findViewById(R.id.delete_order);
                vh.btnCancelPay = (Button) convertView
                        .findViewById(R.id.cancel_order);
                vh.btnToPay = (Button) convertView.findViewById(R.id.pay_order);
                vh.btnConfirm = (Button) convertView
                        .findViewById(R.id.confirm_order);
                vh.imageBox = (LinearLayout) convertView
                        .findViewById(R.id.image_box);
                vh.orderView = (LinearLayout) convertView
                        .findViewById(R.id.order_view);

                convertView.setTag(vh);
            }

            ShoppingOrder order = orderList.get(position);
            vh.tvCreateTime.setText(order.getAddTime());
            vh.tvOrderStatus.setText(order.getStatus());

            // payId 100, 10 and 11 select fixed labels; any other value writes nothing, so a
            // reused row keeps its earlier label.
            if (order.getPayId() == 100) {
                vh.tvOrderPay.setText("微信支付");

            } else if (order.getPayId() == 10) {
                vh.tvOrderPay.setText("货到付款");
            } else if (order.getPayId() == 11) {
                vh.tvOrderPay.setText("支付宝支付");
            }

            // E.g. goods amount 2 and total 99.9 give "共2件商品" and "￥99.90".
            vh.tvGoodsSize.setText("共" + order.getGoodsAmount() + "件商品");
            vh.tvTotalCost
                    .setText("￥" + priceFormat.format(order.getTotalCost()));
            // The order id goes under tag_action on three buttons and the image strip, while
            // btnToPay holds the ShoppingOrder object.
            vh.btnDelete.setTag(R.id.tag_action, order.getOrderId());
            vh.btnCancelPay.setTag(R.id.tag_action, order.getOrderId());
            vh.btnConfirm.setTag(R.id.tag_action, order.getOrderId());
            vh.btnToPay.setTag(R.id.tag_action, order);
            vh.imageBox.setTag(R.id.tag_action, order.getOrderId());
            // 订单图片
            System.out.println(vh.imageBox.getChildCount()+"viewHolder.imageBox.getChildCount()");
            // Images from the order previously shown in a recycled row are cleared before this
            // order's are added.
            if (vh.imageBox.getChildCount() != 0) {
                vh.imageBox.removeAllViews();
            }
            System.out.println(vh.imageBox.getChildCount()+"viewHolder.imageBox.getChildCount()+++++Two");
            // One layout_order_image_row per URL, filled by ImageLoader with imageOptions and
            // appended in order; a null list leaves the strip empty.
            if (order.getGoodsImages() != null) {

                for (String imgSrc : order.getGoodsImages()) {
                    ImageView newImg = (ImageView) LayoutInflater.from(activity)
                            .inflate(R.layout.layout_order_image_row,
                                    vh.imageBox, false);
                    ImageLoader.getInstance().displayImage(imgSrc, newImg,
                            imageOptions);
                    vh.imageBox.addView(newImg);
                }

            }

            // Tapping the image strip is the only way this row opens the detail screen.
            vh.imageBox.setOnClickListener(orderViewClickListener);

            return convertView;
        }
    };

    // ========================详情===============================

    private View.OnClickListener orderViewClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // Unboxes the Long that getView stored under tag_action, so this listener relies on
            // that tag being set.
            long orderId = (Long) v.getTag(R.id.tag_action);

            // Opens UserOrderViewActivityTwo with ORDER_ID using a right-in slide; the host
            // activity is not finished.
            Intent intent = new Intent(activity,
                    UserOrderViewActivityTwo.class);
            intent.putExtra("ORDER_ID", orderId);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);


        }
    };

}
