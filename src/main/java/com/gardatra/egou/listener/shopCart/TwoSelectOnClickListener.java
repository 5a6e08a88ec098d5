/*
 * Toggles a cart record's selection: the view's selected state and its id's membership in the
 * shared set flip together, then the subclass's updateChajia runs.
 */
package com.gardatra.egou.listener.shopCart;

import android.view.View;

import com.gardatra.egou.R;

import java.util.Set;

public abstract class TwoSelectOnClickListener implements View.OnClickListener {
	
	
	private Set<Long> SELECTED_CARTIDS;
	public TwoSelectOnClickListener(Set<Long> SELECTED_CARTIDS) {
		this.SELECTED_CARTIDS = SELECTED_CARTIDS;

	}

	@Override
	public void onClick(View view) {
		// The id comes from the tag_action tag. The set is changed in place, so whoever passed it
		// in sees the change at once.
		Long recid = (Long) view.getTag(R.id.tag_action);
		if (view.isSelected()) {
			view.setSelected(false);
			SELECTED_CARTIDS.remove(recid);
		} else {
			SELECTED_CARTIDS.add(recid);
			view.setSelected(true);
		}
		// 更新差价
				updateChajia();
	}


	/**
	 * 更新差价
	 * 
	 */
	public abstract void updateChajia();

}
