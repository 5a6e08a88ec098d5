/*
 * Shows a search screen with two keyword grids: a fixed list of hot keywords and the user's own
 * past keywords, which are stored in SharedPreferences file "MY_KEYWORD" under key "KEYWORD_SET".
 * Typing a query or tapping a keyword opens GoodsSearchActivity with the keyword in the "KEYWORD"
 * extra. Typed and hot keywords are also added to the in-memory set MY_KEYWORD, and the whole set
 * is written back to storage. The history adapter reads the MY_KEYWORD field on every call, so
 * loading or clearing that field changes what the grid shows. A background HandlerThread is
 * started in onCreate and quit in onDestroy.
 */
package com.gardatra.egou.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.egou.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchHistoryActivity extends Activity {

    private final static String TAG = "SearchHistoryActivity";
    /**
     * Background thread whose looper backs dataLoadHandler; runnables posted through
     * runOnDataLoadingThread run one at a time, in order, off the UI thread.
     */
    private HandlerThread dataLoadThread;
    private Handler dataLoadHandler;

    private TextView tvShopcartNum;

    /**
     * In-memory copy of the stored history. Because it is a HashSet, duplicates are dropped and
     * the grid shows keywords in hash iteration order, not in the order they were searched.
     * initMySearchKeyWord and the clear button each replace the whole set.
     */
    private Set<String> MY_KEYWORD = new HashSet<String>();

    //热搜词
    private List<String> HOT_KEYWORD = new ArrayList<String>() {{
        add("苹果");
        add("矿泉水");
        add("薯片");
        add("香蕉");
        add("蔬菜");
        add("黄瓜");
        add("饼干");
        add("啤酒");
        add("饮料");
        add("芒果");
        add("奶粉");
    }};

    /**
     * 热搜词的adapter
     */
    private BaseAdapter hotSearchAdapter = new BaseAdapter() {
        // getItem and getItemId both return the position itself, not the keyword; getView reads
        // HOT_KEYWORD directly.
        @Override
        public int getCount() {

            return HOT_KEYWORD.size();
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
            // A new row is inflated on every call and convertView is ignored, so each row gets its
            // own click listener bound to its own keyword.
            TextView view = (TextView) LayoutInflater.from(SearchHistoryActivity.this).inflate(R.layout.layout_search_history_row, parent, false);
            final String keyword = HOT_KEYWORD.get(position);
            view.setText(keyword);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 发出搜索请求，使用当前的关键词
                    goSearch(keyword);
                    //存储当前  热销标签值
                    saveKeyword(keyword);
                }
            });
            return view;
        }
    };

    /**
     * Every method reads the MY_KEYWORD field at call time, so a set assigned later to that field
     * is picked up on the next layout or notifyDataSetChanged.
     */
    private BaseAdapter mySearchHistoryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return MY_KEYWORD.size();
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
            TextView view = (TextView) LayoutInflater.from(SearchHistoryActivity.this).inflate(R.layout.layout_search_history_row, parent, false);
            // The set is copied to a list on each call so it can be indexed by position; a
            // position maps to a keyword only while the set is unchanged between calls.
            List<String> myKwdList = new ArrayList<String>(MY_KEYWORD);
            final String keyword = myKwdList.get(position);
            view.setText(keyword);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // History taps only search; they do not save, because the keyword is already
                    // in the set.
                    goSearch(keyword);
                }
            });
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
        tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);
        // Must run first so dataLoadHandler exists before anything calls runOnDataLoadingThread.
        initDataLoadThread();
        initBackBtn();
        initSearchInput();
        // Runs before initHotSearchKeyword so the history grid's first layout already sees the
        // stored set.
        initMySearchKeyWord();//初始化我的历史搜索,这个就是 搜索以后 将搜索的值插入本地sp
        initHotSearchKeyword();//展示热搜词和我的历史搜索
        initClearMySearchKeyword();//清除下本地历史记录
    }

    private void initDataLoadThread() {
        dataLoadThread = new HandlerThread("dataLoadThread", 7);
        dataLoadThread.start();
        dataLoadHandler = new Handler(dataLoadThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        // Quitting stops the looper, and runnables still waiting in its queue are dropped.
        dataLoadThread.quit();
        super.onDestroy();
    }

    protected void initBackBtn() {
        ImageView backBtn = (ImageView) findViewById(R.id.back_button);
        // The null check lets a layout without back_button still open; only an error is logged.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } else {
            Log.e(TAG, "try to init back button, but no id back_button was defined");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same reverse animation as the back button; every other key goes
        // to the default handling, and that result is returned.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    //这里做 搜索时候的功能,通过搜索输入框 提交搜索
    private void initSearchInput() {
        final EditText editTextSearch = (EditText) findViewById(R.id.edittext_search);
        editTextSearch.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEND);
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts the send action set as the IME label, the search action, or a hardware
                // Enter key; event is null for pure IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // The trimmed text is searched even when it is empty; only saveKeyword rejects
                    // empty text.
                    goSearch(editTextSearch.getText().toString().trim());
                    saveKeyword(editTextSearch.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void goSearch(String keyword) {
        Intent i = new Intent(SearchHistoryActivity.this, GoodsSearchActivity.class);
        i.putExtra("KEYWORD", keyword);
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    //存储 历史记录值
    private void saveKeyword(String keyword) {
        // The check uses the trimmed value, so "  apple " is stored as "apple", and a second
        // "apple" writes nothing. commit() writes synchronously on the calling thread.
        if (keyword != null && !keyword.trim().isEmpty() && !MY_KEYWORD.contains(keyword.trim())) {
            MY_KEYWORD.add(keyword.trim());
            SharedPreferences sp = getSharedPreferences("MY_KEYWORD", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putStringSet("KEYWORD_SET", MY_KEYWORD);
            ed.commit();
        }
    }

    private void initClearMySearchKeyword() {
        ImageView ivClear = (ImageView) findViewById(R.id.delete_img);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh empty set replaces the field and overwrites the stored set, then
                // notifyDataSetChanged makes the grid read a count of zero.
                MY_KEYWORD = new HashSet<String>();
                SharedPreferences sp = getSharedPreferences("MY_KEYWORD", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putStringSet("KEYWORD_SET", MY_KEYWORD);
                ed.commit();
                mySearchHistoryAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initMySearchKeyWord() {
        // 从偏好设置中读取历史关键词，复制一份，不能直接修改返回的集合
        SharedPreferences sp = getSharedPreferences("MY_KEYWORD", MODE_PRIVATE);
        // When nothing is stored yet, the empty default gives an empty history.
        MY_KEYWORD = new HashSet<String>(sp.getStringSet("KEYWORD_SET", new HashSet<String>()));

    }

    //加载 热搜词汇 给人展示用
    private void initHotSearchKeyword() {
        GridView gvHotSearch = (GridView) findViewById(R.id.hot_keyword);
        // 取消GridView选中时默认的黄色背景显示
        gvHotSearch.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvHotSearch.setAdapter(hotSearchAdapter);
        GridView gvMyKeyword = (GridView) findViewById(R.id.my_keyword);
        // 取消GridView选中时默认的黄色背景显示
        gvMyKeyword.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvMyKeyword.setAdapter(mySearchHistoryAdapter);
    }

    /**
     * Queues the runnable on the background looper; it runs after any runnables posted earlier.
     */
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }

}
