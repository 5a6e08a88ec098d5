/*
 * Handles phone-number login by SMS code. The user enters a mobile number, requests a code, then
 * submits the number and the code. Both requests follow the same pattern: a progress dialog that
 * cannot be cancelled is shown, the network call runs through runOnDataLoadingThread, and the
 * results, the dialog's dismissal and any error text are posted back with runOnUiThread. A
 * successful send starts a 60-second countdown on the send button, and further sends are ignored
 * until it ends. A successful login stores the session key in the application and closes the
 * screen with RESULT_OK.
 */
package com.gardatra.egou.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.LoginResponse;
import com.gardatra.egou.response.SendVerifyResponse;
import com.gardatra.egou.util.PixelUtils;
import com.gardatra.egou.util.ValidUtil;

import java.io.IOException;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private String REDIRECT_TO; //重定向返回页, 从哪里进入的登录或注册页
    private EditText editTextMobile; // 手机号码
    private EditText editTextVerifyCode; // 手机验证码
    private Button btnSendVerifyCode;
    private TextView agreeTextView;
    /**
     * Seconds left before another code may be requested, where 0 means sending is allowed. A
     * successful send sets it to 60, and the tick runnable in the send handler lowers it once per
     * second.
     */
    private short nextSendDecounter = 0;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * activity, which is where the countdown ticks run.
     */
    private Handler mainHandler = new Handler();
    private boolean AGREED = true;
    private ImageView agreementBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A value restored from saved state wins, and the intent extra is read only when none was
        // saved. The field stays null if neither source has it.
        if (savedInstanceState != null) {
            REDIRECT_TO = savedInstanceState.getString("REDIRECT_TO");
        }
        if (REDIRECT_TO == null) {
            REDIRECT_TO = getIntent().getStringExtra("REDIRECT_TO");
        }
        TextView titleTxt=(TextView)findViewById(R.id.title);
        titleTxt.setText("登录");
        initViewCtrl();
        initBackBtn();
    }

    protected boolean useImageLoader() {
        return false;
    }

    private void initViewCtrl() {
        agreementBtn = (ImageView) findViewById(R.id.btn_agreement);
        // AGREED and the button's selected state are toggled together, so they always match.
        // Both start as true.
        agreementBtn.setSelected(AGREED);
        agreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementBtn.isSelected()) {
                    agreementBtn.setSelected(false);
                    AGREED = false;
                } else {
                    agreementBtn.setSelected(true);
                    AGREED = true;
                }
            }
        });

        agreeTextView = (TextView) findViewById(R.id.agree_textview);
        editTextMobile = (EditText) findViewById(R.id.edittext_mobile);
        editTextVerifyCode = (EditText) findViewById(R.id.edittext_verify_code);
        btnSendVerifyCode = (Button) findViewById(R.id.btn_send_verify_code);
        // Clicks during a countdown are ignored, an invalid number is reported on the button, and
        // otherwise the send request is made.
        btnSendVerifyCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // While the countdown runs the counter is above 0 and a new code cannot be sent yet.
                if (nextSendDecounter > 0) {
                    return;
                }
                // 验证手机号
                final String mobile = editTextMobile.getText().toString();
                // An invalid number is shown in red on the button itself and no request is made;
                // the red text stays until a later outcome replaces it.
                if (!ValidUtil.isMobile(mobile)) {
                    btnSendVerifyCode.setBackgroundResource(R.drawable.shape_red_radius_unfilled_button);
                    btnSendVerifyCode.setTextColor(getResources().getColor(R.color.colorRedError));
                    btnSendVerifyCode.setText("手机号码不正确");
                    return;
                }
                // The dialog cannot be cancelled (last argument false), so it stays until the
                // finally block dismisses it and blocks repeated taps during the request.
                final ProgressDialog dialog = ProgressDialog.show(LoginActivity.this, "请稍后", "正在发送验证码...",
                        true, false);
                runOnDataLoadingThread(new Runnable() {
                    public void run() {
                        String errorMsg = null;
                        try {
                            SendVerifyResponse response = NetworkUtils.sendVerifyCode(mobile);
                            // Only flag 1 counts as success; a null response or any other flag
                            // falls through to the generic failure text.
                            if (response != null && response.getFlag() == 1) {
                                nextSendDecounter = 60;
                                // The first tick runs on the UI thread at once, and later ticks
                                // are posted through mainHandler.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Example: starting from 60, a tick shows "60 s", drops
                                        // the counter to 59 and reposts itself after 1000 ms. The
                                        // tick that shows "1 s" drops it to 0 and still reposts,
                                        // since 0 >= 0, so the next tick finds 0, restores the
                                        // grey button and stops. The counter stays above 0 for
                                        // about 60 seconds.
                                        if (nextSendDecounter == 0) {
                                            btnSendVerifyCode.setBackgroundResource(R.drawable.shape_gray_radius_button);
                                            btnSendVerifyCode.setTextColor(Color.parseColor("#c0c0c0"));
                                            btnSendVerifyCode.setText("获取验证码");
                                        } else {
                                            btnSendVerifyCode.setBackgroundResource(R.drawable.shape_red_radius_unfilled_button);
                                            btnSendVerifyCode.setTextColor(getResources().getColor(R.color.colorRedError));
                                            btnSendVerifyCode.setText(nextSendDecounter + " s 后重新发送");
                                            nextSendDecounter--;
                                            if (nextSendDecounter >= 0) {
                                                mainHandler.postDelayed(this, 1000);
                                            }
                                        }
                                    }
                                });
                            } else {
                                errorMsg = "发送失败";
                            }
                        } catch (Throwable th) {
                            // Exceptions are turned into user-facing texts by type. Only the
                            // unexpected kinds are logged here; IOException and JSONException are
                            // not.
                            if (th instanceof IOException) {
                                errorMsg = "无法访问网络";
                            } else if (th instanceof JSONException) {
                                errorMsg = "返回数据格式不正确";
                            } else {
                                errorMsg = "未知错误";
                                Log.w(TAG, "Send Mobile Verify Code", th);
                            }
                        } finally {
                            // Runs on success, failure and exception alike, and is posted before
                            // any error runnable, so the dialog is dismissed first.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }

                        // errorMsg stays null only on success, so one send never schedules both
                        // the countdown and an error text.
                        if (errorMsg != null) {
                            final String displayMessage = errorMsg;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    btnSendVerifyCode.setBackgroundResource(R.drawable.shape_red_radius_unfilled_button);
                                    btnSendVerifyCode.setTextColor(getResources().getColor(R.color.colorRedError));
                                    btnSendVerifyCode.setText(displayMessage);
                                }
                            });
                        }
                    }
                });
            }
        });

        // The null check means a layout without btn_login simply has no login action.
        Button loginBtn = (Button) findViewById(R.id.btn_login);
        if (loginBtn != null) {
            loginBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both values are read on the UI thread before the request and captured as
                    // finals for the worker.
                    final String mobile = editTextMobile.getText().toString();
                    final String verifyCode = editTextVerifyCode.getText().toString();
                    final ProgressDialog progressDialog = ProgressDialog.show(LoginActivity.this, "请稍后", "正在登陆...", true, false);
                    runOnDataLoadingThread(new Runnable() {
                        public void run() {
                            String errMsg = null;
                            try {
                                // Success means a non-null response with flag 1, and its session
                                // key is stored on the application object before the screen
                                // closes.
                                LoginResponse response = NetworkUtils.login(mobile, verifyCode);
                                if (response != null) {
                                    if (response.getFlag() == 1) {
                                        GardaTraApplication application = (GardaTraApplication) getApplication();
                                        application.setSessionKey(response.getSessionKey());
                                        Log.i(TAG, "登陆成功");
                                        // Closes with RESULT_OK for a caller that waits for a
                                        // result, applying the slide transition as it closes.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        });
                                    } else {
                                        // Any flag other than 1 shows the server's own message
                                        // text.
                                        errMsg = response.getMessage();
                                    }
                                } else {
                                    errMsg = "网络错误,登陆失败";
                                }
                            } catch (Throwable th) {
                                // Unlike the send flow, every exception is logged here, whatever
                                // its type.
                                if (th instanceof IOException) {
                                    errMsg = "网络错误，登陆失败";
                                } else if (th instanceof JSONException) {
                                    errMsg = "服务器错误，返回格式不正确";
                                } else {
                                    errMsg = "未知错误";
                                }
                                Log.w(TAG, th);
                            } finally {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                            // Errors appear as a short toast and are also printed to standard
                            // output. The entered fields are kept so the user can retry.
                            if (errMsg != null) {
                                final String displayMessage = errMsg;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(displayMessage);
                                        Toast.makeText(LoginActivity.this, displayMessage, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    private void setUpBottomAgreeTextView() {
        agreeTextView.setText(Html.fromHtml("点击确定按钮，即表示您同意<font color=\"#6cbdef\">《蜗牛e购服务协议》</font>"));
        agreeTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                if (PixelUtils.px2dp(LoginActivity.this, x) <= 90.f) {
                    //复选框被点击
                    if (!agreeTextView.isSelected()) {
                        agreeTextView.setSelected(true);
                    } else {
                        agreeTextView.setSelected(false);
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                return true;
            }
        });
    }
}
