/*
 * Shows the shopping cart. loadContents fetches the cart on a background thread, then on the UI
 * thread refills one group per non-null delivery cart and marks every loaded entry as selected. It
 * then rebuilds the expandable list adapter over those collections and calls updateChajiaInfo,
 * which sends the selected ids to a price check and writes the current price and difference into
 * two text views. Each outcome shows exactly one of three panels: the list, the empty-cart panel
 * or the login prompt. The selection set is one field that is cleared and refilled in place, never
 * replaced, and it is handed to both the adapter and the submit listener.
 */
package com.gardatra.egou.fragment.rootfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.RenderBlock;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.adatper.MyBaseExpandableListAdapter;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.shopCart.LoginOnClickListener;
import com.gardatra.egou.listener.shopCart.SubmitOnclickListener;
import com.gardatra.egou.listener.tabHost.LiuTengListenerThree;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ShopcartCheckResponse;
import com.gardatra.egou.response.ShopcartDetailResponse;
import com.gardatra.egou.view.CostomFragmentTabHost;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Implements ShopCartConterAware so callers can reach the cart-count text view through
 * getShopCartCounter.
 */
public class ShopCartFragmentTwo extends BaseFragment implements
		ShopCartConterAware {

	/**
	 * Cached root view. It survives onCreateView calls, so inflation and initCtrl happen once per
	 * fragment instance.
	 */
	private View view;
	private ExpandableListView expandList;
	private ExpandableListView rootListView;
	private List<String> groupData;
	private LinearLayout enptyCar;
	LinearLayout needLogin;
	private ArrayList<ArrayList<ShopCartEntry>> childData;

	/**
	 * Per-group entry lists that are reused between loads. Each one is cleared and refilled before
	 * it is added to childData again.
	 */
	ArrayList<ShopCartEntry> childItems120;
	ArrayList<ShopCartEntry> childItems90;
	ArrayList<ShopCartEntry> childItems60;
	ArrayList<ShopCartEntry> childItemsNextDay;
	ArrayList<ShopCartEntry> childItemsNextDayMoring;
	private MyBaseExpandableListAdapter myAdapter;
	private ProgressBar progressBar;
	private TextView tvProductDescription;
	private TextView tvProductDescriptionTwo;

	private TextView tvSubmitBtn;
	/**
	 * Record ids of the selected entries. The field is never reassigned, so the adapter and submit
	 * listener receive this same set object.
	 */
	private Set<Long> SELECTED_CARTIDS = new HashSet<Long>();
	private List<RenderBlock> RENDER_BLOCKS;

	private final String TAG = "ShopCartActivity";
	/**
	 * Formats with grouping and two fixed decimals, so 1234.5 becomes "1,234.50" and 0.5 becomes
	 * "0.50".
	 */
	private DecimalFormat numberFormat = new DecimalFormat("###,##0.00");

	Button loginBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_shopcart_two, null);
			initCtrl();
		}
		// A View can have only one parent, and returning a cached view that is still attached
		// would fail when the container adds it again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	public View getMyView() {
		return this.view;
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("购物车走onResume了");
		// Reloads on every resume and also registers a callback that lets the tab host trigger the
		// same reload later.
		loadContents();
		LiuTengListenerThree lt = new LiuTengListenerThree() {

			@Override
			public void liuTeng() {
				loadContents();
				System.out.println("我是购物车");
			}
		};
		// The cast requires the hosting activity to be a MainActivity; any other host throws
		// ClassCastException here.
		tabHost = ((MainActivity) getActivity()).getTabHost();
		tabHost.setLiuTengThree(lt);
		// Starts the statistics page timer, which onPause closes under the same page name.
		StatService.onPageStart(getActivity(), "购物车");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "购物车");
	}

	final int CONTEXT_MENU_GROUP_DELETE = 0;
	final int CONTEXT_MENU_GROUP_RENAME = 1;
	final int CONTEXT_MENU_CHILD_EDIT = 2;
	final int CONTEXT_MENU_CHILD_DELETE = 3;

	public CostomFragmentTabHost tabHost;

	/**
	 * Counts the groups added by the last successful load, from 0 to 5.
	 */
	int index = 0;

	/**
	 * Binds views and click listeners once after inflation. The submit listener receives the
	 * selection set that later loads refill.
	 */
	private void initCtrl() {
		((TextView) view.findViewById(R.id.title)).setText("购物车");
		rootListView = (ExpandableListView) view.findViewById(R.id.expandlist);
		enptyCar = (LinearLayout) view.findViewById(R.id.empty_car_content);
		needLogin = (LinearLayout) view.findViewById(R.id.need_login);
		loginBt = (Button) view.findViewById(R.id.btn_login);
		loginBt.setOnClickListener(new LoginOnClickListener(getActivity(), view));

		tvSubmitBtn = (TextView) view.findViewById(R.id.submit_btn);
		tvProductDescription = (TextView) view
				.findViewById(R.id.all_products_description);
		tvProductDescriptionTwo = (TextView) view
				.findViewById(R.id.all_products_description_two);

		tvSubmitBtn.setOnClickListener(new SubmitOnclickListener(
				SELECTED_CARTIDS, getActivity()));
		progressBar = (ProgressBar) view.findViewById(R.id.progess_bar);

	}

	/**
	 * Runs the request on the data-loading thread and posts every view change back to the UI
	 * thread. Each path ends by hiding the progress bar, and a failure also shows a toast.
	 */
	public void loadContents() {
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				String errorMsg = null;
				try {

					GardaTraApplication application = (GardaTraApplication) GardaTraApplication
							.getInstance();
					ShopcartDetailResponse result = NetworkUtils
							.loadShopcartDetail(application);
					// A null first response triggers exactly one more request, and whatever it
					// returns goes straight to the flag checks below.
					if (result == null) {
						// 尝试调用一次
						result = NetworkUtils.loadShopcartDetail(application);
					} else {
						// Clears the local login state, shows only the login prompt and returns
						// early. The finally block still hides the progress bar, but the toast
						// step after it is skipped.
						if (result.needLogin()) {
							// 保证都是退出了登陆
							application.logout();
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 显示登陆提示
									needLogin.setVisibility(View.VISIBLE);
									rootListView.setVisibility(View.GONE);
									enptyCar.setVisibility(View.GONE);
								}
							});
							return;

						}
					}

					// Only flag 1 counts as success. Any other flag shows the server's message as
					// a toast and switches to the empty-cart panel.
					if (result == null) {
						errorMsg = "未知错误";
					} else if (result.getFlag() != 1) {
						errorMsg = result.getMessage();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Nothing is listed, so nothing stays selected for pricing or submission.
								SELECTED_CARTIDS.clear();
								enptyCar.setVisibility(View.VISIBLE);
								rootListView.setVisibility(View.GONE);
								needLogin.setVisibility(View.GONE);
							}
						});
					} else {
						// Final copy for the UI task: the shown adapter reads these collections, so
						// they are cleared and refilled on the UI thread, before the new adapter is set.
						final ShopcartDetailResponse cart = result;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

						// All collections are cleared instead of recreated, so objects handed to
						// an earlier adapter are emptied as well.
						if (RENDER_BLOCKS == null) {
							RENDER_BLOCKS = new ArrayList<RenderBlock>();
						} else {
							RENDER_BLOCKS.clear();
						}

						if (groupData != null) {
							groupData.clear();
						} else {
							groupData = new ArrayList<String>();
						}

						if (childData != null) {
							childData.clear();
						} else {
							childData = new ArrayList<ArrayList<ShopCartEntry>>();
						}
						if (childItems60 != null) {
							childItems60.clear();
						} else {
							childItems60 = new ArrayList<ShopCartEntry>();
						}
						if (childItems90 != null) {
							childItems90.clear();
						} else {
							childItems90 = new ArrayList<ShopCartEntry>();
						}
						if (childItems120 != null) {
							childItems120.clear();
						} else {
							childItems120 = new ArrayList<ShopCartEntry>();
						}
						if (childItemsNextDay != null) {
							childItemsNextDay.clear();
						} else {
							childItemsNextDay = new ArrayList<ShopCartEntry>();
						}
						if (childItemsNextDayMoring != null) {
							childItemsNextDayMoring.clear();
						} else {
							childItemsNextDayMoring = new ArrayList<ShopCartEntry>();
						}

						// Only the entries loaded now are selected: ids of entries gone since are dropped.
						SELECTED_CARTIDS.clear();

						// Groups always appear in the order cart1 to cart5, and null carts are
						// skipped. For example, if only cart1 and cart3 exist, group 0 is the
						// 60-minute cart, group 1 is the 2-hour cart, and index ends at 2.
						index = 0;
						if (cart.getCart1() != null) {
							for (ShopCartEntry entry : cart.getCart1()
									.getEntries()) {
								childItems60.add(entry);
								// Every loaded entry starts out selected, so the first price check
								// covers the whole cart.
								SELECTED_CARTIDS.add(entry.getRecId());
							}
							childData.add(childItems60);
							groupData.add("60分钟达");

							index++;
						}
						if (cart.getCart2() != null) {
							for (ShopCartEntry entry : cart.getCart2()
									.getEntries()) {
								childItems90.add(entry);
								SELECTED_CARTIDS.add(entry.getRecId());
							}
							childData.add(childItems90);
							groupData.add("90分钟达");
							index++;
						}
						if (cart.getCart3() != null) {
							for (ShopCartEntry entry : cart.getCart3()
									.getEntries()) {
								childItems120.add(entry);
								SELECTED_CARTIDS.add(entry.getRecId());
							}
							childData.add(childItems120);
							groupData.add("2小时达");

							index++;
						}
						if (cart.getCart4() != null) {
							for (ShopCartEntry entry : cart.getCart4()
									.getEntries()) {
								childItemsNextDay.add(entry);
								SELECTED_CARTIDS.add(entry.getRecId());
							}
							childData.add(childItemsNextDay);
							groupData.add("次日达");
							index++;
						}
						if (cart.getCart5() != null) {
							for (ShopCartEntry entry : cart.getCart5()
									.getEntries()) {
								childItemsNextDayMoring.add(entry);
								SELECTED_CARTIDS.add(entry.getRecId());
							}
							childData.add(childItemsNextDayMoring);
							groupData.add("早餐次日达");
							index++;
						}

								rootListView.setVisibility(View.VISIBLE);
								view.findViewById(R.id.btn_box).setVisibility(View.VISIBLE);
								needLogin.setVisibility(View.GONE);
								enptyCar.setVisibility(View.GONE);

								// A new adapter is built on each load over the refreshed group
								// labels, entry lists and selection set.
								myAdapter = new MyBaseExpandableListAdapter(
										ShopCartFragmentTwo.this, groupData,
										childData, SELECTED_CARTIDS);
								rootListView.setAdapter(myAdapter);
								rootListView.setGroupIndicator(null);
								// Expands every group so all entries are visible right after
								// loading.
								for (int i = 0; i < myAdapter.getGroupCount(); i++) {
									rootListView.expandGroup(i);
								}
								rootListView
										.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

											@Override
											public boolean onGroupClick(
													ExpandableListView parent,
													View v,
													int groupPosition, long id) {
												// Toggles the group manually and returns true to
												// consume the click, so the list's default handling
												// does not toggle it a second time.
												if (parent
														.isGroupExpanded(groupPosition)) {
													parent.collapseGroup(groupPosition);
												} else {
													parent.expandGroup(
															groupPosition, false);
												}
												return true;
											}
										});

								// 购物车中商品有变化时，刷新总价格和差价信息
								updateChajiaInfo();
							}
						});

					}
				} catch (Throwable t) {
					// Maps the failure to a toast text: IOException gives a network message,
					// JSONException gives a bad-response message, and anything else gives a
					// generic one.
					Log.e(TAG, null, t);
					if (t instanceof IOException) {
						errorMsg = "网络异常，请稍后再试";
					} else if (t instanceof JSONException) {
						errorMsg = "服务器响应错误";
					} else {
						errorMsg = "未知错误";
					}

				} finally {
					// Runs on every path, including success, failure and the login early return,
					// so the progress bar never stays visible.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							tvSubmitBtn.setVisibility(View.VISIBLE);
						}
					});

				}

				// The toast is posted after the finally block, so it appears only when the method
				// did not return early.
				if (errorMsg != null) {
					final String toDisplayMessage = errorMsg;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), toDisplayMessage,
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		});

	}

	/**
	 * 更新差价信息到UI上
	 */
	public void updateChajiaInfo() {
		// A non-empty selection is priced by a background request. An empty or null selection
		// shows zero for both texts without any network call.
		if (SELECTED_CARTIDS != null && !SELECTED_CARTIDS.isEmpty()) {
			System.out.println(SELECTED_CARTIDS + "我来算价格了");
			// 更新差价信息
			runOnDataLoadingThread(new Runnable() {
				@Override
				public void run() {
					try {
						final ShopcartCheckResponse response = NetworkUtils
								.checkShopcart((GardaTraApplication) getActivity()
										.getApplication(), SELECTED_CARTIDS);
						// A null response or any flag other than 1 leaves both texts as they were;
						// exceptions are only logged.
						if (response != null && response.getFlag() == 1) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A nowPrice of 1234.5 is shown as "￥1,234.50元", and the
									// difference text follows the same format.
									String text = "￥"
											+ numberFormat.format(response
													.getNowPrice()) + "元";
									String textTwo = "￥"
											+ numberFormat.format(response
													.getChajia()) + "元";

									tvProductDescription.setText(text);
									tvProductDescriptionTwo.setText(textTwo);

								}
							});

						}
					} catch (Throwable t) {
						Log.e(TAG, null, t);
					}

				}
			});

		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvProductDescription.setText("0元 ");
					tvProductDescriptionTwo.setText("0元");
				}
			});

		}
	}

	/**
	 * Gives ShopCartConterAware callers the tvShopcartNum text view.
	 */
	@Override
	public TextView getShopCartCounter() {

		return tvShopcartNum;
	}

}
