/*
 * Handles the settle button: it copies the selected cart record ids into an array and asks the
 * server to settle them on a background HandlerThread. Back on the UI thread it either shows an
 * error toast or opens ShopcartSettleActivity with the ids under "REC_IDS". The id set is kept by
 * reference and read at click time, so selections made after construction are included. The thread
 * is passed to ReleaseOnDestroy.quit together with the activity.
 */
package com.gardatra.egou.listener.shopCart;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.ShopcartSettleActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.ShopcartSettlementResponse;
import com.gardatra.egou.util.ReleaseOnDestroy;

import java.util.Set;

/**
 * @description:结算按钮点击监听器
 */
public class SubmitOnclickListener implements View.OnClickListener {
	private Activity activity;
	private Set<Long> SELECTED_CARTIDS;
	protected HandlerThread dataLoadThread;
	protected Handler dataLoadHandler;

	/**
	 * 选择的ID
	 * 
	 * @param recIds
	 * @param activity
	 */
	public SubmitOnclickListener(Set<Long> recIds, Activity activity) {
		this.SELECTED_CARTIDS = recIds;
		this.activity = activity;
		initDataLoadThread();
	}

	@Override
	public void onClick(final View v) {
		// An empty selection stops here with a toast, and no request is sent.
		if (SELECTED_CARTIDS.isEmpty()) {
			Toast.makeText(activity, "请至少选择一个产品", Toast.LENGTH_SHORT).show();
			return;
		}
		int cix = 0;
		// The set is copied on the UI thread, so the background task works on a fixed snapshot.
		// For example, {11, 42} gives a two-element array in the set's iteration order.
		final long[] SELECTED_RECIDS = new long[SELECTED_CARTIDS.size()];
		for (long recid : SELECTED_CARTIDS) {
			SELECTED_RECIDS[cix++] = recid;
		}
		// 网络请求
		runOnDataLoadingThread(new Runnable() {

			public void run() {
				// msg stays null only when a non-null response reports isOk. A null response, a
				// failed response or any thrown error leaves a message, and that message blocks
				// the navigation below.
				String msg = null;
				try {
					GardaTraApplication app = (GardaTraApplication) activity
							.getApplication();
					ShopcartSettlementResponse response = NetworkUtils
							.settleShopcart(app, SELECTED_RECIDS, 0L);
					if (response == null) {
						msg = "网络错误，无任何数据返回";
					} else if (!response.isOk()) {
						msg = response.getMessage();
					}
				} catch (Throwable t) {
					msg = "网络错误";
				}

				final String message = msg;
				// Toasts and starting an activity must happen on the UI thread, so the result is
				// handed back through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (message != null) {
							Toast.makeText(activity, message,
									Toast.LENGTH_SHORT).show();
							return;
						}

						// 跳转页面
						Intent intent = new Intent(activity,
								ShopcartSettleActivity.class);
						// The same snapshot array that was sent to the server goes to the next
						// screen, so both see identical ids.
						intent.putExtra("REC_IDS", SELECTED_RECIDS);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});
			}
		});
	}

	private void initDataLoadThread() {
		dataLoadThread = new HandlerThread("dataLoadThread", 7);
		dataLoadThread.start();
		dataLoadHandler = new Handler(dataLoadThread.getLooper());
		ReleaseOnDestroy.quit(activity, dataLoadThread);
	}

	public void runOnDataLoadingThread(final Runnable action) {
		dataLoadHandler.post(action);
	}

}
