/*
 * Builds the order-status entry row list of the user center from a payload array whose rows hold a
 * drawable id, a label and an action value. getView reuses rows through a view holder and fills
 * the image and label from the row at that position. It attaches a click listener to the image
 * that reads the session key from the application object before opening an order list activity for
 * that position.
 */
package com.gardatra.egou.adatper.userCenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.UserOrderListActivity;
import com.gardatra.egou.activity.UserOrderListActivityTwo;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.fragment.rootfragment.UserCenterFragmentTwo;
import com.gardatra.egou.global.GardaTraApplication;

/**
 * 订单适配器类
 */
public class DingDanAdapter extends BaseAdapter {
    /**
     * 订单图片信息的集合
     */
    Object[][] payload;
    /**
     * 公共基本Fragment对象
     */
    private BaseFragment fragment;

    /**
     * 构造方法
     *
     * @param payload  ：图片信息集合
     * @param fragment ：Fragment对象
     */
    public DingDanAdapter(Object[][] payload, UserCenterFragmentTwo fragment) {
        // Each payload row must hold an Integer drawable id at index 0, a String at index 1 and a
        // third element, or the casts and reads in getView fail.
        this.payload = payload;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return payload.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 重写getView方法，逻辑是定义一个item布局文件，用一个holder类来填充数据，
     * 首先判断convertView对象是否为空，如果为空就重新加载并初始化holder对象，
     * 如果convertView不为空则直接取其tag标记。然后对图片对象加点击事件
     * （在这个点击事件中要判断是否已登录，如果登录则跳转，没登录则跳到登录
     * 页面）。接着获取位置对应的数据，用holder来填写数据。
     *
     * @param position    ：位置
     * @param convertView :上一次自定义convertView
     * @param parent      ：父视图
     * @return 返回布局文件
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DingDanViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (DingDanViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.lt_dingdan, parent, false);
            viewHolder = new DingDanViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_dingdan);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_dingdan);

            convertView.setTag(viewHolder);
            viewHolder.imageView.setTag(viewHolder);
            viewHolder.tv.setTag(viewHolder);
        }
        //添加点击事件，就不在convertView上监听了
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                GardaTraApplication application = (GardaTraApplication) fragment.getActivity().getApplication();
                String sessionKey = application.getSessionKey();

                // A null or empty session key counts as logged out, and the order list is then not
                // opened at all.
                if (sessionKey == null || sessionKey.isEmpty()) {
                    intent = new Intent(fragment.getActivity(), LoginActivity.class);
                    intent.putExtra("REDIRECT_TO", "usercenter");
                    fragment.startActivity(intent);
                    fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

                } else {
                    // Only the fourth row (position 3) opens UserOrderListActivity; every other
                    // row opens UserOrderListActivityTwo, and both get POSITION as a 1-based
                    // index, e.g. position 0 sends 1 and position 3 sends 4.
                    if (position == 3) {
                        intent = new Intent(fragment.getActivity(), UserOrderListActivity.class);
                        intent.putExtra("POSITION", position + 1);
                        fragment.startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {

                        intent = new Intent(fragment.getActivity(), UserOrderListActivityTwo.class);
                        intent.putExtra("POSITION", position + 1);
                        fragment.startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            }
        });

        Object[] dingDan = payload[position];
        // The cast unboxes the Integer at index 0, so a null there throws.
        viewHolder.imageView.setImageDrawable(fragment.getResources().getDrawable((int) dingDan[0]));
        viewHolder.tv.setText((String) dingDan[1]);
        // The third payload element is kept under the tag_action key, separate from the holder
        // stored in the plain tag.
        convertView.setTag(R.id.tag_action, dingDan[2]);

        return convertView;
    }

    /**
     * 数据显示holder类
     */
    public class DingDanViewHolder {
        /**
         * 图片视图
         */
        public ImageView imageView;
        /**
         * 文本视图
         */
        public TextView tv;
    }
}
