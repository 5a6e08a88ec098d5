/*
 * Sets up, in onCreate, a HandlerThread and a Handler on its Looper that subclasses use to queue
 * loading work, and quits that thread in onDestroy, after which posted work is not run. Builds
 * imageOptions only when the subclass's useImageLoader says so. Back, by key or by the back_button
 * view, finishes with left_in and right_out.
 */
package com.gardatra.egou.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.gardatra.egou.R;

/**
 * Base of the screens: one background loading thread that lives as long as the screen, the image
 * options for ImageLoader, and the back button / back key that leave with the reverse animation.
 */
public abstract class BaseActivity extends FragmentActivity {

    private final static String TAG = "BaseActivity";
    private HandlerThread dataLoadThread;
    /**
     * Public, so code holding the screen can post to it directly as well as through
     * runOnDataLoadingThread.
     */
    public Handler dataLoadHandler;

    protected DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the subclass's onCreate code, so it can post work right away.
        dataLoadThread = new HandlerThread("dataLoadThread", 7);
        dataLoadThread.start();
        dataLoadHandler = new Handler(dataLoadThread.getLooper());
        // When useImageLoader is false imageOptions stays null and getImageOptions returns null.
        if (useImageLoader()) {
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
    }

    @Override
    protected void onDestroy() {
        // HandlerThread.quit drops queued runnables that have not started; one already running is
        // left to finish.
        dataLoadThread.quit();
        super.onDestroy();
    }

    /**
     * True when the screen shows images through ImageLoader and needs imageOptions.
     */
    protected abstract boolean useImageLoader();

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    protected void initBackBtn() {
        View backBtn = findViewById(R.id.back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Called after finish so the closing transition uses these animations instead
                    // of the default.
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } else {
            Log.e(TAG, "try to init back button, but no id back_button was defined");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            // Returning true consumes the back key so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runnables run off the UI thread, in the order they are posted, so they must post back
     * before touching any view.
     */
    public void runOnDataLoadingThread(Runnable runnable) {
        dataLoadHandler.post(runnable);
    }
}
