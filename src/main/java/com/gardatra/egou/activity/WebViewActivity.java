/*
 * Shows one web page in an embedded WebView with a title bar and a loading spinner. The URL comes
 * from the saved state if present, otherwise from the "VISIT_URL" intent extra. The page title
 * fills the header, http(s) links stay inside this view, and the WebView remains hidden until the
 * first page finishes loading. Both the back key and the back button close the screen with the
 * same slide.
 */
package com.gardatra.egou.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatra.egou.R;

public class WebViewActivity extends Activity {

    private final String TAG = "WebViewActivity";

    /**
     * Saved state wins over the intent extra, which is read only when the saved state gave no
     * value.
     */
    private String VISIT_URL;

    private TextView tvTitle;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        if (savedInstanceState != null) {
            VISIT_URL = savedInstanceState.getString("VISIT_URL");
        }
        if (VISIT_URL == null) {
            VISIT_URL = getIntent().getStringExtra("VISIT_URL");
        }

        initBackBtn();
        initCtrl();
        // Loads only after initCtrl, so the title, progress and link handlers are attached before
        // the first page starts.
        webView.loadUrl(VISIT_URL);
    }

    private void initCtrl() {
        tvTitle  = (TextView) this.findViewById(R.id.title);
        webView = (WebView) this.findViewById(R.id.webview);
        progressBar = (ProgressBar) this.findViewById(R.id.progess_bar);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tvTitle.setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches "https"; those links load in this WebView, and
                // other schemes are left to WebView's default handling.
                if (url.startsWith("http")) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Shows the WebView on the first finished page; it starts hidden in initCtrl.
                webView.setVisibility(View.VISIBLE);
            }

        });

        webView.setVisibility(View.GONE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen rather than stepping back through the WebView's page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebViewActivity.this.finish();
            WebViewActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initBackBtn() {
        ImageView backBtn = (ImageView) this.findViewById(R.id.back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.this.finish();
                    WebViewActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } else {
            Log.e(TAG, "try to init back button, but no id back_button was defined");
        }
    }

}
