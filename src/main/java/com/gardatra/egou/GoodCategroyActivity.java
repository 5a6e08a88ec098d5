/*
 * Category browser: a left list of top-level categories and, on the right, a scrolling panel of
 * second-level groups, each with a grid of third-level entries. loadContent fetches the data for
 * one category id on the data-loading thread. On success it stores the response in CURRENT_DATA on
 * the UI thread and calls renderPage, which refreshes the left adapter and rebuilds the right
 * panel. Tapping a left row calls loadContent again with that row's id, while a tap on a grid cell
 * goes to the shared StandardActionOnClickListener through a StandardAction tag. The header search
 * and the bottom tab bar with its cart badge are wired separately, and the badge count is fetched
 * only for logged-in users.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.GoodsCategoryResponse;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;

import org.json.JSONException;

public class GoodCategroyActivity extends BaseActivity implements ShopCartConterAware {

    private static String TAG = GoodCategroyActivity.class.getSimpleName();

    // 页头
    private EditText editTextSearch;
    private ImageView btnGoSearch;

    // 左侧列表
    private ListView listView;

    // 右侧详情
    private ScrollView scrollView;
    private LinearLayout cateDetailPanel;

    // 加载进度条
    private ProgressBar progressBar;

    // 购物车商品数量提示
    private TextView tvShopcartNum;

    /**
     * One instance is attached to every third-level cell, and each cell carries its own
     * StandardAction under R.id.tag_action.
     */
    private StandardActionOnClickListener actionOnClickListener;

    /**
     * Replaced as a whole by each successful load, on the UI thread, where both adapters read it;
     * rootCateAdapter reads it at every getView.
     */
    private GoodsCategoryResponse CURRENT_DATA;
    /**
     * Id sent with the first load; which left row is highlighted comes from the response's
     * getNowCateId, not from this field.
     */
    private int CATE_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_categroy);
        actionOnClickListener = new StandardActionOnClickListener(this);
        // initCtrl has to run before loadContent, which immediately changes the visibility of
        // scrollView and progressBar and would get null views otherwise.
        initCtrl();
        initActionBar();
        loadContent(CATE_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name so the statistics library can
        // time each visit to this screen.
        StatService.onPageStart(this, "商品分类");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "商品分类");
    }

    @Override
    protected boolean useImageLoader() {
        return true;
    }

    /**
     * Hides the panel and shows the spinner until renderPage swaps them back. On a null response,
     * a flag other than 1, or a network or JSON error, the spinner goes, the panel keeps what it
     * showed and a toast says why.
     */
    private void loadContent(final int cateId) {
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                String errorMsg = null;
                try {
                    // Only a successful response replaces CURRENT_DATA, on the UI thread, so the
                    // left list never reads an error response or changes between redraws.
                    final GoodsCategoryResponse response = NetworkUtils.loadCategories(cateId);
                    if (response != null) {
                        // A flag of 1 means success; any other flag is a business error whose
                        // server message goes into the toast.
                        if (response.getFlag() != 1) {
                            // 业务异常
                            errorMsg = response.getMessage();
                        } else {
                            // 成功返回
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned on the UI thread right before renderPage, so both
                                    // adapters only ever see a complete successful response.
                                    CURRENT_DATA = response;
                                    renderPage();
                                }
                            });
                        }
                    } else {
                        errorMsg = "网络错误，无内容返回";
                    }
                } catch (Throwable e) {
                    Log.e(TAG, null, e);
                    if (e instanceof IOException || e instanceof JSONException) {
                        // Only these two exception types get a message; IOException means the
                        // request failed and JSONException means the reply could not be parsed.
                        errorMsg = e instanceof IOException ? "网络错误，无法加载内容" : "服务器响应错误";
                    }
                }
                // On success errorMsg stays null, because renderPage has already been posted and
                // will swap the spinner for the panel itself.
                if (errorMsg != null) {
                    // Copied into a final local because the anonymous Runnable cannot capture the
                    // reassigned errorMsg.
                    final String displayMessage = errorMsg;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            Toast.makeText(GoodCategroyActivity.this, displayMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void initCtrl() {
        // 页头
        editTextSearch = findViewById(R.id.edittext_search);
        // Sets the keyboard's action key label for this field to the search label with the SEND
        // action id.
        editTextSearch.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEND);
        editTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单机搜索框进入搜索历史页面
                Intent intent = new Intent(GoodCategroyActivity.this, SearchHistoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        btnGoSearch = findViewById(R.id.search_button);
        btnGoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });

        // 左侧列表
        listView = findViewById(R.id.listview);

        // 购物车商品数量指示
        tvShopcartNum = findViewById(R.id.shopcart_num);

        // 右侧详情
        scrollView = findViewById(R.id.scroll_view);
        // The panel starts hidden and the spinner visible, so the screen shows loading until the
        // first renderPage.
        scrollView.setVisibility(View.GONE);
        cateDetailPanel = findViewById(R.id.cate_detail_panel);

        // 加载进度条
        progressBar = findViewById(R.id.progess_bar);
        progressBar.setVisibility(View.VISIBLE);

    }

    private void goSearch() {
        String keyword = editTextSearch.getText().toString();
        // After trimming, blank or whitespace-only input starts no search, and the trimmed text is
        // passed under the "KEYWORD" extra.
        keyword = keyword.trim();
        if (!keyword.isEmpty()) {
            Intent intent = new Intent(this, GoodsSearchActivity.class);
            intent.putExtra("KEYWORD", keyword);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    private void renderPage() {
        // 绘制左侧列表
        ListAdapter adapter = listView.getAdapter();
        // The first render attaches the adapter, and later renders only notify it so the list
        // redraws from the new CURRENT_DATA on the same adapter.
        if (adapter != null && (adapter == rootCateAdapter)) {
            rootCateAdapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(rootCateAdapter);
        }
        // 绘制右侧列表
        renderLevel2Categories();

        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void renderLevel2Categories() {
        // The old groups are cleared before the null check, so a response without second-level
        // data leaves the right panel empty rather than stale.
        cateDetailPanel.removeAllViews();
        if (CURRENT_DATA == null || CURRENT_DATA.getLevel2Categories() == null) {
            return;
        }
        GoodsCategoryResponse.Level2Category[] level2Cates = CURRENT_DATA.getLevel2Categories();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (GoodsCategoryResponse.Level2Category level2Category : level2Cates) {
            // Each group spans the full width and takes its content height.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout level2Col = createLevel2Col(inflater, level2Category);
            cateDetailPanel.addView(level2Col, llp);
        }
    }

    private LinearLayout createLevel2Col(LayoutInflater inflater, GoodsCategoryResponse.Level2Category level2Category) {
        // 布局
        LinearLayout level2Col = (LinearLayout) inflater.inflate(
                R.layout.layout_category_level2_col, cateDetailPanel, false);
        // 标题
        TextView titleView = level2Col.findViewById(R.id.title);
        titleView.setText(level2Category.getName());
        // 下级类目
        GridView gridView = level2Col.findViewById(R.id.gridview_categories);
        GoodsCategoryResponse.Level3Category[] level3Categories = level2Category.getList();
        // A group with a null or empty third-level array keeps only its title, and its grid gets
        // no adapter and keeps its layout height.
        if (level3Categories != null && level3Categories.length > 0) {
            // Dividing by 3.0 matches three cells per row and keeps the division fractional; for
            // example 7 entries give ceil(2.33) = 3 rows.
            int row = (int) Math.ceil(level3Categories.length / 3.0);
            Level3ColGridViewAdatper adapter = new Level3ColGridViewAdatper(inflater, level3Categories);
            // 计算行高, 也就是GridView item的高度
            LinearLayout firstCol = (LinearLayout) adapter.getView(0, null, gridView);
            // Passing 0 for both specs measures with UNSPECIFIED, so the cell reports its natural
            // size.
            firstCol.measure(0, 0); // 测量大小
            LinearLayout.LayoutParams gridViewLayoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            // A fixed height for all rows plus the gaps between them lets the whole grid show
            // inside the outer scroll view; for example 3 rows of 120px with 10px spacing give
            // 3*120 + 10*2 = 380px.
            gridViewLayoutParams.height = firstCol.getMeasuredHeight() * row + gridView.getVerticalSpacing() * (row - 1);
            gridView.setLayoutParams(gridViewLayoutParams);
            gridView.setAdapter(adapter);
        }
        return level2Col;
    }

    private void initActionBar() {
        // Marks the categories tab as the current one and clears the selected state of the index
        // and user-center icons.
        findViewById(R.id.ico_categories).setSelected(true);
        findViewById(R.id.layout_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodCategroyActivity.this, IndexActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                // Going to the index replaces this screen, while the cart and user-center tabs
                // open on top of it and Back returns here.
                finish();
            }
        });
        findViewById(R.id.ico_index).setSelected(false);
        findViewById(R.id.layout_shopcart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodCategroyActivity.this, ShopCartActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.layout_usercenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodCategroyActivity.this, UserCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.ico_usercenter).setSelected(false);

        final GardaTraApplication application = (GardaTraApplication) getApplication();
        // Only logged-in users trigger the count request; otherwise the badge keeps whatever the
        // layout sets.
        if (application.isLogined()) {
            this.runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int count = NetworkUtils.countCart(application);
                        // A positive count shows the badge with that number, and zero or less
                        // hides it and resets its text to "0".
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
                        // A failed count is only logged, and the badge stays as it was.
                        Log.e(TAG, null, e);
                    }

                }
            });
        }
    }

    private class Level3GridColViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

    /**
     * Adapter for one second-level group's grid, holding that group's third-level array for as
     * long as the grid shows it.
     */
    private class Level3ColGridViewAdatper extends BaseAdapter {

        private LayoutInflater inflater;

        private GoodsCategoryResponse.Level3Category[] categories;

        Level3ColGridViewAdatper(LayoutInflater inflater, GoodsCategoryResponse.Level3Category[] categories) {
            this.inflater = inflater;
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Level3GridColViewHolder viewHolder;
            // A recycled view already has its holder in the default tag and its click listener, so
            // only new views get the lookups and the listener.
            if (convertView != null) {
                viewHolder = (Level3GridColViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.layout_category_level3_grid_col, parent, false);
                viewHolder = new Level3GridColViewHolder();
                viewHolder.imageView = convertView.findViewById(R.id.imageview);
                viewHolder.textView = convertView.findViewById(R.id.textview);
                convertView.setTag(viewHolder);
                convertView.setOnClickListener(actionOnClickListener);
            }
            GoodsCategoryResponse.Level3Category category = categories[position];
            // Loads each cell's thumbnail through the shared ImageLoader with the inherited
            // imageOptions.
            ImageLoader.getInstance().displayImage(category.getThumbnail(), viewHolder.imageView, imageOptions);
            viewHolder.textView.setText(category.getName());
            // 单击时执行的动作
            StandardAction action = new StandardAction("category", category.getId());
            action.addProperties("CATEGORY_NAME", category.getName());
            convertView.setTag(R.id.tag_action, action);
            return convertView;
        }

    }

    private class CateListColViewHolder {
        public View indicator;
        public TextView textView;
    }

    /**
     * Reads CURRENT_DATA on each call rather than keeping a copy, and reports 0 rows while no
     * successful response has arrived.
     */
    private final BaseAdapter rootCateAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return CURRENT_DATA != null && CURRENT_DATA.getCategories() != null
                    ? CURRENT_DATA.getCategories().length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup listView) {
            CateListColViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (CateListColViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(GoodCategroyActivity.this)
                        .inflate(R.layout.layout_catelist_col, listView, false);
                viewHolder = new CateListColViewHolder();
                viewHolder.indicator = convertView.findViewById(R.id.indicator);
                viewHolder.textView = convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            }
            // getView is only reached when getCount is positive, which already implies that
            // CURRENT_DATA and its categories are non-null.
            GoodsCategoryResponse.Level1Category level1Category = CURRENT_DATA.getCategories()[position];
            // The row whose id equals the response's current category gets red text, a white
            // background and a visible indicator, and every other row gets dark text on grey.
            if (level1Category.getId() == CURRENT_DATA.getNowCateId()) {
                viewHolder.textView.setTextColor(Color.parseColor("#ff2222"));
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.indicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textView.setTextColor(Color.parseColor("#1b1b1b"));
                convertView.setBackgroundColor(Color.parseColor("#f3f4f6"));
                viewHolder.indicator.setVisibility(View.GONE);
            }
            viewHolder.textView.setText(level1Category.getName());
            // The boxed id is stored on the view so the click handler reads the id the row shows
            // at click time, which also holds after recycling.
            convertView.setTag(R.id.tag_action, level1Category.getId());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer cateId = (Integer) v.getTag(R.id.tag_action);
                    if (cateId != null) {
                        // Reloading hides the panel, fetches that category's data and re-renders,
                        // which moves the highlight to the tapped row.
                        loadContent(cateId);
                    }
                }
            });
            return convertView;
        }
    };

    @Override
    public TextView getShopCartCounter() {
        return tvShopcartNum;
    }
}
