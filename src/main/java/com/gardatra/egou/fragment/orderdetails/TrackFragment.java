/*
 * Shows the tracking timeline for one order. The order id comes from saved state or the launching
 * intent, and the order detail is loaded through NetworkUtils via runOnDataLoadingThread. Its
 * shipping, payment and status fields become a list of DetailsBean rows, running from the latest
 * stage down to order submission, which orderAdapter shows in a ListView; every view change is
 * posted back with runOnUiThread. Click listeners for deleting, cancelling, confirming and paying
 * an order call the matching NetworkUtils method, reload the user's orders into orderList and
 * report the outcome with toasts. Payment goes either through WeChat (the order id is saved to
 * shared preferences first, then a PayReq built from server data is sent) or through Alipay on its
 * own thread, whose result comes back to mHandler.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.PaySuccessActivity;
import com.gardatra.egou.activity.UserOrderViewActivityTwo;
import com.gardatra.egou.alipay.AlipayUtils;
import com.gardatra.egou.alipay.PayResult;
import com.gardatra.egou.base.UserOrderBaseFragment;
import com.gardatra.egou.entity.ShoppingOrder;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.FalseOnTouchListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.OrderEntry;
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
 * The root view is cached in a field, so when the fragment's view is re-created the same view is
 * reused and the order detail is loaded only once per fragment instance.
 */
public class TrackFragment extends UserOrderBaseFragment {

    /**
     * Tag passed to Log.e in every catch block that logs a throwable.
     */
    private final String TAG = "UserOrderListActivity";
    /**
     * Receives the refreshed order list after a delete, cancel or confirm succeeds; it is replaced
     * as a whole with clear followed by addAll, and left untouched when the reload fails.
     */
    private final List<ShoppingOrder> orderList = new ArrayList<ShoppingOrder>();
    /**
     * Inflated once in onCreateView. Every lookup of the progress bar, list and empty view goes
     * through it, so it must be set before any loader runnable touches the UI.
     */
    private View view;
    private long CREATE_ORDER_ID = 0;
    /**
     * Set in onCreateView on first inflation, before loadMyOrders starts; listeners and background
     * runnables use it for the application object, toasts and runOnUiThread.
     */
    private Activity activity;
    /**
     * At least one integer digit and exactly two decimals, e.g. 0.5 formats as "0.50" and 1234.5
     * as "1234.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("##0.00");
    /**
     * Resolved in onCreateView, where 0 means no id was found. It is the id loadMyOrders requests
     * and the id mHandler passes to PaySuccessActivity after an Alipay success.
     */
    private long ORDER_ID;
    /**
     * Written by loadMyOrders from the loading runnable; toPayOrderClickListener declares a local
     * of the same name, so it never touches this field.
     */
    private UserOrderViewResponse orderDetial;
    protected Handler dataLoadHandler;
    protected HandlerThread dataLoadThread;
    private List<OrderEntry> entryList;
    /**
     * Rows of the timeline and the only data behind orderAdapter; loadMyOrders appends them in
     * display order, so the first row added is shown at the top.
     */
    private List<DetailsBean> detailList = new ArrayList<DetailsBean>();
    /**
     * Kept as a field so the UI runnable posted in toWechatPay can read the response fetched by
     * the loading runnable.
     */
    private WechatPayDataResponse wechatPayDataResponse;
    protected DisplayImageOptions imageOptions;
    /**
     * Counts and draws rows from detailList; getItem and getItemId both return the position, so
     * getItem yields an Integer, not a DetailsBean.
     */
    private final BaseAdapter orderAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return detailList.size();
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

            // Rows are recycled: a reused convertView carries its OrderViewHolder as its tag, so
            // findViewById only runs when a new row is inflated.
            OrderViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (OrderViewHolder) convertView.getTag();
            } else {
                // Passing the parent with attachToRoot false keeps the parent's layout params
                // while leaving attachment to the ListView.
                convertView = LayoutInflater.from(activity).inflate(R.layout.layout_order_row_one, parent, false);
                viewHolder = new OrderViewHolder();
                viewHolder.track = (TextView) convertView.findViewById(R.id.track);
                viewHolder.beizhu = (TextView) convertView.findViewById(R.id.beizhu);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                // Without this tag, the cast above would receive null when the row is recycled.
                convertView.setTag(viewHolder);
            }
            // Each row shows the bean's detail as its title, its message as the note and its time
            // string; a null time simply leaves that TextView empty.
            DetailsBean detailsBean = detailList.get(position);
            viewHolder.track.setText(detailsBean.getDetail());
            viewHolder.beizhu.setText(detailsBean.getMessage());
            viewHolder.time.setText(detailsBean.getTime());
            return convertView;
        }
    };
    /**
     * Expects the order id as a Long under R.id.tag_action; a missing tag fails on unboxing. Opens
     * UserOrderViewActivityTwo with that id as ORDER_ID and a right-in slide.
     */
    private View.OnClickListener orderViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            long orderId = (Long) v.getTag(R.id.tag_action);
            Intent intent = new Intent(activity, UserOrderViewActivityTwo.class);
            intent.putExtra("ORDER_ID", orderId);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }
    };
    /**
     * Asks for confirmation first. Only the positive button hides the list, shows the progress bar
     * and sends the delete request; the negative button just dismisses the dialog.
     */
    private View.OnClickListener deleteOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final long deleteOrderId = (Long) v.getTag(R.id.tag_action);

            AlertDialog alertDialog = (new AlertDialog.Builder(activity))
                    .setTitle("提示信息")
                    .setMessage("是否确认删除订单?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Looked up on the UI thread before the request starts and captured as
                            // finals, so the result runnables can restore visibility without
                            // another lookup.
                            final ProgressBar pgb = (ProgressBar) view.findViewById(R.id.progess_bar);
                            final ListView lvOrderList = (ListView) view.findViewById(R.id.listview);
                            pgb.setVisibility(View.VISIBLE);
                            lvOrderList.setVisibility(View.GONE);
                            runOnDataLoadingThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        GardaTraApplication application = (GardaTraApplication) activity.getApplication();
                                        // The result code picks the outcome: 1 is success, while
                                        // any other value shows a failure toast.
                                        int flag = NetworkUtils.deleteOrder(application, deleteOrderId);

                                        if (flag == 1) {
                                            // One retry when the first reload returns null. If the
                                            // retry also fails, orderList keeps its old contents,
                                            // but the success toast is still shown because the
                                            // delete itself succeeded.
                                            UserOrdersResponse response = NetworkUtils.loadUserOrders(application);
                                            if (response == null) {
                                                response = NetworkUtils.loadUserOrders(application);
                                            }
                                            if (response != null && response.isOk()) {
                                                orderList.clear();
                                                orderList.addAll(Arrays.asList(response.getOrders()));
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, "订单删除成功", Toast.LENGTH_SHORT).show();
                                                    orderAdapter.notifyDataSetChanged();
                                                    pgb.setVisibility(View.GONE);
                                                    lvOrderList.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String msg = "订单删除失败";
                                                    // The int flag is effectively final, so the runnable
                                                    // can read it. Here -1 shows "order does not exist",
                                                    // -2 shows "order cannot be deleted", and any other
                                                    // value, e.g. 0, keeps the generic failure text.
                                                    if (flag == -1) {
                                                        msg = "订单不存在";
                                                    } else if (flag == -2) {
                                                        msg = "订单不可删除";
                                                    }
                                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                                    pgb.setVisibility(View.GONE);
                                                    lvOrderList.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    } catch (Throwable throwable) {
                                        // Only logged; no UI runnable is posted here, so the
                                        // progress bar and list keep the visibility set before the
                                        // request.
                                        Log.e(TAG, null, throwable);
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 判断是否有订单id
        if (savedInstanceState != null
                && savedInstanceState.containsKey("ORDER_ID")) {
            // A saved id takes priority. The intent extra is only read when this leaves ORDER_ID
            // at 0, e.g. no saved state and an intent extra of 42 gives 42.
            ORDER_ID = savedInstanceState
                    .getLong("ORDER_ID", 0L);
        }
        if (this.ORDER_ID == 0) {
            this.ORDER_ID = getActivity().getIntent().getLongExtra(
                    "ORDER_ID", 0L);
        }
        // First call: inflate, capture the activity and start loading. Later calls return the
        // cached view, which is first removed from its old parent because a view that already has
        // a parent cannot be added to another one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_user_orde_one, null);
            activity = getActivity();
            // Runs after view and activity are set, since the loader's runnables dereference both.
            loadMyOrders();
        } else {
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

    /**
     * Fetches the detail for ORDER_ID and turns it into timeline rows, all inside the loading
     * runnable. On success it attaches the adapter; on login expiry it redirects to LoginActivity;
     * any other failure ends in the empty view with a toast.
     */
    private void loadMyOrders() {
        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                String errMsg = null;
                try {
                    GardaTraApplication application = (GardaTraApplication) activity.getApplication();

                    orderDetial = NetworkUtils.loadOrderDetail(application, ORDER_ID);

                    // A null response is retried once before it is treated as a network failure.
                    if (orderDetial == null) {
                        orderDetial = NetworkUtils.loadOrderDetail(application, ORDER_ID);
                    }

                    if (orderDetial == null) {
                        errMsg = "网络错误，无数据";
                    } else {
                        // Logs the user out, opens LoginActivity with REDIRECT_TO set to
                        // "usercenter" and finishes this activity. The return skips both the
                        // timeline and the error path.
                        if (orderDetial.needLogin()) {
                            application.logout();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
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
                        }
                        // The first matching branch decides the rows, checked in this order:
                        // shipping status 2, then shipping status 1 with qualifying payment, then
                        // the status text.
                        if (orderDetial.isOk()) {

                            // Shipping status 2 gives completed, shipped and awaiting-shipment
                            // rows, a payment row only for pay id 100, 10 or 44, and the submitted
                            // row. For example, pay id 100 yields five rows, while a pay id of 1
                            // yields four with no payment row.
                            if (orderDetial.getShippingStatus() == 2) {
                                String okTime = orderDetial.getOkTime();
                                String bestTime = orderDetial.getBestTime();
                                String shippingTime = orderDetial.getShippingTime();
                                String payTime = orderDetial.getPayTime();
                                String addTime = orderDetial.getAddTime();

                                DetailsBean bean1 = new DetailsBean("已完成", "订单已完成，如有问题请拨打客服电话：4000000000", okTime);
                                DetailsBean bean2 = new DetailsBean("已发货", "配送中", shippingTime);
                                DetailsBean bean3 = new DetailsBean("待发货", "准备出库", bestTime);
                                detailList.add(bean1);
                                detailList.add(bean2);
                                detailList.add(bean3);

                                if (orderDetial.getPayId() == 100) {
                                    DetailsBean bean4 = new DetailsBean("已支付", "微信支付", payTime);
                                    detailList.add(bean4);
                                } else if (orderDetial.getPayId() == 10) {
                                    DetailsBean bean4 = new DetailsBean("未付款", "现金支付", payTime);
                                    detailList.add(bean4);
                                } else if (orderDetial.getPayId() == 44) {
                                    DetailsBean bean4 = new DetailsBean("未付款", "Pos支付", payTime);
                                    detailList.add(bean4);
                                }
                                DetailsBean bean5 = new DetailsBean("订单提交成功", "订单号", addTime);
                                detailList.add(bean5);

                            } else if (orderDetial.getShippingStatus() == 1 &&
                                    (orderDetial.getPayId() == 10
                                            || orderDetial.getPayId() == 44
                                            || orderDetial.getPayStatus() == 1)) {

                                String bestTime = orderDetial.getBestTime();
                                String shippingTime = orderDetial.getShippingTime();
                                String payTime = orderDetial.getPayTime();
                                String addTime = orderDetial.getAddTime();

                                // The same stages as above minus the completed row, which leaves
                                // up to four rows.
                                DetailsBean bean1 = new DetailsBean("已发货", "配送中", shippingTime);
                                DetailsBean bean2 = new DetailsBean("待发货", "准备出库", bestTime);
                                detailList.add(bean1);
                                detailList.add(bean2);
                                if (orderDetial.getPayId() == 100) {
                                    DetailsBean bean3 = new DetailsBean("已支付", "微信支付", payTime);
                                    detailList.add(bean3);
                                } else if (orderDetial.getPayId() == 10) {
                                    DetailsBean bean3 = new DetailsBean("未付款", "现金支付", payTime);
                                    detailList.add(bean3);
                                } else if (orderDetial.getPayId() == 44) {
                                    DetailsBean bean3 = new DetailsBean("未付款", "Pos支付", payTime);
                                    detailList.add(bean3);
                                }

                                DetailsBean bean4 = new DetailsBean("订单提交成功", "订单号", addTime);
                                detailList.add(bean4);

                            } else if (orderDetial.getStatus().equals("未付款")) {

                                String payTime = orderDetial.getPayTime();
                                String addTime = orderDetial.getAddTime();

                                if (orderDetial.getPayId() == 100) {
                                    DetailsBean bean4 = new DetailsBean("未付款", "微信支付", payTime);
                                    detailList.add(bean4);
                                } else if (orderDetial.getPayId() == 10) {
                                    DetailsBean bean4 = new DetailsBean("未付款", "货到付款", payTime);
                                    detailList.add(bean4);
                                } else if (orderDetial.getPayId() == 44) {
                                    DetailsBean bean4 = new DetailsBean("未付款", "pos支付", payTime);
                                    detailList.add(bean4);
                                }
                                DetailsBean bean5 = new DetailsBean("订单提交成功", "订单号", addTime);
                                detailList.add(bean5);

                            } else if (orderDetial.getStatus().equals("已取消")) {

                                String okTime = orderDetial.getOkTime();
                                String qxTime = orderDetial.getQxTime();
                                String bestTime = orderDetial.getBestTime();
                                String shippingTime = orderDetial.getShippingTime();
                                String payTime = orderDetial.getPayTime();
                                String addTime = orderDetial.getAddTime();


                                DetailsBean bean1 = new DetailsBean("已完成", "订单已完成，如有问题请拨打客服电话：4000000000", okTime);
                                DetailsBean bean2 = new DetailsBean("已取消", "订单已取消", qxTime);
                                detailList.add(bean1);
                                detailList.add(bean2);

                                if (orderDetial.getShippingStatus() == 1) {
                                    DetailsBean bean3 = new DetailsBean("已发货", "配送中", shippingTime);
                                    detailList.add(bean3);
                                }

                                System.out.println(orderDetial.getPayId() + "id");
                                if (orderDetial.getPayId() == 100) {
                                    DetailsBean bean4 = new DetailsBean("已支付", "微信支付", payTime);
                                    detailList.add(bean4);
                                } else if (orderDetial.getPayId() == 10) {
                                    DetailsBean bean4 = new DetailsBean("未付款", "现金支付", payTime);
                                    detailList.add(bean4);
                                } else if (orderDetial.getPayId() == 44) {
                                    DetailsBean bean4 = new DetailsBean("未付款", "pos支付", payTime);
                                    detailList.add(bean4);
                                }
                                DetailsBean bean5 = new DetailsBean("订单提交成功", "订单号", addTime);
                                detailList.add(bean5);

                            }

                            // Posted for every ok response, even when no branch matched and
                            // detailList is still empty; in that case the list is shown with no
                            // rows.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    final ListView listView = (ListView) view.findViewById(R.id.listview);
                                    View progessBar = view.findViewById(R.id.progess_bar);
                                    progessBar.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    // The adapter is attached only after the rows are added, so
                                    // its first getCount sees the full timeline.
                                    listView.setAdapter(orderAdapter);
                                    orderAdapter.notifyDataSetChanged();
                                }
                            });

                            // Returning here keeps the errMsg handling below from running after a
                            // successful load.
                            return;
                        } else {
                            // The server's own message is used as the toast. A null message leaves
                            // errMsg null, so no error UI is posted at all.
                            errMsg = orderDetial.getMessage();
                        }
                    }
                } catch (Throwable throwable) {
                    Log.e(TAG, null, throwable);
                    // The exception type picks the text: IOException gives a network error,
                    // JSONException a server response error, and anything else an unknown error.
                    if (throwable instanceof IOException) {
                        errMsg = "网络错误";
                    } else if (throwable instanceof JSONException) {
                        errMsg = "服务器响应错误";
                    } else {
                        errMsg = "未知错误";
                    }
                }
                // Hides both the progress bar and the list and shows the empty view, so the toast
                // is not the only sign of failure.
                if (errMsg != null) {
                    final String toDisplayErrorMsg = errMsg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.progess_bar).setVisibility(View.GONE);
                            view.findViewById(R.id.listview).setVisibility(View.GONE);
                            View emptyView = view.findViewById(R.id.empty_address);
                            emptyView.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, toDisplayErrorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Holder cached as each row's tag; getView fills only track, beizhu and time.
     */
    private class OrderViewHolder {
        private LinearLayout orderView;
        private LinearLayout imageBox;
        private TextView tvTotalCost;
        private Button btnCancelPay;
        private Button btnToPay;
        private Button btnConfirm;
        private Button btnDelete;
        private TextView track;
        private TextView beizhu;
        private TextView time;
    }

    /**
     * Same flow as the delete listener, but cancelOrder returns a boolean: true reloads the orders
     * and shows the success toast, false shows the failure toast, and a throwable is only logged.
     */
    private View.OnClickListener cancelOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final long cancelOrderId = (Long) v.getTag(R.id.tag_action);

            AlertDialog alertDialog = (new AlertDialog.Builder(activity))
                    .setTitle("提示信息")
                    .setMessage("是否确认取消订单?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final ProgressBar pgb = (ProgressBar) view.findViewById(R.id.progess_bar);
                            final ListView lvOrderList = (ListView) view.findViewById(R.id.listview);
                            pgb.setVisibility(View.VISIBLE);
                            lvOrderList.setVisibility(View.GONE);
                            // Started after the visibility change above; the result runnables
                            // restore the list and hide the progress bar in both outcomes.
                            runOnDataLoadingThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        GardaTraApplication application = (GardaTraApplication) activity.getApplication();
                                        boolean flag = NetworkUtils.cancelOrder(application, cancelOrderId);

                                        if (flag) {
                                            UserOrdersResponse response = NetworkUtils.loadUserOrders(application);
                                            if (response == null) {
                                                response = NetworkUtils.loadUserOrders(application);
                                            }
                                            if (response != null && response.isOk()) {
                                                orderList.clear();
                                                orderList.addAll(Arrays.asList(response.getOrders()));
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, "取消订单成功", Toast.LENGTH_SHORT).show();
                                                    orderAdapter.notifyDataSetChanged();
                                                    pgb.setVisibility(View.GONE);
                                                    lvOrderList.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, "取消订单失败", Toast.LENGTH_SHORT).show();
                                                    pgb.setVisibility(View.GONE);
                                                    lvOrderList.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    } catch (Throwable throwable) {
                                        Log.e(TAG, null, throwable);
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    };
    /**
     * Unlike delete and cancel, this asks for no confirmation and shows no progress bar; the
     * request starts as soon as the view is clicked.
     */
    private View.OnClickListener confirmOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final long confirmOrderId = (Long) v.getTag(R.id.tag_action);
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        GardaTraApplication application = (GardaTraApplication) activity.getApplication();
                        boolean flag = NetworkUtils.confirmOrder(application, confirmOrderId);

                        if (flag) {
                            // Same single retry as the other actions; a failed reload still ends
                            // in the success toast because the confirmation itself succeeded.
                            UserOrdersResponse response = NetworkUtils.loadUserOrders(application);
                            if (response == null) {
                                response = NetworkUtils.loadUserOrders(application);
                            }
                            if (response != null && response.isOk()) {
                                orderList.clear();
                                orderList.addAll(Arrays.asList(response.getOrders()));
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "确认收货成功", Toast.LENGTH_SHORT).show();
                                    orderAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "确认收货失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Throwable throwable) {
                        Log.e(TAG, null, throwable);
                    }
                }
            });
        }
    };
    /**
     * Expects a ShoppingOrder under R.id.tag_action, not a Long like the other listeners. Fetches
     * a fresh detail and shows the pay popup only when the amount due is above zero; a null detail
     * or a zero amount does nothing.
     */
    private View.OnClickListener toPayOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ShoppingOrder currentOrder = (ShoppingOrder) v.getTag(R.id.tag_action);
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    GardaTraApplication application = (GardaTraApplication) activity.getApplication();
                    try {

                        // This local shadows the orderDetial field, so the popup uses this fresh
                        // detail and the field stays as loadMyOrders left it.
                        final UserOrderViewResponse orderDetial = NetworkUtils.loadOrderDetail(application, currentOrder.getOrderId());
                        if (orderDetial != null && orderDetial.getNeedPayAmount() > 0d) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(activity)
                                            .inflate(R.layout.layout_pay_popupwindow, null, false);

                                    // Width matches the parent, height wraps the content, and the
                                    // last argument makes the popup focusable.
                                    final PopupWindow popupWindow = new PopupWindow(linearLayout,
                                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
                                    popupWindow.setTouchable(true);
                                    popupWindow.setAnimationStyle(R.style.AnimationFade);
                                    popupWindow.setTouchInterceptor(new FalseOnTouchListener());
                                    popupWindow.setOutsideTouchable(true);
                                    // The background drawable is set alongside
                                    // setOutsideTouchable, because older PopupWindow versions only
                                    // dismiss on outside taps when a background is present.
                                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                    // Anchored to the content view's first child and placed at the
                                    // bottom centre with no offset.
                                    popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                                    TextView tvPayPrice = (TextView) linearLayout.findViewById(R.id.pay_price);
                                    // The amount is shown through priceFormat, e.g. a due amount
                                    // of 12.5 displays as "应付金额: 12.50".
                                    tvPayPrice.setText("应付金额: " + priceFormat.format(orderDetial.getNeedPayAmount()));

                                    TextView tvWechatPay = (TextView) linearLayout.findViewById(R.id.pay_wechat);
                                    tvWechatPay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // WeChat needs only the order id; the server supplies
                                            // the rest of the payment data.
                                            toWechatPay(currentOrder.getOrderId());
                                        }
                                    });

                                    TextView tvAlipay = (TextView) linearLayout.findViewById(R.id.pay_alipay);
                                    tvAlipay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Alipay receives the order id as a string and the
                                            // amount due from the detail fetched above.
                                            toAliPay(String.valueOf(currentOrder.getOrderId()), orderDetial.getNeedPayAmount());
                                        }
                                    });
                                }
                            });

                        }
                    } catch (Exception e) {
                        // Any exception while fetching the detail shows the retry toast; no popup
                        // is shown in that case.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "网络异常, 稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    };


    /**
     * Looks up android.R.id.content inside the fragment's view and returns its first child, used
     * only as the window token for showAtLocation.
     */
    private View getRootView() {
        return ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Stores the order id under WECHAT_PAY_ORDER_ID with a synchronous commit before any request
     * is made, so the id is persisted before the WeChat client opens. It then fetches the pay data
     * on the loading thread.
     */
    private void toWechatPay(long orderId) {
        final SharedPreferences wechatPayOrderPrefs = activity.getSharedPreferences("WECHAT_PAY_ORDER",
                Activity.MODE_PRIVATE);
        final SharedPreferences.Editor wechatPayOrderEditor = wechatPayOrderPrefs.edit();
        wechatPayOrderEditor.putLong("WECHAT_PAY_ORDER_ID", orderId);
        wechatPayOrderEditor.commit();

        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {

                String errMsg = null;
                try {

                    GardaTraApplication application = (GardaTraApplication) activity.getApplication();
                    // A null response, a non-ok response or an exception all lead to the same
                    // failure toast.
                    wechatPayDataResponse = NetworkUtils.getWechatPayData(application, orderId);
                    if (wechatPayDataResponse != null && wechatPayDataResponse.isOk()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The API is created and registered on the UI thread. The PayReq
                                // fields are copied one-to-one from the server response, and
                                // sendReq hands the request to the WeChat client; when the client
                                // is not installed only a toast is shown.
                                IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
                                boolean registered = iwxapi.registerApp("YOUR_WECHAT_APP_ID");
                                if (iwxapi != null && iwxapi.isWXAppInstalled()) {
                                    PayReq req = new PayReq();
                                    req.appId = wechatPayDataResponse.getAppid();
                                    req.partnerId = wechatPayDataResponse.getPartnerId();
                                    req.prepayId = wechatPayDataResponse.getPrepay();
                                    req.packageValue = wechatPayDataResponse.getPackageName();
                                    req.nonceStr = wechatPayDataResponse.getNoncestr();
                                    req.timeStamp = wechatPayDataResponse.getTimeStamp();
                                    req.sign = wechatPayDataResponse.getSign();
                                    iwxapi.sendReq(req);
                                } else {
                                    Toast.makeText(activity, "未检测到微信客户端", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        errMsg = "获取订单支付数据失败";
                    }
                } catch (Exception e) {
                    errMsg = "获取订单支付数据失败";
                }
                if (errMsg != null) {
                    final String msg = errMsg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread. The raw
     * result string is sent to mHandler as message code 1.
     */
    private void toAliPay(final String orderKey, final double price) {
        final String payInfo = AlipayUtils.getPayInfo(orderKey, price);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with no Looper during field initialisation, so it binds to the thread that
     * constructs the fragment, which is what lets handleMessage touch views and start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Status "9000" opens PaySuccessActivity with this fragment's ORDER_ID and
                    // PAY_TYPE 11 and then finishes the activity. "8000" shows the
                    // pending-confirmation toast, and any other status shows the cancelled toast.
                    if (TextUtils.equals(resultStatus, "9000")) {

                        Intent intent = new Intent(activity, PaySuccessActivity.class);
                        Bundle data = new Bundle();
                        data.putLong("ORDER_ID", ORDER_ID);
                        data.putInt("PAY_TYPE", 11);
                        intent.putExtras(data);
                        startActivity(intent);
                        activity.finish();
                        // overridePendingTransition runs right after startActivity and finish, so
                        // the slide applies to this transition.
                        final int enter_anim = R.anim.right_in;
                        final int exit_anim = R.anim.left_out;
                        activity.overridePendingTransition(enter_anim, exit_anim);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "取消支付", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
