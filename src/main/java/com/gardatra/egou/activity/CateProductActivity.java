/*
 * Shows the products of one category in a grid and lets the user narrow them by category, brand
 * and sort order. onCreate reads the category id and name, wires the views and the cart badge,
 * then calls loadContents. Network calls run on the data-loading thread, store their results in
 * the shared fields (nowCate, brands, categories, goodsEntries), and hand off to renderPage on the
 * UI thread. Each filter tab opens a PopupWindow list built from those fields. A click in the list
 * updates nowCate, nowBrand or nowSort and calls filterPage, which reloads the data and renders
 * the page again.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.adatper.GoodsGridViewAdapter;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.Category;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.FalseOnTouchListener;
import com.gardatra.egou.listener.activity.ActivitysActivityPlusIcoOnClickListener;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.listener.productDetail.ShopCarOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.CategoryDetailResponse;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.util.AnimationUtils;
import com.gardatra.egou.util.PixelUtils;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;

import org.json.JSONException;

public class CateProductActivity extends BaseActivity implements
		ShopCartConterAware {
	
	private final String  TAG = "CateProductActivity";
	/**
	 * Category id sent to the server; 0 is treated as "not yet known", so onCreate falls back to
	 * the intent extras while it stays 0.
	 */
	private int CATEGORY_ID;
	private String CATEGORY_NAME;
	private TextView tvTitle;
	private TextView tvShopcartNum;
	private ProgressBar progressBar;
	private GridView gridViewGoods;
	private PopupMenuConfig popupMenuConfig;
	/**
	 * Category currently shown, as returned by the last successful load. It stays null until the
	 * first response arrives, and the popups compare against its id.
	 */
	private Category nowCate;
	/**
	 * Brand filter sent with queryCategoryDetail. It is null until a brand or a new category is
	 * picked.
	 */
	private String  nowBrand;
	/**
	 * Sort code from the sort popup's options table (0 to 4). It starts at 0, which is the first
	 * option.
	 */
	private int     nowSort;
	/**
	 * Sibling categories listed in the category popup. They stay null until a load succeeds, and
	 * showCateFilterPopMenu does nothing while they are null.
	 */
	private Category[] categories;
	/**
	 * Brand names for the brand popup. They are replaced on a load only when filterPage is called
	 * with overrideBrand true.
	 */
	private String[] brands;
	private GoodsEntry[] goodsEntries;
    /**
     * The popup currently shown, if any. Each show method overwrites it, and each select listener
     * dismisses it and clears it to null.
     */
    private PopupWindow popupWindow;
	private TextView tvSelectCate;
	private TextView tvSelectBrand;
	private TextView tvSelectSort;
	private StandardActionOnClickListener standardActionOnClickListener;
	/**
	 * 商品列表
	 */
	private GoodsGridViewAdapter gridViewAdapter;
	/**
	 * popupWindow 的触摸拦截
	 */
	private FalseOnTouchListener falseOnTouchListener;
	
	@Override
	protected boolean useImageLoader() {
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cate_product);
		
		falseOnTouchListener = new FalseOnTouchListener();
		// A restored instance takes priority. The intent is read only if no non-zero id was
		// restored.
		if(savedInstanceState != null){
			CATEGORY_ID = savedInstanceState.getInt("CATEGORY_ID") ;
			CATEGORY_NAME = savedInstanceState.getString("CATEGORY_NAME") ;
		}
		
		if(CATEGORY_ID == 0){
			Intent intent = this.getIntent();
			CATEGORY_ID   = intent.getIntExtra("CATEGORY_ID", 0);
			CATEGORY_NAME = intent.getStringExtra("CATEGORY_NAME");
		}
		
		// One shared listener instance is passed to every grid adapter that renderPage creates.
		standardActionOnClickListener = new StandardActionOnClickListener(this);
		
		// initCtrl must run before initShopCart and loadContents, because their callbacks use
		// views that it looks up.
		initCtrl();
		
		initBackBtn();
	
		initShopCart();
		
		initDoSearch();
		
		initPopupMenuConfig();
		
		loadContents();
	}
	private void initCtrl(){
		gridViewGoods = (GridView) this.findViewById(R.id.gridview_goods);
		// The grid stays hidden and the progress bar visible until renderPage runs after the first
		// response.
		gridViewGoods.setVisibility(View.GONE);
		progressBar = (ProgressBar) this.findViewById(R.id.progess_bar);
		progressBar.setVisibility(View.VISIBLE);
		tvTitle = (TextView) this.findViewById(R.id.title);
		tvShopcartNum = (TextView) this.findViewById(R.id.shopcart_num);
	
		tvSelectCate = (TextView) this.findViewById(R.id.tv_select_cate);
		tvSelectCate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showCateFilterPopMenu();
			}});
		
		tvSelectBrand = (TextView) this.findViewById(R.id.tv_select_brand);
		tvSelectBrand.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showBrandFilterPopMenu();
			}});
		
		tvSelectSort = (TextView) this.findViewById(R.id.tv_select_order);
		tvSelectSort.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showSortFilterPopMenu();
			}});
		
	}
	private void initShopCart(){
		this.findViewById(R.id.layout_shopcart).setOnClickListener(new ShopCarOnClickListener(this));
		
		tvShopcartNum = (TextView) this.findViewById(R.id.shopcart_num);
		
		final GardaTraApplication application =  (GardaTraApplication) this.getApplication();
		
		// Signed-out users never query the count, so the badge keeps its layout state.
		if(application.isLogined()){
			//启动线程，查询购物车数量
			this.runOnDataLoadingThread(new Runnable(){

				@Override
				public void run() {
					try{
						final int count = NetworkUtils.countCart(application);
						// A positive count shows the badge with that number. Zero or less resets
						// the text to "0" and hides the badge. Views are only touched through
						// runOnUiThread, because this code runs on the loading thread.
						if(count > 0){
							CateProductActivity.this.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									tvShopcartNum.setText(String.valueOf(count));
									tvShopcartNum.setVisibility(View.VISIBLE);
								}});
						}else{
							CateProductActivity.this.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									tvShopcartNum.setText("0");
									tvShopcartNum.setVisibility(View.GONE);
								}});
						}
					}catch(Throwable throwable){
						Log.e(TAG, null, throwable);
					}
				}});
		}
	
	}
	/**
	 * 初始化搜索按钮
	 */
	private void initDoSearch(){
		ImageView ivDosearch = (ImageView) this.findViewById(R.id.btn_do_search);
		ivDosearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CateProductActivity.this, SearchHistoryActivity.class);
				CateProductActivity.this.startActivity(intent);
				CateProductActivity.this.overridePendingTransition(R.anim.right_in,R.anim.left_out);
			}});
	}
	private void initPopupMenuConfig(){
		popupMenuConfig = new PopupMenuConfig();
		popupMenuConfig.displayMetrics = PixelUtils.getWindowDisplayMetrics(this);
		// Converts a 5dp gap below each filter tab into pixels, rounding to nearest by adding 0.5
		// before truncating. For example, 7.5 becomes 8.0, which casts to 8.
		popupMenuConfig.paddingTop = (int)(PixelUtils.dp2px(popupMenuConfig.displayMetrics, 5)+0.5f);
		popupMenuConfig.colorTextNotSelected = Color.parseColor("#333333");
		popupMenuConfig.colorTextSelected = Color.parseColor("#ff2222");
	}
	private void loadContents(){

		
		// Runs on the loading thread. The fields are written here and then read by renderPage on
		// the UI thread.
		this.runOnDataLoadingThread(new Runnable(){
			@Override
			public void run() {
				try{
					final GardaTraApplication application =  (GardaTraApplication) CateProductActivity.this.getApplication();
                    CategoryDetailResponse response =	NetworkUtils.loadCategoryDetail(application, CATEGORY_ID);
                    // A null response is retried exactly once. A "need login" response first
                    // clears the session with logout and then retries once.
                    if(response == null){
                    	response =	NetworkUtils.loadCategoryDetail(application, CATEGORY_ID);
                    }else if(response.needLogin()){
                    	//登录超时，退出，并重试
                    	application.logout();
                    	response =	NetworkUtils.loadCategoryDetail(application, CATEGORY_ID);
                    }
                    // If the retry also yields null, or the flag is not 1, the method returns
                    // without rendering, so the progress bar keeps showing.
                    if(response == null){
                    	return;
                    }
                    if(response.getFlag() != 1){
                    	response.getMessage();
                    	return;
                    }
                    nowCate      = response.getNowCate();
                    brands       = response.getBrands();
                    categories   = response.getCategories();
                    goodsEntries = response.getGoodsEntries();
                    // renderPage touches views, so it is posted to the UI thread after all four
                    // fields have been set.
                    CateProductActivity.this.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							CateProductActivity.this.renderPage();
						}});
                   
				}catch(Throwable throwable){
					Log.e(TAG, null, throwable);
					if(throwable instanceof IOException || throwable instanceof JSONException){
						
					}
				}
				
			}});
	
	}

	private void renderPage(){
		progressBar.setVisibility(View.GONE);
		// A null or empty goods list shows the empty box. The title and category label are only
		// updated when goods exist, and then nowCate must be non-null.
		if(goodsEntries != null && goodsEntries.length > 0){
			this.findViewById(R.id.empty_product_box).setVisibility(View.GONE);
			gridViewGoods.setVisibility(View.VISIBLE);
			tvTitle.setText(nowCate.getName());
			tvSelectCate.setText(nowCate.getName());
			// Each render builds a new adapter over the latest goodsEntries. The adapter is given
			// the shared action listener and the constant 3.
			gridViewAdapter = new GoodsGridViewAdapter(this, goodsEntries, standardActionOnClickListener,3);
			// When a grid item reports a holder click, its drawable and screen position start an
			// animation toward the cart badge. myHandler is passed so that the animation layer can
			// be cleared afterwards.
			gridViewAdapter.SetOnSetHolderClickListener(new ActivitysActivityPlusIcoOnClickListener.HolderClickListener(){

				@Override
				public void onHolderClick(Drawable drawable, int[] start_location) {
					AnimationUtils au = new AnimationUtils(CateProductActivity.this,tvShopcartNum, myHandler);
					au.doAnim(drawable, start_location);
				}});
			gridViewGoods.setAdapter(gridViewAdapter);
		}else{
			gridViewGoods.setVisibility(View.GONE);
			this.findViewById(R.id.empty_product_box).setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * 打开排序菜单
	 */
    private void showSortFilterPopMenu(){
    	// The popup is exactly as wide as the tab it drops from. This uses the tab's measured
    	// width, so the layout must already have been measured.
    	final int width = this.tvSelectSort.getMeasuredWidth();
    	ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.listview_popup_window, null,false);
    
    	// Each row is 36dp tall. The list height is five rows plus four dividers, capped at 60% of
    	// the screen height. For example, with 54px rows, 1px dividers and an 800px screen, the
    	// height is 5*54+4 = 274, which is under the cap of 480.
    	final int itemHeight = (int)(PixelUtils.dp2px(popupMenuConfig.displayMetrics, 36)+0.5f);
    	int   listViewHeight=itemHeight * 5 + ((5-1) * listView.getDividerHeight());
    	int maxListViewHeight = (int)(popupMenuConfig.displayMetrics.heightPixels * 0.6);
    	if(listViewHeight > maxListViewHeight){
    		listViewHeight = maxListViewHeight;
    	}
    	LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(width, listViewHeight);
    	listView.setLayoutParams(llp);
    	// Each entry in SORT_OPTIONS pairs a sort code with its label. The row's tag carries the
    	// code to sortSelectClickListener.
    	listView.setAdapter(new BaseAdapter(){
			private final Object[][] SORT_OPTIONS = new Object[][]{
					new Object[]{0,"默认排序"},
					new Object[]{1,"价格从高到低"},
					new Object[]{2,"价格从低到高"},
					new Object[]{3,"销量从高到低"},
					new Object[]{4,"销量从低到高"}
				};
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
			public View getView(int i, View convertView, ViewGroup parent) {
				final TextView textView;
				// Recycled rows keep the styling from when they were created, so only new rows get
				// their gravity, colour and size set. Text, tag, listener and colour are reset on
				// every call.
				if(convertView != null){
					textView = (TextView) convertView;
				}else{
					textView = new TextView(CateProductActivity.this);
					
					textView.setGravity(Gravity.CENTER);
					
					textView.setBackgroundColor(Color.parseColor("#F0FFFF"));
					textView.setWidth(width); 
					textView.setHeight(itemHeight); 
				}
				Object[] option = SORT_OPTIONS[i];
				int sort = (Integer) option[0];
				String label =      (String) option[1];
				textView.setText(label);
				textView.setTag(R.id.tag_action, sort);
				textView.setOnClickListener(sortSelectClickListener);
				// The row matching the current nowSort is drawn in the selected colour.
				if(nowSort == sort){
					textView.setTextColor(popupMenuConfig.colorTextSelected);
				}else{
					textView.setTextColor(popupMenuConfig.colorTextNotSelected);
				}
				return textView;
			}});
    	// The popup is created focusable. It is also given a background drawable and is
    	// outside-touchable, which lets a touch outside the list dismiss it.
    	popupWindow = new PopupWindow(listView,width,listViewHeight, true);
    	popupWindow.setTouchable(true);  
    	popupWindow.setTouchInterceptor(falseOnTouchListener);
    	popupWindow.setOutsideTouchable(true);  
    	Drawable drawable = new BitmapDrawable();
    	popupWindow.setBackgroundDrawable(drawable);
    	popupWindow.showAsDropDown(tvSelectSort,0 ,popupMenuConfig.paddingTop); 	
    } 
    private final OnClickListener sortSelectClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The tag holds the Integer sort code set in getView.
			int sort = (Integer) v.getTag(R.id.tag_action);
			tvSelectSort.setText(((TextView)v).getText());
			// The tab label always changes, but a reload happens only if the code differs.
			// filterPage(true) also refreshes the brand list.
			if(nowSort != sort){
				nowSort = sort;
				filterPage(true);
			}
			if(popupWindow != null){
    			popupWindow.dismiss();
    			popupWindow = null;	
        	}
		}};
    /**
     * 执行过滤(品类/品牌/排序)，刷新页面
     */
    private void filterPage(final boolean overrideBrand){
    	//启动线程，查询过滤后的商品
		this.runOnDataLoadingThread(new Runnable(){

			@Override
			public void run() {
				try{
					final GardaTraApplication application =  (GardaTraApplication) CateProductActivity.this.getApplication();
					// The query uses the current nowCate, nowBrand and nowSort. It has the same
					// retry rules as loadContents: one retry on null, and one retry after logout
					// on "need login".
					CategoryDetailResponse response = NetworkUtils.queryCategoryDetail(application,
							nowCate,nowBrand,nowSort);
					if(response == null){
						response = NetworkUtils.queryCategoryDetail(application,
								nowCate,nowBrand,nowSort);
					}else if(response.needLogin()){
						application.logout();
						response = NetworkUtils.queryCategoryDetail(application,
								nowCate,nowBrand,nowSort);
					}
					if(response == null){
						return;
					}
					// Only an OK response updates the fields and re-renders. Any other result
					// leaves the page as it was.
					if(response.isOk()){
						nowCate = response.getNowCate();
						if(overrideBrand){
							brands = response.getBrands();
						}
						
						categories = response.getCategories();
						goodsEntries = response.getGoodsEntries();
						CateProductActivity.this.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								CateProductActivity.this.renderPage();
							}});
						
					}
				}catch(Throwable throwable){
					Log.e(TAG, null, throwable);	
				}
				
			}});
    }
    /**
	 * 打开过滤品类列表
	 */
    private void showCateFilterPopMenu(){
    	// Nothing to list until the categories have loaded.
    	if(categories == null){
    		return;
    	}
    	final int width = this.tvSelectCate.getMeasuredWidth();
    	ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.listview_popup_window, null,false);
    
    	final int itemHeight = (int)(PixelUtils.dp2px(popupMenuConfig.displayMetrics, 36)+0.5f);
    	// The same height rule as the sort popup applies, with one row per category. For example,
    	// 3 categories with 54px rows and 1px dividers give 3*54+2 = 164px.
    	int   listViewHeight=itemHeight * categories.length + ((categories.length-1) * listView.getDividerHeight());
    	int maxListViewHeight = (int)(popupMenuConfig.displayMetrics.heightPixels * 0.6);
    	if(listViewHeight > maxListViewHeight){
    		listViewHeight = maxListViewHeight;
    	}
    	LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(width, listViewHeight);
    	listView.setLayoutParams(llp);
    	listView.setAdapter(new BaseAdapter(){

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
			public View getView(int i, View convertView, ViewGroup parent) {
				final TextView textView;
				if(convertView != null){
					textView = (TextView) convertView;
				}else{
					textView = new TextView(CateProductActivity.this);
					textView.setGravity(Gravity.CENTER);
					textView.setBackgroundColor(Color.parseColor("#C0C0C0"));
					textView.setWidth(width); 
					textView.setHeight(itemHeight); 
				}
				// The Category object itself is stored as the tag, so cateSelectClickListener can
				// read its id and use it as the new nowCate.
				final Category category = categories[i];
				textView.setText(category.getName());
				textView.setTag(R.id.tag_action, category);
				textView.setOnClickListener(cateSelectClickListener);
				// The row for the current category is highlighted, and the tab label is synced to
				// that category's name as rows are drawn.
				if(category.getId() == nowCate.getId()){
					textView.setTextColor(popupMenuConfig.colorTextSelected);
					tvSelectCate.setText(category.getName());
				}else{
					textView.setTextColor(popupMenuConfig.colorTextNotSelected);
				}
				return textView;
			}});
    	popupWindow = new PopupWindow(listView,width,listViewHeight, true);
    	popupWindow.setTouchable(true); 
    	popupWindow.setTouchInterceptor(falseOnTouchListener);
    	popupWindow.setOutsideTouchable(true);  
    	Drawable drawable = new BitmapDrawable();
    	popupWindow.setBackgroundDrawable(drawable);
    	popupWindow.showAsDropDown(tvSelectCate,0 ,popupMenuConfig.paddingTop); 
		
    } 
    
    private final OnClickListener cateSelectClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			Category category =  (Category) v.getTag(R.id.tag_action);
			// Choosing the category already shown only closes the popup.
			if(category != null && category.getId() != nowCate.getId()){
				// Changing category resets the brand and sort tab labels to their prompts.
				tvSelectBrand.setText("选择品牌");
				tvSelectSort.setText("选择排序");
				nowCate = category;
				// nowBrand takes the first entry of the brand array still held from the previous
				// load. That happens before filterPage(true) swaps in the new category's brands.
				if(brands != null && brands.length > 0){
					nowBrand  = brands[0];
				}
				
				filterPage(true);
			}
			if(popupWindow != null){
    			popupWindow.dismiss();
    			popupWindow = null;	
        	}
		}};
    
    /**
	 * 打开过滤品牌列表
	 */
    private void showBrandFilterPopMenu(){
    	// Nothing to list until the brands have loaded.
    	if(brands == null){
    		return;
    	}
    	final int width = this.tvSelectBrand.getMeasuredWidth();
    	ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.listview_popup_window, null,false);
    
    	final int itemHeight = (int)(PixelUtils.dp2px(popupMenuConfig.displayMetrics, 36)+0.5f);
    	// The same height rule applies, with one row per brand and the 60% screen cap.
    	int   listViewHeight=itemHeight * brands.length + ((brands.length-1) * listView.getDividerHeight());
    	int maxListViewHeight = (int)(popupMenuConfig.displayMetrics.heightPixels * 0.6);
    	if(listViewHeight > maxListViewHeight){
    		listViewHeight = maxListViewHeight;
    	}
    	LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(width, listViewHeight);
    	listView.setLayoutParams(llp);
    	listView.setAdapter(new BaseAdapter(){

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
			public View getView(int i, View convertView, ViewGroup parent) {
				final TextView textView;
				if(convertView != null){
					textView = (TextView) convertView;
				}else{
					textView = new TextView(CateProductActivity.this);
					textView.setGravity(Gravity.CENTER);
					textView.setBackgroundColor(Color.parseColor("#FAFFF0"));
					textView.setWidth(width); 
					textView.setHeight(itemHeight); 
				}
				final String brand = brands[i];
				textView.setText(brand);
				textView.setTag(R.id.tag_action, brand);
				textView.setOnClickListener(brandSelectClickListener);
				// The brand is compared by string equality with nowBrand. Calling equals on the
				// brand rather than on nowBrand means a null nowBrand simply matches nothing.
				if(brand.equals(nowBrand)){
					textView.setTextColor(popupMenuConfig.colorTextSelected);
				}else{
					textView.setTextColor(popupMenuConfig.colorTextNotSelected);
				}
				return textView;
			}});
    	popupWindow = new PopupWindow(listView,width,listViewHeight, true);
    	popupWindow.setTouchable(true);
    	popupWindow.setTouchInterceptor(falseOnTouchListener);
    	popupWindow.setOutsideTouchable(true);  
    	Drawable drawable = new BitmapDrawable();
    	popupWindow.setBackgroundDrawable(drawable);
    	popupWindow.showAsDropDown(tvSelectBrand,0 ,popupMenuConfig.paddingTop); 
		
    } 
    private final OnClickListener brandSelectClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			String brand =  (String) v.getTag(R.id.tag_action);
			// The tab shows the tapped brand even when it is unchanged. Only a different brand
			// triggers filterPage(false), which keeps the brand list.
			tvSelectBrand.setText(brand);
			if(brand != null && !brand.equals(nowBrand)){
				nowBrand = brand;
				
				filterPage(false);
			}
			if(popupWindow != null){
    			popupWindow.dismiss();
    			popupWindow = null;	
        	}
		}};
    /**
     * @see com.gardatra.egou.wdget.ShopCartConterAware#getShopCartCounter()
     */
	@Override
	public TextView getShopCartCounter() {
		
		return tvShopcartNum;
	}
	@Override
	public void onLowMemory() {
		// isClean is true while the shared static animation view group is emptied, then reset to
		// false. A failure while clearing is only printed.
		AnimationUtils.isClean = true;
	    try {
		    AnimationUtils.animation_viewGroup.removeAllViews();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		AnimationUtils.isClean = false;
		super.onLowMemory();
	}
	/**
	 * Given to AnimationUtils in renderPage. Message 0 empties the animation view group and resets
	 * isClean; every other message code is ignored.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					AnimationUtils.animation_viewGroup.removeAllViews();
				} catch (Exception e) {
				}

				AnimationUtils.isClean = false;
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Holds the display metrics, the drop-down offset and the text colours shared by the three
	 * filter popups. initPopupMenuConfig fills it before any popup can open.
	 */
	private class PopupMenuConfig{
		public DisplayMetrics displayMetrics;
		public int       paddingTop;
		public int colorTextNotSelected;
		public int       colorTextSelected;
		public ListView  menuListView;
	}
}
