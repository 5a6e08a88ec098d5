/*
 * Opens HongActivity when the application holds a non-empty session key. Otherwise it opens
 * LoginActivity with REDIRECT_TO set to "usercenter". Both paths use the same right_in/left_out
 * transition.
 */
package com.gardatra.egou.listener.userCenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.HongActivity;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.global.GardaTraApplication;

/**
 * @description :红包点击监听器
 */
public class HongOnClickListener implements View.OnClickListener {

	
	
	/**
	 * The activity is used both to build the intents and to apply the transition animation.
	 */
	Activity activity;
	
	public HongOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 如果登陆如跳转至红包账户
		GardaTraApplication app = (GardaTraApplication)GardaTraApplication.getInstance();
		String userSessionKey = app.getSessionKey();
		// A null key and an empty key both count as logged out and lead to the login screen.
		if (userSessionKey != null && !userSessionKey.isEmpty()) {
			//登陆成功开始动画
			Intent intent = new Intent(activity,HongActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
		} else {
				//开始动画
				Intent intent = new Intent(activity, LoginActivity.class);
				// The only difference from the logged-in path is the target screen and this
				// redirect extra.
				intent.putExtra("REDIRECT_TO", "usercenter");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
		}
	
	}

}
