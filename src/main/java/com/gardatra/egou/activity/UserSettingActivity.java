/*
 * Shows the settings screen: a short fixed menu with "check for update" and "about us" rows, plus
 * a logout button that appears only when the app holds a session key. initCtrl builds the menu
 * from MENUS through ListMenuAdapter, and every row sends clicks to itemClickListener, which picks
 * the branch from the row's action tag. Network work (logout, update check) runs inside
 * runOnDataLoadingThread, and every view change afterwards is posted back with runOnUiThread. The
 * update branch reads the installed version, compares it with the server's version code and opens
 * a dialog that can start UpdateService with the download URL.
 */
package com.gardatra.egou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.UpdateVersionResponse;
import com.gardatra.egou.service.UpdateService;
import com.gardatra.egou.util.PreferenceHelper;

public class UserSettingActivity extends BaseActivity {

    private static final String TAG = "UserSettingActivity";


    /**
     * Starting value only; the update branch always overwrites it from PackageManager before the
     * comparison runs, and returns early if that read fails.
     */
    private int CURRENT_VERSION_CODE = 1;
    private String CURRENT_VERSION_CODE_NAME = "1.01";

    /**
     * Holds the update dialog while it is built and shown; the ok and cancel handlers dismiss it
     * and set it back to null.
     */
    private Dialog dialog = null;

    //Menu items:  icon, title, action
    private final Object[][] MENUS = {
            {R.mipmap.usercenter_contact_service, "检查更新", "update_version"},
            {R.mipmap.usercenter_contactus, "关于我们", "about_us"}
    };

    /**
     * setContentView must come first, because initBackBtn and initCtrl look up views in that
     * layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        initBackBtn();

        initCtrl();
    }


    /**
     * Closes the screen with the left_in/right_out slide; a layout without back_button only gets
     * an error log, not a crash.
     */
    @Override
    protected void initBackBtn() {
        ImageView backBtn = (ImageView) this.findViewById(R.id.back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserSettingActivity.this.finish();
                    UserSettingActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } else {
            Log.e(TAG, "try to init back button, but no id back_button was defined");
        }
    }


    /**
     * Sizes the ListView to fit every row, attaches the adapter and wires logout. MENUS must hold
     * at least one row, because row 0 is inflated as the size sample.
     */
    private void initCtrl() {
        ListView listViewMenu = (ListView) this.findViewById(R.id.listview_setting);
        ListMenuAdapter adapter = new ListMenuAdapter(MENUS);
        //After setting the adapter, use the ListView's getChildAt to get the
        //Children, but ListView doesn't finish render the children yet, that's
        //to say getChildAt(int) will return null. We measure a sample row from
        //the adapter manually to ensure the ListView height is set correctly.
        View sample = adapter.getView(0, null, listViewMenu);
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the sample row reports the
        // height it wants.
        sample.measure(0, 0);
        // Every row is taken to match the sample's height. Example: a 48 px row, two entries and a
        // 1 px divider give 48*2 + 1*(2-1) = 97 px.
        int height = sample.getMeasuredHeight() * adapter.getCount()
                + listViewMenu.getDividerHeight() * (adapter.getCount() - 1);
        // The cast holds only while the ListView's parent in the layout is a LinearLayout; any
        // other parent throws ClassCastException here.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) listViewMenu.getLayoutParams();
        llp.height = height;
        listViewMenu.setLayoutParams(llp);
        listViewMenu.setAdapter(adapter);

        Button btnLogout = (Button) findViewById(R.id.logout_btn);
        final GardaTraApplication application = (GardaTraApplication) getApplication();
        String sessionKey = application.getSessionKey();
        // With a null or empty session key the button gets no listener, and its visibility stays
        // whatever the layout sets.
        if (sessionKey != null && !sessionKey.isEmpty()) {
            btnLogout.setVisibility(View.VISIBLE);
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSettingActivity.this.runOnDataLoadingThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A false result does nothing at all, and any Throwable is only
                                // logged, so the user stays on this screen either way.
                                boolean logout = NetworkUtils.logout((GardaTraApplication) UserSettingActivity.this.getApplication());
                                if (logout) {
                                    UserSettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clears the in-memory key, then the stored copy, then
                                            // returns to MainActivity and finishes this screen.
                                            application.setSessionKey(null);
                                            PreferenceHelper.removeSessionKey(application);
                                            Intent intent = new Intent(UserSettingActivity.this, MainActivity.class);
                                            UserSettingActivity.this.startActivity(intent);
                                            UserSettingActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                            UserSettingActivity.this.finish();
                                        }
                                    });
                                }
                            } catch (Throwable t) {
                                Log.e(TAG, null, t);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected boolean useImageLoader() {
        return false;
    }

    /**
     * Shared by every menu row. The action string comes from the tag that getView sets from the
     * third column of MENUS.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String action = (String) v.getTag(R.id.tag_action);
            // The tag is always a String from MENUS, so it is never null here; an unknown action
            // falls to default and does nothing.
            switch (action) {
                case "update_version":
                    //检查更新
                    try {
                        // The installed version is read again on each tap, before any network
                        // call.
                        PackageManager manager = UserSettingActivity.this.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(UserSettingActivity.this.getPackageName(), 0);
                        CURRENT_VERSION_CODE = info.versionCode;
                        CURRENT_VERSION_CODE_NAME = info.versionName;

                    } catch (Exception e) {
                        Toast.makeText(UserSettingActivity.this, "获取当前版本号失败.", Toast.LENGTH_SHORT).show();
                        // Stops here, so no update check is sent when the installed version can't
                        // be read.
                        return;
                    }
                    UserSettingActivity.this.runOnDataLoadingThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final UpdateVersionResponse updateVersionResponse = NetworkUtils.checkUpdate();
                                // The dialog opens only when the response exists, its version code
                                // is higher than the installed one and it has a download URL. A
                                // null response or an equal or lower code gives the "latest
                                // version" toast.
                                if (updateVersionResponse != null
                                        && UserSettingActivity.this.CURRENT_VERSION_CODE < updateVersionResponse.getVersionCode()
                                        && updateVersionResponse.getDownloadUrl() != null) {
                                    UserSettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 显示更新升级对话框;
                                            UserSettingActivity.this.dialog = new Dialog(UserSettingActivity.this,
                                                    R.style.dialog_no_border);
                                            // requestWindowFeature has to run before
                                            // setContentView, which the branch below calls.
                                            UserSettingActivity.this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            UserSettingActivity.this.dialog.setCanceledOnTouchOutside(false);
                                            // 根据是否强制更新,更换显示的布局文件
                                            if (updateVersionResponse.isForce()) {
                                                dialog.setContentView(R.layout.layout_force_update_panl);
                                            } else {
                                                dialog.setContentView(R.layout.layout_update_panl);
                                                dialog.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        // Clearing the field lets the next check build a new
                                                        // dialog rather than reuse a dismissed one.
                                                        dialog = null;
                                                    }
                                                });
                                            }
                                            // 更新对话框中的版本号;
                                            TextView tvVersionCode = (TextView) dialog.findViewById(R.id.update_version);
                                            // The text comes from CURRENT_VERSION_CODE_NAME, which
                                            // is the installed versionName read at the start of
                                            // this branch.
                                            tvVersionCode.setText("版本号: " + CURRENT_VERSION_CODE_NAME);
                                            // 更新日志;
                                            TextView tvUpdateLog = (TextView) dialog.findViewById(R.id.update_log);
                                            tvUpdateLog.setText(updateVersionResponse.getUpdateLog());
                                            // 确定更新，跳转到更新service;
                                            dialog.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    dialog = null;
                                                    // UpdateService gets the server URL under the extra
                                                    // key "DOWNLOAD_URL".
                                                    Intent intent = new Intent(UserSettingActivity.this, UpdateService.class);
                                                    intent.putExtra("DOWNLOAD_URL", updateVersionResponse.getDownloadUrl());
                                                    UserSettingActivity.this.startService(intent);
                                                    Toast.makeText(UserSettingActivity.this, "正在下载最新版本, 请稍后.", Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                            dialog.show();
                                        }
                                    });
                                } else {
                                    final String msg = "当前已经是最新版本";
                                    UserSettingActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(UserSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Any exception from checkUpdate or the comparison ends in the
                                // network-failure toast on the UI thread.
                                UserSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserSettingActivity.this, "检查更新失败, 请检查网络是否正常.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                    break;
                case "about_us":
                    //关于我们
                    Intent intent = new Intent(UserSettingActivity.this, AboutUsActivity.class);
                    UserSettingActivity.this.startActivity(intent);
                    UserSettingActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each payload row is {drawable resource id, title, action string}; getView reads the three
     * columns in that order.
     */
    private class ListMenuAdapter extends BaseAdapter {
        private Object[][] payload;

        ListMenuAdapter(Object[][] payload) {
            this.payload = payload;
        }

        @Override
        public int getCount() {
            return payload.length;
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId both return the position; rows are found through their tag,
            // never through these.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call and ignores the recycled view. initCtrl also calls
            // this once for sizing, with a null view.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(UserSettingActivity.this).inflate(R.layout.layout_usercenter_row, viewGroup, false);

            ImageView imageView = (ImageView) layout.findViewById(R.id.imageview_ico);
            TextView textView = (TextView) layout.findViewById(R.id.textview);

            Object[] menu = payload[position];
            imageView.setImageDrawable(getResources().getDrawable((Integer) menu[0]));
            textView.setText((String) menu[1]);
            // The action tag is what itemClickListener switches on.
            layout.setTag(R.id.tag_action, menu[2]);
            layout.setOnClickListener(itemClickListener);

            return layout;
        }

    }
}
