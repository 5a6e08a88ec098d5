/*
 * Carries one order's detail as flat fields: identifiers, money amounts, numeric status codes with
 * a status text, the delivery contact and address, time strings and the goods lines as OrderEntry
 * objects. Every value is set one by one and nothing is derived here, so needPayAmount is stored
 * as given rather than computed from goodsAmount, shippingFee and hong. Money and codes are
 * primitives that read 0 when unset, while text fields and the entry list read null.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

import java.util.List;

/**
 * The detail of one order; the times are formatted "yyyy-MM-dd HH:mm:ss".
 */
public class UserOrderViewResponse extends ServerResponse {

    /**
     * A long, so order ids above the int range fit; orderSn is a separate string identifier.
     */
    private long orderId;

    private String orderSn;

    private double goodsAmount;

    private double shippingFee;

    /**
     * Held as a double amount, not as a reference to a coupon record.
     */
    private double hong;

    /**
     * A plain double, so sums of amounts can carry rounding error, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double needPayAmount;

    /**
     * Four separate int codes plus the status text below; no mapping from codes to that text
     * exists in this class, so the caller must set both.
     */
    private int orderStatus;

    private int payStatus;

    private int payId;

    private int shippingStatus;

    private String status;

    private String consignee;

    /**
     * Contact and address fields are plain strings stored without checks.
     */
    private String mobile;

    private String province;

    private String city;

    private String district;

    private String address;

    private String note;

    /**
     * Because the stated format is fixed-width with the largest unit first, comparing two of these
     * strings as text orders them in time.
     */
    private String bestTime;

    private String addTime;

    private String okTime;

    private String shippingTime;

    private String payTime;

    private String qxTime;

    /**
     * Kept as the passed list, not copied, so changes through getEntries() show here; null until
     * set.
     */
    private List<OrderEntry> entries;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setGoodsAmount(double goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(double shippingFee) {
        this.shippingFee = shippingFee;
    }

    public double getHong() {
        return hong;
    }

    public void setHong(double hong) {
        this.hong = hong;
    }

    public double getNeedPayAmount() {
        return needPayAmount;
    }

    public void setNeedPayAmount(double needPayAmount) {
        this.needPayAmount = needPayAmount;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public int getShippingStatus() {
        return shippingStatus;
    }

    public void setShippingStatus(int shippingStatus) {
        this.shippingStatus = shippingStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBestTime() {
        return bestTime;
    }

    public void setBestTime(String bestTime) {
        this.bestTime = bestTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getOkTime() {
        return okTime;
    }

    public void setOkTime(String okTime) {
        this.okTime = okTime;
    }

    public String getShippingTime() {
        return shippingTime;
    }

    public void setShippingTime(String shippingTime) {
        this.shippingTime = shippingTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getQxTime() {
        return qxTime;
    }

    public void setQxTime(String qxTime) {
        this.qxTime = qxTime;
    }

    public List<OrderEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<OrderEntry> entries) {
        this.entries = entries;
    }
}
