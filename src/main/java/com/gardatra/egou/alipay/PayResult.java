/*
 * Splits the raw answer into key={value} parts and keeps the two it needs.
 */
package com.gardatra.egou.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of PayTask.pay, "resultStatus={9000};result={...};memo={...}". resultStatus "9000"
 * means paid, "8000" that the payment is being confirmed, anything else that it was not paid.
 */
public class PayResult {

    /**
     * Group 1 is the key; group 2 is lazy but must end at a brace followed by ';' or the end, so
     * in "result={a};memo={b}" result is "a".
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)");

    private String resultStatus;

    private String result;

    public PayResult(String rawResult) {
        // With null input both fields stay null.
        if (rawResult == null) {
            return;
        }
        Matcher matcher = PART.matcher(rawResult);
        // Keys other than resultStatus and result, such as memo, are matched but ignored.
        while (matcher.find()) {
            String key = matcher.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(key)) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
