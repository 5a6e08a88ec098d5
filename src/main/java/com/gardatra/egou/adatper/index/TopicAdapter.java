/*
 * Binds an array of topics from the index page response to rows. Each row shows a banner image
 * above a nested grid of that topic's goods. getView reuses a TopicViewHolder kept in the row's
 * tag, loads the topic thumbnail through ImageLoader, and attaches a StandardAction for the shared
 * click listener to receive. It then hands the topic's shop array to a new TopicShopAdapter. The
 * handler, image options, fragment and click listener given to the constructor are passed
 * unchanged to every nested adapter.
 */
package com.gardatra.egou.adatper.index;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.fragment.rootfragment.IndexFragment;
import com.gardatra.egou.listener.fragment.FragmentPlusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.response.IndexPageResponseTwo;
import com.gardatra.egou.view.MyGridView;

import de.greenrobot.event.EventBus;

public class TopicAdapter extends BaseAdapter {
    /**
     * Read directly by position; getCount takes its length, so a null array makes getCount throw.
     */
    private IndexPageResponseTwo.TopicBean[] topic_array;
    private DisplayImageOptions imageOptions;
    private IndexFragment fragment;
    private FragmentStandardActionOnClickListener standardActionOnClickListener;
    private Handler dataLoadHandler;
    public TopicAdapter(Handler dataLoadHandler,IndexPageResponseTwo.TopicBean[] topic_array,DisplayImageOptions imageOptions,
                        IndexFragment fragment,FragmentStandardActionOnClickListener standardActionOnClickListener){
        this.topic_array=topic_array;
        this.imageOptions=imageOptions;
        this.fragment=fragment;
        this.standardActionOnClickListener=standardActionOnClickListener;
        this.dataLoadHandler=dataLoadHandler;
    }
    @Override
    public int getCount() {
        return topic_array.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder viewHolder;
        // A recycled row already carries its holder in its default tag, so only new rows are
        // inflated and have their child views looked up.
        if (convertView != null) {
            viewHolder = (TopicViewHolder) convertView.getTag();

        } else {
            viewHolder = new TopicViewHolder();
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.index_topic, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(viewHolder);
        }
        IndexPageResponseTwo.TopicBean topicBean = topic_array[position];
        ImageLoader.getInstance().displayImage(topicBean.getThumb(), viewHolder.imageView, imageOptions);
        // The action carries the topic id, with the name under ACTIVITY_NAME. It is stored under
        // the tag_action key so that the banner's default tag can still hold the holder set just
        // after.
        StandardAction action = new StandardAction("activityTwo", topicBean.getId());
        action.addProperties("ACTIVITY_NAME",topicBean.getName());
        viewHolder.imageView.setTag(R.id.tag_action, action);
        viewHolder.imageView.setOnClickListener(standardActionOnClickListener);
        viewHolder.imageView.setTag(viewHolder);

        //专题 商品列表
        IndexPageResponseTwo.ShopBean[] shopBeans= topicBean.getShop();
        // A new grid adapter is built on every bind, and each one registers itself with EventBus
        // in its constructor; the one it replaces is unregistered.
        if (viewHolder.gridView.getAdapter() != null) {
            EventBus.getDefault().unregister(viewHolder.gridView.getAdapter());
        }
        TopicShopAdapter shopAdapter=new TopicShopAdapter(dataLoadHandler,shopBeans,imageOptions,standardActionOnClickListener,fragment);
        viewHolder.gridView.setAdapter(shopAdapter);
        viewHolder.gridView.setTag(viewHolder);

        return convertView;
    }

    /**
     * 加减号监听器
     * @param listener
     */
    public void SetOnSetHolderClickListener(FragmentPlusIcoOnClickListener.HolderClickListener listener) {
        // Writes a static field of FragmentPlusIcoOnClickListener, so the value is shared by every
        // instance of that class and the last call wins; this adapter never reads it.
        FragmentPlusIcoOnClickListener.mHolderClickListener = listener;
    }
}
