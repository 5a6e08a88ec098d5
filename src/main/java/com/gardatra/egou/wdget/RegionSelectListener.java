/*
 * Callback that receives a confirmed flag and the chosen province, city and distinct.
 */
package com.gardatra.egou.wdget;

public interface RegionSelectListener {

    void selected(boolean isConfirmed, String province, String city, String distinct);

}
