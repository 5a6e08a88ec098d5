/*
 * Builds the home screen: a banner pager with dot indicators, a grid of function keys, a list of
 * topics and a grid of hot goods, all filled from one index-page response. onCreateView finds the
 * views, then loadIndexContents fetches the response through NetworkUtils and posts the adapter
 * setup to the UI thread. Whether the load succeeds or fails, it also hides the progress bar and
 * reveals the pull-to-refresh container. A timer started in onStart and cancelled in onDestroy
 * moves the banner forward, and the page-change listener maps pager positions onto dots through
 * the ad array length. Scrolling fades the shared header bar in over the banner's height, and a
 * pull-down clears the cached response and loads everything again.
 */
package com.gardatra.egou.fragment.rootfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.SearchHistoryActivity;
import com.gardatra.egou.adatper.index.Ad_ViewPagerAdapter;
import com.gardatra.egou.adatper.index.FunctionKeyAdapter;
import com.gardatra.egou.adatper.index.HotAdapter;
import com.gardatra.egou.adatper.index.TopicAdapter;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.SkipOnClickListner;
import com.gardatra.egou.listener.fragment.FragmentPlusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.listener.tabHost.LiuTengListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.IndexPageResponseTwo;
import com.gardatra.egou.shixian.PullToRefreshView;
import com.gardatra.egou.util.AnimationUtils;
import com.gardatra.egou.util.PixelUtils;
import com.gardatra.egou.view.CostomFragmentTabHost;
import com.gardatra.egou.view.GradationScrollView;
import com.gardatra.egou.view.MyGridView;
import com.gardatra.egou.view.MyListView;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import de.greenrobot.event.EventBus;

/**
 * 首页
 */
public class IndexFragment extends BaseFragment implements ShopCartConterAware,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener{
    private static final String TAG = "IndexFragment";
    private ViewPager vpBanners;					// Banner
    private LinearLayout vpIndicator;               // ViewPager滚动指示器
    private Ad_ViewPagerAdapter vpAdapter;

    private View view;
    private PullToRefreshView pullToRefreshView;
	private ProgressBar progressBar;				// 加载进度条
    /**
     * Cached between loads: loadIndexContents fetches only when this is null or the server asks
     * for login, which is why onHeaderRefresh clears it to force a new request.
     */
    private IndexPageResponseTwo response;                    //返回的响应
    /**
     * Kept as a field because the page-change listener reads its length for the modulo that maps
     * pager positions to indicator dots.
     */
    private IndexPageResponseTwo.AdListBean[] ad_array;

    private MyGridView gridViewHotGoods;
    private GridView functionKey;
    private MyListView topic;
    private GardaTraApplication application;
    private FragmentStandardActionOnClickListener standardActionOnClickListener;

    private Timer timer;                            //计时器
    /**
     * Static and public, so it is shared by every instance of the class; the scroll listener
     * recolours it and onHeaderRefresh hides it while the refresh header shows.
     */
    public static LinearLayout headerBar;
    /**
     * Banner height in pixels, set once the banner has been laid out; the header fade runs from
     * scroll position 0 up to this value.
     */
    private float height;
    private GradationScrollView gradationScrollView;
    private ImageView go_top;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_index_two,null);
        // Views are looked up and listeners attached before loading starts, because the load
        // results are written into these views.
        initCtrl();
        loadIndexContents();
        standardActionOnClickListener = new FragmentStandardActionOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 定时轮播
        resetTimer();
    }
    /**
     * Cancels any running timer first, so repeated onStart calls leave only one timer ticking.
     */
    private void resetTimer(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        // A daemon timer, so it does not keep the process alive; the first tick comes after 5000
        // ms, then one every 3000 ms.
        timer = new Timer("Timer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, but the ViewPager may only be changed
                // on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showNextAdvertisement();
                    }
                });
            }
        }, 5000, 3000);
    }

	@Override
	public void onResume() {
		super.onResume();
        // A new listener is set on every resume, so the tab host holds the one from the fragment
        // shown last.
        LiuTengListener liuTengListener = new LiuTengListener() {
            @Override
            public void liuTeng() {
                System.out.println("我是首页");
            }
        };

        // Assumes the host activity is MainActivity; any other host throws ClassCastException
        // here.
        CostomFragmentTabHost tabHost = ((MainActivity)getActivity()).getTabHost();
        tabHost.setLiuTeng(liuTengListener);

		// Paired with onPageEnd in onPause under the same page name, so the statistics service can
		// time each visit.
		StatService.onPageStart(getActivity(), "首页");
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "首页");
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner ticks once the fragment is destroyed; a later onStart would create a
        // fresh timer.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }
    /** 初始化控件 */
    private void initCtrl() {
        headerBar=(LinearLayout)view.findViewById(R.id.layout_header_bar);
        pullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        // Hidden until the first load ends; the finally block of loadIndexContents shows it again
        // and hides the progress bar.
        pullToRefreshView.setVisibility(View.GONE);
        gradationScrollView=(GradationScrollView)view.findViewById(R.id.gradation_scroll_view);

        ImageView btnGoSearch = (ImageView)view.findViewById(R.id.btn_do_search);
        btnGoSearch.setOnClickListener(new SkipOnClickListner(getActivity(), SearchHistoryActivity.class));

        vpBanners = (ViewPager)view.findViewById(R.id.vp_top_banner);
        vpIndicator = (LinearLayout)view.findViewById(R.id.vp_indicator);
        functionKey = (GridView)view.findViewById(R.id.function_key);
        topic = (MyListView)view.findViewById(R.id.topic);
        gridViewHotGoods = (MyGridView)view.findViewById(R.id.gridview_goods);
        // A transparent selector removes the default pressed highlight from the hot goods cells.
        gridViewHotGoods.setSelector(new ColorDrawable(Color.TRANSPARENT));


        progressBar = (ProgressBar)view.findViewById(R.id.progess_bar);
        progressBar.setVisibility(View.VISIBLE);

        //回到顶部
        go_top=(ImageView)view.findViewById(R.id.go_top);
        // Scrolls smoothly to the top and hides itself; the scroll listener shows it again once
        // the scroll reaches 800 px or more.
        go_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gradationScrollView.smoothScrollTo(0,0);
                go_top.setVisibility(View.GONE);
            }
        });
    }

    /**加载首页所有数据*/
    private void loadIndexContents() {
        // Loading runs off the UI thread; every view update that must happen on the UI thread goes
        // through runOnUiThread. The activity is taken here, on the UI thread: the loading thread
        // may still run after the fragment is detached, when getActivity() gives null.
        final Activity activity = getActivity();
        runOnDataLoadingThread(new Runnable() {

            @Override
            public void run() {

                String errorMsg = null;
                try {
                    // Fetches only when nothing is cached; application is assigned only here, so
                    // otherwise the value from an earlier load is used.
                    if(response == null){
                        application = (GardaTraApplication)activity.getApplication();
                        response = NetworkUtils.loadIndexPageTwo(application);
                    }
                    // A null result gets exactly one more attempt; a response that asks for login
                    // causes a logout and then a fresh request in the logged-out state.
                    if(response == null){
                        response = NetworkUtils.loadIndexPageTwo(application);
                    }else if(response.needLogin()){
                        application.logout();
                        response = NetworkUtils.loadIndexPageTwo(application);
                    }

                    // Only one error message is kept: no response, then a status that is not ok.
                    // The sections are filled only when the ad list has at least one entry; with
                    // an empty or missing ad list nothing is filled and no message is shown.
                    if (response == null) {
                        errorMsg = "网络错误，无内容返回";
                    } else if (!response.isOk()) {
                        errorMsg = response.getMessage();
                    }else if(response.getAd_list()!=null&&response.getAd_list().length > 0){
                        ad_array = response.getAd_list();
                        // The arrays are read here on the loading thread and handed as finals to
                        // the UI runnable.
                        final IndexPageResponseTwo.FkBean[] fk_array = response.getFk();
                        final IndexPageResponseTwo.TopicBean[] topic_array = response.getTopic();
                        final List<IndexPageResponseTwo.GoodsListBean> gd_list = response.getGoods_list();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                        System.out.println(response.getGg().getHtml());
                        System.out.println(response.getGg().getType());
                        // A gg type of 1 shows its html text in a dialog before the sections are
                        // built.
                        if(response.getGg().getType()==1) {
                            initPop();
                        }

                        // 热门推荐图片部分
                        if (ad_array != null) {
                            // 使用ViewPager 实现图片自动翻页
                            vpAdapter = new Ad_ViewPagerAdapter(ad_array,imageOptions,
                                    standardActionOnClickListener,
                                    IndexFragment.this);
                            vpBanners.setAdapter(vpAdapter);
                            // Starts in the middle of the adapter's range; with a count of 1000
                            // the pager opens at item 500, leaving room to swipe either way.
                            vpBanners.setCurrentItem(vpBanners.getAdapter().getCount() / 2);
                            vpBanners.addOnPageChangeListener(new MyViewPagerAdapter());
                            // The dots follow the number of ads, not the adapter count.
                            initViewPageIndicator(ad_array.length);
                        }
                        // 功能按钮部分
                        if(fk_array != null){
                            FunctionKeyAdapter functionGridAdapter = new FunctionKeyAdapter(fk_array,imageOptions,
                                    IndexFragment.this,standardActionOnClickListener);
                            functionKey.setAdapter(functionGridAdapter);
                        }


                        // Hooks the header fade to the scroll view once the banner has a measured
                        // height.
                        initListeners();

                        System.out.println((topic_array != null ? topic_array.length : 0) + "首页的专题的长度");

                        // 最热活动部分
                        if(topic_array != null){
                            // A pull-down refresh replaces the adapters: the grids' old ones leave the event bus.
                            for (int i = 0; i < topic.getChildCount(); i++) {
                                EventBus.getDefault().unregister(((MyGridView) topic.getChildAt(i).findViewById(R.id.gridview)).getAdapter());
                            }
                            TopicAdapter tpAdapter = new TopicAdapter(dataLoadHandler,topic_array,imageOptions,
                                    IndexFragment.this,standardActionOnClickListener);
                            // 向右下角的动画
                            tpAdapter.SetOnSetHolderClickListener(new FragmentPlusIcoOnClickListener.HolderClickListener() {
                                @Override
                                public void onHolderClick(Drawable drawable, int[] start_location) {
                                    // The plus-icon drawable is animated from the tapped cell's
                                    // screen location towards tvShopcartNum, the same counter
                                    // getShopCartCounter returns.
                                    AnimationUtils au = new AnimationUtils(getActivity(),tvShopcartNum,dataLoadHandler);
                                    au.doAnim(drawable,start_location);
                                }
                            });
                            topic.setAdapter(tpAdapter);

                        }
                        // 热销商品部分
                        if(gd_list != null){
                            HotAdapter hotAdapter = new HotAdapter(dataLoadHandler,gd_list,imageOptions,
                                    standardActionOnClickListener,IndexFragment.this);
                            // 向右下角的动画
                            hotAdapter.SetOnSetHolderClickListener(new FragmentPlusIcoOnClickListener.HolderClickListener() {
                                @Override
                                public void onHolderClick(Drawable drawable, int[] start_location) {
                                    AnimationUtils au = new AnimationUtils(getActivity(),tvShopcartNum,dataLoadHandler);
                                    au.doAnim(drawable,start_location);
                                }
                            });
                            // The previous hot goods adapter is taken off the event bus before it
                            // is replaced, so the old one stops getting events.
                            if (gridViewHotGoods.getAdapter() != null) {
                                EventBus.getDefault().unregister(gridViewHotGoods.getAdapter());
                            }
                            gridViewHotGoods.setAdapter(hotAdapter);
                        }
                            }
                        });

                    }
                }catch (Throwable t) {
                    // Any failure, runtime errors included, becomes one of three messages, and the
                    // stack trace goes to the log.
                    if (t instanceof IOException) {
                        errorMsg = "网络错误，无法加载内容";
                    } else if (t instanceof JSONException) {
                        errorMsg = "服务器响应错误";
                    } else {
                        errorMsg = "未知错误";
                    }
                    Log.e(TAG, null, t);
                } finally {
                    // Runs on success and on failure alike, so the spinner is taken down and the
                    // content revealed either way.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭进度条
                            progressBar.setVisibility(View.GONE);
                            //当图片加载完毕后，数据出来，显示下拉刷新控件
                            pullToRefreshView.setVisibility(View.VISIBLE);
                        }
                    });

                }

                // Posted after the finally block's runnable, so the toast appears after the
                // progress bar has been hidden.
                if (errorMsg != null) {
                    final String displayMessage = errorMsg;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity, displayMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
}
    /**
     * Shows the gg html as the dialog's message; the only button dismisses it. Builds a dialog, so
     * it must be called on the UI thread, as the load runnable does.
     */
    public void initPop(){
        new AlertDialog.Builder(getActivity())
                .setTitle("小蜗提示")
                .setMessage(response.getGg().getHtml())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    // 定时器切换下一条广告
    private void showNextAdvertisement(){
        // Moves one page forward; the page-change listener then selects the matching dot through
        // the modulo.
        int current = vpBanners.getCurrentItem();
        vpBanners.setCurrentItem(current+1);
    }

    /**
     * 初始化图片下方的指示器
     *
     * @param size 指示器数量
     */

    private void initViewPageIndicator(int size){
        // Brings the dot count to size: extra dots are removed from the end, missing ones
        // appended. With 5 dots and size 3, children 4 then 3 are removed; with 2 dots and size 4,
        // two are added.
        int childCnt = vpIndicator.getChildCount();
        if(childCnt > size){
            for(int i=childCnt;i>size;i--){
                View view = vpIndicator.getChildAt(i-1);
                vpIndicator.removeView(view);
            }
        }else{
            for(int i=childCnt;i<size;i++){
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // 调用dp2px函数转换
                int pixel = (int) (PixelUtils.dp2px(getActivity(), 12) + 0.5f);
                int marginPixel=(int)(PixelUtils.dp2px(getActivity(), 4)+0.5f);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(pixel,pixel);
                llp.leftMargin=marginPixel;
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.selector_white_filled_cycle));
                // New dots start unselected; setCurrentIndicator marks one when a page is
                // selected.
                imageView.setSelected(false);
                vpIndicator.addView(imageView,llp);
            }
        }
        vpIndicator.invalidate();

    }

    /**
     * 设置选中的indicator
     *
     * @param i 选中的位置
     */
    private void setCurrentIndicator(int i){
        // Selects only the dot at i and clears the rest; an i outside the child range leaves every
        // dot unselected.
        int cnt = vpIndicator.getChildCount();
        for(int idx=0;idx<cnt;idx++){
            View view = vpIndicator.getChildAt(idx);
            if(i == idx){
                view.setSelected(true);
            }else{
                view.setSelected(false);
            }
        }

    }
    /**
     * Despite its name, this is a page-change listener; only page selection is handled.
     */
    class MyViewPagerAdapter implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Folds the pager position onto the ads: position 500 with 3 ads gives 500 % 3 = 2, so
            // the third dot is selected.
            setCurrentIndicator(position % ad_array.length);
        }
    }
    @Override
    public TextView getShopCartCounter() {
        return tvShopcartNum;
    }

    @Override
    public void onLowMemory() {
        // The isClean flag is raised while the shared animation layer is emptied. The catch
        // ensures an exception while clearing cannot skip lowering it again.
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
     * 监听
     */
    private void initListeners() {
        // The height is read in a layout callback because before the first layout getHeight
        // returns 0.
        ViewTreeObserver vto = vpBanners.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                /**
                 * 获取需要渐变的布局高度
                 */
                height = vpBanners.getHeight();
                gradationScrollView.setScrollViewListener(new GradationScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {

                        //设置头部颜色渐变
                        if (y <= 0) {   //设置标题栏背景为透明
                            // At the very top the bar is fully transparent and its logo and search
                            // field are hidden, so the banner shows through.
                            headerBar.setBackgroundColor(Color.argb(0, 248, 248, 248));
                            ImageView logo = (ImageView) headerBar.findViewById(R.id.logo_ico);
                            TextView edit = (TextView) headerBar.findViewById(R.id.edittext_search);
                            logo.setVisibility(View.INVISIBLE);
                            edit.setVisibility(View.INVISIBLE);
                        } else if (y > 0 && y <= height) { //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变
                            // Alpha grows linearly with the scroll: with a 400 px banner and y =
                            // 100, scale is 0.25 and alpha 63.75, cast to 63.
                            float scale = (float) y / height;
                            float alpha = 255 * scale;
                            headerBar.setBackgroundColor(Color.argb((int) alpha, 248, 248, 248));
                            ImageView logo = (ImageView) headerBar.findViewById(R.id.logo_ico);
                            TextView edit = (TextView) headerBar.findViewById(R.id.edittext_search);
                            logo.setVisibility(View.INVISIBLE);
                            edit.setVisibility(View.INVISIBLE);
                        } else {    //滑动到banner下面设置普通颜色
                            // Past the banner the bar is opaque and the logo and search field
                            // become visible.
                            headerBar.setBackgroundColor(Color.argb(255, 248, 248, 248));
                            ImageView logo = (ImageView) headerBar.findViewById(R.id.logo_ico);
                            TextView edit = (TextView) headerBar.findViewById(R.id.edittext_search);
                            logo.setVisibility(View.VISIBLE);
                            edit.setVisibility(View.VISIBLE);
                        }

                        //设置回到顶部的按钮的显示和隐藏
                        if (y>=800){
                            go_top.setVisibility(View.VISIBLE);
                        }else {
                            go_top.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pulling up fetches nothing more; the footer is only closed after 1000 ms.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The page is loaded again from the server. The header bar is hidden while the refresh
        // header shows; after 1000 ms it shows again and the refresh is marked complete with the
        // local time.
        response = null;
        loadIndexContents();
        headerBar.setVisibility(View.GONE);
        pullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                System.out.print("我在indexFragment中开始刷新了");
                headerBar.setVisibility(View.VISIBLE);

                // The completion label carries the device's current time in the default locale's
                // format.
                pullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
            }
        }, 1000);
    }
}
