/*
 * Immutable holder: detail, message and time are set once in the constructor and only read
 * afterwards, with no setters.
 */
package com.gardatra.egou.fragment.orderdetails;

/**
 * One row of the order tracking timeline.
 */
public class DetailsBean {

    private String detail;

    private String message;

    /**
     * Kept as the String passed in, with no parsing.
     */
    private String time;

    public DetailsBean(String detail, String message, String time) {
        this.detail = detail;
        this.message = message;
        this.time = time;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
