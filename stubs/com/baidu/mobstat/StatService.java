// Stand-in for the Baidu analytics SDK, which is not served: it records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    /**
     * Keeps no start time, unlike Baidu's SDK, which pairs this call with onPageEnd to time the
     * page.
     */
    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
