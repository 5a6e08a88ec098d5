/*
 * Pages through an array of product image URLs. For each page it creates a full-size ImageView,
 * loads the image with ImageLoader, and returns the view itself as the page key. Tapping a page
 * passes its drawable and its window position to an optional HolderClickListener.
 */
package com.gardatra.egou.adatper.productDetailActivity;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.activity.ProductDetailActivity;

public class MyViewPagerAdapter extends PagerAdapter {
    /**
     * Overwritten by each instantiateItem call, so it holds the most recently created page.
     * ViewPager also creates off-screen neighbours, so this need not be the page on screen.
     */
    ImageView imageView;
    protected DisplayImageOptions imageOptions;
    private String[] payLoad;
    ProductDetailActivity productDetailActivity;

    public MyViewPagerAdapter(String[] payLoad, DisplayImageOptions imageOptions, ProductDetailActivity productDetailActivity) {
        this.payLoad = payLoad;
        this.imageOptions = imageOptions;
        this.productDetailActivity = productDetailActivity;
    }

    @Override
    public int getCount() {
        return payLoad.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key, and destroyItem
        // removes that same view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        imageView = new ImageView(productDetailActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        String url = payLoad[position];
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);

        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(imageView, llp);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the pages exist; with
                // none set, a tap does nothing.
                if (mHolderClickListener != null) {
                    // getLocationInWindow fills index 0 with x and index 1 with y.
                    int[] startLocation = new int[2];
                    v.getLocationInWindow(startLocation);//怎么计算要动画的view所在的位置
                    Drawable drawable = ((ImageView) v).getDrawable();
                    mHolderClickListener.onHolderClick(drawable, startLocation);
                }
            }
        });
        return imageView;
    }

    public ImageView getImageView(){
        return imageView;
    }
    public interface HolderClickListener {
        void onHolderClick(Drawable drawable, int[] startLocation);
    }

    private HolderClickListener mHolderClickListener;

    public void SetOnSetHolderClickListener(HolderClickListener listener) {
        mHolderClickListener = listener;
    }
}
