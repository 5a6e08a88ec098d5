/*
 * Shows a search screen with a text box, a fixed grid of popular keywords and a grid of the user's
 * past keywords, and opens GoodsSearchActivity with the chosen keyword in the "KEYWORD" extra.
 * Past keywords live in MY_KEYWORD, which onCreate loads from the "MY_KEYWORD" preferences file
 * under "KEYWORD_SET" before the grids get their adapters. saveKeyword and the clear button write
 * the whole set back. Typed and popular keywords are saved when they are searched; tapping a past
 * keyword only searches. onCreate also wires the bottom navigation bar and, for a logged-in user,
 * fetches the cart count on a background thread for a badge.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchHistoryActivity extends BaseActivity 
{
	
	private static final String TAG = "SearchHistoryActivity";
	private TextView tvShopcartNum;
	/**
	 * Past keywords, trimmed and non-blank, with no duplicates. The clear button replaces this
	 * field with a new set, so the adapter reads the field on every call instead of keeping its
	 * own reference.
	 */
	private Set<String> MY_KEYWORD = new HashSet<String>();
	
	/**
	 * Fixed popular keywords for the hot grid, in this order; a cell's position in the grid is its
	 * index here.
	 */
	private List<String> HOT_KEYWORD = new ArrayList<String>()
	{
		{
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
		}
	};

	private BaseAdapter hotSearchAdapter = new BaseAdapter() 
	{
	
		@Override
		public int getCount() 
		{
			return HOT_KEYWORD.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// convertView is not reused, so every call inflates a new row view. Clicking the row
			// both searches for its keyword and adds it to the history.
			TextView view= (TextView)LayoutInflater.from(SearchHistoryActivity.this).inflate(R.layout.layout_search_history_row, parent, false);
			final String keyword = HOT_KEYWORD.get(position);
			view.setText(keyword);
			view.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					goSearch(keyword);	
					saveKeyword(keyword);
				}
			});
			return view;
		}
	};
	
	/**
	 * Feeds the past-keyword grid from MY_KEYWORD. A click searches again without saving, since
	 * the keyword is already in the set.
	 */
	private BaseAdapter mySearchHistoryAdapter = new BaseAdapter()
	{

		@Override
		public int getCount() 
		{
			return MY_KEYWORD.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView view = (TextView) LayoutInflater.from(SearchHistoryActivity.this).inflate(R.layout.layout_search_history_row, parent, false);
			// The set has no index, so it is copied to a list on each call. Positions follow
			// HashSet iteration order, not the order in which keywords were saved, and each cell
			// costs a full copy.
			List<String> myKwdList = new ArrayList<String>(MY_KEYWORD);
			final String keyword = myKwdList.get(position);
			view.setText(keyword);
			view.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					goSearch(keyword);
				}
			});
			return view;
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_history);
		
		// Badge for the cart count, filled later by the background task started in initActionBar.
		this.tvShopcartNum = (TextView)findViewById(R.id.shopcart_num);
		
		initBackBtn();
		initActionBar();
		initSearchInput();
		// History must be loaded before initHotSearchKeyword attaches mySearchHistoryAdapter, so
		// that the grid's first getCount sees the stored keywords.
		initMySearchKeyWord();
		initHotSearchKeyword();
		initClearMySearchKeyword();
	}
	
	private void initClearMySearchKeyword()
	{
		ImageView ivClear = (ImageView)findViewById(R.id.delete_img);
		ivClear.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// After notifyDataSetChanged the adapter reports zero items, because it reads this
				// new empty set. commit writes the empty set to disk before the grid refreshes.
				MY_KEYWORD = new HashSet<String>();
				SharedPreferences preferences = getSharedPreferences("MY_KEYWORD", MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putStringSet("KEYWORD_SET", MY_KEYWORD);
				editor.commit();
				mySearchHistoryAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initSearchInput()
	{
		final EditText editTextSearch = (EditText)findViewById(R.id.edittext_search);
		// Puts the label on the keyboard's action key and gives it the send action, which the
		// listener below accepts along with search and Enter.
		editTextSearch.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEND);
		editTextSearch.setOnEditorActionListener(new OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND
				        || actionId == EditorInfo.IME_ACTION_SEARCH
				        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
				{
					// Trimmed text is searched even when empty. saveKeyword skips blanks, so an
					// empty search is never stored. An Enter key comes here for its press and its
					// release: only the press searches.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
					{
						goSearch(editTextSearch.getText().toString().trim());
						
						saveKeyword(editTextSearch.getText().toString().trim());
					}
					
					// Any accepted action, including an Enter release, is reported as handled, so
					// the editor does not also apply its default for it.
					handled = true;
				}
				return handled;
			}
		});
		editTextSearch.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				boolean handle = false;
				// Back in the search box starts a search and consumes the key, so it does not
				// close this activity. The listener hears the press and the release: only the
				// press searches.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					saveKeyword(editTextSearch.getText().toString().trim());
					goSearch(editTextSearch.getText().toString().trim());
					handle = true;
				}
				return handle;
			}
		});
	}
	
	private void initMySearchKeyWord()
	{
		SharedPreferences preferences = getSharedPreferences("MY_KEYWORD", MODE_PRIVATE);
		// copy: the set returned by SharedPreferences must not be modified
		this.MY_KEYWORD = new HashSet<String>(preferences.getStringSet("KEYWORD_SET", new HashSet<String>()));
	}
	
	private void saveKeyword(String keyword)
	{
		// Null or blank input is dropped. Otherwise the trimmed text is stored, so "  tea " and
		// "tea" count as one keyword. A keyword already in the set causes no write.
		if (keyword != null && !keyword.trim().isEmpty())
		{
			// 保存历史记录
			if (!MY_KEYWORD.contains(keyword.trim()))
			{
				MY_KEYWORD.add(keyword.trim());

				SharedPreferences preferences = getSharedPreferences("MY_KEYWORD", MODE_PRIVATE);  
				Editor editor = preferences.edit();  
				editor.putStringSet("KEYWORD_SET", MY_KEYWORD);  
				// commit writes synchronously on the calling thread, here the UI thread, and the
				// whole set replaces the stored one.
				editor.commit();  
			}
		}
	}
	
	private void initHotSearchKeyword()
	{
		GridView gvHotSearch = (GridView)findViewById(R.id.hot_keyword);
		// A transparent selector hides the grid's default press highlight on cells; the same is
		// done for the history grid below.
		gvHotSearch.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvHotSearch.setAdapter(hotSearchAdapter);

		GridView gvMyKeyword = (GridView)findViewById(R.id.my_keyword);
		gvMyKeyword.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvMyKeyword.setAdapter(mySearchHistoryAdapter);
	}

	/**
	 * Sends the keyword as given, which can be an empty string from the search box; the search
	 * screen slides in from the right.
	 */
	private void goSearch(String keyword) 
	{
		Intent intent = new Intent(SearchHistoryActivity.this, GoodsSearchActivity.class);
		intent.putExtra("KEYWORD", keyword);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	private void initActionBar()
	{
		// The home, category and user-center icons are all set to not selected, so none of those
		// tabs looks active on this screen.
		findViewById(R.id.ico_index).setSelected(false);
		findViewById(R.id.layout_index).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SearchHistoryActivity.this, IndexActivity.class);
				startActivity(intent);
				// Home uses the reverse animation pair, left in and right out, unlike the other
				// tabs.
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		
		findViewById(R.id.ico_categories).setSelected(false);
		findViewById(R.id.layout_categories).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SearchHistoryActivity.this, GoodCategroyActivity.class);
				startActivity(intent);	
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		
		findViewById(R.id.layout_shopcart).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// to shopcart
				GardaTraApplication application = (GardaTraApplication)getApplication();
				Intent intent = null;
				if (application.isLogined())
				{
					intent = new Intent(SearchHistoryActivity.this, ShopCartActivity.class);	
				}
				else
				{
					intent = new Intent(SearchHistoryActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		
		findViewById(R.id.layout_usercenter).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// to user center activity.
				GardaTraApplication application = (GardaTraApplication)getApplication();
				String sessionKey = application.getSessionKey();
				Intent intent = null;
				// User center checks for a non-empty session key instead of isLogined. Without
				// one, login receives REDIRECT_TO set to "usercenter".
				if (sessionKey != null && !sessionKey.isEmpty())
				{
					intent = new Intent(SearchHistoryActivity.this, UserCenterActivity.class);
				}
				else
				{
					intent = new Intent(SearchHistoryActivity.this, LoginActivity.class);
					intent.putExtra("REDIRECT_TO", "usercenter");
				}
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		
		findViewById(R.id.ico_usercenter).setSelected(false);
		
		
		// init shopcart num
		final GardaTraApplication application = (GardaTraApplication)getApplication();
		// The cart count is requested only for a logged-in user; otherwise the badge keeps its
		// state from the layout.
		if (application.isLogined())
		{
			runOnDataLoadingThread(new Runnable()
			{
				
				@Override
				public void run() 
				{
					try
					{
						// The network call runs off the UI thread. Changes to the views are posted
						// back with runOnUiThread, because views may only be touched on that
						// thread.
						int count = NetworkUtils.countCart(application);
						// A positive count, for example 3, shows "3" on the badge. Zero or a
						// negative value hides the badge and resets its text to "0".
						if (count > 0)
						{
							runOnUiThread(new Runnable()
							{
								
								@Override
								public void run() 
								{
									tvShopcartNum.setText(String.valueOf(count));
									tvShopcartNum.setVisibility(View.VISIBLE);
								}
							});
						}
						else
						{
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									tvShopcartNum.setText("0");
									tvShopcartNum.setVisibility(View.GONE);
								}
							});
						}
					}
					catch(Throwable t)
					{
						// Any failure is only logged, and the badge is left as it was.
						Log.e(TAG, null, t);
					}
				}
			});
		}
	}
	
	/**
	 * The back button closes this screen with the slide-back animation. A layout without
	 * back_button only logs an error.
	 */
	@Override
	protected void initBackBtn()
	{
		ImageView backBtn = (ImageView)findViewById(R.id.back_button);
		if (backBtn != null)
		{
			backBtn.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			});
		}
		else
		{
			Log.e(TAG, "try to init back button, but no id back_button was defined");
		}
	}

	@Override
	protected boolean useImageLoader() 
	{
		return false;
	}
}
