/*
 * Shows one news item in a WebView. It reads the item id from the "newId" extra and calls
 * NetworkUtils.loadSpecialNews on a background thread. Then, on the UI thread, it sets the title
 * and loads the returned address. Links clicked inside the page open in the same WebView.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.network.NetworkUtils;

public class SpecialNewsActivity extends BaseActivity
{

	private int newId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_news);
		
		Intent intent = getIntent();
		if (intent != null)
		{
			// Without the extra, or with no intent, newId stays 0, and that id is still requested.
			this.newId = intent.getIntExtra("newId", 0);
		}
		
		initContent();
	}

	private void initContent()
	{
		final WebView wv = (WebView)findViewById(R.id.webview);
		final TextView tv = (TextView)findViewById(R.id.title);
		wv.setWebViewClient(new WebViewClient()
		{
			
			// Loads every clicked link in this WebView and returns true, so the WebView does not
			// hand the link to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				view.loadUrl(url);
				return true;
			}
		});
		
		runOnDataLoadingThread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				// Failures are swallowed: the title and the page stay as they were.
				try
				{
					String result = NetworkUtils.loadSpecialNews(newId);
					// Expected response is "title#url". Anything without '#' is ignored and the
					// page stays blank. An empty title or url still gives its (empty) part.
					if (result != null && result.contains("#"))
					{
						// With limit -1, "News#page#x" yields three parts. Only datas[0] and
						// datas[1] are read, so anything after a second '#' is dropped.
						final String[] datas = result.split("#", -1);
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run() 
							{
								// An empty title leaves the title view's current text in place.
								if (datas[0] != null && !datas[0].isEmpty())
								{
									tv.setText(datas[0]);
								}
								wv.loadUrl(datas[1]);
							}
						});
					}
				}
				catch(Throwable t)
				{
					
				}
			}
		});
	}
	
	@Override
	protected boolean useImageLoader() 
	{
		return false;
	}

}
