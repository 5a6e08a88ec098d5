/*
 * Shows the user's shopping cart as a list of delivery-time blocks, each with a nested list of
 * item rows, and lets the user pick rows, change quantities and go on to settlement. onCreate
 * wires the bottom tab bar and the views, then loadContents fetches the cart detail off the UI
 * thread, fills RENDER_BLOCKS, preselects the rec ids of the first non-null cart, and refreshes
 * level1Adapter on the UI thread. The selection is kept in SELECTED_CARTIDS, which is shared by
 * the adapters, the row and select-all listeners, updateChajiaInfo (which asks the server to price
 * that set) and the submit button. Network calls go through runOnDataLoadingThread, and their
 * results reach the views through runOnUiThread.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.entity.ShopCart;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ShopcartCheckResponse;
import com.gardatra.egou.response.ShopcartDetailResponse;
import com.gardatra.egou.response.ShopcartSettlementResponse;
import com.gardatra.egou.util.StringsUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Inherits runOnDataLoadingThread and initBackBtn from BaseActivity; every server call in this
 * class is wrapped in the former.
 */
public class ShopCartActivity extends BaseActivity {
	private final String TAG = "ShopCartActivity";
	// 数据源
	private List<RenderBlock> RENDER_BLOCKS;
	// 0. 提示购物车信息
	private TextView tvShopcartNum;
	// 1. 进度条
	private ProgressBar progressBar;

	// 2. 页面上的元素
	private ListView rootPanel;
	private TextView tvProductDescription;// 内容描述
	private TextView tvSubmitBtn; // 提交按钮
	// 5. 保存由用户选择的元素
	private Set<Long> SELECTED_CARTIDS = new HashSet<Long>();

	// format
	private DecimalFormat numberFormat = new DecimalFormat("###,##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, because each init method below
		// looks up ids from it.
		setContentView(R.layout.activity_shop_cart);
		// 设置标题
		((TextView) this.findViewById(R.id.title)).setText("购物车");

		// 初始化UI控制器
		this.initActionBar();
		// initCtrl attaches level1Adapter to rootPanel before loadContents can notify it, and
		// leaves the list hidden behind the progress bar until data arrives.
		this.initCtrl();
		this.initBackBtn();
		// 加载数据
		this.loadContents();
	}

	
	@Override
	protected void onResume() {
		// onPageStart here and onPageEnd in onPause use the same page name, so the statistics SDK
		// can pair the two calls.
		super.onResume();
		// 对页面起始进行手动埋点
		StatService.onPageStart(this, "购物车");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 对页面结束进行手动埋点
		StatService.onPageEnd(this, "购物车");
		
	}
	/**
	 * Marks the cart tab as selected and the other tabs as unselected. The index tab opens with
	 * the left_in/right_out animation; the categories and user-center tabs open with
	 * right_in/left_out.
	 */
	private void initActionBar() {
		this.findViewById(R.id.ico_index).setSelected(false);
		this.findViewById(R.id.layout_index).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(ShopCartActivity.this,
								IndexActivity.class);
						ShopCartActivity.this.startActivity(intent);		
						ShopCartActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}

				});


		// Badge view that flushShopcartNum fills; it must be bound before the call at the end of
		// this method.
		this.tvShopcartNum = (TextView) this.findViewById(R.id.shopcart_num);

		this.findViewById(R.id.layout_shopcart).setSelected(true);


		this.findViewById(R.id.layout_categories).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(ShopCartActivity.this,
								GoodCategroyActivity.class);
						ShopCartActivity.this.startActivity(intent);
						ShopCartActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}

				});

		this.findViewById(R.id.ico_categories).setSelected(false);
		this.findViewById(R.id.layout_usercenter).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(ShopCartActivity.this,
								UserCenterActivity.class);
						ShopCartActivity.this.startActivity(intent);
						ShopCartActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}

				});
		this.findViewById(R.id.ico_usercenter).setSelected(false);

		// Called last so that tvShopcartNum is already assigned when the badge refresh posts back
		// to the UI thread.
		flushShopcartNum();
	}

	/**
	 * Refreshes the item-count badge. When logged in, it counts the cart on the data-loading
	 * thread and then updates the badge on the UI thread. When not logged in, the badge is left as
	 * it is.
	 */
	private void flushShopcartNum() {
		final GardaTraApplication application = (GardaTraApplication) this
				.getApplication();
		if (application.isLogined()) {
			this.runOnDataLoadingThread(new Runnable() {

				public void run() {
					try {
						final int count = NetworkUtils
								.countCart(application);
						// Example: a count of 3 shows "3" and makes the badge visible; a count of
						// 0 or less sets "0" and hides it.
						if (count > 0) {
							ShopCartActivity.this.runOnUiThread(new Runnable() {
	
										public void run() {
											ShopCartActivity.this.tvShopcartNum
													.setText(String
															.valueOf(count));
											ShopCartActivity.this.tvShopcartNum
													.setVisibility(View.VISIBLE);
										}
	
									});
						} else {
							ShopCartActivity.this.runOnUiThread(new Runnable() {
	
										public void run() {
											ShopCartActivity.this.tvShopcartNum
													.setText("0");
											ShopCartActivity.this.tvShopcartNum
													.setVisibility(View.GONE);
										}
	
									});
						}
					} catch (Throwable e) {
						// A failure is only logged, so the badge keeps its previous text and
						// visibility.
						Log.e(TAG, null, e);
					}
				}

			});
		}
	}

	
	
	@Override
	protected boolean useImageLoader() {
		return true;
	}



	/**
	 * 初始化界面控件
	 */
	private void initCtrl() {

		rootPanel = (ListView) this.findViewById(R.id.root_panel);
		rootPanel.setAdapter(level1Adapter);
		// Stays hidden until loadContents has a successful response; the error paths never make it
		// visible.
		rootPanel.setVisibility(View.GONE);
		// 1. 进度条
		progressBar = (ProgressBar) this.findViewById(R.id.progess_bar);
		progressBar.setVisibility(View.VISIBLE);

		// 2. 内容描述
		tvProductDescription = (TextView) this
				.findViewById(R.id.all_products_description);

		// 5 提交按钮
		tvSubmitBtn = (TextView) this.findViewById(R.id.submit_btn);
		// An empty selection only shows a toast. Otherwise the selected rec ids are sent to
		// settleShopcart off the UI thread, and the settle screen opens only when the response is
		// non-null and ok.
		tvSubmitBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (SELECTED_CARTIDS.isEmpty()) {
					// 如果没有选择任何商品的情况，提醒用户
					Toast.makeText(ShopCartActivity.this, "请至少选择一个产品",
							Toast.LENGTH_SHORT).show();
				} else {
					// Copied into a final long[] so the background task can use it, and so it can
					// be passed as the REC_IDS extra.
					// long[] 提取SELECTED_CARTIDS元素
					final long[] recIds = new long[SELECTED_CARTIDS.size()];
					// HashSet iteration order is unspecified, so the order of the ids in recIds is
					// not the order in which rows were picked.
					int idx = 0;
					for (Long l : SELECTED_CARTIDS) {
						recIds[idx] = l;
						idx++;
					}
					// 提交结算请求
					ShopCartActivity.this.runOnDataLoadingThread(new Runnable() {

								public void run() {
									String errMsg = null;
									GardaTraApplication application = (GardaTraApplication) ShopCartActivity.this.getApplication();
									try {
										ShopcartSettlementResponse settlementResponse = NetworkUtils
												.settleShopcart(
														application,
														recIds, 0l);
										// errMsg stays null only for a non-null ok response; the
										// UI-thread block below treats null as success.
										if (settlementResponse == null) {
											errMsg = "网络错误，无任何数据返回";
										} else if (!settlementResponse.isOk()) {
											errMsg = settlementResponse
													.getMessage();
										}
									} catch (Throwable e) {
										// Any throwable, runtime errors included, becomes the same
										// generic network message.
										errMsg = "网络错误";
									}

									// Copied into a final local so the UI-thread Runnable can
									// capture it.
									final String message = errMsg;
									ShopCartActivity.this
											.runOnUiThread(new Runnable() {

														public void run() {
															if (message != null) {
																// 提醒错误
																Toast.makeText(
																		ShopCartActivity.this,
																		message,
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																// 跳转到结算页面
																Intent intent = new Intent(
																		ShopCartActivity.this,
																		ShopcartSettleActivity.class);
																// The settle screen receives the same recIds array
																// that was sent to the server.
																intent.putExtra(
																		"REC_IDS",
																		recIds);
																ShopCartActivity.this
																		.startActivity(intent);
																// This screen is closed, so going back from the
																// settle screen does not return to this cart.
																ShopCartActivity.this
																		.finish();
																ShopCartActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
															}
														}

													});
								}

							});
				}
			}

		});
	}

	/**
	 * Pairs a delivery-time label with the cart it labels. loadContents adds one block for each
	 * non-null cart in the response, in cart1 to cart5 order.
	 */
	private class RenderBlock {
		public String renderName; // 组渲染名称
		public ShopCart cart; // 数据

		public RenderBlock(String renderName, ShopCart cart) {
			this.renderName = renderName;
			this.cart = cart;
		}
	}

	// 3. 层级2显示
	private class Level2Adapter extends BaseAdapter {
		/**
		 * index is the block's position in the outer list. A row renders selected when its rec id
		 * is in SELECTED_CARTIDS.
		 */
		private ShopCartEntry[] entries;
		private int index;

		Level2Adapter(ShopCartEntry[] entries, int index) {
			this.entries = entries;
			this.index = index;
		}

		public int getCount() {
			return this.entries.length;
		}

		/**
		 * Returns the position rather than the entry; the rows are bound straight from the entries
		 * array.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A reused row gets its holder from its tag. The click listeners are attached only when a
		 * row is inflated, because they find their data through the clicked view's parent and
		 * tags, not through position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Level2ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (Level2ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ShopCartActivity.this)
						.inflate(R.layout.layout_listview_shopcart_entry,
								parent, false);
				viewHolder = new Level2ViewHolder();
				viewHolder.ivSelect = (ImageView) convertView
						.findViewById(R.id.ico_select);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.good_title);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.good_price);
				viewHolder.tvShopcartNum = (TextView) convertView
						.findViewById(R.id.shopcart_num2);
				viewHolder.ivPlus = (ImageView) convertView
						.findViewById(R.id.plus_ico);
				viewHolder.ivPlus.setOnClickListener(plusIcoOnclickListener);
				viewHolder.ivMinus = (ImageView) convertView
						.findViewById(R.id.minus_ico);
				viewHolder.ivMinus.setOnClickListener(minusIcoClickListener);
				viewHolder.ivSelect.setOnClickListener(selectOnClickListener);
			}

			ShopCartEntry entry = this.entries[position];
			viewHolder.tvTitle.setText(entry.getName());
			viewHolder.tvPrice.setText("￥ " + String.valueOf(entry.getShopPrice()));
			viewHolder.tvShopcartNum.setText(String.valueOf(entry
					.getCartNumber()));
			// The entry id is stored as an Integer on the quantity text; the plus and minus
			// listeners read it back with an Integer cast as the goods id for addToShopCart.
			viewHolder.tvShopcartNum.setTag(R.id.tag_action,
					Integer.valueOf(entry.getId()));
			final Long recId = entry.getRecId();
			// selectOnClickListener reads this rec id to add it to or remove it from
			// SELECTED_CARTIDS.
			viewHolder.ivSelect.setTag(R.id.tag_action, recId);
			viewHolder.recId = recId;

			// At first these are the first block's rows, whose rec ids were preselected; a row
			// bound again after the user changed the selection shows that selection.
			if (SELECTED_CARTIDS.contains(recId)) {
				
				viewHolder.ivSelect.setSelected(true);
			} else {

				viewHolder.ivSelect.setSelected(false);
			}

			// Storing the holder after binding lets the next convertView reuse find it.
			convertView.setTag(viewHolder);
			return convertView;
		}

	}

	// 5 请求服务器加载内容
	private void loadContents() {
		// Loads the cart on the data-loading thread and leads to one of four outcomes: a login
		// prompt, the empty-cart view, the filled list, or an error toast. Errors are gathered
		// into errorMsg and shown once at the end.
		this.runOnDataLoadingThread(new Runnable() {


			public void run() {
				String errorMsg = null;
				try {
					GardaTraApplication application = (GardaTraApplication) ShopCartActivity.this
							.getApplication();
					ShopcartDetailResponse response = NetworkUtils
							.loadShopcartDetail(application);
					// A null response gets exactly one retry. A response that needs login logs
					// out, shows the login panel and returns early, so no toast is shown.
					if (response == null)
						response = NetworkUtils
								.loadShopcartDetail(application);// 再次请求
					else if (response.needLogin()) {
						application.logout();
						ShopCartActivity.this.runOnUiThread(new Runnable() {

							public void run() {
								ShopCartActivity.this.progressBar
										.setVisibility(View.GONE);
								ShopCartActivity.this
										.findViewById(R.id.need_login)
										.setVisibility(View.VISIBLE);
								ShopCartActivity.this
								.findViewById(R.id.btn_login)
								.setOnClickListener(
										new View.OnClickListener() {
	
											
											public void onClick(
													View v) {
												Intent intent = new Intent(
														ShopCartActivity.this,
														LoginActivity.class);
												intent.putExtra(
														"REDIRECT_TO",
														"shopcart");
												// 关闭自身
												ShopCartActivity.this.finish();
												// finish is called before startActivity;
												// LoginActivity receives REDIRECT_TO set to
												// "shopcart".
												ShopCartActivity.this
														.startActivity(intent);
												return;
											}
	
										});
							}

						});
						// Returning here skips both the flag check and the error toast below.
						return;

					}

					if (response == null) {
						errorMsg = "未知错误";
					} else if (response.getFlag() != 1) {
						// A flag other than 1 shows the empty-cart view, and it also sets
						// errorMsg, so the server message is toasted as well.
						errorMsg = response.getMessage();
						ShopCartActivity.this.runOnUiThread(new Runnable() {

									public void run() {
										ShopCartActivity.this.progressBar.setVisibility(View.GONE);
										ShopCartActivity.this.findViewById(R.id.empty_car_content).setVisibility(View.VISIBLE);
									}

								});
					} else {
						// The list is created once and only appended to here; it is never cleared.
						if (ShopCartActivity.this.RENDER_BLOCKS == null) {
							ShopCartActivity.this.RENDER_BLOCKS = new ArrayList<ShopCartActivity.RenderBlock>();
						}

						// 用来标记是否是第一次
						// 当firstSelected=true的时候，表示第一次写数据
						boolean firstSelected = true;

						// Each cart present in the response becomes one block, in a fixed order,
						// and firstSelected lets only the first present cart preselect its rec
						// ids. Example: cart1 null, cart2 with rec ids 7 and 9, cart3 present
						// gives SELECTED_CARTIDS {7, 9} and the blocks "90分钟内达" then "2小时内达".
						if (response.getCart1() != null) {
							if (firstSelected) {
								for (ShopCartEntry entry : response.getCart1()
										.getEntries()) {
									SELECTED_CARTIDS.add(entry.getRecId());
								}

								firstSelected = false;
							}
							ShopCartActivity.this.RENDER_BLOCKS
									.add(new RenderBlock("30分钟内达", response
											.getCart1()));
						}
						if (response.getCart2() != null) {
							if (firstSelected) {
								for (ShopCartEntry entry : response.getCart2()
										.getEntries()) {
									SELECTED_CARTIDS.add(entry.getRecId());
								}

								firstSelected = false;
							}
							ShopCartActivity.this.RENDER_BLOCKS
									.add(new RenderBlock("90分钟内达", response
											.getCart2()));
						}
						if (response.getCart3() != null) {
							if (firstSelected) {
								for (ShopCartEntry entry : response.getCart3()
										.getEntries()) {
									SELECTED_CARTIDS.add(entry.getRecId());
								}

								firstSelected = false;
							}
							ShopCartActivity.this.RENDER_BLOCKS
									.add(new RenderBlock("2小时内达", response
											.getCart3()));
						}
						if (response.getCart4() != null) {
							if (firstSelected) {
								for (ShopCartEntry entry : response.getCart4()
										.getEntries()) {
									SELECTED_CARTIDS.add(entry.getRecId());
								}

								firstSelected = false;
							}
							ShopCartActivity.this.RENDER_BLOCKS
									.add(new RenderBlock("次日达", response
											.getCart4()));
						}
						if (response.getCart5() != null) {
							if (firstSelected) {
								for (ShopCartEntry entry : response.getCart5()
										.getEntries()) {
									SELECTED_CARTIDS.add(entry.getRecId());
								}

							}
							ShopCartActivity.this.RENDER_BLOCKS
									.add(new RenderBlock("早餐次日达", response
											.getCart5()));
						}

						// The adapter is notified on the UI thread only after RENDER_BLOCKS is
						// filled; updateChajiaInfo then prices the preselected set.
						ShopCartActivity.this.runOnUiThread(new Runnable() {

									public void run() {
										View emptyCartView = ShopCartActivity.this.findViewById(R.id.empty_car_content);
										emptyCartView.setVisibility(View.GONE);
										ShopCartActivity.this.level1Adapter
												.notifyDataSetChanged();
										ShopCartActivity.this.progressBar
												.setVisibility(View.GONE);
										ShopCartActivity.this
												.findViewById(R.id.btn_box)
												.setVisibility(View.VISIBLE);
										ShopCartActivity.this.rootPanel
												.setVisibility(View.VISIBLE);
										updateChajiaInfo();
									}

								});
					}
				} catch (Throwable e) {
					Log.e(TAG, null, e);
					// IOException and JSONException get their own messages; any other throwable
					// falls back to the generic message.
					if (e instanceof IOException) {
						errorMsg = "网络异常，请稍后再试";

					} else if (e instanceof JSONException) {
						errorMsg = "服务器响应错误";
					} else errorMsg ="未知错误";

				}

				// Reached on the flag error, on a null response after the retry, and on
				// exceptions; the needLogin path returned earlier.
				if (errorMsg != null) {
					// 提示错误
					final String toDisplayMessage = errorMsg;
					ShopCartActivity.this.runOnUiThread(new Runnable() {

								public void run() {
									Toast.makeText(ShopCartActivity.this,
											toDisplayMessage,
											Toast.LENGTH_SHORT).show();
								}

							});
				}
			}

		});
	}

	// 展开或收起一个购物车的商品列表
	private View.OnClickListener toggleCartVisibleClickListener = new View.OnClickListener() {

		// Climbs from the icon to its RelativeLayout and then to the block's root LinearLayout, so
		// it depends on that nesting in layout_shopcart_one_cart.
		public void onClick(View v) {
			RelativeLayout layout = (RelativeLayout) v.getParent();
		
			LinearLayout rootLayout = (LinearLayout) layout.getParent();
			ListView listView = (ListView) rootLayout.findViewById(R.id.listview2);
			int visible = listView.getVisibility();

			if (visible == View.VISIBLE) {
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
		}

	};

	// 增加商品数量
	private View.OnClickListener plusIcoOnclickListener = new View.OnClickListener() {

		// Takes the current count from the row's text, shows the new value at once, and sends
		// newVal to the server as the absolute quantity. Example: "2" becomes 3, and addToShopCart
		// gets 3.
		public void onClick(View v) {
			RelativeLayout layout = (RelativeLayout) v.getParent();
			final TextView tvNumber = (TextView) layout.findViewById(R.id.shopcart_num2);

			int number = StringsUtil.toInteger(tvNumber.getText().toString());

			final int newVal = number + 1;

			tvNumber.setText(String.valueOf(newVal));

			// Going from zero or below to a positive value shows the count and minus icon again,
			// after the minus listener hid them.
			if (number <= 0 && newVal > 0) {
				tvNumber.setVisibility(View.VISIBLE);
				ImageView minusIcon = (ImageView) layout
						.findViewById(R.id.minus_ico);
				minusIcon.setVisibility(View.VISIBLE);
			}

			// 提交到服务器
			ShopCartActivity.this.runOnDataLoadingThread(new Runnable() {

				public void run() {
					try {
						NetworkUtils.addToShopCart(
								(GardaTraApplication) ShopCartActivity.this
										.getApplication(), (Integer) tvNumber
										.getTag(R.id.tag_action), newVal);
					} catch (Throwable e) {
						Log.e(TAG,
								null, e);
					}
				}

			});
			// The badge and price refreshes are posted right away, without waiting for
			// addToShopCart to finish.
			flushShopcartNum();
			
			updateChajiaInfo();
		}

	};

	// 减少商品数量
	private View.OnClickListener minusIcoClickListener = new View.OnClickListener() {

		// Mirror of the plus listener. Example: "1" becomes 0, which hides both the count and this
		// minus icon, and addToShopCart is sent 0.
		public void onClick(View v) {
			RelativeLayout layout = (RelativeLayout) v.getParent();
			final TextView tvNumber = (TextView) layout
					.findViewById(R.id.shopcart_num2);

			int number = StringsUtil.toInteger(tvNumber.getText().toString());
			final int newVal = number - 1;
			tvNumber.setText(String.valueOf(newVal));

			if (number > 0 && newVal <= 0) {
				tvNumber.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
			}

			// 提交到服务器
			ShopCartActivity.this.runOnDataLoadingThread(new Runnable() {

				public void run() {
					try {

						NetworkUtils.addToShopCart(
								(GardaTraApplication) ShopCartActivity.this
										.getApplication(), (Integer) tvNumber
										.getTag(R.id.tag_action), newVal);
					} catch (Throwable e) {
						Log.e(TAG, null, e);
					}
				}

			});

			flushShopcartNum();
			updateChajiaInfo();
		}

	};

	/**
	 * From the row's select icon, two parents up is the block's inner ListView and three up is the
	 * block root, whose tag holds the Level1ViewHolder.
	 */
	private View.OnClickListener selectOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			ListView lvCarItem = (ListView)v.getParent().getParent();
			LinearLayout carList = (LinearLayout) lvCarItem
					.getParent();
			
			
			Level1ViewHolder viewHolder1 = (Level1ViewHolder) carList
					.getTag();

			Long recId = (Long) v.getTag(R.id.tag_action);

			// Deselecting removes just this rec id and turns off the block's select-all icon,
			// since the block is no longer fully selected.
			if (v.isSelected()) {
				// 已经被点中，在点一次，表示取消点
				SELECTED_CARTIDS.remove(recId);
				v.setSelected(false);
				// 取消选中全部选中
				ImageView selectAllBtn = (ImageView) carList
						.findViewById(R.id.select_all);
				selectAllBtn.setSelected(false);

			} else {
				// 全部从选中状态，设置无法选中状态
				ListView lvCarList = (ListView) carList.getParent();
				int lvs = lvCarList.getChildCount();
				for (int i = 0; i < lvs; i++) {
					View itemRow = lvCarList.getChildAt(i);
					Level1ViewHolder currentLv1 = (Level1ViewHolder) itemRow
							.getTag();
					// 如果当前列表不是主动选中的列表，则把其它选中状态取消
					if (currentLv1.index != viewHolder1.index) {
						// 把全部选中取消
						ImageView selectAll = (ImageView) itemRow
								.findViewById(R.id.select_all);
						selectAll.setSelected(false);

						ListView lvCarItems = (ListView) itemRow
								.findViewById(R.id.listview2);
						int itc = lvCarItems.getCount();
						for (int j = 0; j < itc; j++) {
							View currentItem = lvCarItems.getChildAt(j);
							ImageView ivSelect = (ImageView) currentItem
									.findViewById(R.id.ico_select);
							ivSelect.setSelected(false);
						}
					}
				}

				// 重置已选集合
				SELECTED_CARTIDS = new HashSet<Long>();
				SELECTED_CARTIDS.add(recId);
				v.setSelected(true);
				
				//是不是本list的都被选中
				boolean itemAllSelected = true;
				// 把列表执行选中
				int itc = lvCarItem.getCount();
				// Example: rows A and B are selected and C is tapped; the set becomes {C, A, B}
				// and select-all turns on because every row is selected.
				for (int j = 0; j < itc; j++) {
					View itemRow = lvCarItem.getChildAt(j);
					ImageView ivSelect = (ImageView) itemRow
							.findViewById(R.id.ico_select);
					if (ivSelect.isSelected()) {
						Long currentRecId =(Long) ivSelect.getTag(R.id.tag_action);
						SELECTED_CARTIDS.add(currentRecId);
					}else{
						itemAllSelected =false;
					}
				}
				
				if(itemAllSelected){
					ImageView selectAllBtn = (ImageView) carList
							.findViewById(R.id.select_all);
					selectAllBtn.setSelected(true);
				}

			}

			// 更新价格信息
			updateChajiaInfo();
		}

	};

	// 分类全选逻辑
	private View.OnClickListener selectAllClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// select_all
			ViewGroup viewGroup = (ViewGroup) v.getParent()
					.getParent();

			ListView shoppingCarListView = (ListView) viewGroup
					.getParent();

			ListView listView = (ListView) viewGroup
					.findViewById(R.id.listview2);

			boolean toSelect = true;
			if (v.isSelected()) {
				// 已选中，则从已选中状态变为未选中状态
				v.setSelected(false);
				toSelect = false;

			} else {
				// 从未选中状态变为选中，并把其它列表的选中状态修改为未选中
				int csz = shoppingCarListView.getChildCount();
				// With more than one block row, every row's icons are cleared, this block's
				// included; the loop after this sets this block's icons again.
				if (csz > 1) {
					for (int i = 0; i < csz; i++) {
						View row = shoppingCarListView.getChildAt(i);
						ImageView ivCarSelectAll = (ImageView) row
								.findViewById(R.id.select_all);
						ivCarSelectAll.setSelected(false);

						ListView lvCarItem = (ListView) row
								.findViewById(R.id.listview2);
						int itc = lvCarItem.getCount();
						for (int j = 0; j < itc; j++) {
							View itemRow = lvCarItem.getChildAt(j);
							ImageView ivSelect = (ImageView) itemRow
									.findViewById(R.id.ico_select);
							ivSelect.setSelected(false);
						}
					}
				}

				v.setSelected(true);
				// 清空已选集合
				SELECTED_CARTIDS = new HashSet<Long>();

			}

			// 调整本列表的内容
			int cnt = listView.getCount();
			// Applies toSelect to each row of this block. Example: selecting all in a block with
			// rec ids 4 and 5 gives {4, 5}; unselecting removes only those two ids.
			for (int i = 0; i < cnt; i++) {
				View row = listView.getChildAt(i);
				ImageView ivSelect = (ImageView) row
						.findViewById(R.id.ico_select);
				if (ivSelect != null) {
					Long recId = (Long) ivSelect
							.getTag(R.id.tag_action);
					if (toSelect) {
						ivSelect.setSelected(true);
						SELECTED_CARTIDS.add(recId);
					} else {
						ivSelect.setSelected(false);
						SELECTED_CARTIDS.remove(recId);
					}
				}

			}

			// 更新总的商品描述价格
			ShopCartActivity.this.updateChajiaInfo();
		}

	};

	// 1. 层级1显示
	private final BaseAdapter level1Adapter = new BaseAdapter() {


		public int getCount() {
			// Returns 0 until loadContents creates RENDER_BLOCKS, so the list can be attached
			// before any data exists.
			return ShopCartActivity.this.RENDER_BLOCKS != null ? ShopCartActivity.this.RENDER_BLOCKS
					.size() : 0;
		}


		public Object getItem(int position) {
			return position;
		}


		public long getItemId(int position) {
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			Level1ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (Level1ViewHolder) convertView.getTag();
				// A recycled block view carries its holder to a new position, so index is updated
				// here; selectOnClickListener compares index values to tell blocks apart.
				viewHolder.index = position;// 作用是为了实现二级是否被选中
			} else {
				convertView = LayoutInflater.from(ShopCartActivity.this)
						.inflate(R.layout.layout_shopcart_one_cart, parent,
								false);
				viewHolder = new Level1ViewHolder();
				viewHolder.ivSelectAll = (ImageView) convertView
						.findViewById(R.id.select_all);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				viewHolder.ivHide = (ImageView) convertView
						.findViewById(R.id.iv_hide);
				viewHolder.listView = (ListView) convertView
						.findViewById(R.id.listview2);

				viewHolder.ivHide
						.setOnClickListener(ShopCartActivity.this.toggleCartVisibleClickListener);
				viewHolder.ivSelectAll
						.setOnClickListener(ShopCartActivity.this.selectAllClickListener);
				viewHolder.index = position;
				convertView.setTag(viewHolder);
			}

			// Select-all is on when every rec id of the block is in SELECTED_CARTIDS: at first only
			// for the first block, as loadContents puts only the first non-null cart's rec ids there.
			boolean allSelected = true;
			// An empty entries array leaves allSelected true.
			for (ShopCartEntry entry : ShopCartActivity.this.RENDER_BLOCKS.get(position).cart.getEntries()) {
				allSelected = allSelected && SELECTED_CARTIDS.contains(entry.getRecId());
			}
			if (allSelected) {
				viewHolder.ivSelectAll.setSelected(true);
			} else {
				viewHolder.ivSelectAll.setSelected(false);
			}

			RenderBlock block = ShopCartActivity.this.RENDER_BLOCKS
					.get(position);
			viewHolder.tvName.setText(block.renderName);
			viewHolder.tvNumber.setText("(共 " + block.cart.getCount()
					+ " 件商品)");

			// A new inner adapter is made on every bind, so inner rows are rebuilt from
			// SELECTED_CARTIDS each time.
			Level2Adapter adapter = new Level2Adapter(block.cart.getEntries(),
					position);
			// 按单行高度撑开二级列表，使其全部显示
			View sample = adapter.getView(0, null, (ViewGroup) convertView);
			// Measures one inflated row with unspecified specs to size the inner list to show all
			// of its rows.
			sample.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)viewHolder.listView.getLayoutParams();
			// Height is the row height times n, plus the divider height times n minus 1. Example:
			// 120 px rows, 3 entries and a 2 px divider give 364 px.
			llp.height = sample.getMeasuredHeight() * block.cart.getEntries().length + (viewHolder.listView.getDividerHeight() * (block.cart.getEntries().length - 1));
			viewHolder.listView.setLayoutParams(llp);

			viewHolder.listView.setAdapter(adapter);

			return convertView;
		}

	};

	/**
	 * Stored as the tag of each block root; the select listeners read index from it.
	 */
	private class Level1ViewHolder {
		public ImageView ivSelectAll;
		public TextView tvName;
		public TextView tvNumber;
		public ImageView ivHide;
		// 显示2级列表
		public ListView listView;
		public int index;

	}

	/**
	 * Stored as the tag of each item row and reused when that row view is recycled.
	 */
	private class Level2ViewHolder {
		public ImageView ivSelect;
		public TextView tvTitle;
		public TextView tvPrice;
		public TextView tvShopcartNum;
		public ImageView ivPlus;
		public ImageView ivMinus;
		public long recId;
	}

	/**
	 * 更新商品的总价格信息
	 */
	private void updateChajiaInfo() {

		// With no selection, no request is made and the price text keeps its last value.
		if (this.SELECTED_CARTIDS == null || this.SELECTED_CARTIDS.isEmpty())
			return;

		this.runOnDataLoadingThread(new Runnable() {

			public void run() {

				try {
					
					// The live SELECTED_CARTIDS set is passed directly to the price check.
					final ShopcartCheckResponse response = NetworkUtils.checkShopcart(
							(GardaTraApplication) ShopCartActivity.this
									.getApplication(),
							ShopCartActivity.this.SELECTED_CARTIDS);

					// A null response or a flag other than 1 leaves the price text unchanged.
					if (response == null || response.getFlag() != 1)
					{
						return; // 无响应则直接返回
					}else{
						ShopCartActivity.this.runOnUiThread(new Runnable() {

							public void run() {
								// Example: a nowPrice of 1234.5 and a chajia of 0 give "商品价格:
								// ￥1,234.50 (为您节省了 ￥0.00元)" through the "###,##0.00" pattern.
								String text = "商品价格: ￥"
										+ ShopCartActivity.this.numberFormat
												.format(response.getNowPrice())
										+ " (为您节省了 ￥"
										+ ShopCartActivity.this.numberFormat
												.format(response.getChajia())
										+ "元)";
						
								ShopCartActivity.this.tvProductDescription
										.setText(text);
							}

						});
					}
				} catch (Throwable e) {
					Log.e(TAG, null, e);
				}
			}

		});
	}

}
