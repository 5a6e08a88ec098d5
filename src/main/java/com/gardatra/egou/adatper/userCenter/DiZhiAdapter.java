/*
 * Shows the user's default shipping address as a single list row: getView scans the response's
 * address array for the entry whose id equals the default address id, then writes its consignee,
 * joined address and phone into a newly inflated row. The fragment is used only to reach the
 * activity for inflation.
 */
package com.gardatra.egou.adatper.userCenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.entity.UserAddress;
import com.gardatra.egou.fragment.rootfragment.UserCenterFragmentTwo;
import com.gardatra.egou.response.UserAddressesResponse;

/**
 * 收货地址默认适配器类
 */
public class DiZhiAdapter extends BaseAdapter {
    /**
     * fragment用来加载布局
     */
    private BaseFragment fragment;
    /**
     * 地址响应类的对象
     */
    UserAddressesResponse addressResponse;

    /**
     * 构造方法
     *
     * @param fragment        ：fragment对象
     * @param addressResponse :获取的地址信息响应类对象
     */
    public DiZhiAdapter(UserCenterFragmentTwo fragment, UserAddressesResponse addressResponse) {
        this.fragment = fragment;
        this.addressResponse = addressResponse;
    }

    @Override
    public int getCount() {
        // There is always exactly one row, even when no address matches; that row then keeps
        // whatever text the layout itself defines.
        return 1;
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
     * 重写getView方法，逻辑是首先取到默认地址的id，对地址集合进行遍历取到对应id的地址信息
     *
     * @param position    ：位置
     * @param convertView ：上一次自定义convertView
     * @param parent      :父视图
     * @return 返回数据适配的view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row, which costs little because
        // there is only one row.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.lt_dizhi, parent, false);
        TextView name = (TextView) view.findViewById(R.id.tv_consignee);
        TextView diZhi = (TextView) view.findViewById(R.id.tv_address);
        TextView dianHua = (TextView) view.findViewById(R.id.tv_mobile);
        UserAddress userAddress = null;
        // The loop never breaks, so if several addresses carried the default id, the last one
        // would win; getAddresses() must not return null, or the length read throws.
        for (int i = 0; i < addressResponse.getAddresses().length; i++) {
            if (addressResponse.getDefaultAddressId() == addressResponse.getAddresses()[i].getId()) {
                userAddress = addressResponse.getAddresses()[i];
            }
        }
        //设置地址信息
        if (userAddress != null) {
            name.setText(userAddress.getConsignee());
            // The four parts are joined with no separator, e.g. province "P", city "C", district
            // "D" and street "S" give "PCDS".
            diZhi.setText(new StringBuilder(userAddress.getProvince()).append(userAddress.getCity()).append(userAddress.getDistrict()).append(userAddress.getAddress()).toString());
            dianHua.setText(userAddress.getTel());
        }

        return view;
    }
}
