/*
 * Toggles select-all for one shop in the cart list and keeps a shared set of selected cart ids in
 * step with the item marks. The button's own selected state holds the toggle. Turning it on first
 * clears the other shop rows. The shop's item rows are then all marked or all unmarked, and their
 * tag_action ids are added or removed. The subclass's updateChajia runs last to react to the new
 * set.
 */
package com.gardatra.egou.listener.shopCart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.fragment.rootfragment.ShopCartFragmentTwo;

import java.util.Set;

public abstract class SelectAllOnClickListener implements View.OnClickListener {
	/**
	 * This is the set object the caller passed in, so every change made here is seen by the
	 * caller.
	 */
	private Set<Long> SELECTED_CARTIDS;
	ShopCartFragmentTwo shopCartFragment;
	public SelectAllOnClickListener(ShopCartFragmentTwo shopCartFragment, Set<Long> SELECTED_CARTIDS) {
		this.SELECTED_CARTIDS = SELECTED_CARTIDS;
		this.shopCartFragment = shopCartFragment;
	}

	@Override
	public void onClick(View v) {
		// listview2->listViewContainer->parent
		ViewGroup viewGroup = (ViewGroup) v.getParent().getParent();
		ListView listView = (ListView) viewGroup.findViewById(R.id.listview2);
		
		ListView shoppingCarListView = (ListView) viewGroup.getParent();
		// The loops run up to getCount but read getChildAt, so they rely on each item having a
		// laid-out child row.
		int cnt = listView.getCount();
			boolean toSelect = true;
			if (v.isSelected()) {
				System.out.println("if+++++++v.isSelected()");
				v.setSelected(false);
				toSelect = false;
			} else {
				System.out.println("else++++++v.isSelected()");
				v.setSelected(true);
				//如果点击全选按钮时， 其他地方的项目是选择的状态时要把其他列表里的状态改状态。
				int csz = shoppingCarListView.getChildCount();
				// Selecting first clears the marks and ids in every shop row on screen, so a
				// selection stays within one shop. The clearing runs only when more than one shop
				// row is shown.
				if(csz > 1)
					for(int i = 0; i < csz; i++) {
						View row = shoppingCarListView.getChildAt(i);
						ImageView ivCarSelectAll = (ImageView) row.findViewById(R.id.select_all);
						ivCarSelectAll.setSelected(false);
						ListView lvCarItem = (ListView) row.findViewById(R.id.listview2);
						int itc = lvCarItem.getCount();
						for (int j = 0; j < itc; j++) {
							View itemRow = lvCarItem.getChildAt(j);
							ImageView ivSelect = (ImageView) itemRow.findViewById(R.id.ico_select);
							ivSelect.setSelected(false);
							Long recId = (Long) ivSelect.getTag(R.id.tag_action);
							SELECTED_CARTIDS.remove(recId);
						}
					}
			}
			
			System.out.println(SELECTED_CARTIDS + "SELECTED_CARTIDSzhongjiande");
		
			// 将本店铺的所有商品设为全选或全不选
			for (int i = 0; i < cnt; i++) {
				View row = listView.getChildAt(i);
				ImageView ivSelect = (ImageView) row
						.findViewById(R.id.ico_select);
				
				// Rows without a select mark are skipped instead of failing.
				if (ivSelect == null) {
					continue;
				}
				Long recId = (Long) ivSelect.getTag(R.id.tag_action);
				if (toSelect) {
					ivSelect.setSelected(true);
					SELECTED_CARTIDS.add(recId);
				} else {
					ivSelect.setSelected(false);
					SELECTED_CARTIDS.remove(recId);
				}
			}
			System.out.println(SELECTED_CARTIDS + "SELECTED_CARTIDSzuihoude");
			updateChajia();
		}

	abstract public void updateChajia();
}
