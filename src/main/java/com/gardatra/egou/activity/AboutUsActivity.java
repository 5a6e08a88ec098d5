/*
 * Shows the about screen with a back button and the installed version name from the package
 * manager, prefixed with V, so 1.2 is shown as V1.2.
 */
package com.gardatra.egou.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {
	private static final String TAG = "AboutUsActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		initBackBtn();
		initContent();
	}


	private void initContent() {
		
		// Any failure, such as a missing package entry or missing version view, ends in a toast
		// instead of a crash.
		try{
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			
			TextView tvVersion = (TextView) findViewById(R.id.version);
			tvVersion.setText("V" + pi.versionName);
		}catch(Exception ex){
			Toast.makeText(this, "获取当前版本号失败.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected boolean useImageLoader() {
		return false;
	}
}
