/*
 * Lets the user create a delivery address or, when launched in edit mode with an address id, load
 * that address into the form and offer to delete it. Region choice goes through a popup window
 * whose listener stores province, city and district in fields that the save handler later checks
 * and copies. Loading, saving and deleting all run through runOnDataLoadingThread, and every view
 * update or navigation that follows is posted back with runOnUiThread. Edit mode and the id come
 * from the launching intent on first creation and from the saved bundle after recreation, and
 * onSaveInstanceState writes them under the same two keys.
 */
package com.gardatra.egou.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.UserAddress;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.UserAddressViewResponse;
import com.gardatra.egou.wdget.RegionSelectListener;
import com.gardatra.egou.wdget.RegionSelectorPopupWindow;

import java.io.IOException;

import org.json.JSONException;

/**
 * initBackBtn and runOnDataLoadingThread are not declared here, so they are inherited from
 * BaseActivity, along with the useImageLoader hook overridden below.
 */
public class AddNewAddressActivity extends BaseActivity {

    /**
     * Tag for the Throwables logged by the load and save workers.
     */
    private final String TAG = "AddNewAddressActivity";
    private Spinner spinnerSex;
    private RegionSelectorPopupWindow regionSelectorPopupWindow;
    private EditText editTextProvinceCityDistinct;
    /**
     * The three confirmed region fields stay null until the popup confirms a choice or edit mode
     * loads a stored address, and save refuses to proceed while any of them is null.
     */
    private String confirmedProvince;
    private String confirmedCity;
    private String confirmedDistrict;
    /**
     * Id of the address being edited. It is 0 when the intent omits it, and the save handler
     * passes it as the record id in both create and edit mode.
     */
    private long EDIT_ADDRESSID;
    /**
     * Assigned on the loading thread and then read inside the runnable that the same worker posts
     * to the UI thread.
     */
    private UserAddress editUserAddress;
    /**
     * Chooses edit mode: it retitles the screen, shows the delete button and loads the existing
     * address before the form is used.
     */
    private boolean IS_EDIT = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        // After recreation the bundle takes precedence over the intent, so the same mode and id
        // survive. A missing id reads back as 0.
        if (savedInstanceState != null) {
            IS_EDIT = savedInstanceState.getBoolean("IS_EDIT", false);
            EDIT_ADDRESSID = savedInstanceState.getLong("EDIT_ADDRESSID");
        } else {
            Intent intent = getIntent();
            IS_EDIT = intent.getBooleanExtra("IS_EDIT", false);
            EDIT_ADDRESSID = intent.getLongExtra("EDIT_ADDRESSID", 0);
        }

        // initEditData only starts background work here. Its fill-in runnable can reach the main
        // thread only after onCreate returns, so initCtrl has already attached the spinner adapter
        // and the region views by then.
        if (IS_EDIT) {
            initEditData();
        }

        initBackBtn();
        // Built with this activity as its context and released in onDestroy.
        regionSelectorPopupWindow = new RegionSelectorPopupWindow(this);
        regionSelectorPopupWindow
                .setRegionSelectListener(new RegionSelectListener() {
                    @Override
                    public void selected(boolean ok, String province,
                                         String city, String district) {
                        // When ok is false, the earlier selection and the field text are left
                        // unchanged. On confirm, the field shows the parts joined by single
                        // spaces, e.g. province A, city B and district C display as "A B C".
                        if (ok) {
                            confirmedProvince = province;
                            confirmedCity = city;
                            confirmedDistrict = district;
                            editTextProvinceCityDistinct
                                    .setText(confirmedProvince + " "
                                            + confirmedCity + " "
                                            + confirmedDistrict);
                        }
                    }
                });
        initCtrl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones onCreate reads back when it restores edit mode
        // and the id.
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_EDIT", IS_EDIT);
        outState.putLong("EDIT_ADDRESSID", EDIT_ADDRESSID);
    }

    /**
     * Attached to the delete button only by initEditData, so this handler exists only in edit
     * mode.
     */
    private View.OnClickListener deleteOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is deleted until the positive button is pressed. The negative button just
            // dismisses the dialog.
            new AlertDialog.Builder(AddNewAddressActivity.this)
                    .setTitle("提示信息")
                    .setMessage("是否确认删除此地址?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The network delete runs off the main thread. Each toast and the
                            // navigation are posted back to the UI thread.
                            runOnDataLoadingThread(new Runnable() {
                                @Override
                                public void run() {
                                    GardaTraApplication application = (GardaTraApplication) AddNewAddressActivity.this.getApplication();
                                    boolean result = false;
                                    try {
                                        // deleteAddress returns whether the server removed
                                        // EDIT_ADDRESSID. That flag chooses between the success
                                        // path and the failure toast.
                                        result = NetworkUtils.deleteAddress(application, EDIT_ADDRESSID);

                                    } catch (Exception e) {
                                        AddNewAddressActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(AddNewAddressActivity.this, "地址删除失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    // On success the address list opens and this screen finishes,
                                    // so Back cannot return to the form of an address that was
                                    // just removed.
                                    if (result) {
                                        AddNewAddressActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(AddNewAddressActivity.this, "地址删除成功", Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(AddNewAddressActivity.this, UserAddressListActivity.class);
                                                AddNewAddressActivity.this.startActivity(intent);
                                                AddNewAddressActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                AddNewAddressActivity.this.finish();
                                            }
                                        });
                                    } else {
                                        AddNewAddressActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(AddNewAddressActivity.this, "地址删除失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    };

    /**
     * Switches the screen to edit mode, then fetches the stored address in the background and
     * copies it into the form.
     */
    private void initEditData() {
        TextView tv_title= (TextView)findViewById(R.id.tv_title);
        tv_title.setText("编辑收货地址");
        ImageView ivDelete= (ImageView)findViewById(R.id.btn_delete);
        ivDelete.setVisibility(View.VISIBLE);
        ivDelete.setOnClickListener(deleteOnclickListener);
        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                String errMsg = null;
                try {
                    GardaTraApplication application = (GardaTraApplication) AddNewAddressActivity.this.getApplication();

                    // The network call stays off the UI thread. The view updates that depend on it
                    // are posted separately.
                    UserAddressViewResponse response = NetworkUtils.loadUserAddressDetial(application, EDIT_ADDRESSID);
                    // retry once when nothing came back
                    if (response == null) {
                        response = NetworkUtils.loadUserAddressDetial(application, EDIT_ADDRESSID);
                    }
                    // A null response here means both attempts returned nothing.
                    if (response == null) {
                        errMsg = "网络错误，无数据!";
                    } else if (response.needLogin()) {
                        application.logout();
                        AddNewAddressActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AddNewAddressActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(AddNewAddressActivity.this, LoginActivity.class);
                                        intent.putExtra("REDIRECT_TO", "usercenter");
                                        AddNewAddressActivity.this.startActivity(intent);
                                        AddNewAddressActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                        AddNewAddressActivity.this.finish();
                                    }
                                });
                            }
                        });
                        // Returning here skips the shared error toast at the end of the worker.
                        return;
                    } else if (response.isOk())

                    {
                        // Stored before posting so the UI runnable reads the loaded address from
                        // the field.
                        editUserAddress = response.getAddress();
                        AddNewAddressActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                TextView etConsignee = (TextView) findViewById(R.id.tv_consignee);
                                etConsignee.setText(editUserAddress.getConsignee());

                                Spinner spSex = (Spinner) findViewById(R.id.sp_sex);
                                // Gender 1 selects spinner index 0 and any other value selects
                                // index 1. This mirrors save, which sets gender 1 only for the
                                // label at index 0.
                                if (editUserAddress.getGender() == 1) {
                                    spSex.setSelection(0, true);
                                } else {
                                    spSex.setSelection(1, true);
                                }

                                TextView etMobile = (TextView) findViewById(R.id.tv_mobile);
                                etMobile.setText(editUserAddress.getTel());

                                // Treating the loaded region as confirmed lets the user save
                                // without reopening the popup.
                                confirmedProvince = editUserAddress.getProvince();
                                confirmedCity = editUserAddress.getCity();
                                confirmedDistrict = editUserAddress.getDistrict();
                                TextView tvProvinceCityDistinct = (TextView) findViewById(R.id.tv_province_city_distinct);
                                tvProvinceCityDistinct.setText(confirmedProvince + " "
                                        + confirmedCity + " "
                                        + confirmedDistrict);

                                TextView etAddress = (TextView) findViewById(R.id.tv_address);
                                etAddress.setText(editUserAddress.getAddress());
                            }
                        });

                        // On success no error toast follows.
                        return;
                    } else

                    {
                        // Any other non-ok response shows the server's own message.
                        errMsg = response.getMessage();
                    }
                } catch (
                        Throwable throwable
                        )

                {
                    // Failures are grouped by type: IOException counts as a network error,
                    // JSONException as a bad server response, and anything else as unknown.
                    Log.e(TAG, null, throwable);
                    if (throwable instanceof IOException) {
                        errMsg = "网络错误";
                    } else if (throwable instanceof JSONException) {
                        errMsg = "服务器响应错误";
                    } else {
                        errMsg = "未知错误";
                    }
                }

                // Only failure paths reach this point with a message set, because the login and
                // success branches return earlier.
                if (errMsg != null)

                {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final String toDisplayErrorMsg = errMsg;
                    AddNewAddressActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddNewAddressActivity.this,
                                    toDisplayErrorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the popup created in onCreate before the activity itself is torn down.
        regionSelectorPopupWindow.destroy();
        super.onDestroy();
    }

    @Override
    protected boolean useImageLoader() {
        return false;
    }

    /**
     * Wires the region field as a picker, fills the gender spinner and installs the save handler
     * that validates the form and submits it.
     */
    private void initCtrl() {
        editTextProvinceCityDistinct = (EditText) findViewById(R.id.tv_province_city_distinct);
        // Captured by both listeners below so each can close the keyboard before showing the
        // popup.
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The first tap on an unfocused field only gives it focus and delivers no click, so focus
        // and click both open the popup. The keyboard is hidden each time, so the field acts as a
        // picker rather than a text input.
        editTextProvinceCityDistinct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            0);
                    regionSelectorPopupWindow.show();
                }
            }
        });
        editTextProvinceCityDistinct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                regionSelectorPopupWindow.show();
            }
        });

        spinnerSex = (Spinner) findViewById(R.id.sp_sex);
        // The array order fixes the index mapping used elsewhere: index 0 is "先生" and index 1 is
        // "女士".
        ArrayAdapter<String> spAdatper = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new String[]{"先生",
                "女士"});
        spAdatper
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSex.setAdapter(spAdatper);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: consignee, detail address, mobile, region. The first
                // failure shows its toast and stops the save.
                String consignee = ((EditText) findViewById(R.id.tv_consignee)).getText().toString();
                if (consignee == null || consignee.isEmpty()) {
                    Toast.makeText(AddNewAddressActivity.this,
                            "请填写收货人姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                String address = ((EditText) findViewById(R.id.tv_address)).getText().toString();
                if (address == null || address.isEmpty()) {
                    Toast.makeText(AddNewAddressActivity.this,
                            "请填写详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                String mobile = ((EditText) findViewById(R.id.tv_mobile)).getText().toString();
                // The number must be exactly 11 characters long and start with '1'. For example
                // "13800000000" passes, while "23800000000" and a 10-character entry fail. The
                // other characters are not checked.
                if (mobile == null || mobile.isEmpty() || mobile.length() != 11 || mobile.charAt(0) != '1') {
                    Toast.makeText(AddNewAddressActivity.this,
                            "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any of the three may still be null if the popup was never confirmed and no
                // address was loaded.
                if (confirmedProvince == null || confirmedCity == null
                        || confirmedDistrict == null) {
                    Toast.makeText(AddNewAddressActivity.this,
                            "请选择省市区地址", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Built on the main thread from the validated inputs and declared final so the
                // worker can read it.
                final UserAddress ud = new UserAddress();
                ud.setId(EDIT_ADDRESSID);
                ud.setConsignee(consignee);
                ud.setAddress(address);
                ud.setProvince(confirmedProvince);
                ud.setCity(confirmedCity);
                ud.setDistrict(confirmedDistrict);
                ud.setTel(mobile);
                // Only the "先生" label sets gender 1. For any other selection setGender is not
                // called.
                String sex = (String) spinnerSex.getSelectedItem();
                if ("先生".equals(sex)) {
                    ud.setGender(1);
                }

                // The save request runs on the loading thread. The navigation and the error toast
                // are posted back to the UI thread.
                runOnDataLoadingThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = null;
                        try {
                            GardaTraApplication application = (GardaTraApplication) AddNewAddressActivity.this.getApplication();
                            // A false return becomes the generic save-failure message shown below.
                            boolean saved = NetworkUtils.saveOrCreateUserAddress(application, ud);
                            if (!saved) {
                                errMsg = "保存失败";
                            } else {
                                // After a successful save the address list opens and this form
                                // finishes.
                                AddNewAddressActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(AddNewAddressActivity.this, UserAddressListActivity.class);
                                        AddNewAddressActivity.this.startActivity(intent);
                                        AddNewAddressActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                        AddNewAddressActivity.this.finish();
                                    }
                                });
                            }

                        } catch (Throwable throwable) {
                            // Exceptions are logged and then mapped to the same three message
                            // kinds used when loading, with a save-specific text for the network
                            // case.
                            Log.e(TAG, null, throwable);
                            if (throwable instanceof IOException) {
                                errMsg = "网络错误,保存失败";
                            } else if (throwable instanceof JSONException) {
                                errMsg = "服务器响应错误";
                            } else {
                                errMsg = "未知错误";
                            }
                        }
                        // errMsg stays null after a successful save, so no toast follows the
                        // navigation.
                        if (errMsg != null) {
                            final String toDisplayErrorMsg = errMsg;
                            AddNewAddressActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AddNewAddressActivity.this,
                                            toDisplayErrorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
