/*
 * Holds the fields a WeChat Pay request needs on the app side, each a string exactly as the server
 * sent it. Nothing is computed or checked here, and any field changed before use no longer matches
 * the sign the server produced over them.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

/**
 * The fields of a WeChat pay request, as the server signed them.
 */
public class WechatPayDataResponse extends ServerResponse {

    private String appid;

    private String partnerId;

    private String prepay;

    /**
     * Named packageName because package is a Java keyword and cannot name a field.
     */
    private String packageName;

    private String noncestr;

    /**
     * A string, not a number, so its digits are passed on unchanged.
     */
    private String timeStamp;

    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepay() {
        return prepay;
    }

    public void setPrepay(String prepay) {
        this.prepay = prepay;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
