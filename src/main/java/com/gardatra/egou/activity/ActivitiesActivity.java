/*
 * Shows the goods list of one activity record chosen by ACTIVITY_ID. The id comes from the saved
 * state or, failing that, from the launch intent. A background task fetches the record's info and
 * entries, and each view change is posted back with runOnUiThread into an ActivityAdapter that
 * shares one StandardActionOnClickListener. A plus-icon tap in a row reports its drawable and
 * screen position, and AnimationUtils animates it towards the cart badge. The badge count is
 * fetched separately, only for logged-in users, and exposed through getShopCartCounter. myHandler,
 * on message 0, and onLowMemory both clear the animation view group that AnimationUtils holds
 * statically.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.R;
import com.gardatra.egou.adatper.ActivityAdapter;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.activity.ActivitysPlusIcoOnClickListener;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.listener.productDetail.ShopCarOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ActivityResponse;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.util.AnimationUtils;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class ActivitiesActivity extends BaseActivity implements ShopCartConterAware{
    private final String TAG = "ActivitiesActivity";

    private ListView listView;
    private ProgressBar progressBar;
    private ImageView ivHeader;
    private ImageView ivFooter;
    private TextView title;
    private FloatingActionButton fab;
    private TextView tvShopcartNum;

    private StandardActionOnClickListener actionOnClickListener;
    /**
     * 0 means no id was found; loadContents then loads nothing.
     */
    private int ACTIVITY_ID;
    private String ACTIVITY_NAME;
    private ActivityAdapter myAdapter;
    /**
     * Assigned on the loading thread just before posting the runnable that builds the adapter from
     * it; Arrays.asList gives a fixed-size list backed by the entries array.
     */
    private List<GoodsEntry> dataList;
    /**
     * Bound to the thread that creates the activity. animation_viewGroup is static in
     * AnimationUtils, so clearing it is not limited to this screen.
     */
    private Handler myHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    try {
                        // Any exception, such as a null animation_viewGroup, is swallowed so that
                        // isClean is still reset.
                        AnimationUtils.animation_viewGroup.removeAllViews();
                    }catch (Exception e){
                        // do nothing
                    }
                    AnimationUtils.isClean=false;
                    break;
            }
        }
    };

    private View head, foot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);

        // Saved state is checked first so a recreated screen keeps its id; getInt returns 0 when
        // the key is absent.
        if(savedInstanceState != null) {
            this.ACTIVITY_ID = savedInstanceState.getInt("ACTIVITY_ID");
            this.ACTIVITY_NAME = savedInstanceState.getString("ACTIVITY_NAME");
        }
        // nothing restored: fall back to the intent extras
        if(this.ACTIVITY_ID == 0) {
            Intent intent = this.getIntent();
            // 0 is also the default when the extra is missing, which leaves loadContents with
            // nothing to do.
            this.ACTIVITY_ID = intent.getIntExtra("ACTIVITY_ID",0);
            this.ACTIVITY_NAME = intent.getStringExtra("ACTIVITY_NAME");
        }
        // One instance is shared by every row of the adapter built after loading.
        actionOnClickListener = new StandardActionOnClickListener(this);

        // initCtrl must run first, because initShopCart and loadContents use the views it looks
        // up.
        initCtrl();
        initBackBtn();
        initShopCart();

        loadContents();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void initCtrl() {
        title = (TextView)findViewById(R.id.title);
        progressBar = (ProgressBar)findViewById(R.id.progess_bar);
        ivHeader = (ImageView) findViewById(R.id.head_image);
        listView = (ListView) findViewById(R.id.itemListView);
        ivFooter = (ImageView) findViewById(R.id.footer_image);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);

    }

    private void initShopCart(){
        fab.setOnClickListener(new ShopCarOnClickListener(this));
        final GardaTraApplication application = (GardaTraApplication)getApplication();
        // Logged-out users trigger no request, and the badge stays as the layout defines it.
        if(application.isLogined()) {
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The network call runs on the loading thread, and results are posted back
                        // because views may only be changed on the UI thread.
                        final int count = NetworkUtils.countCart(application);
                        // For example, a count of 3 shows a visible badge reading 3.
                        if(count > 0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvShopcartNum.setText(String.valueOf(count));
                                    tvShopcartNum.setVisibility(View.VISIBLE);
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvShopcartNum.setText("0");
                                    // A count of zero or below hides the badge and
                                    // resets it to "0".
                                    tvShopcartNum.setVisibility(View.GONE);
                                }
                            });
                        }
                    }catch(Throwable ex){
                        // A failure is only logged and leaves the badge unchanged.
                        Log.e(TAG, null, ex);
                    }
                }


            });

        }
    }

    @Override
    public TextView getShopCartCounter(){
        return this.tvShopcartNum;
    }

    private void loadContents() {
        // An id of 0 or below skips loading entirely, so the progress bar stays visible.
        if (this.ACTIVITY_ID > 0) {
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GardaTraApplication application = (GardaTraApplication) getApplication();
                        ActivityResponse tryResponse = NetworkUtils.getActivity(application, ACTIVITY_ID);
                        // A null first response gets one more try, and a needLogin reply logs the
                        // user out and then retries once; a second failure is not retried.
                        if (tryResponse == null) {
                            tryResponse = NetworkUtils.getActivity(application, ACTIVITY_ID);
                        } else if (tryResponse.needLogin()) {
                            application.logout();
                            tryResponse = NetworkUtils.getActivity(application, ACTIVITY_ID);
                        }
                        // A still-null or not-OK response changes no views, so the progress bar
                        // stays shown and the list empty.
                        if (tryResponse == null) {

                        } else if (!tryResponse.isOk()) {
                            tryResponse.getMessage();
                        } else {
                            final ActivityResponse response = tryResponse;
                            final GoodsEntry[] entries = response.getEntries();
                            dataList = Arrays.asList(entries);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    // The title comes from the fetched info, not from
                                    // ACTIVITY_NAME.
                                    title.setText(response.getInfo().getName());
                                    // Header and footer images load asynchronously with the shared
                                    // imageOptions.
                                    ImageLoader.getInstance().displayImage(response.getInfo().getHeader(), ivHeader, imageOptions);
                                    ImageLoader.getInstance().displayImage(response.getInfo().getFooter(), ivFooter, imageOptions);
                                    myAdapter = new ActivityAdapter(actionOnClickListener, dataList,
                                            ActivitiesActivity.this);
                                    // Each plus-icon tap passes the icon drawable and its start
                                    // location, and a new AnimationUtils animates it towards
                                    // tvShopcartNum, with dataLoadHandler handed in.
                                    myAdapter.SetOnSetHolderClickListener(new ActivitysPlusIcoOnClickListener.HolderClickListener() {

                                        @Override
                                        public void onHolderClick(Drawable drawable,
                                                                  int[] start_location) {
                                            AnimationUtils au = new AnimationUtils(
                                                    ActivitiesActivity.this,
                                                    tvShopcartNum,
                                                    dataLoadHandler);
                                            au.doAnim(drawable, start_location);
                                        }
                                    });
                                    // The adapter is set last, so rows appear only after the tap
                                    // listener is attached.
                                    listView.setAdapter(myAdapter);
                                }
                            });
                        }
                    } catch (Throwable ex) {
                        // Any failure, including IO and JSON errors, is only logged, and the
                        // screen keeps its loading state.
                        Log.e(TAG, null, ex);
                        if(ex instanceof IOException || ex instanceof JSONException) {
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onLowMemory() {
        // isClean is raised while the shared animation layer is cleared and lowered afterwards,
        // the same end state that myHandler leaves.
        AnimationUtils.isClean = true;
        try {
            AnimationUtils.animation_viewGroup.removeAllViews();
        }catch ( Exception e){
            e.printStackTrace();
        }

        AnimationUtils.isClean = false;
        super.onLowMemory();
    }
    @Override
    protected boolean useImageLoader() {
        return true;
    }
}
