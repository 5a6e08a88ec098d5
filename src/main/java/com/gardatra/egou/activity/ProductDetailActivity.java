/*
 * Shows one product. Its id comes from saved state or the Intent, and its detail is fetched
 * through NetworkUtils. renderPage fills a banner ViewPager with dot indicators, prices, a
 * shipping label, attributes, the in-cart count with plus and minus buttons, and an HTML
 * description in a WebView. For logged-in users, a separate runOnDataLoadingThread task fetches
 * the cart total into a badge. The activity registers with EventBus so that FirstEvent posts for
 * this product update the shown count. It shares AnimationUtils' static view group and isClean
 * flag with the add-to-cart animation. PRODUCT_DETAIL is written by the loading task before
 * renderPage is posted to the UI thread.
 */
package com.gardatra.egou.activity;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.adatper.productDetailActivity.MyViewPagerAdapter;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.productDetail.MinusIcOnclickListener;
import com.gardatra.egou.listener.productDetail.PusIcOnClickListener;
import com.gardatra.egou.listener.productDetail.ShopCarOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ProductDetailResponse;
import com.gardatra.egou.util.AnimationUtils;
import com.gardatra.egou.util.PixelUtils;
import com.gardatra.egou.wdget.ShopCartConterAware;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProductDetailActivity extends BaseActivity implements
		ShopCartConterAware {

	public static final String TAG = "ProductDetailActivity";

	private ProductDetailResponse PRODUCT_DETAIL;
	private TextView tvTitle;
	private TextView tvTitleBody;
	private TextView tvSize;
	private TextView tvJieShengPrice;
	private TextView tvProductPrice;
	private TextView tvShipping;

	private TextView tvShopcartNum;

	private TextView tvBrandName;
	private TextView tvPlace;

	private TextView tvNote;

	private int PRODUCT_ID;
	private ViewPager vpTopBanner;
	private LinearLayout vpIndicator;

	private ImageView plusIco;
	private ImageView minusIco;
	private TextView tvCartNumber;
	private ImageView shopingcar;
	/**
	 * Handed to each AnimationUtils created in renderPage. On message 0 it empties the shared
	 * static animation view group, ignoring any exception, and resets isClean to false.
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
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_detail);

		if (savedInstanceState != null) {
			PRODUCT_ID = savedInstanceState.getInt("PRODUCT_ID");
		}

		// PRODUCT_ID starts at 0, so the Intent extra is used whenever no positive id was
		// restored. If the extra is also absent, the load is made with id 0.
		if (PRODUCT_ID <= 0) {
			PRODUCT_ID = getIntent().getIntExtra("PRODUCT_ID", 0);
		}

		initView();

		initShopCart();

		initBackBtn();
		
		// Paired with the unregister call in onDestroy; while registered, FirstEvent posts reach
		// onEventMainThread.
		EventBus.getDefault().register(this);

		// On a new instance the field is still null, so the detail is loaded. renderPage needs
		// PRODUCT_DETAIL to be set.
		if (PRODUCT_DETAIL == null) {
			loadProductDetail();
		} else {
			renderPage();
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Start and end are paired in onResume and onPause under the same page name, so the
		// analytics service can time each visit to this page.
		StatService.onPageStart(this, "商品详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "商品详情");
	}

	/**
	 * Caches the views that renderPage and the cart task write to, so it must run before either of
	 * them.
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("商品详情");
		tvTitleBody = (TextView) findViewById(R.id.title_body);
		tvJieShengPrice = (TextView) findViewById(R.id.jiesheng_price);
		tvProductPrice = (TextView) findViewById(R.id.product_price);
		tvShipping = (TextView) findViewById(R.id.shipping_type);

		tvBrandName = (TextView) findViewById(R.id.tv_brand_name);
		tvPlace = (TextView) findViewById(R.id.tv_place);
		tvNote = (TextView) findViewById(R.id.tv_note);
		tvSize = (TextView) findViewById(R.id.tv_size);

		tvCartNumber = (TextView) findViewById(R.id.shopcart_num2);
		plusIco = (ImageView) findViewById(R.id.plus_ico);
		minusIco = (ImageView) findViewById(R.id.minus_ico);

		shopingcar = (ImageView) findViewById(R.id.shopingcar);
		shopingcar.setOnClickListener(new ShopCarOnClickListener(this));

		tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);

	}

	private void initShopCart() {
		
		final GardaTraApplication application = (GardaTraApplication) getApplication();
		// The cart count is requested only for logged-in users; otherwise the badge keeps its
		// layout state.
		if (application.isLogined()) {
			runOnDataLoadingThread(new Runnable() {

				@Override
				public void run() {
					try {
						
						final int count = NetworkUtils.countCart(application);
						// A positive count shows the badge with that number. Zero or less resets
						// it to "0" and hides it.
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
					} catch (Throwable ex) {
						// Cart count errors are only logged; the rest of the page is unaffected.
						Log.e(TAG, null, ex);
					}
				}
			});
		}
	}

	private void loadProductDetail() {
		runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				String errMsg = null;
				try {
					GardaTraApplication application = (GardaTraApplication) getApplication();
					ProductDetailResponse response = NetworkUtils
							.loadProductDetail(application, PRODUCT_ID);
					// A null response is retried once. A needLogin response logs the user out and
					// is also retried once. The checks below judge only the final response.
					if (response == null) {
						response = NetworkUtils.loadProductDetail(application,
								PRODUCT_ID);
					} else if (response.needLogin()) {
						application.logout();
						response = NetworkUtils.loadProductDetail(application,
								PRODUCT_ID);
					}

					if (response == null) {
						errMsg = "网络错误，无内容";
					} else if (!response.isOk()) {
						errMsg = response.getMessage();
					} else {

						// Set before renderPage is posted, because renderPage reads this field on
						// the UI thread.
						PRODUCT_DETAIL = response;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								renderPage();
							}
						});
					}
				} catch (Throwable ex) {
					// IOException and JSONException get specific messages; any other throwable
					// gets the unknown-error text.
					if (ex instanceof IOException) {
						errMsg = "网络错误，加载失败!";
					} else if (ex instanceof JSONException) {
						errMsg = "服务器响应错误";
					} else {
						errMsg = "未知错误";
					}
					Log.e(TAG, null, ex);
				}
				if (errMsg != null) {
					final String displayMessage = errMsg;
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

	private void renderPage() {
		// init viewpager
		vpTopBanner = (ViewPager) findViewById(R.id.vp_top_banner);
		// The same URL array feeds the banner pages and the dot count, so the indicators always
		// match the banner length.
		String[] imageUrls = PRODUCT_DETAIL.getInfo().getImages();
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(imageUrls,
				imageOptions, ProductDetailActivity.this);
		vpTopBanner.setAdapter(adapter);

		vpIndicator = (LinearLayout) findViewById(R.id.vp_indicator);
		initViewPageIndicator(imageUrls.length);
		// Page 0 starts selected, and onPageSelected below keeps the selected dot in step with
		// swipes.
		setCurrentIndicator(0);
		vpTopBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setCurrentIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// render data
		tvTitleBody.setText(PRODUCT_DETAIL.getInfo().getName());
		tvJieShengPrice.setText("￥" + PRODUCT_DETAIL.getInfo().getMarketPrice());
		// The market price is struck through so it reads as the old price next to the shop price.
		tvJieShengPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		tvProductPrice.setText("￥" + PRODUCT_DETAIL.getInfo().getShopPrice());

		tvShipping = (TextView) findViewById(R.id.shipping_type);
		String shippingType = PRODUCT_DETAIL.getInfo().getShipping();
		// Codes "1" to "5" map to delivery-time labels. Any other value, including null, leaves
		// the text unchanged, because the equals calls are made on the literals.
		if ("1".equals(shippingType)) {
			tvShipping.setText("60分钟达");
		} else if ("2".equals(shippingType)) {
			tvShipping.setText("90分钟达");
		} else if ("3".equals(shippingType)) {
			tvShipping.setText("2小时达");
		} else if ("4".equals(shippingType)) {
			tvShipping.setText("次日达");
		} else if ("5".equals(shippingType)) {
			tvShipping.setText("早餐次日达");
		}

		tvBrandName.setText(PRODUCT_DETAIL.getInfo().getBrand());

		tvPlace.setText(PRODUCT_DETAIL.getInfo().getPlace());

		tvNote.setText(PRODUCT_DETAIL.getInfo().getNote());

		tvSize.setText(PRODUCT_DETAIL.getInfo().getSize());

		tvCartNumber.setText(String.valueOf(PRODUCT_DETAIL.getInfo()
				.getCart()));
		// Stores the product id on the count view under R.id.tag_action, next to the count it
		// shows.
		tvCartNumber.setTag(R.id.tag_action, PRODUCT_DETAIL.getInfo().getId());
		// 实现加减按钮的功能
		PusIcOnClickListener pusIcOnClickListener = new PusIcOnClickListener(
				ProductDetailActivity.this);
		// For each report from the plus listener, a new AnimationUtils is built for the cart badge
		// with myHandler for cleanup, and it animates the drawable from start_location.
		pusIcOnClickListener
				.SetOnSetHolderClickListener(new PusIcOnClickListener.HolderClickListener() {

					@Override
					public void onHolderClick(Drawable drawable,
							int[] start_location) {
						AnimationUtils au = new AnimationUtils(
								ProductDetailActivity.this, tvShopcartNum,
								myHandler);
						au.doAnim(drawable, start_location);
					}
				});
		plusIco.setOnClickListener(pusIcOnClickListener);

		MinusIcOnclickListener minusIcOnclickListener = new MinusIcOnclickListener(
				ProductDetailActivity.this);
		minusIco.setOnClickListener(minusIcOnclickListener);

		WebView webView = (WebView) findViewById(R.id.webview);
		
		// The viewport meta tag fits the page to the device width, and the img rule scales images
		// down to at most the full width.
		StringBuilder html = new StringBuilder(
				  "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>");
		
		html.append(PRODUCT_DETAIL.getInfo().getContent()).append("</body></html>");

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// TEXT_AUTOSIZING exists only from KitKat on, so older versions fall back to NORMAL
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		
		// 补全图片地址后载入HTML
		String content = correctHtml(html.toString());
		
		// loadData would read a "#" in the content as the start of a URL fragment and cut it there.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

	}

	/**
	 * Reuses the existing dots, removing from the end or appending new 12dp dots until the count
	 * matches. Every dot except the first gets a 4dp left margin. For example, with 2 dots and 5
	 * images, dots 2 to 4 are added, each with a margin.
	 */
	private void initViewPageIndicator(int indicatorCount) {
		int childCount = vpIndicator.getChildCount();
		if (childCount > indicatorCount) {
			while (childCount > indicatorCount) {
				View view = vpIndicator.getChildAt(childCount - 1);
				vpIndicator.removeView(view);
				childCount--;
			}
		} else {
			while (childCount < indicatorCount) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Adding 0.5 before the int cast rounds to the nearest pixel, so 10.6 px becomes
				// 11.
				int size = (int) (PixelUtils.dp2px(this, 12) + 0.5f);
				int interval = (int) (PixelUtils.dp2px(this, 4) + 0.5f);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						size, size);
				if (childCount > 0) {
					llp.leftMargin = interval;
				}
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.selector_white_filled_cycle));
				imageView.setSelected(false);
				vpIndicator.addView(imageView, llp);
				childCount++;
			}
		}
		vpIndicator.invalidate();
	}

	private void setCurrentIndicator(int position) {
		int childCount = vpIndicator.getChildCount();
		// Exactly one dot is selected when position is in range; an out-of-range position clears
		// them all.
		for (int i = 0; i < childCount; i++) {
			View view = vpIndicator.getChildAt(i);
			if (position == i) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}

	private String correctHtml(String html) {
		Document doc = Jsoup.parse(html);
		
		Elements imgElements = doc.getElementsByTag("img");
		for(Element img : imgElements) {
			String src = img.attr("src");
			// relative paths get the shop host, protocol-relative ones its scheme; absolute ones stay
			if (src.startsWith("//")) {
				img.attr("src", "http:" + src);
			} else if (!src.startsWith("http://") && !src.startsWith("https://")){
				img.attr("src", "http://mall.example" + src);
			}
		}
		
		// Returns the whole document as jsoup re-serialises it, including the head and style
		// written by renderPage.
		return doc.toString();
	}

	@Override
	protected boolean useImageLoader() {
		return true;
	}

	@Override
	public TextView getShopCartCounter() {
		// Exposes the cart badge to code that sees this activity as a ShopCartConterAware.
		return tvShopcartNum;
	}

	@Override
	public void onLowMemory() {
		// isClean is true only while the shared animation group is being emptied, then goes back
		// to false.
		AnimationUtils.isClean = true;
		try {
			 AnimationUtils.animation_viewGroup.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 AnimationUtils.isClean = false;
			 super.onLowMemory();
	}
	
	public void onEventMainThread(FirstEvent event) {
		// Ignores events until the detail has loaded, and ignores events for other product ids. A
		// matching event replaces the shown in-cart count.
		if (PRODUCT_DETAIL != null && event.getId() == PRODUCT_DETAIL.getInfo().getId()) {
			tvCartNumber.setText("" + event.getNumber());
			System.out.println(event.getId()+"event.getId()详情");
			
		}
	}

}
