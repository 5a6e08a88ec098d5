/*
 * Shows a single special news page: the id comes from the launching intent's "newId" extra, and
 * the title and URL are fetched on the data loading thread as one string. The UI thread then sets
 * the title text and loads the URL into the WebView, and links tapped inside the page load in that
 * same WebView.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.network.NetworkUtils;

public class SpecialNewsActivity extends BaseActivity {
	/**
	 * Stays 0 when the intent carries no "newId" extra, and 0 is then passed to loadSpecialNews.
	 */
	private int newId; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_news);
		Intent intent = this.getIntent();
		if(intent != null){
			newId = intent.getIntExtra("newId", 0);
		}
		initContent();
	}
	
	private void initContent(){
		final WebView wv = (WebView)this.findViewById(R.id.webview);
		final TextView tv = (TextView)this.findViewById(R.id.title);
		
		// Loading the URL here and returning true keeps navigation inside this WebView rather than
		// handing it to another app.
		wv.setWebViewClient(new WebViewClient(){   
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);   
		        return true;
		    }   
		}); 
		this.runOnDataLoadingThread(new Runnable() {
			public void run() {
				try {					
					// 返回内容格式为 "标题#URL"
					String result = NetworkUtils.loadSpecialNews(newId);
					// Results without "#" are ignored, so nothing is shown.
					// The -1 limit keeps an empty part after the "#", so datas always has the URL element.
					if( result != null && result.contains("#")){
						// Example: "Sale#page" gives datas[0]="Sale" and datas[1]="page"; with
						// "A#B#C" only "B" is loaded.
						final String[] datas = result.split("#", -1);
						// The WebView and TextView may only be touched on the UI thread, so the
						// result is posted there.
						runOnUiThread(new Runnable(){
							public void run()
							{
								// 设置标题
								if(datas[0] != null && !datas[0].isEmpty()){
									tv.setText(datas[0]);
								}
								wv.loadUrl(datas[1]);
							}
						});
					}
				} catch (Throwable throwable) {
				}
			}
		});		
	}

	@Override
	protected boolean useImageLoader() {
		return false;
	}	
}
