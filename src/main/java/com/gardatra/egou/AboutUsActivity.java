/*
 * Shows the installed app's version on the about screen. onCreate sets the layout and back button,
 * then reads this package's versionName and shows it prefixed with "V"; if the lookup fails it
 * shows a short toast instead.
 */
package com.gardatra.egou;

import com.gardatra.egou.base.BaseActivity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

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
		try {
			PackageManager pm = getPackageManager();
			// Flag 0 asks for no extra package details, since only versionName is read; for
			// example "1.2" is shown as "V1.2".
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			TextView tvVersion = (TextView) findViewById(R.id.version);
			tvVersion.setText("V" + pi.versionName);
		} catch (Exception e) {
			Toast.makeText(this, "获取当前版本号失败.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected boolean useImageLoader() {
		return false;
	}
}
