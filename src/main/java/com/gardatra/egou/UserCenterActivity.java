/*
 * Shows the user's profile page: nickname, avatar, points and coupon count, two menu lists, and a
 * bottom tab bar with a cart badge. onCreate wires the views in a fixed order, then starts the
 * profile and cart-count loads through the base class loader, and those loads post their view
 * updates back with runOnUiThread. The loaded response is kept in a field that renderPage and the
 * points tap both read. Menu rows carry an action key in their tag, and one shared listener
 * dispatches on that key. Actions that need a login check the session key and otherwise finish
 * this screen and open login.
 */
package com.gardatra.egou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardatra.egou.activity.LoginActivity;
import com.gardatra.egou.activity.UserAddressListActivity;
import com.gardatra.egou.activity.UserSettingActivity;
import com.gardatra.egou.base.BaseActivity;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.listener.FalseOnTouchListener;
import com.gardatra.egou.network.NetworkUtils;
import com.gardatra.egou.response.PersonalInfoResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public class UserCenterActivity extends BaseActivity {
    private final String TAG = "UserCenterActivity";
    private final String SHARE_LINK_URL = "http://www.mall.example/weixin/weixin/Tpl/Public/share.php";
    private final String SHARE_TITLE = "蜗牛e购 闪送商城";
    private final String SHARE_CONTENT = "蜗牛e购，网上商城，手机轻松下单，30分钟送货上门！操作简单，方便快捷，物美价廉，注册即可获得50元代金券！为您开启全新的O2O购物之旅！蜗牛e购让生活更简单！";
    /**
     * Each row is {icon resource id, label, action key}, and the array order is the display order.
     * The key is stored in the row's tag and matched by the switch in itemClickListener, so
     * renaming a key here means renaming its case there too. Row 0 of this array is also the
     * sample used to measure row height for both lists.
     */
    private final Object[][] MENUS1 = {
            {R.mipmap.usercenter_share,           "分享蜗牛e购给朋友",   "share_to_friend"},
            {R.mipmap.usercenter_contact_service, "400客服电话",        "contact_service_400"},
            {R.mipmap.usercenter_my_orders,       "我的订单",           "view_my_orders"},
            {R.mipmap.usercenter_addresses,       "收货地址",           "view_my_address"}
    };
    /**
     * Second menu list. Its height is computed from the row measured out of MENUS1, so its rows
     * should use the same row layout.
     */
    private final Object[][] MENUS2 = {
            {R.mipmap.usercenter_feedback,        "服务反馈",           "feedback"}
    };

    /**
     * Written on the loader thread by loadPersonalInfo and read on the UI thread by renderPage and
     * the points click handler. It stays null until the first load returns.
     */
    private PersonalInfoResponse RESPONSE;
    private IWXAPI wxApi;
    /**
     * Replaced with a new instance each time the share popup is opened.
     */
    private PopupWindow popupWindow;
    /**
     * Set in initCtrl and read later by the cart-count callback started in initActionBar.
     */
    private TextView tvShopcartNum;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        // Creates the WeChat API handle and registers the app with the same id. The share listener
        // checks this handle for null and for an installed WeChat client before using it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");

        // initCtrl must run before initActionBar, because the cart-count callback started there
        // writes to tvShopcartNum, which initCtrl assigns.
        initCtrl();
        initActionBar();
        loadPersonalInfo();
        initSettingBtn();
        initLoginBtn();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end are reported under the same label, so the statistics service can
        // pair them into one visit.
        StatService.onPageStart(this, "个人中心");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "个人中心");
    }
	private void initSettingBtn(){
        TextView tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, UserSettingActivity.class);
                startActivity(intent);
                // The new screen slides in from the right while this one leaves to the left; the
                // other forward navigations here use the same pair.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

    }

    private void initLoginBtn() {
        findViewById(R.id.head_image_nologin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GardaTraApplication application = (GardaTraApplication) getApplication();
                String sessionKey = application.getSessionKey();
                // A non-null, non-empty session key counts as logged in, and in that case the tap
                // does nothing. Every login check in this class uses the same test.
                if (sessionKey != null && !sessionKey.isEmpty()) {
                    // 已登录
                } else {
                    // 未登录
                    Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    intent.putExtra("REDIRECT_TO", "usercenter");
                    // finish() removes this screen before login opens, so Back from login does not
                    // return here. The "usercenter" extra is passed to the login screen.
                    finish();
                    startActivity(intent);
                }
            }
        });
    }

	@Override
    protected boolean useImageLoader() {
        // Answers the base class hook with true.
        return true;
    }
    /**
     * Fetches profile data, then renders it on the UI thread. Any throwable is caught and logged,
     * so a failed load leaves the page in its logged-out layout.
     */
    private void loadPersonalInfo() {
        runOnDataLoadingThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GardaTraApplication application = (GardaTraApplication) getApplication();
                    RESPONSE = NetworkUtils.getPersonalInfo(application);
                    // A null result gets exactly one more attempt. The second result is not
                    // checked with needLogin and goes straight to the flag test below.
                    if (RESPONSE == null) {
                        RESPONSE = NetworkUtils.getPersonalInfo(application);
                    } else if (RESPONSE.needLogin()) {
                        // When the server asks for a new login, the application is logged out and
                        // the method returns before rendering, so the page keeps its logged-out
                        // look.
                        application.logout();
                        return;
                    }

                    if (RESPONSE != null) {
                        // Only flag 1 leads to rendering; any other flag leaves the views as they
                        // are.
                        if (RESPONSE.getFlag() != 1) {
                            RESPONSE.getMessage();

                        } else {
                            // renderPage touches views, so it is posted to the UI thread rather
                            // than run on the loader.
                            UserCenterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    renderPage();
                                }
                            });
                        }
                    }
                } catch (Throwable t) {
                    Log.e(TAG, null, t);
                    if (t instanceof IOException || t instanceof JSONException) {
                    }
                }
            }
        });
    }
    private void renderPage() {
        // Reads the shared RESPONSE, which loadPersonalInfo has already set to a non-null value
        // with flag 1 before posting this call. A null info object leaves the logged-out layout
        // unchanged.
        final PersonalInfoResponse.UserInfo userInfo = RESPONSE.getInfo();
        if (userInfo != null) {
            // The placeholder and the real avatar swap visibility, so only one of them shows at a
            // time.
            findViewById(R.id.head_image_nologin).setVisibility(View.GONE);
            final CircleImageView headImg = (CircleImageView) findViewById(R.id.head_image);
            headImg.setVisibility(View.VISIBLE);

            final String headImgUrl = userInfo.getHeadImgUrl();
            if (headImgUrl != null && !headImgUrl.isEmpty()) {
                // The avatar is downloaded and decoded on the loader, and only setImageBitmap is
                // posted back to the UI thread. A bad URL or a network error is printed and leaves
                // the avatar view without a new bitmap.
                runOnDataLoadingThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL picUrl = new URL(headImgUrl);
                            // 获得连接
                            final Bitmap pngBM = BitmapFactory.decodeStream(picUrl.openStream());
                            UserCenterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    headImg.setImageBitmap(pngBM);
                                }
                            });
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            TextView tvNickName = (TextView) findViewById(R.id.textview_nickname);
            tvNickName.setText(userInfo.getUserName());
            TextView tvIntegral = (TextView) findViewById(R.id.textview_integral);
            // Points are narrowed to int with a cast before display. The points click handler
            // passes the same narrowed value to the next screen.
            tvIntegral.setText(String.valueOf((int)userInfo.getPoints()));
            TextView tvCoupon = (TextView) findViewById(R.id.textview_coupon);
            tvCoupon.setText(String.valueOf(userInfo.getHongCount()));
        }
    }

	/**
	 * Sizes both menu ListViews to show every row at once, attaches their adapters, and wires the
	 * coupon and points taps.
	 */
	private void initCtrl() {
        ListView listViewMenu1 = (ListView) findViewById(R.id.listview_usercenter);
        ListMenuAdapter adapter1 = new ListMenuAdapter(MENUS1);
        // Builds one row outside any list and measures it with an unspecified spec to get its
        // natural height, which is then used for every row in both lists.
        View sample = adapter1.getView(0, null, listViewMenu1);
        sample.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Total height is row height times row count plus one divider between each pair of rows.
        // For example, 120 px rows, 4 menu items and 2 px dividers give 120*4 + 2*3 = 486 px.
        int height = sample.getMeasuredHeight() * adapter1.getCount() + listViewMenu1.getDividerHeight() * (adapter1.getCount() - 1);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) listViewMenu1.getLayoutParams();
        llp.height = height;
        listViewMenu1.setLayoutParams(llp);
        listViewMenu1.setAdapter(adapter1);

        ListView listViewMenu2 = (ListView) findViewById(R.id.listview_usercenter2);
        ListMenuAdapter adapter2 = new ListMenuAdapter(MENUS2);
        // MENUS2 has one row, so no divider is added: with the same 120 px row this gives 120 +
        // 2*0 = 120 px.
        height = sample.getMeasuredHeight() * adapter2.getCount() + listViewMenu2.getDividerHeight() * (adapter2.getCount() - 1);
        LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) listViewMenu2.getLayoutParams();
        llp1.height = height;
        listViewMenu2.setLayoutParams(llp1);
        listViewMenu2.setAdapter(adapter2);

        findViewById(R.id.layout_hong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GardaTraApplication application = (GardaTraApplication) getApplication();
                String sessionKey = application.getSessionKey();
                if (sessionKey != null && !sessionKey.isEmpty()) {
                    // 已登录
                    Intent intent = new Intent(UserCenterActivity.this, HongActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    // 未登录
                    Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    intent.putExtra("REDIRECT_TO", "usercenter");
                    finish();
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.layout_integral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GardaTraApplication application = (GardaTraApplication) getApplication();
                String sessionKey = application.getSessionKey();
                if (sessionKey != null && !sessionKey.isEmpty()) {
                    // 已登录
                    Intent intent = new Intent(UserCenterActivity.this, IntegralActivity.class);
                    // RESPONSE may still be null if the profile load has not finished or failed.
                    // In that case the screen opens without the USER_INTEGRAL extra.
                    if (RESPONSE != null && RESPONSE.getInfo() != null) {
                        intent.putExtra("USER_INTEGRAL", (int)(RESPONSE.getInfo().getPoints()));
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    // 未登录
                    Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    intent.putExtra("REDIRECT_TO", "usercenter");
                    finish();
                    startActivity(intent);
                }
            }
        });

        // Badge view for the cart count. It is assigned here so that the callback started in
        // initActionBar can update it.
        tvShopcartNum = (TextView)findViewById(R.id.shopcart_num);
    }

    /**
     * Sets up the bottom tab bar with this tab highlighted, and starts a cart-count load when the
     * user is logged in.
     */
    private void initActionBar(){
        findViewById(R.id.ico_index).setSelected(false);
        findViewById(R.id.layout_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, IndexActivity.class);
                startActivity(intent);
                // Going to the index tab uses the reverse slide (in from the left, out to the
                // right), unlike the other tabs.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        findViewById(R.id.layout_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, GoodCategroyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.ico_categories).setSelected(false);
        findViewById(R.id.layout_shopcart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, ShopCartActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.ico_usercenter).setSelected(true);

        final GardaTraApplication application = (GardaTraApplication) getApplication();
        // The cart count is only requested when logged in. Otherwise the badge keeps whatever
        // state the layout gives it.
        if (application.isLogined()) {
            runOnDataLoadingThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int count = NetworkUtils.countCart(application);
                        // A positive count shows the badge with that number. Zero or any negative
                        // value resets the text to "0" and hides the badge.
                        if (count > 0) {
                            UserCenterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvShopcartNum.setText(String.valueOf(count));
                                    tvShopcartNum.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            UserCenterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvShopcartNum.setText("0");
                                    tvShopcartNum.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (Throwable t) {
                        // A failed count request is only logged, and the badge is left as it was.
                        Log.e(TAG, null, t);
                    }
                }
            });
        }
    }
    /**
     * Adapter over one of the menu arrays. Each row gets its icon, label and action tag, plus the
     * shared click listener.
     */
    private class ListMenuAdapter extends BaseAdapter{
        private Object[][] payload;

        ListMenuAdapter(Object[][] payload) {
            this.payload = payload;
        }

        @Override
        public int getCount() {
            return payload.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row array; nothing in this class reads
            // items through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and does not reuse convertView. Both lists are sized
            // to show all rows, so only a few rows are ever built.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.layout_usercenter_row, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview_ico);
            TextView textView = (TextView) view.findViewById(R.id.textview);
            Object[] menu = payload[position];
            imageView.setImageDrawable(getResources().getDrawable(((Integer) menu[0]).intValue()));
            textView.setText((String) menu[1]);
            // The action key travels in the row's tag under tag_action, and the shared listener
            // reads it back from there.
            view.setTag(R.id.tag_action, menu[2]);
            view.setOnClickListener(itemClickListener);
            return view;
        }
    }

    /**
     * A single listener serves every menu row. It branches on the row's action key, and a key with
     * no matching case does nothing.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String action = (String) v.getTag(R.id.tag_action);
            switch (action) {
                case "view_my_address":
                    GardaTraApplication application = (GardaTraApplication) getApplication();
                    String sessionKey = application.getSessionKey();
                    // Addresses, orders and feedback each require a login. Without one, this
                    // screen finishes and login opens with the same redirect extra.
                    if (sessionKey != null && !sessionKey.isEmpty()) {
                        Intent intent = new Intent(UserCenterActivity.this, UserAddressListActivity.class);
                        // The address list is opened with SHOULD_RETURN set to false.
                        intent.putExtra("SHOULD_RETURN", false);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                        intent.putExtra("REDIRECT_TO", "usercenter");
                        finish();
                        startActivity(intent);
                    }
                    break;

                case "view_my_orders":
                    GardaTraApplication application2 = (GardaTraApplication) getApplication();
                    String sessionKey2 = application2.getSessionKey();
                    if (sessionKey2 != null && !sessionKey2.isEmpty()) {
                        Intent intent = new Intent(UserCenterActivity.this, UserOrderListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                        intent.putExtra("REDIRECT_TO", "usercenter");
                        finish();
                        startActivity(intent);
                    }
                    break;
                case "feedback":
                    GardaTraApplication application3 = (GardaTraApplication) getApplication();
                    String sessionKey3 = application3.getSessionKey();
                    if (sessionKey3 != null && !sessionKey3.isEmpty()) {
                        Intent intent = new Intent(UserCenterActivity.this, FeedBackActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                        intent.putExtra("REDIRECT_TO", "usercenter");
                        finish();
                        startActivity(intent);
                    }
                    break;
                // The customer service screen opens without any login check.
                case "contact_service_400":
                    Intent intent = new Intent(UserCenterActivity.this, ConsumerServiceActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    break;

                case "share_to_friend":
                    openSharePopupWnd();
                    break;
            }
        }

    };

    /**
     * Inflates the share panel, shows it as a focusable popup at the bottom of the screen, then
     * wires the four share targets.
     */
    private void openSharePopupWnd() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_to_share, null, false);
        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setTouchInterceptor(new FalseOnTouchListener());
        // Touches outside the popup are delivered to it. Paired with the empty background set on
        // the next line, this lets an outside tap dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the activity's own root view from getRootView, centred horizontally at the
        // bottom.
        popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        
        // The two WeChat targets share one listener, which tells them apart by the string tag it
        // reads from the clicked view.
        LinearLayout shareWx = (LinearLayout)linearLayout.findViewById(R.id.share_ico_wx);
        shareWx.setTag("wx");
        shareWx.setOnClickListener(shareWxOnclickListener);        
        
        LinearLayout shareWxPengYouQuan = (LinearLayout)linearLayout.findViewById(R.id.share_ico_pyq);
        shareWx.setTag("pyq");
        shareWxPengYouQuan.setOnClickListener(shareWxOnclickListener);

        LinearLayout shareQQ = (LinearLayout)linearLayout.findViewById(R.id.share_qq);
        // QQ and QQ zone both use the same QQ listener, which builds one share bundle regardless
        // of which of the two was tapped.
        shareQQ.setOnClickListener(shareQQOnclickListener);
        
        LinearLayout shareQQZone = (LinearLayout)linearLayout.findViewById(R.id.share_qqkj);
        shareQQZone.setOnClickListener(shareQQOnclickListener);
    }
    private View.OnClickListener shareWxOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
	        String type = (String)v.getTag();
	        // Sharing only proceeds when the API handle exists and WeChat is installed; otherwise
	        // a toast asks the user to check that WeChat is installed.
	        if(wxApi != null && wxApi.isWXAppInstalled()) {

	            // 初始化WXWebpageObject对象
	            WXWebpageObject webpage = new WXWebpageObject();
	            webpage.webpageUrl = SHARE_LINK_URL;

	            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
	            WXMediaMessage msg = new WXMediaMessage(webpage);

	            msg.title = SHARE_TITLE;
	            msg.description = SHARE_CONTENT;
	            // The app icon is decoded, scaled to a 150 by 150 thumbnail, and the full-size
	            // source is recycled. The thumbnail is then encoded to PNG bytes and recycled
	            // inside bmpToByteArray.
	            Bitmap SHARE_ICO = BitmapFactory.decodeResource(getResources(), R.mipmap.app_share);
	            // 缩小图片
	            Bitmap thumbBmp = Bitmap.createScaledBitmap(SHARE_ICO, 150, 150, true);
	            SHARE_ICO.recycle();
	            // 设置缩略图
	            msg.thumbData = UserCenterActivity.bmpToByteArray(thumbBmp, true);

	            SendMessageToWX.Req req = new SendMessageToWX.Req();
	            // Uses the current time in milliseconds as the transaction id, so requests made at
	            // different moments get different ids.
	            req.transaction = String.valueOf(System.currentTimeMillis());
	            req.message = msg;
	            // The target scene comes from the tag: "pyq" selects WXSceneSession, and any other
	            // value selects WXSceneTimeline.
	            req.scene = "pyq".equals(type) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	            boolean sent = wxApi.sendReq(req);
	            // sendReq returns false when the request cannot be handed to WeChat, and that is
	            // reported to the user with a toast.
	            if(!sent) {
	                Toast.makeText(UserCenterActivity.this, "分享失败", Toast.LENGTH_SHORT).show(); 
	            }
	        } else {
	             Toast.makeText(UserCenterActivity.this, "启动微信失败，请检查是否安装微信", Toast.LENGTH_SHORT).show(); 
	        }

		}
    	
    };
    
    //微信分享
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Encodes the bitmap as PNG into memory and returns the bytes. For PNG the quality
        // argument has no effect, because the format is lossless.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written everything to the stream, so the
        // returned bytes are unaffected. The caller must not use the bitmap after passing true.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream releases nothing, so a failure here is only printed
            // and the bytes are still returned.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }    
    
    //QQ分享
    private View.OnClickListener shareQQOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds the QQ share bundle from the same link, title and text as the WeChat share,
			// with an image given as a URL instead of bytes.
			final Bundle bundle = new Bundle();  
			bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, SHARE_LINK_URL);  
			bundle.putString(QQShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
			bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,  SHARE_CONTENT);
			bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "蜗牛e购");
			bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,  "http://img.mall.example/2016/3/app_share.jpg");
			// A new QQ auth instance and share object are created on every tap. The share is
			// started with a null listener, so no result comes back here.
			QQShare qqShare = new QQShare(UserCenterActivity.this, QQAuth.createInstance("YOUR_QQ_APP_ID", UserCenterActivity.this).getQQToken());
			qqShare.shareToQQ(UserCenterActivity.this, bundle, null);
		}
		
	};
    
	/**
	 * Returns the first child of the system content frame, which is the root of the layout set by
	 * setContentView. The share popup is shown against this view.
	 */
	private View getRootView() {
    	ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
    	return contentParent.getChildAt(0);
	}
}
