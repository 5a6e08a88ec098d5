/*
 * Adds a goods item to the shopping cart from a list row on the activities screen. It sends the
 * server request on the activity's data-loading handler, then applies the returned count on the UI
 * thread. When the activity exposes a cart counter, a positive count updates that badge, posts a
 * FirstEvent and triggers the fly-in animation callback, and a few negative codes show a toast or
 * open login. Otherwise only the error codes are handled. The animation callback is a static field
 * shared by every instance, so it must be set before a successful add can animate.
 */
package com.gardatra.egou.listener.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.ActivitiesActivity;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.util.StringsUtil;
import com.gardatra.egou.wdget.ShopCartConterAware;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Built per row item, so the goods id and current cart amount come from the GoodsEntry captured at
 * construction time.
 */
public class ActivitysPlusIcoOnClickListener implements View.OnClickListener{
    private final String TAG = "PlusIcoListener";
    private ActivitiesActivity activity;
    BaseAdapter adapter;
    private Handler dataLoadHandler;
    GoodsEntry item;
    public ImageView goodsImageView;
    EventBus eventBus;
    
    public ActivitysPlusIcoOnClickListener(ActivitiesActivity activity, BaseAdapter adapter, GoodsEntry item) {
        this.activity = activity;
        this.adapter = adapter;
        // Reuses the activity's handler, so requests from every row and from the activity itself
        // run one at a time in posting order on that handler's thread.
        this.dataLoadHandler = activity.dataLoadHandler;
        this.item = item;
        eventBus = EventBus.getDefault();
    }

    public void onClick(View v) {
    	
    	// Assumes the clicked view sits two levels below a LinearLayout that also holds the
    	// R.id.img image used as the animation's start point.
    	LinearLayout linearLayout = (LinearLayout) v.getParent().getParent();
    	goodsImageView=(ImageView)linearLayout.findViewById(R.id.img);
        final int id = item.getId();
        System.out.println(id + "商品的id");
        int goods_number = item.getCartAmount();
        System.out.println(goods_number+"商品的goods_number");
        // The amount sent is the item's cart amount plus one, for example 2 becomes 3; it is the
        // value passed to addToShopCart and carried in the FirstEvent.
        goods_number = goods_number + 1;
        final int setNum = goods_number;
        if(activity instanceof ShopCartConterAware) {
        	System.out.println("我来啦---------------------instanceof");
            final ShopCartConterAware shopCartConterAware = (ShopCartConterAware) activity;
            final TextView shopCartNum = shopCartConterAware.getShopCartCounter(); 
            // The badge text is parsed into a number and bumped by one up front, for example "4"
            // gives 5; that value is only shown if the server later returns a positive count.
            int totalNum = StringsUtil.toInteger(shopCartNum.getText().toString());
            System.out.println(totalNum+"totalNum");
            final int tempTotalNum = totalNum + 1;
            System.out.println(tempTotalNum+"tempTotalNum");
            // The badge is held weakly for the null check in the UI callback below.
            final WeakReference<TextView> cartRef = new WeakReference<TextView>(shopCartNum);
            runOnDataLoadingThread(new Runnable(){
                public void run() {
                    try {
                        final GardaTraApplication app = (GardaTraApplication) GardaTraApplication.getInstance();
                        // Runs off the UI thread; the returned int is either a positive count or
                        // one of the status codes handled below.
                        final int count = NetworkUtils.addToShopCart(app, id, setNum);

                        // View changes and toasts must run on the UI thread, so the result is
                        // handed back through runOnUiThread.
                        activity.runOnUiThread(new Runnable(){
                            public void run() {
                            	System.out.println("我来啦---------------------runOnDataLoadingThread");
                                TextView tv = cartRef.get();
                                if(count > 0) {
                                    // The event is posted from the data-loading thread rather than
                                    // from this UI callback.
                                    runOnDataLoadingThread(new Runnable(){
                                        public void run() {
                                            eventBus.post(new FirstEvent(id,setNum,"热销"));
                                        }
                                    });

                                    System.out.println("我来啦---------------------count > 0"+count);
                                    if(tv != null) {
                                        tv.setText(String.valueOf(count));
                                        tv.setVisibility(View.VISIBLE);
                                    }

                                    // shopCartNum is the same view that cartRef holds, so this
                                    // text replaces the count written just above; with count 7 and
                                    // tempTotalNum 5 the badge ends up showing "5".
                                    shopCartNum.setText(String.valueOf(tempTotalNum));
                                    if(tempTotalNum > 0) {
                                        shopCartNum.setVisibility(View.VISIBLE);
                                    }
                                    // 添加到购物车飞入动画
                                    if(mHolderClickListener!= null){
                        				int[] start_location = new int[2];// 一个整型数组，用来存储商品图片在窗口中的X、Y坐标
                        				goodsImageView.getLocationInWindow(start_location);// 获取商品图片在窗口中的X、Y坐标（这也是动画开始的坐标）
                        				Drawable drawable = goodsImageView.getDrawable();// 获取图标,这是动效元素
                        				mHolderClickListener.onHolderClick(drawable, start_location);
                        			}
                                } else if(count == 0) {
                                    if(tv != null) {
                                        tv.setText("0");
                                        tv.setVisibility(View.GONE);
                                    }
                                } else if(count == -1) {
                                    Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT).show();
                                    
                                } else if(count == -2) {
                                    Toast.makeText(activity, "商品库存不足", Toast.LENGTH_SHORT).show();
                                    
                                } else if(count == -3) {
                                    Toast.makeText(activity, "限购商品, 单笔订单最多只能购买一个", Toast.LENGTH_SHORT).show();
                                } else if(count == -100) {
                                    // Status -100 opens the login screen with the same slide
                                    // transition used elsewhere.
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                } else if(count == -5) {
                                    Toast.makeText(activity, "限购商品和免运费商品不能同时购买", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch(Throwable e) {
                        Log.e(TAG, null, e);
                    }
                }
            });
        } else {
        	 // Without a cart counter only -1, -2, -3 and -100 get a response; a positive count, 0
        	 // and -5 change nothing on screen.
        	 runOnDataLoadingThread(new Runnable(){
                 public void run() {
                     try {
                         final GardaTraApplication app = (GardaTraApplication) GardaTraApplication.getInstance();
                         final int count = NetworkUtils.addToShopCart(app, id, setNum); 

                         activity.runOnUiThread(new Runnable(){
                             public void run() {
                                 if(count == -1) {
                                     Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT).show();
                                     
                                 }  
                                 else if(count == -2) {
                                     Toast.makeText(activity, "商品库存不足", Toast.LENGTH_SHORT).show();
                                     
                                 } else if(count == -3) {
                                     Toast.makeText(activity, "限购商品, 单笔订单最多只能购买一个", Toast.LENGTH_SHORT).show();
                                 } else if(count == -100) {
                                     Intent intent = new Intent(activity, LoginActivity.class);
                                     activity.startActivity(intent);
                                     activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                 } 
                             }
                         });
                     } catch(Throwable e) {
                         Log.e(TAG, null, e);
                     }
                 }
             });
        	
        }
        
    }

    /**
     * Queues the runnable on the shared handler; runnables posted here run in the order they were
     * posted.
     */
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }

    /**
	 * 加入购物车飞入动画的回调监听器
	 */
	public static HolderClickListener mHolderClickListener;
	
	/**
	 * Writes the static field, so the most recently registered callback serves every instance.
	 */
	public void SetOnSetHolderClickListener(HolderClickListener listener) {
		mHolderClickListener = listener;
	}
	
	/**
	 * Receives the image's drawable and its window X and Y coordinates so the caller can animate
	 * it toward the cart.
	 */
	public interface HolderClickListener {

		void onHolderClick(Drawable drawable, int[] start_location);

	}
	
}
