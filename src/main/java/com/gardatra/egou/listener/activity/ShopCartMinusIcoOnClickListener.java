/*
 * Decrements the quantity of one item on the shopping-cart screen. It changes the on-screen
 * number, the shared entry list and, at zero, removes the item, its empty group and the group
 * title, switching to the empty-cart view when nothing is left. It then posts a FirstEvent and
 * runs the subclass's netWork and then updateChajia on a private background thread.
 */
package com.gardatra.egou.listener.activity;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.ShopCartActivity;
import com.gardatra.egou.adatper.MyBaseExpandableListAdapterTwo;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.util.ReleaseOnDestroy;
import com.gardatra.egou.util.StringsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class ShopCartMinusIcoOnClickListener implements View.OnClickListener {
    private String TAG;
    MyBaseExpandableListAdapterTwo adapter;
    private ShopCartActivity activity;
    
    protected HandlerThread dataLoadThread;
    protected Handler dataLoadHandler;
    
    /**
     * TAG comes from the subclass and is used only for logging failures of the background work.
     */
    public ShopCartMinusIcoOnClickListener(ShopCartActivity activity, MyBaseExpandableListAdapterTwo adapter, String TAG) {
        this.TAG = TAG;
        this.adapter = adapter;
        this.activity = activity;
        // Each listener instance starts its own HandlerThread here; it is quit when the activity ends.
        initDataLoadThread();
    }

    protected TextView goodsNum;
    public int setNum;
   
    public void onClick(final View v) {
        final RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
        goodsNum = (TextView) relativeLayout.findViewById(R.id.shopcart_num2);
        // Parses the row's displayed quantity and lowers it by one without a floor, for example
        // "1" gives 0, which triggers removal below.
        int number = StringsUtil.toInteger(goodsNum.getText().toString());
        number = number - 1;
        goodsNum.setText(String.valueOf(number));

        // Positions and data are read from view tags that the adapter must have set: the child
        // index on plus_ico, the group index on canshu, the title list on canshu2 and the entry
        // lists on the clicked view.
        int childPosition = (Integer) relativeLayout.findViewById(R.id.plus_ico).getTag(R.id.tag_action);
        int groupPosition = (Integer) relativeLayout.findViewById(R.id.canshu).getTag(R.id.tag_action);
        
        List<String> titleList = (List<String>) relativeLayout.findViewById(R.id.canshu2).getTag(R.id.tag_action);
        
        ArrayList<List<ShopCartEntry>> shop =  (ArrayList<List<ShopCartEntry>>)v.getTag(R.id.tag_action);
      
        ShopCartEntry entry = shop.get(groupPosition).get(childPosition);
        entry.setCartNumber(number);
        if(number <= 0) {
            // childPosition is an int, so this removes by index.
            shop.get(groupPosition).remove(childPosition);
            if(shop.get(groupPosition).isEmpty()) {
                shop.remove(groupPosition);
                // The title list must stay parallel to the groups, so the same index is removed
                // from both.
                titleList.remove(groupPosition);
            }
            //表示全部购物车的商品都被删除了
            if(shop.isEmpty()) {
                activity.findViewById(R.id.expandlist).setVisibility(View.GONE);
                activity.findViewById(R.id.btn_box).setVisibility(View.GONE);
                activity.findViewById(R.id.empty_car_content).setVisibility(View.VISIBLE);
            }
            // The adapter is refreshed only when rows were removed; otherwise only the row's text
            // changed.
            adapter.notifyDataSetChanged();
        }
        
        // Public, so netWork in a subclass can read the new quantity; goodsNum stays set for the
        // same reason.
        setNum=number;
        // The first event argument is the Integer stored in goodsNum's tag.
        EventBus.getDefault().post(new FirstEvent((Integer) goodsNum.getTag(R.id.tag_action),setNum,"热销"));
    
        
        runOnDataLoadingThread(new Runnable(){
            public void run() {
                try {
                	// Runs after the local changes; if netWork throws, updateChajia is skipped and
                	// the error is only logged.
                	netWork();
                    updateChajia();
                    
                } catch(Throwable e) {
                    Log.e(TAG, null, e);
                }
            }
        });
    }

    private void initDataLoadThread() {
        // The second argument is the thread priority; the thread must be started before getLooper
        // can return its looper.
        dataLoadThread = new HandlerThread("dataLoadThread", 7);
        dataLoadThread.start();
        dataLoadHandler = new Handler(dataLoadThread.getLooper());
        ReleaseOnDestroy.quit(activity, dataLoadThread);
    }
    
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }
    
    
//    扩展方法
    public abstract void netWork();
    public abstract void updateChajia();
}
