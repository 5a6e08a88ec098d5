/*
 * Shows a popup at the bottom of the screen with two wheels that choose a day and a half-hour time
 * window, both filled from fixed lists. The constructor builds the views and posts two tasks that
 * build the lists on the activity's data-loading thread, then load them into the wheels on the UI
 * thread. Wheel selections update currentDay and currentTime, which the getters expose and the
 * listener receives: true from confirm, or false when the popup is dismissed any other way.
 * isOked, which show resets, keeps a confirmed close from also reporting false.
 */
package com.gardatra.egou.wdget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jp.wheelview.WheelView;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;

import java.util.ArrayList;

public class SendTimeSelectorPopupWindow {

    private final String TAG = "SendTimeSelectorPopupWindow";

    private BaseActivity activity;

    private PopupWindow popupWindow;

    private RelativeLayout relativeLayout;
    private WheelView dayWheel;
    private WheelView timeWheel;
    private TextView confirmBtn;
    private TextView cancelBtn;

    private View activityRootView;

    /**
     * Both start at the first entry of their lists, matching the index 0 that initDays and
     * initTimes select.
     */
    private String currentDay = "今天";
    private String currentTime = "8:00-8:30";

    private SendTimeSelectListener listener;

    /**
     * Set by confirm so the dismiss listener skips its false callback; show clears it for each
     * display.
     */
    private boolean isOked = false;

    public SendTimeSelectorPopupWindow(BaseActivity activity) {
        this.activity = activity;

        relativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_popupwindow_select_sendtime, null, false);
        dayWheel = (WheelView) relativeLayout.findViewById(R.id.day_wheelview);
        dayWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // The check only skips assigning an equal value; no other wheel depends on the
                // day.
                if (!text.equals(currentDay)) {
                    currentDay = text;
                }
            }
            @Override
            public void selecting(int id, String text) {

            }
        });

        timeWheel = (WheelView) relativeLayout.findViewById(R.id.time_wheelview);
        timeWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                currentTime = text;
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        confirmBtn = (TextView) relativeLayout.findViewById(R.id.confirm_btn);
        cancelBtn = (TextView) relativeLayout.findViewById(R.id.cancel_btn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so the dismiss listener sees it and does not also report an
                // unconfirmed result.
                isOked = true;
                if (listener != null) {
                    listener.selected(true, currentDay, currentTime);
                }
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false callback for cancel comes from the dismiss listener.
                popupWindow.dismiss();
            }
        });

        initDays();
        initTimes();


        // Full width, as tall as the layout, and focusable through the last argument.
        popupWindow = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null && !isOked) {
                    listener.selected(false, currentDay, currentTime);
                }
            }
        });
    }

    public void show() {
        isOked = false;
        popupWindow.showAtLocation(getActivityRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initDays() {
        activity.runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                // Three fixed day labels built with an instance initializer; the wheel starts on
                // the first, which equals currentDay's starting value.
                final ArrayList<String> days = new ArrayList<String>(){{
                    add("今天");
                    add("明天");
                    add("后天");
                }};
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dayWheel.resetData(days);
                        dayWheel.setDefault(0);
                    }
                });
            }
        });
    }

    private void initTimes() {
        activity.runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                // 28 consecutive half-hour slots from 8:00-8:30 to 21:30-22:00; the first equals
                // currentTime's starting value, so the wheel and the field agree before any
                // scroll.
                final ArrayList<String> times = new ArrayList<String>(){{
                    add("8:00-8:30");
                    add("8:30-9:00");
                    add("9:00-9:30");
                    add("9:30-10:00");
                    add("10:00-10:30");
                    add("10:30-11:00");
                    add("11:00-11:30");
                    add("11:30-12:00");
                    add("12:00-12:30");
                    add("12:30-13:00");
                    add("13:00-13:30");
                    add("13:30-14:00");
                    add("14:00-14:30");
                    add("14:30-15:00");
                    add("15:00-15:30");
                    add("15:30-16:00");
                    add("16:00-16:30");
                    add("16:30-17:00");
                    add("17:00-17:30");
                    add("17:30-18:00");
                    add("18:00-18:30");
                    add("18:30-19:00");
                    add("19:00-19:30");
                    add("19:30-20:00");
                    add("20:00-20:30");
                    add("20:30-21:00");
                    add("21:00-21:30");
                    add("21:30-22:00");
                }};
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeWheel.resetData(times);
                        timeWheel.setDefault(0);
                    }
                });
            }
        });
    }

    public void setTimeSelectListener(SendTimeSelectListener listener) {
        this.listener = listener;
    }

    private View getActivityRootView() {
        // The first child of the content frame is cached, so the activity's content view must be
        // set before the first show.
        if (activityRootView == null) {
            activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        }
        return activityRootView;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public String getCurrentTime() {
        return currentTime;
    }

}
