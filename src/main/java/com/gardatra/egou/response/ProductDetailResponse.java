/*
 * Wraps one goods detail in a single GoodsInfo held by the response. GoodsInfo is a non-static
 * inner class, so each instance belongs to an enclosing ProductDetailResponse. Descriptive fields
 * are plain strings stored without parsing, prices stay boxed so a missing one reads null, and the
 * image paths are an array kept as passed.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

/**
 * The detail of one goods item.
 */
public class ProductDetailResponse extends ServerResponse {

    private GoodsInfo info;

    public GoodsInfo getInfo() {
        return info;
    }

    public void setInfo(GoodsInfo info) {
        this.info = info;
    }

    /**
     * A null id (not a number in the answer) keeps 0.
     */
    public class GoodsInfo {

        private int id;

        private String name;

        /**
         * Boxed prices: a missing price stays null, and unboxing it, for example in arithmetic,
         * throws a NullPointerException.
         */
        private Double shopPrice;

        private Double marketPrice;

        private String shipping;

        private String brand;

        private String place;

        private String size;

        private String note;

        private String content;

        /**
         * Plain int, 0 when the answer gives none; unlike the id its setter takes an int, so a
         * null cannot be passed to it.
         */
        private int cart;

        private String contentUrl;

        /**
         * Stored and returned without copying, so editing the returned array changes this object;
         * it stays null when never set.
         */
        private String[] images;

        public int getId() {
            return id;
        }

        /**
         * A null id is skipped, so the field keeps an id set earlier rather than resetting.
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

        public Double getShopPrice() {
            return shopPrice;
        }

        public void setShopPrice(Double shopPrice) {
            this.shopPrice = shopPrice;
        }

        public Double getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(Double marketPrice) {
            this.marketPrice = marketPrice;
        }

        public String getShipping() {
            return shipping;
        }

        public void setShipping(String shipping) {
            this.shipping = shipping;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCart() {
            return cart;
        }

        public void setCart(int cart) {
            this.cart = cart;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String[] getImages() {
            return images;
        }

        public void setImages(String[] images) {
            this.images = images;
        }
    }
}
