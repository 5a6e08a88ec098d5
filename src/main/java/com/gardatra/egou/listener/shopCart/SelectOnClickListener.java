/*
 * Keeps a shared set of selected cart ids in line with the item marks in a nested shop list. The
 * clicked mark's grandparent is the shop's item ListView, and its parent is the shop row. That
 * row's Level1ViewHolder tag gives the shop's index. Deselecting removes only this id and clears
 * the shop's select-all. Selecting first clears the other shop rows, then adds the id and checks
 * this shop's rows. updateChajia is called after either branch.
 */
package com.gardatra.egou.listener.shopCart;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardatra.egou.R;
import com.gardatra.egou.holder.Level1ViewHolder;

import java.util.Set;

/**
 * Toggles one cart item. Selecting an item clears the marks and ids in every other shop. The shop's
 * select-all is then set once all of its items are selected.
 */
public abstract class SelectOnClickListener implements View.OnClickListener {
	private Set<Long> SELECTED_CARTIDS;
	public SelectOnClickListener(Set<Long> SELECTED_CARTIDS) {
		this.SELECTED_CARTIDS = SELECTED_CARTIDS;
	}
	@Override
	public void onClick(View v) {
		ListView lvCarItem = (ListView) v.getParent().getParent();
		LinearLayout carList = (LinearLayout) lvCarItem.getParent();
		Level1ViewHolder viewHolder1 = (Level1ViewHolder) carList
				.getTag();

		// The item's cart id comes from its tag_action tag.
		Long recId = (Long) v.getTag(R.id.tag_action);
		if (v.isSelected()) {
			v.setSelected(false);
			SELECTED_CARTIDS.remove(recId);
			// 若有全选的则删除
			ImageView selectAllBtn = (ImageView) carList
					.findViewById(R.id.select_all);
			selectAllBtn.setSelected(false);
		} else {
			ListView lvCarList= (ListView) carList.getParent();
			// Only the shop rows on screen have views to clear.
			int lvs = lvCarList.getChildCount();
			for (int i = 0; i < lvs; i++) {
				View itemRow = lvCarList.getChildAt(i);
				Level1ViewHolder currentLv1 = (Level1ViewHolder) itemRow.getTag();
				//移除别的店铺里面选择的状态
				if (currentLv1.index != viewHolder1.index) {
					itemRow.findViewById(R.id.select_all).setSelected(false);
					ListView lvCarItems= (ListView) itemRow.findViewById(R.id.listview2);
					int itc = lvCarItems.getCount();
					for (int j = 0; j < itc; j++) {
						View currentItem = lvCarItems.getChildAt(j);
						ImageView ivSelect =(ImageView) currentItem.findViewById(R.id.ico_select);
						ivSelect.setSelected(false);
						SELECTED_CARTIDS.remove(ivSelect.getTag(R.id.tag_action));
					}

				}
			}

			SELECTED_CARTIDS.add(recId);
			v.setSelected(true);
			// 判断是否要全选
			boolean itemAllSelected = true;
			int itc = lvCarItem.getCount();
			for (int j = 0; j < itc; j++) {
				View itemRow = lvCarItem.getChildAt(j);
				ImageView ivSelect = (ImageView) itemRow
						.findViewById(R.id.ico_select);
				if (!ivSelect.isSelected()) {
					itemAllSelected = false;
				}else{
					Long currentRecId = (Long)ivSelect.getTag(R.id.tag_action);
					// Ids of marks that are already set are added again, and the set ignores the
					// repeats. For example, with three items of which two are marked, clicking the
					// third leaves all three marked and sets select_all.
					SELECTED_CARTIDS.add(currentRecId);
				}
			}
			if (itemAllSelected) {
				ImageView selectAllBtn = (ImageView) carList
						.findViewById(R.id.select_all);
				selectAllBtn.setSelected(true);
			}

		}
		updateChajia();

	}

	public abstract void updateChajia();
}
