/*
 * Builds its whole screen in code as one centred TextView with no layout file, so there is nothing
 * to retry; back closes it as with any Activity.
 */
package com.gardatra.egou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Opened by MainActivity when neither Wi-Fi nor mobile data is connected. It only tells the user
 * so.
 */
public class NetworkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("网络未连接，请检查网络设置");
        setContentView(textView);
    }
}
