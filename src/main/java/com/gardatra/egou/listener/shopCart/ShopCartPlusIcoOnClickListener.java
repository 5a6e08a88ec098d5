/*
 * Handles a tap on a cart row's plus icon: it raises the row's quantity text by one and writes
 * that number into the matching ShopCartEntry. It then posts a FirstEvent and raises the main
 * activity's cart badge by one. Last, it queues the subclass's netWork and then updateChajia on a
 * background HandlerThread. The row's RelativeLayout ties the data together through
 * R.id.tag_action tags: the clicked view carries the child position, the canshu view the group
 * position, and the minus icon the grouped entry list. The thread starts in the constructor, so
 * each listener instance owns one.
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
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.fragment.rootfragment.ShopCartFragmentTwo;
import com.gardatra.egou.util.StringsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @description :加号点击监听器
 */
public abstract class ShopCartPlusIcoOnClickListener implements
		View.OnClickListener {
	private Activity activity;
	private String TAG;
	BaseFragment shopCartFragment;

	/**
	 * setNum keeps the quantity from the latest click, so subclasses can read it in netWork or
	 * updateChajia.
	 */
	public int setNum;// 当前商品数量
	protected HandlerThread dataLoadThread;
	protected Handler dataLoadHandler;
	/**
	 * goodsNum is reassigned on each click, so it points at the row that was tapped last.
	 */
	protected TextView goodsNum;// 商品数量

	public ShopCartPlusIcoOnClickListener(ShopCartFragmentTwo shopCartFragment,
			Activity activity, String tag) {
		this.activity = activity;
		this.TAG = tag;
		this.shopCartFragment = shopCartFragment;
		initDataLoadThread();
	}

	@Override
	public void onClick(final View v) {
		RelativeLayout rl = (RelativeLayout) v.getParent();
		goodsNum = (TextView) rl.findViewById(R.id.shopcart_num2);
		// 获取数量加 1 再赋值
		int number = StringsUtil.toInteger(goodsNum.getText().toString());
		number++;
		goodsNum.setText(String.valueOf(number));
		// 减号图标
		ImageView minusIco = (ImageView) rl.findViewById(R.id.minus_ico);
		// 子项位置
		int childPosition = (int) v.getTag(R.id.tag_action);
		TextView canShu = (TextView) rl.findViewById(R.id.canshu);
		// 分组位置
		int groupPosition = (int) canShu.getTag(R.id.tag_action);
		// shop对象
		@SuppressWarnings("unchecked")
		ArrayList<List<ShopCartEntry>> shop = (ArrayList<List<ShopCartEntry>>) minusIco
				.getTag(R.id.tag_action);
		// 产品对象
		ShopCartEntry sCartEntry = shop.get(groupPosition)
				.get(childPosition);
		sCartEntry.setCartNumber(number);
		// 可见
		if (number > 0) {
			goodsNum.setVisibility(View.VISIBLE);
			rl.findViewById(R.id.minus_ico).setVisibility(View.VISIBLE);
		}
		setNum = number;

		// 发送事件
		EventBus.getDefault().post(
				new FirstEvent((int) goodsNum.getTag(R.id.tag_action), setNum,
						"热销"));
		// 获取购物车数量 再 加1
		MainActivity mainActivity = (MainActivity) shopCartFragment
				.getActivity();
		// 获取主页面购物车数量
		TextView shopView = mainActivity.getShopView();
		// The badge counts all items and rises by one per tap on any row. For example, a badge
		// showing 5 becomes 6.
		int totalNum = StringsUtil.toInteger(shopView.getText().toString());
		totalNum++;
		shopView.setText(String.valueOf(totalNum));
		// 可见
		if (totalNum > 0) {
			shopView.setVisibility(View.VISIBLE);
		}
		// Network work runs after the UI has already changed. A failure is only logged, so the
		// shown counts stay as they are.
		runOnDataLoadingThread(new Runnable() {

			public void run() {
				try {
					ShopCartPlusIcoOnClickListener.this.netWork();
					ShopCartPlusIcoOnClickListener.this.updateChajia();
				} catch (Throwable t) {
					Log.e(TAG, null, t);
				}
			}
		});

	}

	private void initDataLoadThread() {
		// start() must come before getLooper(). On a thread that was never started, getLooper
		// returns null and the Handler could not be built.
		dataLoadThread = new HandlerThread("dataLoadThread", 7);
		dataLoadThread.start();
		dataLoadHandler = new Handler(dataLoadThread.getLooper());
	}

	public void runOnDataLoadingThread(final Runnable action) {
		dataLoadHandler.post(action);
	}

	/**
	 * 网络请求
	 * 
	 */

	public abstract void netWork();

	/**
	 * 更新差价
	 * 
	 */

	public abstract void updateChajia();

}
