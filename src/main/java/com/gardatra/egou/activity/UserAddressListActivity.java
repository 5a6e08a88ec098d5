/*
 * Lists the user's saved addresses and lets them mark one as default, edit one, add one, or, when
 * the caller asked for a return, pick one and hand it back as a result. onCreate restores
 * SHOULD_RETURN and TO_USE_ADDRESS, wires the views, and then calls loadContents. loadContents
 * fills userAddresses and defaultAddressId on the data loading thread, and renderPage then
 * refreshes the adapter on the UI thread. A tap on a row's select icon posts the new default to
 * the server and restyles the visible rows. Editing or adding opens AddNewAddressActivity and
 * finishes this screen, and a lost server session logs the user out and sends them to
 * LoginActivity.
 */
package com.gardatra.egou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.UserAddress;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.UserAddressesResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class UserAddressListActivity extends BaseActivity {
	private final String TAG = "UserAddressListActivity";
	/**
	 * The same list instance is filled by the background loader and read by the adapter; it is
	 * cleared and refilled, never replaced, so the adapter always sees the current contents.
	 */
	private final List<UserAddress> userAddresses = new ArrayList<UserAddress>();
	private ListView listView;
	private LinearLayout emptyView;
	private ProgressBar progressBar;
	/**
	 * Address id supplied by the caller, 0 when absent, and carried across recreation through
	 * onSaveInstanceState.
	 */
	private long TO_USE_ADDRESS;
	/**
	 * The adapter compares each row's id against this value; it stays 0 until the first successful
	 * load.
	 */
	private long defaultAddressId;
	/**
	 * Decides whether tapping a row returns that address to the caller; onCreate overwrites the
	 * initial true and falls back to false when the extra is missing.
	 */
	private boolean shouldReturn = true;
	@Override
	protected boolean useImageLoader() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address_list);

		// Saved state is read before the intent, so a recreated activity keeps the values written
		// in onSaveInstanceState.
		if (savedInstanceState != null) {
			shouldReturn = savedInstanceState.getBoolean("SHOULD_RETURN", false);
			TO_USE_ADDRESS = savedInstanceState.getLong("TO_USE_ADDRESS");
		} else {
			Intent intent = this.getIntent();
			shouldReturn = intent.getBooleanExtra("SHOULD_RETURN", false);
			TO_USE_ADDRESS = intent.getLongExtra("TO_USE_ADDRESS", 0);
		}
		this.initCtrl();
		this.initBackBtn();
		this.initCtrl();
		this.loadContents();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("SHOULD_RETURN", shouldReturn);
		outState.putLong("TO_USE_ADDRESS", TO_USE_ADDRESS);
	}

	/**
	 * getItem and getItemId return the position itself, not the address, so click handlers read
	 * the address id from view tags instead.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return userAddresses.size();
		}

		@Override
		public Object getItem(int location) {
			return location;
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		// Recycled rows are rebound in full each time, so the selection state, texts, tags and
		// listeners always match the current position.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserAddressListRowViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (UserAddressListRowViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(UserAddressListActivity.this).inflate(R.layout.layout_user_address_row, parent, false);

				viewHolder = new  UserAddressListRowViewHolder() ;
				viewHolder.ivSelect = (ImageView) convertView.findViewById(R.id.ico_select);
				viewHolder.tvConsignee = (TextView) convertView.findViewById(R.id.tv_consignee);
				viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder.tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
				viewHolder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
				viewHolder.tvDefault = (TextView) convertView.findViewById(R.id.default_text);
				
				convertView.setTag(viewHolder);
			}

			UserAddress userAddress = userAddresses.get(position);
			// Example: with defaultAddressId 7, the row for id 7 is shown selected with "默认", and
			// every other row shows "设为默认".
			if(userAddress.getId() == defaultAddressId){
				viewHolder.ivSelect.setSelected(true);
				viewHolder.tvDefault.setText("默认");
			}else{
				viewHolder.ivSelect.setSelected(false);
				viewHolder.tvDefault.setText("设为默认");
			}
			
			// The id is stored under R.id.tag_action on both icons so setDefaultAddressListener
			// and editAddresClickListener can read it back.
			viewHolder.ivSelect.setTag(R.id.tag_action, Long.valueOf(userAddress.getId()));
			viewHolder.ivSelect.setOnClickListener(setDefaultAddressListener);
			viewHolder.tvConsignee.setText(userAddress.getConsignee());
			viewHolder.tvMobile.setText(userAddress.getTel());
			// Province, city, district and street are joined with no separator.
			viewHolder.tvAddress.setText(new StringBuilder(userAddress.getProvince()).append(userAddress.getCity())
					.append(userAddress.getDistrict()).append(userAddress.getAddress()).toString());
			
			viewHolder.ivEdit.setTag(R.id.tag_action, Long.valueOf(userAddress.getId()));
			RelativeLayout rlAddressBox = (RelativeLayout)convertView.findViewById(R.id.address_box); 
			// Tagging the row box with its holder lets selectAddressListener read this row's id
			// and texts.
			rlAddressBox.setTag(viewHolder);
			if(shouldReturn){
				// 可以选择地址时，注册地址选中事件
				rlAddressBox.setOnClickListener(selectAddressListener);
			}
			viewHolder.ivEdit.setOnClickListener(editAddresClickListener);
			return convertView;
		}
	};

	
	
	
	/**
	 * Opens the editor in edit mode with the tapped row's id and finishes this list, so a fresh
	 * list is needed to see the changes.
	 */
	private final OnClickListener editAddresClickListener = new OnClickListener() {
		public void onClick(View v) {
			v.getTag();
			long addressId = (Long) v.getTag(R.id.tag_action);
			Intent intent = new Intent(UserAddressListActivity.this, AddNewAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_EDIT", true);
			bundle.putLong("EDIT_ADDRESSID", addressId);

			intent.putExtras(bundle);
			UserAddressListActivity.this.startActivity(intent);
			UserAddressListActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			UserAddressListActivity.this.finish();
		}
	};

	/**
	 * Same path as editing but with IS_EDIT false and no address id.
	 */
	private final OnClickListener addNewAddresClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(UserAddressListActivity.this, AddNewAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_EDIT", false);
			intent.putExtras(bundle);
			UserAddressListActivity.this.startActivity(intent);
			UserAddressListActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			UserAddressListActivity.this.finish();
		}
	};

	private void initCtrl() {
		findViewById(R.id.add_new_btn).setOnClickListener(addNewAddresClickListener);
		
		findViewById(R.id.add_new_btn2).setOnClickListener(addNewAddresClickListener);
		
		listView = (ListView) findViewById(R.id.listview);
		// Until renderPage runs, only the progress bar is visible.
		listView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		
		emptyView = (LinearLayout) findViewById(R.id.empty_address);
		emptyView.setVisibility(View.GONE);
		
		progressBar = (ProgressBar) findViewById(R.id.progess_bar);
		progressBar.setVisibility(View.VISIBLE);
	}


	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private class UserAddressListRowViewHolder  {
		public ImageView ivSelect;
		public TextView tvConsignee;
		public TextView tvAddress;
		public TextView tvMobile;
		public ImageView ivEdit;
		public TextView tvDefault;
	}

	/**
	 * Calls loadUserAddresses, and calls it a second time if the first call returns null. A null
	 * response, a server error or a thrown exception each becomes a toast message; a session loss
	 * logs out and redirects; success replaces the list.
	 */
	private void loadContents() {
		this.runOnDataLoadingThread(new Runnable() {
			public void run() {
				String errMsg;
				try {
					GardaTraApplication application = (GardaTraApplication) getApplication();

					UserAddressesResponse response = NetworkUtils.loadUserAddresses(application);
					if (response == null) {
						// 首次请求无结果时重试一次
						response = NetworkUtils.loadUserAddresses(application);
					}

					if (response == null ) {
						errMsg = "网络错误，无数据!";
					} else if (response.needLogin()) {
						// 服务器端session丢失
						application.logout();
						runOnUiThread(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										Intent intent = new Intent(UserAddressListActivity.this, LoginActivity.class);
										intent.putExtra("REDIRECT_TO", "usercenter");
										startActivity(intent);
										overridePendingTransition(R.anim.left_in, R.anim.left_out);
										finish();
									}
								});
							}
						});
						return;
					} else if (response.isOk()) {
						// The list changes here on the background thread, but the adapter is only
						// notified later, when renderPage runs on the UI thread.
						userAddresses.clear();
						userAddresses.addAll(Arrays.asList(response.getAddresses()));
						defaultAddressId = response.getDefaultAddressId();
						runOnUiThread(new Runnable() {
							public void run() {
								renderPage();
							}
						});
						// Returning skips the error toast block below.
						return;
					} else {
						errMsg = response.getMessage();
					}
				} catch (Throwable throwable) {
					Log.e(TAG, null, throwable);
					// Exceptions are mapped by type: IOException to a network error, JSONException
					// to a bad server response, anything else to an unknown error.
					if (throwable instanceof IOException) {
						errMsg = "网络错误";
					} else if (throwable instanceof JSONException) {
						errMsg = "服务器响应错误";
					} else {
						errMsg = "未知错误";
					}
				}
				if (errMsg != null) {
					final String toDisplayErrorMsg = errMsg;
					runOnUiThread(new Runnable() {
						public void run() {
							// renderPage runs on the error path too, so the progress bar is hidden
							// and the empty view shows when no addresses were loaded.
							renderPage();
							Toast.makeText(UserAddressListActivity.this, toDisplayErrorMsg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});

	}

	private void renderPage() {
		this.progressBar.setVisibility(View.GONE);
		// Either branch notifies the adapter; the list size decides whether the empty view or the
		// list is shown.
		if (userAddresses == null || userAddresses.isEmpty()) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			this.emptyView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
	
	private final OnClickListener setDefaultAddressListener = new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			// The tapped icon's tag holds the address id bound in getView.
			final long currentAddressId = (Long) v.getTag(R.id.tag_action);
			UserAddressListActivity.this.runOnDataLoadingThread(new Runnable(){
				public void run()
				{
					String errMsg = null;
					try
					{
						GardaTraApplication application = (GardaTraApplication) UserAddressListActivity.this.getApplication();
						// The server call runs off the UI thread; a false result is reported as a
						// network error without touching the rows.
						boolean result = NetworkUtils.setDefaultUserAddress(application, currentAddressId);
						if(result){
							// 置默认为成功,更新UI.
							UserAddressListActivity.this.runOnUiThread(new Runnable(){
								public void run()
								{
									// 更新UI操作.
									// Rows bound later take the new default from this field.
									defaultAddressId = currentAddressId;
									// Walks three parents up from the tapped icon to reach a view
									// containing the list, so this depends on how deeply the row
									// layout nests the icon.
									ListView listView = (ListView) ((ViewGroup)v.getParent().getParent().getParent()).findViewById(R.id.listview);
									// Only rows attached to the ListView are restyled here; rows
									// bound later read defaultAddressId in getView.
									int cnt = listView.getChildCount();
									for(int i=0; i<cnt;i++){
										View row = listView.getChildAt(i);
										ImageView ivSelect = (ImageView)row.findViewById(R.id.ico_select);
										TextView tvDefault = (TextView)row.findViewById(R.id.default_text);
										long itemAddressId = (Long)ivSelect.getTag(R.id.tag_action);
										if(itemAddressId == currentAddressId){
											v.setSelected(true);
											tvDefault.setText("默认");
										}else{
											ivSelect.setSelected(false);
											tvDefault.setText("设为默认");
										}
									}
									Toast.makeText(UserAddressListActivity.this, "默认地址设置成功", Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							errMsg = "默认地址设置, 网络异常";
						}
					}
					catch (Throwable throwable)
					{
						Log.e(TAG, null, throwable);
						if (throwable instanceof IOException)
						{
							errMsg = "网络错误";
						} else if (throwable instanceof JSONException)
						{
							errMsg = "服务器响应错误";
						} else
						{
							errMsg = "未知错误";
						}
					}
					
					if (errMsg != null) {
						final String showMessage = errMsg;
						UserAddressListActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(UserAddressListActivity.this, showMessage, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}
	};
	
	// 此部分处理订单地址选择事件
	private final OnClickListener selectAddressListener = new OnClickListener() {

		// Returns the chosen address to the caller through setResult with code 333, carrying the
		// id, the joined address text, the consignee and the mobile taken from this row's holder.
		// The intent is only used as result data and is never started.
		@Override
		public void onClick(View v) {
			UserAddressListRowViewHolder viewHolder = (UserAddressListRowViewHolder) v.getTag();

			Intent intent = new Intent(UserAddressListActivity.this, ShopcartSettleActivity.class);
			
			intent.putExtra("TO_USE_ADDRESS", ((Long)viewHolder.ivSelect.getTag(R.id.tag_action)).longValue());
			intent.putExtra("TO_USE_ADDRESS_STR", viewHolder.tvAddress.getText());
			intent.putExtra("USER_NAME", viewHolder.tvConsignee.getText());
			intent.putExtra("USER_MOBILE", viewHolder.tvMobile.getText());
			setResult(333, intent);
			
			UserAddressListActivity.this.finish();
			
		}
		
	};
	
}
