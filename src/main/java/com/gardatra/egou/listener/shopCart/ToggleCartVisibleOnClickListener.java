/*
 * Toggles the listview2 list found under the clicked view's grandparent LinearLayout between
 * VISIBLE and GONE.
 */
package com.gardatra.egou.listener.shopCart;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gardatra.egou.R;

/**
 * @description :点击箭头是listview2的收缩展开
 * 
 */
public class ToggleCartVisibleOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// 获取父布局
		RelativeLayout rl = (RelativeLayout) v.getParent();
		LinearLayout parent2 = (LinearLayout) rl.getParent();
		// 获取listview2
		ListView cartList = (ListView) parent2.findViewById(R.id.listview2);
		// listview是否可见VISIBLE（0）、INVISIBLE（4）、GONE（8）
		int visibility = cartList.getVisibility();
		// Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE. Hiding uses GONE, so
		// the collapsed list also gives up its layout space.
		if (visibility == View.VISIBLE) {
			cartList.setVisibility(View.GONE);
		} else {
			cartList.setVisibility(View.VISIBLE);
		}
	}

}
