/*
 * Runs the shop's home screen. On create it reads the installed version and asks the server
 * whether a newer one exists, wires the views and bottom bar, then loads the index page on the
 * data-loading thread and fills the banner pager, activity images and hot-goods grid on the UI
 * thread. A Timer started in onStart and cancelled in onStop advances the banner every few
 * seconds, using currentPagerItemIndex as its position. Banner and activity images carry a
 * StandardAction tag under R.id.tag_action and share one StandardActionOnClickListener; the cart
 * badge is filled in the background when a user is logged in.
 */
package com.gardatra.egou;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.adatper.GoodsGridViewAdapter;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.IndexPageResponse;
import com.gardatra.egou.response.UpdateVersionResponse;
import com.gardatra.egou.service.UpdateService;
import com.gardatra.egou.util.PixelUtils;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Implements ShopCartConterAware by handing out the cart badge TextView found in initCtrl.
 */
public class IndexActivity extends BaseActivity implements ShopCartConterAware {

	private static final String TAG = "IndexActivity";

	private ScrollView rootPanel;

	private ViewPager viewPagerBanners;

	private LinearLayout vpIndicator;

	private EditText editTextSearch;

	private LinearLayout layoutActivities;

	private GridView gridViewHotGoods;

	private ProgressBar progressBar;

	private StandardActionOnClickListener standardActionOnClickListener;

	private ImageView btnGoSearch;

	// 更新相关
	private Dialog dialog = null;

	/**
	 * Placeholder until checkUpdate overwrites it with the installed package's versionCode, which
	 * is then compared with the server's versionCode.
	 */
	private int CURRENT_VERSION_CODE = 1;

	/**
	 * Overwritten with the installed versionName and shown in the update dialog.
	 */
	private String CURRENT_VERSION_CODE_NAME = "1.01";

	private TextView tvShopcartNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_index);

		// Created before loadIndexContents, because the grid adapter and activity images built
		// there capture this listener.
		standardActionOnClickListener = new StandardActionOnClickListener(this);
		// Only the package lookup runs here; the server query runs on the data-loading thread and
		// any dialog appears later on the UI thread.
		checkUpdate();

		// Must run before loadIndexContents, whose UI callback uses rootPanel, progressBar,
		// viewPagerBanners and the other fields set here.
		initCtrl();
		loadIndexContents();
		
		initBtnAll();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Restarts banner auto-scroll each time the activity becomes visible: first tick after
		// 5000 ms, then every 3000 ms.
		resetTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart sets the banner timer up again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Page-view statistics start here and end in onPause under the same page name, so both
		// calls must keep the same string.
		StatService.onPageStart(this, "首页");
	}



	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPageEnd(this, "首页");
	}



	@Override
	protected boolean useImageLoader() {
		// Opts in to image loading; the banners and activity images below load through ImageLoader
		// with imageOptions.
		return true;
	}

	/**
	 * The "all" button opens the same category page as the bottom-bar categories entry, with the
	 * same slide animation.
	 */
	private void initBtnAll() {
		Button btnAll=(Button) findViewById(R.id.btn_all);
		btnAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(IndexActivity.this, GoodCategroyActivity.class);
				IndexActivity.this.startActivity(intent);
				IndexActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
		});
		
	}

	private void loadIndexContents() {
		// Network calls run on the data-loading thread; every view change is posted back with
		// runOnUiThread.
		this.runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				String errorMsg = null;
				try {
					GardaTraApplication application = (GardaTraApplication) getApplication();
					IndexPageResponse response = NetworkUtils
							.loadIndexPage(application);

					// A null first response gets exactly one retry; a response that needs login
					// triggers a local logout and one reload.
					if (response == null) {
						response = NetworkUtils.loadIndexPage(application);
					} else if (response.needLogin()) {
						application.logout();
						response = NetworkUtils.loadIndexPage(application);
					}

					// After at most two calls: null gives a network message, a non-ok response
					// gives the server's message, and content is shown only when at least one
					// advertisement came back.
					if (response == null) {
						errorMsg = "网络错误，无内容返回";
					} else if (!response.isOk()) {
						errorMsg = response.getMessage();
					} else if (response.getAdvertisements() != null
							&& response.getAdvertisements().length > 0) {

						// The adapters are built on the background thread; only view operations
						// are done inside the UI runnable.
						final ViewPagerAdapter adapter = new ViewPagerAdapter(
								response.getAdvertisements());
						final IndexPageResponse.Activity[] activities = response.getActivities();

						final GoodsGridViewAdapter goodsGridViewAdapter = new GoodsGridViewAdapter(
								IndexActivity.this, response.getEntries(),
								standardActionOnClickListener, 2);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								rootPanel.setVisibility(View.VISIBLE);

								viewPagerBanners.setAdapter(adapter);
								// One indicator dot per banner, with the first highlighted to
								// match the pager's initial page.
								initViewPageIndicator(adapter.getCount());
								setCurrentIndicator(0);
								viewPagerBanners
										.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

											@Override
											public void onPageSelected(int index) {
												setCurrentIndicator(index);
											}

											@Override
											public void onPageScrolled(int position,
													float positionOffset, int positionOffsetPixels) {
											}

											@Override
											public void onPageScrollStateChanged(
													int state) {
											}
										});

								initLayoutActivities(activities);

								// The grid's height is set explicitly: rows = ceil(count / 2),
								// each row as tall as the first cell measured unconstrained, plus
								// vertical spacing between rows. For 5 entries, a 200 px cell and
								// 10 px spacing: 3 rows, 200*3 + 2*10 = 620 px.
								int count = goodsGridViewAdapter.getCount();
								if (count > 0) {
									int rowNum = (int) Math
											.ceil(goodsGridViewAdapter.getCount() / 2d);
									View view = goodsGridViewAdapter.getView(0,
											null, gridViewHotGoods);
									// measure(0, 0) passes UNSPECIFIED specs, so the cell reports
									// its natural height.
									view.measure(0, 0);

									int height = view.getMeasuredHeight() * rowNum
											+ (rowNum - 1)
											* gridViewHotGoods.getVerticalSpacing();
									ViewGroup.LayoutParams vlp = gridViewHotGoods
											.getLayoutParams();
									vlp.height = height;
									gridViewHotGoods.setLayoutParams(vlp);

									gridViewHotGoods
											.setAdapter(goodsGridViewAdapter);
								}
							}
						});
					}

				} catch (Throwable th) {
					// Any failure is turned into a toast text: IOException means the network,
					// JSONException means a malformed server response, anything else is unknown.
					if (th instanceof IOException) {
						errorMsg = "网络错误，无法加载内容";
					} else if (th instanceof JSONException) {
						errorMsg = "服务器响应错误";
					} else {
						errorMsg = "未知错误";
					}

					Log.e(TAG, null, th);
				} finally {
					// Runs whether loading succeeded or failed, so the spinner is always hidden
					// and the panel shown instead of staying on the loading state.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							findViewById(R.id.progess_bar).setVisibility(
									View.GONE);
							findViewById(R.id.root_panel).setVisibility(
									View.VISIBLE);
						}
					});
				}

				// errorMsg may come from the response checks or from the catch block; either way
				// it is shown once as a short toast.
				if (errorMsg != null) {
					final String displayMessage = errorMsg;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(IndexActivity.this, displayMessage,
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		});
	}

	private void initCtrl() {
		rootPanel = (ScrollView) findViewById(R.id.root_panel);
		progressBar = (ProgressBar) findViewById(R.id.progess_bar);

		viewPagerBanners = (ViewPager) findViewById(R.id.vp_top_banner);
		vpIndicator = (LinearLayout) findViewById(R.id.vp_indicator);

		editTextSearch = (EditText) findViewById(R.id.edittext_search);
		// Tapping the search field opens the search history page instead of searching in place.
		editTextSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this,
						SearchHistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		layoutActivities = (LinearLayout) findViewById(R.id.layout_activities);

		gridViewHotGoods = (GridView) findViewById(R.id.gridview_goods);
		// A transparent selector stops the grid from drawing its own press highlight over the
		// cells.
		gridViewHotGoods.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The search icon searches with whatever is typed in editTextSearch.
		btnGoSearch = (ImageView) findViewById(R.id.btn_do_search);
		btnGoSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSearch();
			}
		});

		tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);

		initActionBar();
	}

	/**
	 * Blank or whitespace-only input does nothing; otherwise the trimmed text is passed as the
	 * "KEYWORD" extra.
	 */
	private void goSearch() {
		String text = editTextSearch.getText().toString();
		text = text.trim();
		if (text.isEmpty()) {
			return;
		}

		Intent intent = new Intent(this, GoodsSearchActivity.class);
		intent.putExtra("KEYWORD", text);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public TextView getShopCartCounter() {
		return tvShopcartNum;
	}

	/**
	 * Adds one full-width image per activity, height scaled to a 640:245 ratio of screen width,
	 * with a 2 dp gap above every image but the first. For a 1080 px wide screen: 1080 / 640 * 245
	 * = 413.44, plus 0.5 and truncated gives 413 px.
	 */
	private void initLayoutActivities(IndexPageResponse.Activity[] activities) {
		int size = activities.length;
		int dividerHeight = (int) (PixelUtils.dp2px(this, 2) + 0.5f);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int pixelWidth = dm.widthPixels;
		int pixelHeight = (int) (pixelWidth / 640.0 * 245 + 0.5);

		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, pixelHeight);
			if (i > 0) {
				llp.topMargin = dividerHeight;
			} else {
				llp.topMargin = 0;
			}

			layoutActivities.addView(imageView, llp);

			// Dark background shows while the thumbnail is still loading.
			imageView.setBackgroundColor(Color.parseColor("#333333"));

			IndexPageResponse.Activity activity = activities[i];
			// The action, with the activity name as a property, is stored as a view tag, and the
			// view gets the shared listener.
			StandardAction action = new StandardAction("activity",
					activity.getId());
			action.addProperties("ACTIVITY_NAME", activity.getName());
			imageView.setTag(R.id.tag_action, action);
			imageView.setOnClickListener(standardActionOnClickListener);

			ImageLoader.getInstance().displayImage(activity.getThumbnail(),
					imageView, imageOptions);
		}
	}

	/**
	 * Brings the dot count in line with size: extra dots are removed from the end, missing ones
	 * appended as 12 dp unselected dots with a 4 dp left margin. With 2 dots and size 5, three are
	 * added.
	 */
	private void initViewPageIndicator(int size) {
		int childCnt = vpIndicator.getChildCount();
		if (childCnt > size) {
			for (; childCnt > size; childCnt--) {
				View view = vpIndicator.getChildAt(childCnt - 1);
				vpIndicator.removeView(view);
			}
		} else {
			for (; childCnt < size; childCnt++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				int pixel = (int) (PixelUtils.dp2px(this, 12) + 0.5f);
				int marginPixel = (int) (PixelUtils.dp2px(this, 4) + 0.5f);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						pixel, pixel);
				llp.leftMargin = marginPixel;

				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.selector_white_filled_cycle));
				imageView.setSelected(false);
				vpIndicator.addView(imageView, llp);
			}
		}
		vpIndicator.invalidate();
	}

	/**
	 * Selects exactly the dot at index and clears the others; an index outside the children leaves
	 * every dot unselected.
	 */
	private void setCurrentIndicator(int index) {
		int cnt = vpIndicator.getChildCount();
		for (int i = 0; i < cnt; i++) {
			View view = vpIndicator.getChildAt(i);
			if (index == i) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}

	/**
	 * Marks the home icon selected and the others not, and wires the categories, cart and
	 * user-center entries to their pages.
	 */
	private void initActionBar() {
		findViewById(R.id.ico_index).setSelected(true);

		findViewById(R.id.layout_categories).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IndexActivity.this,
								GoodCategroyActivity.class);
						startActivity(intent);
						IndexActivity.this.overridePendingTransition(
								R.anim.right_in, R.anim.left_out);
					}
				});
		findViewById(R.id.ico_categories).setSelected(false);

		findViewById(R.id.layout_shopcart).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IndexActivity.this,
								ShopCartActivity.class);
						startActivity(intent);
						IndexActivity.this.overridePendingTransition(
								R.anim.right_in, R.anim.left_out);
					}
				});

		findViewById(R.id.layout_usercenter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IndexActivity.this,
								UserCenterActivity.class);
						startActivity(intent);
						IndexActivity.this.overridePendingTransition(
								R.anim.right_in, R.anim.left_out);
					}
				});
		findViewById(R.id.ico_usercenter).setSelected(false);

		final GardaTraApplication application = (GardaTraApplication) getApplication();
		// The cart count is fetched only for a logged-in user; a positive count shows the badge
		// with the number, zero hides it and resets the text to "0", and errors are only logged.
		if (application.isLogined()) {
			runOnDataLoadingThread(new Runnable() {
				@Override
				public void run() {
					try {
						final int count = NetworkUtils.countCart(application);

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
					} catch (Throwable th) {
						Log.e(TAG, null, th);
					}
				}
			});
		}
	}

	/**
	 * Pages one ImageView per advertisement; the view itself is the key object, so
	 * isViewFromObject compares identity and destroyItem removes that view.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private IndexPageResponse.Advertisement[] payLoad;

		ViewPagerAdapter(IndexPageResponse.Advertisement[] payLoad) {
			this.payLoad = payLoad;
		}

		@Override
		public int getCount() {
			return payLoad.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(IndexActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			IndexPageResponse.Advertisement advertisement = payLoad[position];
			ImageLoader.getInstance().displayImage(advertisement.getImage(),
					imageView, imageOptions);

			FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			container.addView(imageView, llp);

			StandardAction action = null;
			// Types 1 to 4 become a StandardAction handled by the shared click listener. Type 5
			// opens SpecialNewsActivity directly with the id as an int extra; other types get no
			// click.
			if (advertisement.getType() == 1) {
				// 商品
				action = new StandardAction("product", advertisement.getTypeId());
			} else if (advertisement.getType() == 2) {
				// 活动
				action = new StandardAction("activity", advertisement
						.getTypeId());
			} else if (advertisement.getType() == 3) {
				// 商品分类
				action = new StandardAction("good_category", advertisement
						.getTypeId());
			} else if (advertisement.getType() == 4) {
				// 产品分类
				action = new StandardAction("category", advertisement
						.getTypeId());
			}else if(advertisement.getType()==5){
				// The id is copied into a final local so the click listener can use it.
				final int newId=advertisement.getTypeId();
          		imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(IndexActivity.this, SpecialNewsActivity.class);
						intent.putExtra("newId", newId);
						IndexActivity.this.startActivity(intent);
						IndexActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						
					}
				});
          		// Type 5 returns here, before the tag and shared listener are set, so its view
          		// keeps only the listener set just above.
          		return imageView;
			} else {
				return imageView;
			}

			// Reached only for types 1 to 4, which always have a non-null action at this point;
			// the ad link goes along as "VISIT_URL".
			action.addProperties("VISIT_URL", advertisement.getLink());
			imageView.setTag(R.id.tag_action, action);
			imageView.setOnClickListener(standardActionOnClickListener);

			return imageView;
		}
	}

	/**
	 * If the installed package info cannot be read, a toast is shown and no server check happens.
	 * Otherwise the dialog appears only when the server's versionCode is higher and it supplies a
	 * download URL: installed 3 and server 4 shows it, server 3 does not.
	 */
	private void checkUpdate() {
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			CURRENT_VERSION_CODE = pi.versionCode;
			CURRENT_VERSION_CODE_NAME = pi.versionName;
		} catch (Exception e) {
			Toast.makeText(this, "获取当前版本号失败.", Toast.LENGTH_SHORT).show();
			return;
		}

		this.runOnDataLoadingThread(new Runnable() {

			@Override
			public void run() {
				try {
					final UpdateVersionResponse version = NetworkUtils
							.checkUpdate();
					if (version != null
							&& CURRENT_VERSION_CODE < version
									.getVersionCode()
							&& version.getDownloadUrl() != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog = new Dialog(IndexActivity.this,
										R.style.dialog_no_border);
								// Must be requested before setContentView, which the branches
								// below call.
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setCanceledOnTouchOutside(false);
								if (version.isForce()) {
									// 强制更新: the back key cannot close it either
									dialog.setCancelable(false);
									dialog.setContentView(R.layout.layout_force_update_panl);
								} else {
									// 选择更新
									dialog.setContentView(R.layout.layout_update_panl);
									dialog.findViewById(R.id.update_cancel)
											.setOnClickListener(
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															dialog.dismiss();
															dialog = null;
														}
													});
								}

								TextView tvVersionCode = (TextView) dialog
										.findViewById(R.id.update_version);
								// Shows the installed version name, not the server's.
								tvVersionCode.setText("版本号: "
										+ CURRENT_VERSION_CODE_NAME);

								TextView tvUpdateLog = (TextView) dialog
										.findViewById(R.id.update_log);
								tvUpdateLog.setText(version.getUpdateLog());

								dialog.findViewById(R.id.update_ok)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// Confirming dismisses the dialog, then starts
														// UpdateService with the download URL under
														// "DOWNLOAD_URL" and tells the user the download has
														// begun.
														dialog.dismiss();
														dialog = null;

														Intent intent = new Intent(
																IndexActivity.this,
																UpdateService.class);
														intent.putExtra(
																"DOWNLOAD_URL",
																version.getDownloadUrl());
														startService(intent);
														Toast
																.makeText(
																		IndexActivity.this,
																		"正在下载最新版本, 请稍后.",
																		Toast.LENGTH_SHORT)
																.show();
													}
												});

								dialog.show();
							}
						});
					}
				} catch (Exception e) {
					// Any failure in the server check only produces a toast on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(IndexActivity.this, "检查更新失败, 请检查网络是否正常.",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Recreated by resetTimer and cancelled and cleared in onStop.
	 */
	private Timer timer;

	/**
	 * Advanced only by the timer; swipes reported to onPageSelected move the dots but do not
	 * change this value.
	 */
	private int currentPagerItemIndex = 0;

	private void resetTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// A daemon timer thread; its task runs off the UI thread, so it posts the page change with
		// runOnUiThread.
		timer = new Timer("Timer", true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showNextAdvertisement();
					}
				});
			}
		}, 5000, 3000);
	}

	/**
	 * The counter is incremented before the null checks, so it still advances while the adapter is
	 * not yet set; once it exceeds the adapter count it is reset to 0.
	 */
	private void showNextAdvertisement() {
		currentPagerItemIndex++;
		if (viewPagerBanners == null || viewPagerBanners.getAdapter() == null) {
			return;
		}

		if (currentPagerItemIndex > viewPagerBanners.getAdapter().getCount()) {
			currentPagerItemIndex = 0;
		}

		viewPagerBanners.setCurrentItem(currentPagerItemIndex);
	}
}
