/*
 * Adapter for an expandable shopping-cart list driven by a ShopCartActivity. Groups are titles
 * from groupTitle, and children are ShopCartEntry rows from the matching inner list of childList.
 * A row is inflated and given its select, plus and minus listeners only when no recycled view
 * comes in; every bind then refills the texts, image, tags and select state. Each listener's
 * updateChajia calls the activity's updateChajiaInfo, and the plus and minus listeners send count
 * changes through NetworkUtils.addToShopCart. The selection set is shared by reference between the
 * adapter and the select listeners.
 */
package com.gardatra.egou.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.ShopCartActivity;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.activity.ShopCartMinusIcoOnClickListener;
import com.gardatra.egou.listener.activity.ShopCartPlusIcoOnClickListener;
import com.gardatra.egou.listener.shopCart.TwoSelectOnClickListener;
import com.gardatra.egou.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyBaseExpandableListAdapterTwo extends BaseExpandableListAdapter
		implements View.OnClickListener {
	private final String TAG = "MyBaseExpandableListAdapter";
	private List<String> groupTitle;
	/**
	 * Index i holds the entries under groupTitle index i. The two lists must have equal length,
	 * since the group count comes from groupTitle alone.
	 */
	private ArrayList<ArrayList<ShopCartEntry>> childList;
	/**
	 * Holds the checked rec ids, shared as the same instance with every TwoSelectOnClickListener
	 * created below.
	 */
	private Set<Long> SELECTED_CARTIDS;
	private Context mContext;
	private DisplayImageOptions imageOptions;
	/**
	 * Target of every updateChajia callback and source of the Application cast used for network
	 * calls.
	 */
	private ShopCartActivity activity;
	/**
	 * Overwritten on each inflation, so these refer only to the newest row's listeners.
	 */
	private ShopCartPlusIcoOnClickListener plusIcoOnclickListener;
	private ShopCartMinusIcoOnClickListener minusIcoClickListener;
	private TwoSelectOnClickListener selectOnClickListener;

	/**
	 * The only constructor; context, activity and image options all come from the given activity.
	 */
	public MyBaseExpandableListAdapterTwo(ShopCartActivity activity,
			List<String> groupTitle,
			ArrayList<ArrayList<ShopCartEntry>> childList,
			Set<Long> SELECTED_CARTIDS) {
		this.groupTitle = groupTitle;
		this.childList = childList;
		this.SELECTED_CARTIDS = SELECTED_CARTIDS;
		this.imageOptions = activity.getImageOptions();
		this.mContext = activity;
		this.activity = activity;
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Gives back the entry's name, not the entry itself.
		return childList.get(groupPosition).get(childPosition).getName();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Child and group ids are just their positions.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitle.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupTitle.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		// Only a fresh row is inflated and wired; a recycled one already carries its holder and
		// listeners.
		if (convertView == null) {
			System.out.println("convertView是null了");

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_listview_shopcart_entry, null);
			childHolder = new ChildHolder();
			childHolder.icSelect = (ImageView) convertView
					.findViewById(R.id.ico_select);
			childHolder.goodName = (TextView) convertView
					.findViewById(R.id.good_title);
			childHolder.goodPrice = (TextView) convertView
					.findViewById(R.id.good_price);
			childHolder.carNum = (TextView) convertView
					.findViewById(R.id.shopcart_num2);
			childHolder.plusIco = (ImageView) convertView
					.findViewById(R.id.plus_ico);
			childHolder.minusIco = (ImageView) convertView
					.findViewById(R.id.minus_ico);
			childHolder.image_shop = (ImageView) convertView
					.findViewById(R.id.image_shop);
			childHolder.canshu = (TextView) convertView
					.findViewById(R.id.canshu);
			childHolder.canshu2 = (TextView) convertView
					.findViewById(R.id.canshu2);
			
			// The selection listener edits the shared set, which the bind below reads to set the
			// icon.
			selectOnClickListener=new TwoSelectOnClickListener(SELECTED_CARTIDS){

				@Override
				public void updateChajia() {

					MyBaseExpandableListAdapterTwo.this.activity.updateChajiaInfo();
					
				}
				
			};
			
			plusIcoOnclickListener = new ShopCartPlusIcoOnClickListener(
					activity, TAG) {

				@Override
				public void updateChajia() {
					MyBaseExpandableListAdapterTwo.this.activity.updateChajiaInfo();
				}

				// Casts goodsNum's tag_action tag to int and sends it with setNum. A failure of
				// any kind is caught and only TAG is printed.
				@Override
				public void netWork() {
					try {
						NetworkUtils
								.addToShopCart((GardaTraApplication) MyBaseExpandableListAdapterTwo.this.activity
										.getApplication(), (int) goodsNum
										.getTag(R.id.tag_action), setNum);
					} catch (Throwable e) {
						System.out.println(TAG);
					}

				}
			};
			// The minus listener also receives this adapter.
			minusIcoClickListener = new ShopCartMinusIcoOnClickListener(
					activity, MyBaseExpandableListAdapterTwo.this,TAG) {

				@Override
				public void netWork() {
					try {

						NetworkUtils
								.addToShopCart((GardaTraApplication) MyBaseExpandableListAdapterTwo.this.activity
										.getApplication(), (int) goodsNum
										.getTag(R.id.tag_action), setNum);
					} catch (Throwable e) {
						System.out.println(TAG);
					}

				}

				@Override
				public void updateChajia() {

					MyBaseExpandableListAdapterTwo.this.activity.updateChajiaInfo();
				}
			};
			childHolder.icSelect.setOnClickListener(selectOnClickListener);
			childHolder.plusIco.setOnClickListener(plusIcoOnclickListener);
			childHolder.minusIco.setOnClickListener(minusIcoClickListener);
			// Stored so recycled rows reach their views without findViewById.
			convertView.setTag(childHolder);

		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Everything below runs on every bind, because a reused row may still show the data of
		// another position.
		ShopCartEntry entry = childList.get(groupPosition).get(childPosition);
		Long recId = entry.getRecId();
		// the click listeners read these tags back to find the entry they act on
		childHolder.icSelect.setTag(R.id.tag_action, recId);
		childHolder.plusIco.setTag(R.id.tag_action, childPosition);
		childHolder.minusIco.setTag(R.id.tag_action, childList);
		childHolder.canshu.setTag(R.id.tag_action, groupPosition);
		childHolder.canshu2.setTag(R.id.tag_action, groupTitle);
		System.out.println(groupPosition + "groupPosition&&&&&&&&&&&"
				+ childPosition + "childPosition");
		String url = "http://shop.example" + entry.getOriginal_img();
		ImageLoader.getInstance().displayImage(url, childHolder.image_shop,
				imageOptions);

		childHolder.goodName.setText(entry.getName());
		childHolder.goodPrice.setText(String.valueOf(entry.getShopPrice()));
		childHolder.carNum.setText(String.valueOf(entry.getCartNumber()));
		// The count view is tagged with the entry's id on each bind.
		childHolder.carNum.setTag(R.id.tag_action, entry.getId());

		// Reapplied each time so the icon follows SELECTED_CARTIDS; a rec id absent from the set
		// clears a selection left over from a previous entry.
		if (SELECTED_CARTIDS.contains(entry.getRecId())) {
			childHolder.icSelect.setSelected(true);
		} else {
			childHolder.icSelect.setSelected(false);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	private class GroupHolder {
		TextView tvName;
		ImageView ivHide;
	}

	private class ChildHolder {
		ImageView icSelect, plusIco, minusIco, image_shop;
		TextView goodName, goodPrice, carNum, canshu, canshu2;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_shopcart_one_cart_three, null);
			groupHolder = new GroupHolder();
			groupHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			groupHolder.ivHide = (ImageView) convertView
					.findViewById(R.id.iv_hide);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.tvName.setText(groupTitle.get(groupPosition));
		System.out.println(groupPosition + "groupPosition*****************");
		// Expanded groups get the arrow drawable and collapsed ones the up drawable.
		if (isExpanded) {
			groupHolder.ivHide
					.setBackgroundResource(R.drawable.ic_pulltorefresh_arrow);

		} else {
			groupHolder.ivHide
					.setBackgroundResource(R.drawable.ic_pulltorefresh_up);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

}
