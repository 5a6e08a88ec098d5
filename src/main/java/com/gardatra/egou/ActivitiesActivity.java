/*
 * Shows one promotion page. The activity id and name come from saved state or the launching
 * intent. A background loading thread fetches the goods, the header and footer images and the
 * background colour, then posts them to the UI thread. The bottom-bar entries open the index,
 * categories, cart or user center, and route to login with a REDIRECT_TO extra when there is no
 * session. When the user is logged in, the cart count is fetched in the background into a badge,
 * which getShopCartCounter exposes.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.adatper.GoodsGridViewAdapter;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ActivityResponse;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;

import org.json.JSONException;

public class ActivitiesActivity extends BaseActivity implements
		ShopCartConterAware {

	private final String TAG = "ActivitiesActivity";

	/**
	 * 0 means unset; loadContents fetches nothing unless this is positive.
	 */
	private int ACTIVITY_ID;

	/**
	 * May be null, blank or the literal "null", in which case the name returned by the server
	 * replaces the title after loading.
	 */
	private String ACTIVITY_NAME;

	private ProgressBar progressBar;

	private ImageView ivHeader;

	private ImageView ivFooter;

	private GridView gridViewGoods;

	private TextView tvShopcartNum;

	private ScrollView rootPanel;

	private StandardActionOnClickListener actionOnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities);

		// Saved state is tried first; the intent is read when there is no bundle or the bundle
		// held id 0.
		if (savedInstanceState != null) {
			ACTIVITY_ID = savedInstanceState.getInt("ACTIVITY_ID");
			ACTIVITY_NAME = savedInstanceState.getString("ACTIVITY_NAME");
		}
		if (ACTIVITY_ID == 0) {
			Intent intent = getIntent();
			ACTIVITY_ID = intent.getIntExtra("ACTIVITY_ID", 0);
			ACTIVITY_NAME = intent.getStringExtra("ACTIVITY_NAME");
		}

		// Created before loadContents because the adapter built on the loading thread captures it.
		actionOnClickListener = new StandardActionOnClickListener(this);

		setTitle(ACTIVITY_NAME);

		// initCtrl must run first: loadContents and initActionBar use the views it looks up from
		// their background callbacks.
		initCtrl();
		initBackBtn();
		loadContents();
		initActionBar();
	}

	private void initCtrl() {
		rootPanel = (ScrollView) findViewById(R.id.root_panel);
		// Stays hidden behind the progress bar until a successful load reveals it.
		rootPanel.setVisibility(View.GONE);

		progressBar = (ProgressBar) findViewById(R.id.progess_bar);
		ivHeader = (ImageView) findViewById(R.id.head_image);

		ivFooter = (ImageView) findViewById(R.id.footer_image);

		gridViewGoods = (GridView) findViewById(R.id.gridview_goods);
		tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);
	}

	private void initActionBar() {
		findViewById(R.id.ico_index).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivitiesActivity.this,
								IndexActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});
		findViewById(R.id.layout_categories).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivitiesActivity.this,
								GoodCategroyActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});
		// Deselects these tab icons so that neither one shows as the current page here.
		findViewById(R.id.ico_categories).setSelected(false);

		findViewById(R.id.layout_shopcart).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						GardaTraApplication application = (GardaTraApplication) getApplication();
						// The cart entry checks isLogined, while the user-center entry below tests
						// the session key for null or empty.
						if (application.isLogined()) {
							intent = new Intent(ActivitiesActivity.this,
									ShopCartActivity.class);
						} else {
							intent = new Intent(ActivitiesActivity.this,
									LoginActivity.class);
							intent.putExtra("REDIRECT_TO", "shopcart");
						}
						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});

		findViewById(R.id.layout_usercenter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GardaTraApplication application = (GardaTraApplication) getApplication();

						String sessionKey = application.getSessionKey();
						Intent intent;
						if (sessionKey == null || sessionKey.isEmpty()) {
							intent = new Intent(ActivitiesActivity.this,
									LoginActivity.class);
							intent.putExtra("REDIRECT_TO", "usercenter");
						} else {
							intent = new Intent(ActivitiesActivity.this,
									UserCenterActivity.class);
						}

						startActivity(intent);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});
		findViewById(R.id.ico_usercenter).setSelected(false);

		final GardaTraApplication application = (GardaTraApplication) getApplication();
		// The count is only fetched for a logged-in user; otherwise the badge keeps its state from
		// the layout.
		if (application.isLogined()) {
			runOnDataLoadingThread(new Runnable() {
				@Override
				public void run() {
					try {
						final int count = NetworkUtils.countCart(application);
						// A count of zero or less resets the text to "0" and hides the badge.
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
					} catch (Throwable e) {
						// A failure is only logged, and the badge is left unchanged.
						Log.e(TAG, null, e);
					}
				}
			});
		}
	}

	private void loadContents() {

		if (ACTIVITY_ID > 0) {

			runOnDataLoadingThread(new Runnable() {

				@Override
				public void run() {
					// Stays null on success; any non-null value shows the toast at the end of this
					// runnable.
					String errorMsg = null;
					try {
						GardaTraApplication application = (GardaTraApplication) getApplication();
						ActivityResponse tryResponse = NetworkUtils
								.getActivity(application, ACTIVITY_ID);

						// retry once on failure, or after logging out when the session expired
						if (tryResponse == null) {
							tryResponse = NetworkUtils.getActivity(application, ACTIVITY_ID);
						} else if (tryResponse.needLogin()) {
							application.logout();
							tryResponse = NetworkUtils.getActivity(application, ACTIVITY_ID);
						}

						if (tryResponse != null) {
							if (tryResponse.isOk()) {
								final ActivityResponse response = tryResponse;
								final GoodsGridViewAdapter goodsGridViewAdapter = new GoodsGridViewAdapter(
										ActivitiesActivity.this, response
												.getEntries(),
										actionOnClickListener, 2);

								// Views may only be touched on the UI thread, so the adapter and
								// response are handed over through final locals.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressBar.setVisibility(View.GONE);
										rootPanel.setVisibility(View.VISIBLE);

										if (ACTIVITY_NAME == null
												|| ACTIVITY_NAME.trim()
														.isEmpty()
												|| "null"
														.equals(ACTIVITY_NAME)) {

											if (response.getInfo() != null) {
												setTitle(response.getInfo()
														.getName());
											}
										}

										if (response.getInfo() != null) {
											ImageLoader.getInstance().displayImage(
													response.getInfo().getHeader(),
													ivHeader, imageOptions);
											ImageLoader.getInstance().displayImage(
													response.getInfo().getFooter(),
													ivFooter, imageOptions);

											String bgColor = response.getInfo()
													.getBgcolor();
											// For example "ff8800" becomes "#ff8800", the form
											// parseColor accepts.
											if (!bgColor.startsWith("#")) {
												bgColor = "#" + bgColor;
											}

											int color = Color.parseColor(bgColor);
											rootPanel.setBackgroundColor(color);
											gridViewGoods
													.setBackgroundColor(color);
										}

										// The height is derived from the first cell measured with
										// unspecified specs, which assumes that every cell is that
										// tall.
										int count = goodsGridViewAdapter
												.getCount();
										if (count > 0) {
											// size the grid to fit all rows, since it sits inside a ScrollView
											int rows = (int) Math
													.ceil(goodsGridViewAdapter
															.getCount() / 2.0d);
											View view = goodsGridViewAdapter
													.getView(0, null,
															gridViewGoods);
											view.measure(0, 0);
											int height = view
													.getMeasuredHeight()
													* rows
													+ (rows - 1)
													* gridViewGoods
															.getVerticalSpacing();
											ViewGroup.LayoutParams vlp = gridViewGoods
													.getLayoutParams();
											vlp.height = height;
											gridViewGoods.setLayoutParams(vlp);

											// The adapter is set only when there are entries, so
											// an empty promotion shows its images and colour with
											// an empty grid.
											gridViewGoods
													.setAdapter(goodsGridViewAdapter);
										}
									}
								});

							} else {
								errorMsg = tryResponse.getMessage();
							}
						} else {
							errorMsg = "网络错误，无内容返回";
						}
					} catch (Throwable e) {
						Log.e(TAG, null, e);
						// Any other throwable leaves errorMsg null, so no toast is shown and the
						// progress bar stays visible.
						if (e instanceof IOException
								|| e instanceof JSONException) {
							errorMsg = e instanceof IOException ? "网络错误，无法加载内容" : "服务器响应错误";
						}
					}

					// A failed load hides the progress bar and shows why, as on the index page.
					if (errorMsg != null) {
						final String displayMessage = errorMsg;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								Toast.makeText(ActivitiesActivity.this, displayMessage,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			});
		}
	}

	/**
	 * Writes into the layout's title view, not the window title; calls that pass a String resolve
	 * to this overload.
	 */
	private void setTitle(String title) {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(title);
	}

	@Override
	protected boolean useImageLoader() {
		return true;
	}

	@Override
	public TextView getShopCartCounter() {
		return tvShopcartNum;
	}
}
