/*
 * Binds the home page's list of hot-selling goods, each row showing a picture, a name, a
 * struck-through market price, a shop price and a cart counter with plus and minus buttons. Rows
 * are inflated once with a holder and listeners, then rebound by position so every field and tag
 * reflects the current item. Tapping the picture sends a "product" StandardAction through the
 * shared listener, while the plus and minus buttons go to their own listeners. The adapter
 * registers on the default EventBus when built. onEventMainThread copies a new cart amount into
 * the matching entry and redraws, which keeps counts changed elsewhere in step.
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
import com.gardatra.egou.fragment.rootfragment.IndexFragment;
import com.gardatra.egou.listener.fragment.FragmentMinusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentPlusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.response.IndexPageResponseTwo;

import de.greenrobot.event.EventBus;

import java.util.List;

//首页热销区域
public class HotAdapter extends BaseAdapter
{
    private List<IndexPageResponseTwo.GoodsListBean> gd_list;
    private DisplayImageOptions imageOptions;
    private FragmentStandardActionOnClickListener standardActionOnClickListener;
    private BaseFragment fragment;
    private Handler dataLoadHandler;
    /**
     * Overwritten on each getView with the cart amount and id of the row bound last. They
     * therefore follow whichever row the list view drew most recently, not any fixed item.
     */
    private int myCart;
    private int myId;

    public HotAdapter(Handler dataLoadHandler, List<IndexPageResponseTwo.GoodsListBean> gd_list, DisplayImageOptions imageOptions, FragmentStandardActionOnClickListener standardActionOnClickListener, IndexFragment
                              fragment)
    {
        this.gd_list = gd_list;
        this.imageOptions = imageOptions;
        this.standardActionOnClickListener = standardActionOnClickListener;
        this.fragment = fragment;
        this.dataLoadHandler = dataLoadHandler;
        // Registering is what makes EventBus deliver FirstEvent posts to onEventMainThread.
        EventBus.getDefault().register(this);

    }

    @Override
    public int getCount()
    {


        // The list must not be null. Its size is read on every call, so changes to it appear after
        // notifyDataSetChanged.
        return gd_list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HotViewHolder viewHolder = null;
        if (convertView != null)
        {
            viewHolder = (HotViewHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.index_hot, parent, false);
            viewHolder = new HotViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.marketPriceView = (TextView) convertView.findViewById(R.id.textview_market_price);
            viewHolder.marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线
            viewHolder.shopPriceView = (TextView) convertView.findViewById(R.id.textview_shop_price);
            viewHolder.tvCartNumber = (TextView) convertView.findViewById(R.id.shopcart_num);
            viewHolder.minusIco = (ImageView) convertView.findViewById(R.id.minus_ico);
            viewHolder.plusIco = (ImageView) convertView.findViewById(R.id.plus_ico);
            convertView.setTag(viewHolder);
            // The holder is the image's default tag, and the action is stored under the separate
            // tag_action key below, so the two do not collide.
            viewHolder.imageView.setTag(viewHolder);
            viewHolder.imageView.setOnClickListener(standardActionOnClickListener);//图片的监听事件
            // Listeners are attached only at inflation and get no position. Per-item data such as
            // the goods id reaches them through tags rewritten on each bind, like the id on the
            // cart count view.
            viewHolder.plusIco.setOnClickListener(new FragmentPlusIcoOnClickListener(fragment, this,dataLoadHandler));
            viewHolder.minusIco.setOnClickListener(new FragmentMinusIcoOnClickListener(fragment, dataLoadHandler));
        }

        System.out.println(position+"热销的position");
        IndexPageResponseTwo.GoodsListBean hotBean = gd_list.get(position);

        ImageLoader.getInstance().displayImage(hotBean.getOriginal_img(), viewHolder.imageView, imageOptions);
        viewHolder.titleView.setText(hotBean.getGoods_name());
        viewHolder.shopPriceView.setText("￥" + String.valueOf(hotBean.getShop_price()));
        viewHolder.marketPriceView.setText("￥" + String.valueOf(hotBean.getMarket_price()));
        myCart = hotBean.getCart();
        myId = hotBean.getId();
        // A positive amount such as 2 shows "2" along with the minus button; otherwise both are
        // hidden and the text is reset to "0". Both branches set visibility because a recycled row
        // may still show another item's count.
        if (hotBean.getCart() > 0)
        {
            viewHolder.tvCartNumber.setText(String.valueOf(hotBean.getCart()));
            viewHolder.tvCartNumber.setVisibility(View.VISIBLE);
            viewHolder.minusIco.setVisibility(View.VISIBLE);

        }
        else
        {
            viewHolder.tvCartNumber.setText("0");
            viewHolder.minusIco.setVisibility(View.GONE);
            viewHolder.tvCartNumber.setVisibility(View.GONE);
        }


        // The goods id is stored on the count view under tag_action and rewritten each bind, so it
        // always matches the row's current item.
        viewHolder.tvCartNumber.setTag(R.id.tag_action, hotBean.getId());
        StandardAction action = new StandardAction("product", hotBean.getId());
        action.addProperties("GOOD_NAME", hotBean.getGoods_name());
        //设置给父控件---用于点击跳转
        convertView.setTag(R.id.tag_action, action);
        // The same action is put on the picture, whose listener is the one that reacts to taps
        // here; this adapter sets no click listener on the row itself.
        viewHolder.imageView.setTag(R.id.tag_action, action);
        return convertView;
    }


    /**
     * Assigns a static field of FragmentPlusIcoOnClickListener, so every plus-button listener in
     * every adapter shares it, and the last caller replaces earlier ones.
     */
    public void SetOnSetHolderClickListener(FragmentPlusIcoOnClickListener.HolderClickListener listener)
    {
        FragmentPlusIcoOnClickListener.mHolderClickListener = listener;
    }

    /**
     * EventBus calls this on the main thread for each FirstEvent. Every entry whose id matches
     * takes the event's number as its cart amount and triggers a full refresh, and an unmatched id
     * changes nothing.
     */
    public void onEventMainThread(FirstEvent event) {
        for (int i = 0; i < gd_list.size(); i++) {
            IndexPageResponseTwo.GoodsListBean hotBean = gd_list.get(i);
            if (event.getId() == hotBean.getId()) {
                hotBean.setCart(event.getNumber() );
                System.out.println(event.getId() + "event.getId()首页 热销");
                notifyDataSetChanged();
            }
        }
    }

}
