/*
 * Hosts the app's four tab screens (home, categories, cart, user centre) in a fragment tab host
 * and handles app-wide tasks around them. On creation it registers with the application's activity
 * list, builds the tabs and opens the categories tab when the intent carries CATEGORY_ID. It then
 * opens a network screen when neither Wi-Fi nor mobile data is connected and starts an update
 * check. Each resume refreshes the cart-count badge for a logged-in user on a worker thread. Back
 * must be pressed twice within two seconds to exit, and destruction also runs the application's
 * exit routine.
 */
package com.gardatra.egou.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.fragment.rootfragment.GoodCategoryFragmentTwo;
import com.gardatra.egou.fragment.rootfragment.IndexFragment;
import com.gardatra.egou.fragment.rootfragment.ShopCartFragmentTwo;
import com.gardatra.egou.fragment.rootfragment.UserCenterFragmentTwo;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.UpdateVersionResponse;
import com.gardatra.egou.service.UpdateService;
import com.gardatra.egou.view.CostomFragmentTabHost;

public class MainActivity extends FragmentActivity {

    /**
     * CostomFragmentTabHost
     * 内容摘要：CostomFragmentTabHost是以Fragment为底层容器的TabHost，
     */
    private CostomFragmentTabHost mTabHost;
    /**
     * LayoutInflater
     */
    private LayoutInflater layoutInflater;
    /**
     * Fragment
     */
    private Class fragmentArray[] = {IndexFragment.class, GoodCategoryFragmentTwo.class,
            ShopCartFragmentTwo.class, UserCenterFragmentTwo.class};
    /**
     * Tab按钮的图标
     */
    private int mImageViewArray[] = {R.drawable.selector_home_ico, R.drawable.selector_category_ico,
            R.drawable.selector_shopcart_ico, R.drawable.select_usercenter_ico};

    /**
     * Badge showing the cart count. getTabItemShopView sets it while building the cart tab, so it
     * is null until initView has run.
     */
    private TextView shopView;
    /**
     * Tab选项卡的文字
     */
    private String mTextviewArray[] = {"首页", "分类", "购物车", "我的"};

    /**
     * Application singleton, taken in the constructor so it is ready from the first line of
     * onCreate. Used to register and unregister this activity.
     */
    public GardaTraApplication instance;
    /**
     * The update dialog currently shown, or null; both dialog buttons set it back to null after
     * dismissing.
     */
    private Dialog dialog = null;
    /**
     * checkUpdate replaces these defaults with the installed package's values. The code is
     * compared with the server's, and the name is only displayed.
     */
    private int CURRENT_VERSION_CODE = 1;
    private String CURRENT_VERSION_CODE_NAME = "1.01";

    public MainActivity() {
        instance = (GardaTraApplication) GardaTraApplication.getInstance();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("我被重启了");
        instance.addActivityToList(this);
        setContentView(R.layout.activity_main);
        initView();
        // A good_category banner starts this screen with CATEGORY_ID: open the categories tab on it.
        if (getIntent().hasExtra("CATEGORY_ID")) {
            // Index 1 is the categories tab (GoodCategoryFragmentTwo) in the order initView
            // builds.
            mTabHost.setCurrentTab(1);
        }
        // Only Wi-Fi and mobile connections count. With neither, NetworkActivity is opened and
        // this screen finishes.
        if (!checkNetwork()) {
            Intent intent = new Intent(this, NetworkActivity.class);
            startActivity(intent);
            finish();
        }
        checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge shows the server's count each time this screen is shown, as the other
        // screens' badges do: for a logged-in user only, "0" and hidden when the cart is empty.
        final GardaTraApplication application = (GardaTraApplication) getApplication();
        // Example: a count of 3 shows "3", visible; a count of -1 shows "0" through Math.max and
        // is hidden, just like 0. Nothing is fetched when not logged in, so the badge keeps its
        // last state.
        if (application.isLogined()) {
            // The count is fetched off the UI thread, and only the view update is posted back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int countCart = NetworkUtils.countCart(application);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                shopView.setText(String.valueOf(Math.max(countCart, 0)));
                                shopView.setVisibility(countCart > 0 ? View.VISIBLE : View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        // The badge is left unchanged.
                        Log.e("MainActivity", null, e);
                    }
                }
            }).start();
        }
    }

    /**
     * Reads the installed version from the package manager, then asks the server on a new thread
     * for the latest version. A newer version brings up a dialog whose confirm button starts
     * UpdateService to download it.
     */
    private void checkUpdate() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            CURRENT_VERSION_CODE = pi.versionCode;
            CURRENT_VERSION_CODE_NAME = pi.versionName;
        } catch (Exception e) {
            Toast.makeText(this, "获取当前版本号失败.", Toast.LENGTH_SHORT).show();
            return;
        }

        // query the server for a newer version in the background
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final UpdateVersionResponse version = NetworkUtils.checkUpdate();
                    // A dialog appears only when the server reports a strictly higher version code
                    // and a download URL. Example: installed 3 and server 4 prompts, while server
                    // 3 or a null URL does nothing.
                    if (version != null && CURRENT_VERSION_CODE < version.getVersionCode()
                            && version.getDownloadUrl() != null) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Built and shown on the UI thread; touching outside the dialog
                                // does not close it.
                                dialog = new Dialog(MainActivity.this, R.style.dialog_no_border);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCanceledOnTouchOutside(false);
                                // A forced update uses its own layout and gets no cancel listener
                                // here; an optional update wires update_cancel to dismiss the
                                // dialog.
                                if (version.isForce()) {
                                    dialog.setContentView(R.layout.layout_force_update_panl);
                                } else {
                                    dialog.setContentView(R.layout.layout_update_panl);
                                    dialog.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    });
                                }
                                TextView tvVersionCode = (TextView) dialog.findViewById(R.id.update_version);
                                // The label shows the installed version name read earlier.
                                tvVersionCode.setText("版本号: " + CURRENT_VERSION_CODE_NAME);
                                TextView tvUpdateLog = (TextView) dialog.findViewById(R.id.update_log);
                                tvUpdateLog.setText(version.getUpdateLog());
                                // Confirming dismisses the dialog and hands the download URL to
                                // UpdateService as the DOWNLOAD_URL extra.
                                dialog.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        dialog = null;
                                        Intent intent = new Intent(MainActivity.this, UpdateService.class);
                                        intent.putExtra("DOWNLOAD_URL", version.getDownloadUrl());
                                        startService(intent);
                                        Toast.makeText(MainActivity.this, "正在下载最新版本, 请稍后.", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                dialog.show();
                            }
                        });
                    }
                } catch (Exception ex) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "检查更新失败, 请检查网络是否正常.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Returns true when Wi-Fi or mobile reports a connected network; a missing NetworkInfo for a
     * type counts as not connected.
     */
    private boolean checkNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = networkInfo != null && networkInfo.isConnected();
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConn = mobileInfo != null && mobileInfo.isConnected();
        return isWifiConn || isMobileConn;
    }

    /**
     * 初始化组件
     */
    private void initView() {
        //一个实例化布局资源的类
        layoutInflater = LayoutInflater.from(this);
        //实例化TabHost对象，得到TabHost
        mTabHost = (CostomFragmentTabHost) findViewById(android.R.id.tabhost);
        // realtabcontent is the container the tab fragments are placed in.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        //得到fragment的个数
        int count = fragmentArray.length;
        // fragmentArray, mImageViewArray and mTextviewArray are parallel and indexed by tab
        // position, so all three must keep the same length and order. The loop length comes from
        // fragmentArray alone, and each tab's tag is its display text.
        for (int i = 0; i < count; i++) {
            // Position 2 is the cart tab, which gets the layout with the count badge.
            if (i == 2) {
                //为每一个Tab按钮设置图标、文字和内容
                TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemShopView(i));
                //将Tab按钮添加进Tab选项卡中
                mTabHost.addTab(tabSpec, fragmentArray[i], null);
            } else {
                TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
                //将Tab按钮添加进Tab选项卡中
                mTabHost.addTab(tabSpec, fragmentArray[i], null);
            }
        }
        // Removes the separators drawn between tab buttons.
        mTabHost.getTabWidget().setDividerDrawable(null);
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);
        return view;
    }

    /**
     * 获取购物车Tab按钮
     */
    private View getTabItemShopView(int index) {
        // Works like getTabItemView but uses the badge layout, and also stores the badge view in
        // shopView for onResume and getShopView.
        View view = layoutInflater.inflate(R.layout.tab_item_view_shop, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.unused_id_shopcart);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);

        shopView = (TextView) view.findViewById(R.id.shopcart_num);

        getResources().getDrawable(R.drawable.divider_bg_two);
        return view;
    }

    /**
     * Public accessor for the cart badge, so code outside this activity can update it.
     */
    public TextView getShopView() {
        return shopView;
    }

    public CostomFragmentTabHost getTabHost() {
        return mTabHost;
    }

    /**
     * Unregisters this activity and then runs the application's exit routine whenever this screen
     * is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        instance.removeActivityFromList(this);
        GardaTraApplication application = (GardaTraApplication) getApplication();
        application.appExit();
    }


    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Example: a hint at t=10000 ms sets exitTime to 10000. A second press at 11500 (1500
            // ≤ 2000) exits, while a press at 12500 shows the hint again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                GardaTraApplication application = (GardaTraApplication) getApplication();
                application.appExit();
            }
            // Consuming the back key stops the default handling from closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
