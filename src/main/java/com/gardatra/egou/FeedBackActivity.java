/*
 * Lets the user type feedback and submit it to the server. The submit button is enabled only after
 * the input box is first tapped. A tap on submit with only blank text shows a toast, and anything
 * else is sent through NetworkUtils.feedBack on the base class's data-loading thread. A true
 * result shows thanks, opens the user center and closes this screen, while any thrown error shows
 * a failure toast and leaves the user on the form.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;

public class FeedBackActivity extends BaseActivity {

    private final String TAG = FeedBackActivity.class.getSimpleName();

    private EditText editText;
    private Button submitBtn;
    /**
     * Written on the worker thread just before a UI runnable that reads it is posted, so each
     * toast shows the message set for its own outcome.
     */
    private String resultMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initCtrl();
        initBackBtn();
    }

    @Override
    protected boolean useImageLoader() {
        // Answers the BaseActivity hook with false, and nothing in this screen calls the image
        // loader.
        return false;
    }

    private void initCtrl() {
        // 意见反馈输入框
        editText = findViewById(R.id.edittext_content);
        // 提交按钮
        submitBtn = findViewById(R.id.submit_btn);
        // 输入框单击事件
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单击之后提交按钮可用
                submitBtn.setEnabled(true);
            }
        });
        // 提交按钮单击事件
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = editText.getText().toString();
                // Trimming means input of only spaces or newlines counts as empty and never
                // reaches the network.
                if (null == content || content.trim().isEmpty()) {
                    Toast.makeText(FeedBackActivity.this, "您还没有输入任何反馈意见", Toast.LENGTH_SHORT).show();
                } else {
                    // The network call is kept off the UI thread, and every view change comes back
                    // through runOnUiThread.
                    runOnDataLoadingThread(new Runnable() {
                        @Override
                        public void run() {
                            // The application object is passed to feedBack so the request can use
                            // app-wide state such as the login.
                            GardaTraApplication application = (GardaTraApplication) getApplication();
                            boolean result;
                            try {
                                result = NetworkUtils.feedBack(application, content);
                                if (result) {
                                    resultMessage = "感谢您的意见反馈，蜗牛一直为您服务。";
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FeedBackActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                                            // 提交成功后跳转到用户中心页面
                                            Intent intent = new Intent(FeedBackActivity.this, UserCenterActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            // finish comes after startActivity so this form is
                                            // removed from the back stack and Back from the user
                                            // center does not return to it.
                                            finish();
                                        }
                                    });
                                }
                            } catch (Throwable e) {
                                resultMessage = "意见反馈提交失败, 请稍后再试!";
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedBackActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initBackBtn() {
        ImageView backBtn = findViewById(R.id.back_button);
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
}
