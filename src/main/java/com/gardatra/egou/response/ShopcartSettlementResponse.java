/*
 * Carries the settlement answer for the chosen cart lines: the delivery address, fee and counts,
 * old and new totals, jieshengAll, three delivery-day strings and the cart lines themselves. Money
 * totals are primitive doubles, so an unset total reads 0.0, while each CartEntry keeps its prices
 * boxed so a missing price stays null. CartEntry is a non-static inner class, so each line belongs
 * to an enclosing ShopcartSettlementResponse. No value is derived from another here; every total
 * is whatever its setter received.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.Hong;
import com.gardatra.egou.entity.UserAddress;

/**
 * The settlement of the selected cart lines: address, delivery, prices and the delivery days.
 * A null from the boxed setters (not a number in the answer) keeps 0.
 */
public class ShopcartSettlementResponse extends ServerResponse {

    private UserAddress address;

    /**
     * Primitive, so its setter cannot take null, unlike the boxed setter of shipping below.
     */
    private double shippingFee;

    private int shipping;

    /**
     * Set directly; nothing here derives it from the cart lines.
     */
    private int shippingAll;

    private double newPrice;

    private double oldPrice;

    private double goodsAmount;

    private double jieshengAll;

    /**
     * Delivery-day texts are kept as given strings, not parsed as dates.
     */
    private String time1;

    private String time2;

    private String time3;

    private Hong hong;

    /**
     * Stored as the given array, not copied; null until set.
     */
    private CartEntry[] cartEntries;

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(double shippingFee) {
        this.shippingFee = shippingFee;
    }

    public int getShipping() {
        return shipping;
    }

    /**
     * Boxed so a null from the answer is skipped: setShipping(null) after setShipping(2) keeps 2.
     */
    public void setShipping(Integer shipping) {
        if (shipping != null) {
            this.shipping = shipping;
        }
    }

    public int getShippingAll() {
        return shippingAll;
    }

    public void setShippingAll(int shippingAll) {
        this.shippingAll = shippingAll;
    }

    public double getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(double newPrice) {
        this.newPrice = newPrice;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public double getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(double goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public double getJieshengAll() {
        return jieshengAll;
    }

    public void setJieshengAll(double jieshengAll) {
        this.jieshengAll = jieshengAll;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getTime3() {
        return time3;
    }

    public void setTime3(String time3) {
        this.time3 = time3;
    }

    /**
     * The coupon applied to this settlement; the settle answer carries none, so it stays null.
     */
    public Hong getHong() {
        return hong;
    }

    public CartEntry[] getCartEntries() {
        return cartEntries;
    }

    public void setCartEntries(CartEntry[] cartEntries) {
        this.cartEntries = cartEntries;
    }

    /**
     * One cart line of the settlement. Ids and counts go through boxed setters that skip null, so
     * each keeps 0 or its earlier value, while prices are stored boxed as they come and may stay
     * null.
     */
    public class CartEntry {

        /**
         * recId and sessionId are long, so values past the int range keep their full size.
         */
        private long recId;

        private int shopId;

        private int userId;

        private long sessionId;

        private int goodsId;

        private String goodsSn;

        private String goodsName;

        private String original_img;

        /**
         * Market, goods and shop prices of a line are kept as given; none is computed from
         * another.
         */
        private Double marketPrice;

        private Double goodsPrice;

        private int goodsNumber;

        private int recType;

        /**
         * Booleans take primitive setters, so they read false until set and cannot receive null.
         */
        private boolean shipping;

        private Double youfeiPrice;

        private int shippingType;

        private Double shopPrice;

        private int number;

        /**
         * Line fee boxed, unlike the settlement's primitive shippingFee, so a missing line fee
         * reads null.
         */
        private Double shippingFee;

        private boolean xiangou;

        /**
         * Unboxes only after the null check; a null leaves recId untouched.
         */
        public void setRecId(Long recId) {
            if (recId != null) {
                this.recId = recId;
            }
        }

        public void setShopId(Integer shopId) {
            if (shopId != null) {
                this.shopId = shopId;
            }
        }

        public void setUserId(Integer userId) {
            if (userId != null) {
                this.userId = userId;
            }
        }

        public void setSessionId(Long sessionId) {
            if (sessionId != null) {
                this.sessionId = sessionId;
            }
        }

        public void setGoodsId(Integer goodsId) {
            if (goodsId != null) {
                this.goodsId = goodsId;
            }
        }

        public void setGoodsSn(String goodsSn) {
            this.goodsSn = goodsSn;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getOriginal_img() {
            return original_img;
        }

        public void setOriginal_img(String original_img) {
            this.original_img = original_img;
        }

        public Double getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(Double marketPrice) {
            this.marketPrice = marketPrice;
        }

        public Double getGoodsPrice() {
            return goodsPrice;
        }

        public void setGoodsPrice(Double goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public int getGoodsNumber() {
            return goodsNumber;
        }

        /**
         * Same guard: setGoodsNumber(null) after setGoodsNumber(5) keeps 5.
         */
        public void setGoodsNumber(Integer goodsNumber) {
            if (goodsNumber != null) {
                this.goodsNumber = goodsNumber;
            }
        }

        public void setRecType(Integer recType) {
            if (recType != null) {
                this.recType = recType;
            }
        }

        public void setShipping(boolean shipping) {
            this.shipping = shipping;
        }

        public void setYoufeiPrice(Double youfeiPrice) {
            this.youfeiPrice = youfeiPrice;
        }

        public void setShippingType(Integer shippingType) {
            if (shippingType != null) {
                this.shippingType = shippingType;
            }
        }

        public void setShopPrice(Double shopPrice) {
            this.shopPrice = shopPrice;
        }

        /**
         * number is kept apart from goodsNumber; each has its own setter and the two are never
         * compared here.
         */
        public void setNumber(Integer number) {
            if (number != null) {
                this.number = number;
            }
        }

        public void setShippingFee(Double shippingFee) {
            this.shippingFee = shippingFee;
        }

        public void setXiangou(boolean xiangou) {
            this.xiangou = xiangou;
        }
    }
}
