// Stand-in for the Alipay SDK's payment task, which is not served: a billing stand-in that pays
// nothing and answers "user cancelled" (resultStatus 6001). Only a test's own call to
// setNextResult may set another answer; the app's code never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String NOT_PAID = "resultStatus={6001};result={};memo={用户取消}";

    private static String nextResult;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next pay() answers result instead of "user cancelled", once. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** For tests only: the order string that the last pay() was handed. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /**
     * Unlike the Alipay SDK's pay, which runs the payment and shows a loading view when
     * isShowPayLoading is true, this ignores that flag.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            String result = nextResult != null ? nextResult : NOT_PAID;
            nextResult = null;
            return result;
        }
    }
}
