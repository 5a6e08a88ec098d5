/*
 * Carries the newer home page answer: a notice, a list of hot goods, and arrays of banners,
 * function keys and topics, with field names written in underscores to match their getters and
 * setters. The notice and hot goods types are static nested classes that can be built alone, while
 * banners, keys, topics and topic goods are inner classes that need an enclosing
 * IndexPageResponseTwo. Each topic holds its own array of ShopBean goods, and ShopBean reuses
 * every hot-goods field, adding only a cart setter that accepts null. Collections are kept as
 * passed, without copying.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

import java.util.List;

/**
 * The home page: notice, hot goods, banners, function keys and topics.
 */
public class IndexPageResponseTwo extends ServerResponse {

    private GgBean gg;

    /**
     * Held as a List while the other collections are arrays; the getter returns the same list, so
     * changes through it change this response.
     */
    private List<GoodsListBean> goods_list;

    private AdListBean[] ad_list;

    private FkBean[] fk;

    private TopicBean[] topic;

    public GgBean getGg() {
        return gg;
    }

    public void setGg(GgBean gg) {
        this.gg = gg;
    }

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<GoodsListBean> goods_list) {
        this.goods_list = goods_list;
    }

    public AdListBean[] getAd_list() {
        return ad_list;
    }

    public void setAd_list(AdListBean[] ad_list) {
        this.ad_list = ad_list;
    }

    public FkBean[] getFk() {
        return fk;
    }

    public void setFk(FkBean[] fk) {
        this.fk = fk;
    }

    public TopicBean[] getTopic() {
        return topic;
    }

    public void setTopic(TopicBean[] topic) {
        this.topic = topic;
    }

    /**
     * The notice; type 1 means it is shown.
     */
    public static class GgBean {

        private int type;

        /**
         * Notice markup kept as a raw string; it is neither parsed nor checked here.
         */
        private String html;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }

    /**
     * A hot goods item. A null id or number (not a number in the answer) keeps 0.
     */
    public static class GoodsListBean {

        private int id;

        private String goods_name;

        /**
         * Boxed Double, so a missing price reads null, not 0.0, and unboxing it would throw a
         * NullPointerException.
         */
        private Double shop_price;

        private Double market_price;

        private String original_img;

        private int goods_number;

        /**
         * Plain int with an int setter and no null guard; ShopBean adds a boxed overload for that.
         */
        private int cart;

        public int getId() {
            return id;
        }

        /**
         * A null id is skipped, so setId(null) after setId(7) leaves 7 in place.
         */
        public void setId(Integer id) {
            if (id != null) {
                this.id = id;
            }
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public Double getShop_price() {
            return shop_price;
        }

        public void setShop_price(Double shop_price) {
            this.shop_price = shop_price;
        }

        public Double getMarket_price() {
            return market_price;
        }

        public void setMarket_price(Double market_price) {
            this.market_price = market_price;
        }

        public String getOriginal_img() {
            return original_img;
        }

        public void setOriginal_img(String original_img) {
            this.original_img = original_img;
        }

        /**
         * Same guard as setId: setGoods_number(null) after setGoods_number(3) keeps 3.
         */
        public void setGoods_number(Integer goods_number) {
            if (goods_number != null) {
                this.goods_number = goods_number;
            }
        }

        public int getCart() {
            return cart;
        }

        public void setCart(int cart) {
            this.cart = cart;
        }
    }

    /**
     * A banner; type says what typeId names (1 goods, 2 promotion, 3 and 4 category, 5 news).
     */
    public class AdListBean {

        private int id;

        private String ad_image;

        private String ad_link;

        /**
         * Read as a pair: type 2 with typeId 15 refers to promotion 15, while the same typeId
         * under type 1 refers to goods 15.
         */
        private int type;

        private int typeId;

        public void setId(Integer id) {
            if (id != null) {
                this.id = id;
            }
        }

        public String getAd_image() {
            return ad_image;
        }

        public void setAd_image(String ad_image) {
            this.ad_image = ad_image;
        }

        public String getAd_link() {
            return ad_link;
        }

        public void setAd_link(String ad_link) {
            this.ad_link = ad_link;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }
    }

    /**
     * A function key: it opens the promotion with this id.
     */
    public class FkBean {

        private int id;

        private String thumb;

        private String name;

        public int getId() {
            return id;
        }

        /**
         * Boxed so null is skipped; on a fresh key the id then stays 0.
         */
        public void setId(Integer id) {
            if (id != null) {
                this.id = id;
            }
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * A topic with its own goods array; like the other inner beans it needs an enclosing response
     * to be built.
     */
    public class TopicBean {

        private int id;

        private String name;

        private String thumb;

        /**
         * ShopBean entries, each a full hot-goods record plus the boxed cart setter; stored as
         * passed and null until set.
         */
        private ShopBean[] shop;

        public int getId() {
            return id;
        }

        /**
         * A null id is skipped, leaving 0 or the id set before.
         */
        public void setId(Integer id) {
            if (id != null) {
                this.id = id;
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public ShopBean[] getShop() {
            return shop;
        }

        public void setShop(ShopBean[] shop) {
            this.shop = shop;
        }
    }

    /**
     * A goods item of a topic. A null id, number or cart count keeps 0.
     */
    public class ShopBean extends GoodsListBean {

        /**
         * Passes cart.intValue() so the call resolves to the inherited setCart(int); passing the
         * Integer itself would pick this overload again and recurse without end. A null cart is
         * skipped, so the count stays 0 or its earlier value.
         */
        public void setCart(Integer cart) {
            if (cart != null) {
                setCart(cart.intValue());
            }
        }
    }
}
