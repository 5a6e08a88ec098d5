/*
 * Builds the user-center tab: it inflates one layout, fills order, address and function grids, and
 * wires buttons that open the order list, address list, settings or login screens. Those screens
 * are chosen by whether the application holds a non-empty session key. Addresses and personal info
 * are fetched through runOnDataLoadingThread, and every view change is posted back with
 * runOnUiThread. The same setup sequence runs in onCreateView, again in onResume, and from a
 * tab-host callback that onResume registers. Every setup method searches the inflated view, and
 * loadAddress's tasks rely on diZhiGV, which initCtrl assigns first.
 */
package com.gardatra.egou.fragment.rootfragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.MainActivity;
import com.gardatra.egou.activity.UserAddressListActivity;
import com.gardatra.egou.activity.UserOrderListActivityTwo;
import com.gardatra.egou.activity.UserSettingActivity;
import com.gardatra.egou.adatper.userCenter.DiZhiAdapter;
import com.gardatra.egou.adatper.userCenter.DingDanAdapter;
import com.gardatra.egou.adatper.userCenter.FunctionAdapter;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.entity.UserAddress;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.tabHost.LiuTengListenerFore;
import com.gardatra.egou.listener.userCenter.HongOnClickListener;
import com.gardatra.egou.listener.userCenter.IntegralOnClickListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.PersonalInfoResponse;
import com.gardatra.egou.response.UserAddressesResponse;
import de.hdodenhof.circleimageview.CircleImageView;
import com.gardatra.egou.view.CostomFragmentTabHost;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 个人中心
 */
public class UserCenterFragmentTwo extends BaseFragment {
	/**
	 * Last personal info whose flag was 1; written only inside the UI task in loadPersonalInfo and
	 * read by renderPage, so renderPage must not run before such a load has completed.
	 */
	private PersonalInfoResponse RESPONSE;
	private final String TAG = "UserCenterActivity";
	private View view;
	private UserAddress userAddress;
	/**
	 * Rows of {icon resource, label, key} for pending payment, pending receipt, completed and
	 * refund/cancel, handed as-is to DingDanAdapter with this fragment; all four rows share one
	 * key.
	 */
	private final Object[][] DINGDAN = { { R.mipmap.lt_daifukuan,
			"待付款", "view_my_orders" },
			{ R.mipmap.lt_daishouhuo, "待收货", "view_my_orders" },
			{ R.mipmap.lt_yiwancheng, "已完成", "view_my_orders" },
			{ R.mipmap.lt_yiquxiao, "退款/取消", "view_my_orders" } };

	private final Object[][] QIANBAO = {
			{ R.mipmap.lt_jifen, "积分" },
			{ R.mipmap.lt_youhuiquan, "代金券" } };

	/**
	 * Rows of {icon resource, label, key} for share, feedback, about and customer service, given
	 * to FunctionAdapter.
	 */
	private final Object[][] FUNCTIONKEY = {
			{ R.mipmap.lt_fenxiang, "分享好友", "share_to_friend" },
			{ R.mipmap.lt_fankui, "意见反馈", "feedback" },
			{ R.mipmap.lt_guanyu, "关于我们", "about_us" },
			{ R.mipmap.lt_kefu, "客服", "contact_service_400" } };
	/**
	 * Assigned in initCtrl; loadAddress's UI tasks swap its visibility with the my_dizhitwo view,
	 * so initCtrl has to run before loadAddress.
	 */
	private GridView diZhiGV;
	/**
	 * Refetched from the hosting MainActivity on every onResume.
	 */
	public CostomFragmentTabHost tabHost;
	/**
	 * Recreated and registered with the same id on each create, resume and tab callback.
	 */
	private IWXAPI wxApi;
	
	
	private final List<UserAddress> userAddresses = new ArrayList<UserAddress>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; this is the fragment's root and every findViewById below
		// searches it.
		view = inflater.inflate(R.layout.activity_user_center_two, null);
		// The id given here is also the one passed to registerApp.
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER",
				false);
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		// initCtrl comes before loadAddress because it assigns diZhiGV, which the address tasks
		// use.
		initCtrl();
		initSettingBtn();
		initLoginBtn();
		loadAddress();
		loadPersonalInfo();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER",
				false);
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		// Repeats the whole setup on each resume, so grids, listeners and both network loads are
		// rebuilt whenever the tab returns.
		initCtrl();
		initSettingBtn();
		initLoginBtn();
		loadAddress();
		loadPersonalInfo();
		System.out.println("个人中心走OnResume了");

		// Registered with the tab host; when the host calls liuTeng, the same setup and reload
		// sequence runs again.
		LiuTengListenerFore lt = new LiuTengListenerFore() {

			@Override
			public void liuTeng() {
				wxApi = WXAPIFactory.createWXAPI(getActivity(),
						"WX_APP_ID_PLACEHOLDER", false);
				wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
				initCtrl();
				initSettingBtn();
				initLoginBtn();
				loadAddress();
				loadPersonalInfo();
				System.out.println("我是个人中心");
			}
		};
		// Casts the host activity, so this fragment only works inside MainActivity.
		tabHost = ((MainActivity) getActivity()).getTabHost();
		tabHost.setLiuTengFore(lt);
		// Paired with onPageEnd in onPause under the same page name.
		StatService.onPageStart(getActivity(), "个人中心");
	}

	/**
	 * Builds fresh adapters and listeners on every call; addresses and personal info are filled in
	 * separately.
	 */
	private void initCtrl() {
		GridView dingDanGV = (GridView) view.findViewById(R.id.my_dingdan);
		diZhiGV = (GridView) view.findViewById(R.id.my_dizhi);
		GridView functionGV = (GridView) view.findViewById(R.id.my_function);
		TextView tvKefuNumber = (TextView) this.view
				.findViewById(R.id.tv_kefu_number);
		DingDanAdapter dingDanAdapter = new DingDanAdapter(DINGDAN, this);

		dingDanGV.setAdapter(dingDanAdapter);

		LinearLayout ll_dingdan = (LinearLayout) this.view
				.findViewById(R.id.ll_dingdan);
		ll_dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GardaTraApplication application = (GardaTraApplication) getActivity()
						.getApplication();
				String sessionKey = application.getSessionKey();

				// A null or empty session key counts as logged out; the login screen is opened
				// with REDIRECT_TO "usercenter" instead.
				if (sessionKey != null && !sessionKey.isEmpty()) {
					Intent intent = new Intent(getActivity(),
							UserOrderListActivityTwo.class);
					// POSITION 0 asks the order list to open at its first position.
					intent.putExtra("POSITION", 0);
					startActivity(intent);

					getActivity().overridePendingTransition(R.anim.right_in,
							R.anim.left_out);

				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("REDIRECT_TO", "usercenter");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_in,
							R.anim.left_out);
				}
			}
		});

		// 进入地址管理界面
		ImageView bt_dizhi = (ImageView) this.view.findViewById(R.id.bt_dizhi);
		bt_dizhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GardaTraApplication application = (GardaTraApplication) getActivity()
						.getApplication();
				String sessionKey = application.getSessionKey();

				if (sessionKey != null && !sessionKey.isEmpty()) {
					Intent intent = new Intent(getActivity(),
							UserAddressListActivity.class);
					// Opens the address list with SHOULD_RETURN false.
					intent.putExtra("SHOULD_RETURN", false);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_in,
							R.anim.left_out);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("REDIRECT_TO", "usercenter");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_in,
							R.anim.left_out);
				}

			}
		});

		FunctionAdapter functionAdapter = new FunctionAdapter(FUNCTIONKEY, this);
		functionGV.setAdapter(functionAdapter);

	}

	/**
	 * Fetches the addresses up to twice. A null result after the retry, or a response that needs
	 * login or is not ok, shows my_dizhitwo and hides the grid. Success puts a DiZhiAdapter into
	 * the grid.
	 */
	private void loadAddress() {
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				try {
					GardaTraApplication application = (GardaTraApplication) getActivity()
							.getApplication();
					UserAddressesResponse response = NetworkUtils.loadUserAddresses(application);

					if (response == null) {
						response = NetworkUtils.loadUserAddresses(application);
					}

					if (response == null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								view.findViewById(R.id.my_dizhitwo)
										.setVisibility(View.VISIBLE);
								diZhiGV.setVisibility(View.GONE);

							}
						});
					} else if (response.needLogin() || !response.isOk()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								view.findViewById(R.id.my_dizhitwo)
										.setVisibility(View.VISIBLE);
								diZhiGV.setVisibility(View.GONE);

							}
						});

					} else {
						// The final copy lets the Runnable capture the value, since response may
						// be reassigned above.
						final UserAddressesResponse addressResponse = response;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DiZhiAdapter diZhiAdapter = new DiZhiAdapter(
										UserCenterFragmentTwo.this, addressResponse);
								diZhiGV.setAdapter(diZhiAdapter);

								view.findViewById(R.id.my_dizhitwo)
										.setVisibility(View.GONE);
								diZhiGV.setVisibility(View.VISIBLE);
							}
						});
					}

				} catch (Throwable throwable) {
					// Any failure is only logged, so the grid and the my_dizhitwo view keep their
					// current visibility.
					Log.e(TAG, null, throwable);
					if (throwable instanceof IOException
							|| throwable instanceof JSONException) {
					}
				}
			}
		});
	}

	/**
	 * Fetches personal info, retrying once on null. needLogin is checked only on the first
	 * response; a retried one goes straight to the flag test. Only flag 1 updates the points,
	 * voucher count and header.
	 */
	private void loadPersonalInfo() {
		runOnDataLoadingThread(new Runnable() {
			@Override
			public void run() {
				try {
					GardaTraApplication application = (GardaTraApplication) getActivity()
							.getApplication();
					// Fetched into a local: only the UI task below sets the RESPONSE field, so a later
					// load can't change it under a task still queued.
					PersonalInfoResponse response = NetworkUtils.getPersonalInfo(application);

					if (response == null) {
						response = NetworkUtils.getPersonalInfo(application);
					} else {
						// When the session is no longer accepted, the header is switched to its
						// logged-out look on the UI thread. logout is called right away on the
						// loading thread, possibly before that task runs, and the method returns.
						if (response.needLogin()) {
							final TextView tvNickname = (TextView) view
									.findViewById(R.id.textview_nickname);

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tvShopcartNum.setVisibility(View.GONE);

									view.findViewById(R.id.head_image_nologin)
											.setVisibility(View.VISIBLE);
									view.findViewById(R.id.head_image)
											.setVisibility(View.GONE);
									tvNickname.setText("");

								}
							});
							application.logout();
							return;
						}
					}

					if (response != null) {
						// Any flag other than 1 leaves the page unchanged.
						if (response.getFlag() != 1) {
							response.getMessage();
						} else {
							// The Runnable sets the RESPONSE field to this load's response when it runs.
							final PersonalInfoResponse loaded = response;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									RESPONSE = loaded;
									// 这里处理显示界面部分
									TextView jifen = (TextView) view
											.findViewById(R.id.jifen_number);
									// Points from the response go into jifen_number, and the
									// points view gets a listener holding this same response.
									jifen.setText(String.valueOf(RESPONSE
											.getInfo().getPoints()));
									view.findViewById(R.id.jifen)
											.setOnClickListener(
													new IntegralOnClickListener(
															getActivity(),
															RESPONSE));
									TextView daijinquan = (TextView) view
											.findViewById(R.id.daijinquan_number);
									// The voucher count comes from getHongCount; its listener gets
									// only the activity.
									daijinquan.setText(String.valueOf(RESPONSE
											.getInfo().getHongCount()));
									view.findViewById(R.id.daijinquan)
											.setOnClickListener(
													new HongOnClickListener(
															getActivity()));
									// Runs after RESPONSE has been set, since renderPage reads it.
									renderPage();
								}
							});

						}
					}
				} catch (Throwable throwable) {
					Log.e(TAG, null, throwable);
					if (throwable instanceof IOException
							|| throwable instanceof JSONException) {
					}
				}
			}
		});
	}

	/**
	 * 将服务器返回的对象渲染到界面上。
	 */
	public void renderPage() {
		// With a null info object nothing changes, and the logged-out header stays as it was.
		PersonalInfoResponse.UserInfo userInfo = RESPONSE.getInfo();

		if (userInfo != null) {
			// 把未登录换成已经登录
			view.findViewById(R.id.head_image_nologin).setVisibility(View.GONE);

			// 头像
			final CircleImageView headImg = (CircleImageView) view
					.findViewById(R.id.head_image);
			headImg.setVisibility(View.VISIBLE);
			final String headImgUrl = userInfo.getHeadImgUrl();
			// The avatar is downloaded only for a non-null, non-empty URL, and decoded off the UI
			// thread. A malformed URL or I/O error prints a stack trace and keeps the current
			// image. The view gets whatever decodeStream returns, which is null when the data
			// can't be decoded.
			if (null != headImgUrl && !headImgUrl.isEmpty()) {

				runOnDataLoadingThread(new Runnable() {
					@Override
					public void run() {
						try {
							URL picUrl = new URL(headImgUrl);
							final Bitmap pngBM = BitmapFactory
									.decodeStream(picUrl.openStream());
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									headImg.setImageBitmap(pngBM);
								}
							});
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});
			}

			// 昵称
			TextView tvNickName = (TextView) view
					.findViewById(R.id.textview_nickname);
			// The nickname is shown at once, while the avatar may still be loading.
			tvNickName.setText(userInfo.getUserName());
		}
	}

	/**
	 * Settings open without any session check.
	 */
	private void initSettingBtn() {
		TextView tvSetting = (TextView) view.findViewById(R.id.tv_setting);

		tvSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserSettingActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});
	}

	/**
	 * Acts only when there is no session key; with one, tapping the logged-out image does nothing.
	 */
	private void initLoginBtn() {
		view.findViewById(R.id.head_image_nologin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 其实这里是转向登录界面
						GardaTraApplication application = (GardaTraApplication) getActivity()
								.getApplication();
						String sessionKey = application.getSessionKey();

						if (sessionKey == null || sessionKey.isEmpty()) {// 未登录
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("REDIRECT_TO", "usercenter");
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.right_in, R.anim.left_out);
						}

					}
				});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page timing started in onResume.
		StatService.onPageEnd(getActivity(), "个人中心");
	}

}
