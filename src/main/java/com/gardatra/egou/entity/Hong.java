/*
 * Holds one coupon's ids, amounts and times; every numeric field has a boxed setter so a parsed
 * value can be passed straight in.
 */
package com.gardatra.egou.entity;

/**
 * A coupon of the user. The boxed setters take what StringsUtil parsed; a null there keeps 0.
 */
public class Hong {

    /**
     * A long, unlike the int shop and user ids, so setId takes a Long.
     */
    private long id;

    private int shopId;

    private int userId;

    private int hid;

    private long dateLine;

    private int status;

    private double condition;

    /**
     * End of validity, in seconds.
     */
    private long end;

    /**
     * Stored as given, null included, since the String setter has no check.
     */
    private String title;

    private double money;

    private int lose;

    public long getId() {
        return id;
    }

    public void setId(Long id) {
        // A null skips the assignment, so the field keeps what it held before rather than being
        // forced to 0; every boxed setter below works the same way.
        if (id != null) {
            this.id = id;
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

    public void setHid(Integer hid) {
        if (hid != null) {
            this.hid = hid;
        }
    }

    public void setDateLine(Long dateLine) {
        if (dateLine != null) {
            this.dateLine = dateLine;
        }
    }

    public void setStatus(Integer status) {
        if (status != null) {
            this.status = status;
        }
    }

    public double getCondition() {
        return condition;
    }

    public void setCondition(Double condition) {
        if (condition != null) {
            this.condition = condition;
        }
    }

    /**
     * Seconds; multiply by 1000 before using a millisecond clock or Date.
     */
    public long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        if (end != null) {
            this.end = end;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getMoney() {
        return money;
    }

    /**
     * For example setMoney(5.0) then setMoney(null) leaves 5.0.
     */
    public void setMoney(Double money) {
        if (money != null) {
            this.money = money;
        }
    }

    public int getLose() {
        return lose;
    }

    public void setLose(Integer lose) {
        if (lose != null) {
            this.lose = lose;
        }
    }
}
