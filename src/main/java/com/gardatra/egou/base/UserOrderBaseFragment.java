/*
 * Same thread lifecycle as BaseFragment, without image options or cart badge: onCreate starts the
 * thread, onDestroy quits it.
 */
package com.gardatra.egou.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;

/**
 * Base of the order list and order detail fragments: one background loading thread that lives as
 * long as the fragment.
 */
public class UserOrderBaseFragment extends Fragment {

    private HandlerThread dataLoadThread;
    /**
     * Private, so runOnDataLoadingThread is the only way to post work here.
     */
    private Handler dataLoadHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataLoadThread = new HandlerThread("dataLoadThread", 7);
        dataLoadThread.start();
        dataLoadHandler = new Handler(dataLoadThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Runnables still queued are dropped when the thread quits; posting after onDestroy runs
        // nothing.
        dataLoadThread.quit();
        super.onDestroy();
    }

    /**
     * Runnables run off the UI thread, in the order they are posted, so they must post back
     * before touching any view.
     */
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }
}
