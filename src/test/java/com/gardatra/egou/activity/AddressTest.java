/*
 * Tests the address book end to end against the test server: the list reached from the me tab,
 * default marking, the add and edit form with its validation order and region picker, deletion,
 * and survival across recreation. Helpers open the list, find attached rows and stored server
 * entries by consignee, and drain a screen's data loading thread before assertions. Most tests log
 * in as MOBILE, whose book holds two addresses with 张伟 as the default and 李娜 as the other.
 * NEW_MOBILE starts with an empty book.
 */
package com.gardatra.egou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.gardatra.egou.R;
import com.gardatra.egou.ShopTestCase;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.entity.UserAddress;
import com.gardatra.egou.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends ShopTestCase {

    /**
     * A second account kept apart from MOBILE, so its book starts with no addresses.
     */
    private static final String NEW_MOBILE = "13900000001";

    /** The address list as the me tab's address button opens it, once its rows are shown. */
    private UserAddressListActivity openList() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fourth tab holds the bt_dizhi address button.
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        // Lets posted work run so the tab switch completes before the button is looked up.
        idle();
        main.findViewById(R.id.bt_dizhi).performClick();
        // Starts the very intent the button fired, so the list gets the same extras the app sends.
        final UserAddressListActivity list = start(UserAddressListActivity.class, nextStarted());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Rows load asynchronously; any attached child means the first data has been
                // bound.
                return ((ListView) list.findViewById(R.id.listview)).getChildCount() > 0;
            }
        });
        return list;
    }

    /**
     * Searches only the rows attached to the ListView, so a consignee scrolled off screen fails as
     * missing.
     */
    private View row(UserAddressListActivity list, String consignee) {
        ListView listView = (ListView) list.findViewById(R.id.listview);
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (consignee.equals(text(listView.getChildAt(i), R.id.tv_consignee))) {
                return listView.getChildAt(i);
            }
        }
        // Throwing here fails the calling test with the consignee's name rather than a null
        // pointer later.
        throw new AssertionError("no row for " + consignee);
    }

    /**
     * Reads the server's copy, not the screen. Null means no stored address has that consignee,
     * which the delete and refusal checks rely on.
     */
    private JSONObject stored(String consignee) throws Exception {
        JSONArray list = server.addressBook(MOBILE).getJSONArray("address_list");
        for (int i = 0; i < list.length(); i++) {
            if (consignee.equals(list.getJSONObject(i).getString("consignee"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Lets the screen's loading thread finish what it was given, and what that posted back. */
    private static void drain(BaseActivity activity) {
        // Each round queues a marker and waits until it has run. Three rounds also cover work that
        // earlier queued work posted in turn.
        for (int round = 0; round < 3; round++) {
            final AtomicBoolean done = new AtomicBoolean();
            activity.runOnDataLoadingThread(new Runnable() {
                public void run() {
                    done.set(true);
                }
            });
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return done.get();
                }
            });
        }
    }

    /** Drags a wheel up by one item, as a finger would. */
    private static void dragOneUp(View wheel) {
        // One wheel item is taken as 16sp scaled by 2.2, and the drag moves 1.2 of that. At a
        // scale of 1 an item is 35.2px and the drag is about 42.24px up.
        float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, wheel.getResources().getDisplayMetrics()) * 2.2f;
        long t = SystemClock.uptimeMillis();
        float y = 100;
        // All three events share downTime t and are spread over a second, so the move reads as a
        // slow drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, y - item * 1.2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, y - item * 1.2f, 0));
    }

    private static void type(AddNewAddressActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void listMarksTheDefaultAndSetsAnother() throws Exception {
        UserAddressListActivity list = openList();
        View zhang = row(list, "张伟");
        View li = row(list, "李娜");
        assertEquals("默认", text(zhang, R.id.default_text));
        assertTrue(zhang.findViewById(R.id.ico_select).isSelected());
        assertEquals("北京市北京市朝阳区望京西路48号院3号楼1单元501", text(zhang, R.id.tv_address));
        assertFalse(li.findViewById(R.id.ico_select).isSelected());

        // Tapping the select icon on a row that is not the default asks the server to make it the
        // default.
        li.findViewById(R.id.ico_select).performClick();
        waitForToast("默认地址设置成功");
        // The book's top-level address_id holds the default, so it must now equal 李娜's id.
        assertEquals(stored("李娜").getLong("address_id"), server.addressBook(MOBILE).getLong("address_id"));
        // Both visible rows update in place: 李娜 turns selected with 默认, and 张伟 returns to 设为默认.
        assertTrue(li.findViewById(R.id.ico_select).isSelected());
        assertEquals("默认", text(li, R.id.default_text));
        assertFalse(zhang.findViewById(R.id.ico_select).isSelected());
        assertEquals("设为默认", text(zhang, R.id.default_text));
    }

    @Test
    public void aUserWithNoAddressAddsAFirstOneWithARegionFromThePicker() throws Exception {
        // With an empty book, the list shows the empty_address box and a toast instead of rows.
        app.setSessionKey(server.login(NEW_MOBILE));
        UserAddressListActivity list = start(UserAddressListActivity.class, new Intent());
        waitForToast("暂无收货地址");
        waitForVisible(list, R.id.empty_address);
        assertEquals(View.GONE, list.findViewById(R.id.listview).getVisibility());
        list.findViewById(R.id.add_new_btn2).performClick();
        final AddNewAddressActivity form = start(AddNewAddressActivity.class, nextStarted());
        type(form, R.id.tv_consignee, "王芳");
        type(form, R.id.tv_mobile, "13700137000");
        type(form, R.id.tv_address, "天河路385号");
        ((Spinner) form.findViewById(R.id.sp_sex)).setSelection(1);

        // Opens the region picker popup. drain lets its wheel data load before the drag.
        form.findViewById(R.id.tv_province_city_distinct).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        drain(form);
        // One step up on the province wheel selects 广东. The second drain lets the dependent wheels
        // reload before confirm.
        dragOneUp(picker.getContentView().findViewById(R.id.province_wheelview));
        drain(form);
        picker.getContentView().findViewById(R.id.confirm_btn).performClick();
        assertEquals("广东 广州 天河区", text(form, R.id.tv_province_city_distinct));

        // A successful save finishes the form and starts the list again.
        form.findViewById(R.id.btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        Intent next = nextStarted();
        assertEquals(UserAddressListActivity.class.getName(), next.getComponent().getClassName());
        JSONObject book = server.addressBook(NEW_MOBILE);
        JSONObject added = book.getJSONArray("address_list").getJSONObject(0);
        assertEquals("王芳", added.getString("consignee"));
        // The first address saved becomes the default without a separate call.
        assertEquals(added.getLong("address_id"), book.getLong("address_id"));
        assertEquals("广东", added.getString("province_mobile"));
        assertEquals("广州", added.getString("city_mobile"));
        assertEquals("天河区", added.getString("district_mobile"));
        assertEquals("13700137000", added.getString("tel"));
        // Spinner position 1 is stored as gender 0. The edit test below shows the same mapping the
        // other way, loading 女士 for gender 0.
        assertEquals(0, added.getInt("gender"));
    }

    @Test
    public void aRegionDatabaseThatCannotBeCopiedLeavesTheFormWorking() throws Exception {
        logIn();
        // A folder where the copy of the region database goes makes the copy fail.
        File inTheWay = new File(app.getExternalCacheDir(), "region.db");
        assertTrue(inTheWay.mkdirs());
        AddNewAddressActivity form = start(AddNewAddressActivity.class, new Intent().putExtra("IS_EDIT", false));
        // Even after the copy fails, the form still runs its first check on save.
        drain(form);
        saveSays(form, "请填写收货人姓名");
        assertTrue(inTheWay.delete());
    }

    /**
     * Only the latest toast is read, so each call expects exactly the first rule that fails.
     */
    private static void saveSays(AddNewAddressActivity form, String toast) {
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formRefusesMissingFieldsInOrder() throws Exception {
        logIn();
        AddNewAddressActivity form = start(AddNewAddressActivity.class, new Intent().putExtra("IS_EDIT", false));
        saveSays(form, "请填写收货人姓名");
        type(form, R.id.tv_consignee, "王芳");
        saveSays(form, "请填写详细地址");
        type(form, R.id.tv_address, "天河路385号");
        // An empty number, a ten-digit one, and an eleven-digit one starting with 2 are all
        // refused as mobile numbers.
        for (String mobile : new String[]{"", "1370013700", "23700137000"}) {
            type(form, R.id.tv_mobile, mobile);
            saveSays(form, "请填写正确的手机号码");
        }
        type(form, R.id.tv_mobile, "13700137000");
        // Once every text field passes, the region is the last thing checked.
        saveSays(form, "请选择省市区地址");
        // a picker closed without confirming chooses nothing
        form.findViewById(R.id.tv_province_city_distinct).performClick();
        drain(form);
        // Cancel leaves the region text empty, so save still refuses.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cancel_btn).performClick();
        assertEquals("", text(form, R.id.tv_province_city_distinct));
        saveSays(form, "请选择省市区地址");
        drain(form);
        // None of the refused saves reached the server.
        assertEquals(null, stored("王芳"));
    }

    @Test
    public void editsAndDeletesAnAddress() throws Exception {
        UserAddressListActivity list = openList();
        row(list, "李娜").findViewById(R.id.iv_edit).performClick();
        final AddNewAddressActivity form = start(AddNewAddressActivity.class, nextStarted());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "李娜".equals(text(form, R.id.tv_consignee));
            }
        });
        assertEquals("编辑收货地址", text(form, R.id.tv_title));
        // The region text joins province, city and district with spaces.
        assertEquals("北京市 北京市 海淀区", text(form, R.id.tv_province_city_distinct));
        assertEquals("女士", ((Spinner) form.findViewById(R.id.sp_sex)).getSelectedItem());
        type(form, R.id.tv_address, "中关村大街1号");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        JSONObject edited = stored("李娜");
        assertEquals("中关村大街1号", edited.getString("address"));
        assertEquals("海淀区", edited.getString("district_mobile"));
        // Gender stays 0, matching the 女士 loaded into the spinner.
        assertEquals(0, edited.getInt("gender"));

        // Edit mode is reopened directly by id with IS_EDIT and EDIT_ADDRESSID, the pair the row's
        // edit button also supplies.
        Intent again = new Intent().putExtra("IS_EDIT", true).putExtra("EDIT_ADDRESSID", edited.getLong("address_id"));
        final AddNewAddressActivity editor = start(AddNewAddressActivity.class, again);
        editor.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button deletes the address on the server, so the book goes from
        // two addresses to one.
        waitForToast("地址删除成功");
        assertEquals(null, stored("李娜"));
        assertEquals(1, server.addressBook(MOBILE).getJSONArray("address_list").length());
    }

    @Test
    public void savingAnAddressDeletedElsewhereSaysItFailed() throws Exception {
        logIn();
        long id = stored("李娜").getLong("address_id");
        final AddNewAddressActivity form = start(AddNewAddressActivity.class,
                new Intent().putExtra("IS_EDIT", true).putExtra("EDIT_ADDRESSID", id));
        waitForText(form, R.id.tv_consignee, "李娜");
        // The address is deleted behind the form's back through the same network helper, so the
        // save targets an id that no longer exists.
        NetworkUtils.deleteAddress(app, id);
        form.findViewById(R.id.btn_save).performClick();
        // On failure the form stays open, and the save does not bring the address back.
        waitForToast("保存失败");
        assertFalse(form.isFinishing());
        assertEquals(null, stored("李娜"));
    }

    @Test
    public void defaultMarkFollowsRowsScrolledAwayAndBack() throws Exception {
        logIn();
        // Six more addresses lengthen the list so that scrolling reuses row views.
        for (int i = 1; i <= 6; i++) {
            UserAddress more = new UserAddress();
            more.setConsignee("收货人" + i);
            more.setTel("1370013700" + i);
            more.setProvince("广东");
            more.setCity("广州");
            more.setDistrict("天河区");
            more.setAddress("天河路" + i + "号");
            assertTrue(NetworkUtils.saveOrCreateUserAddress(app, more));
        }
        UserAddressListActivity list = openList();
        row(list, "李娜").findViewById(R.id.ico_select).performClick();
        waitForToast("默认地址设置成功");
        ListView listView = (ListView) list.findViewById(R.id.listview);
        for (int step = 0; step < 40; step++) {
            // Twenty steps of 60px down, then twenty back up. The checks run after the last
            // downward step and again at the end.
            listView.scrollListBy(step < 20 ? 60 : -60);
            if (step == 19 || step == 39) {
                // each shown row, its view reused from another address, marks only 李娜 as the default
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View shown = listView.getChildAt(i);
                    boolean isDefault = "李娜".equals(text(shown, R.id.tv_consignee));
                    assertEquals(isDefault, shown.findViewById(R.id.ico_select).isSelected());
                    assertEquals(isDefault ? "默认" : "设为默认", text(shown, R.id.default_text));
                }
            }
        }
        // Equal movement down and up brings the list back to its first row.
        assertEquals(0, listView.getFirstVisiblePosition());
    }

    @Test
    public void editAndPickModesSurviveRecreation() throws Exception {
        logIn();
        Intent edit = new Intent(app, AddNewAddressActivity.class).putExtra("IS_EDIT", true)
                .putExtra("EDIT_ADDRESSID", stored("李娜").getLong("address_id"));
        ActivityController<AddNewAddressActivity> editing = Robolectric.buildActivity(AddNewAddressActivity.class, edit).setup();
        waitForText(editing.get(), R.id.tv_consignee, "李娜");
        // recreate() destroys and rebuilds the activity, so edit mode, the id and the loaded
        // region must survive it.
        final AddNewAddressActivity form = editing.recreate().get();
        waitForText(form, R.id.tv_province_city_distinct, "北京市 北京市 海淀区");
        assertEquals("编辑收货地址", text(form, R.id.tv_title));
        type(form, R.id.tv_address, "中关村大街1号");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals("中关村大街1号", stored("李娜").getString("address"));
        // Still two addresses, so the edit updated 李娜 in place and added nothing.
        assertEquals(2, server.addressBook(MOBILE).getJSONArray("address_list").length());

        // the checkout's address picker, recreated, still returns the tapped address
        Intent pick = new Intent(app, UserAddressListActivity.class).putExtra("SHOULD_RETURN", true);
        // SHOULD_RETURN puts the list in pick mode, and the activity is recreated before use.
        final UserAddressListActivity list = Robolectric.buildActivity(UserAddressListActivity.class, pick).setup().recreate().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) list.findViewById(R.id.listview)).getChildCount() == 2;
            }
        });
        row(list, "李娜").findViewById(R.id.address_box).performClick();
        // In pick mode, tapping a row ends the list with result code 333 and the tapped address id
        // in TO_USE_ADDRESS.
        assertEquals(333, shadowOf(list).getResultCode());
        assertEquals(stored("李娜").getLong("address_id"), shadowOf(list).getResultIntent().getLongExtra("TO_USE_ADDRESS", 0));
    }
}
