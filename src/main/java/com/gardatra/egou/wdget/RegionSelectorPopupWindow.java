/*
 * Shows a popup at the bottom of the screen with three linked wheels that pick a province, a city
 * and a distinct. The names come from a read-only SQLite table whose rows point to their parent
 * through parent_id. The constructor builds the views, then posts the database opening and the
 * first loads to the activity's data-loading thread; each load reads rows there and hands the
 * finished list to the UI thread to fill a wheel. A province change reloads the cities, and a new
 * city reloads the distincts. The current* fields and the two name-to-id maps hold this shared
 * state. The listener gets true from confirm, or false when the popup is dismissed any other way,
 * and destroy closes the database.
 */
package com.gardatra.egou.wdget;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jp.wheelview.WheelView;
import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class RegionSelectorPopupWindow {

    private final String TAG = "RegionSelectPopup";

    private BaseActivity activity;

    private PopupWindow popupWindow;

    private RelativeLayout relativeLayout;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView distinctWheel;
    private TextView confirmBtn;
    private TextView cancelBtn;

    private View activityRootView;

    /**
     * The province and city start at the same literal that initProvince and initCity look for as
     * their default rows; currentDistinct starts null, so the first distinct load falls back to
     * index 0.
     */
    private String currentProvince = "北京";
    private String currentCity = "北京";
    private String currentDistinct = null;
    private RegionSelectListener listener;

    /**
     * Set only by initDatabase's background task and cleared by destroy; while it is null,
     * initProvince and initCity return without loading.
     */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Maps each province name to its region_id so updateCity can query its children; initProvince
     * fills it once and nothing clears it, and a repeated name keeps the id of the later row.
     */
    private final HashMap<String, Integer> provinceMap = new HashMap<>();
    /**
     * Maps the names now on the city wheel to their region_id; initCity and updateCity clear and
     * refill it, and updateDistinct looks up currentCity in it.
     */
    private final HashMap<String, Integer> citiesMap = new HashMap<>();

    /**
     * Set by confirm so the dismiss listener that follows does not report a second, unconfirmed
     * result; show resets it for each new display.
     */
    private boolean isOked = false;

    public RegionSelectorPopupWindow(BaseActivity activity) {
        this.activity = activity;

        relativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_popupwindow_select_region, null, false);
        provinceWheel = (WheelView) relativeLayout.findViewById(R.id.province_wheelview);
        provinceWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Only a new name starts a reload, so a scroll that ends on the same province
                // leaves the city and distinct wheels untouched.
                if (!text.equals(currentProvince)) {
                    currentProvince = text;
                    updateCity();
                }
            }
            @Override
            public void selecting(int id, String text) {

            }
        });

        cityWheel = (WheelView) relativeLayout.findViewById(R.id.city_wheelview);
        cityWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // A new city name reloads only the distinct wheel, using the ids in citiesMap.
                if (!text.equals(currentCity)) {
                    currentCity = text;
                    updateDistinct();
                }
            }
            @Override
            public void selecting(int id, String text) {

            }
        });

        distinctWheel = (WheelView) relativeLayout.findViewById(R.id.distinct_wheelview);
        distinctWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // The distinct is the last level, so its choice is stored without any reload.
                currentDistinct = text;
            }
            @Override
            public void selecting(int id, String text) {

            }
        });

        confirmBtn = (TextView) relativeLayout.findViewById(R.id.confirm_btn);
        cancelBtn = (TextView) relativeLayout.findViewById(R.id.cancel_btn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss so the dismiss listener, whenever it runs, sees
                // it and skips its false callback.
                isOked = true;
                if (listener != null) {
                    listener.selected(true, currentProvince, currentCity, currentDistinct);
                }
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the false callback comes from the dismiss listener
                // because isOked is still false.
                popupWindow.dismiss();
            }
        });

        // Each of these four calls posts a task to the data-loading thread. The loaders read
        // sqLiteDatabase and citiesMap, which the initDatabase and initCity tasks fill, so a
        // loader that runs before its input exists finds null and loads nothing.
        initDatabase();
        initProvince();
        initCity();
        // Loads the distincts of currentCity through the city id that initCity put in citiesMap.
        updateDistinct();

        // Full width, as tall as the layout, and focusable through the last argument.
        popupWindow = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null && !isOked) {
                    listener.selected(false, currentProvince, currentCity, currentDistinct);
                }
            }
        });
    }

    public void show() {
        isOked = false;
        // Anchored to the activity's content root at bottom center with no offset.
        popupWindow.showAtLocation(getActivityRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Closes the database and clears the field, so later loads that check for null skip their
     * query.
     */
    public void destroy() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        sqLiteDatabase = null;
    }

    private void initProvince() {
        activity.runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                // No database (its copy failed): the wheels stay empty.
                if (sqLiteDatabase == null) {
                    return;
                }
                Cursor cursor = null;
                try {
                    // Rows with parent_id 0 become the entries of the province wheel.
                    cursor = sqLiteDatabase.rawQuery("SELECT region_id, region_name FROM wn_regions WHERE parent_id = 0", null);
                    final ArrayList<String> provinces = new ArrayList<>();
                    int regionIdIdx = cursor.getColumnIndex("region_id");
                    int regionNameIdx = cursor.getColumnIndex("region_name");
                    int index = 0;
                    int defaultIndex = 0;
                    while (cursor.moveToNext()) {
                        int regionId = cursor.getInt(regionIdIdx);
                        String regionName = cursor.getString(regionNameIdx);
                        provinces.add(regionName);
                        provinceMap.put(regionName, regionId);
                        // defaultIndex ends at the last row carrying the default literal, or 0
                        // when none does; for rows [A, X, B] where X is that literal, the wheel
                        // starts at index 1.
                        if ("北京".equals(regionName)) {
                            defaultIndex = index;
                        }
                        index++;
                    }
                    // Copied to a final local so the UI-thread Runnable can capture it.
                    final int defaultIndexToSet = defaultIndex;

                    // The wheel views are touched only on the UI thread; the list built here is
                    // handed over and not changed afterwards.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            provinceWheel.resetData(provinces);
                            provinceWheel.setDefault(defaultIndexToSet);
                        }
                    });
                } finally {
                    // The cursor closes even if reading throws; the UI task keeps only the copied
                    // list.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        });
    }

    private void initCity() {
        activity.runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                if (sqLiteDatabase == null) {
                    return;
                }
                Cursor cursor = null;
                try {
                    // The first city list is taken from the fixed parent_id 2, not from an id in
                    // provinceMap, so this load does not wait for initProvince.
                    cursor = sqLiteDatabase.rawQuery("SELECT region_id, region_name FROM wn_regions WHERE parent_id = 2", null);
                    final ArrayList<String> cities = new ArrayList<>();
                    int regionIdColumnIdx = cursor.getColumnIndex("region_id");
                    int regionNameColumnIdx = cursor.getColumnIndex("region_name");
                    int index = 0;
                    int defaultIndex = 0;
                    // Cleared so that only the names about to be shown on the city wheel map to
                    // ids.
                    citiesMap.clear();
                    while (cursor.moveToNext()) {
                        int regionId = cursor.getInt(regionIdColumnIdx);
                        String regionName = cursor.getString(regionNameColumnIdx);
                        cities.add(regionName);
                        citiesMap.put(regionName, regionId);
                        if ("北京".equals(regionName)) {
                            defaultIndex = index;
                        }
                        index++;
                    }
                    final int defaultIndexToSet = defaultIndex;
                    // Index 0 means either that the default literal came first or that no row had
                    // it; either way currentCity becomes the first name, so for rows [P, Q]
                    // without it, currentCity is set to P to match the wheel.
                    if (defaultIndexToSet == 0) {
                        currentCity = cities.get(0);
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cityWheel.setData(cities);
                            cityWheel.setDefault(defaultIndexToSet);
                        }
                    });
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    private void updateCity() {
        activity.runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                // currentProvince was just set by the province wheel; a name missing from
                // provinceMap loads nothing and leaves the city wheel as it was.
                Integer provinceId = provinceMap.get(currentProvince);
                if (provinceId != null) {
                    Cursor cursor = null;
                    try {
                        cursor = sqLiteDatabase.rawQuery("SELECT region_id, region_name FROM wn_regions WHERE parent_id = ?",
                                new String[]{String.valueOf(provinceId)});
                        int regionIdColumnIdx = cursor.getColumnIndex("region_id");
                        int regionNameColumnIdx = cursor.getColumnIndex("region_name");
                        final ArrayList<String> cities = new ArrayList<>();
                        citiesMap.clear();
                        while (cursor.moveToNext()) {
                            int regionId = cursor.getInt(regionIdColumnIdx);
                            String regionName = cursor.getString(regionNameColumnIdx);
                            citiesMap.put(regionName, regionId);
                            cities.add(regionName);
                        }
                        // The city always resets to the first child of the new province: a change
                        // to a province with cities [C1, C2] leaves currentCity at C1.
                        currentCity = cities.get(0);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cityWheel.resetData(cities);
                                cityWheel.setDefault(0);
                                // Runs after currentCity was set above and after the wheel reset,
                                // so the distinct query uses the new city; it posts its own
                                // background task.
                                updateDistinct();
                            }
                        });
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        });
    }

    private void updateDistinct() {
        activity.runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                // citiesMap holds only the cities of the province loaded last, so a currentCity
                // from another province finds no id and nothing is loaded.
                Integer cityId = citiesMap.get(currentCity);
                if (cityId != null) {
                    try {
                        cursor = sqLiteDatabase.rawQuery("SELECT region_id, region_name FROM wn_regions WHERE parent_id = ?",
                                new String[]{String.valueOf(cityId)});
                        int regionNameColumnIdx = cursor.getColumnIndex("region_name");
                        final ArrayList<String> distincts = new ArrayList<>();
                        int index = 0;
                        int defaultIndex = 0;
                        while (cursor.moveToNext()) {
                            String regionName = cursor.getString(regionNameColumnIdx);
                            distincts.add(regionName);
                            // Keeps the earlier distinct when the new city has one of the same
                            // name; a null currentDistinct never matches.
                            if (regionName.equals(currentDistinct)) {
                                defaultIndex = index;
                            }
                            index++;
                        }
                        final int toSetDefaultIndex = defaultIndex;
                        // A default of 0 means no match or a match at index 0, so currentDistinct
                        // becomes the first name either way. For [D1, D2, D3] with currentDistinct
                        // D2, the wheel starts at 1 and D2 is kept; for an unknown name it starts
                        // at 0 and currentDistinct becomes D1.
                        if (toSetDefaultIndex == 0) {
                            currentDistinct = distincts.get(0);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                distinctWheel.resetData(distincts);
                                distinctWheel.setDefault(toSetDefaultIndex);
                            }
                        });
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        });
    }

    public void setRegionSelectListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    private View getActivityRootView() {
        // The first child of the content frame is looked up once and cached, so the activity's
        // content view must be set before show is first called.
        if (activityRootView == null) {
            activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        }
        return activityRootView;
    }

    // Opens the cached region database, copying it from assets on first use.
    private void initDatabase() {
        activity.runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                // The database lives in the external cache (the internal one when no external
                // storage is mounted), so later runs open the file directly instead of copying again.
                File parent = activity.getExternalCacheDir();
                if (parent == null) {
                    parent = activity.getCacheDir();
                }
                File regionDb = new File(parent.getAbsolutePath() + File.separator + "region.db");
                // An existing file is reused as it is and is never refreshed from assets. The copy
                // goes to a temporary file first, so only a complete copy is ever named region.db.
                File copyDb = new File(regionDb.getAbsolutePath() + ".tmp");
                if (regionDb.exists() && regionDb.isFile()) {
                    // Opened read-only, since every query here only reads.
                    sqLiteDatabase = SQLiteDatabase.openDatabase(regionDb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = activity.getAssets().open("region.db", AssetManager.ACCESS_STREAMING);
                    fos = new FileOutputStream(copyDb);
                    IOUtils.copy(is, fos);
                    // Closed before the rename so all bytes are written out, and set to null so
                    // the finally block does not close it a second time.
                    fos.close();
                    fos = null;
                    // renameTo reports failure only through its result, so the check turns it into
                    // an IOException; the catch below then handles it, and sqLiteDatabase stays
                    // unset.
                    if (!copyDb.renameTo(regionDb)) {
                        throw new IOException("cannot rename " + copyDb + " to " + regionDb);
                    }
                    sqLiteDatabase = SQLiteDatabase.openDatabase(regionDb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                } catch (IOException e) {
                    // On failure only a log entry is written, and sqLiteDatabase stays null: the
                    // loaders then leave the wheels empty.
                    Log.e(TAG, null, e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignore) {
                        }
                    }
                    // fos is still open here only if copying threw before the close above.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        });
    }

    /**
     * The getters return the values last set by the wheels or loaders, which can lag behind a load
     * still running on the data-loading thread.
     */
    public String getCurrentProvince() {
        return currentProvince;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public String getCurrentDistinct() {
        return currentDistinct;
    }
}
