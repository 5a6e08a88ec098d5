/*
 * Runs a keyword goods search and shows the hits in a grid, along with a cart count badge and a
 * fly-to-cart animation. The keyword is taken from saved state first, then from the launch intent,
 * and it is saved again so a recreated screen repeats the same search. loadContents queries on the
 * data-loading thread and posts either renderPage or the empty box back to the UI thread. doSearch
 * takes a new keyword from the text box and reruns the load. initShopCart fetches the cart count
 * for logged-in users, and myHandler and onLowMemory clear the static animation layer held by
 * AnimationUtils.
 */
package com.gardatra.egou.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.adatper.GoodsGridViewAdapter;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.activity.ActivitysActivityPlusIcoOnClickListener;
import com.gardatra.egou.listener.activity.StandardActionOnClickListener;
import com.gardatra.egou.listener.productDetail.ShopCarOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.response.GoodsSearchResponse;
import com.gardatra.egou.util.AnimationUtils;
import com.gardatra.egou.wdget.ShopCartConterAware;

import java.io.IOException;

import org.json.JSONException;

public class GoodsSearchActivity extends BaseActivity implements ShopCartConterAware{
    private final String TAG = GoodsSearchActivity.class.getSimpleName();
    
    /**
     * The current search term: null until it is set from state, the intent or doSearch, and read
     * by the worker thread in loadContents.
     */
    private String KEYWORD;
    
    private EditText editText;
    
    private GridView gridView;
    
    /**
     * Assigned on the loading thread before renderPage is posted, then read there on the UI
     * thread.
     */
    private GoodsEntry[] goodsEntries;
    
    private ProgressBar progressBar;
    
    /**
     * Looked up from the same R.id.shopcart_num as tvShopcartNum, so getShopCartCounter hands out
     * the same view that initShopCart updates.
     */
    private  TextView tvShopNum;
    
    private TextView tvShopcartNum;
    
    /**
     * Created once per activity and passed to each adapter that renderPage builds.
     */
    private final StandardActionOnClickListener standardActionOnClickListener = 
            new StandardActionOnClickListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_search);
        // Saved state is checked first, so a keyword typed through doSearch survives recreation
        // instead of falling back to the launch keyword.
        if(savedInstanceState != null){
            KEYWORD = savedInstanceState.getString("KEYWORD");
        }
        if(KEYWORD == null){
            KEYWORD = getIntent().getStringExtra("KEYWORD");
        }

        initBackBtn();
        initCtrl();
        initShopCart();
        
        // With no keyword, the spinner shown by initCtrl stays up until the user searches.
        if(KEYWORD != null){
            loadContents();
        }
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEYWORD", KEYWORD);
    }

    private void initShopCart() {
        findViewById(R.id.layout_shopcart).setOnClickListener(new ShopCarOnClickListener(this));
        tvShopcartNum = (TextView) findViewById(R.id.shopcart_num);
        final GardaTraApplication application = (GardaTraApplication) getApplication();
        // Guests skip the count request entirely, so the badge keeps its layout state.
        if(application.isLogined()){
            runOnDataLoadingThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        final int countCart = NetworkUtils.countCart(application);
                        // A positive count shows the badge, e.g. 3 shows "3"; zero or less hides
                        // it and resets its text to "0".
                        if(countCart > 0){
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    GoodsSearchActivity.this.tvShopcartNum.setText(String.valueOf(countCart));
                                    GoodsSearchActivity.this.tvShopcartNum.setVisibility(View.VISIBLE);
                                }
                            });
                        }else{
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    GoodsSearchActivity.this.tvShopcartNum.setText("0");
                                    GoodsSearchActivity.this.tvShopcartNum.setVisibility(View.GONE);
                                }
                            });

                        }
                    }catch (Throwable e) {
                        Log.e(TAG, null, e);
                    }
                }
            });
        }
    }
    
    private void loadContents(){
        runOnDataLoadingThread(new Runnable(){
            @Override
            public void run() {
                try {
                    GardaTraApplication application = (GardaTraApplication) GoodsSearchActivity.this.getApplication();
                    GoodsSearchResponse response = NetworkUtils.searchGoods(application, KEYWORD);
                    // A null response gets one more identical request. A needLogin response logs
                    // the user out first and then repeats the request.
                    if(response == null){
                        response = NetworkUtils.searchGoods(application, KEYWORD);
                    }else if(response.needLogin()){
                        application.logout();
                        response = NetworkUtils.searchGoods(application, KEYWORD);
                    }
                    if(response == null){
                    }else{
                        if(!response.isOk()){
                            response.getMessage();
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // A reply that is not ok hides both the spinner and the grid
                                    // and shows the empty box.
                                    progressBar.setVisibility(View.GONE);
                                    gridView.setVisibility(View.GONE);
                                    findViewById(R.id.empty_box).setVisibility(View.VISIBLE);
                                }
                            });
                        }else{
                            // The array is stored before renderPage is posted, so the UI runnable
                            // reads the new results.
                            goodsEntries = response.getGoodsEntries();
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    renderPage();
                                }
                            });
                            
                        }
                    }
                } catch (Throwable e) {
                    // Failures are only logged, and the views keep whatever state they had.
                    Log.e(TAG, null, e);
                    if(e instanceof IOException || e instanceof JSONException){
                    }
                }
            }
        });
    }
    
    private void renderPage(){
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.empty_box).setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        
        // A new adapter is built on each render, so a second search replaces the earlier grid
        // contents.
        GoodsGridViewAdapter adapter = new GoodsGridViewAdapter(GoodsSearchActivity.this, 
            goodsEntries, standardActionOnClickListener
			, 2);
        // When a cell's add icon is tapped, the adapter hands back its image and on-screen start
        // point. AnimationUtils then animates that image toward tvShopcartNum and is given
        // myHandler, whose message 0 clears the animation layer.
        adapter.SetOnSetHolderClickListener(new ActivitysActivityPlusIcoOnClickListener.HolderClickListener() {

				@Override
				public void onHolderClick(Drawable drawable,
						int[] start_location) {
					AnimationUtils au = new AnimationUtils(GoodsSearchActivity.this,
							tvShopcartNum, myHandler);
					au.doAnim(drawable, start_location);
				}

			});
        
        gridView.setAdapter(adapter);
        
    }
    
    private void initCtrl(){
        tvShopNum = (TextView) findViewById(R.id.shopcart_num);
        
        editText = (EditText) findViewById(R.id.edittext_search);
        editText.clearFocus();
        if(KEYWORD != null){
            // Prefills the box with the current keyword so a new search starts from it.
            editText.setText(KEYWORD);
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // IME send or search actions and a hardware Enter key all start the search. event
                // is null for plain IME actions, hence the null check, and returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        ImageView btnGoSearch = (ImageView) findViewById(R.id.btn_do_search);
        btnGoSearch.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                doSearch();
            }
            
        });
        gridView = (GridView) findViewById(R.id.gridview_goods);
        // The grid starts hidden with the spinner shown; renderPage or the empty-box branch undoes
        // this.
        gridView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progess_bar);
        progressBar.setVisibility(View.VISIBLE);
        
    }
    
    private void doSearch() {
        String text = editText.getText().toString();
        // Trimming first means whitespace-only input, e.g. two spaces, is ignored and the current
        // results stay.
        text = text.trim();
        if(!text.isEmpty()){
            KEYWORD = text;
            // The spinner is raised and the grid hidden before the reload, the same state that
            // renderPage and the empty-box branch later undo.
            progressBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            loadContents();
        }
    }
    
    @Override
    protected boolean useImageLoader() {
        return true;
    }

    @Override
    public TextView getShopCartCounter() {
        // Satisfies ShopCartConterAware by handing out the badge view.
        return tvShopNum;
    }
    
    
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled: it empties the static animation group and resets isClean.
			// Any exception from removeAllViews is swallowed.
			switch (msg.what) {
			case 0:
				try {
					AnimationUtils.animation_viewGroup.removeAllViews();
				} catch (Exception e) {
				}
				AnimationUtils.isClean = false;
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onLowMemory() {
		// isClean is raised only while the animation views are removed, then lowered again before
		// super.onLowMemory runs.
		AnimationUtils.isClean = true;
		try {
			AnimationUtils.animation_viewGroup.removeAllViews();

		} catch (Exception e) {
			e.printStackTrace();
		}

		AnimationUtils.isClean = false;
		super.onLowMemory();
	}
    
    
}
