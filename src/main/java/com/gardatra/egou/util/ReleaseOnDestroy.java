/*
 * Registers a one-shot lifecycle listener with the application. It ignores every activity except
 * its owner. On the owner's onActivityDestroyed, it removes itself, then unregisters the
 * subscriber from the default EventBus or quits the HandlerThread. The two static factories are
 * the only way to make one, and each sets exactly one of subscriber and thread.
 */
package com.gardatra.egou.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.HandlerThread;

import de.greenrobot.event.EventBus;

/**
 * Releases what an adapter or a click listener holds for the life of its activity once that
 * activity is destroyed: its EventBus registration or its own loading thread.
 */
public class ReleaseOnDestroy implements Application.ActivityLifecycleCallbacks {
    private final Activity owner;
    private final Object subscriber;
    private final HandlerThread thread;

    private ReleaseOnDestroy(Activity owner, Object subscriber, HandlerThread thread) {
        this.owner = owner;
        this.subscriber = subscriber;
        this.thread = thread;
    }

    /** Unregisters the subscriber from the default EventBus when the owner is destroyed. */
    public static void unregister(Activity owner, Object subscriber) {
        // The callback is held by the Application, which outlives the activity, so owner stays
        // referenced until its destroy removes the callback.
        owner.getApplication().registerActivityLifecycleCallbacks(new ReleaseOnDestroy(owner, subscriber, null));
    }

    /** Quits the thread's looper when the owner is destroyed. */
    public static void quit(Activity owner, HandlerThread thread) {
        owner.getApplication().registerActivityLifecycleCallbacks(new ReleaseOnDestroy(owner, null, thread));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Callbacks arrive for every activity in the app; the identity check keeps other
        // activities' destroys from releasing this owner's resources.
        if (activity != owner) {
            return;
        }
        // Removing itself first makes the release run once and lets the application drop its
        // reference to owner.
        owner.getApplication().unregisterActivityLifecycleCallbacks(this);
        if (subscriber != null) {
            EventBus.getDefault().unregister(subscriber);
        }
        if (thread != null) {
            // quit stops the looper and drops messages still queued.
            thread.quit();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
