/*
 * Extends ServerResponse with three parts: name, a list of Strings; goods_list, groups that each
 * hold a name and a ShopBean array; and info, the page's header, footer, thumb, bgcolor and name.
 * All three nested types are non-static inner classes, so each instance needs an enclosing
 * ActivityResponseTwo.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

import java.util.List;

/**
 * A topic page: its goods in named groups and its page data.
 */
public class ActivityResponseTwo extends ServerResponse {

    /**
     * A List while goods_list is an array; the two are separate and nothing here keeps their
     * lengths equal.
     */
    private List<String> name;

    /**
     * Each group's shop array may be null, like any field left unset.
     */
    private GoodsListBean[] goods_list;

    private InfoBean info;

    public List<String> getName() {
        return name;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    public GoodsListBean[] getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(GoodsListBean[] goods_list) {
        this.goods_list = goods_list;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public class GoodsListBean {

        /**
         * The group's own label, separate from the top-level name list.
         */
        private String name;

        private ShopBean[] shop;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ShopBean[] getShop() {
            return shop;
        }

        public void setShop(ShopBean[] shop) {
            this.shop = shop;
        }
    }

    /**
     * A null id, number or cart count (not a number in the answer) keeps 0.
     */
    public class ShopBean {

        private String goods_name;

        private String original_img;

        /**
         * Boxed and stored as given, so a missing price is null and must be checked before
         * unboxing.
         */
        private Double market_price;

        private Double shop_price;

        private int id;

        private int goods_number;

        /**
         * A primitive read back by getCart; set only from a non-null Integer, so it reads 0 until
         * then.
         */
        private int cart;

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getOriginal_img() {
            return original_img;
        }

        public void setOriginal_img(String original_img) {
            this.original_img = original_img;
        }

        public Double getMarket_price() {
            return market_price;
        }

        public void setMarket_price(Double market_price) {
            this.market_price = market_price;
        }

        public Double getShop_price() {
            return shop_price;
        }

        public void setShop_price(Double shop_price) {
            this.shop_price = shop_price;
        }

        public int getId() {
            return id;
        }

        public void setId(Integer id) {
            // A null leaves the earlier value, not a forced 0; the same holds for goods_number and
            // cart.
            if (id != null) {
                this.id = id;
            }
        }

        public void setGoods_number(Integer goods_number) {
            if (goods_number != null) {
                this.goods_number = goods_number;
            }
        }

        public int getCart() {
            return cart;
        }

        public void setCart(Integer cart) {
            if (cart != null) {
                this.cart = cart;
            }
        }
    }

    /**
     * Unlike ActivityResponse.Meta, the image field here is named thumb and its setter is
     * setThumb.
     */
    public class InfoBean {

        private String thumb;

        /**
         * Header and footer are stored as given, null included.
         */
        private String header;

        private String footer;

        private String bgcolor;

        private String name;

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
