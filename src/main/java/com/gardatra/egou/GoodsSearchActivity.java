/*
 * Shows a goods search screen whose keyword comes from saved state or the launching intent. It
 * fills the search box and, if a keyword is present, starts a background search whose result fills
 * a grid through GoodsGridViewAdapter. Pressing send, search or enter in the box, or tapping the
 * search button, re-runs the search with the trimmed text. A bottom bar links to the index,
 * category, cart and user-center screens, sending users who are not logged in to the login screen.
 * For a logged-in user the cart count is fetched in the background to fill the badge view that
 * getShopCartCounter returns.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.adatper.GoodsGridViewAdapter;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.response.GoodsSearchResponse;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;

import org.json.JSONException;

public class GoodsSearchActivity extends BaseActivity implements ShopCartConterAware {
    /**
     * The current search text. It stays null until saved state, the intent or doSearch supplies
     * one, and while it is null onCreate starts no search.
     */
    private String KEYWORD; // 关键词
    /**
     * Written on the loading thread before the render is posted to the UI thread, then read by
     * renderPage there.
     */
    private GoodsEntry[] goodsEntries;
    private final String TAG = GoodsSearchActivity.class.getSimpleName();
    /**
     * One listener instance, shared by every grid adapter that renderPage builds.
     */
    private final StandardActionOnClickListener standardActionOnClickListener = new StandardActionOnClickListener(this);

    // 控件
    private GridView gridView;
    private ProgressBar progressBar;
    private TextView tvShopNum;
    private EditText editText;

    /**
     * Returns true, while HongActivity returns false for the same base hook.
     */
    @Override
    protected boolean useImageLoader() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_search);
        // Saved state is read before the intent, so a keyword typed after launch survives
        // recreation instead of falling back to the launch keyword.
        if (savedInstanceState != null) {
            KEYWORD = savedInstanceState.getString("KEYWORD");
        }
        if (KEYWORD == null) {
            KEYWORD = getIntent().getStringExtra("KEYWORD");
        }
        // initCtrl runs before loadContents so progressBar and gridView are assigned before any
        // posted result touches them, and so the box already shows KEYWORD.
        initBackBtn();
        initCtrl();
        initActionBar();
        // With no keyword the spinner set up by initCtrl stays visible and the grid stays hidden
        // until the user searches.
        if (KEYWORD != null) {
            loadContents();
        }
    }

    /**
     * Keeps the last searched keyword, which onCreate reads back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEYWORD", KEYWORD);
    }

    /**
     * Runs the search off the UI thread and posts the outcome back to it. A null response is
     * retried once. An expired-session response logs out, then retries once without the session.
     * After that single retry, a null response changes nothing on screen. A network or JSON error
     * hides the spinner and says so in a toast.
     */
    private void loadContents() {
        runOnDataLoadingThread(new Runnable() {
            public void run() {
                try {
                    GardaTraApplication application = (GardaTraApplication) getApplication();
                    // 搜索请求
                    GoodsSearchResponse res = NetworkUtils.searchGoods(application, KEYWORD);
                    if (res == null) {
                        res = NetworkUtils.searchGoods(application, KEYWORD);
                    } else if (res.needLogin()) {// sessionKey失效，退出登录后重新请求
                        application.logout();
                        res = NetworkUtils.searchGoods(application, KEYWORD);
                    }

                    if (res != null) {// 请求完成
                        if (res.isOk()) {// 请求成功
                            // Set on this worker thread; renderPage reads it only inside the UI
                            // runnable posted right after.
                            goodsEntries = res.getGoodsEntries();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    renderPage(); // 展示页面
                                }
                            });
                        } else {
                            res.getMessage();  // 请求失败，获取后台返回提示信息
                            // A non-null response that is not ok swaps the spinner and grid for
                            // the empty_box view rather than showing a toast.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE); // 隐藏进度条
                                    gridView.setVisibility(View.GONE); // 隐藏商品显示栏
                                    findViewById(R.id.empty_box).setVisibility(View.VISIBLE); // 显示空状态页面
                                }
                            });
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, null, e);
                    // Throwables other than these two are only logged, and the spinner stays as it
                    // was.
                    if (e instanceof IOException || e instanceof JSONException) {
                        // IOException gets the network message and JSONException gets the
                        // server-response message.
                        final String errorMsg = e instanceof IOException ? "网络错误，无法加载内容" : "服务器响应错误";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE); // 隐藏进度条
                                Toast.makeText(GoodsSearchActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread after a successful search. A new adapter replaces any earlier one, so
     * the grid shows only the latest goodsEntries.
     */
    private void renderPage() {
        progressBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // 获得网络请求中的商品信息，并渲染到页面上
        gridView.setAdapter(new GoodsGridViewAdapter(this, goodsEntries, standardActionOnClickListener, 2));
    }

    private void initCtrl() {
        tvShopNum = (TextView) findViewById(R.id.shopcart_num);

        editText = (EditText) findViewById(R.id.edittext_search);
        editText.clearFocus();// 取消焦点，防止键盘自动弹出
        if (KEYWORD != null) { // 显示搜索关键词
            editText.setText(KEYWORD);
        }
        // Send, search or an enter key event calls doSearch and consumes the action. Any other
        // action returns false, so default handling goes on.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });

        ImageView btnGoSearch = (ImageView) findViewById(R.id.btn_do_search);
        btnGoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();// 用户点击搜索按钮，触发事件方法
            }
        });

        // The grid starts hidden and the spinner starts shown; renderPage or the error paths in
        // loadContents change them later.
        gridView = (GridView) findViewById(R.id.gridview_goods);
        gridView.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progess_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Trims the box text and ignores it if empty, so blank or all-space input neither changes
     * KEYWORD nor starts a request; for example, "  shoes " searches for "shoes".
     */
    private void doSearch() {
        String keyword = editText.getText().toString();
        keyword = keyword.trim();
        if (!keyword.isEmpty()) {
            KEYWORD = keyword;// 获得搜索关键词
            // Resetting the spinner and grid puts the screen back into its loading state after an
            // earlier result or error.
            progressBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            // 进行正式请求
            loadContents();
        }
    }

    /**
     * The index entry opens with a left-in animation and finishes this screen. The other entries
     * open on top of it with a right-in animation.
     */
    private void initActionBar() {
        findViewById(R.id.layout_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsSearchActivity.this, IndexActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                finish();
            }
        });
        findViewById(R.id.ico_index).setSelected(false);

        findViewById(R.id.layout_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsSearchActivity.this, GoodCategroyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.ico_categories).setSelected(false);

        // The cart entry checks isLogined, while the user-center entry checks that the session key
        // is non-null and non-empty. Failing its check, each opens LoginActivity with a
        // REDIRECT_TO extra naming the screen it was headed for.
        findViewById(R.id.layout_shopcart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final GardaTraApplication application = (GardaTraApplication) getApplication();
                Intent intent;
                if (application.isLogined()) {
                    intent = new Intent(GoodsSearchActivity.this, ShopCartActivity.class);
                } else {
                    intent = new Intent(GoodsSearchActivity.this, LoginActivity.class);
                    intent.putExtra("REDIRECT_TO", "shopcart");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        findViewById(R.id.layout_usercenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final GardaTraApplication application = (GardaTraApplication) getApplication();
                String sessionKey = application.getSessionKey();
                Intent intent;
                if (sessionKey == null || sessionKey.isEmpty()) {
                    intent = new Intent(GoodsSearchActivity.this, LoginActivity.class);
                    intent.putExtra("REDIRECT_TO", "usercenter");
                } else {
                    intent = new Intent(GoodsSearchActivity.this, UserCenterActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.ico_usercenter).setSelected(false);

        final GardaTraApplication application = (GardaTraApplication) getApplication();
        // The count is fetched only when logged in; otherwise the badge keeps the state it has in
        // the layout.
        if (application.isLogined()) {
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 获得购物车内商品数量
                        final int count = NetworkUtils.countCart(application);
                        // A count of zero or less resets the badge text to "0" and hides it. A
                        // count of 3 shows "3".
                        if (count > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 显示当前购物车内商品数量
                                    tvShopNum.setText(String.valueOf(count));
                                    tvShopNum.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 将当前购物车内商品数量设置为0
                                    tvShopNum.setText("0");
                                    tvShopNum.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (Throwable e) {
                        // Any failure while counting is only logged, leaving the badge unchanged.
                        Log.e(TAG, null, e);
                    }
                }
            });
        }
    }

    /**
     * Implements ShopCartConterAware by returning the badge view set in initCtrl.
     */
    @Override
    public TextView getShopCartCounter() {
        return tvShopNum;
    }
}
