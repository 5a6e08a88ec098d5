/*
 * Opens the shopping cart when the application reports a logged-in user. Otherwise it opens the
 * login screen with REDIRECT_TO set to "shopcart". Both paths use the same slide transition.
 */
package com.gardatra.egou.listener.productDetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.ShopCartActivity;
import com.gardatra.egou.global.GardaTraApplication;

public class ShopCarOnClickListener implements View.OnClickListener {
	private Activity activity;

	public ShopCarOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GardaTraApplication app = (GardaTraApplication) activity.getApplication();
		Intent intent = null;
		if (app.isLogined()) {
			intent = new Intent(activity, ShopCartActivity.class);
		} else {
			intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("REDIRECT_TO", "shopcart");
		}
		activity.startActivity(intent);
		// Called after startActivity, so the transition applies to the screen just launched.
		activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

}
