/*
 * Shows the shopping cart. onCreate binds the views, and loadContents then fetches the cart detail
 * on the background thread provided by BaseActivity's runOnDataLoadingThread. The response's five
 * carts become up to five expandable groups, and every entry's rec id is added to
 * SELECTED_CARTIDS. That set instance is also held by SubmitOnclickListener and by the adapter, so
 * all three work on the same selection. All view changes are posted back with runOnUiThread. Once
 * the list is shown, updateChajiaInfo sends the selected ids for a price check and shows the
 * current price and the amount saved.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gardatra.egou.R;
import com.gardatra.egou.RenderBlock;
import com.gardatra.egou.adatper.MyBaseExpandableListAdapterTwo;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.shopCart.SubmitOnclickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ShopcartCheckResponse;
import com.gardatra.egou.response.ShopcartDetailResponse;
import com.gardatra.egou.view.CostomFragmentTabHost;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class ShopCartActivity extends BaseActivity {

    Button loginBt;
    private ExpandableListView rootListView;

    private MyBaseExpandableListAdapterTwo myAdapter;

    public CostomFragmentTabHost tabHost;

    private ExpandableListView expandList;

    private LinearLayout enptyCar;
    private ProgressBar progressBar;
    private List<RenderBlock> RENDER_BLOCKS;
    LinearLayout needLogin;

    private TextView tvSubmitBtn;
    private TextView tvProductDescription;//商品价格
    private TextView tvProductDescriptionTwo; //为您节省了多少钱
    /**
     * Not reassigned anywhere in this class, so the listener and the adapter that received it keep
     * seeing the ids added by loadContents.
     */
    private Set<Long> SELECTED_CARTIDS = new HashSet<Long>();

    private final String TAG = "ShopCartActivity";

    /**
     * Groups thousands and keeps two decimals, for example 1234.5 becomes "1,234.50" and 0 becomes
     * "0.00".
     */
    private DecimalFormat numberFormat = new DecimalFormat("###,##0.00");


    /**
     * Parallel to groupData: index i in both lists describes the same group.
     */
    private ArrayList<ArrayList<ShopCartEntry>> childData;
    private List<String> groupData;

    /**
     * One list per delivery group. Each list is reused across loads: it is cleared in place rather
     * than recreated.
     */
    ArrayList<ShopCartEntry> childItems60;
    ArrayList<ShopCartEntry> childItems90;
    ArrayList<ShopCartEntry> childItems120;
    ArrayList<ShopCartEntry> childItemsNextDay; //加次日达的接口
    ArrayList<ShopCartEntry> childItemsNextDayMoring;
    final int CONTEXT_MENU_GROUP_DELETE = 0;
    final int CONTEXT_MENU_GROUP_RENAME = 1;
    final int CONTEXT_MENU_CHILD_EDIT = 2;
    final int CONTEXT_MENU_CHILD_DELETE = 3;
    /**
     * Counts the groups added during the most recent load.
     */
    int index = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shopcart_two);
        initCtrl();//初始化购物车上的控件
        initBackBtn();
        loadContents();//加载购物车上的商品列表信息
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same page name, so the
        // analytics measure visible time.
        StatService.onPageStart(this, "购物车");
    }

    // 记录activity或fragment的结束
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "购物车");
    }

    //使用图片加载源
    @Override
    protected boolean useImageLoader() {
        return true;
    }


    //页面的初始化
    private void initCtrl() {
        ((TextView) findViewById(R.id.title)).setText("购物车");
        rootListView = (ExpandableListView) findViewById(R.id.expandlist);
        enptyCar = (LinearLayout) findViewById(R.id.empty_car_content);
        needLogin = (LinearLayout) findViewById(R.id.need_login);
        loginBt = (Button) findViewById(R.id.btn_login);
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopCartActivity.this, LoginActivity.class);
                intent.putExtra("REDIRECT_TO", "shopcart");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                // Hides the login prompt as soon as LoginActivity is started; the "shopcart" extra
                // is passed to LoginActivity as REDIRECT_TO.
                ShopCartActivity.this.findViewById(R.id.need_login).setVisibility(View.GONE);

            }
        });

        tvSubmitBtn = (TextView) findViewById(R.id.submit_btn);
        tvProductDescription = (TextView) findViewById(R.id.all_products_description);
        tvProductDescriptionTwo = (TextView) findViewById(R.id.all_products_description_two);
        // The listener keeps a reference to the set, not a copy taken now, so ids loaded later are
        // included when it is clicked.
        tvSubmitBtn.setOnClickListener(new SubmitOnclickListener(SELECTED_CARTIDS, this));

        progressBar = (ProgressBar) findViewById(R.id.progess_bar);
    }

    /**
     * Does all network and parsing work on the background thread and touches views only inside
     * runOnUiThread blocks.
     */
    public void loadContents() {
        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {

                String errorMsg = null;
                try {
                    //获取购物车列表
                    GardaTraApplication app = (GardaTraApplication) GardaTraApplication.getInstance();
                    ShopcartDetailResponse resp = NetworkUtils.loadShopcartDetail(app);
                    // A null first response triggers exactly one more request. A response that
                    // needs login logs the user out, shows the login prompt and returns early; the
                    // finally block still hides the progress bar, but no toast is shown.
                    if (resp == null) {//第一次加载失败时重新再加载一次
                        resp = NetworkUtils.loadShopcartDetail(app);
                    } else if (resp.needLogin()) {// 如果出现需要登录的情况，用户信息不应该再存储在application中
                        app.logout();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                needLogin.setVisibility(View.VISIBLE);
                                rootListView.setVisibility(View.GONE);
                                enptyCar.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    // A null response after the retry only sets a generic message. A flag other
                    // than 1 toasts the server's message and shows the empty-cart view.
                    if (resp == null) {//加载失败
                        errorMsg = "未知错误";
                    } else if (resp.getFlag() != 1) {
                        errorMsg = resp.getMessage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enptyCar.setVisibility(View.VISIBLE);
                                rootListView.setVisibility(View.GONE);
                                needLogin.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        //列表中可能会有多个商品，并且每个商品可能会是不同的分类
                        //把返回包中的商品列表根据分类的不同放到不同的分组中
                        if (RENDER_BLOCKS == null) {
                            // Reusing and clearing the collections keeps the same list objects
                            // from one load to the next.
                            RENDER_BLOCKS = new ArrayList<RenderBlock>();
                        } else {
                            RENDER_BLOCKS.clear();
                        }

                        if (groupData != null) {
                            groupData.clear();
                        } else {
                            groupData = new ArrayList<String>();
                        }
                        if (childData != null) {
                            childData.clear();
                        } else {
                            childData = new ArrayList<ArrayList<ShopCartEntry>>();
                        }
                        if (childItems60 != null) {
                            childItems60.clear();
                        } else {
                            childItems60 = new ArrayList<ShopCartEntry>();
                        }
                        if (childItems90 != null) {
                            childItems90.clear();
                        } else {
                            childItems90 = new ArrayList<ShopCartEntry>();
                        }
                        if (childItems120 != null) {
                            childItems120.clear();
                        } else {
                            childItems120 = new ArrayList<ShopCartEntry>();
                        }
                        if (childItemsNextDay != null) {
                            childItemsNextDay.clear();
                        } else {
                            childItemsNextDay = new ArrayList<ShopCartEntry>();
                        }
                        if (childItemsNextDayMoring != null) {
                            childItemsNextDayMoring.clear();
                        } else {
                            childItemsNextDayMoring = new ArrayList<ShopCartEntry>();
                        }

                        // index is reset here, then increased once for each cart that is present.
                        index = 0;

                        //每个分类产生一个分组
                        if (resp.getCart1() != null) {
                            for (ShopCartEntry entry : resp.getCart1().getEntries()) {
                                childItems60.add(entry);
                                // Every loaded entry starts out selected.
                                SELECTED_CARTIDS.add(entry.getRecId());
                            }
                            childData.add(childItems60);
                            groupData.add("60分钟达");
                            index++;
                        }
                        if (resp.getCart2() != null) {
                            for (ShopCartEntry entry : resp.getCart2().getEntries()) {
                                childItems90.add(entry);
                                SELECTED_CARTIDS.add(entry.getRecId());
                            }
                            childData.add(childItems90);
                            groupData.add("90分钟达");
                            index++;
                        }
                        if (resp.getCart3() != null) {
                            for (ShopCartEntry entry : resp.getCart3().getEntries()) {
                                childItems120.add(entry);
                                SELECTED_CARTIDS.add(entry.getRecId());
                            }
                            childData.add(childItems120);
                            groupData.add("2小时达");
                            index++;
                        }
                        if (resp.getCart4() != null) {
                            for (ShopCartEntry entry : resp.getCart4().getEntries()) {
                                childItemsNextDay.add(entry);
                                SELECTED_CARTIDS.add(entry.getRecId());
                            }
                            childData.add(childItemsNextDay);
                            groupData.add("次日达");
                            index++;
                        }
                        if (resp.getCart5() != null) {
                            for (ShopCartEntry entry : resp.getCart5().getEntries()) {
                                childItemsNextDayMoring.add(entry);
                                SELECTED_CARTIDS.add(entry.getRecId());
                            }
                            childData.add(childItemsNextDayMoring);
                            groupData.add("早餐次日达");
                            index++;
                        }
                        //更新页面显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootListView.setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_box).setVisibility(View.VISIBLE);
                                needLogin.setVisibility(View.GONE);
                                enptyCar.setVisibility(View.GONE);
                                // A new adapter is built on every load from the refilled lists and
                                // the shared selection set.
                                myAdapter = new MyBaseExpandableListAdapterTwo(ShopCartActivity.this, groupData, childData, SELECTED_CARTIDS);
                                rootListView.setAdapter(myAdapter);

                                // Hides the default expand arrow and opens every group so all
                                // entries are visible at once.
                                rootListView.setGroupIndicator(null);
                                for (int i = 0; i < myAdapter.getGroupCount(); i++) {
                                    rootListView.expandGroup(i);
                                }

                                // Toggles the group by hand and returns true, so the list's own
                                // group-click handling does not toggle it a second time.
                                rootListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                    @Override
                                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                        if (parent.isGroupExpanded(groupPosition)) {
                                            parent.collapseGroup(groupPosition);
                                        } else {
                                            parent.expandGroup(groupPosition, false);
                                        }
                                        return true;
                                    }
                                });

                                // Runs on the UI thread after the adapter is set; updateChajiaInfo
                                // moves its network call back onto the background thread.
                                updateChajiaInfo();
                            }
                        });
                    }
                } catch (Throwable t) {
                    // Catches Throwable so any failure becomes a toast: IOException gives a
                    // network message, JSONException a server-response message, and anything else
                    // a generic one.
                    Log.e(TAG, null, t);
                    if (t instanceof IOException) {
                        errorMsg = "网络异常，请稍后再试";
                    } else if (t instanceof JSONException) {
                        errorMsg = "服务器响应错误";
                    } else {
                        errorMsg = "未知错误";
                    }
                } finally {
                    // The finally block runs on every path, including the early return for login,
                    // so the spinner always stops and the submit button appears.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            tvSubmitBtn.setVisibility(View.VISIBLE);
                        }
                    });

                }
                // The message is copied to a final local because the anonymous Runnable can only
                // capture final variables.
                if (errorMsg != null) {
                    final String toDisplayMessage = errorMsg;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShopCartActivity.this, toDisplayMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    public void updateChajiaInfo() {

        // With nothing selected, the zero price is shown without any network call; only
        // tvProductDescription is set, so tvProductDescriptionTwo keeps its previous text.
        if (SELECTED_CARTIDS == null || SELECTED_CARTIDS.isEmpty()) {
            //当没有商品时，显示节省了0元并且商品价格是0元
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = "商品价格: ￥" + numberFormat.format(0.0) + " (为您节省了 ￥" + numberFormat.format(0.0) + "元)";
                    tvProductDescription.setText(text);
                }
            });
            return;
        }
        System.out.println(SELECTED_CARTIDS + "我来算价格了");
        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {

                try {
                    GardaTraApplication app = (GardaTraApplication) getApplication();
                    // Passes the live selection set to the price check on the background thread.
                    final ShopcartCheckResponse resp = NetworkUtils.checkShopcart(app, SELECTED_CARTIDS);
                    // A null response or a flag other than 1 leaves both labels unchanged and
                    // shows no message.
                    if (resp != null && resp.getFlag() == 1) {
                        //成功时
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // For example, a nowPrice of 1234.5 is shown as "￥1,234.50元"; the
                                // saved amount uses the same format.
                                String text = "￥" + numberFormat.format(resp.getNowPrice()) + "元";
                                String textTwo = "￥" + numberFormat.format(resp.getChajia()) + "元";
                                tvProductDescription.setText(text);
                                tvProductDescriptionTwo.setText(textTwo);
                            }
                        });
                    }

                } catch (Throwable t) {
                    // A failed price check is only logged; the labels keep their previous text.
                    Log.e(TAG, null, t);
                }
            }
        });
    }
}
