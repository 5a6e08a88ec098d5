/*
 * Plain holder with primitive setters, so unlike Hong there is no null check and a boxed null
 * passed in would throw on unboxing.
 */
package com.gardatra.egou.entity;

/**
 * A coupon that can be had for points.
 */
public class IntegralHong {

    private long hongId;

    private int points;

    private int number;

    /**
     * A String here, while Hong keeps its condition as a double and its end as a long.
     */
    private String condition;

    private String endTime;

    private String title;

    private double money;

    public long getHongId() {
        return hongId;
    }

    public void setHongId(long hongId) {
        this.hongId = hongId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
