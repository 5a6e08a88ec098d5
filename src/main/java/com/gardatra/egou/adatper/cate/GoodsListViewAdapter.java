/*
 * Binds a list of goods entries to product rows that show a picture, a name, a struck-through
 * market price, a shop price and a cart counter with plus and minus buttons. Each row view is
 * inflated once with its holder and listeners, then rebound by position in getView. Rebinding
 * rewrites every visible field and tag, so a recycled row carries the current item. The adapter
 * registers itself on the default EventBus when it is built. onEventMainThread then writes a new
 * cart amount into the matching entry and refreshes the list, so counts changed elsewhere show up
 * here.
 */
package com.gardatra.egou.adatper.cate;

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
import com.gardatra.egou.ProductColViewHolder;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.StandardAction;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.listener.fragment.FragmentMinusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentPlusIcoOnClickListener;
import com.gardatra.egou.listener.fragment.FragmentStandardActionOnClickListener;
import com.gardatra.egou.response.GoodsEntry;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GoodsListViewAdapter extends BaseAdapter
{
    /**
     * Replaced wholesale by setListGoods; a null list makes getCount report zero rows.
     */
    private List<GoodsEntry> listGoods;
    private BaseFragment fragment;
    private DisplayImageOptions imageOptions;
    private FragmentStandardActionOnClickListener standardActionOnClickListener;
    private Handler dataLoadHandler;
    /**
     * A field rather than a local: it is reset to null at the start of every getView and then
     * pointed at the holder of the row being bound.
     */
    ProductColViewHolder viewHolder;

    /**
     * Swaps the backing list without notifying, so the caller has to call notifyDataSetChanged for
     * the list view to redraw.
     */
    public void setListGoods(List<GoodsEntry> listGoods)
    {
        this.listGoods = listGoods;
    }


    public GoodsListViewAdapter(List<GoodsEntry> goodsEntries, DisplayImageOptions imageOptions, FragmentStandardActionOnClickListener standardActionOnClickListener, Handler dataLoadHandler, BaseFragment fragment)
    {
        this.imageOptions = imageOptions;
        this.standardActionOnClickListener = standardActionOnClickListener;
        this.dataLoadHandler=dataLoadHandler;
        this.fragment=fragment;
        this.listGoods=goodsEntries;
        // Registering is what lets EventBus deliver FirstEvent posts to onEventMainThread.
        EventBus.getDefault().register(this);//接收数量
    }
    @Override
    public int getCount()
    {
        return listGoods == null ? 0 : listGoods.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the GoodsEntry, so getItem callers receive an
        // Integer.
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
         viewHolder=null;
        if (convertView != null)
        {
            viewHolder = (ProductColViewHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listview_cate_product, parent, false);
            viewHolder = new ProductColViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.marketPriceView = (TextView) convertView.findViewById(R.id.textview_market_price);
            // setFlags replaces the paint's whole flag set with the strike-through flag rather
            // than adding it to the flags already there.
            viewHolder.marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线
            viewHolder.shopPriceView = (TextView) convertView.findViewById(R.id.textview_shop_price);
            viewHolder.tvCartNumber = (TextView) convertView.findViewById(R.id.shopcart_num);
            viewHolder.minusIco = (ImageView) convertView.findViewById(R.id.minus_ico);
            viewHolder.plusIco = (ImageView) convertView.findViewById(R.id.plus_ico);
            // These listeners are attached only when a row is inflated, so one instance serves
            // whatever item the row later shows. None is given a position, so per-item data
            // reaches them through tags rewritten on every bind, such as the goods id on the cart
            // count view.
            viewHolder.plusIco.setOnClickListener(new FragmentPlusIcoOnClickListener(fragment,this,dataLoadHandler));
            viewHolder.minusIco.setOnClickListener(new FragmentMinusIcoOnClickListener(fragment,dataLoadHandler));
            convertView.setOnClickListener(standardActionOnClickListener);
            convertView.setTag(viewHolder);
        }
        GoodsEntry goodEntry = listGoods.get(position);
        // The tag is set to the image address before the check, so the tag comparison matches it
        // whenever the address is non-null. Loading then depends only on the address being
        // non-null and non-empty.
        viewHolder.imageView.setTag(goodEntry.getOriginalImage());
        if (goodEntry.getOriginalImage() != null && !goodEntry.getOriginalImage().equals("") && viewHolder.imageView.getTag() != null && viewHolder.imageView.getTag().equals(goodEntry.getOriginalImage()))
        {
            ImageLoader.getInstance().displayImage(goodEntry.getOriginalImage(), viewHolder.imageView, imageOptions);
        }
        else
        {
            // No image address: a recycled row drops the previous item's picture and its pending load.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
        }
        viewHolder.titleView.setText(goodEntry.getName());
        viewHolder.shopPriceView.setText("￥" + String.valueOf(goodEntry.getShopPrice()));
        viewHolder.marketPriceView.setText("￥" + String.valueOf(goodEntry.getMarketPrice()));
        // A positive amount shows the count and the minus button; an amount of 3, for example,
        // shows "3". Zero or less hides both and leaves the text at "0". Both branches set
        // visibility because a recycled row may still show the previous item's state.
        if (goodEntry.getCartAmount() > 0) {
            viewHolder.tvCartNumber.setText(String.valueOf(goodEntry.getCartAmount()));
            viewHolder.tvCartNumber.setVisibility(View.VISIBLE);
            viewHolder.minusIco.setVisibility(View.VISIBLE);

        }else  {
            viewHolder.tvCartNumber.setText("0");
            viewHolder.minusIco.setVisibility(View.GONE);
            viewHolder.tvCartNumber.setVisibility(View.GONE);
        }
        // The goods id is stored on the count view under tag_action and rewritten each bind, so a
        // recycled row's count view carries the current item's id.
        viewHolder.tvCartNumber.setTag(R.id.tag_action,goodEntry.getId());
        // The action is rebuilt on every bind and stored on the row under tag_action, next to the
        // holder kept as the default tag. The row click listener set at inflation is handed this
        // row view.
        StandardAction action = new StandardAction("product", goodEntry.getId());
        action.addProperties("GOOD_NAME", goodEntry.getName());
        convertView.setTag(R.id.tag_action, action);
        return convertView;
    }

    /**
     * Assigns a static field of FragmentPlusIcoOnClickListener, so the listener is shared by every
     * plus-button listener in every adapter, and the last caller replaces earlier ones.
     */
    public void SetOnSetHolderClickListener(FragmentPlusIcoOnClickListener.HolderClickListener listener)

    {
        FragmentPlusIcoOnClickListener.mHolderClickListener=listener;
    }
    /**
     * EventBus calls this on the main thread for each posted FirstEvent, and it scans the whole
     * list. Each entry whose id equals the event id takes the event's number as its cart amount,
     * followed by a full refresh, so duplicate ids each trigger notifyDataSetChanged. An id with
     * no match changes nothing.
     */
    public void onEventMainThread(FirstEvent event) {
        for (int i = 0; i < listGoods.size(); i++) {
            GoodsEntry goodEntry = listGoods.get(i);
            if (event.getId() == goodEntry.getId()) {
                goodEntry.setCartAmount(event.getNumber());
                notifyDataSetChanged();
                System.out.println(event.getId() + "event.getId() 一级页面 分类");
            }
        }
    }

}
