/*
 * Supplies the pages of the home-page ad carousel, building a full-size ImageView for each page
 * from an ad array. The page count is the ad count times a million, and each position maps back to
 * an ad by remainder, so the ads repeat across a very long run of pages. The ad type decides what
 * a tap does. Types 1 to 4 attach a StandardAction handled by the shared listener, type 5 opens
 * SpecialNewsActivity directly, and any other type gets no click handling.
 */
package com.gardatra.egou.adatper.index;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.SpecialNewsActivity;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.response.IndexPageResponseTwo;

//首页轮播图的Btm页面的adapater
public class Ad_ViewPagerAdapter extends PagerAdapter
{
    private IndexPageResponseTwo.AdListBean[] ad_array;
    private DisplayImageOptions imageOptions;
    private FragmentStandardActionOnClickListener standardActionOnClickListener;
    private  Activity activity;

    public Ad_ViewPagerAdapter(IndexPageResponseTwo.AdListBean[] ad_array, DisplayImageOptions imageOptions, FragmentStandardActionOnClickListener standardActionOnClickListener, Fragment fragment)
    {
        this.ad_array = ad_array;
        this.imageOptions = imageOptions;
        this.standardActionOnClickListener = standardActionOnClickListener;
        // The activity is taken from the fragment once, at construction, so the fragment must
        // already be attached by then. It is used later to create image views and start
        // activities.
        this.activity=fragment.getActivity();
    }


    @Override
    public int getCount()
    {
        // For example, 3 ads give 3,000,000 pages. An empty array gives 0 pages, so
        // instantiateItem is never called and its remainder by the array length never divides by
        // zero.
        return ad_array.length * 10000*100;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // An identity comparison works because instantiateItem returns the page's ImageView itself
        // as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removes the view that instantiateItem added. Pages are not reused; a fresh ImageView is
        // built each time a page is instantiated.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The remainder maps the page position onto the ad array; with 3 ads, position 7 gives 7 %
        // 3 = 1, the second ad.
        int num = position % ad_array.length;

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        IndexPageResponseTwo.AdListBean adBean = ad_array[num];
        ImageLoader.getInstance().displayImage(adBean.getAd_image(),imageView,imageOptions);
        // The image fills the container in both directions, and FIT_XY stretches the picture to
        // those bounds.
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        container.addView(imageView, llp);
        StandardAction action=null;
        // The ad type picks the action kind: 1 is product, 2 is activity, 3 is good_category and 4
        // is category. In each case the ad's type id becomes the action id.
        if (adBean.getType() == 1){
            action = new StandardAction("product", adBean.getTypeId());
        }else if (adBean.getType() == 2){
            action = new StandardAction("activity", adBean.getTypeId());
        }else if (adBean.getType() == 3){
            action = new StandardAction("good_category", adBean.getTypeId());
        }else if (adBean.getType() == 4){
            action = new StandardAction("category", adBean.getTypeId());
        }else if (adBean.getType() == 5){
            // The id is copied to a final local so the anonymous listener can capture it. It is
            // passed as the "newId" extra, and the new screen slides in from the right.
            final int newId=adBean.getTypeId();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,SpecialNewsActivity.class);
                    intent.putExtra("newId",newId);

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
            return imageView;
        }
        // unknown ad type: show the image without a click action
        if (action == null) {
            return imageView;
        }

        // Every action also carries the ad link as VISIT_URL and is stored on the image under
        // tag_action, and the shared listener receives that image as the clicked view.
        action.addProperties("VISIT_URL",adBean.getAd_link());
        imageView.setTag(R.id.tag_action,action);
        imageView.setOnClickListener(standardActionOnClickListener);
        return imageView;
    }


}
