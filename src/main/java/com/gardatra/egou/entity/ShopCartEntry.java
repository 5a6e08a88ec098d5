/*
 * Holds one cart line's ids, name, image, prices, shipping and counts; ids and counts are
 * primitives filled from boxed setters, while the prices and the shipping fee stay boxed.
 */
package com.gardatra.egou.entity;

/**
 * One line of the cart. The boxed setters take what StringsUtil parsed; a null there keeps 0.
 */
public class ShopCartEntry {

    private long recId;

    private int id;

    private String name;

    private String original_img;

    /**
     * Boxed and stored as given, so getShopPrice can return null and unboxing it into a double
     * would throw NullPointerException.
     */
    private Double shopPrice;

    private Double marketPrice;

    private String shipping;

    /**
     * Read back through getCartNumber; it is 0 both when set to 0 and when never set.
     */
    private int cartNumber;

    private int totalNumber;

    private Double shippingFee;

    public long getRecId() {
        return recId;
    }

    public void setRecId(Long recId) {
        // A null keeps the earlier value, not a forced 0; the same holds for id, cartNumber and
        // totalNumber.
        if (recId != null) {
            this.recId = recId;
        }
    }

    public int getId() {
        return id;
    }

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

    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }

    public Double getShopPrice() {
        return shopPrice;
    }

    /**
     * No null check, unlike the count setters: a null price replaces any earlier one.
     */
    public void setShopPrice(Double shopPrice) {
        this.shopPrice = shopPrice;
    }

    public void setMarketPrice(Double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public int getCartNumber() {
        return cartNumber;
    }

    public void setCartNumber(Integer cartNumber) {
        if (cartNumber != null) {
            this.cartNumber = cartNumber;
        }
    }

    public void setTotalNumber(Integer totalNumber) {
        if (totalNumber != null) {
            this.totalNumber = totalNumber;
        }
    }

    public void setShippingFee(Double shippingFee) {
        this.shippingFee = shippingFee;
    }
}
