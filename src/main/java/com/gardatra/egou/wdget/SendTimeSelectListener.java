/*
 * Callback that receives a confirmed flag and the chosen day and time.
 */
package com.gardatra.egou.wdget;

public interface SendTimeSelectListener {

    void selected(boolean isConfirmed, String day, String time);

}
