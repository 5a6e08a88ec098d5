/*
 * Client calls for a shop backend. Each public static method builds an endpoint address from HOST
 * plus m and a query parameters and sends it through doGet or doPost. It then decodes the body as
 * UTF-8 JSON and copies fields into entity or response objects. The integer flag field decides
 * every result: most methods return null when there is no 200 body or the flag is 0, and fill
 * nested data only when the response reports success. The session key from GardaTraApplication is
 * the only state the calls share. Every call blocks on network I/O, so it belongs off the Android
 * main thread.
 */
package com.gardatra.egou.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gardatra.egou.entity.Category;
import com.gardatra.egou.entity.Hong;
import com.gardatra.egou.entity.IntegralHong;
import com.gardatra.egou.entity.IntegralLog;
import com.gardatra.egou.entity.ShoppingOrder;
import com.gardatra.egou.entity.UserAddress;
import com.gardatra.egou.global.GardaTraApplication;
import com.gardatra.egou.response.ActivityResponse;
import com.gardatra.egou.response.ActivityResponseTwo;
import com.gardatra.egou.response.CategoryDetailResponse;
import com.gardatra.egou.response.CreateOrderResponse;
import com.gardatra.egou.response.GoodsCategoryResponse;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.response.GoodsSearchResponse;
import com.gardatra.egou.response.HongResponse;
import com.gardatra.egou.response.IndexPageResponse;
import com.gardatra.egou.response.IndexPageResponseTwo;
import com.gardatra.egou.response.IntegralLogResponse;
import com.gardatra.egou.response.IntegralMallResponse;
import com.gardatra.egou.response.LoginResponse;
import com.gardatra.egou.response.OrderEntry;
import com.gardatra.egou.response.PersonalInfoResponse;
import com.gardatra.egou.response.ProductDetailResponse;
import com.gardatra.egou.response.SendVerifyResponse;
import com.gardatra.egou.response.ShopcartCheckResponse;
import com.gardatra.egou.response.ShopcartDetailResponse;
import com.gardatra.egou.response.ShopcartSettlementResponse;
import com.gardatra.egou.response.UpdateVersionResponse;
import com.gardatra.egou.response.UserAddressViewResponse;
import com.gardatra.egou.response.UserAddressesResponse;
import com.gardatra.egou.response.UserOrderViewResponse;
import com.gardatra.egou.response.UserOrdersResponse;
import com.gardatra.egou.response.WechatPayDataResponse;
import com.gardatra.egou.response.WechatPayOrderResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.gardatra.egou.network.JSONHelper.decodeCart;
import static com.gardatra.egou.network.JSONHelper.decodeCategoryDetailResponse;
import static com.gardatra.egou.util.StringsUtil.implode;
import static com.gardatra.egou.util.StringsUtil.toDouble;
import static com.gardatra.egou.util.StringsUtil.toInteger;
import static com.gardatra.egou.util.StringsUtil.toLong;

/**
 * Holds no instance state and every member is static. The only values shared across calls are the
 * two constants below and whatever session key the passed application returns at call time.
 */
public class NetworkUtils {
    /**
     * Base prefix for every endpoint. Each method appends the same index.php path and picks the
     * server action through the m and a query parameters, so changing this value moves every call
     * at once.
     */
    private static final String HOST = "https://api.shop.example/API";
    /**
     * Log tag for the warnings written when a request gets a non-200 status or a response carries
     * flag 0.
     */
    private static final String TAG = "NetworkUtils";

    /**
     * Loads an activity page in grouped form: goods arrive as named groups, each holding an array
     * of shop beans, instead of the flat GoodsEntry array that getActivity builds from the
     * identical request. Returns null when no 200 body arrives or the flag is 0. Otherwise the
     * response always carries flag and message, and the name list, groups and info only when
     * isOk() holds.
     */
    public static ActivityResponseTwo getActivityTwo(GardaTraApplication application, int activityId) throws IOException, JSONException {
        StringBuilder stringBuilder= new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Activity&a=goods_list&edition=1&id="+activityId);
        String sessionKey = application.getSessionKey();
        // The session key is added only when present and non-empty, so a caller without a session
        // gets the same page with no sessionkey parameter at all.
        if (sessionKey != null && !sessionKey.isEmpty()) {
            stringBuilder.append("&sessionkey=").append(sessionKey);
        }
        System.out.println(stringBuilder +"stringBuilder");
        URL url = new URL(stringBuilder.toString());
        // doGet gives null for any non-200 status, and this method turns that into a null result
        // rather than an exception. Connection failures still propagate as IOException.
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            // Every method here decodes the body as UTF-8, the same encoding used to turn outgoing
            // form data into bytes.
            String responseText = new String(responseBytes, "UTF-8");
            System.out.println(responseText);
            // new JSONObject throws JSONException for text that is not a JSON object, and every
            // method in this class lets that exception reach its caller.
            JSONObject rootObject = new JSONObject(responseText);
            // optInt yields 0 both for an explicit 0 and for a missing or non-numeric flag, so a
            // body without a usable flag is treated as an empty response and logged in full.
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            // flag and message are copied before isOk() is consulted, so even a non-ok response
            // reports both to the caller.
            ActivityResponseTwo response = new ActivityResponseTwo();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                // The top-level name array is copied into a list of strings in its original order.
                // When the key is absent, the response keeps no name list.
                JSONArray goodsListName = rootObject.optJSONArray("name");

                if (goodsListName != null) {
                    int nameCount = goodsListName.length();
                    List<String> nameList = new ArrayList<>();
                    for (int index = 0; index < nameCount; index++) {
                        nameList.add(goodsListName.getString(index));
                    }
                    response.setName(nameList);
                }
                JSONArray goodsArray = rootObject.optJSONArray("goods_list");
                if (goodsArray != null) {
                    int goodsLength = goodsArray.length();
                    // The array is sized from the JSON length and filled index by index, so
                    // position i in goodsLists matches position i in goods_list. getJSONObject
                    // throws JSONException if an element is not an object, which aborts the whole
                    // call.
                    ActivityResponseTwo.GoodsListBean[] goodsLists = new ActivityResponseTwo.GoodsListBean[goodsLength];
                    for (int i = 0; i < goodsLength; i++) {
                        JSONObject tmp = goodsArray.getJSONObject(i);
                        // GoodsListBean, ShopBean and InfoBean are inner classes, so each instance
                        // is created through the owning response object.
                        ActivityResponseTwo.GoodsListBean goodsListBean = response.new GoodsListBean();
                        goodsListBean.setName(tmp.optString("name"));

                        // A group without a shop array keeps its shop field unset rather than
                        // getting an empty array, so readers must allow for both.
                        JSONArray shopArray = tmp.optJSONArray("shop");
                        if (shopArray != null) {
                            int shopCount = shopArray.length();
                            ActivityResponseTwo.ShopBean[] shopBeans = new ActivityResponseTwo.ShopBean[shopCount];
                            for (int ii = 0; ii < shopCount; ii++) {
                                JSONObject temShop = shopArray.getJSONObject(ii);
                                ActivityResponseTwo.ShopBean shopBean = response.new ShopBean();
                                shopBean.setGoods_name(temShop.optString("goods_name"));
                                shopBean.setOriginal_img(temShop.optString("original_img"));
                                System.out.println(ii +"ii++++++++++++");
                                System.out.println(i+"i++++++++++++++");

                                // Prices and counts are read as text with optString and converted
                                // by the StringsUtil helpers. optString renders a JSON number as
                                // text too, so the server may send these either as numbers or as
                                // quoted strings.
                                shopBean.setMarket_price(toDouble(temShop.optString("market_price")));
                                shopBean.setShop_price(toDouble(temShop.optString("shop_price")));
                                shopBean.setId(toInteger(temShop.optString("id")));
                                shopBean.setGoods_number(toInteger(temShop.optString("goods_number")));
                                shopBean.setCart(toInteger(temShop.optString("cart")));
                                shopBeans[ii] = shopBean;
                            }

                            goodsListBean.setShop(shopBeans);
                        }
                        goodsLists[i] = goodsListBean;
                    }


                    response.setGoods_list(goodsLists);
                }

                JSONObject infoObject = rootObject.optJSONObject("info");
                if (infoObject != null) {
                    ActivityResponseTwo.InfoBean infoBean = response.new InfoBean();
                    infoBean.setThumb(infoObject.optString("thumb"));
                    infoBean.setHeader(infoObject.optString("header"));
                    infoBean.setFooter(infoObject.optString("footer"));
                    // bgcolor is read with getString, so an info object without it throws
                    // JSONException and the whole call fails. Every other info field falls back to
                    // an empty string through optString.
                    infoBean.setBgcolor(infoObject.getString("bgcolor"));
                    infoBean.setName(infoObject.optString("name"));
                    response.setInfo(infoBean);
                }

            }
            // Returned whether or not isOk() holds, so callers check the flag before reading goods
            // or info.
            return response;
        } else {
            return null;
        }

    }

    /**
     * Sends the same request as getActivityTwo but decodes goods_list as a flat array of
     * GoodsEntry through JSONHelper, and the info block into an ActivityResponse.Meta. Returns
     * null when no 200 body arrives or the flag is 0.
     */
    public static ActivityResponse getActivity(GardaTraApplication application, int activityId) throws IOException, JSONException {
        StringBuilder stringBuilder= new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Activity&a=goods_list&edition=1&id="+activityId);
        String sessionKey = application.getSessionKey();
        if (sessionKey != null && !sessionKey.isEmpty()) {
            stringBuilder.append("&sessionkey=").append(sessionKey);
        }
        System.out.println(stringBuilder +"stringBuilder");
        URL url = new URL(stringBuilder.toString());
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            System.out.println(responseText);
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            ActivityResponse response = new ActivityResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                JSONArray tmpArray = rootObject.optJSONArray("goods_list");
                if (tmpArray != null) {
                    int size = tmpArray.length();
                    GoodsEntry[] entries = new GoodsEntry[size];
                    for (int i = 0; i < size; i++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // that null is handed to jsonObject2GoodsEntry as is.
                        JSONObject tmp = tmpArray.optJSONObject(i);
                        entries[i] = JSONHelper.jsonObject2GoodsEntry(tmp);
                    }
                    response.setEntries(entries);
                }

                JSONObject infoObject = rootObject.optJSONObject("info");
                if (infoObject != null) {
                    ActivityResponse.Meta infoBean = response.new Meta();
                    infoBean.setThumbnail(infoObject.optString("thumb"));
                    infoBean.setHeader(infoObject.optString("header"));
                    infoBean.setFooter(infoObject.optString("footer"));
                    // As in getActivityTwo, bgcolor is the one required info field: when it is
                    // missing, getString throws and the call ends with JSONException.
                    infoBean.setBgcolor(infoObject.getString("bgcolor"));
                    infoBean.setName(infoObject.optString("name"));
                    response.setInfo(infoBean);
                }

            }
            return response;
        } else {
            return null;
        }


    }

    /**
     * Asks the server to send a verification code to the given mobile number. The number is posted
     * as the only form field, and the result carries just flag and message. Returns null when no
     * 200 body arrives or the flag is 0.
     */
    public static SendVerifyResponse sendVerifyCode(String mobileNum) throws IOException, JSONException {
        StringBuilder stringBuilder= new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Mobile&a=verif");
        StringBuilder content = new StringBuilder();
        // The number goes into the body exactly as given, without URL encoding, so it has to
        // consist of characters that need none, such as digits.
        content.append("mobile=").append(mobileNum);
        byte[] postData = content.toString().getBytes("UTF-8");
        URL url = new URL(stringBuilder.toString());
        byte[] responseBytes = doPost(url, postData);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            SendVerifyResponse response = new SendVerifyResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            return response;
        } else {
            return null;
        }
    }

    /**
     * Posts the mobile number and the code obtained after sendVerifyCode as the mobile and pwd
     * form fields. On success the session key is placed in the returned response, not in the
     * application. The other methods read the key only through application.getSessionKey(), so
     * they send no key until it has been stored there.
     */
    public static LoginResponse login(String mobileNum, String verifyCode) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Login&a=dologin");
        URL url = new URL(stringBuilder.toString());
        StringBuilder contentBuilder = new StringBuilder("mobile=");
        contentBuilder.append(mobileNum).append("&").append("pwd=").append(verifyCode);
        byte[] content = contentBuilder.toString().getBytes("UTF-8");
        byte[] responseBytes = doPost(url, content);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            LoginResponse response = new LoginResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                // The session key is read only on success. For any other non-zero flag it stays at
                // whatever LoginResponse starts with.
                response.setSessionKey(rootObject.optString("sessionkey"));
            }
            return response;
        } else {
            return null;
        }
    }


    /**
     * Loads the home page as goods entries, advertisements and activities. The session key goes in
     * the POST body when present. Without a key the body is null, and doPost sends the POST with
     * no body or Content-Length.
     */
    public static IndexPageResponse loadIndexPage(GardaTraApplication application) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Activity&a=index");
        URL url = new URL(stringBuilder.toString());
        byte[] postData = null;
        if (application.getSessionKey() != null && !application.getSessionKey().isEmpty()) {
            postData = ("sessionkey=" + application.getSessionKey()).getBytes("UTF-8");
        }
        // A null postData is allowed here, because doPost skips setting output mode and writing
        // whenever data is null.
        byte[] responseBytes = doPost(url, postData);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            IndexPageResponse response = new IndexPageResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                //商品列表
                JSONArray tmpArray = rootObject.optJSONArray("goods_list");
                if (tmpArray != null) {
                    int size = tmpArray.length();
                    GoodsEntry[] entries = new GoodsEntry[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = tmpArray.getJSONObject(i);
                        // Entries are decoded by JSONHelper.jsonObject2GoodsEntry, the same
                        // decoder used by getActivity and searchGoods, so goods from all three
                        // share one shape.
                        entries[i] = JSONHelper.jsonObject2GoodsEntry(tmp);
                    }
                    response.setEntries(entries);
                }
                //广告列表
                tmpArray = rootObject.optJSONArray("ad_list");
                if (tmpArray != null) {
                    int size = tmpArray.length();
                    IndexPageResponse.Advertisement[] entries = new IndexPageResponse.Advertisement[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = tmpArray.optJSONObject(i);
                        IndexPageResponse.Advertisement advertisement = response.new Advertisement();
                        // ad_id arrives as text and is converted, while type and value are read
                        // with optInt, which returns 0 when absent. The value field is stored as
                        // the type id.
                        advertisement.setId(toInteger(tmp.optString("ad_id")));
                        advertisement.setImage(tmp.optString("ad_image"));
                        advertisement.setLink(tmp.optString("ad_link"));
                        advertisement.setType(tmp.optInt("type"));
                        advertisement.setTypeId(tmp.optInt("value"));
                        entries[i] = advertisement;
                    }
                    response.setAdvertisements(entries);
                }
                //活动列表
                IndexPageResponse.Activity[] activities = null;
                // activities stays null and setActivities is never called when activity_list is
                // absent, so the response then keeps its default.
                tmpArray = rootObject.optJSONArray("activity_list");
                if (tmpArray != null) {
                    int size = tmpArray.length();
                    activities = new IndexPageResponse.Activity[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = tmpArray.optJSONObject(i);
                        IndexPageResponse.Activity activity = response.new Activity();
                        activity.setId(toInteger(tmp.optString("id")));
                        activity.setName(tmp.optString("name"));
                        activity.setThumbnail(tmp.optString("thumb"));
                        activities[i] = activity;
                    }
                    response.setActivities(activities);
                }
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Loads the edition=1 home page: a gg block, grouped goods, advertisements, fk entries and
     * topics that each hold their own shop array. Apart from the edition parameter, it sends the
     * same POST as loadIndexPage, with the same optional session key in the body. Returns null
     * when no 200 body arrives or the flag is 0.
     */
    public static IndexPageResponseTwo loadIndexPageTwo(GardaTraApplication application) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Activity&a=index&edition=1");
        URL url = new URL(stringBuilder.toString());
        byte[] postData = null;
        if (application.getSessionKey() != null && !application.getSessionKey().isEmpty()) {
            postData = ("sessionkey=" + application.getSessionKey()).getBytes("UTF-8");
        }
        System.out.println(application.getSessionKey() + "app.getSessionKey()");
        byte[] responseBytes = doPost(url, postData);

        System.out.println(responseBytes + "respBytes");
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");

            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }

            IndexPageResponseTwo response = new IndexPageResponseTwo();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));


            System.out.println(responseText + "rawText");
            System.out.println(flag + "我是flag");
            System.out.println(rootObject.optString("message") + "jsonObject.optString(message)");

            if (response.isOk()) {
                // On success a GgBean is always attached, even when gg is absent, so readers get a
                // non-null object whose fields keep their defaults in that case.
                JSONObject ggObject = rootObject.optJSONObject("gg");

                IndexPageResponseTwo.GgBean ggBean = new IndexPageResponseTwo.GgBean();
                if (ggObject != null) {
                    ggBean.setType(ggObject.optInt("type"));
                    ggBean.setHtml(ggObject.optString("html"));
                }
                response.setGg(ggBean);

                JSONArray tmpArray = rootObject.optJSONArray("goods_list");
                if (tmpArray != null) {
                    int size = tmpArray.length();
                    List<IndexPageResponseTwo.GoodsListBean> entries = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = tmpArray.getJSONObject(i);
                        // Each goods group is decoded by JSONHelper.jsonObject2GoodsListBean and
                        // collected into a list, unlike the arrays used for the other sections of
                        // this response.
                        entries.add(JSONHelper.jsonObject2GoodsListBean(tmp));
                    }
                    response.setGoods_list(entries);
                }


                // Advertisements take the same fields and conversions as in loadIndexPage and are
                // stored in AdListBean, with value again saved as the type id.
                tmpArray = rootObject.optJSONArray("ad_list");
                if (tmpArray != null) {
                    int size = tmpArray.length();
                    IndexPageResponseTwo.AdListBean[] entries = new IndexPageResponseTwo.AdListBean[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = tmpArray.optJSONObject(i);
                        IndexPageResponseTwo.AdListBean advertisement = response.new AdListBean();
                        advertisement.setId(toInteger(tmp.optString("ad_id")));
                        advertisement.setAd_image(tmp.optString("ad_image"));
                        advertisement.setAd_link(tmp.optString("ad_link"));
                        advertisement.setType(tmp.optInt("type"));
                        advertisement.setTypeId(tmp.optInt("value"));
                        entries[i] = advertisement;
                    }
                    response.setAd_list(entries);
                }
                // Each fk entry keeps id, thumb and name, the same three fields every topic
                // carries before its shop list.
                tmpArray = rootObject.optJSONArray("fk");
                if (tmpArray != null) {
                    int size = tmpArray.length();
                    IndexPageResponseTwo.FkBean[] entries = new IndexPageResponseTwo.FkBean[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = tmpArray.optJSONObject(i);
                        IndexPageResponseTwo.FkBean functionKey = response.new FkBean();
                        functionKey.setId(toInteger(tmp.optString("id")));
                        functionKey.setThumb(tmp.optString("thumb"));
                        functionKey.setName(tmp.optString("name"));
                        entries[i] = functionKey;
                    }
                    response.setFk(entries);
                }


                // Topics are objects that each nest a shop array. getJSONObject throws
                // JSONException for a non-object element, so one malformed topic fails the whole
                // call.
                tmpArray = rootObject.optJSONArray("topic");
                if (tmpArray != null) {
                    int size = tmpArray.length();
                    IndexPageResponseTwo.TopicBean[] topics = new IndexPageResponseTwo.TopicBean[size];

                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = tmpArray.getJSONObject(i);
                        IndexPageResponseTwo.TopicBean topicBean = response.new TopicBean();
                        topicBean.setId(toInteger(tmp.optString("id")));
                        topicBean.setName(tmp.optString("name"));
                        topicBean.setThumb(tmp.optString("thumb"));
                        // Shop entries inside a topic use the same fields and string-to-number
                        // conversions as the shop beans of getActivityTwo. A topic without a shop
                        // array keeps its shop field unset.
                        JSONArray shopArray = tmp.optJSONArray("shop");
                        if (shopArray != null) {
                            int length = shopArray.length();
                            IndexPageResponseTwo.ShopBean[] shopBeans = new IndexPageResponseTwo.ShopBean[length];
                            for (int ii = 0; ii < length; ii++) {
                                JSONObject temShop = shopArray.getJSONObject(ii);
                                IndexPageResponseTwo.ShopBean shopBean = response.new ShopBean();
                                shopBean.setId(toInteger(temShop.optString("id")));
                                shopBean.setGoods_name(temShop.optString("goods_name"));
                                shopBean.setShop_price(toDouble(temShop.optString("shop_price")));
                                shopBean.setMarket_price(toDouble(temShop.optString("market_price")));
                                shopBean.setOriginal_img(temShop.optString("original_img"));
                                shopBean.setGoods_number(toInteger(temShop.optString("goods_number")));
                                shopBean.setCart(toInteger(temShop.optString("cart")));

                                shopBeans[ii] = shopBean;
                            }


                            topicBean.setShop(shopBeans);
                        }
                        topics[i] = topicBean;
                    }


                    response.setTopic(topics);
                }

            } else {
                // A non-ok response is still returned below, carrying only flag and message and
                // none of the sections above.
                System.out.println("!response.isOk()++++woshi houlaide");
            }

            return response;
        } else {
            return null;
        }
    }


    /**
     * Loads the three-level category tree. cat_list gives the first level, and child gives
     * second-level entries, each with a list of third-level entries that have thumbnails. Returns
     * null when no 200 body arrives or the flag is 0.
     */
    public static GoodsCategoryResponse loadCategories(int categoryId) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Index&a=index");
        // A categoryId of 0 or less leaves cat_id out of the query entirely. The now_cat value
        // from the response is stored either way.
        if (categoryId > 0) {
            stringBuilder.append("&cat_id=").append(categoryId);
        }
        URL url = new URL(stringBuilder.toString());
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            GoodsCategoryResponse response = new GoodsCategoryResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                // now_cat is stored before either list is read, so it is set even when both arrays
                // are absent.
                response.setNowCateId(toInteger(rootObject.optString("now_cat")));
                JSONArray rootArray = rootObject.optJSONArray("cat_list");
                if (rootArray != null) {
                    int size = rootArray.length();
                    GoodsCategoryResponse.Level1Category[] level1Categories = new GoodsCategoryResponse.Level1Category[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = rootArray.getJSONObject(i);
                        GoodsCategoryResponse.Level1Category level1Category = response.new Level1Category();
                        level1Category.setId(toInteger(tmp.optString("id")));
                        level1Category.setName(tmp.optString("cat_name"));
                        level1Categories[i] = level1Category;
                    }
                    response.setCategories(level1Categories);
                }
                // Only the second level, read from child, has nested children. First-level entries
                // from cat_list hold just id and name, and third-level entries add a thumbnail.
                JSONArray level2Array = rootObject.optJSONArray("child");
                if (level2Array != null) {
                    int size = level2Array.length();
                    GoodsCategoryResponse.Level2Category[] level2Categories = new GoodsCategoryResponse.Level2Category[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = level2Array.getJSONObject(i);
                        GoodsCategoryResponse.Level2Category level2Category = response.new Level2Category();
                        level2Category.setId(toInteger(tmp.optString("id")));
                        level2Category.setName(tmp.optString("cat_name"));
                        JSONArray level3Array = tmp.optJSONArray("list");
                        if (level3Array != null) {
                            int size2 = level3Array.length();
                            GoodsCategoryResponse.Level3Category[] level3Categories = new GoodsCategoryResponse.Level3Category[size2];
                            for (int ii = 0; ii < size2; ii++) {
                                JSONObject tmp2 = level3Array.getJSONObject(ii);
                                GoodsCategoryResponse.Level3Category level3Category = response.new Level3Category();
                                level3Category.setId(toInteger(tmp2.optString("id")));
                                level3Category.setName(tmp2.optString("cat_name"));
                                // Third-level thumbnails come from the thumb_new key, not thumb.
                                level3Category.setThumbnail(tmp2.optString("thumb_new"));
                                level3Categories[ii] = level3Category;
                            }
                            level2Category.setList(level3Categories);
                        }
                        level2Categories[i] = level2Category;
                    }
                    response.setLevel2Categories(level2Categories);
                }
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Posts the session key to the personal action and reads user_info into name, picture URL,
     * points and hong_count. Unlike loadIndexPage, the key is sent without a presence check.
     * Returns null when no 200 body arrives or the flag is 0. The info is set only when isOk()
     * holds and user_info is present.
     */
    public static PersonalInfoResponse getPersonalInfo(GardaTraApplication application) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=User&a=personal");
        URL url = new URL(stringBuilder.toString());
        String data = "sessionkey=" + application.getSessionKey();
        byte[] postData = data.getBytes("UTF-8");
        byte[] responseBytes = doPost(url, postData);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            PersonalInfoResponse response = new PersonalInfoResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                JSONObject userInfoObject = rootObject.optJSONObject("user_info");
                if (userInfoObject != null) {
                    PersonalInfoResponse.UserInfo info = response.new UserInfo();
                    info.setUserName(userInfoObject.optString("username"));
                    info.setHeadImgUrl(userInfoObject.optString("picture"));
                    // Points are parsed from text as a double and hong_count as an integer, so
                    // either JSON numbers or quoted strings work.
                    info.setPoints(toDouble(userInfoObject.optString("points")));
                    info.setHongCount(toInteger(userInfoObject.optString("hong_count")));
                    response.setInfo(info);
                }
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Fetches the address list with the session key in the query string. There is no flag 0 check
     * here: any parsed body yields a response, and the list and default id are filled only when
     * isOk() holds.
     */
    public static UserAddressesResponse loadUserAddresses(GardaTraApplication application) throws IOException, JSONException {
        String urlStr = HOST + "/weixin/Mobile/index.php?m=Address&a=address&sessionkey=" + application.getSessionKey();
        URL url = new URL(urlStr);
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            // The response is built for every parsed body, including one whose flag is 0 or
            // missing.
            UserAddressesResponse response = new UserAddressesResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                // The top-level address_id is stored as the default address id, separate from the
                // address_id each list entry carries.
                response.setDefaultAddressId(toLong(rootObject.optString("address_id")));
                JSONArray addressArray = rootObject.optJSONArray("address_list");
                if (addressArray != null) {
                    int size = addressArray.length();
                    UserAddress[] addresses = new UserAddress[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = addressArray.getJSONObject(i);
                        UserAddress userAddress = new UserAddress();
                        // Entry ids are read as text and converted with toLong, while
                        // loadUserAddressDetial reads the same key with optLong.
                        userAddress.setId(toLong(tmp.optString("address_id")));
                        userAddress.setTel(tmp.optString("tel"));
                        userAddress.setConsignee(tmp.optString("consignee"));
                        // Province, city and district come from the keys with the _mobile suffix.
                        userAddress.setProvince(tmp.optString("province_mobile"));
                        userAddress.setCity(tmp.optString("city_mobile"));
                        userAddress.setDistrict(tmp.optString("district_mobile"));
                        userAddress.setAddress(tmp.optString("address"));
                        addresses[i] = userAddress;
                    }
                    response.setAddresses(addresses);
                }
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Fetches one address by id, with both values in the query string. There is no flag 0 check,
     * so any parsed body yields a response. Unlike the list, this also reads gender.
     */
    public static UserAddressViewResponse loadUserAddressDetial(GardaTraApplication application, long addressId) throws IOException, JSONException {
        String urlStr = HOST + "/weixin/Mobile/index.php?m=Address&a=edit_address&sessionkey=" + application.getSessionKey() + "&id=" + addressId;
        URL url = new URL(urlStr);
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            UserAddressViewResponse response = new UserAddressViewResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                // On success the address object is required: getJSONObject throws JSONException
                // when it is missing, so the caller gets an exception instead of a response.
                JSONObject addressObject = rootObject.getJSONObject("address");
                UserAddress userAddress = new UserAddress();
                userAddress.setId(addressObject.optLong("address_id"));
                userAddress.setTel(addressObject.optString("tel"));
                userAddress.setConsignee(addressObject.optString("consignee"));
                userAddress.setProvince(addressObject.optString("province_mobile"));
                userAddress.setCity(addressObject.optString("city_mobile"));
                userAddress.setDistrict(addressObject.optString("district_mobile"));
                userAddress.setAddress(addressObject.optString("address"));
                userAddress.setGender(addressObject.optInt("gender"));
                response.setAddress(userAddress);
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Posts the address id for deletion. Returns true only when flag is exactly 1; a non-200
     * status or any other flag gives false.
     */
    public static boolean deleteAddress(GardaTraApplication application, long addressId) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Address&a=deleteaddress");
        URL url = new URL(stringBuilder.toString());
        // Both values go in the form body, the id written as a plain decimal number.
        String data = "&sessionkey=" + application.getSessionKey() + "&address_id=" + addressId;
        byte[] postData = data.getBytes("UTF-8");
        byte[] responseBytes = doPost(url, postData);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            return flag == 1;
        }
        return false;
    }

    /**
     * Posts a filtered category query and passes the parsed root straight to
     * JSONHelper.decodeCategoryDetailResponse. How the flag is handled is therefore decided by
     * that decoder, not here. Returns null only when no 200 body arrives.
     */
    public static CategoryDetailResponse queryCategoryDetail(GardaTraApplication application,
                                                             Category category, String brand, int sort) throws IOException, JSONException {
        String urlPath = HOST + "/weixin/Mobile/index.php?m=Goods&a=list1";
        URL url = new URL(urlPath);
        // The body always starts with the sort field, so each field added after it can begin with
        // an ampersand.
        StringBuilder stringBuilder = new StringBuilder("sort=").append(sort);
        if (category != null) {
            stringBuilder.append("&cat_id=").append(category.getId());
        }
        if (brand != null) {
            // A non-null brand is URL-encoded so spaces, ampersands or non-ASCII characters do not
            // break the form body.
            stringBuilder.append("&brand=").append(URLEncoder.encode(brand, "UTF-8"));
        } else {
            stringBuilder.append("&brand=").append(brand);
        }
        // Here isLogined() decides whether the key is sent, where several other methods instead
        // test the key for being non-empty.
        if (application.isLogined()) {
            stringBuilder.append("&sessionkey=").append(application.getSessionKey());
        }
        System.out.println(stringBuilder + "stringBuilder");
        byte[] responseBytes = doPost(url, stringBuilder.toString().getBytes("UTF-8"));
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            // The root object goes to the decoder unchecked, including when flag is 0.
            return decodeCategoryDetailResponse(rootObject);
        }
        return null;
    }

    /**
     * GET variant for one category id with the optional session key. It uses the same
     * decodeCategoryDetailResponse as queryCategoryDetail, so both return the same shape. Returns
     * null only when no 200 body arrives.
     */
    public static CategoryDetailResponse loadCategoryDetail(GardaTraApplication application, int categoryId) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Goods&a=goods_list");
        stringBuilder.append("&id=").append(categoryId);
        String sessionKey = application.getSessionKey();
        if (sessionKey != null && !sessionKey.isEmpty()) {
            stringBuilder.append("&sessionkey=").append(sessionKey);
        }
        URL url = new URL(stringBuilder.toString());
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            return decodeCategoryDetailResponse(rootObject);
        }
        return null;
    }

    /**
     * Adds productNum units of goodsId to the cart. Returns the count field when flag is 1, the
     * flag itself for any other flag, and -1 when no 200 body arrives. For example, flag 1 with
     * count "5" returns 5, while flag 2 returns 2.
     */
    public static int addToShopCart(GardaTraApplication application, int goodsId, int productNum) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Cart&a=add";
        URL addUrl = new URL(url);
        byte[] data = ("sessionkey=" + application.getSessionKey() + "&id=" + goodsId + "&number=" + productNum).getBytes("UTF-8");
        byte[] responseBytes = doPost(addUrl, data);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 1) {
                return toInteger(rootObject.optString("count"));
            }
            return flag;
        }
        return -1;
    }

    /**
     * Returns the cart count from count when flag is 1, and -1 for every other outcome, including
     * a non-200 status or a failed request body.
     */
    public static int countCart(GardaTraApplication application) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Cart&a=count_cart";
        URL countUrl = new URL(url);
        byte[] data = ("sessionkey=" + application.getSessionKey()).getBytes("UTF-8");
        byte[] responseBytes = doPost(countUrl, data);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 1) {
                return toInteger(rootObject.optString("count"));
            }
        }
        return -1;
    }

    /**
     * Posts a URL-encoded keyword, adds the session key only when the application reports a login,
     * and decodes goods_list into GoodsEntry objects. keyword must be non-null, because
     * URLEncoder.encode throws NullPointerException for null. Returns null when no 200 body
     * arrives or the flag is 0.
     */
    public static GoodsSearchResponse searchGoods(GardaTraApplication application, String keyword) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Goods&a=search";
        URL searchUrl = new URL(url);
        StringBuilder content = new StringBuilder("keyword=")
                .append(URLEncoder.encode(keyword, "UTF-8"));
        if (application.isLogined()) {
            content.append("&sessionkey=").append(application.getSessionKey());
        }
        byte[] data = content.toString().getBytes("UTF-8");
        byte[] responseBytes = doPost(searchUrl, data);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            GoodsSearchResponse response = new GoodsSearchResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                JSONArray dataArray = rootObject.optJSONArray("goods_list");
                if (dataArray != null) {
                    int size = dataArray.length();
                    GoodsEntry[] entries = new GoodsEntry[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = dataArray.getJSONObject(i);
                        entries[i] = JSONHelper.jsonObject2GoodsEntry(tmp);
                    }
                    response.setGoodsEntries(entries);
                }
            }
            return response;
        }
        return null;
    }

    /**
     * Loads one product with its detail fields and image list. The session key is added to the
     * query only when present and non-empty. Returns null when no 200 body arrives or the flag is
     * 0; the info is set only when isOk() holds and goods_info is present.
     */
    public static ProductDetailResponse loadProductDetail(GardaTraApplication application, int goodsId) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(HOST);
        stringBuilder.append("/weixin/Mobile/index.php?m=Goods&a=detail");
        stringBuilder.append("&id=").append(goodsId);
        if (application.getSessionKey() != null && !application.getSessionKey().isEmpty()) {
            stringBuilder.append("&sessionkey=").append(application.getSessionKey());
        }
        URL url = new URL(stringBuilder.toString());
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String responseText = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(responseText);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + responseText);
                return null;
            }
            ProductDetailResponse response = new ProductDetailResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                JSONObject goodsInfoObject = rootObject.optJSONObject("goods_info");
                if (goodsInfoObject != null) {
                    ProductDetailResponse.GoodsInfo info = response.new GoodsInfo();
                    info.setId(toInteger(goodsInfoObject.optString("id")));
                    info.setName(goodsInfoObject.optString("goods_name"));
                    info.setShopPrice(toDouble(goodsInfoObject.optString("shop_price")));
                    info.setMarketPrice(toDouble(goodsInfoObject.optString("market_price")));
                    info.setShipping(goodsInfoObject.optString("shipping"));
                    info.setBrand(goodsInfoObject.optString("brand"));
                    info.setPlace(goodsInfoObject.optString("place"));
                    info.setSize(goodsInfoObject.optString("size"));
                    info.setNote(goodsInfoObject.optString("note"));
                    info.setContent(goodsInfoObject.optString("content"));
                    // cart is read with optInt and defaults to 0 when absent, while the other
                    // numbers here go through the string converters.
                    info.setCart(goodsInfoObject.optInt("cart"));
                    info.setContentUrl(goodsInfoObject.optString("content_url"));
                    // image_list holds objects, and only img_url is kept from each, in the
                    // original order. Without the array, images stay unset.
                    JSONArray imagesArray = goodsInfoObject.optJSONArray("image_list");
                    if (imagesArray != null) {
                        int size = imagesArray.length();
                        String[] images = new String[size];
                        for (int i = 0; i < size; i++) {
                            JSONObject tmp = imagesArray.getJSONObject(i);
                            images[i] = tmp.optString("img_url");
                        }
                        info.setImages(images);
                    }
                    response.setInfo(info);
                }
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Joins the cart record ids with commas and delegates. For example, ids 3 and 7 become "3,7",
     * which the private overload URL-encodes into "3%2C7" for the ids field.
     */
    public static ShopcartSettlementResponse settleShopcart(GardaTraApplication application, long[] shopCartIds, long hongId) throws IOException, JSONException {
        String ids = implode(shopCartIds, ',');
        return settleShopcart(application, ids, hongId);
    }

    /**
     * Posts the session key, hongId and the encoded id list to the cart index action. It decodes
     * the settlement into the address, shipping, per-item cart entries, totals and three time
     * strings. A non-200 status or flag 0 returns null without the warning log most loaders write.
     */
    private static ShopcartSettlementResponse settleShopcart(GardaTraApplication application, String shopCartIds, long hongId) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Cart&a=index";
        URL settlementUrl = new URL(url);
        // hongId goes out as the hids field as one decimal number, while the cart ids arrive here
        // already joined into a single string.
        String data = "sessionkey=" + application.getSessionKey()
                + "&hids=" + hongId + "&ids=" + URLEncoder.encode(shopCartIds, "UTF-8");
        byte[] postData = data.getBytes("UTF-8");
        byte[] responseBytes = doPost(settlementUrl, postData);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            System.out.println("0821" + text + "0821");
            JSONObject settlementData = new JSONObject(text);
            int flag = settlementData.optInt("flag");
            if (flag == 0) {
                return null;
            }
            ShopcartSettlementResponse response = new ShopcartSettlementResponse();
            response.setFlag(flag);
            response.setMessage(settlementData.optString("message"));
            System.out.println(settlementData.optString("message") + "message");
            if (response.isOk()) {
                // The address block is optional, and without it the response carries no address.
                // Gender is not read here, unlike loadUserAddressDetial.
                JSONObject jsonAddress = settlementData.optJSONObject("address");
                if (jsonAddress != null) {
                    UserAddress userAddress = new UserAddress();
                    userAddress.setId(jsonAddress.optLong("address_id"));
                    userAddress.setTel(jsonAddress.optString("tel"));
                    userAddress.setConsignee(jsonAddress.optString("consignee"));
                    userAddress.setProvince(jsonAddress.optString("province_mobile"));
                    userAddress.setCity(jsonAddress.optString("city_mobile"));
                    userAddress.setDistrict(jsonAddress.optString("district_mobile"));
                    userAddress.setAddress(jsonAddress.optString("address"));
                    response.setAddress(userAddress);
                }
                // Top-level totals use optDouble and optInt, which yield NaN or 0 when absent,
                // while per-item numbers go through the string converters.
                response.setShippingFee(settlementData.optDouble("shipping_fee"));
                response.setShipping(toInteger(settlementData.optString("shipping")));
                JSONArray cartLists = settlementData.optJSONArray("cart_list");
                if (cartLists != null) {
                    int length = cartLists.length();
                    ShopcartSettlementResponse.CartEntry[] cartEntries = new ShopcartSettlementResponse.CartEntry[length];
                    for (int i = 0; i < length; i++) {
                        JSONObject tmp = cartLists.optJSONObject(i);
                        ShopcartSettlementResponse.CartEntry entry = response.new CartEntry();
                        entry.setRecId(toLong(tmp.optString("rec_id")));
                        entry.setShopId(toInteger(tmp.optString("shop_id")));
                        entry.setUserId(toInteger(tmp.optString("user_id")));
                        entry.setSessionId(toLong(tmp.optString("session_id")));
                        entry.setGoodsId(toInteger(tmp.optString("goods_id")));
                        entry.setGoodsSn(tmp.optString("goods_sn"));
                        entry.setGoodsName(tmp.optString("goods_name"));
                        entry.setOriginal_img(tmp.optString("original_img"));
                        entry.setMarketPrice(toDouble(tmp.optString("market_price")));
                        entry.setGoodsPrice(toDouble(tmp.optString("goods_price")));
                        entry.setGoodsNumber(toInteger(tmp.optString("goods_number")));
                        entry.setRecType(toInteger(tmp.optString("rec_type")));
                        // Boolean fields such as is_shipping and xiangou count as true only when
                        // their text is exactly "1". Any other value, including an absent field,
                        // gives false.
                        entry.setShipping("1".equals(tmp.optString("is_shipping")));
                        entry.setYoufeiPrice(toDouble(tmp.optString("youfei_price")));
                        entry.setShippingType(toInteger(tmp.optString("shipping")));
                        entry.setShopPrice(toDouble(tmp.optString("shop_price")));
                        entry.setNumber(toInteger(tmp.optString("number")));
                        entry.setShippingFee(toDouble(tmp.optString("shipping_fee")));
                        entry.setXiangou("1".equals(tmp.optString("xiangou")));

                        cartEntries[i] = entry;
                    }
                    response.setCartEntries(cartEntries);
                }

                response.setNewPrice(settlementData.optDouble("newprice"));
                response.setOldPrice(settlementData.optDouble("old_price"));
                response.setShippingAll(settlementData.optInt("shipping_all"));
                response.setGoodsAmount(settlementData.optDouble("goods_amount"));
                response.setJieshengAll(settlementData.optDouble("jiesheng_all"));
                // time1 to time3 are copied as raw strings, without the seconds-to-milliseconds
                // formatting used for order times.
                response.setTime1(settlementData.optString("time1"));
                response.setTime2(settlementData.optString("time2"));
                response.setTime3(settlementData.optString("time3"));
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Places an order from the cart ids, hongId, address id, note, delivery time and pay type,
     * always with order_type 2. Returns the new order id together with flag and message. orderNote
     * and receiveTime must be non-null, because URLEncoder.encode throws NullPointerException on
     * null. A non-200 status or flag 0 gives null.
     */
    public static CreateOrderResponse createOrderResponse(GardaTraApplication application,
                                                          long[] shopCartIds, long hongId,
                                                          long addressId,
                                                          String orderNote,
                                                          String receiveTime,
                                                          int payType) throws IOException, JSONException {
        // The same comma join as settleShopcart, so an id array settled there is sent here in the
        // identical form.
        String ids = implode(shopCartIds, ',');
        String urlStr = HOST + "/weixin/Mobile/index.php?m=Cart&a=order_done";
        URL url = new URL(urlStr);
        // Fields are joined by plain concatenation. Only the ids, note and delivery time pass
        // through URLEncoder; the numeric fields need no encoding.
        String dataStr = "sessionkey=" + application.getSessionKey() + "&ids="
                + URLEncoder.encode(ids, "UTF-8")
                + "&hids=" + hongId + "&address_id=" + addressId +
                "&note=" + URLEncoder.encode(orderNote, "UTF-8") +
                "&best_time=" + URLEncoder.encode(receiveTime, "UTF-8") +
                "&pay_id=" + payType + "&order_type=2";
        byte[] data = dataStr.getBytes("UTF-8");
        byte[] responseBytes = doPost(url, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                return null;
            }
            CreateOrderResponse response = new CreateOrderResponse();
            response.setFlag(flag);
            // order_id is read with optLong, so a missing id gives 0 while flag and message are
            // still returned.
            response.setOrderId(rootObject.optLong("order_id"));
            response.setMessage(rootObject.optString("message"));
            return response;
        } else {
            return null;
        }
    }

    /**
     * Posts the order id as order_id to the order_forbit action. Returns true only on flag 1; a
     * non-200 status or any other flag gives false.
     */
    public static boolean cancelOrder(GardaTraApplication application, long orderId) throws IOException, JSONException {
        String urlStr = HOST + "/weixin/Mobile/index.php?m=Order&a=order_forbit";
        URL url = new URL(urlStr);
        StringBuilder dataBuilder = new StringBuilder("sessionkey=");
        dataBuilder.append(application.getSessionKey());
        dataBuilder.append("&order_id=").append(orderId);
        byte[] data = dataBuilder.toString().getBytes("UTF-8");
        byte[] responseBytes = doPost(url, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            return flag == 1;
        }
        return false;
    }

    /**
     * Posts an order deletion and returns the raw flag, or -3 when no 200 body arrives, so server
     * outcomes other than 1 stay visible to the caller.
     */
    public static int deleteOrder(GardaTraApplication application, long orderId) throws IOException, JSONException {
        String urlStr = HOST + "/weixin/Mobile/index.php?m=Order&a=delete_order";
        URL url = new URL(urlStr);
        StringBuilder dataBuilder = new StringBuilder("sessionkey=");
        dataBuilder.append(application.getSessionKey());
        // The order id is sent as id here, where cancelOrder and confirmOrder name it order_id.
        dataBuilder.append("&id=").append(orderId);
        byte[] data = dataBuilder.toString().getBytes("UTF-8");
        byte[] responseBytes = doPost(url, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            return rootObject.optInt("flag");
        }
        return -3;
    }

    /**
     * Posts every address field to update_address and returns true only on flag 1. Each text field
     * is URL-encoded and must be non-null, since URLEncoder.encode throws NullPointerException on
     * null. Gender is sent as its number.
     */
    public static boolean saveOrCreateUserAddress(GardaTraApplication application, UserAddress userAddress) throws IOException, JSONException {
        String urlStr = HOST + "/weixin/Mobile/index.php?m=Address&a=update_address";
        URL url = new URL(urlStr);
        StringBuilder dataBuilder = new StringBuilder("sessionkey=");
        dataBuilder.append(application.getSessionKey());
        // address_id is included only for a positive id, so an address with id 0 or below goes out
        // without one.
        if (userAddress.getId() > 0) {
            dataBuilder.append("&address_id=").append(userAddress.getId());
        }
        dataBuilder.append("&province=").append(URLEncoder.encode(userAddress.getProvince(), "UTF-8"));
        dataBuilder.append("&city=").append(URLEncoder.encode(userAddress.getCity(), "UTF-8"));
        dataBuilder.append("&district=").append(URLEncoder.encode(userAddress.getDistrict(), "UTF-8"));
        dataBuilder.append("&address=").append(URLEncoder.encode(userAddress.getAddress(), "UTF-8"));
        dataBuilder.append("&tel=").append(URLEncoder.encode(userAddress.getTel(), "UTF-8"));
        dataBuilder.append("&consignee=").append(URLEncoder.encode(userAddress.getConsignee(), "UTF-8"));
        dataBuilder.append("&gender=").append(userAddress.getGender());
        byte[] data = dataBuilder.toString().getBytes("UTF-8");
        byte[] responseBytes = doPost(url, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            return flag == 1;
        }
        return false;
    }

    /**
     * Sets the default address through a GET with the key and id in the query string. Returns true
     * only on flag 1.
     */
    public static boolean setDefaultUserAddress(GardaTraApplication application, long addressId) throws IOException, JSONException {
        String sessionKey = application.getSessionKey();
        // Both values travel in the query string, and doGet sends no body.
        String urlStr = HOST + "/weixin/Mobile/index.php?m=Address&a=set_default&sessionkey=" + sessionKey + "&address_id=" + addressId;
        URL url = new URL(urlStr);
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            return flag == 1;
        }
        return false;
    }

    /**
     * Fetches hong_list with the session key in the query and converts each entry into a Hong.
     * Returns null when no 200 body arrives or the flag is 0; otherwise the list is filled only
     * when isOk() holds and the array is present.
     */
    public static HongResponse getHongList(GardaTraApplication application) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Hong&a=index&sessionkey=" + application.getSessionKey();
        URL hongUrl = new URL(url);
        byte[] responseBytes = doGet(hongUrl);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");

            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + text);
                return null;
            }
            HongResponse response = new HongResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                JSONArray hongArray = rootObject.optJSONArray("hong_list");
                if (hongArray != null) {
                    int size = hongArray.length();
                    Hong[] hongs = new Hong[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = hongArray.getJSONObject(i);
                        Hong hong = new Hong();
                        hong.setId(toLong(tmp.optString("id")));
                        hong.setShopId(toInteger(tmp.optString("shop_id")));
                        hong.setUserId(toInteger(tmp.optString("user_id")));
                        hong.setHid(toInteger(tmp.optString("hid")));
                        // dateline and end are kept as raw longs, not formatted, unlike order
                        // times, which are multiplied by 1000 before formatting.
                        hong.setDateLine(toLong(tmp.optString("dateline")));
                        hong.setStatus(toInteger(tmp.optString("status")));
                        hong.setCondition(toDouble(tmp.optString("condition")));
                        hong.setEnd(toLong(tmp.optString("end")));
                        hong.setTitle(tmp.optString("title"));
                        hong.setMoney(toDouble(tmp.optString("money")));
                        hong.setLose(toInteger(tmp.optString("lose")));
                        hongs[i] = hong;
                    }
                    response.setHongs(hongs);
                }
            }
            return response;
        }
        return null;
    }

    /**
     * Posts the ids to checkids and reads old_price, now_price and chajia as doubles parsed from
     * text. Returns null when no 200 body arrives or the flag is 0.
     */
    public static ShopcartCheckResponse checkShopcart(GardaTraApplication application, Collection<Long> shopCartIds) throws IOException, JSONException {

        String urlString = HOST + "/weixin/Mobile/index.php?m=Cart&a=checkids";
        URL url = new URL(urlString);
        StringBuilder sb = new StringBuilder("sessionkey=").append(application.getSessionKey());
        // implode walks the collection in its iteration order, so that order decides the order of
        // ids in the joined string.
        sb.append("&ids=").append(implode(shopCartIds, ','));
        byte[] data = sb.toString().getBytes("UTF-8");
        byte[] responseBytes = doPost(url, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + text);
                return null;
            }
            ShopcartCheckResponse response = new ShopcartCheckResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                // The three prices are parsed from text, so numbers or quoted strings both work.
                response.setOldPrice(toDouble(rootObject.optString("old_price")));
                response.setNowPrice(toDouble(rootObject.optString("now_price")));
                response.setChajia(toDouble(rootObject.optString("chajia")));
            }
            return response;
        }
        return null;
    }

    /**
     * Loads the cart, which the response splits into five objects, count1 to count5. Each one is
     * decoded on its own by JSONHelper.decodeCart into the matching cart slot. Returns null when
     * no 200 body arrives or the flag is 0.
     */
    public static ShopcartDetailResponse loadShopcartDetail(GardaTraApplication application) throws IOException, JSONException {
        String urlString = HOST + "/weixin/Mobile/index.php?m=Cart&a=cart_list&sessionkey="
                + application.getSessionKey();
        URL url = new URL(urlString);
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            System.out.println(text);
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + text);
                return null;
            }
            ShopcartDetailResponse response = new ShopcartDetailResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                // optJSONObject gives null for a missing group, and that null is passed to
                // decodeCart as is.
                response.setCart1(decodeCart(rootObject.optJSONObject("count1")));
                response.setCart2(decodeCart(rootObject.optJSONObject("count2")));
                response.setCart3(decodeCart(rootObject.optJSONObject("count3")));
                response.setCart4(decodeCart(rootObject.optJSONObject("count4")));
                response.setCart5(decodeCart(rootObject.optJSONObject("count5")));
            }
            return response;
        }
        return null;
    }

    /**
     * Posts the session key and builds one ShoppingOrder per order_list entry, with its status
     * strings, formatted add time, totals and thumbnail URLs. Returns null when no 200 body
     * arrives or the flag is 0.
     */
    public static UserOrdersResponse loadUserOrders(GardaTraApplication application) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Order&a=order_list";
        String postContent = "&sessionkey=" + application.getSessionKey();
        URL urlObject = new URL(url);
        byte[] postData = postContent.getBytes("UTF-8");
        byte[] responseBytes = doPost(urlObject, postData);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + text);
                return null;
            }
            System.out.println(text + "订单数据");
            UserOrdersResponse userOrdersResponse = new UserOrdersResponse();
            userOrdersResponse.setFlag(flag);
            userOrdersResponse.setMessage(rootObject.optString("message"));
            if (userOrdersResponse.isOk()) {
                // A new SimpleDateFormat is made per call and used only within it. It formats in
                // the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                JSONArray orderArray = rootObject.optJSONArray("order_list");
                // The length check means an empty list produces no array at all, so orders stay
                // unset on the response.
                if (orderArray != null && orderArray.length() > 0) {
                    ShoppingOrder[] shoppingOrders = new ShoppingOrder[orderArray.length()];
                    for (int i = 0; i < orderArray.length(); i++) {
                        JSONObject orderObject = orderArray.getJSONObject(i);
                        ShoppingOrder shoppingOrder = new ShoppingOrder();
                        System.out.println(orderObject.optString("status") + "订单状态");
                        shoppingOrder.setStatus(orderObject.optString("status"));
                        shoppingOrder.setOrderStatus(orderObject.optString("order_status"));
                        shoppingOrder.setShippingStatus(orderObject.optString("shipping_status"));
                        // add_time is in seconds and is multiplied by 1000 into milliseconds
                        // before formatting; for example 1500000000 becomes 1500000000000. A
                        // missing value gives 0 and formats as the epoch start in the local zone.
                        shoppingOrder.setAddTime(sdf.format(orderObject.optLong("add_time") * 1000));
                        shoppingOrder.setOrderId(orderObject.optLong("order_id"));
                        // goods_amount is stored through setTotalCost and order_count through
                        // setGoodsAmount, so the setter names do not match the JSON keys.
                        shoppingOrder.setTotalCost(orderObject.optDouble("goods_amount"));
                        shoppingOrder.setGoodsAmount(orderObject.optInt("order_count"));
                        shoppingOrder.setPayStatus(orderObject.optString("pay_status"));
                        shoppingOrder.setPayId(orderObject.optInt("pay_id"));
                        // Only original_img is kept from each goods_img object. An order with an
                        // empty or absent array keeps no image array.
                        JSONArray imageArray = orderObject.optJSONArray("goods_img");
                        if (imageArray != null && imageArray.length() > 0) {
                            String[] images = new String[imageArray.length()];
                            for (int index = 0; index < imageArray.length(); index++) {
                                JSONObject img = imageArray.getJSONObject(index);
                                images[index] = img.optString("original_img");
                            }
                            shoppingOrder.setGoodsImages(images);
                        }
                        shoppingOrders[i] = shoppingOrder;
                    }
                    userOrdersResponse.setOrders(shoppingOrders);
                }
            }
            return userOrdersResponse;
        }
        return null;
    }

    /**
     * Loads one order with consignee details, money fields, five timestamps and line items.
     * Returns null when no 200 body arrives or the flag is 0. An ok response must carry an order
     * object, which every line below reads.
     */
    public static UserOrderViewResponse loadOrderDetail(GardaTraApplication application, long orderId) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Order&a=order_detail";
        String postContent = "&sessionkey=" + application.getSessionKey() + "&order_id=" + orderId;
        URL urlObject = new URL(url);
        byte[] postData = postContent.getBytes("UTF-8");
        byte[] responseBytes = doPost(urlObject, postData);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            System.out.println(text + "订单追踪");
            int flag = rootObject.optInt("flag");
            if (flag == 0) {
                Log.w(TAG, "empty response, raw text is :" + text);
                return null;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            UserOrderViewResponse response = new UserOrderViewResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            // The early return keeps the order parsing below from running on a failure response,
            // which then holds only flag and message.
            if (!response.isOk()) {
                return response;
            }
            JSONObject orderObject = rootObject.optJSONObject("order");
            response.setOrderId(orderObject.optLong("order_id"));
            response.setOrderSn(orderObject.optString("order_sn"));
            response.setGoodsAmount(orderObject.optDouble("goods_amount"));
            response.setOrderStatus(orderObject.optInt("order_status"));
            response.setPayStatus(orderObject.optInt("pay_status"));
            response.setPayId(orderObject.optInt("pay_id"));
            response.setShippingStatus(orderObject.optInt("shipping_status"));
            response.setShippingFee(orderObject.optDouble("shipping_fee"));
            response.setStatus(orderObject.optString("status"));
            response.setConsignee(orderObject.optString("consignee"));
            response.setMobile(orderObject.optString("mobile"));
            response.setProvince(orderObject.optString("province"));
            response.setCity(orderObject.optString("city"));
            response.setDistrict(orderObject.optString("district"));
            response.setAddress(orderObject.optString("address"));
            response.setNote(orderObject.optString("note"));
            // hong and need_pay_amount use optDouble, so an absent value becomes NaN rather than
            // 0.
            response.setHong(orderObject.optDouble("hong"));
            response.setNeedPayAmount(orderObject.optDouble("need_pay_amount"));
            // Each timestamp is seconds scaled by 1000, as in loadUserOrders. A timestamp the
            // response omits formats as the epoch start instead of staying empty. best_time is
            // copied as given.
            response.setAddTime(sdf.format(orderObject.optLong("add_time") * 1000));
            response.setOkTime(sdf.format(orderObject.optLong("ok_time") * 1000));
            response.setShippingTime(sdf.format(orderObject.optLong("shipping_time") * 1000));
            response.setPayTime(sdf.format(orderObject.optLong("pay_time") * 1000));
            response.setQxTime(sdf.format(orderObject.optLong("qx_time") * 1000));
            response.setBestTime(orderObject.optString("best_time"));
            JSONArray entryArray = orderObject.optJSONArray("order_goods");
            // Line items fill a list only when order_goods is non-empty; otherwise entries stay
            // unset.
            if (entryArray != null && entryArray.length() > 0) {
                List<OrderEntry> orderEntries = new ArrayList<>();
                for (int i = 0; i < entryArray.length(); i++) {
                    JSONObject goodsObject = entryArray.getJSONObject(i);
                    OrderEntry entry = new OrderEntry();
                    entry.setGoodsId(goodsObject.optInt("id"));
                    entry.setGoodsName(goodsObject.optString("goods_name"));
                    entry.setGoodsNumber(goodsObject.optInt("goods_number"));
                    entry.setGoodsPrice(goodsObject.optDouble("goods_price"));
                    entry.setAmount(goodsObject.optDouble("amount"));
                    orderEntries.add(entry);
                }
                response.setEntries(orderEntries);
            }
            return response;
        }
        return null;
    }

    /**
     * Posts the order id to affirm_received. Returns true only on flag 1.
     */
    public static boolean confirmOrder(GardaTraApplication application, long orderId) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Order&a=affirm_received";
        URL urlObject = new URL(url);
        String postContent = "sessionkey=" + application.getSessionKey() + "&order_id=" + orderId;
        byte[] data = postContent.getBytes("UTF-8");
        byte[] responseBytes = doPost(urlObject, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            return flag == 1;
        }
        return false;
    }

    /**
     * Posts the session key to the logout action and returns true only on flag 1. Nothing here
     * clears the key the application holds.
     */
    public static boolean logout(GardaTraApplication application) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Login&a=logout";
        URL urlObject = new URL(url);
        String postContent = "sessionkey=" + application.getSessionKey();
        byte[] data = postContent.getBytes("UTF-8");
        byte[] responseBytes = doPost(urlObject, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            return flag == 1;
        }
        return false;
    }

    /**
     * Posts the session key and the URL-encoded feedback text as content. Returns true only on
     * flag 1.
     */
    public static boolean feedBack(GardaTraApplication application, String feedBack) throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=User&a=add_opinion";
        URL urlObject = new URL(url);
        String postContent = "sessionkey=" + application.getSessionKey() + "&content="
                + (feedBack != null ? URLEncoder.encode(feedBack, "UTF-8") : feedBack);
        byte[] data = postContent.getBytes("UTF-8");
        byte[] responseBytes = doPost(urlObject, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            return flag == 1;
        }
        return false;
    }

    /**
     * GETs the contact action without any session. Returns the content string when flag is 1, and
     * null for any other flag or when no 200 body arrives.
     */
    public static String loadAboutUsContent() throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=User&a=contact";
        URL urlObject = new URL(url);
        byte[] responseBytes = doGet(urlObject);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            if (rootObject.optInt("flag") == 1) {
                return rootObject.optString("content");
            }
        }
        return null;
    }

    /**
     * Reads version code, update log, force and download URL without looking at any flag, so every
     * parsed body yields a response. Absent fields give 0 or an empty string. force is true only
     * when the field equals 1.
     */
    public static UpdateVersionResponse checkUpdate() throws IOException, JSONException {
        String url = HOST + "/weixin/Mobile/index.php?m=Download&a=CheckUpdate";
        URL urlObject = new URL(url);
        byte[] responseBytes = doGet(urlObject);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            UpdateVersionResponse response = new UpdateVersionResponse();
            response.setVersionCode(rootObject.optInt("version_code"));
            response.setUpdateLog(rootObject.optString("update_log"));
            response.setForce(rootObject.optInt("force") == 1);
            response.setDownloadUrl(rootObject.optString("download_url"));
            return response;
        }
        return null;
    }

    /**
     * Requests payment parameters for an order and returns them only when flag is 1. For any other
     * flag the partly filled response is dropped and null is returned, the same as when no 200
     * body arrives.
     */
    public static WechatPayDataResponse getWechatPayData(GardaTraApplication application, long orderId) throws IOException, JSONException {
        String urlStr = HOST + "/weixin/Mobile/index.php?m=Weixinpay&a=weixinapi";
        URL url = new URL(urlStr);
        String postContent = "&sessionkey=" + application.getSessionKey() + "&order_id=" + orderId;
        byte[] data = postContent.getBytes("UTF-8");
        byte[] responseBytes = doPost(url, data);
        if (responseBytes != null) {
            System.out.println("respBytes不是null");

            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            WechatPayDataResponse response = new WechatPayDataResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (flag == 1) {
                response.setPartnerId(rootObject.optString("partnerid"));
                response.setPrepay(rootObject.optString("prepay"));
                response.setNoncestr(rootObject.optString("noncestr"));
                response.setSign(rootObject.optString("sign"));
                response.setAppid(rootObject.optString("appid"));
                response.setPackageName(rootObject.optString("package"));
                response.setTimeStamp(rootObject.optString("time"));
                return response;
            }
        }
        return null;
    }

    /**
     * GETs the payment outcome of an order. order_status is read only on flag 1, but every parsed
     * body returns a response with flag and message, so callers read the status only after
     * checking the flag.
     */
    public static WechatPayOrderResponse getWechatPayResult(GardaTraApplication application, long orderId) throws IOException, JSONException {
        StringBuilder sbd = new StringBuilder(HOST);
        sbd = sbd.append("/weixin/Mobile/index.php?m=Weixinpay&a=done");
        // The action URL already holds a query string, so each appended parameter starts with an
        // ampersand.
        sbd.append("&sessionkey=").append(application.getSessionKey()).append("&order_id=").append(orderId);
        URL url = new URL(sbd.toString());
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            WechatPayOrderResponse response = new WechatPayOrderResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (flag == 1) {
                response.setOrderStatus(rootObject.optInt("order_status"));
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Loads the points balance and the hong_list into IntegralHong objects. The list is set only
     * when isOk() holds and the array is non-empty; any parsed body returns a response.
     */
    public static IntegralMallResponse getIntegralHongs(GardaTraApplication application) throws IOException, JSONException {
        StringBuilder sbd = new StringBuilder(HOST);
        sbd = sbd.append("/weixin/Mobile/index.php?m=User&a=points");
        sbd.append("&sessionkey=").append(application.getSessionKey());
        URL url = new URL(sbd.toString());
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            IntegralMallResponse response = new IntegralMallResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                response.setPoints(rootObject.optInt("points"));
                JSONArray hongArray = rootObject.optJSONArray("hong_list");
                if (hongArray != null && hongArray.length() > 0) {
                    List<IntegralHong> entryList = new ArrayList<>();
                    for (int i = 0; i < hongArray.length(); i++) {
                        JSONObject tmp = hongArray.getJSONObject(i);
                        IntegralHong entry = new IntegralHong();
                        entry.setHongId(tmp.optLong("id"));
                        entry.setPoints(tmp.optInt("points"));
                        entry.setNumber(tmp.optInt("number"));
                        entry.setCondition(tmp.optString("condition"));
                        entry.setEndTime(tmp.optString("end"));
                        entry.setTitle(tmp.optString("title"));
                        entry.setMoney(tmp.optDouble("money"));
                        entryList.add(entry);
                    }
                    response.setHongs(entryList);
                }
            }
            return response;
        } else {
            return null;
        }
    }


    /**
     * Loads the points balance and the points_list history into IntegralLog objects. Each log
     * takes int_name, add_time as a raw string and the interial value. The list is set only when
     * non-empty.
     */
    public static IntegralLogResponse getIntegralUseLogs(GardaTraApplication application) throws IOException, JSONException {
        StringBuilder sbd = new StringBuilder(HOST);
        sbd = sbd.append("/weixin/Mobile/index.php?m=User&a=duihuan");
        sbd.append("&sessionkey=").append(application.getSessionKey());
        URL url = new URL(sbd.toString());
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            int flag = rootObject.optInt("flag");
            IntegralLogResponse response = new IntegralLogResponse();
            response.setFlag(flag);
            response.setMessage(rootObject.optString("message"));
            if (response.isOk()) {
                response.setPoints(rootObject.optInt("points"));
                JSONArray logArray = rootObject.optJSONArray("points_list");
                if (logArray != null && logArray.length() > 0) {
                    List<IntegralLog> logList = new ArrayList<>();
                    for (int i = 0; i < logArray.length(); i++) {
                        JSONObject tmp = logArray.getJSONObject(i);
                        IntegralLog log = new IntegralLog();
                        log.setName(tmp.optString("int_name"));
                        log.setTime(tmp.optString("add_time"));
                        // The integer comes from the key spelled interial, read with optInt, so it
                        // defaults to 0 when absent.
                        log.setIntegral(tmp.optInt("interial"));
                        logList.add(log);
                    }
                    response.setLogs(logList);
                }
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * Posts a request for hongCount units of hongId to get_hong. Returns the raw flag, or -1 when
     * no 200 body arrives.
     */
    public static int exchangeHong(GardaTraApplication application, long hongId, int hongCount) throws IOException, JSONException {
        StringBuilder sbd = new StringBuilder(HOST);
        sbd = sbd.append("/weixin/Mobile/index.php?m=Hong&a=get_hong");
        URL url = new URL(sbd.toString());
        StringBuilder dataBuilder = new StringBuilder("sessionkey=");
        dataBuilder.append(application.getSessionKey()).append("&id=").append(hongId).append("&number=").append(hongCount);
        byte[] data = dataBuilder.toString().getBytes("UTF-8");
        byte[] responseBytes = doPost(url, data);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            return rootObject.optInt("flag");
        } else {
            return -1;
        }
    }

    /**
     * GETs a news entry by id and returns its info name and content joined by '#'. For example,
     * name "Spring" and content "page.html" give "Spring#page.html". There is no flag check, and
     * the response must carry an info object.
     */
    public static String loadSpecialNews(int newsId) throws IOException, JSONException {
        StringBuilder sbd = new StringBuilder(HOST);
        sbd = sbd.append("/weixin/Mobile/index.php?m=Activity&a=special_new&id=").append(newsId);
        URL url = new URL(sbd.toString());
        byte[] responseBytes = doGet(url);
        if (responseBytes != null) {
            String text = new String(responseBytes, "UTF-8");
            JSONObject rootObject = new JSONObject(text);
            JSONObject infoObject = rootObject.optJSONObject("info");
            String name = infoObject.optString("name");
            String contentUrl = infoObject.optString("content");
            return name + "#" + contentUrl;
        } else {
            return null;
        }
    }

    /**
     * Applies the header shared by doGet and doPost, a fixed User-Agent, so every request from
     * this class identifies itself the same way.
     */
    private static void setDefaultSettings(HttpURLConnection conn) {
        conn.setRequestProperty("User-Agent", "ShopClient");
    }

    /**
     * Sends a form-encoded POST and returns the whole body only for status 200. Any other status
     * is logged and yields null, while connection and stream errors propagate as IOException. A
     * null data skips the body entirely.
     */
    private static byte[] doPost(URL url, byte[] data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        setDefaultSettings(conn);
        // Every request here is a POST with caching off and input on. Content-Type is form
        // encoding because every body in this class is key=value pairs joined by ampersands.
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (data != null) {
            // Content-Length and output mode are set only when there is a body. setDoOutput has to
            // be chosen before the connection opens, and getOutputStream fails without it.
            conn.setRequestProperty("Content-Length", Integer.toString(data.length));
            conn.setDoOutput(true);
        }
        // Redirects are not followed, so a 3xx answer is not 200 and the call returns null.
        conn.setInstanceFollowRedirects(false);
        if (data != null) {
            OutputStream out = null;
            // The body is written and flushed before getResponseCode, which ends the request
            // phase. The finally block closes the stream even when the write fails.
            try {
                out = conn.getOutputStream();
                out.write(data);
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream in = null;
            try {
                in = conn.getInputStream();
                // ResponseStreamUtil reads the stream fully into bytes. The close in finally
                // swallows its own errors, so it can never replace the returned data or an earlier
                // exception.
                return ResponseStreamUtil.readAsBytes(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable t) {
                    }
                }
            }
        } else {
            // getResponseCode is called again for the log. HttpURLConnection keeps the status it
            // already read, so this does not resend the request.
            Log.w(TAG, "post to url [" + url.toString() + "] but response code is " + conn.getResponseCode());
        }
        return null;
    }
    /**
     * Downloads an image and decodes it with BitmapFactory. Unlike the JSON calls, it catches its
     * own failures: a malformed URL returns null at once, and an I/O error prints its trace and
     * returns the still-null bitmap.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            Log.d(TAG, url);
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {

            // The stack trace is printed and null returned without any connection attempt.
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // A connect timeout of 0 means no timeout, so connecting may wait indefinitely.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, and that null passes through as
            // the result.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }



    /**
     * Sends a GET and returns the full body only for status 200, logging and returning null
     * otherwise. Unlike doPost, it leaves redirect following at the HttpURLConnection default,
     * which follows them.
     */
    private static byte[] doGet(URL url) throws IOException {

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        setDefaultSettings(conn);
        conn.setRequestMethod("GET");
        // GET responses may be served from the HTTP cache, while doPost turns caching off.
        conn.setUseCaches(true);
        conn.setDoInput(true);
        conn.setDoOutput(false);
        // The connection is opened explicitly before reading the status, although getResponseCode
        // would also open it.
        conn.connect();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream in = null;
            try {
                in = conn.getInputStream();
                return ResponseStreamUtil.readAsBytes(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable t) {
                    }
                }
            }
        } else {
            Log.w(TAG, "do request to url [" + url.toString() + "] but response code is " + conn.getResponseCode());
        }
        return null;
    }
}
