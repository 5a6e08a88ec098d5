/*
 * Opens IntegralActivity for a logged-in user, passing the points from the PersonalInfoResponse
 * given at construction. When the session key is null or empty, it sends the user to LoginActivity
 * with REDIRECT_TO set to "usercenter" instead.
 */
package com.gardatra.egou.listener.userCenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.IntegralActivity;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.response.PersonalInfoResponse;

/**
 * @description :我的积分点击监听器
 */
public class IntegralOnClickListener implements View.OnClickListener {

	/**
	 * RESPONSE is fixed at construction, so the points passed along are those held at that time,
	 * not freshly fetched ones.
	 */
	private PersonalInfoResponse RESPONSE;

	Activity activity;

	public IntegralOnClickListener(Activity activity,
			PersonalInfoResponse RESPONSE) {
		this.activity = activity;
		this.RESPONSE = RESPONSE;
	}

	@Override
	public void onClick(View v) {

		// 如果登陆如跳转至我的积分
		GardaTraApplication app = (GardaTraApplication) GardaTraApplication
				.getInstance();
		String userSessionKey = app.getSessionKey();
		if (userSessionKey != null && !userSessionKey.isEmpty()) {
			//登陆成功开始动画
			Intent intent = new Intent(activity, IntegralActivity.class);
			// With a null response or null info, the intent goes out without USER_INTEGRAL.
			if (RESPONSE != null) {
				if (RESPONSE.getInfo() != null) {
					long points = RESPONSE.getInfo().getPoints();
					// Points are a long cast to int, so values beyond Integer.MAX_VALUE wrap. For
					// example, 2147483648 becomes -2147483648.
					intent.putExtra("USER_INTEGRAL", (int) points);
				}
			}
			
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
			
		} else {
			// The fallback matches the logged-out path of the red packet listener: same redirect
			// extra and same transition.
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("REDIRECT_TO", "usercenter");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_in,
					R.anim.left_out);
			

		}

	}

}
