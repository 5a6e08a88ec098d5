/*
 * Holds one row's name, time and integral exactly as given, with no parsing.
 */
package com.gardatra.egou.entity;

/**
 * One points exchange of the user; time is in seconds, as a String.
 */
public class IntegralLog {

    private String name;

    /**
     * Seconds as text, so it needs Long.parseLong and a factor of 1000 before any millisecond API.
     */
    private String time;

    private int integral;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }
}
