/*
 * Handles the cart list's minus button by changing local state first and leaving server work to a
 * background thread. The row's count is lowered by one and written into the matching
 * ShopCartEntry. That entry is found through positions and lists stored as tags on sibling views
 * and on the button. At zero the entry is removed, and its shop goes too once the shop is empty.
 * When no shop is left, the fragment switches to its empty-cart view. A FirstEvent is then posted
 * and the main badge is lowered. Last, netWork and then updateChajia run on this instance's own
 * HandlerThread.
 */
package com.gardatra.egou.listener.shopCart;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.adatper.MyBaseExpandableListAdapter;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.fragment.rootfragment.ShopCartFragmentTwo;
import com.gardatra.egou.util.StringsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class ShopCartMinusIcoOnClickListener implements View.OnClickListener{
	protected Handler dataLoadHandler;
	protected HandlerThread dataLoadThread;
	private Activity activity;
	BaseFragment baseFragment;
	MyBaseExpandableListAdapter adapter;
	private String TAG;
	protected TextView goodsNum;
	/**
	 * Holds the quantity from the latest click and is set before the background task is posted.
	 */
	public int setNum;
	public ShopCartMinusIcoOnClickListener(BaseFragment baseFragment,MyBaseExpandableListAdapter adapter, String TAG) {
		this.TAG = TAG;
		this.baseFragment = baseFragment;
		this.adapter = adapter;
		activity = baseFragment.getActivity();
		initDataLoadThread();
	}

	@Override
	public void onClick(View v) {
		RelativeLayout layout  = (RelativeLayout) v.getParent();
		goodsNum = (TextView)layout.findViewById(R.id.shopcart_num2);
		int number = StringsUtil.toInteger(goodsNum.getText().toString());
		number--;
		goodsNum.setText(String.valueOf(number));
		ImageView plusIco = (ImageView)layout.findViewById(R.id.plus_ico);
		// The child position comes from plus_ico's tag, the group position from canshu, the shop
		// titles from canshu2, and the nested entry lists from the button itself.
		int childPosition = (Integer)plusIco.getTag(R.id.tag_action);
		TextView canShu = (TextView)layout.findViewById(R.id.canshu);
		int groupPosition=(Integer)canShu.getTag(R.id.tag_action);
		TextView canShu2 = (TextView)layout.findViewById(R.id.canshu2);
		List<String> titleList = (List<String>) canShu2.getTag(R.id.tag_action);
		ArrayList<List<ShopCartEntry>> shop = (ArrayList<List<ShopCartEntry>>) v.getTag(R.id.tag_action);
		ShopCartEntry entry = shop.get(groupPosition).get(childPosition);
		entry.setCartNumber(number);
		// 如果数量为零， 就把这个商品及店铺移除购物车
		if (number <= 0) {
			// childPosition is an int, so these calls remove by index. Example: a shop at group 1
			// with one item going from 1 to 0 loses that item; then group 1 and title 1 are
			// removed, and the later shops shift down.
			shop.get(groupPosition).remove(childPosition);
			if (shop.get(groupPosition).isEmpty()) {
				shop.remove(groupPosition);
				titleList.remove(groupPosition);
			}
			if(shop.isEmpty()){
				// 如果要是没有购物车数据， 就该显示页面为无购物车时的样子了
				ShopCartFragmentTwo fragment = (ShopCartFragmentTwo)baseFragment;
				View view =fragment.getMyView();
				view.findViewById(R.id.expandlist)
						.setVisibility(View.GONE);
				view.findViewById(R.id.btn_box)
						.setVisibility(View.GONE);
				view.findViewById(
						R.id.empty_car_content)
						.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
		setNum = number;
		//改变deatail购物车商品数量
		EventBus.getDefault().post(new FirstEvent((Integer)goodsNum.getTag(R.id.tag_action), setNum,"热销"));
		//改变购物车总数
		TextView shopCarNum = ((MainActivity)baseFragment.getActivity()).getShopView();
		// The badge drops by one per click whatever the server later returns; for example 1
		// becomes 0, which hides it.
		int totalNum = StringsUtil.toInteger(shopCarNum.getText().toString())-1;
		shopCarNum.setText(String.valueOf(totalNum));
		if (totalNum <= 0) {
			shopCarNum.setVisibility(View.GONE);
		}
		// netWork finishes before updateChajia starts. An exception from either is logged and not
		// rethrown.
		runOnDataLoadingThread(new Runnable() {

			public void run() {
				try {
					netWork();
					updateChajia();
				} catch (Throwable e) {
					Log.e(TAG, null, e);
				}
			}
		});
	}
	private void initDataLoadThread() {
		// background thread for the network calls
		dataLoadThread = new HandlerThread("dataLoadThread",
				7);
		dataLoadThread.start();
		dataLoadHandler = new Handler(dataLoadThread.getLooper());
	}

	public void runOnDataLoadingThread(final Runnable runnable) {
		dataLoadHandler.post(runnable);
	}

	abstract public void updateChajia();

	abstract public void netWork();

}
