/*
 * Joins key="value" pairs with & into one order string for PayTask.pay.
 */
package com.gardatra.egou.alipay;

import java.util.Locale;

/**
 * Builds the order string handed to PayTask.pay. It carries the order and its amount only; the
 * merchant's partner id and signature are not part of this app.
 */
public class AlipayUtils {

    public static String getPayInfo(String orderId, double amount) {
        // Locale.US keeps a dot as the decimal mark and %.2f always gives two digits, so 3 becomes
        // "3.00" and 9.5 becomes "9.50".
        return "out_trade_no=\"" + orderId + "\""
                + "&total_fee=\"" + String.format(Locale.US, "%.2f", amount) + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }
}
