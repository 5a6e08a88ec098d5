/*
 * Mirrors BaseActivity for fragments: onCreate starts the loading thread and always builds
 * imageOptions, onActivityCreated fetches the cart badge from the host, and onDestroy quits the
 * thread.
 */
package com.gardatra.egou.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.gardatra.egou.activity.MainActivity;

/**
 * Base of MainActivity's tab fragments: one background loading thread that lives as long as the
 * fragment, the image options for ImageLoader, and MainActivity's cart badge.
 */
public class BaseFragment extends Fragment {

    private HandlerThread dataLoadThread;
    /**
     * Public so code holding the fragment can post to it directly.
     */
    public Handler dataLoadHandler;

    protected DisplayImageOptions imageOptions;

    /**
     * MainActivity's cart badge on the cart tab. Its text is the number of goods in the cart.
     */
    protected TextView tvShopcartNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before onCreateView, so the subclasses can post their loading there.
        dataLoadThread = new HandlerThread("dataLoadThread", 7);
        dataLoadThread.start();
        dataLoadHandler = new Handler(dataLoadThread.getLooper());
        // Built unconditionally, unlike BaseActivity, so getImageOptions never returns null after
        // onCreate.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The badge exists once MainActivity's onCreate has built the tabs.
        tvShopcartNum = ((MainActivity) getActivity()).getShopView();
    }

    @Override
    public void onDestroy() {
        // Queued runnables not yet started are dropped by quit.
        dataLoadThread.quit();
        super.onDestroy();
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    /**
     * Runnables run off the UI thread, in the order they are posted, so they must post back
     * before touching any view.
     */
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }
}
