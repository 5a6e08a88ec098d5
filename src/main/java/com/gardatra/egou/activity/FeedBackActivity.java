/*
 * Collects free-text feedback and sends it off the UI thread. The submit handler rejects blank
 * input with a toast, then hands the upload to runOnDataLoadingThread. On a true result it toasts
 * thanks, opens MainActivity and finishes, while any Throwable is reported by a toast posted to
 * the UI thread. The resultMessage field carries the text from the worker to the UI runnable.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;

public class FeedBackActivity extends BaseActivity {
    private final String TAG = FeedBackActivity.class.getSimpleName();
    
    private EditText editText;
    
    private Button submitBtn;
    
    /**
     * Written on the loading thread just before each runOnUiThread call, then read inside the
     * posted runnable.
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
        // Tells BaseActivity that this screen does not use the image loader; it shows no pictures.
        return false;
    }
    
    private void initCtrl(){
        editText = (EditText) findViewById(R.id.edittext_content);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        editText.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                // Tapping the text box turns the submit button on.
                submitBtn.setEnabled(true);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                final String content = editText.getText().toString();
                // The trim check rejects whitespace-only text: three spaces trim to an empty
                // string, so only the toast shows and nothing is sent.
                if(content == null || content.trim().isEmpty()){
                    Toast.makeText(FeedBackActivity.this, 
                            "您还没有输入任何反馈意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The upload runs on the loading thread, and every view change is posted back
                // through runOnUiThread.
                runOnDataLoadingThread(new Runnable(){

                    @Override
                    public void run() {
                        GardaTraApplication application = (GardaTraApplication) 
                                                       FeedBackActivity.this.getApplication();
                        try {
                            boolean success = NetworkUtils.feedBack(application, content);
                            if(success){
                                resultMessage = "感谢您的意见反馈，" +
                                        "蜗牛一直为您服务。";
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedBackActivity.this, 
                                                resultMessage, Toast.LENGTH_SHORT).show();
                                        // After the thanks toast, MainActivity opens with the
                                        // forward slide and this screen finishes, so Back does not
                                        // return to the sent form.
                                        Intent intent = new Intent(FeedBackActivity.this, 
                                                               MainActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        FeedBackActivity.this.finish();
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            resultMessage = "意见反馈提交失败, 请稍后再试!";
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    Toast.makeText(FeedBackActivity.this, 
                                            resultMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    
                });
            }
            
        });
    }

    /**
     * Same back behaviour as above: finish with the back slide, or only log when the layout lacks
     * the view.
     */
    @Override
    protected void initBackBtn(){
        ImageView backBtn = (ImageView) findViewById(R.id.back_button);
        if(backBtn != null){
            backBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        }else{
            Log.e(TAG, "try to init back button, " +
                    "but no id back_button was defined");
        }
        
    }
    

}
