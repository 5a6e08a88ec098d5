/*
 * Holds one order line as plain fields set one by one; nothing ties amount to goodsPrice times
 * goodsNumber here, so each value is exactly what its setter received.
 */
package com.gardatra.egou.response;

/**
 * One goods line of an order.
 */
public class OrderEntry {

    private int goodsId;

    private String goodsName;

    private int goodsNumber;

    /**
     * Prices are primitive doubles, so an unset price reads 0.0, never null.
     */
    private double goodsPrice;

    private double amount;

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
