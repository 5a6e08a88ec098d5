/*
 * Fills the wallet rows of the user center: row 0 shows the user's points and opens
 * IntegralOnClickListener, and every other row shows getHongCount() and opens HongOnClickListener.
 * Icon and label come from the payload row, and both numbers come from the UserInfo taken from the
 * response passed to the first constructor.
 */
package com.gardatra.egou.adatper.userCenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.egou.R;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.fragment.rootfragment.UserCenterFragmentTwo;
import com.gardatra.egou.listener.userCenter.HongOnClickListener;
import com.gardatra.egou.listener.userCenter.IntegralOnClickListener;
import com.gardatra.egou.response.PersonalInfoResponse;

public class QianBaoAdapter extends BaseAdapter {

    Object[][] payload;

    private BaseFragment fragment;
    PersonalInfoResponse.UserInfo userInfo;
    private PersonalInfoResponse RESPONSE;

    public QianBaoAdapter(Object[][] payload, UserCenterFragmentTwo fragment, PersonalInfoResponse response) {
        this.payload = payload;
        this.fragment = fragment;
        this.RESPONSE = response;
        // response must not be null, since getInfo() is called on it; the info itself may be null,
        // and getView then shows "0".
        userInfo = response.getInfo();
    }

    /**
     * Leaves userInfo and RESPONSE null, so every row shows "0" and the points listener receives a
     * null response.
     */
    public QianBaoAdapter(Object[][] payload, UserCenterFragmentTwo fragment) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.lt_qianbao, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.qianbao_image);
        TextView tvName = (TextView) view.findViewById(R.id.qianbao_name);
        TextView tvNumber = (TextView) view.findViewById(R.id.qianbao_number);
        Object[] qianBao = payload[position];
        imageView.setImageDrawable(fragment.getResources().getDrawable((int) qianBao[0]));
        tvName.setText((String) qianBao[1]);

        // Rows are told apart only by index, so the payload must put the points entry first.
        if (position == 0) {
            if (userInfo != null) {
                // The points value is cast to int before formatting, so no fractional part is ever
                // shown.
                tvNumber.setText(String.valueOf((int) userInfo.getPoints()));
            } else {
                tvNumber.setText("0");
            }
            view.setOnClickListener(new IntegralOnClickListener(fragment.getActivity(), RESPONSE));
        } else {
            if (userInfo != null) {
                tvNumber.setText(String.valueOf(userInfo.getHongCount()));
            } else {
                tvNumber.setText("0");
            }
            view.setOnClickListener(new HongOnClickListener(fragment.getActivity()));
        }

        return view;
    }
}
