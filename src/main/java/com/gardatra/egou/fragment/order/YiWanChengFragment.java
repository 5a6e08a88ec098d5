/*
 * Lists only the user's orders whose status text is exactly 交易成功. Loading and rendering follow one
 * path. The first onCreateView keeps the inflated layout and starts loadMyOrders through the base
 * class's runOnDataLoadingThread. That runnable fetches all orders, keeps the matching ones in
 * orderList, and switches to the UI thread to show them with orderAdapter. A login-required
 * response logs the user out and opens LoginActivity. Failures hide the list and toast a message.
 * The image strip of each row opens UserOrderViewActivityTwo for that order.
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

public class YiWanChengFragment extends UserOrderBaseFragment {
    private  View view;
    private WechatPayDataResponse wechatPayDataResponse;

    private Activity activity;
    private final String TAG="UserOrderListActivity";
    /**
     * Holds only the filtered orders; the loader writes it and the adapter reads it.
     */
    private final List<ShoppingOrder> orderList=new ArrayList<ShoppingOrder>();
    private long CREATE_ORDER_ID=0;
    /**
     * For example, a total of 8 is shown as "8.00" and 199.9 as "199.90".
     */
    private DecimalFormat priceFormat=new DecimalFormat("##0.00");
    protected HandlerThread dataLoadThread;
    protected Handler dataLoadHandler;
    protected DisplayImageOptions imageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Orders are fetched once, when the view is first created; a reused view keeps the list it
        // already shows.
        if(view==null){
            view=inflater.inflate(R.layout.fragment_user_orde_one, null);
            activity=getActivity();
            loadMyOrders();
        }else {
            // Android throws IllegalStateException when a view that still has a parent is added
            // elsewhere, so the kept root is removed from any previous container before it is
            // returned.
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null)
            {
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
        runOnDataLoadingThread(new Runnable(){
            @Override
            public void run() {
                String errMsg;
                try{
                    GardaTraApplication application=(GardaTraApplication)activity.getApplication();
                    // If the first call returns null, the request is repeated once; only a second
                    // null counts as a network failure.
                    UserOrdersResponse response=NetworkUtils.loadUserOrders(application);
                    if(response==null)
                        response=NetworkUtils.loadUserOrders(application);
                    if(response==null){
                        errMsg="网络错误，无数据";
                    }else if(response.needLogin()){
                        application.logout();
                        getActivity().runOnUiThread(new Runnable(){
                            public void run() {
                                activity.runOnUiThread(new Runnable(){
                                    public void run() {
                                        Intent intent=new Intent(activity, LoginActivity.class);
                                        intent.putExtra("REDIRECT_TO", "usercenter");
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                        activity.finish();
                                    }
                                });

                            }
                        });
                        return;
                    }else if(response.isOk()){
                        // Cleared before filtering, so a repeated load replaces the list instead
                        // of appending to it.
                        orderList.clear();
                        ShoppingOrder[] userOrders=response.getOrders();
                        for (int i=0;i<userOrders.length;i++){
                            // Only an exact match of the status text is kept. Of orders marked
                            // 交易成功, 待付款 and 交易成功, two are kept. A null array or a null status
                            // throws here and ends in the generic error message.
                            if(userOrders[i].getStatus().equals("交易成功")){
                                orderList.add(userOrders[i]);
                            }
                        }
                        // If no order matches, the list is still made visible with zero rows, and
                        // the empty_address view is not shown.
                        activity.runOnUiThread(new Runnable(){
                            public void run() {
                                ListView lvOrders=(ListView)view.findViewById(R.id.listview);
                                View pbProgress=view.findViewById(R.id.progess_bar);
                                pbProgress.setVisibility(View.GONE);
                                lvOrders.setVisibility(View.VISIBLE);
                                lvOrders.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }else{
                        // A null server message means the error UI below is skipped and the
                        // progress bar remains.
                        errMsg=response.getMessage();
                    }
                }catch(Throwable throwable){
                    // Throwable is caught so that any failure gets a message: IOException the
                    // network one, JSONException the server-response one, everything else the
                    // generic one.
                    Log.e(TAG, null, throwable);
                    if(throwable instanceof IOException)
                        errMsg="网络错误";
                    else if(throwable instanceof JSONException)
                        errMsg="服务器响应错误";
                    else
                        errMsg="未知错误";
                }
                if(errMsg!=null){
                    // A final copy is needed for the anonymous Runnable to capture the message.
                    final String toDisplayErrorMsg=errMsg;
                    activity.runOnUiThread(new Runnable(){
                        public void run() {
                            view.findViewById(R.id.progess_bar).setVisibility(View.GONE);
                            view.findViewById(R.id.listview).setVisibility(View.GONE);
                            // The same empty_address view serves as the error state here.
                            view.findViewById(R.id.empty_address).setVisibility(View.VISIBLE);
                            Toast.makeText(activity, toDisplayErrorMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rows come from the filtered orderList; getItem and getItemId return the position, not the
     * order.
     */
    private final BaseAdapter orderAdapter=new BaseAdapter(){
        public int getCount() {
            return orderList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertedView, ViewGroup parent) {
            OrderViewHolder viewHolder;
            // Reused rows bring back the holder stored in their tag, so findViewById runs only for
            // newly inflated rows.
            if(convertedView!=null)
                viewHolder=(OrderViewHolder)convertedView.getTag();
            else{
                // Inflating against the parent without attaching gives the row correct layout
                // params while leaving the adding to ListView.
                convertedView=LayoutInflater.from(activity).inflate(R.layout.layout_order_row, parent,
                        false);
                viewHolder=new OrderViewHolder();
                viewHolder.tvCreateTime=(TextView)convertedView.findViewById(R.id.create_time);
                viewHolder.tvOrderStatus=(TextView)convertedView.findViewById(R.id.order_status);
                viewHolder.tvOrderPay=(TextView)convertedView.findViewById(R.id.order_pay);
                viewHolder.tvGoodsSize=(TextView)convertedView.findViewById(R.id.goods_count);
                viewHolder.tvTotalCost=(TextView)convertedView.findViewById(R.id.order_money);
                viewHolder.btnDelete=(Button)convertedView.findViewById(R.id.delete_order);
                viewHolder.btnCancelPay=(Button)convertedView.findViewById(R.id.cancel_order);
                viewHolder.btnToPay=(Button)convertedView.findViewById(R.id.pay_order);
                viewHolder.btnConfirm=(Button)convertedView.findViewById(R.id.confirm_order);
                viewHolder.imageBox=(LinearLayout)convertedView.findViewById(R.id.image_box);
                viewHolder.orderView=(LinearLayout)convertedView.findViewById(R.id.order_view);
                convertedView.setTag(viewHolder);
            }
            ShoppingOrder currentOrder=orderList.get(position);
            viewHolder.tvCreateTime.setText(currentOrder.getAddTime());
            viewHolder.tvOrderStatus.setText(currentOrder.getStatus());
            // Only pay ids 100, 10 and 11 get a payment label.
            if(currentOrder.getPayId()==100)
                viewHolder.tvOrderPay.setText("微信支付");
            else if(currentOrder.getPayId()==10)
                viewHolder.tvOrderPay.setText("货到付款");
            else if(currentOrder.getPayId()==11)
                viewHolder.tvOrderPay.setText("支付宝支付");
            viewHolder.tvGoodsSize.setText("共"+currentOrder.getGoodsAmount()+"件商品");
            // The amount is prefixed with the yuan sign, so 25 is shown as "￥25.00".
            viewHolder.tvTotalCost.setText("￥"+priceFormat.format(currentOrder.getTotalCost()));
            // Delete, cancel and confirm carry the order id under tag_action, and pay carries the
            // whole order; no listeners for them are set here.
            viewHolder.btnDelete.setTag(R.id.tag_action, currentOrder.getOrderId());
            viewHolder.btnCancelPay.setTag(R.id.tag_action, currentOrder.getOrderId());
            viewHolder.btnConfirm.setTag(R.id.tag_action, currentOrder.getOrderId());
            viewHolder.btnToPay.setTag(R.id.tag_action, currentOrder);
            viewHolder.imageBox.setTag(R.id.tag_action, currentOrder.getOrderId());

            System.out.println(viewHolder.imageBox.getChildCount()+"viewHolder.imageBox.getChildCount()");
            // Images from the order this row showed before are removed so each URL of the current
            // order appears once.
            if(viewHolder.imageBox.getChildCount()!=0){
                viewHolder.imageBox.removeAllViews();
            }
            System.out.println(viewHolder.imageBox.getChildCount()+"viewHolder.imageBox.getChildCount()+++++Two");
            if(currentOrder.getGoodsImages()!=null)
                for(String imgSrc:currentOrder.getGoodsImages()){
                    ImageView newImg=(ImageView)LayoutInflater.from(activity).inflate(R.layout.layout_order_image_row,
                            viewHolder.imageBox, false);
                    // Each image URL is loaded into its own newly inflated ImageView, which is
                    // then appended to the strip.
                    ImageLoader.getInstance().displayImage(imgSrc, newImg, imageOptions);
                    viewHolder.imageBox.addView(newImg);
                }
            //for Order View
            viewHolder.imageBox.setOnClickListener(orderViewClickListener);

            return convertedView;
        }
    };

    //for order View
    private View.OnClickListener orderViewClickListener=new View.OnClickListener(){
        public void onClick(View view) {
            // The tag read here is the order id that getView stored on the image strip, so the
            // Long cast matches it.
            long orderId=(Long)view.getTag(R.id.tag_action);
            Intent intent=new Intent(activity, UserOrderViewActivityTwo.class);
            intent.putExtra("ORDER_ID", orderId);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };
    /**
     * Holds one row's child views, filled once on inflation and reused for every later order bound
     * to that row.
     */
    private class OrderViewHolder{
        private TextView tvCreateTime;
        private TextView tvOrderStatus;
        private TextView tvGoodsSize;
        private TextView tvOrderPay;
        private TextView tvTotalCost;
        private Button btnDelete;
        private Button btnCancelPay;
        private Button btnToPay;
        private Button btnConfirm;
        private LinearLayout imageBox;
        private LinearLayout orderView;
    }


}
