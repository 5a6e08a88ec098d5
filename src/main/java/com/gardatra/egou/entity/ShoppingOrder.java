/*
 * Plain holder for one order of the list: every setter stores its argument as given, with no
 * parsing or checks, so the four status fields and addTime stay as the answer's text.
 */
package com.gardatra.egou.entity;

/**
 * One order of the user's order list.
 */
public class ShoppingOrder {

    private String status;

    private String orderStatus;

    private String shippingStatus;

    private String payStatus;

    private String addTime;

    /**
     * A primitive long, so an order without an id reads 0.
     */
    private long orderId;

    /**
     * A double, so sums of costs can carry binary rounding; AlipayUtils formats amounts with two
     * decimals.
     */
    private double totalCost;

    private int goodsAmount;

    private int payId;

    /**
     * Stored as given, not copied, so a caller changing the returned array changes this order too;
     * null until set.
     */
    private String[] goodsImages;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getShippingStatus() {
        return shippingStatus;
    }

    public void setShippingStatus(String shippingStatus) {
        this.shippingStatus = shippingStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public int getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(int goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public String[] getGoodsImages() {
        return goodsImages;
    }

    public void setGoodsImages(String[] goodsImages) {
        this.goodsImages = goodsImages;
    }
}
