/*
 * Shows a two-pane category browser. loadContent fetches the category tree for a level-1 id and
 * hands it to renderPage, which fills the left list and flattens every level-3 category into the
 * grid labels and actions. It then calls loadContents2 for the first level-3 category to fill the
 * goods list on the right. The three sort headers set nowSort and call filterPage, which queries
 * again with nowCate, nowBrand and that sort and refills the same listGoodsEntries object the
 * goods adapter shows. Touch and scroll listeners on the goods list animate the height of
 * popupWindow, tracked by onOroff.
 */
package com.gardatra.egou.fragment.rootfragment;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.GoodsSearchActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.SearchHistoryActivity;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.adatper.cate.GoodsListViewAdapter;
import com.gardatra.egou.adatper.cate.RootCateAdapter;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.entity.Category;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.SkipOnClickListner;
import com.gardatra.egou.listener.fragment.FragmentPlusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.listener.tabHost.LiuTengListenerTwo;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.CategoryDetailResponse;
import com.gardatra.egou.response.GoodsCategoryResponse;
import com.gardatra.egou.response.GoodsCategoryResponse.Level2Category;
import com.gardatra.egou.response.GoodsCategoryResponse.Level3Category;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.shixian.ConstellationAdapter;
import com.gardatra.egou.util.AnimationUtils;
import com.gardatra.egou.view.CostomFragmentTabHost;
import com.gardatra.egou.view.MyGridView;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Category screen with a level-1 list on the left, a goods list on the right and a grid of level-3
 * categories above it that slides open and closed. nowCate, nowBrand and nowSort hold the
 * current filter that filterPage sends.
 */
public class GoodCategoryFragmentTwo extends BaseFragment implements
		OnClickListener, ShopCartConterAware {
	private ImageView arrow;
	private TextView zongHe;
	private TextView jiaGe;
	private TextView xiaoLiang;
	private LinearLayout popupWindow;
	private EditText editTextSearch;
	private ImageView btnGoSearch;
	private ListView leftListView;// 左侧分类列表
	private ListView rightListView;// 右侧商品列表
	private MyGridView cseGrideView;// 商品种类表
	private RootCateAdapter leftListViewAdapter;// 左侧列表适配器
	private GoodsListViewAdapter rightListViewAdapter;// 右侧商品列表适配器
	private ConstellationAdapter comprehensiveAdapter;// 商品种类表的适配器
	private ProgressBar progressBar;
	private View view;// 总的view
	private static String TAG = "GoodCategroyActivity";// log标记
	public  CostomFragmentTabHost tabHost;// 自定义的tabhost
	private StandardAction action;

	/**
	 * Set to true by each successful loadContents2, when the header is reset to WRAP_CONTENT. It
	 * is flipped each time an open or close animation starts.
	 */
	private Boolean onOroff;// 标记当前显示还是隐藏
	private GardaTraApplication application;// 全局管理
	/**
	 * mPosX and mPosY come from ACTION_DOWN, and mCurPosX and mCurPosY from the latest
	 * ACTION_MOVE. Only Y is compared: mCurPosY - mPosY > 0 means the finger moved down the
	 * screen, since y grows downward.
	 */
	private float mPosX;
	private float mPosY;
	private float mCurPosX;
	private float mCurPosY;
	/**
	 * Phase of the last touch event. onScroll reads it, so a scroll that goes on after the finger
	 * lifts (value 2) can still open the panel.
	 */
	private int myAction;
	/**
	 * First visible row, taken from onScroll. The touch handler opens the panel only when this is
	 * 0, that is with the list at its top.
	 */
	private int myPosition;
	private int constellationPosition = 0;
	/**
	 * Written in loadContent's runnable and read by renderPage on the UI thread.
	 */
	private GoodsCategoryResponse CURRENT_DATA;// 分类数据

	/**
	 * Grid labels. actions is filled in step with this list, and listGoodsEntries is the one list
	 * object handed to GoodsListViewAdapter; it is cleared and refilled in place, never replaced.
	 */
	private List<String> productList = new ArrayList<String>();
	private List<StandardAction> actions = new ArrayList<StandardAction>();
	private List<GoodsEntry> listGoodsEntries = new ArrayList<GoodsEntry>();
	private Category[] categories; // 三级分类
	private Category nowCate; // 当前cate id
	private String[] brands;// 品牌
	private String nowBrand;// 当前品牌
	/**
	 * 0 for zonghe, 1 or 2 for jiage, 3 or 4 for xiaoliang. After each price or sales query,
	 * onClick switches it to the other value of its pair, so the next tap sends the other order.
	 */
	private int nowSort; // 当前筛选条件
	private GoodsEntry[] goodsEntries;// 商品数据
	private FragmentStandardActionOnClickListener standardActionOnClickListener;// 响应

	/**
	 * The level-1 category loaded when the view is first created: MainActivity's CATEGORY_ID extra,
	 * 0 for the first one.
	 */
	private int CATE_ID = 0; // 一进来要加载的cate id

	// 加载分类数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Registered on the tab host; its callback only prints a marker line.
		LiuTengListenerTwo lt = new LiuTengListenerTwo() {
			@Override
			public void liuTeng() {
				System.out.println("我是分类");
			}
		};
		// The cast needs the host activity to be MainActivity.
		tabHost = ((MainActivity) getActivity()).getTabHost();
		tabHost.setLiuTengTwo(lt);
		view = inflater.inflate(R.layout.activity_good_categroy_two, null);

		// Must run before loadContent, because the render steps use the views found here.
		initView();// 初始化界面数据
		CATE_ID = getActivity().getIntent().getIntExtra("CATEGORY_ID", 0);
		loadContent(CATE_ID);
		// The grid and goods adapters receive this listener when they are built, so they hold null
		// if they are built before this line has run.
		standardActionOnClickListener = new FragmentStandardActionOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same label so that Baidu Mobstat counts time on this
		// page.
		StatService.onPageStart(getActivity(), "商品分类");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "商品分类");
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		editTextSearch = (EditText) view.findViewById(R.id.edittext_search);
		editTextSearch.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEND);

		// Clicks on the search box go to a SkipOnClickListner built for SearchHistoryActivity. The
		// search button is handled in onClick.
		editTextSearch.setOnClickListener(new SkipOnClickListner(getActivity(), SearchHistoryActivity.class));
		btnGoSearch = (ImageView) view.findViewById(R.id.search_button);
		btnGoSearch.setOnClickListener(this);


		leftListView = (ListView) view.findViewById(R.id.listview);

		zongHe = (TextView) view.findViewById(R.id.zonghe);
		jiaGe = (TextView) view.findViewById(R.id.jiage);
		xiaoLiang = (TextView) view.findViewById(R.id.xiaoliang);
		arrow = (ImageView) view.findViewById(R.id.image_arrow);

		zongHe.setOnClickListener(this);
		jiaGe.setOnClickListener(this);
		xiaoLiang.setOnClickListener(this);
		popupWindow = (LinearLayout) view.findViewById(R.id.popoupWindow);
		rightListView = (ListView) view.findViewById(R.id.lsit_view);
		progressBar = (ProgressBar) view.findViewById(R.id.progess_bar);
		// Stays visible until the first loadContent ends, success or not.
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载列表内容
	 */
	public void loadContent(final int cateId) {
		// Also called from clicks on the left list with the clicked level-1 id, which rebuilds
		// both panes. A flag of 1 means success; any other flag or a null response leaves the
		// screen unchanged.
		runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				try {


					CURRENT_DATA = NetworkUtils.loadCategories(cateId);
					if (null != CURRENT_DATA) {
						if (CURRENT_DATA.getFlag() != 1) {
							CURRENT_DATA.getMessage();
						} else {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									renderPage();
								}
							});
						}
					}
				} catch (Throwable e) {
					Log.e(TAG, null, e);
					if (e instanceof IOException || e instanceof JSONException) {

						return;
					}
				} finally {
					// The finally block runs on every path, including the return in the catch, so
					// the progress bar is hidden after success, a failure flag or an exception.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}
		});
	}

	/**
	 * 设置listview的适配器， 渲染界面
	 */
	private void renderPage() {
		// The adapter and its click hook are made only on the first render; later renders reuse it
		// with setData.
		if (leftListViewAdapter == null) {
			leftListViewAdapter = new RootCateAdapter(CURRENT_DATA, getActivity()) {

				@Override
				public void ViewHolderOnClick(View v) {
					// The row's tag_action holds a level-1 id. Rows without one ignore the click.
					Integer id = (Integer) v.getTag(R.id.tag_action);
					if (id != null) {
						loadContent(id);
					}
				}
			};
			leftListView.setAdapter(leftListViewAdapter);
		} else {
			leftListViewAdapter.setData(CURRENT_DATA);
			leftListViewAdapter.notifyDataSetChanged();
		}
		renderLevel2Categories();
	}

	private void renderLevel2Categories() {
		// With no level-2 data, the grid and the goods list keep their previous contents.
		if (null != CURRENT_DATA && null != CURRENT_DATA.getLevel2Categories()) {
			productList.clear();
			actions.clear();
			// productList and actions are filled in the same order, so index i of the grid label
			// matches index i of its StandardAction. The default load below reads the first level-3
			// category found, the grid's first entry, which need not be under the first level-2 one.
			Level2Category[] level2Categories = CURRENT_DATA.getLevel2Categories();
			Level3Category loadLT = null;
			for (Level2Category level2Category : level2Categories) {
				Level3Category[] level3Categories = level2Category.getList();
				// Level-2 entries with a null or empty list add nothing. Example: A has [x, y] and
				// B has [z], so productList becomes [x, y, z], actions holds three "category"
				// actions with their ids, and loadLT is x.
				if (level3Categories != null && level3Categories.length > 0) {
					for (int i = 0; i < level3Categories.length; i++) {
						Level3Category myCategory = level3Categories[i];
						if (loadLT == null) {
							loadLT = myCategory;
						}
						productList.add(myCategory.getName());
						action = new StandardAction("category",
								myCategory.getId());
						actions.add(action);
					}
				}
			}
			// 默认加载第一个三级分类的商品
			if (loadLT != null) {
				loadContents2(loadLT.getId());
			}
			// The goods load above is only posted, so the grid is rebuilt without waiting for it.
			initPopoupWindows();
		}
	}

	/**
	 * 加载第二页面的分类数据
	 *
	 * @param categoryId
	 */
	public void loadContents2(final int categoryId) {
		// A null response is retried once. A needLogin response logs out first and then retries
		// once. The list's contents, setAdapter and the header reset change on the UI thread.
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {

				try {
					// Created once and cached in the field. filterPage reads the application from
					// the activity instead.
					if (application == null)
						application = (GardaTraApplication) GardaTraApplication.getInstance();
					CategoryDetailResponse response = NetworkUtils.loadCategoryDetail(application, categoryId);
					if (null == response) {
						response = NetworkUtils.loadCategoryDetail(application,
								categoryId);
					} else if (response.needLogin()) {
						application.logout();
						response = NetworkUtils.loadCategoryDetail(application,
								categoryId);
					}
					if (response != null) {
						if (response.getFlag() != 1) {
							response.getMessage();
						} else {

							// Marked open because initListViewListener, called below, resets the
							// header to WRAP_CONTENT.
							onOroff = true;
							nowCate = response.getNowCate();
							brands = response.getBrands();
							categories = response.getCategories();
							goodsEntries = response.getGoodsEntries();
							// Built once around listGoodsEntries; imageOptions and dataLoadHandler
							// are inherited fields. Later loads pass the same list object back
							// through setListGoods.
							if (rightListViewAdapter == null) {
								rightListViewAdapter = new GoodsListViewAdapter(
										listGoodsEntries, imageOptions,
										standardActionOnClickListener,
										dataLoadHandler,GoodCategoryFragmentTwo.this);
							} else {
								rightListViewAdapter.setListGoods(listGoodsEntries);
							}

							// Replaced on each successful load. A plus-icon tap runs
							// AnimationUtils from the icon's drawable and screen position toward
							// the inherited tvShopcartNum view.
							rightListViewAdapter.SetOnSetHolderClickListener(new FragmentPlusIcoOnClickListener.HolderClickListener() {
								@Override
								public void onHolderClick(Drawable drawable, int start_location[]) {
									AnimationUtils au = new AnimationUtils(getActivity(), tvShopcartNum, dataLoadHandler);
									au.doAnim(drawable, start_location);
								}
							});
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (listGoodsEntries != null) {
										listGoodsEntries.clear();
									}
									for (int i = 0; i < goodsEntries.length; i++) {
										listGoodsEntries.add(goodsEntries[i]);
									}
									// setAdapter is called on every load, and setSelection(0)
									// shows the new category from the top. The sort headers and
									// arrow are then drawn unselected, while nowSort keeps its
									// last value.
									rightListView.setAdapter(rightListViewAdapter);
									rightListView.setSelection(0);
									arrow.setImageResource(R.mipmap.catetory_arrow);
									zongHe.setTextColor(getActivity().getResources().getColor(R.color.drop_down_unselected));
									jiaGe.setTextColor(getActivity().getResources().getColor(R.color.drop_down_unselected));
									xiaoLiang.setTextColor(getActivity().getResources().getColor(R.color.drop_down_unselected));
								}
							});
							// Called on the loading thread. Only the header resize is posted to
							// the UI thread; each call replaces the list's scroll and touch
							// listeners.
							initListViewListener();
						}
					}
				} catch (Throwable e) {
					Log.e(TAG, null, e);
					// Errors are only logged, and the goods list keeps its previous contents.
					if (e instanceof IOException || e instanceof JSONException) {
						return;
					}
				}

			}

		});
	}

	/*
	 * 初始化分类页的标签表
	 */
	public void initPopoupWindows() {

		// Later calls keep the first adapter, pass it the same productList and check item 0. This
		// matches the default load of the first level-3 category.
		cseGrideView = (MyGridView) view.findViewById(R.id.constellation);

		if (comprehensiveAdapter == null) {
			comprehensiveAdapter = new ConstellationAdapter(productList,
					constellationPosition, comprehensiveAdapter,
					getActivity(), actions, standardActionOnClickListener,this);
			cseGrideView.setAdapter(comprehensiveAdapter);

		} else {
			comprehensiveAdapter.setProductList(productList);
			comprehensiveAdapter.notifyDataSetChanged();
			comprehensiveAdapter.setCheckItem(0);
		}

	}

	/*
	 * 初始化监听事件
	 */
	private void initListViewListener() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// WRAP_CONTENT shows the grid at full height, which matches onOroff being true.
				LayoutParams params = popupWindow.getLayoutParams();
				params.height = LayoutParams.WRAP_CONTENT;
				popupWindow.setLayoutParams(params);
			}
		});

		rightListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				myPosition = firstVisibleItem;
				if (mCurPosY - mPosY > 0) {
					System.out.println(mCurPosY - mPosY + "向上滑动了这次 哈哈哈");
				}

				System.out.println(myAction + "myAction");
				// Opens the panel only if the finger moved down, the list is at its top, the last
				// event was ACTION_UP and the panel is closed. Example: a grid 200 px tall
				// animates the height from 0 to 250 over 400 ms, overshooting a little before it
				// settles.
				if ((mCurPosY - mPosY) > 0 && (firstVisibleItem == 0)) {
					// 手指抬起后的滑动

					if (myAction == 2 && onOroff == false) {
						// 开始向下滑动代码 的状态的调整
						ValueAnimator animator = ValueAnimator.ofInt(0,
								(50 + cseGrideView.getHeight()));
						animator.addUpdateListener(new AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(
									ValueAnimator animation) {
								// animator is the same object as animation, so either gives the
								// current value.
								int curValue = (Integer) animator
										.getAnimatedValue();

								LayoutParams params = popupWindow
										.getLayoutParams();
								params.height = curValue;
								popupWindow.setLayoutParams(params);
							}
						});
						animator.setInterpolator(new OvershootInterpolator());
						animator.setDuration(400);
						animator.start();
						// Reached only when onOroff is false, so this sets it to true.
						onOroff = onOroff ? false : true;
					}

				}

			}

		});
		// Returns false, so the ListView still receives every event and scrolls as usual.
		rightListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// myAction: 0 按下，1 移动，2 抬起
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					myAction = 0;
					mPosX = event.getX();
					mPosY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					myAction = 1;
					mCurPosX = event.getX();
					mCurPosY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					myAction = 2;
					if (mCurPosY - mPosY > 0) {
						System.out.println(mCurPosY - mPosY + "向上滑动了这次 哈哈哈");
						System.out.println(myAction + "myAction");
					}
					// Decided once per gesture on ACTION_UP. A downward drag at the top opens the
					// panel, an upward drag closes it, and no vertical change does nothing.
					if ((mCurPosY - mPosY) > 0 && myPosition == 0) {
						if (onOroff == false) {
							// 开始向下滑动代码 的状态的调整
							ValueAnimator animator = ValueAnimator.ofInt(0,
									50 + cseGrideView.getHeight());
							animator.addUpdateListener(new AnimatorUpdateListener() {

								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									int curValue = (Integer) animator
											.getAnimatedValue();

									LayoutParams params = popupWindow
											.getLayoutParams();
									params.height = curValue;
									popupWindow.setLayoutParams(params);
								}
							});
							animator.setInterpolator(new OvershootInterpolator());
							animator.setDuration(400);
							animator.start();
							onOroff = onOroff ? false : true;
						}

					} else if ((mCurPosY - mPosY) < 0) {
						System.out.println("向下滑动了这次 哈哈哈");
						// 向下滑动代码
						if (onOroff == true) {
							// Closes from the header's current measured height down to 0, with the
							// default interpolator and no overshoot.
							ValueAnimator animator = ValueAnimator.ofInt(
									popupWindow.getHeight(), 0);
							animator.addUpdateListener(new AnimatorUpdateListener() {

								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									int curValue = (Integer) animator
											.getAnimatedValue();

									LayoutParams params = popupWindow
											.getLayoutParams();
									params.height = curValue;
									popupWindow.setLayoutParams(params);
								}
							});
							animator.setDuration(400);
							animator.start();
							onOroff = onOroff ? false : true;
						}

					}
					break;
				}
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button: {
			// The keyword is trimmed, and an empty one starts nothing. Otherwise
			// GoodsSearchActivity gets it as the KEYWORD extra and slides in from the right.
			String keyword = editTextSearch.getText().toString();
			keyword = keyword.trim();
			if (!keyword.isEmpty()) {
				Intent intent = new Intent(getActivity(),
						GoodsSearchActivity.class);
				intent.putExtra("KEYWORD", keyword);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
			break;
		}
		case R.id.zonghe:
			zongHe.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_selected));
			jiaGe.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_unselected));
			arrow.setImageResource(R.mipmap.catetory_arrow);
			xiaoLiang.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_unselected));
			// Overall order is sort 0 and uses the neutral arrow.
			nowSort = 0;
			filterPage(true);
			break;
		case R.id.jiage:
			zongHe.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_unselected));
			jiaGe.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_selected));
			xiaoLiang.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_unselected));
			// Trace: from nowSort 0 the tap sets 1, queries with 1, then stores 2 and shows
			// catetory_arrow_two. The next tap queries with 2, then stores 1 and shows
			// catetory_arrow_one.
			if (!((nowSort == 1) || (nowSort == 2))) {
				nowSort = 1;
				arrow.setImageResource(R.mipmap.catetory_arrow_one);

			}
			filterPage(true);
			if (nowSort == 2) {
				nowSort = 1;
				arrow.setImageResource(R.mipmap.catetory_arrow_one);

			} else {
				nowSort = 2;
				arrow.setImageResource(R.mipmap.catetory_arrow_two);

			}
			break;
		case R.id.xiaoliang:
			zongHe.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_unselected));
			jiaGe.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_unselected));
			arrow.setImageResource(R.mipmap.catetory_arrow);
			xiaoLiang.setTextColor(getActivity().getResources().getColor(
					R.color.drop_down_selected));
			// Same pairing as price with 3 and 4, but the arrow stays neutral. From 0 the tap
			// queries with 3 and leaves 4 for the next tap.
			if (!((nowSort == 3) || (nowSort == 4))) {
				nowSort = 3;
			}
			filterPage(true);
			if (nowSort == 3) {
				nowSort = 4;
			} else {
				nowSort = 3;
			}
			break;
		}
	}

	/**
	 * Every call shown passes true, so brands is refreshed from each successful response.
	 */
	private void filterPage(final boolean overrideBrand) {
		// The sort is taken now: the click handlers switch nowSort for the next tap right after.
		final int sort = nowSort;
		runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				try {
					GardaTraApplication application = (GardaTraApplication) getActivity()
							.getApplication();
					CategoryDetailResponse response = NetworkUtils.queryCategoryDetail(
							application, nowCate, nowBrand, sort);
					if (null == response) {
						response = NetworkUtils.queryCategoryDetail(application,
								nowCate, nowBrand, sort);
					} else if (response.needLogin()) {
						application.logout();
						response = NetworkUtils.queryCategoryDetail(application,
								nowCate, nowBrand, sort);
					}
					// When the response is null after the retry or not ok, the list and nowCate
					// stay unchanged, and nothing is shown to the user.
					if (response != null && response.isOk()) {
						nowCate = response.getNowCate();
						if (overrideBrand) {
							brands = response.getBrands();
						}
						categories = response.getCategories();
						goodsEntries = response.getGoodsEntries();
						// Passes the same list object again; its contents change only in the UI
						// runnable below.
						rightListViewAdapter.setListGoods(listGoodsEntries);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The list's contents change on the UI thread, with the redraw
								// and the scroll to the top.
								if (listGoodsEntries != null) {
									listGoodsEntries.clear();
								}
								for (int i = 0; i < goodsEntries.length; i++) {
									listGoodsEntries.add(goodsEntries[i]);
								}
								rightListViewAdapter.notifyDataSetChanged();
								rightListView.setSelection(0);
							}
						});
					}
				} catch (Throwable e) {
					Log.e(TAG, null, e);
				}
			}
		});

	}

	@Override
	public TextView getShopCartCounter() {
		// Gives ShopCartConterAware callers the inherited cart counter view, the one the
		// add-to-cart animation targets.
		return tvShopcartNum;
	}
}
