/*
 * Holds one goods item as plain fields filled through setters and read through getters, with no
 * logic between them. Boxed setters guard against null so the int fields keep their last value,
 * while the prices stay boxed so a missing price reads null rather than 0.
 */
package com.gardatra.egou.response;

/**
 * One goods item of a list. A null id or amount (not a number in the answer) keeps 0.
 */
public class GoodsEntry {

    private int id;

    private String name;

    /**
     * Boxed, unlike the counts, so callers must check for null before unboxing a price.
     */
    private Double shopPrice;

    private Double marketPrice;

    private String originalImage;

    private int amount;

    private int cartAmount;

    public int getId() {
        return id;
    }

    /**
     * A null is skipped, so setId(null) after setId(7) leaves 7 in place, not 0.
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

    public String getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }

    public void setAmount(Integer amount) {
        if (amount != null) {
            this.amount = amount;
        }
    }

    public int getCartAmount() {
        return cartAmount;
    }

    public void setCartAmount(int cartAmount) {
        this.cartAmount = cartAmount;
    }
}
