/*
 * On each click, starts the activity class given at construction from the stored activity.
 */
package com.gardatra.egou.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gardatra.egou.R;

public class SkipOnClickListner implements View.OnClickListener {
    Activity activity;
    Class activityClass;
    public SkipOnClickListner(Activity activity, Class activityClass){
        this.activity = activity;
        this.activityClass = activityClass;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, activityClass);
        activity.startActivity(intent);
        // Called right after startActivity, so the right_in and left_out animations replace the
        // default transition for that start.
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
