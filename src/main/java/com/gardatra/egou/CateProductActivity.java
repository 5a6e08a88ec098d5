/*
 * Shows the goods of one category in a grid and lets the user narrow them with three drop-down
 * menus for category, brand and sort order, plus a bottom navigation bar. onCreate resolves the
 * category id, wires the views and starts loadContents. loadContents fetches the category detail
 * inside the work given to runOnDataLoadingThread, stores the current category, brands, categories
 * and goods in fields, and posts renderPage back through runOnUiThread. Each menu click updates
 * nowCate, nowBrand or nowSort and calls filterPage, which queries again with those three values
 * and renders again. The menus read the same fields, so they only have content after a successful
 * load, and the single popupWindow field holds whichever menu is open.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.adatper.GoodsGridViewAdapter;
import com.gardatra.egou.entity.Category;
import com.gardatra.egou.listener.FalseOnTouchListener;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.CategoryDetailResponse;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.util.PixelUtils;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;

import org.json.JSONException;

public class CateProductActivity extends BaseActivity implements ShopCartConterAware {

	/**
	 * Holds the pixel offset, display metrics and text colors shared by the three popup menus;
	 * filled once by initPopupMenuConfig in onCreate before any menu can be opened.
	 */
	private static class PopupMenuConfig {
		public DisplayMetrics displayMetrics;
		public ListView menuListView;
		public int paddingTop;
		public int colorTextSelected;
		public int colorTextNotSelected;
	}

	private final String TAG = CateProductActivity.class.getSimpleName();

	/**
	 * Zero means no id has been found yet; onCreate then falls back to the intent extra, which
	 * also defaults to 0.
	 */
	private int CATEGORY_ID;

	private String CATEGORY_NAME;

	/**
	 * Category the grid currently shows; replaced by each successful response and by a category
	 * menu click, and compared by id to pick the highlighted menu row.
	 */
	private Category nowCate;

	/**
	 * Brand names listed in the brand menu; filterPage replaces them only when it is called with
	 * overrideBrand true.
	 */
	private String[] brands;

	private Category[] categories;

	private GoodsEntry[] goodsEntries;

	private GridView gridViewGoods;

	private GoodsGridViewAdapter gridViewAdapter;

	private StandardActionOnClickListener standardActionOnClickListener;

	private ProgressBar progressBar;

	private TextView tvTitle;

	private TextView tvShopcartNum;

	private PopupMenuConfig popupMenuConfig;

	private TextView tvSelectCate;

	private TextView tvSelectBrand;

	private TextView tvSelectSort;

	/**
	 * The one menu currently shown, if any; each select listener dismisses it and sets the field
	 * back to null.
	 */
	private PopupWindow popupWindow;

	/**
	 * Brand filter passed to queryCategoryDetail; null until a brand row is clicked or a category
	 * click copies brands[0].
	 */
	private String nowBrand;

	/**
	 * Sort code passed to queryCategoryDetail, one of the codes 0 to 4 in the sort menu; it starts
	 * at 0, the first option.
	 */
	private int nowSort;

	/**
	 * One instance shared as the touch interceptor of every popup window this screen opens.
	 */
	private FalseOnTouchListener falseOnTouchListener = new FalseOnTouchListener();

	@Override
	protected boolean useImageLoader() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_product);
		// 优先从savedInstanceState获取CATEGORY_ID数据，若获取不到，则尝试从intent获取
		if (null != savedInstanceState) {
			this.CATEGORY_ID = savedInstanceState.getInt("CATEGORY_ID");
			this.CATEGORY_NAME = savedInstanceState.getString("CATEGORY_NAME");
		}
		// A restored bundle without the key also yields 0, so the intent is read whenever the id
		// is still 0, not only when there is no bundle.
		if (0 == CATEGORY_ID) {
			Intent intent = getIntent();
			this.CATEGORY_ID = intent.getIntExtra("CATEGORY_ID", 0);
			this.CATEGORY_NAME = intent.getStringExtra("CATEGORY_NAME");
		}
		// Created before loadContents so it already exists when renderPage hands it to the grid
		// adapter.
		this.standardActionOnClickListener = new StandardActionOnClickListener(this);
		initCtrl();
		initBackBtn();
		initActionBar();
		initDoSearch();
		// Must run before any menu opens, because all three menus read its metrics, offset and
		// colors.
		initPopupMenuConfig();
		loadContents();
	}

	private void initDoSearch() {
		ImageView ivDosearch = findViewById(R.id.btn_do_search);
		ivDosearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CateProductActivity.this, SearchHistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}

	/**
	 * Looks up the views that the other methods write to and binds each of the three filter labels
	 * to the builder of its own popup menu.
	 */
	private void initCtrl() {
		gridViewGoods = findViewById(R.id.gridview_goods);
		// The grid stays hidden and the progress bar visible until the first renderPage or a failed load.
		gridViewGoods.setVisibility(View.GONE);

		progressBar = findViewById(R.id.progess_bar);
		progressBar.setVisibility(View.VISIBLE);

		tvTitle = findViewById(R.id.title);
		tvShopcartNum = findViewById(R.id.shopcart_num);

		tvSelectCate = findViewById(R.id.tv_select_cate);
		tvSelectCate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCateFilterPopMenu();
			}
		});

		tvSelectBrand = findViewById(R.id.tv_select_brand);
		tvSelectBrand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBrandFilterPopMenu();
			}
		});

		tvSelectSort = findViewById(R.id.tv_select_order);
		tvSelectSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortFilterPopMenu();
			}
		});
	}

	/**
	 * Loads the full detail for CATEGORY_ID. Success fills the four data fields and renders;
	 * failure hides the progress bar and shows a toast, leaving the grid hidden.
	 */
	private void loadContents() {
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				String errorMsg = null;
				try {
					final GardaTraApplication application = (GardaTraApplication) getApplication();
					CategoryDetailResponse response = NetworkUtils.loadCategoryDetail(application, CATEGORY_ID);
					// A null response triggers exactly one more identical request. A response
					// asking for login clears the session through logout() and then retries once.
					// Whatever the second call returns is used as is.
					if (null == response) {
						response = NetworkUtils.loadCategoryDetail(application, CATEGORY_ID);
					} else if (response.needLogin()) {
						application.logout();
						response = NetworkUtils.loadCategoryDetail(application, CATEGORY_ID);
					}

					if (null != response) {
						// Any flag other than 1 leaves every field unchanged, and renderPage is
						// not called; the message is shown instead.
						if (response.getFlag() != 1) {
							errorMsg = response.getMessage();
						} else {
							nowCate = response.getNowCate();
							brands = response.getBrands();
							categories = response.getCategories();
							goodsEntries = response.getGoodsEntries();
							// The fields are written on the loading thread before this post, so
							// renderPage on the UI thread sees the new values.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									renderPage();
								}
							});
						}
					} else {
						// Reached only when both attempts returned null.
						errorMsg = "网络错误，无内容返回";
					}
				} catch (Throwable throwable) {
					Log.e(TAG, null, throwable);
					// Any other Throwable is only logged: errorMsg stays null, so no toast appears
					// and the progress bar keeps spinning.
					if (throwable instanceof IOException || throwable instanceof JSONException) {
						errorMsg = throwable instanceof IOException ? "网络错误，无法加载内容" : "服务器响应错误";
					}
				}
				if (errorMsg != null) {
					final String displayMessage = errorMsg;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(CateProductActivity.this, displayMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Runs on the UI thread after a successful load or filter, and builds a new adapter from
	 * goodsEntries each time instead of updating the old one.
	 */
	private void renderPage() {
		progressBar.setVisibility(View.GONE);
		// A null or empty goods array shows the empty box. The title and category label are
		// updated only when goods exist, and then nowCate must be non-null.
		if (null != goodsEntries && goodsEntries.length > 0) {
			findViewById(R.id.empty_product_box).setVisibility(View.GONE);
			gridViewGoods.setVisibility(View.VISIBLE);
			tvTitle.setText(nowCate.getName());
			tvSelectCate.setText(nowCate.getName());
			gridViewAdapter = new GoodsGridViewAdapter(CateProductActivity.this, goodsEntries,
					standardActionOnClickListener, 3);
			gridViewGoods.setAdapter(gridViewAdapter);
		} else {
			gridViewGoods.setVisibility(View.GONE);
			findViewById(R.id.empty_product_box).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Queries again with nowCate, nowBrand and nowSort, using the same single retry on a null or
	 * login-required response as loadContents. It checks isOk() instead of the flag and shows
	 * nothing on failure: a null, not-ok or throwing call leaves all fields and the grid as they
	 * were. With overrideBrand false the response's brand list is dropped, so the brand menu keeps
	 * its current entries.
	 */
	private void filterPage(final boolean overrideBrand) {
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				try {
					final GardaTraApplication application = (GardaTraApplication) getApplication();
					CategoryDetailResponse response = NetworkUtils.queryCategoryDetail(application, nowCate,
							nowBrand, nowSort);
					if (null == response) {
						response = NetworkUtils.queryCategoryDetail(application, nowCate, nowBrand, nowSort);
					} else if (null != response && response.needLogin()) {
						application.logout();
						response = NetworkUtils.queryCategoryDetail(application, nowCate, nowBrand, nowSort);
					}

					if (null != response && response.isOk()) {
						nowCate = response.getNowCate();
						if (overrideBrand) {
							brands = response.getBrands();
						}
						categories = response.getCategories();
						goodsEntries = response.getGoodsEntries();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								renderPage();
							}
						});
					}
				} catch (Throwable throwable) {
					Log.e(TAG, null, throwable);
				}
			}
		});
	}

	/**
	 * 设置底部action bar
	 */
	private void initActionBar() {
		// INDEX
		findViewById(R.id.layout_index).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CateProductActivity.this, IndexActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				// finish() closes this screen so that going home does not leave it on the back
				// stack.
				finish();
			}
		});
		findViewById(R.id.ico_index).setSelected(false);

		// CATEGORIES
		findViewById(R.id.layout_categories).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CateProductActivity.this, GoodCategroyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		// Marks the categories entry as the current tab; the index and user-center icons are
		// cleared.
		findViewById(R.id.ico_categories).setSelected(true);

		// SHOPCART
		findViewById(R.id.layout_shopcart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final GardaTraApplication application = (GardaTraApplication) getApplication();
				Intent intent;
				// Logged-out users are sent to LoginActivity instead, with the wanted screen named
				// in the REDIRECT_TO extra.
				if (application.isLogined()) {
					intent = new Intent(CateProductActivity.this, ShopCartActivity.class);
				} else {
					intent = new Intent(CateProductActivity.this, LoginActivity.class);
					intent.putExtra("REDIRECT_TO", "shopcart");
				}
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		// USERCENTER
		findViewById(R.id.layout_usercenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final GardaTraApplication application = (GardaTraApplication) getApplication();
				String sessionKey = application.getSessionKey();
				Intent intent;
				// Here login is judged by a non-null, non-empty session key rather than by
				// isLogined().
				if (null != sessionKey && !sessionKey.isEmpty()) {
					intent = new Intent(CateProductActivity.this, UserCenterActivity.class);
				} else {
					intent = new Intent(CateProductActivity.this, LoginActivity.class);
					intent.putExtra("REDIRECT_TO", "usercenter");
				}
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		findViewById(R.id.ico_usercenter).setSelected(false);
		final GardaTraApplication application = (GardaTraApplication) getApplication();
		// The cart count is fetched only for a logged-in user; otherwise the badge keeps the state
		// the layout gives it.
		if (application.isLogined()) {
			runOnDataLoadingThread(new Runnable() {
				@Override
				public void run() {
					try {
						int count = NetworkUtils.countCart(application);
						// A count of 0 or less hides the badge and resets its text to 0; any
						// exception is only logged and leaves the badge unchanged.
						if (count > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tvShopcartNum.setText(String.valueOf(count));
									tvShopcartNum.setVisibility(View.VISIBLE);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tvShopcartNum.setText("0");
									tvShopcartNum.setVisibility(View.GONE);
								}
							});
						}
					} catch (Throwable throwable) {
						Log.e(TAG, null, throwable);
					}
				}
			});
		}
	}

	/**
	 * Handles a row of the category menu, whose tag holds that row's Category. A different id
	 * resets the brand and sort labels, sets nowCate, takes the first brand of the current list as
	 * nowBrand when there is one, and reloads with overrideBrand true so the brand list comes from
	 * the new response. Clicking the current category only closes the menu.
	 */
	private final View.OnClickListener cateSelectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Category category = (Category) v.getTag(R.id.tag_action);
			if (category != null && category.getId() != nowCate.getId()) {

				tvSelectBrand.setText("选择品牌");
				tvSelectSort.setText("选择排序");

				nowCate = category;
				if (brands != null && brands.length > 0)
					nowBrand = brands[0];
				filterPage(true);
			}
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	};

	/**
	 * Builds a fresh popup list under the category label, as wide as the label, with one white,
	 * centered TextView row per category.
	 */
	private void showCateFilterPopMenu() {
		// Until a load succeeds there are no categories to offer.
		if (categories == null) {
			return;
		}
		final int width = tvSelectCate.getMeasuredWidth();
		ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.listview_popup_window, null, false);
		// Adding 0.5 before the cast rounds the dp conversion to the nearest pixel: 36 dp at
		// density 3.0 gives 108.0 + 0.5 = 108.5, which truncates to 108.
		final int itemHeight = (int) (PixelUtils.dp2px(popupMenuConfig.displayMetrics, 36) + 0.5f);
		// The height is every row plus one divider between each pair of rows, capped at 60% of the
		// screen height. For example, 10 rows of 108 px with 2 px dividers give 1080 + 18 = 1098
		// px, which fits under the 1152 px cap on a 1920 px screen.
		int totalHeight = itemHeight * categories.length + (categories.length - 1) * listView.getDividerHeight();
		int maxHeight = (int) (popupMenuConfig.displayMetrics.heightPixels * 0.6);
		if (totalHeight > maxHeight) {
			totalHeight = maxHeight;
		}
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, totalHeight);
		listView.setLayoutParams(llp);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return categories.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView;
				if (null != convertView) {
					textView = (TextView) convertView;
				} else {
					textView = new TextView(CateProductActivity.this);
					textView.setGravity(Gravity.CENTER);
					textView.setBackgroundColor(Color.WHITE);
					textView.setWidth(width);
					textView.setHeight(itemHeight);
				}
				Category category = categories[position];
				textView.setText(category.getName());
				textView.setTag(R.id.tag_action, category);
				textView.setOnClickListener(cateSelectClickListener);
				// Drawing the selected row also writes its name back to the category label, so the
				// label follows nowCate whenever the menu is shown.
				if (category.getId() == nowCate.getId()) {
					textView.setTextColor(popupMenuConfig.colorTextSelected);
					tvSelectCate.setText(category.getName());
				} else {
					textView.setTextColor(popupMenuConfig.colorTextNotSelected);
				}
				return textView;
			}
		});
		// The non-null background together with setOutsideTouchable lets a tap outside the popup
		// dismiss it.
		popupWindow = new PopupWindow(listView, width, totalHeight, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(falseOnTouchListener);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tvSelectCate, 0, popupMenuConfig.paddingTop);
	}

	private final View.OnClickListener brandSelectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The label is set before the comparison, so clicking the current brand still rewrites
			// it. A new brand reloads with overrideBrand false, keeping the brand list unchanged.
			String brand = (String) v.getTag(R.id.tag_action);
			tvSelectBrand.setText(brand);
			if (brand != null && !brand.equals(nowBrand)) {
				nowBrand = brand;
				filterPage(false);
			}
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	};

	private void showBrandFilterPopMenu() {
		// Until a load succeeds there are no brands to offer.
		if (brands == null) {
			return;
		}
		final int width = tvSelectBrand.getMeasuredWidth();
		ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.listview_popup_window, null, false);
		final int itemHeight = (int) (PixelUtils.dp2px(popupMenuConfig.displayMetrics, 36) + 0.5f);
		// Same height rule as the category menu, counted from the number of brands.
		int totalHeight = itemHeight * brands.length + (brands.length - 1) * listView.getDividerHeight();
		int maxHeight = (int) (popupMenuConfig.displayMetrics.heightPixels * 0.6);
		if (totalHeight > maxHeight) {
			totalHeight = maxHeight;
		}
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, totalHeight);
		listView.setLayoutParams(llp);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return brands.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView;
				if (null != convertView) {
					textView = (TextView) convertView;
				} else {
					textView = new TextView(CateProductActivity.this);
					textView.setGravity(Gravity.CENTER);
					textView.setBackgroundColor(Color.WHITE);
					textView.setWidth(width);
					textView.setHeight(itemHeight);
				}
				String brand = brands[position];
				textView.setText(brand);
				textView.setTag(R.id.tag_action, brand);
				textView.setOnClickListener(brandSelectClickListener);
				// equals is false while nowBrand is null, so no row is highlighted until a brand
				// has been chosen.
				if (brand.equals(nowBrand)) {
					textView.setTextColor(popupMenuConfig.colorTextSelected);
				} else {
					textView.setTextColor(popupMenuConfig.colorTextNotSelected);
				}
				return textView;
			}
		});
		popupWindow = new PopupWindow(listView, width, totalHeight, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(falseOnTouchListener);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tvSelectBrand, 0, popupMenuConfig.paddingTop);
	}

	private final View.OnClickListener sortSelectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the boxed Integer set in getView and is unboxed here; the label copies
			// the clicked row's text. A changed code reloads with overrideBrand true, so the brand
			// list is also refreshed from the response.
			int sort = (int) v.getTag(R.id.tag_action);
			tvSelectSort.setText(((TextView) v).getText());
			if (nowSort != sort) {
				nowSort = sort;
				filterPage(true);
			}
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	};

	private void showSortFilterPopMenu() {
		final int width = tvSelectSort.getMeasuredWidth();
		ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.listview_popup_window, null, false);
		final int itemHeight = (int) (PixelUtils.dp2px(popupMenuConfig.displayMetrics, 36) + 0.5f);
		// The sort menu always has five rows, so its height is fixed: five rows and four dividers,
		// for example 5 × 108 + 4 × 2 = 548 px before the 60% cap.
		int totalHeight = itemHeight * 5 + listView.getDividerHeight() * 4;
		int maxHeight = (int) (popupMenuConfig.displayMetrics.heightPixels * 0.6);
		if (totalHeight > maxHeight) {
			totalHeight = maxHeight;
		}
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, totalHeight);
		listView.setLayoutParams(llp);
		listView.setAdapter(new BaseAdapter() {

			// Each entry pairs the sort code stored in nowSort with the label shown; the codes
			// equal their positions 0 to 4.
			private final Object[][] SORT_OPTIONS = new Object[][] { { 0, "默认排序" }, { 1, "价格从高到低" }, { 2, "价格从低到高" },
					{ 3, "销量从高到低" }, { 4, "销量从低到高" }, };

			@Override
			public int getCount() {
				return SORT_OPTIONS.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView;
				if (null != convertView) {
					textView = (TextView) convertView;
				} else {
					textView = new TextView(CateProductActivity.this);
					textView.setGravity(Gravity.CENTER);
					textView.setBackgroundColor(Color.WHITE);
					textView.setWidth(width);
					textView.setHeight(itemHeight);
				}
				Object[] option = SORT_OPTIONS[position];
				int sort = (int) option[0];
				String label = (String) option[1];
				textView.setText(label);
				textView.setTag(R.id.tag_action, sort);
				textView.setOnClickListener(sortSelectClickListener);
				if (nowSort == sort) {
					textView.setTextColor(popupMenuConfig.colorTextSelected);
				} else {
					textView.setTextColor(popupMenuConfig.colorTextNotSelected);
				}
				return textView;
			}
		});
		popupWindow = new PopupWindow(listView, width, totalHeight, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(falseOnTouchListener);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tvSelectSort, 0, popupMenuConfig.paddingTop);
	}

	@Override
	public TextView getShopCartCounter() {
		return tvShopcartNum;
	}

	/**
	 * paddingTop is 5 dp rounded to pixels and is used as the vertical offset of each dropdown
	 * below its label: 5 dp at density 3.0 gives 15.0 + 0.5 = 15.5, which truncates to 15.
	 * Selected rows use the red color and all others the dark gray.
	 */
	private void initPopupMenuConfig() {
		this.popupMenuConfig = new PopupMenuConfig();
		popupMenuConfig.displayMetrics = PixelUtils.getWindowDisplayMetrics(this);
		popupMenuConfig.paddingTop = (int) (PixelUtils.dp2px(popupMenuConfig.displayMetrics, 5) + 0.5f);
		popupMenuConfig.colorTextNotSelected = Color.parseColor("#333333");
		popupMenuConfig.colorTextSelected = Color.parseColor("#ff2222");
	}
}
