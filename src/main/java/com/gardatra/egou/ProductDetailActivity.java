/*
 * Shows one product's detail page: onCreate takes a product id from saved state or the launching
 * intent, builds the bottom navigation bar and fetches the detail on a background thread, then
 * renderPage fills the image banner, prices, attributes and an HTML description on the UI thread.
 * The plus and minus icons change this product's quantity in the cart with
 * NetworkUtils.addToShopCart, and the replies refresh the cart badge held in tvShopcartNum. That
 * badge is shared by the bar setup, both listeners and getShopCartCounter. renderPage needs
 * PRODUCT_DETAIL to be set first, and the listeners need renderPage to have tagged the quantity
 * view with the product id.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ProductDetailResponse;
import com.gardatra.egou.util.PixelUtils;
import com.gardatra.egou.util.StringsUtil;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ProductDetailActivity extends BaseActivity implements ShopCartConterAware {
	public static final String TAG = "ProductDetailActivity";

	/**
	 * Product id sent to every detail and cart call; stays 0 when neither the saved state nor the
	 * intent supplies a positive value.
	 */
	private int PRODUCT_ID;
	/**
	 * Set on the loading thread once a response reports success, then read by renderPage on the UI
	 * thread.
	 */
	private ProductDetailResponse PRODUCT_DETAIL;

	private ViewPager vpTopBanner;
	private LinearLayout vpIndicator;

	/**
	 * Total cart badge in the bottom bar; it is hidden whenever the total is zero.
	 */
	private TextView tvShopcartNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		// A saved id wins; the intent extra is read only when the saved value is absent or not
		// positive, defaulting to 0.
		if (savedInstanceState != null) {
			PRODUCT_ID = savedInstanceState.getInt("PRODUCT_ID");
		}
		if (PRODUCT_ID <= 0) {
			PRODUCT_ID = getIntent().getIntExtra("PRODUCT_ID", 0);
		}

		initBackBtn();
		initCtrl();
		initActionBar();

		// The detail is fetched from the network unless it is already held, in which case the page
		// is drawn straight away.
		if (PRODUCT_DETAIL == null) {
			loadProductDetail();
		} else {
			renderPage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page label given here must match the one in onPause so the statistics service can
		// pair start and end.
		StatService.onPageStart(this, "商品详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "商品详情");
	}

	private void initCtrl() {
		tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);
	}

	@Override
	protected boolean useImageLoader() {
		return true;
	}

	/**
	 * Wires the four bottom-bar buttons to their screens and, for a logged-in user, fetches the
	 * cart total into the badge.
	 */
	private void initActionBar() {
		// index button
		View icoIndex = findViewById(R.id.ico_index);
		icoIndex.setSelected(false);
		findViewById(R.id.layout_index).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductDetailActivity.this,
								IndexActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.left_in,
								R.anim.right_out);
					}
				});

		// categories button
		findViewById(R.id.layout_categories).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductDetailActivity.this,
								GoodCategroyActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});

		View icoCategories = findViewById(R.id.ico_categories);
		icoCategories.setSelected(false);

		// cart button
		findViewById(R.id.layout_shopcart).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GardaTraApplication application = (GardaTraApplication) getApplication();
						Intent intent;
						// Anonymous users are sent to login with REDIRECT_TO set, so login can
						// forward them to the cart afterwards.
						if (application.isLogined()) {
							intent = new Intent(ProductDetailActivity.this,
									ShopCartActivity.class);
						} else {
							intent = new Intent(ProductDetailActivity.this,
									LoginActivity.class);
							intent.putExtra("REDIRECT_TO", "shopcart");
						}
						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});

		// UserCenter button
		findViewById(R.id.layout_usercenter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GardaTraApplication application = (GardaTraApplication) getApplication();
						String sessionKey = application.getSessionKey();

						Intent intent;
						// Here login is judged by the session key being null or empty rather than
						// by isLogined.
						if (sessionKey == null || sessionKey.isEmpty()) {
							intent = new Intent(ProductDetailActivity.this,
									LoginActivity.class);
							intent.putExtra("REDIRECT_TO", "usercenter");
						} else {
							intent = new Intent(ProductDetailActivity.this,
									UserCenterActivity.class);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});

		View icoUserCenter = findViewById(R.id.ico_usercenter);
		icoUserCenter.setSelected(false);

		GardaTraApplication application = (GardaTraApplication) getApplication();
		if (application.isLogined()) {
			// The count is fetched off the UI thread and the badge is only touched back on it; a
			// count of 0 or less hides the badge and resets its text to "0".
			runOnDataLoadingThread(new Runnable() {
				@Override
				public void run() {
					try {
						int count = NetworkUtils.countCart(application);
						if (count > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tvShopcartNum
											.setText(String.valueOf(count));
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
					} catch (Throwable e) {
						Log.e(TAG, null, e);
					}
				}
			});
		}
	}

	/**
	 * Fetches the detail on the loading thread and either stores it and schedules renderPage, or
	 * shows a toast with the reason.
	 */
	private void loadProductDetail() {
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				String errorMsg = null;
				try {
					GardaTraApplication application = (GardaTraApplication) getApplication();
					ProductDetailResponse response = NetworkUtils
							.loadProductDetail(application, PRODUCT_ID);
					// A null response is retried exactly once; if the server asks for login, the
					// local session is dropped and the request repeats once without it.
					if (response == null) {
						response = NetworkUtils.loadProductDetail(application,
								PRODUCT_ID);
					} else if (response.needLogin()) {
						application.logout();
						response = NetworkUtils.loadProductDetail(application,
								PRODUCT_ID);
					}
					// Order of outcomes: still null after the retry, a server error message, or
					// success; only success stores PRODUCT_DETAIL.
					if (response == null) {
						errorMsg = "网络错误，无内容";
					} else if (!response.isOk()) {
						errorMsg = response.getMessage();
					} else {
						PRODUCT_DETAIL = response;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								renderPage();
							}
						});
					}
				} catch (Throwable e) {
					// Failures are reported by type: IOException as a network error, JSONException
					// as a bad server reply, anything else as unknown.
					if (e instanceof IOException) {
						errorMsg = "网络错误，加载失败!";
					} else if (e instanceof JSONException) {
						errorMsg = "服务器响应错误";
					} else {
						errorMsg = "未知错误";
					}
					Log.e(TAG, null, e);
				}
				if (errorMsg != null) {
					final String displayMessage = errorMsg;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ProductDetailActivity.this,
									displayMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Must run on the UI thread with PRODUCT_DETAIL set, since every field below is read from its
	 * info object.
	 */
	private void renderPage() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("商品详情");

		vpTopBanner = (ViewPager) findViewById(R.id.vp_top_banner);
		vpIndicator = (LinearLayout) findViewById(R.id.vp_indicator);

		String[] imageUrls = PRODUCT_DETAIL.getInfo().getImages();
		vpTopBanner.setAdapter(new ViewPagerAdapter(imageUrls));

		// Indicators are sized to the image count before the first one is selected, so page 0 is
		// marked from the start.
		initViewPageIndicator(imageUrls.length);
		setCurrentIndicator(0);

		vpTopBanner
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						setCurrentIndicator(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		TextView tvTitleBody = (TextView) findViewById(R.id.title_body);
		tvTitleBody.setText(PRODUCT_DETAIL.getInfo().getName());

		TextView tvJieShengPrice = (TextView) findViewById(R.id.jiesheng_price);
		// Market price shown struck through beside the shop price; setFlags replaces the paint's
		// whole flag set rather than adding one flag.
		tvJieShengPrice.setText("￥" + PRODUCT_DETAIL.getInfo().getMarketPrice());
		// set middle slash
		tvJieShengPrice
				.getPaint()
				.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		TextView tvProductPrice = (TextView) findViewById(R.id.product_price);
		tvProductPrice.setText("￥" + PRODUCT_DETAIL.getInfo().getShopPrice());

		TextView tvShipping = (TextView) findViewById(R.id.shipping_type);
		// Shipping codes "1" to "5" each pick a delivery-time label; any other value leaves the
		// view's text unchanged.
		String shippingType = PRODUCT_DETAIL.getInfo().getShipping();
		if ("1".equals(shippingType)){
			tvShipping.setText("30分钟达");
		}else if ("2".equals(shippingType)){
			tvShipping.setText("90分钟达");
		}else if ("3".equals(shippingType)){
			tvShipping.setText("2小时达");
		}else if ("4".equals(shippingType)){
			tvShipping.setText("次日达");
		}else if ("5".equals(shippingType)){
			tvShipping.setText("早餐次日达");
		}

		TextView tvBrandName = (TextView) findViewById(R.id.tv_brand_name);
		tvBrandName.setText(PRODUCT_DETAIL.getInfo().getBrand());

		TextView tvPlace = (TextView) findViewById(R.id.tv_place);
		tvPlace.setText(PRODUCT_DETAIL.getInfo().getPlace());

		TextView tvNote = (TextView) findViewById(R.id.tv_note);
		tvNote.setText(PRODUCT_DETAIL.getInfo().getNote());

		TextView tvSize = (TextView) findViewById(R.id.tv_size);
		tvSize.setText(PRODUCT_DETAIL.getInfo().getSize());

		TextView tvCartNumber = (TextView) findViewById(R.id.shopcart_num2);
		// This view holds the quantity already in the cart, and its tag carries the product id
		// that both listeners read back.
		tvCartNumber.setText(String
				.valueOf(PRODUCT_DETAIL.getInfo().getCart()));
		tvCartNumber.setTag(R.id.tag_action, PRODUCT_DETAIL.getInfo().getId());

		ImageView plusIco = (ImageView) findViewById(R.id.plus_ico);
		plusIco.setOnClickListener(plusIcoClickListener);

		ImageView minusIco = (ImageView) findViewById(R.id.minus_ico);
		minusIco.setOnClickListener(minusIcoClickListener);

		// With nothing in the cart only the plus icon stays visible; the first add shows the count
		// and the minus icon again.
		if (PRODUCT_DETAIL.getInfo().getCart() == 0) {
			tvCartNumber.setVisibility(View.GONE);
			minusIco.setVisibility(View.GONE);
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		StringBuilder html = new StringBuilder(
				"<html><head><meta charset=\"utf-8\">");
		html.append(
				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">")
				.append("<style>img{max-width: 100%; width:auto; height:auto;}</style></head>")
				.append("<body>").append(PRODUCT_DETAIL.getInfo().getContent())
				.append("</body></html>");

		// WebView settings
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// TEXT_AUTOSIZING exists only from KitKat on, so older systems fall back to NORMAL.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}else{
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
		}

		// Image paths are rewritten on the full document before it reaches the WebView, which
		// takes it as is (loadData would read '%' and '#' in it as URL escapes and its end).
		String content = correctHtml(html.toString());
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	/**
	 * Sends the new absolute quantity (current text plus one) rather than a delta; a reply of 0 or
	 * more is the new cart total, a negative reply is an error code.
	 */
	private final View.OnClickListener plusIcoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewGroup viewGroup = (ViewGroup)v.getParent();
			final TextView tvNumber = (TextView) viewGroup.findViewById(R.id.shopcart_num2);

			// The quantity is read from the view's text, so the number on screen is the source of
			// truth, e.g. "2" becomes a request for 3.
			int number = StringsUtil.toInteger(tvNumber.getText().toString());
			final int newVal = number + 1;

			int totalNumber = StringsUtil.toInteger(tvShopcartNum.getText().toString());

			final int id = (Integer) tvNumber.getTag(R.id.tag_action);
			// A weak reference keeps the finished request from holding the badge view after the
			// screen is gone.
			final WeakReference<TextView> tvRef = new WeakReference<TextView>(tvShopcartNum);
			runOnDataLoadingThread(new Runnable() {
				@Override
				public void run() {
					try {
						// increase products in ShopCart
						final int count = NetworkUtils.addToShopCart((GardaTraApplication) getApplication(), id, newVal);
						if (count >=0){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// total cart calculate
									TextView tv = tvRef.get();
									if (tv != null){
										if (count == 0){
											tv.setText("0");
											tv.setVisibility(View.GONE);
										}else{
											tv.setText(String.valueOf(count));
											tv.setVisibility(View.VISIBLE);
										}
									}

									// current product item panel
									tvNumber.setText(String.valueOf(newVal));
									// From 0 to 1 the hidden count and minus icon are revealed,
									// since renderPage hid both when the cart had none.
									if (number <= 0 && newVal > 0){
										tvNumber.setVisibility(View.VISIBLE);
										viewGroup.findViewById(R.id.minus_ico).setVisibility(View.VISIBLE);
									}

									int newTotal = totalNumber + 1;
									if (totalNumber <= 0 && newTotal > 0){
										tvShopcartNum.setVisibility(View.VISIBLE);
									}
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Each known negative code gets its own toast, and -100 opens
									// login without a redirect; other negative values are ignored.
									if (count == -1) {
										Toast.makeText(
												ProductDetailActivity.this,
												"商品不存在", Toast.LENGTH_SHORT)
												.show();
									} else if (count == -2) {
										Toast.makeText(
												ProductDetailActivity.this,
												"商品库存不足", Toast.LENGTH_SHORT)
												.show();
									} else if (count == -3) {
										Toast.makeText(
												ProductDetailActivity.this,
												"限购商品, 单笔订单最多只能购买一个",
												Toast.LENGTH_SHORT).show();
									} else if (count == -100){
										Intent intent = new Intent(ProductDetailActivity.this,
												LoginActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.right_in, R.anim.left_out);
									}
								}
							});
						}
					}catch (Throwable e) {
						Log.e(TAG, null, e);
					}
				}
			});
		}
	};

	/**
	 * Unlike plus, the on-screen count changes before the request is sent, and the server's total
	 * only updates the badge.
	 */
	private final View.OnClickListener minusIcoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewGroup viewGroup = (ViewGroup)v.getParent();
			TextView tvNumber = (TextView) viewGroup.findViewById(R.id.shopcart_num2);
			int number = StringsUtil.toInteger(tvNumber.getText().toString());
			final int newVal = number - 1;
			tvNumber.setText(String.valueOf(newVal));
			// Going from 1 to 0 hides both the count and this minus icon, restoring the layout
			// renderPage uses for an empty cart.
			if (number > 0 && newVal <= 0){
				tvNumber.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
			}

			int totalNumber = StringsUtil.toInteger(tvShopcartNum.getText().toString());
			int newTotal = totalNumber + 1;
			if (totalNumber <= 0 && newTotal > 0){
				tvShopcartNum.setVisibility(View.VISIBLE);
			}

			final int id = (Integer) tvNumber.getTag(R.id.tag_action);
			final WeakReference<TextView> tvRef = new WeakReference<TextView>(tvShopcartNum);
			runOnDataLoadingThread(new Runnable() {
				@Override
				public void run() {
					try {
						// decrease products in ShopCart
						final int count = NetworkUtils.addToShopCart((GardaTraApplication) getApplication(), id, newVal);
						// Only a non-negative total is applied; a negative reply leaves the
						// already changed quantity as it is.
						if (count >= 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								// total cart calculate
								TextView tv = tvRef.get();
								if (tv != null) {
									if (count == 0) {
										tv.setText("0");
										tv.setVisibility(View.GONE);
									} else {
										tv.setText(String.valueOf(count));
										tv.setVisibility(View.VISIBLE);
									}
								}
								}
							});
						}
					} catch (Throwable e) {
						Log.e(TAG, null, e);
					}
				}
			});
		}
	};

	/**
	 * Marks exactly one indicator as selected; a position outside the child range leaves them all
	 * unselected.
	 */
	private void setCurrentIndicator(int position){
		int cnt = vpIndicator.getChildCount();
		for (int idx=0; idx< cnt; idx++){
			View view = vpIndicator.getChildAt(idx);
			if (position == idx){
				view.setSelected(true);
			}else{
				view.setSelected(false);
			}
		}
	}

	/**
	 * Grows or shrinks the dot row to size by adding or removing from the end, so existing dots
	 * are reused. For example, 5 dots and 3 images remove the last two.
	 */
	private void initViewPageIndicator(int size) {
		int childCnt = vpIndicator.getChildCount();
		if (childCnt > size) {
			while (childCnt > size) {
				View view = vpIndicator.getChildAt(childCnt - 1);
				vpIndicator.removeView(view);
				--childCnt;
			}
		} else {
			while (childCnt < size) {
				ImageView imageView = new ImageView(ProductDetailActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Adding 0.5 before the int cast rounds to the nearest pixel; at density 1.5, 12dp
				// gives 18.0 + 0.5, which becomes 18.
				int pixel = (int) (PixelUtils.dp2px(ProductDetailActivity.this, 12) + 0.5f);
				int marginPixel = (int) (PixelUtils.dp2px(ProductDetailActivity.this, 4) + 0.5f);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						pixel, pixel);
				// Only dots after the first get a left margin, so the row has gaps between dots
				// but none before the first.
				if (childCnt > 0) {
					llp.leftMargin = marginPixel;
				}
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.selector_white_filled_cycle));
				imageView.setSelected(false);
				vpIndicator.addView(imageView, llp);
				++childCnt;
			}
		}
		vpIndicator.invalidate();
	}

	/**
	 * Pages the product image URLs, creating one full-size image view per page and removing it
	 * when the pager discards it.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private String[] payLoad;

		ViewPagerAdapter(String[] payLoad) {
			this.payLoad = payLoad;
		}

		@Override
		public int getCount() {
			return payLoad.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the right
			// match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ProductDetailActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			String url = payLoad[position];
			// Images load asynchronously with the options from the base class, which turns the
			// loader on through useImageLoader.
			ImageLoader.getInstance().displayImage(url, imageView,
					imageOptions);

			FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			container.addView(imageView, llp);
			return imageView;
		}
	}

	@Override
	public TextView getShopCartCounter() {
		return tvShopcartNum;
	}

	// prefix relative image paths with the shop host, and protocol-relative ones with the shop's
	// scheme; absolute ones stay as they are
	private String correctHtml(String html){
		// Parsing wraps the markup in a full document, so the result is a complete page again
		// after the img rewrite.
		Document document = Jsoup.parse(html);
		for(Element element : document.getElementsByTag("img")) {
			String src = element.attr("src");
			if (src.startsWith("//")) {
				element.attr("src", "http:" + src);
			} else if (!src.startsWith("http://") && !src.startsWith("https://")){
				element.attr("src", "http://store.example" + src);
			}
		}
		return document.toString();
	}
}
