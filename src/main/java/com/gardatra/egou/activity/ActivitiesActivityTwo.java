/*
 * Shows a promotional activity page. It reads the activity id and name from saved state or the
 * launching intent, then fetches the page's content on a background loading thread. The content
 * fills a ListView whose header holds a banner image and one horizontal category strip, and whose
 * footer holds a second image. A second category strip outside the list takes over once the header
 * scrolls away, so scrolling and category taps keep the list and the selected category in step.
 * When the user is logged in, the cart badge gets a count fetched in the background. Fly-to-cart
 * icons are animated in a transparent full-window overlay, and a count of running animations
 * decides, via the handler, when that overlay is emptied.
 */
package com.gardatra.egou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jaltato.recyclerview.expandable.StickyLayout;
import com.gardatra.egou.R;
import com.gardatra.egou.adatper.ActivityTwoAdapter;
import com.gardatra.egou.adatper.TypeAdapterTwo;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.activity.ActivitysActivityPlusIcoOnClickListener;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.listener.productDetail.ShopCarOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ActivityResponseTwo;
import com.gardatra.egou.util.AnimationUtils;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ActivitiesActivityTwo extends BaseActivity implements
		ShopCartConterAware {
	private final String TAG = "ActivitiesActivity";
	private Boolean go = true;
	/**
	 * Zero means no activity was given; loadContents fetches nothing unless this is greater than
	 * zero.
	 */
	private int ACTIVITY_ID;
	private String ACTIVITY_NAME;
	private FrameLayout animation_viewGroup;
	private ImageView ivHeader;
	private ImageView ivFooter;
	private ProgressBar progressBar;
	private TextView tvShopcartNum;
	private RecyclerView typeRecyclerView;
	/**
	 * Groups returned by the server, set on the loading thread; each group is one row of the list
	 * adapter.
	 */
	ActivityResponseTwo.GoodsListBean[] goods_list;
	private RecyclerView typeRecyclerViewTwo;
	private GoogleApiClient client;
	private TypeAdapterTwo typeAdapter;
	ListView listView;
	/**
	 * Last scroll state reported by the list's scroll listener.
	 */
	int myState;
	int myHeight;
	private StickyLayout stickyLayout;
	private StandardActionOnClickListener actionOnClickListener;

	/**
	 * Duration in milliseconds shared by the rotate, scale and translate parts of each fly-to-cart
	 * animation.
	 */
	private int AnimationDuration = 1000;
	/**
	 * Number of fly-to-cart animations that have started and not yet ended; the overlay is cleared
	 * only when this falls back to zero.
	 */
	private int number = 0;
	/**
	 * Set to true when every animation has ended and a clear of the overlay is pending; the
	 * handler sets it back to false after clearing.
	 */
	private boolean isClean = false;
	/**
	 * Built without a looper argument during activity construction, so messages are handled on the
	 * main thread; message 0 empties the animation overlay.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// A failure while clearing is ignored, and the pending flag is still reset.
					animation_viewGroup.removeAllViews();
				} catch (Exception e) {
				}
				isClean = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_three);

		// Saved state is tried first; getInt returns 0 for a missing key, so the intent is used
		// whenever no nonzero id was restored.
		if (savedInstanceState != null) {
			ACTIVITY_ID = savedInstanceState.getInt("ACTIVITY_ID");
			ACTIVITY_NAME = savedInstanceState.getString("ACTIVITY_NAME");
		}
		if (ACTIVITY_ID == 0) {
			Intent intent = getIntent();
			ACTIVITY_ID = intent.getIntExtra("ACTIVITY_ID", 0);
			ACTIVITY_NAME = intent.getStringExtra("ACTIVITY_NAME");

		}

		// Created before loadContents because the list adapter built on the loading thread
		// receives this listener.
		actionOnClickListener = new StandardActionOnClickListener(this);

		setTitle(ACTIVITY_NAME);
		// initCtrl must run before loadContents, whose UI step uses the list, the header and
		// footer images and both strips; the overlay is added to the decor view last, so it is
		// drawn above the content.
		initCtrl();
		initBackBtn();
		loadContents();
		initShopCart();
		animation_viewGroup = createAnimLayout();

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

	private void initCtrl() {
		progressBar = (ProgressBar) findViewById(R.id.progess_bar);
		ivHeader = (ImageView) findViewById(R.id.head_image);
		ivFooter = (ImageView) findViewById(R.id.footer_image);
		tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);

		View headerView = LayoutInflater.from(this).inflate(R.layout.zz_head, null);
		// The header and footer lookups replace the earlier ones, so the loaded images go into the
		// list's own header and footer views.
		ivHeader = (ImageView) headerView.findViewById(R.id.head_image);
		typeRecyclerViewTwo = (RecyclerView) headerView.findViewById(R.id.typeRecyclerViewTwo);
		typeRecyclerView = (RecyclerView) findViewById(R.id.typeRecyclerView);

		listView = (ListView) findViewById(R.id.list);
		// Header and footer are added here, before loadContents sets the adapter, which older
		// platform versions require; the header also shifts every group's list position up by one.
		listView.addHeaderView(headerView);

		View bottomView = LayoutInflater.from(this).inflate(R.layout.zz_foot, null);
		ivFooter = (ImageView) bottomView.findViewById(R.id.footer_image);
		listView.addFooterView(bottomView);

	}

	private void initShopCart() {
		findViewById(R.id.layout_shopcart).setOnClickListener(
				new ShopCarOnClickListener(this));
		tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);
		final GardaTraApplication application = (GardaTraApplication) getApplication();
		// Nothing is fetched for a guest, so the badge keeps its layout state; the count is read
		// on the loading thread and shown on the UI thread.
		if (application.isLogined()) {
			runOnDataLoadingThread(new Runnable() {

				@Override
				public void run() {
					try {
						final int count = NetworkUtils
								.countCart(application);
						// A positive count shows the number; zero or less writes 0 and hides the
						// badge. An exception is only logged and leaves the badge unchanged.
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

					} catch (Throwable tr) {
						Log.e(TAG, null, tr);
					}
				}
			});
		}
	}

	private void loadContents() {
		if (ACTIVITY_ID > 0) {
			runOnDataLoadingThread(new Runnable() {

				public void run() {
					try {
						GardaTraApplication application = (GardaTraApplication) getApplication();
					ActivityResponseTwo tryResponse = NetworkUtils
							.getActivityTwo(application, ACTIVITY_ID);
					// A null result is retried once; if the retry is also null, nothing is shown
					// and the progress bar stays visible.
					if(tryResponse == null){
						tryResponse = NetworkUtils.getActivityTwo(application, ACTIVITY_ID);
					}
					else if (tryResponse.needLogin()) {
						application.logout();
						tryResponse = NetworkUtils.getActivityTwo(
								application, ACTIVITY_ID);
					}
					final ActivityResponseTwo response = tryResponse;
							if (response != null) {
						// A response that is not ok shows nothing and leaves the progress bar
						// visible.
						if (!response.isOk()) {
							response.getMessage();
						} else {
							System.out.println("正确取到内容了");
							
							final ActivityResponseTwo.InfoBean info = response
										.getInfo();
								final List<String> names = response.getName();
							goods_list = response
										.getGoods_list();
									
									for (int i = 0; i < names.size(); i++) {
										System.out.println(names.get(i) + "name");
									}
									for (int i = 0; i < goods_list.length; i++) {
										ActivityResponseTwo.GoodsListBean good = goods_list[i];
										ActivityResponseTwo.ShopBean[] shops = good.getShop();
										System.out.println(good.getName() + "分组的名字");
										for (int j = 0; j < shops.length; j++) {
											 ActivityResponseTwo.ShopBean shop = shops[j];
											 System.out.println(shop.getGoods_name() + "单品的名字");
										}
									}
									 // The adapter is built on the loading thread but attached
									 // only inside the UI runnable below.
									 final ActivityTwoAdapter adapter = new ActivityTwoAdapter(
											 dataLoadHandler,
											 goods_list,
											 imageOptions,
											 ActivitiesActivityTwo.this,
											 actionOnClickListener);
									 // Tapping an item's add icon flies the icon from its screen
									 // position toward the cart badge through AnimationUtils.
									 adapter.SetOnSetHolderClickListener(new ActivitysActivityPlusIcoOnClickListener.HolderClickListener() {

				                            @Override
				                            public void onHolderClick(Drawable icon, int[] start_location) {
				                                AnimationUtils au = new AnimationUtils(ActivitiesActivityTwo.this, tvShopcartNum, dataLoadHandler);
				                                au.doAnim(icon, start_location);
				                            }
				                        });

							runOnUiThread(new Runnable() {
								public void run() {
									progressBar.setVisibility(View.GONE);
									ImageLoader.getInstance().displayImage(
											info.getHeader(), ivHeader,
											imageOptions);
									ImageLoader.getInstance().displayImage(
											info.getFooter(), ivFooter,
											imageOptions);
											listView.setAdapter(adapter);
										// Both strips share one TypeAdapterTwo, so a selected
										// category shows the same in either strip.
										typeRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL));
										typeAdapter = new TypeAdapterTwo(ActivitiesActivityTwo.this, names);
										typeRecyclerView.setAdapter(typeAdapter);
										typeRecyclerViewTwo.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL));
										typeRecyclerViewTwo.setAdapter(typeAdapter);
											// Position 0 is the header. Once it scrolls off, the
											// outer strip replaces the header's strip and selects
											// group firstVisibleItem - 1; for example,
											// firstVisibleItem 3 selects and scrolls to group 2.
											// While the header is visible, the header strip is
											// scrolled back to its start and the selection is left
											// as it was.
											listView.setOnScrollListener(new AbsListView.OnScrollListener() {
												private int totalDy = 0;

					                            @Override
					                            public void onScrollStateChanged(AbsListView view, int scrollState) {
					                            	myState = scrollState;
					                               
					                            }

					                            @Override
					                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					                            	if(firstVisibleItem > 0){
					                            		typeRecyclerView.setVisibility(View.VISIBLE);
					                            		typeRecyclerViewTwo.setVisibility(View.GONE);
					                            		typeAdapter.selectTypeId = firstVisibleItem -1;
														// Called on every scroll callback while the header
														// is off screen, so the strip is redrawn
														// continuously during scrolling.
														typeAdapter.notifyDataSetChanged();
														typeRecyclerView.smoothScrollToPosition(firstVisibleItem -1);
					                            	}
					                            	else {
					                            		typeRecyclerView.setVisibility(View.GONE);
					                            		typeRecyclerViewTwo.setVisibility(View.VISIBLE);
					                            		typeRecyclerViewTwo.smoothScrollToPosition(0);
					                            	}
					                            }
					                         
					                        });
								}
							});
						}
					}
					} catch (Throwable tr) {
						Log.e(TAG, null, tr);
						if (tr instanceof IOException
								|| tr instanceof JSONException) {
						}
					}
				}
			});
		}
		
	}
	/**
	 * 点击事件啊 typeRecyclerView
	 */
	public void onTypeClicked(int position) {
		System.out.println("activityTwo Onclick" + position);
	
		// Adds one to skip the list header, so category 0 jumps to list position 1, the first
		// group row.
		listView.setSelection(position+1);
	}

	/**
	 * Returns position when it lies in 0 to goods_list.length - 1, otherwise 0; for example, with
	 * 4 groups, 2 gives 2 and 7 gives 0. goods_list must already be loaded.
	 */
	private int getSelectedPosition(int position) {
		int myposition = 0;
		for (int i = 0; i < goods_list.length; i++) {
			if(i == position){
				myposition = i;
				break;
			}
		}
		System.out.println(myposition+"myposition--------------");
		return myposition;
	}

	/**
	 * Java picks this String overload for the call in onCreate, so the name goes into the layout's
	 * title view rather than the window title.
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
		return this.tvShopcartNum;
	}
	
	
	private void doAnim(Drawable drawable, int[] start_location) {
        // With no clear pending, the icon is simply animated. Otherwise the overlay is emptied
        // first and isClean is then left true by the finally block.
        if (!isClean) {
            setAnim(drawable, start_location);
        } else {
            try {
                animation_viewGroup.removeAllViews();
                isClean = false;
                setAnim(drawable, start_location);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = true;
            }
        }
    }

    /**
     * Full-window and transparent on the decor view, so overlay margins line up with window
     * coordinates from getLocationInWindow.
     */
    private FrameLayout createAnimLayout() {
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * The view is added first and then given a 90 dp square size, with left and top margins set to
     * the start location and 5 px padding on each side.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(this, 90),
                dip2px(this, 90));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);
        return view;
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.0, 90 dp gives
        // 180.5 and then 180, and at 1.5 it gives 135.5 and then 135.
        return (int) (dpValue * scale + 0.5f);
    }

    private void setAnim(Drawable drawable, int[] start_location) {
        // Shrinks from 1.5 times size to nothing, about a point 10 percent in from the view's
        // top-left; fill-after keeps the icon invisible until the overlay is cleared.
        Animation mScaleAnimation = new ScaleAnimation(1.5f, 0f, 1.5f, 0f, Animation.RELATIVE_TO_SELF,
                0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        mScaleAnimation.setDuration(AnimationDuration);
        mScaleAnimation.setFillAfter(true);

        ImageView iview = new ImageView(this);
        iview.setImageDrawable(drawable);
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        view.setAlpha(0.6f);

        int[] end_location = new int[2];// 这里它的终点设置为我们购物车的图标
        tvShopcartNum.getLocationInWindow(end_location);
        int endX = end_location[0];
        // The horizontal move is the badge's window x, and the vertical move is the badge's y
        // minus the start y; with a start of (100, 800) and a badge at (600, 1700), the icon moves
        // 600 right and 900 down.
        int endY = end_location[1] - start_location[1];

        Animation mTranslateAnimation = new TranslateAnimation(0f, endX, 0f, endY);

        Animation mRotateAnimation = new RotateAnimation(0, 180,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f
        );
        mRotateAnimation.setDuration(AnimationDuration);
        mTranslateAnimation.setDuration(AnimationDuration);

        // Passing true makes all three animations share one interpolator; they run together for
        // the same duration.
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(true);

        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);



        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                number++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                number--;
                // The last animation to end marks a clear as pending and posts message 0, so the
                // overlay is emptied on the main thread after this callback returns.
                if (number == 0) {
                    isClean = true;
                    myHandler.sendEmptyMessage(0);
                }
            }

        });

        view.startAnimation(mAnimationSet);

    }

    @Override
    public void onLowMemory() {
        // The overlay is emptied at once; isClean is true only while clearing and ends false.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();
    }
}
