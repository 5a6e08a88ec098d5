/*
 * Binds a topic's goods to grid cells showing the image, the name, the shop price, the
 * struck-through market price and the quantity already in the cart, with plus and minus icons.
 * Each instance registers with EventBus when constructed. On every FirstEvent it writes the new
 * quantity into the matching beans and redraws, which keeps the counts in step with cart changes
 * made elsewhere. Whoever replaces the adapter has to unregister it, as TopicAdapter does;
 * otherwise it stays registered and keeps receiving events.
 */
package com.gardatra.egou.adatper.index;

import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardatra.egou.FirstEvent;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.listener.fragment.FragmentMinusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentPlusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.response.IndexPageResponseTwo;

import de.greenrobot.event.EventBus;

public class TopicShopAdapter extends BaseAdapter{
    private IndexPageResponseTwo.ShopBean[] shopBeanArray;
    /**
     * Reassigned on every getView call, so it only refers to the cell currently being bound.
     */
    private TopicShopViewHolder viewHolder;
    private BaseFragment fragment;
    private DisplayImageOptions imageOptions;
    private FragmentStandardActionOnClickListener  standardActionOnClickListener;
    private Handler dataLoadHandler;
    public TopicShopAdapter(Handler dataLoadHandler,IndexPageResponseTwo.ShopBean[] shopBeans,DisplayImageOptions imageOptions,
                            FragmentStandardActionOnClickListener  standardActionOnClickListener,BaseFragment fragment){
        this.shopBeanArray=shopBeans;
        this.imageOptions=imageOptions;
        this.standardActionOnClickListener=standardActionOnClickListener;
        this.fragment= fragment;
        this.dataLoadHandler=dataLoadHandler;

        // Registers for FirstEvent, which EventBus delivers to onEventMainThread on the UI thread.
        EventBus.getDefault().register(this);
    }
    @Override
    public int getCount() {
        return shopBeanArray.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder=null;
        if (convertView != null) {
            viewHolder = (TopicShopViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.index_topic_shop, parent, false);
            viewHolder = new TopicShopViewHolder();
            viewHolder.titleView=(TextView)convertView.findViewById(R.id.title);
            viewHolder.imageView=(ImageView)convertView.findViewById(R.id.imageview);
            viewHolder.marketPriceView=(TextView)convertView.findViewById(R.id.textview_market_price);
            // The strike-through flag goes on the text paint once, at inflation, and stays with
            // the view when it is recycled.
            viewHolder.marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.shopPriceView=(TextView)convertView.findViewById(R.id.textview_shop_price);
            viewHolder.tvCartNumber=(TextView)convertView.findViewById(R.id.shopcart_num);
            viewHolder.minusIco=(ImageView)convertView.findViewById(R.id.minus_ico);
            viewHolder.plusIco= (ImageView)convertView.findViewById(R.id.plus_ico);

            // Click listeners are set only when a cell is inflated, and their constructors take no
            // position or item. Anything specific to an item therefore has to come from the tags
            // set during binding.
            viewHolder.imageView.setTag(viewHolder);
            viewHolder.imageView.setOnClickListener(standardActionOnClickListener);
            viewHolder.plusIco.setOnClickListener(new FragmentPlusIcoOnClickListener(fragment,this,dataLoadHandler));
            viewHolder.minusIco.setOnClickListener(new FragmentMinusIcoOnClickListener(fragment,dataLoadHandler));
            convertView.setTag(viewHolder);

        }
        IndexPageResponseTwo.ShopBean topicShopBean=shopBeanArray[position];
        //加载图片
        ImageLoader.getInstance().displayImage( topicShopBean.getOriginal_img(), viewHolder.imageView,imageOptions);
        //设置相关信息
        viewHolder.titleView.setText(topicShopBean.getGoods_name());
        viewHolder.shopPriceView.setText("￥" + String.valueOf(topicShopBean.getShop_price()));
        viewHolder.marketPriceView.setText("￥" + String.valueOf(topicShopBean.getMarket_price()));
        /**
         * 显示购物车状态
         */
        if(topicShopBean.getCart()>0){
            viewHolder.tvCartNumber.setText(String.valueOf(topicShopBean.getCart()));
            viewHolder.tvCartNumber.setVisibility(View.VISIBLE);
            viewHolder.minusIco.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tvCartNumber.setText("0");
            viewHolder.minusIco.setVisibility(View.GONE);
            viewHolder.tvCartNumber.setVisibility(View.GONE);
        }
        // The goods id rides on the count view under the tag_action key, replaced on each bind so
        // recycled cells carry the current item's id.
        viewHolder.tvCartNumber.setTag(R.id.tag_action, topicShopBean.getId());

        StandardAction action = new StandardAction("product", topicShopBean.getId());
        action.addProperties("GOOD_NAME",topicShopBean.getGoods_name());
        // The same action goes on the cell and on its image, where the shared click listener is
        // attached. The image's default tag still holds the holder.
        convertView.setTag(R.id.tag_action, action);
        viewHolder.imageView.setTag(R.id.tag_action, action);
        return convertView;
    }

    /**
     * 加减号监听器
     * @param listener
     */
    public void SetOnSetHolderClickListener(FragmentPlusIcoOnClickListener.HolderClickListener listener) {
        // Assigns the static listener on FragmentPlusIcoOnClickListener, which is shared by every
        // instance of that class.
        FragmentPlusIcoOnClickListener.mHolderClickListener = listener;
    }

    /**
     * eventbus 更新UI  购物车数量
     * @param event
     */
    public void onEventMainThread(final FirstEvent event) {
        // Every bean whose id equals the event's id is updated, not just the first, and
        // notifyDataSetChanged runs once per match. When no bean matches, the grid is left
        // untouched.
        for (int i=0;i<shopBeanArray.length;i++){
            IndexPageResponseTwo.ShopBean topicShopBean=shopBeanArray[i];
            if(event.getId()==topicShopBean.getId()){
                topicShopBean.setCart(event.getNumber());
                notifyDataSetChanged();
                System.out.println(topicShopBean.getGoods_name()+"event.getId()首页 专题 单品"+i);
            }
        }
    }
}
