/*
 * Runs the add-to-cart flight on a full-window FrameLayout added to the window's decor view. The
 * constructor makes sure that layer exists for the current window and keeps the static one only
 * while it is still attached to this activity's decor view. doAnim places a 90dp image at the
 * start point and plays rotate, shrink and move together over one second. The in-flight counter is
 * static, so flights from every instance count together, and message 0 is sent when it returns to
 * zero. Finished icons stay on the layer until it is emptied.
 */
package com.gardatra.egou.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The fly-to-cart animation: a copy of the goods image flies from where it was tapped to the
 * cart counter, on a transparent layer over the whole window. When the last icon in flight
 * lands, isClean is set and message 0 goes to the handler, which empties animation_viewGroup.
 */
public class AnimationUtils {

    /**
     * The layer the icons fly on. Shared by every instance, one layer per window.
     */
    public static ViewGroup animation_viewGroup;
    /**
     * True when the layer holds finished icons that are still to be removed.
     */
    public static boolean isClean = false;

    /**
     * Icons still in flight, over every instance.
     */
    private static int number = 0;

    /**
     * Length in milliseconds shared by the rotate, scale and move parts, so all three finish
     * together.
     */
    private int AnimationDuration = 1000;
    private Activity activity;
    private TextView target;
    private Handler handler;

    public AnimationUtils(Activity activity, TextView target, Handler handler) {
        this.activity = activity;
        this.target = target;
        this.handler = handler;
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        // A new layer is made when none exists or the old one hangs from another window's decor
        // view, e.g. after the activity is recreated.
        if (animation_viewGroup == null || animation_viewGroup.getParent() != rootView) {
            animation_viewGroup = createAnimLayout(rootView);
        }
    }

    public void doAnim(Drawable drawable, int[] start_location) {
        // When a clear is pending, the layer is emptied before the new icon is added, so old icons
        // do not pile up.
        if (!isClean) {
            setAnim(drawable, start_location);
        } else {
            try {
                animation_viewGroup.removeAllViews();
                isClean = false;
                setAnim(drawable, start_location);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = true;
            }
        }
    }

    private FrameLayout createAnimLayout(ViewGroup rootView) {
        FrameLayout animLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // location holds window x then y, as from getLocationInWindow; they become the view's
        // margins in the full-window layer.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        // A 90dp square with its top-left corner at the given window coordinates.
        int size = (int) (PixelUtils.dp2px(activity, 90) + 0.5f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.leftMargin = x;
        lp.topMargin = y;
        // The padding is 5 raw pixels on each side, not dp.
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);
        return view;
    }

    private void setAnim(Drawable drawable, int[] start_location) {
        // Shrinks from 1.5 times to nothing around a point 10% in from the top-left corner, so the
        // icon first appears larger than its 90dp square.
        Animation mScaleAnimation = new ScaleAnimation(1.5f, 0f, 1.5f, 0f, Animation.RELATIVE_TO_SELF,
                0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        mScaleAnimation.setDuration(AnimationDuration);
        mScaleAnimation.setFillAfter(true);

        ImageView iview = new ImageView(activity);
        iview.setImageDrawable(drawable);
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        // The flying copy is drawn at 60% opacity.
        view.setAlpha(0.6f);

        // The end point is the cart counter.
        int[] end_location = new int[2];
        target.getLocationInWindow(end_location);
        int endX = end_location[0];
        // The vertical move is measured from the start point because a TranslateAnimation moves
        // from the view's own position; e.g. start y 800 and cart y 1700 give a 900 px move down.
        int endY = end_location[1] - start_location[1];

        Animation mTranslateAnimation = new TranslateAnimation(0f, endX, 0f, endY);
        // Half a turn around the image's centre during the flight.
        Animation mRotateAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(AnimationDuration);
        mTranslateAnimation.setDuration(AnimationDuration);

        // true makes the set's interpolator apply to all three parts, and fill-after keeps the
        // icon at its end position and size until it is removed.
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);

        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The counter rises as each flight starts and falls as each ends, so only the last
                // of overlapping flights reports; e.g. two taps 300 ms apart send one message,
                // after the second lands.
                number++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                number--;
                if (number == 0) {
                    isClean = true;
                    // The message carries no data; the handler's own code decides what follows.
                    handler.sendEmptyMessage(0);
                }
            }
        });

        view.startAnimation(mAnimationSet);
    }
}
