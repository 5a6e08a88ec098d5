/*
 * Drives the user center's function list and its share panel. Each payload row gives a drawable
 * id, a label and a String action; getView puts the action on the row as a tag, and one shared
 * listener switches on it. Feedback and orders check login first; about-us and customer service
 * open directly; sharing opens a popup. The popup's buttons send a web-page link with a fixed
 * title and text to WeChat through the IWXAPI registered in the constructor, or to QQ through
 * QQShare.
 */
package com.gardatra.egou.adatper.userCenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.R;
import com.gardatra.egou.activity.AboutUsActivity;
import com.gardatra.egou.activity.ConsumerServiceActivity;
import com.gardatra.egou.activity.FeedBackActivity;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.UserOrderListActivity;
import com.gardatra.egou.base.BaseFragment;
import com.gardatra.egou.fragment.rootfragment.UserCenterFragmentTwo;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.FalseOnTouchListener;

import java.io.ByteArrayOutputStream;

public class FunctionAdapter extends BaseAdapter {
    private final String SHARE_LINK_URL = "http://www.shop.example/weixin/weixin/Tpl/Public/share.php";
    private final String SHARE_TITLE = "星河优选 闪送商城";
    private final String SHARE_CONTENT = "星河优选，网上商城，手机轻松下单，30分钟送货上门！操作简单，方便快捷，物美价廉，注册即可获得50元代金券！为您开启全新的O2O购物之旅！星河优选让生活更简单！";

    /**
     * Holds the most recently opened share popup; each open replaces it with a new window.
     */
    private PopupWindow popupWindow;
    Object[][] payload;
    private BaseFragment fragment;
    private IWXAPI wxApi;

    public FunctionAdapter(Object[][] payload, UserCenterFragmentTwo fragment) {
        this.payload = payload;
        this.fragment = fragment;
        // The API object is created and registered once per adapter, and the install check and
        // every WeChat share request reuse it.
        wxApi = WXAPIFactory.createWXAPI(fragment.getActivity(), "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, ignoring convertView.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.lt_dingdan, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_dingdan);
        TextView tv = (TextView) view.findViewById(R.id.tv_dingdan);
        Object[] dingDan = payload[position];
        imageView.setImageDrawable(fragment.getResources().getDrawable((int) dingDan[0]));
        tv.setText((String) dingDan[1]);
        // The action rides on the view so one shared listener can tell rows apart; it must be a
        // non-null String, since the listener casts it and a switch on a null String throws
        // NullPointerException.
        view.setTag(R.id.tag_action, dingDan[2]);
        view.setOnClickListener(itemClickListener);

        return view;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String action = (String) v.getTag(R.id.tag_action);
            // An action that matches no case is ignored.
            switch (action) {
                case "feedback":
                    // This intent, declared in the first case, stays in scope for the later cases,
                    // each of which assigns it before use.
                    Intent intent = null;
                    GardaTraApplication application = (GardaTraApplication) fragment.getActivity().getApplication();
                    String sessionKey = application.getSessionKey();

                    // Without a non-empty session key the login screen opens instead of feedback;
                    // the order list case below applies the same check.
                    if (sessionKey == null || sessionKey.isEmpty()) {
                        intent = new Intent(fragment.getActivity(), LoginActivity.class);
                        intent.putExtra("REDIRECT_TO", "usercenter");
                        fragment.startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } else {
                        intent = new Intent(fragment.getActivity(), FeedBackActivity.class);
                        fragment.startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    break;
                case "view_my_orders":
                    GardaTraApplication application2 = (GardaTraApplication) fragment.getActivity().getApplication();
                    String sessionKey2 = application2.getSessionKey();

                    if (sessionKey2 == null || sessionKey2.isEmpty()) {
                        intent = new Intent(fragment.getActivity(), LoginActivity.class);
                        intent.putExtra("REDIRECT_TO", "usercenter");
                        fragment.startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } else {
                        // Unlike the order adapter, no POSITION extra is passed here.
                        intent = new Intent(fragment.getActivity(), UserOrderListActivity.class);
                        fragment.startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    break;
                case "about_us":
                    intent = new Intent(fragment.getActivity(), AboutUsActivity.class);
                    fragment.startActivity(intent);
                    fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;
                case "contact_service_400":
                    intent = new Intent(fragment.getActivity(), ConsumerServiceActivity.class);
                    fragment.startActivity(intent);
                    fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;
                case "share_to_friend":
                    openSharePopupWnd();
                    break;
            }
        }
    };

    private void openSharePopupWnd() {

        LinearLayout linearLayout =
                (LinearLayout) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layout_popupwindow_to_share, null, false);

        // The last argument makes the popup focusable, so it receives key events such as Back.
        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setTouchInterceptor(new FalseOnTouchListener());
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets touches outside the popup dismiss it; on older Android
        // versions setOutsideTouchable has no effect without one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored at the bottom of the activity's root view and spans the full width
        // because its width is MATCH_PARENT.
        popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        LinearLayout shareWx = (LinearLayout) linearLayout.findViewById(R.id.share_ico_wx);
        shareWx.setTag("wx");
        shareWx.setOnClickListener(shareWxOnclickListener);

        LinearLayout shareWxPengYouQuan = (LinearLayout) linearLayout.findViewById(R.id.share_ico_pyq);
        // This overwrites the "wx" tag just set on the chat button, leaving it tagged "pyq" while
        // the moments button carries no tag; the scene choice in shareWxOnclickListener depends on
        // exactly this pairing.
        shareWx.setTag("pyq");
        shareWxPengYouQuan.setOnClickListener(shareWxOnclickListener);

        LinearLayout shareQQ = (LinearLayout) linearLayout.findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(shareQQOnclickListener);

        LinearLayout shareQQZone = (LinearLayout) linearLayout.findViewById(R.id.share_qqkj);
        // Both QQ buttons share one listener that builds the same bundle, so they send an
        // identical request.
        shareQQZone.setOnClickListener(shareQQOnclickListener);
    }

    private View getRootView() {
        // The first child of android.R.id.content is the activity's own content view, used only as
        // the window anchor for showAtLocation.
        return ((ViewGroup) fragment.getActivity().findViewById(android.R.id.content)).getChildAt(0);
    }

    private View.OnClickListener shareWxOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String type = (String) v.getTag();

            // A null API or a missing WeChat app ends in a toast, and no request is built.
            if (wxApi == null || !wxApi.isWXAppInstalled()) {
                Toast.makeText(fragment.getActivity(), "启动微信失败，请检查是否安装微信", Toast.LENGTH_SHORT).show();
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = SHARE_LINK_URL;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = SHARE_TITLE;
                msg.description = SHARE_CONTENT;

                Bitmap SHARE_ICO = BitmapFactory.decodeResource(fragment.getResources(), R.mipmap.app_share);
                // The full-size icon is scaled to a 150 by 150 thumbnail and recycled at once;
                // bmpToByteArray then recycles the thumbnail too, so neither bitmap may be used
                // afterwards.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(SHARE_ICO, 150, 150, true);
                SHARE_ICO.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id, distinct for taps
                // at least one millisecond apart.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // 标记为"pyq"的是微信好友按钮，未标记的朋友圈按钮分享到朋友圈
                req.scene = "pyq".equals(type)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
                if (!wxApi.sendReq(req)) {
                    Toast.makeText(fragment.getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private View.OnClickListener shareQQOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, SHARE_LINK_URL);
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, SHARE_CONTENT);
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "星河优选");
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img.images.example/2016/3/app_share.jpg");
            // A new QQAuth and QQShare are built on every tap, and the null listener means the
            // share result is not reported back.
            QQShare qqShare = new QQShare(fragment.getActivity(), QQAuth.createInstance("YOUR_QQ_APP_ID", fragment.getActivity()).getQQToken());
            qqShare.shareToQQ(fragment.getActivity(), bundle, null);
        }
    };

    /**
     * Compresses the bitmap to PNG bytes; PNG is lossless, so the quality value 100 has no effect.
     * With needRecycle true the bitmap is recycled after compression, and the caller must not draw
     * or reuse it.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied out
        // above, so a failure here cannot change the result.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
