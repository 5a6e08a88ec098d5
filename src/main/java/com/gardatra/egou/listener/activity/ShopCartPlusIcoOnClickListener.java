/*
 * Increments the quantity of one item on the shopping-cart screen. It updates the on-screen number
 * and the matching entry in the shared list, makes the count and minus icon visible, and posts a
 * FirstEvent. It then runs the subclass's netWork and then updateChajia on a private background
 * thread that is handed to ReleaseOnDestroy at construction.
 */
package com.gardatra.egou.listener.activity;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.ShopCartActivity;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.util.ReleaseOnDestroy;
import com.gardatra.egou.util.StringsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class ShopCartPlusIcoOnClickListener implements View.OnClickListener {
    private ShopCartActivity activity;
    
    protected HandlerThread dataLoadThread;
    protected Handler dataLoadHandler;
    protected TextView goodsNum;
    public int setNum;
    private String TAG;
    
    /**
     * TAG comes from the subclass and is used only to log failures of the background work.
     */
    public ShopCartPlusIcoOnClickListener(ShopCartActivity activity, String TAG) {
        this.activity = activity;
        this.TAG = TAG;
        initDataLoadThread();
    }
   
    public void onClick(View v) {
        final RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
        goodsNum = (TextView) relativeLayout.findViewById(R.id.shopcart_num2);
        int number = StringsUtil.toInteger(goodsNum.getText().toString());
        // For example a displayed "2" becomes 3, which is stored in the view and in the entry.
        number = number + 1;
        goodsNum.setText(String.valueOf(number));
        
        ImageView minusIco = (ImageView) relativeLayout.findViewById(R.id.minus_ico);
        // Here the child index comes from the clicked plus icon's own tag, and the entry lists
        // come from the minus icon's tag.
        int childPosition = (Integer) v.getTag(R.id.tag_action);
        TextView canShu = (TextView) relativeLayout.findViewById(R.id.canshu);
        int groupPosition = (Integer) canShu.getTag(R.id.tag_action);
       
        ArrayList<List<ShopCartEntry>> shop =  (ArrayList<List<ShopCartEntry>>)minusIco.getTag(R.id.tag_action);
        ShopCartEntry entry = shop.get(groupPosition).get(childPosition);
        entry.setCartNumber(number);
        
        // Reveals the count and the minus icon, which may be hidden for an item at zero.
        if(number > 0) {
            goodsNum.setVisibility(View.VISIBLE);
            relativeLayout.findViewById(R.id.minus_ico).setVisibility(View.VISIBLE);
        }
        // Public, so netWork in a subclass can read the new quantity.
        setNum=number;
        EventBus.getDefault().post(new FirstEvent((Integer) goodsNum.getTag(R.id.tag_action),setNum,"热销"));
        
        runOnDataLoadingThread(new Runnable(){
            public void run() {
                try {
                	// netWork then updateChajia run in order on the private thread; if netWork
                	// throws, updateChajia is skipped and the error is only logged.
                	netWork();
                    updateChajia();
                } catch(Throwable e) {
                    Log.e(TAG, null, e);
                }
            }
        });
    }

    private void initDataLoadThread() {
        // The second argument is the thread priority; the thread is started before its looper is
        // used for the Handler.
        dataLoadThread = new HandlerThread("dataLoadThread", 7);
        dataLoadThread.start();
        dataLoadHandler = new Handler(dataLoadThread.getLooper());
        // The thread is passed along with the activity so it is released with the activity.
        ReleaseOnDestroy.quit(activity, dataLoadThread);
    }
    
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }
    
    public abstract void netWork();
    public abstract void updateChajia();
}
