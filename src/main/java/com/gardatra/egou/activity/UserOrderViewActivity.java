/*
 * Shows one order's details. The order id comes from saved state or the launching intent, and a
 * background task fetches the order, trying again once if the first result is null. On success the
 * UI thread fills the views from the response. A login-required reply logs the user out and opens
 * the login screen, and any other failure ends as a short toast. Depending on shipping, pay and
 * order status, the screen offers delete, confirm-receipt or cancel; each sits behind a
 * confirmation dialog that sends its request on the data-loading thread and reports back on the UI
 * thread.
 */
package com.gardatra.egou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.OrderEntry;
import com.gardatra.egou.response.UserOrderViewResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class UserOrderViewActivity extends BaseActivity {
    private final String TAG = "UserOrderViewActivity";
    /**
     * Id of the order to show; 0 means no id was found in saved state, which makes onCreate read
     * the intent extra instead.
     */
    private long ORDER_ID;
    /**
     * Last fetched response; written on the data-loading thread and read on the UI thread once the
     * views are built.
     */
    private UserOrderViewResponse orderDetial;
    /**
     * Order lines read by orderEntryAdapter; stays null until a load succeeds.
     */
    private List<OrderEntry> entryList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_view);
        // A restored id takes precedence over the intent; an intent with no ORDER_ID extra leaves
        // the id at 0, and 0 is sent to the request as it is.
        if (savedInstanceState != null && savedInstanceState.containsKey("ORDER_ID")) {
            ORDER_ID = savedInstanceState.getLong("ORDER_ID", 0);
        }
        if (ORDER_ID == 0) {
            ORDER_ID = getIntent().getLongExtra("ORDER_ID", 0);
        }
        initBackBtn();
        // The fetch starts after the back button is wired, so the user can leave while data is
        // still loading.
        loadOrderDetial();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause, so the statistics service times the page only while it
        // is visible.
        StatService.onPageStart(this, "订单详情");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "订单详情");
    }

    /**
     * Fetches the order off the UI thread and routes the outcome. Success builds the views and a
     * login-required reply redirects to login; errMsg stays null on both paths, which keeps the
     * toast at the end from showing. Every other outcome sets errMsg.
     */
    private void loadOrderDetial() {

        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                String errMsg = null;
                try {
                    GardaTraApplication application = (GardaTraApplication) getApplication();
                    orderDetial = NetworkUtils.loadOrderDetail(application, ORDER_ID);
                    // A null result gets one more request; if the second is also null, a network
                    // error with no data is reported.
                    if (orderDetial == null) {
                        orderDetial = NetworkUtils.loadOrderDetail(application, ORDER_ID);
                    }
                    if (orderDetial == null) {
                        errMsg = "网络错误，无数据!";
                    } else if (orderDetial.needLogin()) {
                        // The session is cleared before the login screen opens, and the
                        // REDIRECT_TO extra tells that screen where the user came from.
                        application.logout();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(UserOrderViewActivity.this, LoginActivity.class);
                                        intent.putExtra("REDIRECT_TO", "order_view");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                        finish();
                                    }
                                });
                            }
                        });
                        // Ends the task here, so the error check below is skipped.
                        return;
                    } else if (!orderDetial.isOk()) {
                        // A reply that is not ok shows the server's own message.
                        errMsg = orderDetial.getMessage();
                    } else {
                        // entryList is set on the loading thread before the view build is posted,
                        // so the adapter already has data when initOrderDetialView sets it on the
                        // list.
                        entryList = orderDetial.getEntries();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initOrderDetialView(orderDetial);
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    // Any throwable becomes a message by its type: IOException reads as a network
                    // error, JSONException as a bad server response, and anything else as an
                    // unknown error.
                    Log.e(TAG, null, throwable);
                    if (throwable instanceof IOException) {
                        errMsg = "网络错误";
                    } else if (throwable instanceof JSONException) {
                        errMsg = "服务器响应错误";
                    } else {
                        errMsg = "未知错误";
                    }
                }
                if (errMsg != null) {
                    // Copied to a final local because the anonymous Runnable cannot capture
                    // errMsg, which is reassigned above.
                    final String toDisplayErrorMsg = errMsg;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserOrderViewActivity.this, toDisplayErrorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the detail screen from a successful response on the UI thread and wires the action
     * controls. The delete link appears only when shipping status is 2 or order status is 3. The
     * second button confirms receipt when shipping status is 1. It is hidden when pay status is 1
     * or order status is 2 through 5. In every other case it cancels the order.
     */
    private void initOrderDetialView(final UserOrderViewResponse orderDetial) {
        //删除按钮
        TextView tvDelete = (TextView) findViewById(R.id.tv_delete);
        if (orderDetial.getShippingStatus() == 2 || orderDetial.getOrderStatus() == 3) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(UserOrderViewActivity.this).setTitle
                            ("提示信息").setMessage("是否确认删除订单?").
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnDataLoadingThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   try {
                                                                       GardaTraApplication application = (GardaTraApplication) getApplication();
                                                                       // deleteOrder answers with a code: 1 means success,
                                                                       // -1 and -2 get their own messages, and any other
                                                                       // value gives the generic failure toast.
                                                                       final int flag = NetworkUtils.deleteOrder(application,
                                                                               orderDetial.getOrderId());
                                                                       // After a delete succeeds, the order list opens and
                                                                       // this screen finishes, so the deleted order is no
                                                                       // longer on display.
                                                                       if (flag == 1) {
                                                                           runOnUiThread(new Runnable() {
                                                                                             @Override
                                                                                             public void run() {
                                                                                                 Toast.makeText(UserOrderViewActivity.this, "订单删除成功", Toast.LENGTH_SHORT).show();
                                                                                                 Intent intent = new Intent(UserOrderViewActivity.this,
                                                                                                         UserOrderListActivity.class);
                                                                                                 startActivity(intent);
                                                                                                 finish();
                                                                                                 overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                                                             }
                                                                                         }
                                                                           );
                                                                       } else {
                                                                           runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   String msg = "订单删除失败";
                                                                                   if (flag == -1) {
                                                                                       msg = "订单不存在";
                                                                                   } else if (flag == -2) {
                                                                                       msg = "订单不可删除";
                                                                                   }
                                                                                   Toast.makeText(UserOrderViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                                               }
                                                                           });
                                                                       }
                                                                   } catch (Throwable throwable) {
                                                                       // Failures here are only logged; the user sees no
                                                                       // toast.
                                                                       Log.e(TAG, null, throwable);
                                                                   }
                                                               }
                                                           }
                                    );
                                }
                            }
                            ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
        //确认或取消按钮
        final Button btnCancelOrder = (Button) findViewById(R.id.two);

        //订单状态
        TextView tvShippingStatus = (TextView) findViewById(R.id.order_status);
        // Shipping statuses 0 and 1 have their own labels; every other value, 2 included, reads as
        // received.
        if (orderDetial.getShippingStatus() == 0) {
            tvShippingStatus.setText("未发货");
        } else if (orderDetial.getShippingStatus() == 1) {
            tvShippingStatus.setText("已发货");
            btnCancelOrder.setText("确认收货");
        } else {
            tvShippingStatus.setText("已收货");
        }
        //商品列表
        ListView lvOrderEntry = (ListView) findViewById(R.id.listview);
        lvOrderEntry.setAdapter(orderEntryAdapter);

        // The list height is set by hand. One row is inflated, and measure(0, 0) gives it
        // unspecified specs so it reports its natural size. Then height = row height × count +
        // divider × (count − 1); for example, 3 rows of 120 px with 2 px dividers give 360 + 4 =
        // 364 px. Row 0 is inflated, so entryList must hold at least one entry, and the list's
        // parent must supply LinearLayout params.
        RelativeLayout layout = (RelativeLayout) orderEntryAdapter.getView(0, null, lvOrderEntry);
        layout.measure(0, 0);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lvOrderEntry.getLayoutParams();
        llp.height = layout.getMeasuredHeight() * orderEntryAdapter.getCount() +
                lvOrderEntry.getDividerHeight() * (orderEntryAdapter.getCount() - 1);
        lvOrderEntry.setLayoutParams(llp);


        //配送费
        TextView tvShippingFee = (TextView) findViewById(R.id.shipping_fee);
        // A fee of zero or less shows as free delivery.
        if (orderDetial.getShippingFee() > 0) {
            tvShippingFee.setText("￥" + orderDetial.getShippingFee());
        } else {
            tvShippingFee.setText("免配送费");
        }

        //红利抵用
        TextView tvHongPrice = (TextView) findViewById(R.id.hong_price);
        // A hong of zero or less shows as unused; a positive amount shows as a deduction with a
        // minus sign.
        if (orderDetial.getHong() <= 0) {
            tvHongPrice.setText("未使用");
        } else {
            tvHongPrice.setText("-￥" + orderDetial.getHong());
        }

        //总价
        TextView tvTotalCost = (TextView) findViewById(R.id.total_cost);
        // The amount is appended as getNeedPayAmount returns it; no number formatting is applied
        // here.
        tvTotalCost.setText("总  价:￥" + orderDetial.getNeedPayAmount());
        //订单信息
        //订单编号
        TextView tvOrderKey = (TextView) findViewById(R.id.order_key);
        tvOrderKey.setText(orderDetial.getOrderSn());
        //订单用户
        TextView tvOrderUser = (TextView) findViewById(R.id.order_user);
        tvOrderUser.setText(orderDetial.getConsignee());
        //订单创建时间
        TextView tvOrderCreateTime = (TextView) findViewById(R.id.order_create_time);
        tvOrderCreateTime.setText(orderDetial.getAddTime());
        //配送地址
        TextView tvShippingAddress = (TextView) findViewById(R.id.shipping_address);
        // Province, city, district and address are joined in that order with no separator.
        tvShippingAddress.setText(orderDetial.getProvince() + orderDetial.getCity() + orderDetial.getDistrict() + orderDetial.getAddress());
        //订单备注
        TextView tvOrderRemark = (TextView) findViewById(R.id.order_reamrk);
        // A null or whitespace-only note leaves the layout's own text in place.
        if (orderDetial.getNote() != null && !orderDetial.getNote().trim().isEmpty()) {
            tvOrderRemark.setText(orderDetial.getNote());
        }


        //订单已发货，可以确认
        if (orderDetial.getShippingStatus() == 1) {
            // The id is captured in a final local so the listener can pass it to confirmOrder
            // later.
            final long confirmOrderId = orderDetial.getOrderId();
            btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(UserOrderViewActivity.this).setTitle
                            ("提示信息").setMessage("是否确认收货?").
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnDataLoadingThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   try {
                                                                       GardaTraApplication application = (GardaTraApplication) getApplication();
                                                                       boolean result = NetworkUtils.confirmOrder(application, confirmOrderId);
                                                                       if (result) {
                                                                           runOnUiThread(new Runnable() {
                                                                                             @Override
                                                                                             public void run() {
                                                                                                 Toast.makeText(UserOrderViewActivity.this, "确认收货成功", Toast.LENGTH_SHORT).show();
                                                                                                 // After a successful confirm the button is hidden,
                                                                                                 // so receipt cannot be confirmed again from this
                                                                                                 // screen; the status label keeps its old text.
                                                                                                 btnCancelOrder.setVisibility(View.GONE);
                                                                                             }
                                                                                         }
                                                                           );
                                                                       } else {
                                                                           runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   Toast.makeText(UserOrderViewActivity.this, "确认收货失败", Toast.LENGTH_SHORT).show();
                                                                               }
                                                                           });
                                                                       }
                                                                   } catch (Throwable throwable) {
                                                                       // Failures are only logged; no toast is shown.
                                                                       Log.e(TAG, null, throwable);
                                                                   }
                                                               }
                                                           }
                                    );
                                }
                            }
                            ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            });
        } else if (1 == orderDetial.getPayStatus() || 2 == orderDetial.getOrderStatus() ||
                3 == orderDetial.getOrderStatus() || 4 == orderDetial.getOrderStatus() ||
                5 == orderDetial.getOrderStatus() || 1 == orderDetial.getPayStatus()) {
            // Pay status 1 or order status 2 through 5 offers neither confirm nor cancel.
            btnCancelOrder.setVisibility(View.GONE);
        } else {
            // Reached when shipping status is not 1, pay status is not 1 and order status is
            // outside 2–5; the button, still showing its layout label, cancels the order.
            final long cancelOrderId = orderDetial.getOrderId();
            btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(UserOrderViewActivity.this).setTitle
                            ("提示信息").setMessage("是否确认取消订单?").
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnDataLoadingThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   try {
                                                                       GardaTraApplication application = (GardaTraApplication) getApplication();
                                                                       boolean result = NetworkUtils.cancelOrder(application, cancelOrderId);
                                                                       if (result) {
                                                                           runOnUiThread(new Runnable() {
                                                                                             @Override
                                                                                             public void run() {
                                                                                                 Toast.makeText(UserOrderViewActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
                                                                                                 // After a successful cancel the button is hidden, so
                                                                                                 // the request cannot be sent again from this screen.
                                                                                                 btnCancelOrder.setVisibility(View.GONE);
                                                                                             }
                                                                                         }
                                                                           );
                                                                       } else {
                                                                           runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   Toast.makeText(UserOrderViewActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
                                                                               }
                                                                           });
                                                                       }
                                                                   } catch (Throwable throwable) {
                                                                       // Failures are only logged; no toast is shown.
                                                                       Log.e(TAG, null, throwable);
                                                                   }
                                                               }
                                                           }
                                    );
                                }
                            }
                            ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            });
        }
    }

    /**
     * Lists order lines from entryList. getCount reads entryList directly, so the adapter must not
     * be queried before a successful load has set it.
     */
    private BaseAdapter orderEntryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return entryList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only; getView reads each entry from entryList
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderEntryHolder oeh;
            if (convertView != null) {
                oeh = (OrderEntryHolder) convertView.getTag();
            }
            // A new row is inflated on every call whatever convertView holds. Passing parent with
            // attachToRoot false gives the row the parent's layout params without adding it to the
            // parent.
            convertView = LayoutInflater.from(UserOrderViewActivity.this).inflate(R.layout.layout_order_view_item_row, parent, false);
            oeh = new OrderEntryHolder();
            oeh.tvGoodsName = (TextView) convertView.findViewById(R.id.product_name);
            oeh.tvGoodsNum = (TextView) convertView.findViewById(R.id.product_amount);
            oeh.tvAmount = (TextView) convertView.findViewById(R.id.product_price);
            OrderEntry entry = entryList.get(position);
            oeh.tvGoodsName.setText(entry.getGoodsName());
            // Quantity shows as, for example, x2, and the amount gets a ￥ prefix.
            oeh.tvGoodsNum.setText("x" + entry.getGoodsNumber());
            oeh.tvAmount.setText("￥" + entry.getAmount());
            return convertView;
        }
    };

    /**
     * Holds the three text views of one order line row.
     */
    private class OrderEntryHolder {
        private TextView tvGoodsName; //商品名称
        private TextView tvGoodsNum;  //商品数量
        private TextView tvAmount; //总价
    }


    @Override
    protected void initBackBtn() {
        // Checked for null because a layout may lack back_button; in that case only an error is
        // logged.
        ImageView backBtn = (ImageView) findViewById(R.id.back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // The exit animation is set right after finish so the closing transition
                    // plays.
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } else {
            Log.e(TAG, "try to init back button, but no id back_button was defined");
        }
    }

    @Override
    protected boolean useImageLoader() {
        return false;
    }
}
