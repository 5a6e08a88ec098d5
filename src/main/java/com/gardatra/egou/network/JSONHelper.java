/*
 * Turns parsed server JSON into the app's goods, category and cart objects. jsonObject2GoodsEntry
 * and jsonObject2GoodsListBean read the same goods fields into two different types.
 * decodeCategoryDetailResponse calls jsonObject2GoodsEntry once per goods_list element, and
 * decodeCart builds a ShopCart from its own set of fields. Numeric fields arrive as strings and go
 * through StringsUtil, so a missing or unparsable number becomes null rather than an exception. A
 * null return means the input had no usable id, flag or count.
 */
package com.gardatra.egou.network;

import com.gardatra.egou.entity.Category;
import com.gardatra.egou.entity.ShopCart;
import com.gardatra.egou.entity.ShopCartEntry;
import com.gardatra.egou.response.CategoryDetailResponse;
import com.gardatra.egou.response.GoodsEntry;
import com.gardatra.egou.response.IndexPageResponseTwo;
import com.gardatra.egou.util.StringsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    public static GoodsEntry jsonObject2GoodsEntry(JSONObject goodsJson) {
        GoodsEntry entry = null;
        Integer gid = StringsUtil.toInteger(goodsJson.optString("id"));
        if (gid != null) {
            entry = new GoodsEntry();
            entry.setId(gid);
            entry.setName(goodsJson.optString("goods_name"));
            entry.setShopPrice(StringsUtil.toDouble(goodsJson.optString("shop_price")));
            String strPrice = goodsJson.optString("market_price");
            // The market price is set only when it parses, so an unparsable value leaves the field
            // untouched instead of writing null into it.
            if (strPrice != null) {
                Double marketPrice = StringsUtil.toDouble(strPrice);
                if (marketPrice != null) {
                    entry.setMarketPrice(marketPrice);
                }
            }
            entry.setOriginalImage(goodsJson.optString("original_img"));
            entry.setAmount(StringsUtil.toInteger(goodsJson.optString("goods_number")));
            entry.setCartAmount(goodsJson.optInt("cart"));
        }
        return entry;
    }

    /**
     * Uses the same field mapping and the same null-on-bad-id rule as jsonObject2GoodsEntry, but
     * fills the index page's GoodsListBean. Keep the two in step when a field changes.
     */
    public static IndexPageResponseTwo.GoodsListBean jsonObject2GoodsListBean(JSONObject goodsJson) {
        IndexPageResponseTwo.GoodsListBean goodsListBean = null;
        Integer gid = StringsUtil.toInteger(goodsJson.optString("id"));
        if (gid != null) {
            goodsListBean = new IndexPageResponseTwo.GoodsListBean();
            goodsListBean.setId(gid);
            goodsListBean.setGoods_name(goodsJson.optString("goods_name"));
            goodsListBean.setShop_price(StringsUtil.toDouble(goodsJson.optString("shop_price")));
            String strPrice = goodsJson.optString("market_price");
            if (strPrice != null) {
                Double marketPrice = StringsUtil.toDouble(strPrice);
                if (marketPrice != null) {
                    goodsListBean.setMarket_price(marketPrice);
                }
            }
            goodsListBean.setOriginal_img(goodsJson.optString("original_img"));
            goodsListBean.setGoods_number(StringsUtil.toInteger(goodsJson.optString("goods_number")));
            goodsListBean.setCart(goodsJson.optInt("cart"));
        }
        return goodsListBean;
    }

    /**
     * A flag of 0, which optInt also returns when flag is absent, yields null instead of a
     * response. Otherwise flag and message are always copied, and when isOk reports failure the
     * data sections are skipped. Each of now_cat, cat_list, brand and goods_list is optional and
     * is left unset when absent. Throws JSONException when an array element is not an object.
     */
    public static CategoryDetailResponse decodeCategoryDetailResponse(JSONObject jsonObject) throws JSONException {
        int flag = jsonObject.optInt("flag");
        if (flag == 0) {
            return null;
        }
        CategoryDetailResponse response = new CategoryDetailResponse();
        response.setFlag(flag);
        response.setMessage(jsonObject.optString("message"));
        if (!response.isOk()) {
            return response;
        }
        JSONObject nowCateJ = jsonObject.optJSONObject("now_cat");
        if (nowCateJ != null) {
            Category nowCate = new Category();
            // now_cat reads its id from cat_id, while cat_list entries use id. Both go through
            // toInteger, so either id may be null.
            nowCate.setId(StringsUtil.toInteger(nowCateJ.optString("cat_id")));
            nowCate.setName(nowCateJ.optString("cat_name"));
            response.setNowCate(nowCate);
        }
        JSONArray catesArray = jsonObject.optJSONArray("cat_list");
        if (catesArray != null) {
            int len = catesArray.length();
            Category[] categories = new Category[len];
            for (int i = 0; i < len; i++) {
                JSONObject tmp = catesArray.getJSONObject(i);
                Category category = new Category();
                category.setId(StringsUtil.toInteger(tmp.optString("id")));
                category.setName(tmp.optString("cat_name"));
                categories[i] = category;
            }
            response.setCategories(categories);
        }
        JSONArray brandArray = jsonObject.optJSONArray("brand");
        if (brandArray != null) {
            int len = brandArray.length();
            String[] brands = new String[len];
            for (int i = 0; i < len; i++) {
                JSONObject tmp = brandArray.getJSONObject(i);
                // Only the brand string of each object is kept.
                brands[i] = tmp.optString("brand");
            }
            response.setBrands(brands);
        }

        JSONArray goodsArray = jsonObject.optJSONArray("goods_list");
        if (goodsArray != null) {
            int len = goodsArray.length();
            GoodsEntry[] goodsEntries = new GoodsEntry[len];
            for (int i = 0; i < len; i++) {
                JSONObject tmp = goodsArray.getJSONObject(i);
                // An element whose id does not parse is stored here as null, so the array can hold
                // null slots.
                goodsEntries[i] = JSONHelper.jsonObject2GoodsEntry(tmp);
            }
            response.setGoodsEntries(goodsEntries);
        }

        return response;
    }

    /**
     * Returns null for a null object or for a count of 0 or less, so an empty cart and a missing
     * cart look the same to callers. The count comes from the count field, not from the length of
     * cart_list, and entries stay unset when cart_list is absent.
     */
    public static ShopCart decodeCart(JSONObject cartJson) throws JSONException {
        ShopCart cart = null;
        if (cartJson != null) {
            int size = cartJson.optInt("count");
            if (size > 0) {
                cart = new ShopCart();
                cart.setCount(size);
                JSONArray array = cartJson.optJSONArray("cart_list");
                if (array != null) {
                    int len = array.length();
                    ShopCartEntry[] shopCartEntries = new ShopCartEntry[len];
                    for (int i = 0; i < len; i++) {
                        JSONObject jtmp = array.getJSONObject(i);
                        ShopCartEntry entry = new ShopCartEntry();
                        // rec_id is read as a Long while goods_id is an Integer. goods_number
                        // becomes the cart quantity and number becomes the total, and each is null
                        // when it does not parse.
                        entry.setRecId(StringsUtil.toLong(jtmp.optString("rec_id")));
                        entry.setName(jtmp.optString("goods_name"));
                        entry.setMarketPrice(StringsUtil.toDouble(jtmp.optString("market_price")));
                        entry.setShopPrice(StringsUtil.toDouble(jtmp.optString("goods_price")));
                        entry.setId(StringsUtil.toInteger(jtmp.optString("goods_id")));
                        entry.setShipping(jtmp.optString("shipping"));
                        entry.setCartNumber(StringsUtil.toInteger(jtmp.optString("goods_number")));
                        entry.setTotalNumber(StringsUtil.toInteger(jtmp.optString("number")));
                        entry.setShippingFee(StringsUtil.toDouble(jtmp.optString("shipping_fee")));
                        entry.setOriginal_img(jtmp.optString("original_img"));
                        shopCartEntries[i] = entry;
                    }
                    cart.setEntries(shopCartEntries);
                }
            }
        }
        return cart;
    }

}
