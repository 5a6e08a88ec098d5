/*
 * Sends the user to the login screen with REDIRECT_TO set to "shopcart" and the usual slide
 * transition. It then hides the need_login area inside the view given at construction.
 */
package com.gardatra.egou.listener.shopCart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;

public class LoginOnClickListener implements View.OnClickListener {
	private Activity activity;
	private View view;
	public LoginOnClickListener(Activity activity,View view) {
		this.activity = activity;
		this.view = view;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				LoginActivity.class);
		intent.putExtra("REDIRECT_TO", "shopcart");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in,
				R.anim.left_out);
		// 清除立即登陆的主体
		view.findViewById(
				R.id.need_login).setVisibility(View.GONE);
	}


}
